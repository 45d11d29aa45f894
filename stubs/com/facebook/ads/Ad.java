// Stand-in for the ad service (com.facebook.ads): no network; placeholder ads that load at once.
package com.facebook.ads;

/** What the listeners receive: every ad is one. */
public interface Ad {
}
