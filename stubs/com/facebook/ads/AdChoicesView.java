// Stand-in for the ad service (com.facebook.ads): no network; placeholder ads that load at once.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** The ad's small "AdChoices" label. */
public class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
