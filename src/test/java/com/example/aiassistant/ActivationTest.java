/*
 * Tests the licence activation screen and LicenseUtils against Net. The screen is driven through
 * its buttons, deep link and purchase or transfer QR dialogs. The until() helper polls while
 * idling the main looper, so background results posted to the UI are delivered. Net's network
 * switch and session expiry exercise the refusal and polling paths, and tearDown turns the network
 * back on for the next test.
 */
package com.example.aiassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import common.LicenseUtils;
import result.Failure;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.net.Net;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    @Before
    public void setUp() throws Exception {
        Net.start();
    }

    @After
    public void tearDown() {
        // Two tests turn the network off, so it is turned back on here so later tests can reach
        // Net.
        Net.network(true);
    }

    /**
     * Polls for up to 20 s, idling the main looper each round so posted UI updates run. The test
     * fails on timeout.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    static View find(View v, Predicate<View> match) {
        // Depth-first search. The loop stops as soon as v itself matches, and returns the first
        // matching descendant it finds.
        for (int i = 0; !match.test(v) && v instanceof ViewGroup g && i < g.getChildCount(); i++) {
            View found = find(g.getChildAt(i), match);
            if (found != null) return found;
        }
        return match.test(v) ? v : null;
    }

    static ImageView qr(Dialog dialog) {
        // The QR code is the first ImageView in the dialog whose drawable is a bitmap.
        return (ImageView) find(dialog.getWindow().getDecorView(), v -> v instanceof ImageView i && i.getDrawable() instanceof BitmapDrawable);
    }

    /** What a phone reads from the dialog's QR code. */
    static String scan(Dialog dialog) throws Exception {
        Bitmap b = ((BitmapDrawable) qr(dialog).getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The PURE_BARCODE hint tells ZXing the image contains only the code, with no need to
        // locate it.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /** The QR dialog's waiting label. */
    static TextView label(Dialog dialog) {
        ViewGroup box = (ViewGroup) qr(dialog).getParent();
        // The label is the last child of the box that holds the QR image.
        return (TextView) box.getChildAt(box.getChildCount() - 1);
    }

    /** Ends the session of the phone page as the server does after 10 minutes. */
    static void expire(String page) {
        ((Map<?, ?>) System.getProperties().get("stubs.net.state")).keySet().removeIf(k -> k.toString().endsWith(page.substring(page.indexOf("s=") + 1).replace('=', ':')));
    }

    @Test
    public void refusedCheckCodeAndPurchaseDialog() throws Exception {
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.ac_status);
        Button activate = activity.findViewById(R.id.ac_activate_btn);
        // Waits for the first status prompt to appear.
        until(() -> status.getText().toString().equals("أدخل كود التفعيل"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ac_buy_btn).getVisibility());

        // With the input empty, the click only sets the prompt to enter a code.
        activate.performClick();
        assertEquals("أدخل الكود أولاً", status.getText().toString());
        ((EditText) activity.findViewById(R.id.ac_code_input)).setText(" AB12 ");
        activate.performClick();
        // The button stays disabled while the check is in flight and is enabled again when the
        // refusal arrives.
        assertFalse(activate.isEnabled());
        until(activate::isEnabled);
        assertEquals("الكود غير صحيح", status.getText().toString());

        // Buy: the QR names the session page; the poll stays unpaid and asks again.
        activity.findViewById(R.id.ac_buy_btn).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String page = scan(dialog);
        assertTrue(page, page.startsWith("https://activation.example/buy.php?s="));
        // Moves the clock 3 s so the first poll runs. The next poll being queued as message 0
        // shows the session is still unpaid.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        until(() -> activity.handler.hasMessages(0));
        assertEquals("بانتظار الإعداد من جوالك…", label(dialog).getText().toString());
        assertFalse(LicenseUtils.isActivated(activity));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Cancelling hides the dialog, clears waitingForDevice and sets handler to null, so no
        // further poll runs.
        assertFalse(dialog.isShowing() || activity.waitingForDevice);
        assertNull(activity.handler);

        activity.findViewById(R.id.ac_privacy_btn).performClick();
        assertEquals(Uri.parse("https://activation.example/privacy.php"), shadowOf(activity).getNextStartedActivity().getData());
        ((ViewGroup) activity.findViewById(R.id.ac_root)).getChildAt(5).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(LicenseUtils.getDeviceId(activity), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deepLinkFillsTheCodeAndActivates() throws Exception {
        // The %20 around the code decodes to spaces, which are trimmed when the code is put in the
        // field.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("leopardauto://activate?code=%20QW34%20"));
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class, link).setup().get();
        assertEquals("QW34", ((EditText) activity.findViewById(R.id.ac_code_input)).getText().toString());
        // Advances the clock 400 ms so the delayed activation from the link starts.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        TextView status = activity.findViewById(R.id.ac_status);
        until(() -> status.getText().toString().equals("الكود غير صحيح"));
    }

    @Test
    public void refusalPaths() throws Exception {
        // With force_buy set, the screen is used here only as a Context for LicenseUtils calls.
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class, new Intent().putExtra("force_buy", true)).setup().get();
        // A refused code comes back as a Failure whose exception message is the wrong-code text.
        assertEquals("الكود غير صحيح", ((Failure) LicenseUtils.activate(activity, "ZZ99")).exception.getMessage());
        assertFalse(LicenseUtils.verify(activity).optBoolean("active"));

        Net.network(false);
        assertTrue(((Failure) LicenseUtils.activate(activity, "ZZ99")).exception.getMessage().startsWith("تعذّر الاتصال"));
        // While the network is off, verify returns null rather than an inactive result.
        assertNull(LicenseUtils.verify(activity));
        ((ViewGroup) activity.findViewById(R.id.ac_root)).getChildAt(6).performClick();
        until(() -> "تعذّر الاتصال — تأكد من الإنترنت".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void transferSessionThatIsGoneStopsPolling() throws Exception {
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class, new Intent().putExtra("force_buy", true)).setup().get();
        ((ViewGroup) activity.findViewById(R.id.ac_root)).getChildAt(6).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String page = scan(dialog);
        // The transfer QR names the m.php page, while the purchase QR names buy.php.
        assertTrue(page, page.startsWith("https://activation.example/m.php?s="));

        // Unreachable: it polls again; a gone session stops it with its message.
        Net.network(false);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // An unreachable poll is scheduled again instead of giving up.
        until(() -> activity.handler.hasMessages(0));
        Net.network(true);
        expire(page);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        until(() -> label(dialog).getText().toString().equals("انتهت صلاحية الرمز — أغلق النافذة وحاول مجدداً"));
        // After the expired-session message, no further poll is queued.
        assertFalse(activity.handler.hasMessages(0));
    }
}
