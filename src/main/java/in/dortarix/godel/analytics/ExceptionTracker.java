/*
 * Holds an error message and its Throwable along with the time the object was built. The setters
 * return the same object, so a tracker can be filled in with chained calls.
 */
package in.dortarix.godel.analytics;

import java.util.Date;

public class ExceptionTracker {
    public String message;
    public Throwable throwable;
    public Date timestamp;

    public ExceptionTracker() {
        timestamp = new Date();
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the message and returns this object so that further setters can follow in one
     * expression.
     */
    public ExceptionTracker setMessage(String message) {
        this.message = message;
        return this;
    }

    public ExceptionTracker setThrowable(Throwable throwable) {
        this.throwable = throwable;
        return this;
    }
}
