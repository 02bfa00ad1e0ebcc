/*
 * Lets the user edit two extraction settings, one for the master code and one for the check code,
 * each made of a code type from a spinner, an on/off checkbox, and a start position and length.
 * onCreate reads the caller's current values from intent extras, loads the spinners, wires the
 * listeners and then shows the values; dispData must run after setSpinner because it selects
 * spinner positions that only exist once the adapter is set. On OK, checkMain validates the
 * on-screen fields, setVals copies them into the fields below, and they return to the caller as
 * result extras. A failed check opens ErrorActivity with mErMsg instead, and Cancel returns only a
 * flag.
 */
package jp.norroza.onetoncnttowpointcheck;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The empty onBackPressed swallows the back key, so the screen only closes through OK or Cancel.
 */
public class SettingsActivity extends AppCompatActivity {

    // GET
    String mMasterCodeType =  "";
    /**
     * Master group state: whether extraction is on, then its start position and length; after
     * setVals these are 1 to 7999 when the box is ticked and 0 when it is not.
     */
    boolean mMasterExt = false;
    int mMasterFrom = 0;
    int mMasterLength = 0;
    // GET
    String mCheckCodeType =  "";
    /**
     * Check group state, filled and reset the same way as the master group above.
     */
    boolean mCheckExt = false;
    int mCheckFrom = 0;
    int mCheckLength = 0;
    // エラーメッセージ
    String mErMsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面描画
        setContentView(R.layout.activity_settings);
        dispDebug("onCreate","1");
        // 親画面からパラメータを取得する
        getIntentData();
        dispDebug("onCreate","3");
        // スピナーの表示、選択肢の設定等
        setSpinner();
        dispDebug("onCreate","2");

        // リスナー設定
        setListeners();
        dispDebug("onCreate","2");

