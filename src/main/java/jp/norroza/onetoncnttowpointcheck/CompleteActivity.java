/*
 * Shows the completion screen, giving a 50 ms vibration and a single 300 ms tone as soon as it
 * opens. The complete button closes the screen, and the back button is ignored, so that button is
 * the only way out.
 */
package jp.norroza.onetoncnttowpointcheck;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/****************************************
 * 完了画面表示
 */
public class CompleteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete);
        //バイブレーション
        vibOn();
        //正常時ブザーを１度鳴らす
        bzr();
        //リスナーセット
        setListeners();
    }

    /************************************************
     * 画面リスナーセット
     */
    private void setListeners() {
        //完了ボタン
        Button btnOk = findViewById(R.id.buttonComplete);
        //この画面を終了
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set, so a caller that used startActivityForResult would receive
                // RESULT_CANCELED.
                finish();
            }
        });
    }
    /************************************************
     * バイブレータON
     */
    private void vibOn() {
        // Any failure getting or using the vibrator is swallowed, so the screen still opens
        // without feedback.
        try{
            Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            if(vib.hasVibrator()){
                //50ミリ秒振動
                vib.vibrate(50);
            }
        }catch(Exception ex){}
    }
    /**************************************************
     * 正常BZR(300ms 1回)
     */
    private void bzr(){
        try{
            // A new ToneGenerator is created each time the screen opens, and released once its
            // tone has played.
            ToneGenerator tg = new ToneGenerator(
                    AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
            // The 300 ms tone length matches the release delay below.
            tg.startTone(ToneGenerator.TONE_DTMF_0 ,300);
            // A Handler created with no arguments posts to the current thread's looper, which is
            // the main thread inside onCreate.
            new Handler().postDelayed(tg::release, 300);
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
