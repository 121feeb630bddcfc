/*
 * Robolectric tests of the payment footer. Each test shows a DortarixBrowserFragment in a plain
 * activity with card brand and bank arguments. It then checks the logos the footer binds, the info
 * dialog fed from an image file in the app-private dortarix folder, the download taken when that
 * file is absent, the state texts kept per event type, and the rotation helper. AsyncTask work
 * runs inline and the main looper is idled after each tap, so the dialog or any download has
 * finished when the assertions run. The network type is set per test through the shadow
 * ConnectivityManager.
 */
package in.dortarix.godel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import in.dortarix.godel.R;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.ui.dialog.DortarixSafeDialogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PaymentFooterTest {
    private Activity host;

    @Before
    public void startHost() {
        // Runs AsyncTask background work on the calling thread, so work started by a tap has run
        // by the time the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes the activity through create, start and resume, so a fragment committed
        // into it is shown and visible.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Shows the payment screen in the host activity, as the README's example does. */
    private DortarixBrowserFragment show(String cardBrand, String bankImage) {
        Bundle arguments = new Bundle();
        arguments.putString("cardBrand", cardBrand);
        arguments.putString("bank", "ABC Bank");
        arguments.putString("bankImage", bankImage);
        DortarixBrowserFragment fragment = new DortarixBrowserFragment();
        fragment.setArguments(arguments);
        // commitNow runs the transaction at once, so onCreate has put the arguments into the
        // process-wide SessionInfo and getView() is set when this returns.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private void useNetwork(int type, String typeName) {
        // A connected, available network of the given type with subtype 0.
        NetworkInfo network = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // Android names each network's type; Robolectric's network info leaves the name out.
        ReflectionHelpers.setField(network, "mTypeName", typeName);
        ConnectivityManager manager = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // SessionInfo.getNetworkType lower-cases this type name, so "WIFI" reads as "wifi".
        shadowOf(manager).setActiveNetworkInfo(network);
    }

    private File storedImage() {
        // The image the info dialog shows when present; the tests write it first, or check
        // afterwards that no download created it.
        return new File(host.getDir("dortarix", Context.MODE_PRIVATE), "dortarix_info_dialog.png");
    }

    private boolean logged(String tag, String text) {
        // Matches by substring over every message logged under the tag so far in the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.contains(text))
                return true;
        return false;
    }

    private void tapInfo(DortarixBrowserFragment fragment) {
        // Clicks the footer's secure-info button, then runs the queued main-looper tasks so a
        // dialog is already showing when the caller checks.
        fragment.getView().findViewById(R.id.dortarix_secure_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void footerShowsKnownCardBrandAndBankLogos() {
        // A card brand and bank image the footer knows map to bundled drawables;
        // getCreatedFromResId tells which resource each ImageView received.
        View footer = show("VISA", "ABC").getView();
        ImageView brand = footer.findViewById(R.id.card_brand);
        assertEquals(View.VISIBLE, brand.getVisibility());
        assertEquals(R.drawable.dortarix_vbv, shadowOf(brand.getDrawable()).getCreatedFromResId());
        ImageView bank = footer.findViewById(R.id.bank);
        assertEquals(View.VISIBLE, bank.getVisibility());
        assertEquals(R.drawable.dortarix_abc, shadowOf(bank.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unknownBrandAndBankLeaveLogosGone() {
        // Values outside the known set hide both ImageViews instead of leaving them empty.
        View footer = show("RUPAY", "XYZ").getView();
        assertEquals(View.GONE, footer.findViewById(R.id.card_brand).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.bank).getVisibility());
    }

    @Test
    public void infoButtonShowsStoredImageAndDismissCloses() throws Exception {
        // Writes a 20x10 PNG before the fragment exists, so the tap finds a stored image and needs
        // no network.
        FileOutputStream out = new FileOutputStream(storedImage());
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        DortarixBrowserFragment fragment = show("VISA", "ABC");
        tapInfo(fragment);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The image is the first child of the dialog's content view; a width of 20 shows the
        // stored file was decoded, not some other drawable.
        ImageView image = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(20, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // GodelTracker logs each event as category, label and action in one message, so a
        // substring finds the label or action.
        assertTrue(logged(GodelTracker.TAG, "showing_at_DortarixBrowserFragment"));
        // Dismissing through the fragment's dialog manager must close the dialog and be tracked as
        // a "dismiss" event.
        DortarixSafeDialogManager.getInstance(fragment).dismiss();
        assertFalse(dialog.isShowing());
        assertTrue(logged(GodelTracker.TAG, "dismiss"));
    }

    @Test
    public void missingImageIsNotDownloadedOffWifi() {
        // On mobile data with no stored image, the tap must show no dialog, log no download and
        // create no file.
        useNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        tapInfo(show("VISA", "ABC"));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(logged(GodelTracker.TAG, "downloading_image"));
        assertFalse(storedImage().exists());
    }

    @Test
    public void failedDownloadOnWifiIsLoggedAndSavesNothing() throws Exception {
        useNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");
        DortarixBrowserFragment fragment = show("VISA", "ABC");
        // The download goes through a proxy on this machine that nothing serves.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Port 0 picked a free loopback port; once the socket is closed, connections to that port
        // are refused, so the HTTPS request fails at once instead of reaching any network.
        closed.close();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            tapInfo(fragment);
        } finally {
            // Cleared in finally so the proxy setting cannot reach other tests in the same JVM.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertTrue(logged(GodelTracker.TAG, "downloading_image"));
        // The downloader logs its failure under its own class name; no file appears, so nothing
        // partial is saved.
        assertTrue(logged(DortarixSafeDialogManager.ImageDownloader.class.getName(), "Error Downloading Image"));
        assertFalse(storedImage().exists());
        assertNull(ShadowDialog.getLatestDialog());
        // The in-progress flag is read directly and must be back to false after the failure.
        assertFalse("a later tap may download again", DortarixSafeDialogManager.getInstance(fragment).downloading);
    }

    @Test
    public void footerKeepsStateOfEachEvent() {
        // A second footer for the shown fragment, left unbound, so its state fields can be read
        // directly; waitingText starts as "Waiting...".
        DortarixSecureFooter footer = new DortarixSecureFooter(show("VISA", "ABC"));
        assertEquals("Waiting...", footer.waitingText);
        // Each of the six EventType names routes its text to its own field.
        footer.updateState("WAITING_FRAGMENT", "waiting");
        footer.updateState("REACHED_ACS_STATE", "acs");
        footer.updateState("REACHED_SEND_SMS_STATE", "sms");
        footer.updateState("REACHED_OTP_STATE", "otp");
        footer.updateState("RECEIVED_OTP", "123456");
        footer.updateState("REACHED_MANUAL_OTP_STATE", "manual");
        assertEquals("waiting", footer.waitingText);
        assertEquals("acs", footer.acsStatus);
        assertEquals("sms", footer.sendSmsStatus);
        assertEquals("otp", footer.otpStatus);
        assertEquals("123456", footer.receivedOtp);
        assertEquals("manual", footer.manualOtpStatus);
        // A name that is not an EventType constant must throw IllegalArgumentException; fail()
        // catches a silent accept.
        try {
            footer.updateState("PAYMENT_DONE", "done");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void rotateViewStaysAtEndAngle() {
        View view = new View(host);
        // Rotates from 0 to 180 degrees over 300 ms; fill-after keeps the view at 180 once the
        // animation ends instead of snapping back to 0.
        AnimationUtil.rotateView(0, 180, 300, view);
        RotateAnimation rotation = (RotateAnimation) view.getAnimation();
        assertEquals(300, rotation.getDuration());
        assertTrue(rotation.getFillAfter());
    }
}
