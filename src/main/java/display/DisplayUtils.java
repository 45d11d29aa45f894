package display;

import android.app.Activity;

public class DisplayUtils {

    /** The screen's width in pixels. */
    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
