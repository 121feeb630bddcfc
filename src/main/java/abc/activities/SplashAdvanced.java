package abc.activities;

/**
 * The app's launcher activity, also opened from a notification and the message screen.
 */
public class SplashAdvanced extends MasterActivity {
}
