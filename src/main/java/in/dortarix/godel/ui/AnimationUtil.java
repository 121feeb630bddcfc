/*
 * Starts a constant-speed rotation of a view about its own centre.
 */
package in.dortarix.godel.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationUtil {
    public static int defaultDuration = 150;

    public static void rotateView(float fromAngle, float toAngle, int duration, View view) {
        // Pivot values of 0.5f relative to the view itself put the rotation point at the view's
        // centre, whatever its size.
        RotateAnimation rotate = new RotateAnimation(fromAngle, toAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(duration);
        // Fill with fill-after keeps the view at toAngle when the animation ends instead of
        // snapping back to fromAngle.
        rotate.setFillEnabled(true);
        rotate.setFillAfter(true);

        view.startAnimation(rotate);
    }
}