        // 取得したデータを配置する
        dispData();
    }

    //region 画面配置以降の処理

    /**
     * リスナ設定
     */
    private void setListeners(){
        // The views are looked up once here and captured by the anonymous listeners below; the two
        // checkboxes are read again inside their own click handlers.
        Button buttonOk = findViewById(R.id.buttonSettingOk);
        Button buttonCancel = findViewById(R.id.buttonSettingCancel);
        CheckBox masterCheckBox = findViewById(R.id.checkBoxSetting1);
        CheckBox checkCheckBox = findViewById(R.id.checkBoxSetting2);
        Spinner masterSpinner = findViewById(R.id.spinnerSettings1);
        Spinner checkSpinner = findViewById(R.id.spinnerSettings2);


        // OKの処理
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispDebug("onClick OKボタン","1");
                // チェック処理
                if(checkMain()) {
                    // checkMain has already rewritten each ticked field as a plain validated
                    // integer, so the parseInt calls inside setVals cannot throw here.
                    dispDebug("onClick OKボタン","2");
                    // OK時の処理
                    setVals();
                    dispDebug("onClick OKボタン","3");
                    // The extras use the same string-resource keys that getIntentData reads, so
                    // the result carries exactly the values this screen was opened with, after
                    // editing.
                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.MstCdType), mMasterCodeType);
                    intent.putExtra(getString(R.string.MstExt), mMasterExt);
                    intent.putExtra(getString(R.string.MstPos), mMasterFrom);
                    intent.putExtra(getString(R.string.MstLen), mMasterLength);
                    intent.putExtra(getString(R.string.ChkCdType), mCheckCodeType);
                    intent.putExtra(getString(R.string.ChkExt), mCheckExt);
                    intent.putExtra(getString(R.string.ChkPos), mCheckFrom);
                    intent.putExtra(getString(R.string.ChkLen), mCheckLength);
                    // The OK path returns RetFlag=true and the cancel path RetFlag=false. Both
                    // use RESULT_OK, so the caller can only tell OK from cancel by this extra.
                    intent.putExtra(getString(R.string.RetFlag), true);
                    setResult(RESULT_OK, intent);
                    dispDebug("onClick OKボタン","4");
                    finish();
                }
                else{
                    // This activity is not finished, so the error screen opens on top of it and
                    // the typed input stays underneath.
                    dispErr();
                }
            }
        });

        // キャンセル処理
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel sends no settings extras at all, only the flag.
                Intent intent = new Intent();
                intent.putExtra(getString(R.string.RetFlag), false);
                setResult(RESULT_OK, intent);
                finish();
            }
        });


        // スピナー関係
        masterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        checkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // マスター関係
        masterCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are cleared on every toggle, so ticking, unticking and ticking again
                // shows empty boxes, and OK then fails the empty-field check until they are
                // retyped.
                EditText pos = findViewById(R.id.editTextNumberDecimalSetting1);
                EditText len = findViewById(R.id.editTextNumberDecimalSetting2);
                pos.setText("");
                len.setText("");
                if(masterCheckBox.isChecked()) {
                    // INVISIBLE rather than GONE keeps the fields' space in the layout, so the
                    // rest of the screen does not shift when the box is toggled.
                    pos.setVisibility(View.VISIBLE);
                    len.setVisibility(View.VISIBLE);
                }
                else {
                    pos.setVisibility(View.INVISIBLE);
                    len.setVisibility(View.INVISIBLE);
                }
            }
        });


        // チェック関係
        checkCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle behaviour as the master checkbox, applied to the check group's two
                // fields.
                EditText pos = findViewById(R.id.editTextNumberDecimalSetting3);
                EditText len = findViewById(R.id.editTextNumberDecimalSetting4);
                pos.setText("");
                len.setText("");
                if(checkCheckBox.isChecked()) {
                    pos.setVisibility(View.VISIBLE);
                    len.setVisibility(View.VISIBLE);
                }
                else {
                    pos.setVisibility(View.INVISIBLE);
                    len.setVisibility(View.INVISIBLE);
                }
            }
        });

    } // setListeners end

    /**
    * エラー画面を表示する
    */
    private void dispErr(){
        // Sends whatever mErMsg holds, which is only meaningful right after checkMain has returned
        // false.
        Intent gonext = new Intent(SettingsActivity.this,ErrorActivity.class);
        gonext.putExtra(getString(R.string.ErrMsg),mErMsg);
        startActivity(gonext);
    }

    /**
     * 入力値を配置する
     */
    private void setVals(){
        dispDebug("setVals","1");

        Spinner masterSpinner = findViewById(R.id.spinnerSettings1);
        CheckBox masterCheckBox = findViewById(R.id.checkBoxSetting1);
        EditText masterPos = findViewById(R.id.editTextNumberDecimalSetting1);
        EditText masterLen = findViewById(R.id.editTextNumberDecimalSetting2);

        Spinner checkSpinner = findViewById(R.id.spinnerSettings2);
        CheckBox checkCheckBox = findViewById(R.id.checkBoxSetting2);
        EditText checkPos = findViewById(R.id.editTextNumberDecimalSetting3);
        EditText checkLen = findViewById(R.id.editTextNumberDecimalSetting4);

        dispDebug("setVals","2");
        // The cast holds because the shared adapter is built from a string array.
        mMasterCodeType = (String) masterSpinner.getSelectedItem();
        dispDebug("setVals","3"+mMasterCodeType);
        if(masterCheckBox.isChecked()){
            dispDebug("setVals","4-1");
            mMasterExt = true;
            // Reads the text as rewritten by checkMaster, for example "0012" has already become
            // "12".
            mMasterFrom = Integer.parseInt(masterPos.getText().toString());
            mMasterLength = Integer.parseInt(masterLen.getText().toString());
        }
        else{
            dispDebug("setVals","4-2");
            mMasterExt = false;
            // With the box unticked, the position and length become 0 whatever was typed.
            mMasterFrom = 0 ;
            mMasterLength = 0;
        }
        dispDebug("setVals","5");
        mCheckCodeType = (String) checkSpinner.getSelectedItem();
        dispDebug("setVals",mCheckCodeType);
        if(checkCheckBox.isChecked()){
            dispDebug("setVals","6-1");
            mCheckExt = true;
            mCheckFrom = Integer.parseInt(checkPos.getText().toString());
            mCheckLength = Integer.parseInt(checkLen.getText().toString());
            dispDebug("setVals",">"+mCheckExt);
            dispDebug("setVals",">"+mCheckFrom);
            dispDebug("setVals",">"+mCheckLength);
        }
        else{
            dispDebug("setVals","6-2");
            // Same reset for the check group when its box is unticked.
            mCheckExt = false;
            mCheckFrom = 0 ;
            mCheckLength = 0;
            dispDebug("setVals",">"+mCheckExt);
            dispDebug("setVals",">"+mCheckFrom);
            dispDebug("setVals",">"+mCheckLength);
        }
        dispDebug("setVals","50");
    }

    /**
     * チェック処理、メイン
     * @return BOOL値、エラー時はFALSEを返す
     */
    private boolean checkMain(){
        dispDebug("checkMain","1");
        // The master group is checked first, so when both groups are wrong only the master error
        // reaches mErMsg; each check method also clears it again before testing.
        mErMsg = "";
        if(!checkMaster()){
            dispDebug("checkMain","2");
            return false;
        }
        if(!checkCheck()){
            dispDebug("checkMain","3");
            return false;
        }
        dispDebug("checkMain","4");
        return true;
    }

    /**
     * マスター部のチェック処理
     * @return BOOL値、エラー時はFALSE
     */
    private boolean checkMaster(){
        // 画面部品
        CheckBox masterCheckBox = findViewById(R.id.checkBoxSetting1);
        // Checks run in a fixed order, position then length for each step: empty, numeric, range.
        // For example, position "0" with length "5" passes the empty and numeric steps and stops
        // at the position range check.
        EditText posEditText = findViewById(R.id.editTextNumberDecimalSetting1);
        EditText lenEditText = findViewById(R.id.editTextNumberDecimalSetting2);
        // 入力値
        String posStr = posEditText.getText().toString();
        String lenStr = lenEditText.getText().toString();
        // 変数の初期化
        mErMsg = "";
        // チェック処理
        if(masterCheckBox.isChecked()) {
            if(posStr.equals("")){
                mErMsg = "マスターの抜き取り位置未入力!";
                return false;
            }
            if(lenStr.equals("")){
                mErMsg = "マスターの抜き取り数未入力!";
                return false;
            }
            if(!numCheck(posStr)){
                mErMsg = "マスターの抜き取り位置が数値外!";
                return false;
            }
            if(!numCheck(lenStr)){
                mErMsg = "マスターの抜き取り数が数値外!";
                return false;
            }
            if (!rangeCheck(posStr)) {
                mErMsg = "マスターの抜き取り位置が範囲外!";
                return false;
            }
            if (!rangeCheck(lenStr)) {
                mErMsg = "マスターの抜き取り数が範囲外!";
                return false;
            }
            // Validation has a side effect on the screen: each value is written back in plain
            // form, so "007" is shown as "7" and setVals later parses that form.
            posEditText.setText(String.valueOf(Integer.parseInt(posStr)));
            lenEditText.setText(String.valueOf(Integer.parseInt(lenStr)));

        }
        else{
            // An unticked group has its fields emptied here, which also drops any text left over
            // from before.
            posEditText.setText("");
            lenEditText.setText("");
        }
        // 正常終了
        return true;
    }

    /**
     *チェック部のチェック処理
     * @return BOOL値、エラー時はFALSE
     */
    private boolean checkCheck(){
        // 画面部品
        CheckBox checkCheckBox = findViewById(R.id.checkBoxSetting2);
        // Mirrors checkMaster for the second group, with its own fields and messages.
        EditText posEditText = findViewById(R.id.editTextNumberDecimalSetting3);
        EditText lenEditText = findViewById(R.id.editTextNumberDecimalSetting4);
        // 入力値
        String posStr = posEditText.getText().toString();
        String lenStr = lenEditText.getText().toString();
        // 変数の初期化
        mErMsg = "";
        // チェック処理
        if(checkCheckBox.isChecked()) {
            if(posStr.equals("")){
                mErMsg = "チェックの抜き取り位置未入力!";
                return false;
            }
            if(lenStr.equals("")){
                mErMsg = "チェックの抜き取り数未入力!";
                return false;
            }
            if(!numCheck(posStr)){
                mErMsg = "チェックの抜き取り位置が数値外!";
                return false;
            }
            if(!numCheck(lenStr)){
                mErMsg = "チェックの抜き取り数が数値外!";
                return false;
            }
            if (!rangeCheck(posStr)) {
                mErMsg = "チェックの抜き取り位置が範囲外!";
                return false;
            }
            if (!rangeCheck(lenStr)) {
                mErMsg = "チェックの抜き取り数が範囲外!";
                return false;
            }
            // Same write-back as in checkMaster, so setVals parses the plain form.
            posEditText.setText(String.valueOf(Integer.parseInt(posStr)));
            lenEditText.setText(String.valueOf(Integer.parseInt(lenStr)));
        }
        else{
            posEditText.setText("");
            lenEditText.setText("");
        }
        // 正常終了
        return true;
    }

    /**
     * 数値チェック
     * @param numstr バリューの文字列
     * @return バリューが数値より True False
     */
    private boolean numCheck(String numstr){
        // Returns true exactly when Integer.parseInt succeeds, so "-3" counts as numeric and is
        // rejected later by rangeCheck, while a value beyond int range such as "99999999999"
        // counts as non-numeric.
        boolean ret= false;
        try {
            Integer.parseInt(numstr);
            ret= true;
        } catch (NumberFormatException e){
            ret = false;
        }
        return ret;
    }

    /**
     * 数値範囲チェック
     * num 0より大きく 8000未満
     * @param numstr バリューの文字列
     * @return TRUE：範囲内 FALSE：範囲外
     */
    private boolean rangeCheck(String numstr){
        // Expects a string that has already passed numCheck; the accepted range is 1 to 7999, so
        // "0" and "8000" fail and "7999" passes.
        int num = Integer.parseInt(numstr);
        if(num>0 && num < 8000){
            return true;
        }
        else{
            return false;
        }
    }


    //endregion


    //region 画面配置時の処理

    /**
     * 前画面からの値の取得
     */
    private void getIntentData(){
        // Missing extras fall back to defaults: the flags to false, each position and length to 1,
        // and each code type to null since getStringExtra has no default.
        Intent intent = getIntent();
        mMasterCodeType = intent.getStringExtra(getString(R.string.MstCdType));
        mMasterExt = intent.getBooleanExtra(getString(R.string.MstExt),false);
        mMasterFrom = intent.getIntExtra(getString(R.string.MstPos),1);
        mMasterLength = intent.getIntExtra(getString(R.string.MstLen),1);

        mCheckCodeType = intent.getStringExtra(getString(R.string.ChkCdType));
        mCheckExt = intent.getBooleanExtra(getString(R.string.ChkExt),false);
        mCheckFrom = intent.getIntExtra(getString(R.string.ChkPos),1);
        mCheckLength = intent.getIntExtra(getString(R.string.ChkLen),1);
        dispDebug("マスター種別",mMasterCodeType);
        dispDebug("マスター有無",Boolean.toString(mMasterExt));
        dispDebug("マスター位置",mMasterFrom+"");
        dispDebug("マスター数",mMasterLength+"");

        dispDebug("チェック種別",mCheckCodeType);
        dispDebug("チェック有無",Boolean.toString(mCheckExt));
        dispDebug("チェック位置",mCheckFrom+"");
        dispDebug("チェック数",mCheckLength+"");
    }

    /**
     * スピナーの設定
     */
    private void setSpinner(){
        // One adapter filled from Settings_spinner_list serves both spinners, with separate
        // layouts for the closed view and the drop-down list.
        ArrayAdapter adapter = new ArrayAdapter<>(SettingsActivity.this , R.layout.spinner_item , getResources().getStringArray(R.array.Settings_spinner_list));
        adapter.setDropDownViewResource( R.layout.spinner_dropdown_item );
        Spinner masterSpinner = findViewById( R.id.spinnerSettings1 );
        Spinner checkSpinner = findViewById( R.id.spinnerSettings2 );
        masterSpinner.setAdapter(adapter);
        checkSpinner.setAdapter(adapter);
    }

    /**
     * 親画面やデフォルトの値から画面部品に配置する
     */
    private void dispData(){
        Spinner masterSpinner = findViewById(R.id.spinnerSettings1);
        CheckBox masterCheckBox = findViewById(R.id.checkBoxSetting1);
        EditText masterPos = findViewById(R.id.editTextNumberDecimalSetting1);
        EditText masterLen = findViewById(R.id.editTextNumberDecimalSetting2);

        Spinner checkSpinner = findViewById(R.id.spinnerSettings2);
        CheckBox checkCheckBox = findViewById(R.id.checkBoxSetting2);
        EditText checkPos = findViewById(R.id.editTextNumberDecimalSetting3);
        EditText checkLen = findViewById(R.id.editTextNumberDecimalSetting4);

        // マスター関係
        masterSpinner.setSelection(getTypeIdx( mMasterCodeType));
        masterCheckBox.setChecked(mMasterExt);
        // When extraction is off, the stored position and length are not shown; the fields stay
        // empty and hidden until the box is ticked.
        if(mMasterExt){
            masterPos.setText(String.valueOf(mMasterFrom));
            masterLen.setText(String.valueOf(mMasterLength));
            masterPos.setVisibility(View.VISIBLE);
            masterLen.setVisibility(View.VISIBLE);
        }
        else{
            masterPos.setText("");
            masterLen.setText("");
            masterPos.setVisibility(View.INVISIBLE);
            masterLen.setVisibility(View.INVISIBLE);
        }
        // チェック関係
        checkSpinner.setSelection(getTypeIdx(mCheckCodeType));
        checkCheckBox.setChecked(mCheckExt);
        // The check group is shown the same way, from mCheckExt and its stored position and
        // length.
        if(mCheckExt){
            checkPos.setText(String.valueOf(mCheckFrom));
            checkLen.setText(String.valueOf(mCheckLength));
            checkPos.setVisibility(View.VISIBLE);
            checkLen.setVisibility(View.VISIBLE);
        }
        else{
            checkPos.setText("");
            checkLen.setText("");
            checkPos.setVisibility(View.INVISIBLE);
            checkLen.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 文字列からスピナーのインデックスを返す 全て 0
     * @param str 文字列、スピナーの内容
     * @return スピナーのインデックス全て 0
     */
    private int getTypeIdx(String str){
        // Each known type name maps to a fixed index, for example "QR" gives 12 and "全て" gives 0;
        // any other string keeps the starting value 15.
        int val =15;
        switch (str){
            case "EAN8":        val= 1;
                break;
            case "EAN13":       val= 2;
                break;
            case "CODE39":      val= 3;
                break;
            case "CODE93":      val= 4;
                break;
            case "CODE128":     val= 5;
                break;
            case "NW-7":        val= 6;
                break;
            case "ITF":         val= 7;
                break;
            case "UPC-A":       val= 8;
                break;
            case "UPC-E":       val= 9;
                break;
            case "RSS-14":      val= 10;
                break;
            case "RSS Expanded":val= 11;
                break;
            case "QR":          val= 12;
                break;
            case "DataMatrix":  val= 13;
                break;
            case "PDF417":      val= 14;
                break;
            case "全て":           val= 0;
        }
        return val;
    }

    //endregion


    @Override
    public void onBackPressed() {
        // BACKボタンの無効化
    }

    /**
     * デバッグ用の表示処理
     * @param appName ログのタグ
     * @param disp 表示内容
     */
    private void dispDebug(String appName, String disp ){
        // The first argument is used as the log tag and the second as the message, both at debug
        // level.
        Log.d(appName,disp);
    }

}
