/*
 * Runs one barcode check session: getIntentData loads the expected code type, an optional
 * extraction window, the master value, the target match count and the allowed number of scans from
 * the launching intent, then CameraSetting starts continuous decoding through readBarcode. Each
 * decoded code goes through readCheck (format, start position, window length), uses up one
 * attempt, and has its extracted text compared with the master extract, which opens
 * CompleteActivity, OkActivity or NgActivity. The counters are state shared between the scan
 * callback and onResume, which on return from those screens either finishes with the RetFlag and
 * ZAN extras or resumes scanning. The caller gets RetFlag false only in the missing camera
 * permission branch.
 */
package jp.norroza.onetoncnttowpointcheck;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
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

// ----------------------------------------------------------------------------
//   クラス          ：CheckActivity
//   説明            ：チェック
// ----------------------------------------------------------------------------
public class CheckActivity extends AppCompatActivity {

    //変数宣言
    //画面
    private  String mScanMsg = "チェックを読み取ります";
    /**
     * Torch state as last set by the LED button; false means the light is off and the button label
     * offers to switch it on.
     */
    private boolean mTorchBtn = false;
    private Button mTorchOnOffBtn;
    /**
     * Camera preview and decoder, assigned in CameraSetting, so onResume, onPause and the button
     * handlers depend on onCreate having reached that call.
     */
    CompoundBarcodeView mBarcodeView;

    //引継データ


    String mCheckCodeType = "";
    /**
     * When true, only a window of the scanned text is compared: mCheckLength characters starting
     * at the 1-based position mCheckFrom.
     */
    boolean mCheckExt = false;
    int mCheckFrom = 0;
    int mCheckLength = 0;

    /**
     * Master value from the caller; only the extracted part, mMstExtData, is shown and compared.
     */
    String mMstOrgData = "";
    String mMstExtData = "";

    /**
     * Set by checkExt for the latest accepted scan: the full text and the compared part, which are
     * equal when extraction is off.
     */
    String mChkOrgData = "";
    String mChkExtData = "";

    /**
     * Raw text of the latest decoded barcode, read by checkPos and checkExt.
     */
    private String mLastResult;

    //件数
    int mCnt = 0;
    /**
     * mCnt is the number of matching scans needed to finish, mRsltCnt the matches so far, and
     * mZanCnt the scans still allowed; each scan that passes readCheck costs one attempt, match or
     * not, and the remainder is returned to the caller as ZAN.
     */
    int mRsltCnt = 0;
    int mZanCnt = 0;

    //結果件数
    int mOkCnt = 0;
    /**
     * Mismatch count; any nonzero value makes onResume end the session once the NG screen returns.
     */
    int mNgCnt = 0;


    // ----------------------------------------------------------------------------
    //   処理名            ：OnCreate
    //   説明            ：画面作成時
    // ----------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);

        dispDebug("onCreate","1");
        //パラメータ取得
        getIntentData();

        // Both displays read fields that getIntentData has just filled, so these calls must come
        // after it.
        dispZan(); //残回数表示
        dispMst(); //マスターデータ表示

        dispDebug("onCreate","2");

        //画面周り
        mTorchOnOffBtn = findViewById(R.id.checkLedButton);
        dispDebug("onCreate","3");
        // Hidden until CameraSetting makes it visible, so the torch cannot be toggled before the
        // barcode view exists.
        mTorchOnOffBtn.setVisibility(View.INVISIBLE);
        dispDebug("onCreate","4");
        setListeners();  //ボタンリスナー設定

        dispDebug("onCreate","5");

        // パーミッションの確認
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // Asks for camera access, then reports RetFlag false to the caller and finishes
            // without waiting for the user's answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);

            dispDebug("onCreate","6");

