/*
 * Displays a notification's title and body from the JSON string in the messageValue extra set by
 * MyFirebaseMessagingService, and offers a way on to the splash screen.
 */
package notifications;

import abc.activities.MasterActivity;
import abc.activities.SplashAdvanced;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.royalwin.lotto.R;

import org.json.JSONObject;

public class NotificationActivity extends MasterActivity{

    /**
     * Opens SplashAdvanced and finishes this activity so Back does not return to the notification
     * screen.
     */
    public void onClickOpenApplication(View view) {
        Intent intent = new Intent(context, SplashAdvanced.class);
        startActivity(intent);
        finish();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Notification");
        setContentView(R.layout.notifications);
        TextView txtHead = findViewById(R.id.txtNotificationHead);
        TextView txtMessage = findViewById(R.id.txtNotificationMessage);
        try {
            Intent myIntent = getIntent();
            // Without the extra the views keep their layout text; malformed JSON or a missing key
            // is caught and likewise leaves both views as they are, since neither is set until
            // both values are read.
            if(myIntent.getStringExtra("messageValue")!=null) {
                String data = myIntent.getStringExtra("messageValue");
                System.out.println(data + "  =======&&======");
                String title = new JSONObject(data).getString("title");
                String message = new JSONObject(data).getString("body");
                txtHead.setText(title);
                txtMessage.setText(message);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
