/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived converts
 * the data map to a JSON string and hands it, with the sender, to showNotification.
 * showNotification may set the shared notification flag, reads title and body, and posts a
 * notification whose tap opens NotificationActivity (SplashAdvanced for "Result Published") with
 * the raw JSON in the messageValue extra.
 */
package notifications;

import abc.activities.SplashAdvanced;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import app.royalwin.lotto.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import offline.db.manage.LoggerDbManager;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{

    /**
     * Encodes day of month, hour, minute and second: day 7 at 13:45:09 gives "07134509", parsed to
     * 7134509, and the maximum 31235959 fits an int. Falls back to 123 on any exception.
     */
    public final int generateNotificationId() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("ddHHmmss", Locale.US);
            return Integer.parseInt(dateFormat.format(new Date()));
        } catch (Exception e) {
            e.printStackTrace();
            return 123;
        }
    }

    public final void showNotification(String msgtitle, String data) {
        try {
            // Sets the notification flag to "1" when the sender ends with "lottoapp";
            // DbManager.isEligibleForOffline reads this flag. A sender shorter than eight
            // characters throws here and is skipped by the catch.
            if (msgtitle != null && msgtitle.substring(msgtitle.length() - 8).equals("lottoapp"))
                LoggerDbManager.setNotificationBoolean("1", getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data != null)
        {
            try {
                System.out.println(data+"  =======&&======");
                // A data payload without a title or body key throws JSONException, caught below,
                // and no notification is posted.
                String title = new JSONObject(data).getString("title");
                String message = new JSONObject(data).getString("body");

                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setSmallIcon(R.drawable.ic_launcher);
                mBuilder.setContentTitle(title);
                mBuilder.setContentText(message);
                mBuilder.setAutoCancel(true);
                mBuilder.setSound(alarmSound);

                Intent notificationIntent = new Intent(this, NotificationActivity.class);
                if(title.equals("Result Published"))notificationIntent = new Intent(this, SplashAdvanced.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                notificationIntent.putExtra("messageValue", data);

                // FLAG_ONE_SHOT lets the pending intent fire once; the time-based request code
                // keeps it distinct from earlier ones.
                PendingIntent intent = PendingIntent.getActivity(this, generateNotificationId(), notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                mBuilder.setContentIntent(intent);
                NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                mNotifyMgr.notify(generateNotificationId(), mBuilder.build());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
            Log.d("MyFirebaseMsgService", "Notification Message Body: " + remoteMessage.getData().toString());
            showNotification(remoteMessage.getFrom(), new JSONObject(remoteMessage.getData()).toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