            //パラメータ返す
            Intent intentReturn = new Intent();
            intentReturn.putExtra(getString(R.string.RetFlag), false);
            setResult(RESULT_OK,intentReturn);
            //終了
            finish();
        }

        dispDebug("onCreate","7");

        // カメラの制御設定
        CameraSetting();

        dispDebug("onCreate","8");

        // Shows the starting count, e.g. 回数 0/3 when the caller asks for three matches.
        dispRsltCnt();  //回数の表示

    }

    // ----------------------------------------------------------------------------
    //   処理名            ：onResume
    //   説明            ：再開時
    // ----------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        dispDebug("onResume"+mRsltCnt+":" + mCnt,"再開");
        //回数が正解回数になったら終わり
        if(mCnt == mRsltCnt){

            //パラメータ返す
            Intent intentReturn = new Intent();
            // The session ends when the target match count is reached. This is checked on every
            // resume, including the first, so a caller that passes a count of 0 gets RetFlag true
            // at once.
            setResult(RESULT_OK,intentReturn);
            intentReturn.putExtra(getString(R.string.RetFlag), true);

            //------------
            //残応量の残を返す
            intentReturn.putExtra("ZAN", mZanCnt);

            //終了
            finish();
        }
        //NGは終わり
        else if(mNgCnt != 0){
            // After NgActivity returns, a single mismatch ends the session with the same extras as
            // a completed one, including the remaining attempts.
            Intent intentReturn = new Intent();
            setResult(RESULT_OK, intentReturn);
            intentReturn.putExtra(getString(R.string.RetFlag), true);

            //------------
            //残応量の残を返す
            intentReturn.putExtra("ZAN", mZanCnt);

            //終了
            finish();
        }
        else {
            //読み取り開始
            dispDebug("onResume", "再開");
            // Decoding restarts only here, when no end condition is met, after the pause made in
            // the scan callback or in onPause.
            mBarcodeView.resume();
        }
    }

    // ----------------------------------------------------------------------------
    //   処理名            ：onPause
    //   説明            ：ポーズ時
    // ----------------------------------------------------------------------------
    @Override
    protected void onPause() {
        super.onPause();
        //読み取り停止
        dispDebug("onPause", "休止");
        // Stops the camera while the activity is hidden, including while the result screens
        // started by the callback are in front.
        mBarcodeView.pause();
    }


    // ----------------------------------------------------------------------------
    //   処理名            ：onBackPressed
    //   説明            ：戻るクリック時
    // ----------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // 戻るボタンは無効
    }

    // ----------------------------------------------------------------------------
    //   処理名            ：setListeners
    //   説明            ：ボタンリスナー設定
    // ----------------------------------------------------------------------------
    private void setListeners() {

        // Both lookups return the LED button that onCreate already stored in mTorchOnOffBtn.
        Button retBtn = findViewById(R.id.checkRetButton);
        Button ledOnOffBtn = findViewById(R.id.checkLedButton);

        //戻るクリック
        retBtn.setOnClickListener(new View.OnClickListener() {
            // The return button is the user's only way out because onBackPressed is empty; it
            // reports RetFlag true and the unused attempts as ZAN, whatever the counts are.
            @Override
            public void onClick(View v) {
                //読み取り停止
                mBarcodeView.pause();

                //パラメータ返す
                Intent intentReturn = new Intent();

                setResult(RESULT_OK,intentReturn);
                intentReturn.putExtra(getString(R.string.RetFlag), true);

                //------------
                //残応量の残を返す
                intentReturn.putExtra("ZAN", mZanCnt);

                //終了
                finish();
            }
        });

        //LEDクリック
        ledOnOffBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips mTorchBtn and the light together, then relabels the button with the
                // opposite action.
                if (mTorchBtn) {
                    mTorchBtn = false;
                    //ライト消灯
                    mBarcodeView.setTorchOff();
                    mTorchOnOffBtn.setText(getString(R.string.check_button2ON));
                } else {
                    mTorchBtn = true;
                    //ライト点灯
                    mBarcodeView.setTorchOn();
                    mTorchOnOffBtn.setText(getString(R.string.check_button2OFF));
                }
            }
        });
    }

    // ----------------------------------------------------------------------------
    //   処理名            ：readBarcode
    //   説明            ：読み取り開始、読み取り処理
    // ----------------------------------------------------------------------------
    private void readBarcode() {
        // Registered through decodeContinuous, so it fires for every decode until the view is
        // paused; all counter updates happen here.
        BarcodeCallback callback = new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                String type;

                //読み取り結果を処理しない
                if (result.getText() == null) {
                    // Results without text are ignored and use up no attempt.
                    return;
                }
                //コードタイプ取得
                type = "" + result.getBarcodeFormat();

                // type holds the ZXing format name, such as EAN_13, which readCodeCheck maps to
                // the caller's spelling.
                dispDebug("barcodeResult<",result.getBarcodeFormat() + ">");

                //読み取り結果
                mLastResult = result.getText();

                //------------------
                //判定
                if (mZanCnt != 0) {
                    // With no attempts left, every decode is dropped while scanning keeps running;
                    // scans that fail readCheck are dropped the same way and cost nothing.
                    if (readCheck(type)) {

                        //------------------
                        dispDebug("チェック読取生データ", mChkOrgData);
                        dispDebug("チェック読取生データ", mChkExtData);

                        //読み取り停止
                        mBarcodeView.pause();

                        //------------------
                        //残一減らす
                        mZanCnt -= 1;
                        // The attempt is used up before the comparison, so a match and a mismatch
                        // both lower it, e.g. ZAN 3 becomes 2 either way.
                        dispZan();

                        //------------------
                        //比較
                        if (mMstExtData.equals(mChkExtData)){

                            //------------------
                            //回数上げる
                            mRsltCnt += 1;
                            // The count text is refreshed before the next screen opens.
                            dispRsltCnt();

                            //成功カウントアップ
                            mOkCnt += 1;

                            dispDebug("dispOk(", "0");

                            // The last needed match opens CompleteActivity, and onResume then sees
                            // mRsltCnt equal to mCnt and finishes; earlier matches open
                            // OkActivity, and scanning resumes when it returns.
                            if(mRsltCnt == mCnt){ //完了
                                dispComplete();
                            }else { //一致
                                dispOk();
                            }
                        }
                        else{ //不一致

                            //失敗カウントアップ
                            mNgCnt += 1;

                            // A mismatch opens NgActivity; on return, onResume sees mNgCnt above
                            // zero and ends the session.
                            dispDebug("dispNg(", "0");

                            //NG画面表示
                            dispNg();
                        }

                        dispDebug("disp=====>", "0");
                    }
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        };
        //読み取り
        mBarcodeView.decodeContinuous(callback);
    }

    // ----------------------------------------------------------------------------
    //   処理名            ：dispMst
    //   説明            ：画面カメラマスター表示
    // ----------------------------------------------------------------------------
    private void dispMst() {
        TextView editTxt = findViewById(R.id.checkTextView1);
        String str = mMstExtData;
        // Only the first 40 characters are shown, e.g. a 50-character value displays characters 1
        // to 40; the comparison still uses the full extract.
        if (str.length() > 40) {
            str = str.substring(0, 40);
        }
        editTxt.setText(str);
    }

    // ----------------------------------------------------------------------------
    //   処理名            ：dispComplete
    //   説明            ：完了画面遷移
    // ----------------------------------------------------------------------------
    private void dispComplete() {
        //画面遷移
        Intent intent = new Intent(this, CompleteActivity.class);
        dispDebug("dispComplete()","2");

        startActivity(intent);
    }

    // ----------------------------------------------------------------------------
    //   処理名            ：dispOk
    //   説明            ：成功画面遷移
    // ----------------------------------------------------------------------------
    private void dispOk() {
        //画面遷移
        Intent intent = new Intent(this, OkActivity.class);
        dispDebug("dispOk(","2");

        startActivity(intent);
    }

    // ----------------------------------------------------------------------------
    //   処理名            ：dispNg
    //   説明            ：不一致画面遷移
    // ----------------------------------------------------------------------------
    private void dispNg() {
        dispDebug("dispNg(","1");

        //画面遷移
        Intent intent = new Intent(this, NgActivity.class);
        // NgActivity receives the expected extract and the scanned extract under keys taken from
        // string resources.
        intent.putExtra(getString(R.string.OkData), mMstExtData);
        intent.putExtra(getString(R.string.NgData), mChkExtData);
        dispDebug("dispNg(","1");

        startActivity(intent);

    }

    // ----------------------------------------------------------------------------
    //   処理名            ：readCheck
    //   説明            ：チェック
    //   引数  type      ：チェックタイプ
    //    return true/false
    // ----------------------------------------------------------------------------
    private boolean readCheck(String type) {
        // Checks run in order and stop at the first failure: format, then start position, then
        // window length. checkPos runs before checkExt so that the window start is known to lie
        // within the text.
        boolean result;

        //------------------------------------------------------
        //コードタイプチェック
        result = readCodeCheck(type);
        if (!result) {
            return result;
        }
        //------------------------------------------------------
        //長さチェック
        result = checkPos();
        if (!result) {
            return result;
        }
        //------------------------------------------------------
        //取り出しチェック
        result = checkExt();
        if (!result) {
            return result;
        }
        return result;

    }

    // ----------------------------------------------------------------------------
    //   処理名            ：checkExt
    //   説明            ：取り出しチェック
    //    return true/false
    // ----------------------------------------------------------------------------
    private boolean checkExt() {
        // mChkOrgData and mChkExtData are set only when this returns true; on failure they keep
        // the previous scan's values.
        boolean result;

        if (mCheckExt) {
            //----------
            //読み取り全体
            int str_len = mLastResult.length();
            dispDebug("checkExt", "読取文字数" + str_len);
            //----------
            //取り出し位置
            dispDebug("checkExt", "抜き出し位置" + mCheckFrom);
            //----------
            //取り出し可能文字数= 読み取り全体－取り出し位置＋１
            int strcheck_len = str_len - mCheckFrom + 1;
            // Characters available from the 1-based start to the end, e.g. text of 10 characters
            // with mCheckFrom 3 leaves 10 - 3 + 1 = 8.
            dispDebug("checkExt", "抜き出し可能文字数" + strcheck_len);

            //----------
            //取り出し可能文字数<取り出し文字数　⇒エラー
            if (strcheck_len >= mCheckLength) {
                dispDebug("checkExt", "抜き出し可能文字数>=抜き出し文字数" + mCheckLength);
                //----------
                //true
                result = true;

                // In that example, mCheckLength 5 passes because 8 >= 5, and substring(2, 7) takes
                // the characters at positions 3 to 7; a length of 9 would fail.
                mChkOrgData = mLastResult;

                dispDebug("checkExt", "抜き出し開始 IDX = " + (mCheckFrom - 1));
                dispDebug("checkExt", "抜き出し終了 IDX = " + (mCheckFrom - 1 + mCheckLength));
                //----------
                //取り出し文字数
                mChkExtData = mLastResult.substring(mCheckFrom - 1, mCheckFrom - 1 + mCheckLength);

                dispDebug("checkExt", "OK[抜取有り]");
            } else {
                //----------
                //not
                result = false;
                // A code too short for the window is rejected here, so readBarcode drops it
                // without using an attempt.
                dispDebug("checkExt", "エラー[抜取有り]");
            }
        } else {
            //----------
            //取り出しなしの場合はOK
            result = true;

            // Without extraction, the whole decoded text is both the stored value and the compared
            // value.
            mChkExtData = mChkOrgData = mLastResult;

            dispDebug("checkExt", "OK[抜取なし]");
        }
        return result;
    }

    // ----------------------------------------------------------------------------
    //   処理名            ：checkPos
    //   説明            ：取り出し位置チェック
    //    return true/false
    // ----------------------------------------------------------------------------
    private boolean checkPos() {

        // Only checks that the 1-based start lies within the text, e.g. start 11 fails on a
        // 10-character code; checkExt checks the window's end.
        boolean result;

        //------------------------------------------------------
        //取り出しの場合はチェック
        if (mCheckExt) {
            dispDebug("checkPos", "抜取有り1");
            //読み取り全体
            int strchk_len = mLastResult.length();
            dispDebug("checkPos", "抜取有り2");

            //読み取り全体文字数>=開始位置
            if (strchk_len >= mCheckFrom) {
                //----------
                //true
                result = true;
                dispDebug("checkPos", "OK[抜取有り]");
            } else {
                //----------
                //not
                result = false;
                dispDebug("checkPos", "エラー[抜取有り]");
            }
        } else {
            //----------
            //取り出しなしの場合はOK
            result = true;
            dispDebug("checkPos", "OK[抜取なし]");
        }
        return result;
    }

    // ----------------------------------------------------------------------------
    //   処理名            ：readCodeCheck
    //   説明            ：コードタイプチェック
    //   引数 type       ：チェック区分
    //    return true/false
    // ----------------------------------------------------------------------------
    private boolean readCodeCheck(String type) {
        // Accepts a decoded format only when it matches the caller's code type, or when that type
        // is 全て, which accepts every format with a case below.
        boolean result = false;

        // Case labels are ZXing BarcodeFormat names and the compared strings are the caller's
        // names, e.g. CODABAR pairs with NW-7 and EAN_13 with EAN13.
        switch (type) {
            case
                    "UPC_A":
                if (mCheckCodeType.equals("UPC-A") || mCheckCodeType.equals("全て"))
                {
                    result = true;
                }
                break;
            case
                    "UPC_E":
                if (mCheckCodeType.equals("UPC-E") || mCheckCodeType.equals("全て"))
                {
                    result = true;
                }
                break;
            case
                    "EAN_13":
                if (mCheckCodeType.equals("EAN13") || mCheckCodeType.equals("全て"))
                {
                    result = true;
                }
                break;
            case
                    "EAN_8":
                if (mCheckCodeType.equals("EAN8") || mCheckCodeType.equals("全て"))
                {
                    result = true;
                }
                break;
            case
                    "CODE_39":
                if (mCheckCodeType.equals("CODE39") || mCheckCodeType.equals("全て"))
                {
                    result = true;
                }
                break;
            case
                    "CODE_93":
                if (mCheckCodeType.equals("CODE93") || mCheckCodeType.equals("全て"))
                {
                    result = true;
                }
                break;
            case
                    "CODE_128":
                if (mCheckCodeType.equals("CODE128") || mCheckCodeType.equals("全て"))
                {
                    result = true;
                }
                break;
            case
                    "CODABAR":
                if (mCheckCodeType.equals("NW-7") || mCheckCodeType.equals("全て"))
                {
                    result = true;
                }
                break;
            case
                    "ITF":
                if (mCheckCodeType.equals("ITF") || mCheckCodeType.equals("全て"))
                {
                    result = true;
                }
                break;
            case
                    "DATA_MATRIX":
                if (mCheckCodeType.equals("DataMatrix") || mCheckCodeType.equals("全て"))
                {
                    result = true;
                }
                break;
            case
                    "PDF_417":
                if (mCheckCodeType.equals("PDF417") || mCheckCodeType.equals("全て"))
                {
                    result = true;
                }
                break;
            case
                    "QR_CODE": //QR
                if (mCheckCodeType.equals("QR") || mCheckCodeType.equals("全て"))
                {
                    result = true;
                }
                break;
            case
                    "RSS_EXPANDED":
                if (mCheckCodeType.equals("RSS Expanded") || mCheckCodeType.equals("全て"))
                {
                    result = true;
                }
                break;
            case
                    "RSS_14":
                if (mCheckCodeType.equals("RSS-14") || mCheckCodeType.equals("全て"))
                {
                    result = true;
                }
                break;
            case
                    "AZTEC":
                if (mCheckCodeType.equals("AZTEC") || mCheckCodeType.equals("全て"))
                {
                    result = true;
                }
                break;
            // A format without a case is rejected whatever mCheckCodeType holds.
            default:
                result = false;
                break;
        }

        if (result)
            dispDebug("readCodeCheck", "OK");
        else
            dispDebug("readCodeCheck", "エアー");
        return result;
    }

    // ----------------------------------------------------------------------------
    //   処理名            ：CameraSetting
    //   説明            ：カメラ制御設定、画面表示設定、バーコード読み取り開始、読み取り
    // ----------------------------------------------------------------------------
    private void CameraSetting() {

        // バーコード読み取りビューの取得
        mBarcodeView = findViewById(R.id.CheckBarcodeView1);

        // カメラの制御設定
        CameraSettings cameraSettings = mBarcodeView.getBarcodeView().getCameraSettings();
        mBarcodeView.getBarcodeView().setCameraSettings(cameraSettings);

        // Shows mScanMsg over the camera preview.
        mBarcodeView.setStatusText(mScanMsg);

        //ライトボタン表示
        mTorchOnOffBtn.setVisibility(View.VISIBLE);

        //開始
        mBarcodeView.resume();

        dispDebug("CameraSetting","1");
        //読み取り処理
        readBarcode();

        dispDebug("CameraSetting","2");
    }

    // ----------------------------------------------------------------------------
    //   処理名            ：getIntentData
    //   説明            ：引継データの取得
    // ----------------------------------------------------------------------------
    private void getIntentData() {
        // Defaults when an extra is missing: start 1, length 1, target count 1 and attempts 0.
        // With attempts at 0, every scan is ignored until the user presses return.
        Intent intent = getIntent();

        mCheckCodeType = intent.getStringExtra(getString(R.string.ChkCdType));
        mCheckExt = intent.getBooleanExtra(getString(R.string.ChkExt), false);
        mCheckFrom = intent.getIntExtra(getString(R.string.ChkPos), 1);
        mCheckLength = intent.getIntExtra(getString(R.string.ChkLen), 1);

        mMstOrgData = intent.getStringExtra(getString(R.string.MstOrgData));
        mMstExtData = intent.getStringExtra(getString(R.string.MstExtData));

        mCnt = intent.getIntExtra(getString(R.string.CntData), 1);
        // ZAN uses a literal key instead of a string resource, and the same literal is used when
        // the remaining count is sent back.
        mZanCnt = intent.getIntExtra("ZAN", 0);

        dispDebug("親から渡ったデータ ", "1");
        dispDebug("mMstOrgData ", mMstOrgData);
        dispDebug("mMstOrgData ", mMstExtData);
    }

    //バイブレーションオン
    private void vibOn() {
        // Short 50 ms vibration; any exception is caught and ignored, so feedback never interrupts
        // scanning.
        try {
            Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vib.hasVibrator() ) {
                vib.vibrate( 50 );
            }
        }
        catch( Exception e ){
            //無視
        }
    }

    //NGブザーオン
    private void bzrNgOn(){
        try {
            // Plays a 200 ms DTMF tone at maximum volume; any exception is caught and ignored.
            ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_S, 200);
        }
        catch(Exception e){
            //無視
        }
    }

    //残回数の表示
    private void dispZan(){
        // Shows the remaining attempts, e.g. 残り照合可能2回 after one of three has been used.
        TextView textView = findViewById(R.id.checkTextView2);
        textView.setText("残り照合可能" + mZanCnt + "回");
    }

    //回数の表示
    private void dispRsltCnt(){
        // Shown as 回数 followed by matches/target, e.g. 回数 1/3.
        TextView textView = findViewById(R.id.checkCntTextView);
        textView.setText("回数 " + mRsltCnt + "/" + mCnt);
    }

    //デバッグ用画面表示
    private void  dispDebug(String title,String disp){
        // All diagnostics go to Logcat at debug level, with the first argument as the tag.
        Log.d(title,disp);
    }
}
