/*
 * Shows the match screen. On open it gives a 50 ms vibration and a 300 ms tone. After 1500 ms a
 * delayed task sets RESULT_OK and closes the screen with no user action. Back presses are ignored,
 * so the back key cannot cut the 1500 ms short.
 */
package jp.norroza.onetoncnttowpointcheck;

import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class OkActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ok);
        vibOn();
        bzr();
        Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", "s2");
        tm1500ms();
    }
    private void vibOn() {
        // Errors from the vibrator are swallowed so the screen still opens and closes on time.
        try {Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if(vibrator.hasVibrator()) {
                vibrator.vibrate(50);
            }
        } catch(Exception ex) {}
    }
    private void bzr() {
        try{ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
            toneG.startTone(ToneGenerator.TONE_DTMF_0, 300);
            // Frees the tone generator once its 300 ms tone has ended.
            new Handler().postDelayed(toneG::release, 300);
        } catch(Exception ex) {}
    }
    private void tm1500ms() {
        Handler hdr = new Handler();
        // The 1500 ms is counted from onCreate, so the screen closes on its own after the 300 ms
        // tone has ended.
        hdr.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                Log.d("<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>", "s2");
                finish();
            }
        }, 1500);
    }
    @Override
    public void onBackPressed() {
        // 何も記述しない場合は戻ることができなくなる
    }
}
