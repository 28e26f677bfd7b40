/*
 * Wraps one Mobile Ads native-ad request. The constructor starts it at once. A loaded ad goes to
 * showAd, and a failure goes to finish. Both paths end in finish, which runs onDone at most once
 * and never after destroy. destroy marks the loader dead and releases the ad it holds.
 */
package lib.promo.apps.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Requests one native ad for adUnitId as soon as it is built. A delivered ad is shown in container;
 * onDone runs once when the request ends, filled or not. After destroy() nothing more happens.
 */
public class NativeAdLoader {
    private final Context context;
    private final ViewGroup container;
    private final Runnable onDone;
    private UnifiedNativeAd nativeAd;
    /**
     * finished makes onDone run at most once. destroyed stops both showing an ad and calling back.
     */
    private boolean finished, destroyed;

    public NativeAdLoader(Context context, ViewGroup container, String adUnitId, Runnable onDone) {
        this.context = context;
        this.container = container;
        this.onDone = onDone;
        new AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(this::showAd)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        finish();
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    private void showAd(UnifiedNativeAd ad) {
        // An ad that arrives after destroy is released at once. It is not shown, and onDone is not
        // run.
        if (destroyed) {
            ad.destroy();
            return;
        }
        // A second delivery releases the previous ad before replacing it, so at most one ad is
        // held.
        if (nativeAd != null) nativeAd.destroy();
        nativeAd = ad;
        TextView headline = new TextView(context);
        headline.setText(ad.getHeadline());
        TextView body = new TextView(context);
        body.setText(ad.getBody());
        // Any earlier content of the container is removed, so it shows only this ad's headline and
        // body.
        container.removeAllViews();
        container.addView(headline);
        container.addView(body);
        container.setVisibility(View.VISIBLE);
        finish();
    }

    /**
     * Shared by the success and failure paths. A later call, or any call after destroy, does
     * nothing.
     */
    private void finish() {
        if (finished || destroyed) return;
        finished = true;
        onDone.run();
    }

    public void destroy() {
        destroyed = true;
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
