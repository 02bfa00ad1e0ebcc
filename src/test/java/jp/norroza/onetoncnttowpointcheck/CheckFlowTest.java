/*
 * Drives the read-management flow under Robolectric. A menu click starts CheckScreenCtrlActivity,
 * which opens count entry, master scan and check screens in turn, using request codes 100, 200 and
 * 300. Each test builds the child screen the controller started, acts on it, then feeds its result
 * back so the controller opens the next screen. Scans are played by calling the barcode view's
 * private callback through reflection, and timed screens are moved on by idling the main looper.
 * The fields ctrl and lastRequest carry state between the helpers, so a child must be built by
 * child() before returnToCtrl hands its result back.
 */
package jp.norroza.onetoncnttowpointcheck;

import static jp.norroza.onetoncnttowpointcheck.MainActivityTest.pressBack;
import static jp.norroza.onetoncnttowpointcheck.MainActivityTest.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Jobs 3 to 7: count entry, master scan, check scans, the remaining-check limit and the torch,
 * run from the menu's read-management button through CheckScreenCtrlActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckFlowTest {

    /** Master: QR, extract from 3 for 4. Check: CODE128, extract from 1 for 4. */
    static final String SETTINGS = "QR\ntrue\n3\n4\nCODE128\ntrue\n1\n4\n";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller from the latest startCtrl call. Calling startCtrl again points every later helper
     * at the new controller, which the second half of several tests relies on.
     */
    private CheckScreenCtrlActivity ctrl;
    /**
     * Intent of the last child built by child(). receiveResult needs this exact intent to find the
     * request code it was started with.
     */
    private Intent lastRequest;

    @Before
    public void setUp() throws IOException {
        // The camera permission is granted before any screen starts, so the scan screens see it as
        // held when they open their barcode views.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Every test starts from the same settings file, read when the menu starts, so the master
        // and check cut positions are fixed.
        writeFile("settings.dat", SETTINGS);
    }

    /** Taps the menu's read-management button and starts the screen controller it opens. */
    private void startCtrl() {
        // A fresh menu is built on each call. Its button records the intent it started, and the
        // controller is built from that intent so it gets the same extras the menu passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonMain01).performClick();
        ctrl = Robolectric.buildActivity(CheckScreenCtrlActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Starts the screen the controller opened last, checking its class and request code. */
    private <T extends Activity> ActivityController<T> child(Class<T> type, int request) {
        // Takes the oldest recorded for-result start. The controller must have started exactly the
        // expected screen with the expected code, or the asserts fail.
        IntentForResult next = shadowOf(ctrl).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        assertEquals(request, next.requestCode);
        // A for-result start is also recorded in the plain start queue. Taking it from there as
        // well keeps the controller's two queues in step.
        assertEquals(next.intent, shadowOf(ctrl).getNextStartedActivity());
        lastRequest = next.intent;
        return Robolectric.buildActivity(type, next.intent).setup();
    }

    /** Hands a finished screen's result back to the controller, as Android delivers it. */
    private void returnToCtrl(Activity child) {
        // Only a finished screen has a result to hand back, so this catches a button that did not
        // close its screen.
        assertTrue(child.isFinishing());
        // Passing the recorded request intent lets Robolectric match it to its request code before
        // calling the controller's result handler.
        shadowOf(ctrl).receiveResult(lastRequest, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Count entry with the given count by its OK button. */
    private void enterCount(String count) {
        InpCntActivity inp = child(InpCntActivity.class, 100).get();
        ((EditText) inp.findViewById(R.id.editTextNumberInpCnt1)).setText(count);
        // The OK button checks the count and, when it is valid, finishes with the count as its
        // result; returnToCtrl asserts that finish.
        inp.findViewById(R.id.buttonInpCnt1).performClick();
        returnToCtrl(inp);
    }

    /** Plays the camera: hands the scan view's callback a barcode of the given text and format. */
    private void scan(Activity activity, int viewId, String text, BarcodeFormat format) throws Exception {
        BarcodeView view = ((CompoundBarcodeView) activity.findViewById(viewId)).getBarcodeView();
        // The scan view keeps its callback in a private field. Calling it directly delivers a
        // decode result without a camera or preview running.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(new BarcodeResult(new Result(text, null, null, format), null));
    }

    /** Count entry, then a master scan of "AB123456" (extract "1234"), up to the check screen. */
    private ActivityController<CheckActivity> startCheck(String count) throws Exception {
        startCtrl();
        enterCount(count);
        MasterActivity master = child(MasterActivity.class, 200).get();
        // Under SETTINGS the master text is cut from position 3 for 4 characters, so "AB123456"
        // gives "1234": the characters at positions 3 to 6 are 1, 2, 3 and 4.
        scan(master, R.id.MasterBarcodeView001, "AB123456", BarcodeFormat.QR_CODE);
        returnToCtrl(master);
        // The controller is returned, not just the activity, so tests can pause and resume the
        // check screen around the screens it opens.
        return child(CheckActivity.class, 300);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void idle(long millis) {
        // Runs tasks posted on the paused main looper up to the given time, which lets the delayed
        // close of the OK screen and the delayed button of the NG screen happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void countEntryByButtonOrEnterKeyGoesToMasterScan() {
        startCtrl();
        enterCount("3");
        child(MasterActivity.class, 200);

        // Second pass on a new controller, this time entering the count with the Enter key instead
        // of the OK button.
        startCtrl();
        InpCntActivity inp = child(InpCntActivity.class, 100).get();
        EditText box = inp.findViewById(R.id.editTextNumberInpCnt1);
        box.setText("3");
        // A key-down alone does not finish the screen; the count is taken on key-up.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(inp.isFinishing());
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The result carries the parsed count as an int under the CntData key.
        assertEquals(3, shadowOf(inp).getResultIntent().getIntExtra(inp.getString(R.string.CntData), 0));
        returnToCtrl(inp);
        child(MasterActivity.class, 200);
    }

    @Test
    public void countEntryErrorsStayAndEndButtonReturnsToMenu() {
        startCtrl();
        InpCntActivity inp = child(InpCntActivity.class, 100).get();
        // The cases are an empty field, text that is not a number, and 100 and 0, which lie just
        // above and just below the accepted range.
        String[][] cases = {{"", "未入力です!"}, {"abc", "数値以外です!"}, {"100", "範囲(1～99)外です!"}, {"0", "範囲(1～99)外です!"}};
        for (String[] c : cases) {
            ((EditText) inp.findViewById(R.id.editTextNumberInpCnt1)).setText(c[0]);
            inp.findViewById(R.id.buttonInpCnt1).performClick();
            Intent error = shadowOf(inp).getNextStartedActivity();
            assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
            assertEquals(c[1], error.getStringExtra(inp.getString(R.string.ErrMsg)));
            // Each error opens the error screen and leaves count entry open, so the user can
            // correct the value.
            assertFalse(inp.isFinishing());
        }
        // The back key is ignored both on count entry and on the controller.
        pressBack(inp);
        pressBack(ctrl);
        assertFalse(inp.isFinishing() || ctrl.isFinishing());

        // The end button finishes count entry, and the controller then finishes too, which leads
        // back to the menu.
        inp.findViewById(R.id.buttonInpCnt2).performClick();
        returnToCtrl(inp);
        assertTrue(ctrl.isFinishing());
    }

    @Test
    public void masterScanReturnsRawAndExtractAndIgnoresOtherScans() throws Exception {
        startCtrl();
        enterCount("2");
        MasterActivity master = child(MasterActivity.class, 200).get();
        // No remaining-count file exists yet, so the master screen shows the starting allowance of
        // 100.
        assertEquals("残り照合可能100回", text(master, R.id.masterTextView1));

        // Each of these three scans is ignored. CODE_128 is not the master format (QR), and "AB"
        // (2 characters) and "AB12" (4) are too short to hold positions 3 to 6.
        scan(master, R.id.MasterBarcodeView001, "AB123456", BarcodeFormat.CODE_128);
        scan(master, R.id.MasterBarcodeView001, "AB", BarcodeFormat.QR_CODE);
        scan(master, R.id.MasterBarcodeView001, "AB12", BarcodeFormat.QR_CODE);
        pressBack(master);
        assertFalse(master.isFinishing());

        // The first valid scan finishes the screen. Its result holds both the raw text and the
        // cut-out part.
        scan(master, R.id.MasterBarcodeView001, "AB123456", BarcodeFormat.QR_CODE);
        Intent result = shadowOf(master).getResultIntent();
        assertEquals("AB123456", result.getStringExtra(master.getString(R.string.MstOrgData)));
        assertEquals("1234", result.getStringExtra(master.getString(R.string.MstExtData)));
        returnToCtrl(master);
        CheckActivity check = child(CheckActivity.class, 300).get();
        assertEquals("1234", text(check, R.id.checkTextView1));
    }

    @Test
    public void masterMenuButtonReturnsToCountEntry() {
        startCtrl();
        enterCount("2");
        MasterActivity master = child(MasterActivity.class, 200).get();
        // The menu button finishes master scan, and the controller reopens count entry with
        // request 100.
        master.findViewById(R.id.MasterMenuButton).performClick();
        returnToCtrl(master);
        child(InpCntActivity.class, 100);
    }

    @Test
    public void matchingChecksShowOkThenCompleteAndGoBackToMasterScan() throws Exception {
        ActivityController<CheckActivity> checkScreen = startCheck("2");
        CheckActivity check = checkScreen.get();
        assertEquals("1234", text(check, R.id.checkTextView1));
        // The counter starts at 0, out of the count entered at the start.
        assertEquals("回数 0/2", text(check, R.id.checkCntTextView));

        // QR is the master format, but check scans must be CODE128, so this scan starts no screen
        // and the counter stays at 0.
        scan(check, R.id.CheckBarcodeView1, "1234XY", BarcodeFormat.QR_CODE);
        assertNull(shadowOf(check).getNextStartedActivity());

        // Check codes are cut from position 1 for 4, so "1234XY" gives "1234". That equals the
        // master part, so the counter reaches 1 of 2 and the OK screen starts.
        scan(check, R.id.CheckBarcodeView1, "1234XY", BarcodeFormat.CODE_128);
        assertEquals("回数 1/2", text(check, R.id.checkCntTextView));
        Intent okIntent = shadowOf(check).getNextStartedActivity();
        assertEquals(OkActivity.class.getName(), okIntent.getComponent().getClassName());
        // The check screen is paused while a child screen covers it and resumed after the child
        // closes, as Android does.
        checkScreen.pause();
        OkActivity ok = Robolectric.buildActivity(OkActivity.class, okIntent).setup().get();
        // Back is ignored. The OK screen closes by itself after more than 1000 ms and no more than
        // 1500 ms of looper time.
        pressBack(ok);
        idle(1000);
        assertFalse(ok.isFinishing());
        idle(500);
        assertTrue(ok.isFinishing());
        checkScreen.resume();
        assertFalse(check.isFinishing());

        // "1234" is exactly four characters, so its cut-out part is the whole text. This second
        // match reaches 2 of 2 and starts the complete screen instead of OK.
        scan(check, R.id.CheckBarcodeView1, "1234", BarcodeFormat.CODE_128);
        assertEquals("回数 2/2", text(check, R.id.checkCntTextView));
        Intent completeIntent = shadowOf(check).getNextStartedActivity();
        assertEquals(CompleteActivity.class.getName(), completeIntent.getComponent().getClassName());
        checkScreen.pause();
        CompleteActivity complete = Robolectric.buildActivity(CompleteActivity.class, completeIntent).setup().get();
        // The complete screen ignores the back key and closes only through its button.
        pressBack(complete);
        assertFalse(complete.isFinishing());
        complete.findViewById(R.id.buttonComplete).performClick();
        assertTrue(complete.isFinishing());
        checkScreen.resume();

        // After completion the check screen has finished, and the controller goes back to master
        // scan for the next round.
        returnToCtrl(check);
        child(MasterActivity.class, 200);
    }

    @Test
    public void mismatchShowsNgAndGoesBackToMasterScan() throws Exception {
        ActivityController<CheckActivity> checkScreen = startCheck("2");
        CheckActivity check = checkScreen.get();
        pressBack(check);
        assertFalse(check.isFinishing());

        // "9999XY" gives "9999", which differs from "1234", so the NG screen starts.
        scan(check, R.id.CheckBarcodeView1, "9999XY", BarcodeFormat.CODE_128);
        Intent ngIntent = shadowOf(check).getNextStartedActivity();
        assertEquals(NgActivity.class.getName(), ngIntent.getComponent().getClassName());
        checkScreen.pause();
        NgActivity ng = Robolectric.buildActivity(NgActivity.class, ngIntent).setup().get();
        // The NG screen shows the expected part and the scanned part on separate labels.
        assertEquals("正)1234", text(ng, R.id.ngTextViewOk));
        assertEquals("誤)9999", text(ng, R.id.ngTextViewNg));
        View button = ng.findViewById(R.id.ngButton1);
        // The close button stays hidden for at least 2000 ms and shows within 2500 ms, so a quick
        // tap cannot dismiss the mismatch.
        idle(2000);
        assertEquals(View.INVISIBLE, button.getVisibility());
        idle(500);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Back is ignored; only the revealed button closes the NG screen.
        pressBack(ng);
        assertFalse(ng.isFinishing());
        button.performClick();
        assertTrue(ng.isFinishing());
        checkScreen.resume();

        returnToCtrl(check);
        child(MasterActivity.class, 200);
    }

    @Test
    public void remainingCountIsSavedAfterTheRoundAndReadAtNextStart() throws Exception {
        ActivityController<CheckActivity> checkScreen = startCheck("2");
        CheckActivity check = checkScreen.get();
        // Each accepted check takes one from the allowance, so it goes from 100 to 99.
        scan(check, R.id.CheckBarcodeView1, "1234", BarcodeFormat.CODE_128);
        assertEquals("残り照合可能99回", text(check, R.id.checkTextView2));
        checkScreen.pause();
        checkScreen.resume();
        // The return button finishes the check screen. The controller passes the remaining count
        // to the next master screen, whose mZanCnt field holds 99.
        check.findViewById(R.id.checkRetButton).performClick();
        returnToCtrl(check);
        assertEquals(99, child(MasterActivity.class, 200).get().mZanCnt);
        // The allowance is saved in sct.b as decimal text, with no newline.
        assertEquals("99", new String(Files.readAllBytes(app.getFileStreamPath("sct.b").toPath())));

        // A new controller reads 99 back from the file.
        startCtrl();
        enterCount("1");
        assertEquals("残り照合可能99回", text(child(MasterActivity.class, 200).get(), R.id.masterTextView1));
    }

    @Test
    public void noCheckScanIsAcceptedWhenNoneRemain() throws Exception {
        // A stored allowance of 0 blocks every check scan: no screen starts, and neither the
        // counter nor the remaining count changes.
        writeFile("sct.b", "0");
        CheckActivity check = startCheck("2").get();
        assertEquals("残り照合可能0回", text(check, R.id.checkTextView2));

        scan(check, R.id.CheckBarcodeView1, "1234", BarcodeFormat.CODE_128);
        assertNull(shadowOf(check).getNextStartedActivity());
        assertEquals("回数 0/2", text(check, R.id.checkCntTextView));
        assertEquals("残り照合可能0回", text(check, R.id.checkTextView2));
    }

    @Test
    public void torchButtonsToggleTheirLabels() throws Exception {
        CheckActivity check = startCheck("2").get();
        // Each tap on the torch button flips its label. The check screen and the master screen are
        // both checked.
        check.findViewById(R.id.checkLedButton).performClick();
        assertEquals("ライトOFF", text(check, R.id.checkLedButton));
        check.findViewById(R.id.checkLedButton).performClick();
        assertEquals("ライトON", text(check, R.id.checkLedButton));

        startCtrl();
        enterCount("1");
        MasterActivity master = child(MasterActivity.class, 200).get();
        master.findViewById(R.id.MasterLedButton).performClick();
        assertEquals("ライトOFF", text(master, R.id.MasterLedButton));
        master.findViewById(R.id.MasterLedButton).performClick();
        assertEquals("ライトON", text(master, R.id.MasterLedButton));
    }
}
