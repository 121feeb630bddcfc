/*
 * Robolectric tests of the app's Firebase push handling. A push is delivered as a RECEIVE
 * broadcast, which Firebase turns into a MESSAGING_EVENT service start that the test then runs by
 * hand; the notifications posted are checked, together with the screen and activity their tap
 * opens. Other tests check the flag a result push stores through LoggerDbManager, the message
 * screen opened without extras, the token service declared for INSTANCE_ID_EVENT, and that the
 * launcher intent opens SplashAdvanced. Firebase is set up before each test by starting its init
 * provider.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abc.activities.SplashAdvanced;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import app.royalwin.lotto.R;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.List;

import offline.db.manage.LoggerDbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Application app;
    private NotificationManager notificationManager;

    @Before
    public void startFirebase() {
        app = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The host starts the init provider; Robolectric starts no provider of the manifest.
        FirebaseApp.clearInstancesForTest();
        // clearInstancesForTest drops any FirebaseApp left from an earlier test, so the provider
        // can create a fresh default instance.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "app.royalwin.lotto.firebaseinitprovider");
    }

    /** Delivers a push as Android does and returns the notifications posted for it. */
    private List<Notification> push(String from, String title, String body) throws InterruptedException {
        // A fresh google.message_id per call, taken from nanoTime, keeps pushes in one test
        // distinct.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app.getPackageName())
                .putExtra("from", from)
                .putExtra("google.message_id", "id-" + System.nanoTime())
                .putExtra("body", body);
        // Without a title the extra is left out entirely rather than set to null.
        if (title != null)
            message.putExtra("title", title);
        app.sendBroadcast(message);
        // The broadcast is delivered on the main looper; idling it lets Firebase's receiver
        // forward the message as a service start.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService takes the intent the receiver started, which must name the app's
        // messaging service.
        Intent event = shadowOf(app).getNextStartedService();
        assertEquals("com.google.firebase.MESSAGING_EVENT", event.getAction());
        assertEquals(MyFirebaseMessagingService.class.getName(), event.getComponent().getClassName());
        // Robolectric does not run started services itself, so the service is built with that
        // intent and started once with start id 1.
        ServiceController<MyFirebaseMessagingService> service =
                Robolectric.buildService(MyFirebaseMessagingService.class, event).create().startCommand(0, 1);
        // onMessageReceived runs on the service's own executor, which stops the service when done.
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++)
            Thread.sleep(50);
        // After at most 100 waits of 50 ms, about five seconds, the service must have stopped
        // itself, which means onMessageReceived has finished.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Every notification posted so far in this test, not only those for this push.
        return shadowOf(notificationManager).getAllNotifications();
    }

    @Test
    public void pushShowsNotificationWhoseTapOpensMessageScreen() throws Exception {
        // A sender other than the lottoapp topic, with an ordinary title, must give one
        // notification whose tap opens NotificationActivity; the body's braces and commas come
        // through unchanged.
        List<Notification> posted = push("1234", "Offer", "Draw 42: {1=2}, see");
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Offer", shadowOf(notification).getContentTitle());
        assertEquals("Draw 42: {1=2}, see", shadowOf(notification).getContentText());
        // getSavedIntent gives the intent wrapped in the PendingIntent, which is the one a tap
        // would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());

        // The tap opens the message screen, whose button opens the app and closes the screen.
        ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class, tap).setup();
        // The screen shows the title and body it was started with.
        TextView head = screen.get().findViewById(R.id.txtNotificationHead);
        TextView message = screen.get().findViewById(R.id.txtNotificationMessage);
        assertEquals("Offer", head.getText().toString());
        assertEquals("Draw 42: {1=2}, see", message.getText().toString());
        ((ViewGroup) head.getParent()).getChildAt(2).performClick();
        // The click on the third child of the heading's parent must start SplashAdvanced and
        // finish the message screen.
        Intent opened = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(SplashAdvanced.class.getName(), opened.getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void resultPublishedOpensAppAndLottoappSenderSetsFlag() throws Exception {
        // A "Result Published" title sent to the lottoapp topic.
        List<Notification> posted = push("/topics/lottoapp", "Result Published", "Draw 42 is out");
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // With this title the tap opens SplashAdvanced directly instead of the message screen.
        assertEquals(SplashAdvanced.class.getName(), tap.getComponent().getClassName());
        // The lottoapp sender stores "1" as the notification flag.
        assertEquals("1", LoggerDbManager.getNotificationBoolean(app));
    }

    @Test
    public void messageWithoutTitlePostsNothing() throws Exception {
        // A message without a title posts nothing and leaves the flag unset, so it reads as null.
        assertTrue(push("1234", null, "no title").isEmpty());
        assertNull(LoggerDbManager.getNotificationBoolean(app));
    }

    @Test
    public void messageScreenWithoutMessageShowsNoText() {
        // Started with no extras, the screen shows empty text in both views instead of failing.
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals("", ((TextView) screen.findViewById(R.id.txtNotificationHead)).getText().toString());
        assertEquals("", ((TextView) screen.findViewById(R.id.txtNotificationMessage)).getText().toString());
    }

    @Test
    public void instanceIdEventLogsRefreshedToken() {
        // Checks that the manifest declares the token service for this action, then starts it; for
        // this action the base class calls onTokenRefresh and stops the service.
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        ResolveInfo declared = app.getPackageManager().resolveService(event, 0);
        assertEquals(MyFirebaseInstanceIDService.class.getName(), declared.serviceInfo.name);
        ServiceController<MyFirebaseInstanceIDService> service =
                Robolectric.buildService(MyFirebaseInstanceIDService.class, event).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Any message under the service's tag that starts with "Refreshed token: " counts.
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseIIDService"))
            logged |= item.msg.startsWith("Refreshed token: ");
        assertTrue(logged);
    }

    @Test
    public void launcherOpensSplashAdvanced() {
        // The launcher intent resolved from the manifest must name SplashAdvanced, which setup
        // runs to resumed without it finishing.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(SplashAdvanced.class.getName(), launch.getComponent().getClassName());
        SplashAdvanced splash = Robolectric.buildActivity(SplashAdvanced.class, launch).setup().get();
        assertTrue(!splash.isFinishing());
    }
}
