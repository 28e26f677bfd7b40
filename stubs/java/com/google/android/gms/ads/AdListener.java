// Stand-in for Google Mobile Ads: ad event callbacks (no ad ever fills here).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
