// Stand-in for Google Mobile Ads: SDK set-up; there is no ad service here, so nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
