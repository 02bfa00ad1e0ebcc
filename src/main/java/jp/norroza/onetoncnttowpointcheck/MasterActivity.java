/*
 * Camera screen that scans a master code. It takes the master settings and a remaining count from
 * the starting Intent, opens the barcode view and decodes continuously. A scan is accepted only
 * when it passes three checks in order: the format against the code type, the start position
 * within the text, and enough characters for the extract length. An accepted scan fills mReadOrg
 * and mReadExt, plays a tone and a vibration, and finishes with the return flag true; the menu
 * button finishes with the flag false. The last decoded text is shared through mLastResult, which
 * the check methods read.
 */
package jp.norroza.onetoncnttowpointcheck;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.util.List;

public class MasterActivity extends AppCompatActivity {

    /*==========================================
     *   マスター読み取り
     */

    private String mScanMsg = "マスターを読み取ります";
    /**
     * True while the torch is on. The button then shows the text for switching it off.
     */
    private boolean mTorchBtn = false;
    /**
     * Text of the latest decode. barcodeResult sets it before readCheck runs, because checkPos and
     * checkExt read it.
     */
    private String mLastResult;
    /**
     * Assigned in CameraSetting during onCreate. onResume and onPause use it, and they run after
     * onCreate.
     */
    CompoundBarcodeView mBarcodeView;
    private Button mTorchOnOffBtn;

    // 親画面からもらう情報
    String mMasterCodeType="";			//マスター側の読み取コード種別　　　全て、QR、DataMatrix、ITF、Code39、Code93、Code128、
    boolean mMasterExt = false;			//マスター側の抜き出しフラグ　true、false
    int mMasterFrom = 0;	//マスター側の抜き出し開始ケタ (1オリジン)
    int mMasterLength= 0;		//マスター側の抜き出し文字数

    // 親画面に返す情報
    String mReadOrg = "";		// 読み取ったデータ　抜き出しなしで元データ
    /**
     * Equal to mReadOrg when extraction is off.
     */
    String mReadExt = "";		// 読み取ったデータ 抜き出しの情報すでに反映済み

