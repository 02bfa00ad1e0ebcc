/*
 * Tests the menu and the settings screen under Robolectric. The menu starts from the package's
 * launcher intent, reads settings.dat, and passes its eight values as extras when it opens
 * settings with request 100. Settings results are fed back through receiveResult; the tests then
 * check the file and start a fresh menu to confirm the values are read back. writeFile and
 * pressBack are static so that CheckFlowTest can import them.
 */
package jp.norroza.onetoncnttowpointcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Jobs 1, 2, 8 and 9: the menu, the settings screen, the links and the exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * What settings receives when there is no valid file, in settingsOf order: code type, cut
     * flag, position and length for the master, then the same four for the check.
     */
    static final String DEFAULTS = "全て,false,0,0,全て,false,0,0";
    /**
     * A valid file has one value per line, eight lines in all, each ending in a newline.
     */
    static final String SAVED = "QR\ntrue\n3\n4\nAZTEC\nfalse\n0\n0\n";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the menu as Android does, from the package's launcher intent. */
    private MainActivity startMain() {
        // Checking the launcher intent's target confirms that MainActivity is the screen the
        // package launches.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Taps the settings button and returns the intent it started for request 100. */
    private Intent openSettings(MainActivity main) {
        main.findViewById(R.id.buttonMain02).performClick();
        IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(100, next.requestCode);
        return next.intent;
    }

    /** The eight settings an intent carries, in the order of settings.dat. */
    private String settingsOf(Intent intent) {
        // Missing int extras read as -1 and a missing boolean as false, so a DEFAULTS value of 0
        // shows that the position or length was really sent.
        return String.join(",", intent.getStringExtra(app.getString(R.string.MstCdType)),
                "" + intent.getBooleanExtra(app.getString(R.string.MstExt), false),
                "" + intent.getIntExtra(app.getString(R.string.MstPos), -1),
                "" + intent.getIntExtra(app.getString(R.string.MstLen), -1),
                intent.getStringExtra(app.getString(R.string.ChkCdType)),
                "" + intent.getBooleanExtra(app.getString(R.string.ChkExt), false),
                "" + intent.getIntExtra(app.getString(R.string.ChkPos), -1),
                "" + intent.getIntExtra(app.getString(R.string.ChkLen), -1));
    }

    static void writeFile(String name, String text) throws IOException {
        // Mode 0 is the private mode, which replaces any old contents, so the file ends up holding
        // exactly the given text.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, 0)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String readSettingsFile() throws IOException {
        return new String(Files.readAllBytes(app.getFileStreamPath("settings.dat").toPath()), StandardCharsets.UTF_8);
    }

    /** Presses and releases the back key on a screen. */
    static void pressBack(Activity activity) {
        // Both key-down and key-up are sent, so a screen that reacts to either one is still
        // covered.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startOpensMenuWithDefaultSettings() {
        MainActivity main = startMain();

        assertEquals(DEFAULTS, settingsOf(openSettings(main)));
    }

    @Test
    public void startReadsAnEightLineSettingsFileOnly() throws IOException {
        writeFile("settings.dat", SAVED);
        assertEquals("QR,true,3,4,AZTEC,false,0,0", settingsOf(openSettings(startMain())));

        // Only exactly eight lines are accepted. A file of seven lines or of nine lines both fall
        // back to DEFAULTS.
        writeFile("settings.dat", "QR\ntrue\n3\n4\nAZTEC\nfalse\n0\n");
        assertEquals(DEFAULTS, settingsOf(openSettings(startMain())));

        writeFile("settings.dat", "QR\ntrue\n3\n4\nAZTEC\nfalse\n0\n0\nQR\n");
        assertEquals(DEFAULTS, settingsOf(openSettings(startMain())));
    }

    @Test
    public void settingsShowsValuesAndOkIsSavedAndReadBack() throws IOException {
        writeFile("settings.dat", SAVED);
        MainActivity main = startMain();
        Intent request = openSettings(main);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();

        Spinner masterSpinner = settings.findViewById(R.id.spinnerSettings1);
        Spinner checkSpinner = settings.findViewById(R.id.spinnerSettings2);
        // These are the spinner positions for QR and AZTEC. Setting position 5 below saves as
        // CODE128, as the result shows.
        assertEquals(12, masterSpinner.getSelectedItemPosition());
        assertEquals(15, checkSpinner.getSelectedItemPosition());
        assertTrue(((CheckBox) settings.findViewById(R.id.checkBoxSetting1)).isChecked());
        assertEquals("3", text(settings, R.id.editTextNumberDecimalSetting1));
        assertEquals("4", text(settings, R.id.editTextNumberDecimalSetting2));
        // A ticked cut box shows its position and length fields; an unticked one hides them.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.editTextNumberDecimalSetting1).getVisibility());
        assertFalse(((CheckBox) settings.findViewById(R.id.checkBoxSetting2)).isChecked());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.editTextNumberDecimalSetting3).getVisibility());

        checkSpinner.setSelection(5);
        // Ticking the check's cut box shows its fields, so they can be filled in.
        settings.findViewById(R.id.checkBoxSetting2).performClick();
        ((EditText) settings.findViewById(R.id.editTextNumberDecimalSetting3)).setText("010");
        ((EditText) settings.findViewById(R.id.editTextNumberDecimalSetting4)).setText("2");
        settings.findViewById(R.id.buttonSettingOk).performClick();

        assertTrue(settings.isFinishing());
        Intent result = shadowOf(settings).getResultIntent();
        // The position typed as "010" comes back as 10, so it is read as a number and the leading
        // zero is dropped.
        assertEquals("QR,true,3,4,CODE128,true,10,2", settingsOf(result));
        // The file is written when the menu handles this result, so this call must come before the
        // file is read.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("QR\ntrue\n3\n4\nCODE128\ntrue\n10\n2\n", readSettingsFile());
        // A new menu reads the saved file and sends the new values.
        assertEquals("QR,true,3,4,CODE128,true,10,2", settingsOf(openSettings(startMain())));
    }

    @Test
    public void settingsCancelLeavesValuesAndFile() throws IOException {
        writeFile("settings.dat", SAVED);
        MainActivity main = startMain();
        Intent request = openSettings(main);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
        ((Spinner) settings.findViewById(R.id.spinnerSettings1)).setSelection(0);
        // Cancel sends a result that leaves both the file and the menu's values as they were, so
        // the spinner change is lost.
        settings.findViewById(R.id.buttonSettingCancel).performClick();

        assertTrue(settings.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(SAVED, readSettingsFile());
        assertEquals("QR,true,3,4,AZTEC,false,0,0", settingsOf(openSettings(main)));
    }

    @Test
    public void checkboxToggleClearsAndShowsOrHidesItsFields() throws IOException {
        writeFile("settings.dat", SAVED);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, openSettings(startMain())).setup().get();
        View pos = settings.findViewById(R.id.editTextNumberDecimalSetting1);
        View len = settings.findViewById(R.id.editTextNumberDecimalSetting2);

        // Unticking a box clears both of its fields and hides them.
        settings.findViewById(R.id.checkBoxSetting1).performClick();
        assertEquals("", text(settings, R.id.editTextNumberDecimalSetting1));
        assertEquals("", text(settings, R.id.editTextNumberDecimalSetting2));
        assertEquals(View.INVISIBLE, pos.getVisibility());
        assertEquals(View.INVISIBLE, len.getVisibility());

        ((EditText) pos).setText("5");
        // Ticking again shows the fields but leaves them empty, which drops the "5" typed while
        // they were hidden.
        settings.findViewById(R.id.checkBoxSetting1).performClick();
        assertEquals("", text(settings, R.id.editTextNumberDecimalSetting1));
        assertEquals(View.VISIBLE, pos.getVisibility());
        assertEquals(View.VISIBLE, len.getVisibility());
    }

    @Test
    public void settingsErrorsOpenErrorScreenAndKeepTheInput() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, openSettings(startMain())).setup().get();
        // Both boxes start unticked from DEFAULTS. Ticking them turns on cutting for the master
        // and the check, so all four fields are checked on OK.
        settings.findViewById(R.id.checkBoxSetting1).performClick();
        settings.findViewById(R.id.checkBoxSetting2).performClick();
        EditText masterPos = settings.findViewById(R.id.editTextNumberDecimalSetting1);
        ((EditText) settings.findViewById(R.id.editTextNumberDecimalSetting2)).setText("4");
        ((EditText) settings.findViewById(R.id.editTextNumberDecimalSetting3)).setText("1");
        EditText checkLen = settings.findViewById(R.id.editTextNumberDecimalSetting4);
        checkLen.setText("4");

        // The cases are empty, not a number, and 0 and 8000, which lie just below and just above
        // the accepted range; 7999 passes below.
        String[][] cases = {
                {"", "マスターの抜き取り位置未入力!"},
                {"abc", "マスターの抜き取り位置が数値外!"},
                {"0", "マスターの抜き取り位置が範囲外!"},
                {"8000", "マスターの抜き取り位置が範囲外!"},
        };
        Intent error = null;
        for (String[] c : cases) {
            masterPos.setText(c[0]);
            settings.findViewById(R.id.buttonSettingOk).performClick();
            error = shadowOf(settings).getNextStartedActivity();
            assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
            assertEquals(c[1], error.getStringExtra(settings.getString(R.string.ErrMsg)));
            assertFalse(settings.isFinishing());
            // The bad text is left in the field after the error, so the user can fix it.
            assertEquals(c[0], masterPos.getText().toString());
        }
        // With the master position now valid at 7999, the error reported is the one for the check
        // length of 8000.
        masterPos.setText("7999");
        checkLen.setText("8000");
        settings.findViewById(R.id.buttonSettingOk).performClick();
        error = shadowOf(settings).getNextStartedActivity();
        assertEquals("チェックの抜き取り数が範囲外!", error.getStringExtra(settings.getString(R.string.ErrMsg)));

        // The error screen shows the message, ignores back, closes only through its button, and
        // leaves settings open underneath.
        ErrorActivity errorScreen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        assertEquals("チェックの抜き取り数が範囲外!", text(errorScreen, R.id.textView9002));
        pressBack(errorScreen);
        assertFalse(errorScreen.isFinishing());
        errorScreen.findViewById(R.id.button9001).performClick();
        assertTrue(errorScreen.isFinishing());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void linkButtonsOpenTheirPages() {
        MainActivity main = startMain();

        // Each link button starts a view intent for its page.
        main.findViewById(R.id.buttonMain998).performClick();
        Intent library = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, library.getAction());
        assertEquals(Uri.parse("https://github.com/zxing"), library.getData());

        main.findViewById(R.id.buttonMain999).performClick();
        Intent maker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maker.getAction());
        assertEquals(Uri.parse("https://www.vendor-site.example/"), maker.getData());
    }

    @Test
    public void endButtonClosesMenuAndBackKeyDoesNothing() {
        MainActivity main = startMain();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, openSettings(main)).setup().get();

        pressBack(settings);
        assertFalse(settings.isFinishing());
        // Back is ignored on the menu as well as on settings; only the end button finishes the
        // menu.
        pressBack(main);
        assertFalse(main.isFinishing());
        main.findViewById(R.id.buttonMain03).performClick();
        assertTrue(main.isFinishing());
    }
}
