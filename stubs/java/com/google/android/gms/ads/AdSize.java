// Stand-in for Google Mobile Ads: banner size tokens (no banner is ever drawn here).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
