/*
 * Shows an error message taken from the ErrMsg extra. On opening it gives a 2500 ms vibration and
 * five 500 ms tones over the same 2.5 seconds. The OK button returns RESULT_OK with an empty
 * intent and closes the screen. The back button is ignored, so OK is the only way out.
 */
package jp.norroza.onetoncnttowpointcheck;

import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/***************************************************************
 * エラー画面表示
 */
public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        //エラーメッセージの表示
        dispErrMsg();
        //リスナーセット
        setListeners();
        //バイブ鳴らす
        vibOn();
        //エラーBZRを鳴らす
        bzrNgOn();
    }

    /************************************************
     * 画面リスナーセット
     */
    private void setListeners(){
        //OKボタン
        Button btnOk = findViewById(R.id.button9001);
        //リスナーセット
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返答フラグ設定
                Intent intent = new Intent();
                // The result carries no extras; InpCntActivity opens this screen with plain
                // startActivity, so it receives no result.
                setResult(RESULT_OK,intent);
                //この画面を終了
                finish();
            }
        });
    }
    /************************************************
     * エラーメッセージ表示
     */
    private void dispErrMsg(){
        //エラーメッセージ表示
        Intent intent = getIntent();
        // The key comes from a string resource, so the sender must use that same resource name.
        String errMsg = intent.getStringExtra(
                getString(R.string.ErrMsg));
        TextView txtMsg = findViewById(R.id.textView9002);
        txtMsg.setText(errMsg);
    }
    /************************************************
     * バイブレータON
     */
    private void vibOn(){
        try{
            Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            if(vib.hasVibrator()){
                //2500ミリ秒振動
                vib.vibrate(2500);
            }
        }catch(Exception ex){}
    }

    /**************************************************
     * エラーBZR(500ms 5回)
     */
    private void bzrNgOn(){
        // If creating the ToneGenerator throws, no tones play, while the vibration already started
        // in vibOn continues.
        try{
            ToneGenerator tg = new ToneGenerator(
                    AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
            // A startTone call replaces the tone still playing, so each one starts when the one
            // before it ends, and the generator is released after the last.
            Handler hdr = new Handler();
            // Tones start at 0, 500, 1000, 1500 and 2000 ms, alternating the DTMF 0 and S tones,
            // and the fifth tone ends at 2500 ms just as release runs.
            tg.startTone(ToneGenerator.TONE_DTMF_0 ,500);
            hdr.postDelayed(() -> tg.startTone(ToneGenerator.TONE_DTMF_S ,500), 500);
            hdr.postDelayed(() -> tg.startTone(ToneGenerator.TONE_DTMF_0 ,500), 1000);
            hdr.postDelayed(() -> tg.startTone(ToneGenerator.TONE_DTMF_S ,500), 1500);
            hdr.postDelayed(() -> tg.startTone(ToneGenerator.TONE_DTMF_0 ,500), 2000);
            hdr.postDelayed(tg::release, 2500);
        }catch(Exception ex){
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
