package abc.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * The app's base activity. context is the activity itself, set when it is created.
 */
public class MasterActivity extends Activity {
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }
}
