package in.dortarix.godel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.Locale;

/**
 * Process-wide session: the values that the browser fragment was given, and the network type.
 */
public class SessionInfo {
    private static final SessionInfo instance = new SessionInfo();
    private Bundle session = new Bundle();

    public static SessionInfo getInstance() {
        return instance;
    }

    public void setSession(Bundle session) {
        this.session = session == null ? new Bundle() : session;
    }

    public String getString(String key) {
        return session.getString(key);
    }

    /**
     * The active network's type name in lower case ("wifi", "mobile"), or "none" when there is
     * none.
     */
    public String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network == null ? "none" : network.getTypeName().toLowerCase(Locale.US);
    }
}
