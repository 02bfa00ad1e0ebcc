/*
 * Shows the mismatch screen. It reads two strings from the launching intent and shows them with
 * prefixes, then alerts with vibration and a tone for 2500 ms. A delayed task makes the button
 * visible after the same 2500 ms. Pressing the button returns RESULT_OK with an empty intent and
 * closes the screen. Back presses do nothing, so the button is the exit this class provides.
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

public class NgActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ng);
        intentDataGetDisp();
        setListeners();
        bzr();
        tm2500ms();
    }
    private void setListeners() {
        // ボタンクリック
        final Button button = findViewById(R.id.ngButton1);
        // Returns RESULT_OK with no extras to the caller and closes this screen.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    private void intentDataGetDisp() {
        TextView ngTextViewOk = findViewById(R.id.ngTextViewOk);
        TextView ngTextViewNg = findViewById(R.id.ngTextViewNg);
        // intentのデータを取得する
        Intent intent = getIntent();
        String okData = intent.getStringExtra(getString(R.string.OkData));
        String ngData = intent.getStringExtra(getString(R.string.NgData));
        // Each value is cut to its first 20 characters before the prefix is added, so a
        // 25-character string shows as the prefix plus characters 0 to 19.
        if(okData.length() > 20) {okData = "正)" + okData.substring(0, 20);}
        else{okData = "正)" + okData;}
        if(ngData.length() > 20){ngData = "誤)" + ngData.substring(0, 20);}
        else{ngData = "誤)" + ngData;}
        ngTextViewOk.setText(okData);
        ngTextViewNg.setText(ngData);
    }
    private void tm2500ms() {
        Handler hdr = new Handler();
        // Runs on the thread that called onCreate after 2500 ms, the same length as the vibration
        // and tone started in bzr.
        hdr.postDelayed(new Runnable() {
            @Override
            public void run() {
                dispBtn();
            }
        }, 2500);
    }
    private void dispBtn() {
        final Button button = findViewById(R.id.ngButton1);
        button.setVisibility(View.VISIBLE);
    }
    private void bzr() {
        // Errors from the vibrator are swallowed so the screen still opens without it.
        try {Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if(vibrator.hasVibrator()) {
                vibrator.vibrate(2500);
            }
        } catch(Exception ex) {}
        try {ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
            toneG.startTone(ToneGenerator.TONE_DTMF_P, 2500);
            // Frees the tone generator once its 2500 ms tone has ended.
            new Handler().postDelayed(toneG::release, 2500);
        } catch (Exception ex) {}
    }
    @Override
    public void onBackPressed() {
        // 何も記述しない場合は戻ることができなくなる
    }
}
