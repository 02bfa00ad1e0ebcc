/*
 * Runs the main loop of the check flow by starting three child screens with startActivityForResult
 * and choosing the next screen from each result. The count-input screen (100) leads to the master
 * screen (200). The master screen leads to the check screen (300), and the check screen leads back
 * to the master screen. A false flag from the master screen goes back to count input, and a false
 * flag from count input finishes this activity. The remaining count mZanCnt is loaded from the
 * private file "sct.b" before the loop starts. It is sent as "ZAN" to both the master and check
 * screens, and it is written back only when the check screen reports a true flag.
 */
package jp.norroza.onetoncnttowpointcheck;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/*************************************************
 * チェックする画面をコントロールする
 */
public class CheckScreenCtrlActivity extends AppCompatActivity {
    //入力パラメータ
    String mMasterCodeType = "";
    /**
     * Defaults here are replaced in onCreate by getIntentData; absent position and length extras
     * become 1, absent code-type strings become null.
     */
    boolean mMasterExt = false;
    int mMasterFrom = 0;
    int mMasterLength = 0;
    String mCheckCodeType = "";
    boolean mCheckExt = false;
    int mCheckFrom = 0;
    int mCheckLength = 0;

    /**
     * Filled only from a successful master-screen result and forwarded unchanged to the next check
     * screen; getStringExtra yields null if the master screen sent no such extra.
     */
    String mMstOrgData = "";
    String mMstExtData = "";
    //最新回数
    int mCnt = 0;
    //残数
    int mZanCnt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_screen_ctrl);

        // Must run before the first child screen is started so that the "ZAN" extra sent to the
        // master and check screens already holds the stored or default remaining count.
        readZanCnt();

        //パラメータ取得
        getIntentData();

        //回数入力へ
        dispInpCnt();
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        //戻り
        dispDebug("onActivityResult", "戻り");
        // The request codes here must match the ones passed in dispInpCnt (100), dispMaster (200)
        // and dispCheck (300).
        switch (requestCode) {
            //回数入力画面からの戻り
            case 100:
                // Any result other than RESULT_OK starts no next screen, and this activity ignores
                // the back button, so the user is left on this activity.
                if (resultCode == RESULT_OK) {
                    //正常
                    boolean retFlag = data.getBooleanExtra(
                            getString(R.string.RetFlag), false);
                    // Kept for the rest of the loop and sent to every check screen; a missing
                    // extra gives 0.
                    mCnt = data.getIntExtra(
                            getString(R.string.CntData), 0);
                    if (retFlag) {
                        dispDebug("回数戻り", "正常" + mCnt);
                        //マスター抜き出し画面へ
                        dispMaster();
                    } else {
                        //メニューへ
                        dispDebug("回数戻り", "メニューへ");
                        finish();
                    }
                }
                break;
            //マスター抜き出し画面からの戻り
            case 200:
                // As with count input, a result other than RESULT_OK starts no next screen.
                if (resultCode == RESULT_OK) {
                    //正常
                    boolean retFlag = data.getBooleanExtra(
                            getString(R.string.RetFlag), false);
                    if (retFlag) {
                        dispDebug("onActivityResult", "True 次はチェック");
                        mMstOrgData = data.getStringExtra(
                                getString(R.string.MstOrgData));
                        mMstExtData = data.getStringExtra(
                                getString(R.string.MstExtData));

                        dispDebug("onActivityResultオリジナル=>", mMstOrgData + "]");
                        dispDebug("onActivityResult抜取=>", mMstExtData + "]");
                        //次はチェック
                        dispCheck();
                    } else {
                        dispDebug("onActivityResult", "False");
                        //false 回数入力へ
                        dispInpCnt();
                    }
                }
                break;
            //チェック画面からの戻り　次は続けてマスター抜き出し
            case 300:
                // In this case both branches return to the master screen, so the loop only ends
                // through the count-input screen.
                if (resultCode == RESULT_OK) {
                    boolean nextHasData = data.getBooleanExtra(
                            getString(R.string.RetFlag), false);
                    if(nextHasData){
                        // A missing "ZAN" extra would store 0. For example, a flag of true with
                        // ZAN 57 sets mZanCnt to 57, writes "57" to the file, and sends ZAN 57 to
                        // the next master screen.
                        mZanCnt = data.getIntExtra(
                                "ZAN", 0);
                        writeSendCnt();
                    }

                    dispMaster();
                } else {
                    dispMaster();
                }
                break;
            // Unknown request codes are only logged and start no screen.
            default:
                dispDebug("Main", ":onActivityResult default:"
                        + requestCode);
        }
    }

    /******************************
     * パラメータを退避
     */
    private void getIntentData() {
        //パラメータ取得
        Intent intent = this.getIntent();
        mMasterCodeType = intent.getStringExtra(
                getString(R.string.MstCdType));
        mMasterExt = intent.getBooleanExtra(
                getString(R.string.MstExt), false);

        mMasterFrom = intent.getIntExtra(
                getString(R.string.MstPos), 1);
        mMasterLength = intent.getIntExtra(
                getString(R.string.MstLen), 1);

        mCheckCodeType = intent.getStringExtra(
                getString(R.string.ChkCdType));
        mCheckExt = intent.getBooleanExtra(
                getString(R.string.ChkExt), false);

        mCheckFrom = intent.getIntExtra(
                getString(R.string.ChkPos), 1);
        mCheckLength = intent.getIntExtra(
                getString(R.string.ChkLen), 1);

        dispDebug("マスター種別", mMasterCodeType);
        dispDebug("マスター有無", Boolean.toString(mMasterExt));
        dispDebug("マスター位置",""+mMasterFrom);
        dispDebug("マスター数",""+mMasterLength);

        dispDebug("チェック種別", mCheckCodeType);
        dispDebug("チェック有無", Boolean.toString(mCheckExt));
        dispDebug("チェック位置",""+mCheckFrom);
        dispDebug("チェック数",""+mCheckLength);
    }

    /******************************
     * 回数入力画面へ
     */
    private void dispInpCnt() {
        dispDebug("dispMaster", "1");
        Intent intent = new Intent(this, InpCntActivity.class);
        dispDebug("dispInpCnt", "1");

        // The result arrives in onActivityResult under case 100.
        startActivityForResult(intent, 100);
    }

    /******************************
     * マスター抜き出し画面へ
     */
    private void dispMaster() {
        dispDebug("dispMaster", "1");
        Intent intent = new Intent(this, MasterActivity.class);
        dispDebug("dispMaster", "1");
        //種別
        intent.putExtra(getString(R.string.MstCdType), mMasterCodeType);
        dispDebug("dispMaster", "2");
        //有無
        intent.putExtra(getString(R.string.MstExt), mMasterExt);
        dispDebug("dispMaster", "3");
        //位置
        intent.putExtra(getString(R.string.MstPos), mMasterFrom);
        dispDebug("dispMaster", "4");
        //数
        intent.putExtra(getString(R.string.MstLen), mMasterLength);

        dispDebug("dispMaster", "5");
        // The master screen gets the remaining count but not the count mCnt, which only the check
        // screen receives.
        intent.putExtra("ZAN", mZanCnt);

        dispDebug("dispMaster", "6");
        startActivityForResult(intent, 200);
    }

    /******************************
     * チェック画面へ
     */
    private void dispCheck() {
        // Combines the check settings from this activity's own intent with the data from the
        // latest master result, the entered count and the remaining count.
        Intent intent = new Intent(this, CheckActivity.class);
        //チェック種別
        intent.putExtra(getString(R.string.ChkCdType), mCheckCodeType);
        //チェック有無
        intent.putExtra(getString(R.string.ChkExt), mCheckExt);
        //チェック位置
        intent.putExtra(getString(R.string.ChkPos), mCheckFrom);
        //チェック数
        intent.putExtra(getString(R.string.ChkLen), mCheckLength);
        //マスター元データ
        intent.putExtra(getString(R.string.MstOrgData), mMstOrgData);
        //マスター抜取りデータ
        intent.putExtra(getString(R.string.MstExtData), mMstExtData);
        //回数
        intent.putExtra(getString(R.string.CntData), mCnt);
        //残回数
        intent.putExtra("ZAN", mZanCnt);

        startActivityForResult(intent, 300);
    }

    private void dispDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /******************************
     * ファイル読み込み
     */
    private void readZanCnt(){
        // Same name as in writeSendCnt; the file lives in the app's private files directory.
        String filName="sct.b";

        //ファイルが存在するか？
        File file = getFileStreamPath(filName);
        // getFileStreamPath only resolves the path, so existence alone decides between reading the
        // file and using the default.
        if(file.exists()){
            dispDebug("ファイル読み込み", "ファイル有り");
            //読み込み
            try {
                FileInputStream fileInputStream =
                        openFileInput(filName);

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(
                                fileInputStream,
                                "UTF-8")
                );
                // Only the first line is read; writeSendCnt stores the count as decimal text on a
                // single line with no newline.
                String temp = reader.readLine();

                if(temp != null){
                    try{
                        // Logs the value held before parsing, not the value read from the file.
                        dispDebug("ファイル読み込み", ""+mZanCnt);
                        // Unparseable text, like an empty file where readLine returns null, leaves
                        // mZanCnt at its field value of 0.
                        mZanCnt = Integer.parseInt(temp);
                    }catch(Exception ex){
                    }
                }
                reader.close();
                fileInputStream.close();
            } catch (IOException e) {
                dispDebug("ファイル読み込み", "エラー");
                e.printStackTrace();
            }
        }else{
            //ファイル無しの場合の初期値
            dispDebug("ファイル読み込み", "ファイル無し");
            // When no file exists yet, the remaining count starts at 100.
            mZanCnt=100;
        }

    }
    /******************************
     * ファイル書き込み
     */
    private void writeSendCnt(){
        String filName= "sct.b";
        // The count is stored as plain decimal text; for example, 57 becomes "57".
        String writeStr=""+mZanCnt;
        //ファイル書き込み
        dispDebug("ファイル書き込み", writeStr);
        FileOutputStream fileOutputStream = null;
        try {
            // MODE_PRIVATE replaces the existing contents, so the file only ever holds the latest
            // count.
            fileOutputStream = openFileOutput(
                    filName,
                    MODE_PRIVATE);
            fileOutputStream.write(writeStr.getBytes());
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /************************************************
     * 戻るボタンを禁止
     */
    @Override
    public void onBackPressed() {
        //ふりをするのみ
    }
}
