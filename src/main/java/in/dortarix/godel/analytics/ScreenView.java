/*
 * Plain record of a screen's name, path and title, stamped with the time it was created.
 */
package in.dortarix.godel.analytics;

import java.util.Date;

public class ScreenView {
    public String screenName;
    public String screenPath;
    public String screenTitle;
    public Date timestamp;

    public ScreenView() {
        timestamp = new Date();
    }
}
