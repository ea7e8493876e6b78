/*
 * Fills the given DisplayMetrics with the display's real size through Display.getRealMetrics,
 * which needs API level 17.
 */
package info.zalritra.lbgooglemap;

import android.annotation.TargetApi;
import android.util.DisplayMetrics;
import android.view.Display;

@TargetApi(17)
public abstract class API17Wrapper {
    public static void getRealMetrics(Display d, DisplayMetrics metrics) {
        d.getRealMetrics(metrics);
    }
}
