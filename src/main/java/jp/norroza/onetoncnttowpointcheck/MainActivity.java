/*
 * Main menu that holds the scan settings for a master side and a check side, each being code type,
 * extract flag, start position and length. onCreate loads them from a private text file. They are
 * passed as Intent extras to the check screen and to the settings screen, and only the settings
 * screen is started for a result. When it returns with the return flag set, its extras replace the
 * fields and writeSetting saves them. The file holds one value per line in a fixed order, so
 * readSettingData and writeSetting must keep the same order.
 */
package jp.norroza.onetoncnttowpointcheck;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class MainActivity extends AppCompatActivity {

    /**
     * Master-side settings. The initial values here never reach another screen, because onCreate
     * runs readSettingData, which always assigns every field from the file or from setDefault.
     */
    String mMasterCodeType="";
    boolean mMasterExt=false;
    int mMasterFrom=0;
    int mMasterLength=0;

    /**
     * Check-side counterpart of the master fields; it is loaded, passed and saved in the same way,
     * always after the four master values.
     */
    String mCheckCodeType="";
    boolean mCheckExt=false;
    int mCheckFrom=0;
    int mCheckLength=0;

    /**
     * Name of the file in app-private storage, used by both readSettingData and writeSetting.
     */
    String mSettingFname ="settings.dat";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Settings are loaded before the listeners exist, so no button can pass on values that
        // have not been read yet.
        readSettingData(); // 設定読み取り
        setListeners();
    }



    /**
     * Binds the five menu buttons to their actions: check screen, settings screen, finish, library
     * page and company page.
     */
    private void setListeners() {
        Button btn1 = findViewById(R.id.buttonMain01);
        Button btn2 = findViewById(R.id.buttonMain02);
        Button btn3 = findViewById(R.id.buttonMain03);
        Button btn998 = findViewById(R.id.buttonMain998);
        Button btn999 = findViewById(R.id.buttonMain999);

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 読み取り管理ボタン
                dispCheckCtrl();
            }
        });


        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 設定画面
                dispSettings();
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 終了
                finish();
            }
        });
        /*
        ================================================================
        ライブラリ著作権ボタン
        ================================================================
         */
        btn998.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 画面表示
                dispZxing();
            }
        });
        /*
        ================================================================
        会社ＨＰ表示ボタン
        ================================================================
         */
        btn999.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 画面表示
                dispNorroZa();
            }
        });

    }



    /**
     * Handles only request code 100, which dispSettings uses. A RESULT_OK with the return flag
     * false means the settings screen closed without new values, so both the fields and the file
     * stay as they were. Any other request code is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data){

        super.onActivityResult(requestCode ,resultCode ,data);

        dispDebug("onActivityResult","戻り");

        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    if(data.getBooleanExtra(getString(R.string.RetFlag),false)){
                        dispDebug("onActivityResult","True");

                        // The extras are read with the same resource keys that dispSettings used
                        // to send them, so both sides must use identical keys.
                        mMasterCodeType = data.getStringExtra(getString(R.string.MstCdType));
                        mMasterExt = data.getBooleanExtra(getString(R.string.MstExt),false);
                        mMasterFrom = data.getIntExtra(getString(R.string.MstPos),0);
                        mMasterLength = data.getIntExtra(getString(R.string.MstLen),0);

                        mCheckCodeType = data.getStringExtra(getString(R.string.ChkCdType));
                        mCheckExt = data.getBooleanExtra(getString(R.string.ChkExt),false);
                        mCheckFrom = data.getIntExtra(getString(R.string.ChkPos),0);
                        mCheckLength = data.getIntExtra(getString(R.string.ChkLen),0);

                        dispDebug( "M CD=>",mMasterCodeType);
                        dispDebug( "M Cbx =>",Boolean.toString(mMasterExt));
                        dispDebug( "M Pos =>",String.valueOf(mMasterFrom));
                        dispDebug( "M len=>",String.valueOf(mMasterLength));
                        dispDebug( "M CD=>",mCheckCodeType);
                        dispDebug( "M Cbx =>",Boolean.toString(mCheckExt));
                        dispDebug( "M Pos =>",String.valueOf(mCheckFrom));
                        dispDebug( "M len=>",String.valueOf(mCheckLength));

                        // 設定情報をファイルに書き込み
                        writeSetting();

                    }else{
                        dispDebug("onActivityResult","False");
                    }
                }
                break;
            default:
                dispDebug("Main",":onActivityResult default:" + Integer.toString(requestCode));
                break;
        }

    }



    /**
     * The back key does nothing here, so the app is closed through the end button, which calls
     * finish().
     */
    @Override
    public void onBackPressed() {
        // 戻るを殺す
    }
    /**
     * Sends all eight current settings to CheckScreenCtrlActivity. It is started without a result,
     * so nothing it returns reaches onActivityResult.
     */
    private void dispCheckCtrl(){

        Intent nextIntent = new Intent(this, CheckScreenCtrlActivity.class);
        //マスター情報を渡す
        nextIntent.putExtra(getString(R.string.MstCdType),mMasterCodeType);			//マスター側の読み取コード種別    　全て、QR、DataMatrix、ITF、Code39、Code93、Code128、
        nextIntent.putExtra(getString(R.string.MstExt),mMasterExt);		    		// マスター側の抜き出しフラグ　true false
        nextIntent.putExtra(getString(R.string.MstPos),mMasterFrom);			    // マスター側の抜き出し開始ケタ
        nextIntent.putExtra(getString(R.string.MstLen),mMasterLength);				// マスター側の抜き出し文字数
        //付け合わせ側の情報を渡す
        nextIntent.putExtra(getString(R.string.ChkCdType),mCheckCodeType);			//付け合わせ側の読み取コード種別    　全て、QR、DataMatrix、ITF、Code39、Code93、Code128、
        nextIntent.putExtra(getString(R.string.ChkExt),mCheckExt);			//付け合わせ側の抜き出しフラグ　true false
        nextIntent.putExtra(getString(R.string.ChkPos),mCheckFrom);			//  付け合わせ側の抜き出し開始ケタ
        nextIntent.putExtra(getString(R.string.ChkLen),mCheckLength);			//  付け合わせ側の抜き出し文字数

        startActivity(nextIntent);
    }

    /**
     * Sends the same eight extras as dispCheckCtrl, but starts for a result with code 100 so that
     * onActivityResult can take the edited values back.
     */
    private void dispSettings() {

        Intent next2Intent = new Intent(this, SettingsActivity.class);
        //マスター情報を渡す
        next2Intent.putExtra(getString(R.string.MstCdType),mMasterCodeType);			//マスター側の読み取コード種別    　全て、QR、DataMatrix、ITF、Code39、Code93、Code128、
        next2Intent.putExtra(getString(R.string.MstExt),mMasterExt);		    		// マスター側の抜き出しフラグ　true false
        next2Intent.putExtra(getString(R.string.MstPos),mMasterFrom);			    // マスター側の抜き出し開始ケタ
        next2Intent.putExtra(getString(R.string.MstLen),mMasterLength);				// マスター側の抜き出し文字数
        //付け合わせ側の情報を渡す
        next2Intent.putExtra(getString(R.string.ChkCdType),mCheckCodeType);			//付け合わせ側の読み取コード種別    　全て、QR、DataMatrix、ITF、Code39、Code93、Code128、
        next2Intent.putExtra(getString(R.string.ChkExt),mCheckExt);			//付け合わせ側の抜き出しフラグ　true false
        next2Intent.putExtra(getString(R.string.ChkPos),mCheckFrom);			//  付け合わせ側の抜き出し開始ケタ
        next2Intent.putExtra(getString(R.string.ChkLen),mCheckLength);			//  付け合わせ側の抜き出し文字数


        startActivityForResult(next2Intent, 100);



    }

    /**
     * Reads the settings file line by line. The line number (qty, starting at 1) picks the setting
     * each line fills, and lines past the eighth are counted but ignored. The values are applied
     * only when exactly eight lines were read. Otherwise, or on an IOException, the defaults set
     * at the start remain in place.
     */
    private void readSettingData(){

        int qty = 1;
        dispDebug("readFtpSettings","IN");

        // 念のために所定の値をセット
        setDefault();

        // Try-with-resources closes both readers. UTF-8 matches writeSetting, whose getBytes()
        // uses the platform default, which on Android is UTF-8; this matters for a code type such
        // as 全て.
        try (FileInputStream inReader = openFileInput(mSettingFname);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inReader, "UTF-8"))) {
            String lineBuffer;
            dispDebug("readFtpSettings","ファイル有り");
            // The values are held in locals until the line count is checked, so a short file never
            // leaves the fields half updated.
            String masterCodeType = "";
            boolean masterExt = false;
            int masterFrom = 0;
            int masterLength = 0;
            String checkCodeType = "";
            boolean checkExt = false;
            int checkFrom = 0;
            int checkLength = 0;
            while( (lineBuffer = reader.readLine()) != null ){

                dispDebug("readFtpSettings",lineBuffer);

                if( qty == 1 ){
                    masterCodeType = lineBuffer;
                }else if( qty == 2 ){
                    // Boolean.parseBoolean gives true only for "true", ignoring case; any other
                    // text gives false.
                    masterExt = Boolean.parseBoolean(lineBuffer);
                }else if( qty == 3 ){
                    masterFrom = Integer.parseInt(lineBuffer);
                }else if( qty == 4 ){
                    masterLength = Integer.parseInt(lineBuffer);
                }else if( qty == 5 ){
                    checkCodeType = lineBuffer;
                }else if( qty == 6 ){
                    checkExt = Boolean.parseBoolean(lineBuffer);
                }else if( qty == 7 ){
                    checkFrom = Integer.parseInt(lineBuffer);
                }else if( qty == 8 ){
                    checkLength = Integer.parseInt(lineBuffer);
                }
                qty++;

            }
            // qty ends one past the number of lines read. For example, eight lines leave 9 and are
            // accepted, seven lines leave 8 and ten lines leave 11, and both of those revert to
            // defaults.
            if( ! (qty == 9) ){
                dispDebug("readFtpSettings","ファイル有り8レコードでない:" + qty);
                setDefault();
            }else{
                dispDebug("readFtpSettings","ファイル有り4レコード正常:");
                mMasterCodeType = masterCodeType;
                mMasterExt = masterExt;
                mMasterFrom = masterFrom;
                mMasterLength = masterLength;
                mCheckCodeType = checkCodeType;
                mCheckExt = checkExt;
                mCheckFrom = checkFrom;
                mCheckLength = checkLength;
            }
        } catch (IOException e) {

            // ファイルが見当たらない
            dispDebug("readFtpSettings","IOException");
            setDefault();
        }
        dispDebug("readFtpSettings","OUT");

    }

    // 設定値をファイルに書き込み
    private void writeSetting(){

        // Each value ends with a newline so readLine returns it as one line. Booleans and ints are
        // written as their text, which parseBoolean and parseInt read back.
        String masterCodeType = mMasterCodeType + "\n";
        String masterExt = Boolean.toString(mMasterExt) + "\n";
        String masterFrom = mMasterFrom + "\n";
        String masterLength = mMasterLength + "\n";
        String checkCodeType = mCheckCodeType + "\n";
        String checkExt = Boolean.toString(mCheckExt) + "\n";
        String checkFrom = mCheckFrom + "\n";
        String checkLength = mCheckLength + "\n";

        try (FileOutputStream outWriter = openFileOutput(mSettingFname,MODE_PRIVATE)) {
            outWriter.write(masterCodeType.getBytes());
            outWriter.write(masterExt.getBytes());
            outWriter.write(masterFrom.getBytes());
            outWriter.write(masterLength.getBytes());
            outWriter.write(checkCodeType.getBytes());
            outWriter.write(checkExt.getBytes());
            outWriter.write(checkFrom.getBytes());
            outWriter.write(checkLength.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // デフォルトの設定にする
    private void setDefault(){
        mMasterCodeType = "全て";
        mMasterExt = false;
        mMasterFrom = 0;
        mMasterLength = 0;
        mCheckCodeType = "全て";
        mCheckExt = false;
        mCheckFrom = 0;
        mCheckLength = 0;
    }


    /*
        -------------------------------------------------------------------------------------------------------------
        ライブラリ著作権ボタン選択
        -------------------------------------------------------------------------------------------------------------
         */
    private void dispZxing(){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://github.com/zxing"));
        startActivity(intent);
    }

    /*
    -------------------------------------------------------------------------------------------------------------
    会社ＨＰボタン選択
    -------------------------------------------------------------------------------------------------------------
     */
    private void dispNorroZa(){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor-site.example/"));
        startActivity(intent);
    }

    /**
     * Logs at debug level, using the title as the log tag.
     */
    private void dispDebug(String title,String dat){
        Log.d(title,dat);
    }


}
