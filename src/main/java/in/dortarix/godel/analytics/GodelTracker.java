package in.dortarix.godel.analytics;

import in.dortarix.godel.util.DortarixLogger;

/**
 * Process-wide tracker: each event is logged with its category, label and action.
 */
public class GodelTracker {
    public static final String TAG = GodelTracker.class.getName();
    private static final GodelTracker instance = new GodelTracker();

    public static GodelTracker getInstance() {
        return instance;
    }

    public void trackEvent(Event event) {
        DortarixLogger.log(TAG, "Event " + event.category + " " + event.label + " " + event.action);
    }
}
