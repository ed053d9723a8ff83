/*
 * Drives MainActivity under Robolectric to check how the API key reaches the "api_key" preference,
 * either typed into the key dialog or sent from a phone through the pairing dialog's QR page. The
 * three helpers build on each other: keyDialog opens the key dialog with a click, saveKey fills
 * and confirms it, and pairingDialog opens the pairing dialog from its neutral button. Each helper
 * reads back the dialog it opened through ShadowDialog.getLatestDialog. The tests then check the
 * stored key, the status text and toasts. They also check the activity's running flag and
 * uiHandler, whose what=0 messages are the pairing poll.
 */
package com.example.aiassistant;

import static com.example.aiassistant.ActivationTest.find;
import static com.example.aiassistant.ActivationTest.label;
import static com.example.aiassistant.ActivationTest.scan;
import static com.example.aiassistant.ActivationTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.net.Net;

@RunWith(RobolectricTestRunner.class)
public class MainKeyTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Net.start();
        // Notes already seen: no other dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("assistant", 0).edit().putInt("notes_seen", 67).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Turns the network back on after tests that switch it off, so a failed assertion cannot
        // leave later tests offline.
        Net.network(true);
    }

    /**
     * Robolectric records every dialog shown, so the one the click just opened is the latest; the
     * cast holds only while that dialog is an AlertDialog.
     */
    private AlertDialog keyDialog() {
        activity.findViewById(R.id.main_api_key).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the first EditText found in the dialog's view tree, confirms, then idles the main
     * looper so work posted by the click has run before the caller asserts.
     */
    private void saveKey(String typed) {
        AlertDialog dialog = keyDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(typed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** "Receive from phone": its QR dialog. */
    private Dialog pairingDialog() throws Exception {
        AlertDialog keys = keyDialog();
        keys.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The pairing dialog shows up after the click returns, so this polls until a dialog other
        // than the key dialog is the latest instead of reading it at once.
        until(() -> ShadowDialog.getLatestDialog() != keys);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void typedKeyAndKeyFromThePhone() throws Exception {
        // Before any key is stored, the status shows the prompt text; blankKeyAsksForAKey expects
        // the same text after a blank save.
        assertEquals("أضف مفتاح Gemini للبدء", activity.statusText.getText().toString());
        // The spaces around the typed value are trimmed before storing, as the next assertion
        // shows.
        saveKey("  AIzaTyped1 ");
        assertEquals("AIzaTyped1", activity.getPrefs().getString("api_key", null));
        assertEquals("جاهز", activity.statusText.getText().toString());

        Dialog dialog = pairingDialog();
        // scan reads the page address from the QR dialog; the test requires it to point at the
        // pairing page with its s= parameter.
        String page = scan(dialog);
        assertTrue(page, page.startsWith("https://app.example/m.php?s="));
        // Net.phone submits a key to that page the way the phone would; its reply begins with the
        // HTTP status, 200 when the key is accepted.
        assertEquals("200 تم إرسال المفتاح إلى السيارة", Net.phone(page, "AIzaFromPhone"));
        // Advances the main looper's clock by three seconds so delayed poll messages on uiHandler
        // come due and fetch the key.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Once the key arrives the dialog closes, the received key replaces the typed one, and a
        // toast confirms it.
        until(() -> !dialog.isShowing());
        assertEquals("AIzaFromPhone", activity.getPrefs().getString("api_key", null));
        assertEquals("جاهز", activity.statusText.getText().toString());
        assertEquals("تم استلام المفتاح", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankKeyAsksForAKey() {
        // Saving blank after a real key stores an empty string rather than removing the entry, and
        // the status goes back to the prompt.
        saveKey("AIzaOld");
        saveKey("   ");
        assertEquals("", activity.getPrefs().getString("api_key", null));
        assertEquals("أضف مفتاح Gemini للبدء", activity.statusText.getText().toString());
    }

    @Test
    public void pairingUnreachableClosedOrGone() throws Exception {
        // With the network off, the neutral button only yields the connection-error toast; turning
        // it back on afterwards lets the next pairingDialog succeed.
        Net.network(false);
        AlertDialog keys = keyDialog();
        keys.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        until(() -> "تعذّر الاتصال — تأكد من الإنترنت".equals(ShadowToast.getTextOfLatestToast()));
        Net.network(true);

        // Closing stops the poll.
        AlertDialog closed = (AlertDialog) pairingDialog();
        // While the pairing dialog is open, running is true and a what=0 message waits on
        // uiHandler.
        assertTrue(activity.running && activity.uiHandler.hasMessages(0));
        closed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After the negative button and one looper pass, running is false and uiHandler is null,
        // so nothing is left to post the poll again.
        ShadowLooper.idleMainLooper();
        assertFalse(activity.running);
        assertNull(activity.uiHandler);

        // A gone session ends the poll with its message; no key is saved.
        Dialog dialog = pairingDialog();
        String page = scan(dialog);
        // ActivationTest.expire ends the session behind this page, so the phone's submit gets
        // status 410 instead of 200.
        ActivationTest.expire(page);
        assertEquals("410 انتهت صلاحية الرمز", Net.phone(page, "AIzaLate"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The dialog stays open and its label shows the expiry text; this pairing made a new
        // uiHandler after the earlier one was cleared, and it now has no poll message queued.
        until(() -> label(dialog).getText().toString().equals("انتهت صلاحية الرمز — أغلق النافذة وحاول مجدداً"));
        assertFalse(activity.uiHandler.hasMessages(0));
        // No key was saved at any point in this test, so the entry is still absent.
        assertNull(activity.getPrefs().getString("api_key", null));
    }
}