    /**
     * Count taken from the "ZAN" extra; it is only displayed and never changed here.
     */
    int mZanCnt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);
        dispDebug("onCreate","1");
        getIntentData();        // 親画面から情報を受け取る
        dispDebug("onCreate","2");
        mTorchOnOffBtn = findViewById(R.id.MasterLedButton);
        dispDebug("onCreate","3");

        // The torch button stays hidden until CameraSetting has assigned mBarcodeView, so its
        // listener cannot run against a null view.
        mTorchOnOffBtn.setVisibility(View.INVISIBLE);
        dispDebug("onCreate","4");
        setListeners();
        dispDebug("onCreate","5");
        // カメラのパーミッションチェック
        if (ActivityCompat.checkSelfPermission(this,Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,new String[] { Manifest.permission.CAMERA }
                    ,100);
            dispDebug("onCreate","6");

            // パーミッションが無ければ読み取りなしで戻る
            Intent intent = new Intent();
            // 以下１行は読み取りなしを伝える戻りフラグ
            intent.putExtra(getString(R.string.RetFlag),false);
            setResult(RESULT_OK, intent);
            finish();

        }
        dispDebug("onCreate","7");

        // カメラの設定
        CameraSetting();
        dispDebug("onCreate","8");
        dispZan();


    }

    @Override
    protected void onResume(){
        super.onResume();
        dispDebug("onResume","再開");
        // Restarts the camera preview and decoding each time the screen comes back to the front.
        mBarcodeView.resume();
    }

    @Override
    protected void onPause(){
        super.onPause();
        dispDebug("onPause","休止");
        // Stops the camera while the screen is not in front.
        mBarcodeView.pause();
    }

    /*
    ================================================================
    バーコード読み取り処理
    ================================================================
     */
    private void readBarcode() {

        // The callback runs for every decode until the activity finishes. A scan that fails the
        // checks simply returns, and scanning continues.
        mBarcodeView.decodeContinuous(new BarcodeCallback() {


            @Override
            public void barcodeResult(BarcodeResult result) {

                if (result.getText() == null) {
                    return;
                }

                // Concatenating the format enum gives its name, for example "QR_CODE", which
                // readCodeCheck matches in its switch.
                String codeType = "" + result.getBarcodeFormat();

                dispDebug("barcodeResult<",result.getBarcodeFormat() + ">");

                // nullじゃなかったら結果を保存
                mLastResult = result.getText();

                // On success the tone and vibration play before the result is returned.
                if( readCheck(codeType) ){	// OK


                    // エラー音をON
                    bzrNgOn();
                    // 振動
                    vibOn();


                    // The original text and the extracted text go back under the MstOrgData and
                    // MstExtData keys, with RESULT_OK and the flag true.
                    Intent intent = new Intent();
                    // 以下１行は戻りがＯＫであることを伝えるやつ
                    intent.putExtra(getString(R.string.RetFlag),true);

                    // 読み取ったデータ　抜き出しなしで元データ
                    intent.putExtra(getString(R.string.MstOrgData),mReadOrg);

                    // 読み取ったデータ 抜き出しの情報すでに反映済み
                    intent.putExtra(getString(R.string.MstExtData),mReadExt);

                    setResult(RESULT_OK, intent);
                    finish();
                }

            }


            /*
            ================================================================
            表示だけする系はとりあえず省略
            ================================================================
             */
            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });

    }
    /*
        ================================================================
        ボタンリスナセット
        ================================================================
         */
    private void setListeners() {

        // The camera is paused first. The result is still RESULT_OK, so the caller tells a cancel
        // from a scan by the return flag.
        Button btn1 = findViewById(R.id.MasterMenuButton);

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // メニューに戻る
                mBarcodeView.pause();

                Intent intent = new Intent();
                // 以下１行は読み取りなしを伝える戻りフラグ
                intent.putExtra(getString(R.string.RetFlag),false);

                setResult(RESULT_OK, intent);
                finish();

            }
        });

        /*
        ================================================================
        トーチON/OFF
        ================================================================
         */
        Button btn2 = findViewById(R.id.MasterLedButton);
        // Switches the torch and sets the button text to the opposite action.
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ON/OFF切り替え
                if(mTorchBtn){
                    mTorchBtn = false;
                    mBarcodeView.setTorchOff();
                    mTorchOnOffBtn.setText(getString(R.string.master_button2ON));
                }else{
                    mTorchBtn = true;
                    mBarcodeView.setTorchOn();
                    mTorchOnOffBtn.setText(getString(R.string.master_button2OFF));
                }
            }
        });

    }
    /*
    -------------------------------------------------------------------------------------------------------------
    読み取ったデータチェック
    -------------------------------------------------------------------------------------------------------------
     */
    private boolean readCheck(String readData){


        // コードタイプのチェック
        if(! readCodeCheck(readData) ){
            return false;
        }

        // ケタのチェック
        if(! checkPos() ){
            return false;
        }

        // 抜き出し文字数も問題無し
        if(! checkExt() ){
            return false;
        }

        return true;
    }

    /*
    -------------------------------------------------------------------------------------------------------------
    読み取ったデータにおける抜き出し文字数のチェック
    -------------------------------------------------------------------------------------------------------------
     */
    private boolean checkExt(){

        if(mMasterExt){
            //抜き出し有の場合その文字数があるか

            int readLen = mLastResult.length();
            dispDebug("checkExt","読取文字数" + readLen);
            dispDebug("checkExt","抜き出し位置" + mMasterFrom);
            int kanou = readLen - mMasterFrom + 1;        // 抜き出し可能文字数

            dispDebug("checkExt","抜き出し可能文字数" + kanou);

            //可能文字数が、設定値と同じかそれよりも多い場合に抜き出しＯＫ

            if(kanou >= mMasterLength ){
                dispDebug("checkExt","抜き出し可能文字数>=抜き出し文字数" + mMasterLength);

                // セットしておく
                mReadOrg = mLastResult;

                // 該当部分を抜き出してセット
                dispDebug("checkExt","抜き出し開始 IDX = " + (mMasterFrom -1));
                dispDebug("checkExt","抜き出し終了 IDX = " + (mMasterFrom -1 + mMasterLength));
                // Subtracting 1 turns the 1-based start into a 0-based substring index.
                mReadExt = mLastResult.substring(mMasterFrom -1,mMasterFrom -1 + mMasterLength);


                dispDebug("checkExt","OK[抜取有り]");
                return true;
            }else{
                dispDebug("checkExt","エラー[抜取有り]");
                return false;
            }
        }else{
            // 抜き出し無しの処理

            mReadOrg = mLastResult;
            mReadExt = mLastResult;
            dispDebug("checkExt","OK[抜取なし]");
            return true;
        }
    }

    /*
    -------------------------------------------------------------------------------------------------------------
    読み取ったデータにおける抜き出し開始位置のチェック
    -------------------------------------------------------------------------------------------------------------
     */
    private boolean checkPos(){

        if(mMasterExt){
            //抜き出し有
            dispDebug("checkPos","抜取有り1");
            int readLen = mLastResult.length();	//　読み取り文字数
            dispDebug("checkPos","抜取有り2");

            if(readLen >= mMasterFrom){		// 読取文字数 >= 抜き出し開始
                dispDebug("checkPos","OK[抜取有り]");
                return true;
            }else{
                dispDebug("checkPos","エラー[抜取有り]");
                return false;
            }

        }else{
            // 抜き出し無し
            dispDebug("checkPos","OK[抜取なし]");
            return true;
        }
    }




    /*
        -------------------------------------------------------------------------------------------------------------
        読み取ったデータのバーコード種別チェック
        -------------------------------------------------------------------------------------------------------------
         */
    private boolean readCodeCheck(String codeType){

        boolean retFlag = false;

        switch (codeType) {
            case "QR_CODE":
                if(mMasterCodeType.equals("QR") || mMasterCodeType.equals("全て")) {
                    retFlag = true;
                }
                break;
            case "DATA_MATRIX":
                if(mMasterCodeType.equals("DataMatrix") || mMasterCodeType.equals("全て")) {
                    retFlag = true;
                }
                break;
            case "ITF":
                if(mMasterCodeType.equals("ITF") || mMasterCodeType.equals("全て")) {
                    retFlag = true;
                }
                break;
            case "CODE_39":
                if(mMasterCodeType.equals("CODE39") || mMasterCodeType.equals("全て")) {
                    retFlag = true;
                }
                break;
            case "CODE_93":
                if(mMasterCodeType.equals("CODE93") || mMasterCodeType.equals("全て")) {
                    retFlag = true;
                }
                break;
            case "CODE_128":
                if(mMasterCodeType.equals("CODE128") || mMasterCodeType.equals("全て")) {
                    retFlag = true;
                }
                break;
            case "PDF_417":
                if(mMasterCodeType.equals("PDF417") || mMasterCodeType.equals("全て")) {
                    retFlag = true;
                }
                break;
            case "EAN_13":
                if(mMasterCodeType.equals("EAN13") || mMasterCodeType.equals("全て")) {
                    retFlag = true;
                }
                break;
            case "EAN_8":
                if(mMasterCodeType.equals("EAN8") || mMasterCodeType.equals("全て")) {
                    retFlag = true;
                }
                break;
            case "UPC_E":
                if(mMasterCodeType.equals("UPC-E") || mMasterCodeType.equals("全て")) {
                    retFlag = true;
                }
                break;
            case "UPC_A":
                if(mMasterCodeType.equals("UPC-A") || mMasterCodeType.equals("全て")) {
                    retFlag = true;
                }
                break;
            case "RSS_EXPANDED":
                if(mMasterCodeType.equals("RSS Expanded") || mMasterCodeType.equals("全て")) {
                    retFlag = true;
                }
                break;
            case "CODABAR":
                if(mMasterCodeType.equals("NW-7") || mMasterCodeType.equals("全て")) {
                    retFlag = true;
                }
                break;
            case "AZTEC":
                if(mMasterCodeType.equals("AZTEC") || mMasterCodeType.equals("全て")) {
                    retFlag = true;
                }
                break;
            case "RSS_14":
                if(mMasterCodeType.equals("RSS-14") || mMasterCodeType.equals("全て")) {
                    retFlag = true;
                }
                break;


        }

        if(retFlag){
            dispDebug("readCodeCheck","OK");
        }else{
            dispDebug("readCodeCheck","エアー");
        }
        return retFlag;
    }


    /*
         ================================================================
         カメラの設定
         ================================================================
          */
    private void CameraSetting() {


        mBarcodeView = findViewById(R.id.MasterBarcodeView001);

        CameraSettings s = mBarcodeView.getBarcodeView().getCameraSettings();
        mBarcodeView.getBarcodeView().setCameraSettings(s);

        // バーコード読み取り中テキスト表示
        mBarcodeView.setStatusText(mScanMsg);

        // The torch button is shown only now that mBarcodeView exists.
        mTorchOnOffBtn.setVisibility(View.VISIBLE);

        // The preview is started before readBarcode registers the continuous decode callback.
        mBarcodeView.resume();
        dispDebug("CameraSetting","1");
        readBarcode();
        dispDebug("CameraSetting","2");

    }

    /**
     * When the extras are absent, start and length default to 1, not 0. The count uses the literal
     * key "ZAN", while the other keys come from string resources.
     */
    private void getIntentData(){

        Intent intent = getIntent();
        // マスター側の情報
        mMasterCodeType = intent.getStringExtra(getString(R.string.MstCdType));
        mMasterExt = intent.getBooleanExtra(getString(R.string.MstExt),false);
        mMasterFrom = intent.getIntExtra(getString(R.string.MstPos),1);
        mMasterLength = intent.getIntExtra(getString(R.string.MstLen),1);
        mZanCnt = intent.getIntExtra("ZAN",0);

    }
    
    /*
    ================================================================
    バイブをオン
    ================================================================
     */
    private void vibOn(){

        try {
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (v.hasVibrator()) {
                v.vibrate(50L);
            }
        } catch (Exception e) {

        }

    }

    /*
    ================================================================
    ＮＧブザーをON
    ================================================================
     */
    private void bzrNgOn(){
        try {
            dispDebug("bzrNgOn","1");
            // A new ToneGenerator is created on each call and released once its tone has played.
            ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);

            // 再生
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_S,200);
            // Release is delayed by the tone's length, so the generator is not freed while the
            // tone is still playing.
            new Handler().postDelayed(toneGenerator::release, 200);
            dispDebug("bzrNgOn","2");
        } catch (Exception e) {
            dispDebug("bzrNgOn","3");
        }
    }


    /**
     * Shows the remaining count taken from the starting Intent.
     */
    private void dispZan() {
        TextView textView = findViewById(R.id.masterTextView1);
        textView.setText("残り照合可能" + mZanCnt + "回" );

    }


    private void dispDebug(String title,String dat){
        Log.d(title,dat);
    }


    /**
     * The back key is ignored, so the screen closes only through the menu button, a successful
     * scan or the permission-denied path. Each of these sets a result.
     */
    @Override
    public void onBackPressed() {

    }

}
