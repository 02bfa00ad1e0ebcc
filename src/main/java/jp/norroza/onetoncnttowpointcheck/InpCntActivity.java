/*
 * Asks the user for a processing count and returns it to the screen that started it. The OK button
 * and the Enter key both run checkVal, which rejects empty input, non-numbers and values outside 1
 * to 99. Valid input returns RESULT_OK with RetFlag true and the count in CntData. The end button
 * returns RESULT_OK with RetFlag false. Invalid input opens ErrorActivity with the message left in
 * mEmsg, and this screen stays open for another try.
 */
package jp.norroza.onetoncnttowpointcheck;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**************************************
 * 処理回数を入力させる
 */
public class InpCntActivity extends AppCompatActivity {
    //入力した回数 1-99
    int mCnt = 0;
    //エラーメッセージ
    String mEmsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inp_cnt);

        //画面リスナーセット
        setListeners();
    }
    /************************************************
     * 画面リスナーセット
     */
    private void setListeners(){
        //OKボタン
        Button btnOk = findViewById(R.id.buttonInpCnt1);
        //終了ボタン
        Button btnReturnMenu = findViewById(R.id.buttonInpCnt2);
        //入力ボックス
        final EditText inputBox =
                findViewById(R.id.editTextNumberInpCnt1);

        //OKボタン
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //入力チェック
                boolean checkRet = checkVal();
                // checkVal stores the parsed count in mCnt through rangeCheck, so it must run
                // before mCnt is put in the result.
                if(checkRet){
                    //返答フラグ設定
                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.RetFlag), true);
                    intent.putExtra(getString(R.string.CntData), mCnt);
                    //回答を設定
                    setResult(RESULT_OK,intent);
                    //この画面を終了
                    finish();
                }else{
                    //エラーメッセージ表示
                    dispErrMsg();
                }
            }
        });
        //終了ボタン
        btnReturnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返答フラグ設定
                Intent intent = new Intent();
                // CheckScreenCtrlActivity finishes itself when it receives this false flag.
                intent.putExtra(getString(R.string.RetFlag), false);
                //回答を設定
                setResult(RESULT_OK,intent);
                //この画面を終了
                finish();
            }
        });
        //入力ボックスでのエンターキー
        inputBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                dispDebug("onEditorAction",
                        "actionId = " + actionId
                                + " event = " + ((event == null) ? "null" : event));

                // A null event, such as an IME action sent without a key event, falls through to
                // return false.
                if (event != null) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_ENTER:
                            break;
                        default:
                            // Keys other than Enter are not consumed and keep their normal
                            // handling.
                            return false;
                    }

                    switch (event.getAction()) {
                        // The key-down is consumed without validating, so each Enter press is
                        // checked only once, when the key is released.
                        case KeyEvent.ACTION_DOWN:
                            break;
                        case KeyEvent.ACTION_UP:
                            dispDebug("onEditorAction", "check");
                            //入力チェック
                            boolean checkRet = checkVal();
                            if(checkRet){
                                //返答フラグ設定
                                Intent intent = new Intent();
                                intent.putExtra(getString(R.string.RetFlag), true);
                                intent.putExtra(getString(R.string.CntData), mCnt);
                                //回答を設定
                                setResult(RESULT_OK,intent);
                                //この画面を終了
                                finish();
                            }else{
                                //エラーメッセージ表示
                                dispErrMsg();
                            }

                            break;
                    }
                    // True is returned for every action of an Enter key event, so the edit box
                    // does no further handling of it.
                    return true;
                }

                return false;
            }
        });
    }

    /************************************************
     * エラーメッセージ表示
     */
    private void dispErrMsg(){
        //エラーメッセージ表示
        Intent intent = new Intent(this, ErrorActivity.class);
        intent.putExtra(getString(R.string.ErrMsg),
                mEmsg);
        startActivity(intent);
    }

    /*****************************************
     * 入力チェック
     */
    private boolean checkVal(){
        //入力データが数値か範囲内かチェック
        //入力ボックス
        EditText inputBox =
                findViewById(R.id.editTextNumberInpCnt1);
        // The result of checkVal also depends on the field it reads here; each failing check sets
        // mEmsg before returning false.
        String strData = inputBox.getText().toString();
        //まず　未入力チェック
        if(strData.equals("")){
            mEmsg = "未入力です!";
            return false;
        }
        //数値チェック
        if(! numCheck(strData)){
            // parseInt rejects spaces, decimals and values beyond the int range, so "99999999999"
            // is reported as non-numeric.
            mEmsg = "数値以外です!";
            return false;
        }
        //範囲チェック
        if(! rangeCheck(strData)){
            // A leading sign or zero passes the numeric check: "-5" and "0" fail here, while "05"
            // and "+7" succeed as 5 and 7.
            mEmsg = "範囲(1～99)外です!";
            return false;
        }
        return true;
    }
    /*****************************************
     * 数値チェック
     */
    private boolean numCheck(String strCno){
        boolean retVal;
        try {
            Integer.parseInt(strCno);
            //数値チェックOK
            retVal = true;
        } catch (NumberFormatException e) {
            //数値チェックERROR
            retVal =false;
        }
        return retVal;
    }
    /*****************************************
     * 範囲チェック
     */
    private boolean rangeCheck(String strData){
        // This second parse cannot throw, because numCheck has already accepted the same string.
        int tmpInt = Integer.parseInt(strData);
        if (tmpInt >0 && tmpInt < 100) {
            //入力チェックOK
            mCnt = tmpInt;
            return true;
        }
        return false;
    }
    private void dispDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /************************************************
     * 戻るボタンを禁止
     */
    @Override
    public void onBackPressed() {
        //ふりをするのみ
    }
}
