/*
 * Home screen with two ways into the app: the selfie card (option 1) opens the camera, and the
 * photo card (option 2) opens SuitsSelectionActivity, each behind an interstitial when one is
 * loaded. Around these it shows promotion: a ViewPager slider that a Timer advances, two ad images
 * that slideRunnable refreshes once remote config supplies apps, a banner list, and an exit dialog
 * of apps on back press. remoteApps is shared by the slider adapter, slideRunnable and both ad
 * click handlers; it starts with one local entry and is replaced when remote config parses.
 * onDestroy stops the timer and any pending runnable and releases the adapters and the native ad.
 */
package com.telrania.coupleSelfie.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telrania.coupleSelfie.R;
import com.telrania.coupleSelfie.camera.activity.CameraActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import lib.promo.apps.adapter.AppSliderAdapter;
import lib.promo.apps.adapter.BannerAdapter;
import lib.promo.apps.adapter.ExitAppsAdapter;
import lib.promo.apps.ads.NativeAdLoader;
import app.promo.AdLoader;
import app.promo.PackagePromoLoader;
import app.parser.PromoAdsParser;
import app.remote.ConfigFetcher;
import app.model.AdItem;
import app.model.PackageItem;
import app.model.PromoAppItem;
import lib.session.tracker.SessionTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends Activity implements AppSliderAdapter.OnAppClickListener {
    private CardView selfieCard, photoSelfieCard;
    private ImageView adImageOne, adImageTwo;
    private ViewPager sliderPager;
    private WormDotsIndicator dotsIndicator;
    private AppSliderAdapter sliderAdapter;
    /**
     * selectedOption remembers which card was tapped (1 or 2), so the ad close handler knows where
     * to go. slideIndex is the next remoteApps entry slideRunnable will load, and appIndex is the
     * one it loaded last.
     */
    private int selectedOption, slideIndex = 0, appIndex = 0;
    private Dialog exitDialog;
    private RecyclerView bannerRecycler, exitRecycler;
    private List<PromoAppItem> remoteApps = new ArrayList<>();
    private InterstitialAd interstitialAd;
    private NativeAdLoader nativeAd;
    /**
     * Created only when remote apps arrive; it stays null until then, which is why onDestroy
     * checks it.
     */
    Handler handler;
    private Timer swipeTimer;
    private final Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace with 3 apps: run 1 loads entry 0 into adImageOne and reposts with no delay;
            // run 2 loads entry 1 into adImageTwo and reposts after 3000 ms; run 3 loads entry 2
            // into adImageTwo, and slideIndex wraps to 0. adImageOne therefore only ever shows
            // entry 0, while adImageTwo cycles through the rest every 3 seconds. If the list is
            // empty, nothing is reposted and the loop stops.
            if (remoteApps.size() > 0) {

                Picasso.with(MainActivity.this)
                        .load(remoteApps.get(slideIndex).getImageUrl())
                        .into(slideIndex == 0 ? adImageOne : adImageTwo);

                long delay = slideIndex == 0 ? 0 : 3000;

                appIndex = slideIndex;
                slideIndex++;
                if (slideIndex == remoteApps.size()) {
                    slideIndex = 0;
                }
                handler.postDelayed(slideRunnable, delay);

            }
        }
    };
    private List<AdItem> exitApps = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested with code 2, which onRequestPermissionsResult ignores, so granting here only
        // grants and opens nothing.
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!hasPermissions(permissions)) {
            requestAppPermissions(permissions, 2);
        }
        // set layout
        setContentView(R.layout.activity_main_two);

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        Animation aniSlide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        ImageView cardImage = findViewById(R.id.image_couple_selfie);
        cardImage.startAnimation(aniSlide);
        // The same Animation instance is started on both card images.
        cardImage = findViewById(R.id.image_photo_selfie);
        cardImage.startAnimation(aniSlide);

        // select option to create couple selfie photo
        selfieCard = findViewById(R.id.cv_selfie);
        photoSelfieCard = findViewById(R.id.cv_photoSelfie);
        selfieCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 1;
                showAdOrNext();
            }
        });

        photoSelfieCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 2;
                showAdOrNext();
            }
        });

        // set ad image one
        adImageOne = findViewById(R.id.image_ad_1);
        adImageOne.startAnimation(aniSlide);
        adImageOne.setOnClickListener(this::onAdOneClicked);

        // set ad image two
        adImageTwo = findViewById(R.id.image_ad_2);
        adImageTwo.startAnimation(aniSlide);
        adImageTwo.setOnClickListener(this::onAdTwoClicked);

        // set slide images
        sliderPager = findViewById(R.id.viewPager);
        dotsIndicator = findViewById(R.id.dots_indicator);

        // A seed entry lets the slider and both ad click handlers work before any remote config
        // arrives; its image is a drawable given as a resource URI.
        remoteApps.add(new PromoAppItem("Traditional Suits",getResourceUri(R.drawable.local_app_add),
                "com.telrania.traditionalsuit", "com.telrania.traditionalsuit"));

        sliderAdapter = new AppSliderAdapter(this, remoteApps,this);
        sliderPager.setAdapter(sliderAdapter);
        dotsIndicator.setViewPager(sliderPager);
        startSlideshow();

        // Reassigning aniSlide does not affect the views that were already started with the scale
        // animation.
        aniSlide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_text_to_left);
        TextView textView = findViewById(R.id.slide_right);
        textView.startAnimation(aniSlide);

        // set banner list
        bannerRecycler = findViewById(R.id.rv_banner);
        bannerRecycler.setNestedScrollingEnabled(false);

        // initialize exit apps dialog
        exitDialog = new Dialog(this);

        // All three loads call back later; their results fill the slider and ad images, the exit
        // list and the banner list.
        fetchRemoteConfig();
        fetchExitApps();
        fetchBannerList();

        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.ad_mob_full));
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);

        setupAdListener();

        if (!isNetworkAvailable()) {
            Toast.makeText(this, "please enable internet for more cool apps..!", Toast.LENGTH_SHORT).show();
        } else {
            // hideSplash is passed only here, so the splash image is hidden only through the
            // native ad loader's callback, and only when the device was online in onCreate.
            nativeAd = new NativeAdLoader(this, findViewById(R.id.ll_native_ad),
                    getResources().getString(R.string.ad_mob_first_native),this::hideSplash);
        }


    }

    private void hideSplash() {
        findViewById(R.id.image_splash_screen).setVisibility(View.GONE);
    }

    /**
     * fetch remote config
     */

    private void fetchRemoteConfig() {
        new ConfigFetcher(1876, new ConfigFetcher.ConfigCallback() {
            @Override
            public void onConfigLoaded(JSONObject configData, int refCode) {
                parseRemoteConfig(configData);
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    private void parseRemoteConfig(JSONObject configData) {
        new PromoAdsParser(configData, new PromoAdsParser.PromoAdsCallback() {
            @Override
            public void onParsed(List<PromoAppItem> apps) {
                // An empty or missing result keeps the seed list. Otherwise the list is replaced,
                // the slider adapter is updated, and slideRunnable is started on a new main-thread
                // Handler.
                if (apps == null || apps.isEmpty()) return;
                remoteApps = apps;
                sliderAdapter.updateApps(remoteApps);
                handler = new Handler();
                handler.post(slideRunnable);
            }

            @Override
            public void onError(String error) {

            }
        });
    }


    /**
     * start slideshow for images
     */

    private void startSlideshow() {
        // The TimerTask runs on the timer's own thread, where views must not be touched, so it
        // only posts Update to this Handler, which was created on the main thread. The first
        // advance comes after 500 ms and then every 3000 ms; on the last page it jumps back to
        // page 0 without animating.
        final Handler slideHandler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                if (sliderPager.getCurrentItem() == sliderAdapter.getCount() - 1) {
                    sliderPager.setCurrentItem(0);
                } else {
                    sliderPager.setCurrentItem(sliderPager.getCurrentItem() + 1, true);
                }
            }
        };

        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                slideHandler.post(Update);
            }
        }, 500, 3000);
    }

    /**
     * fetch exit app list
     */

    private void fetchExitApps() {
        new AdLoader(apps -> setExitApps(apps), 535);
    }

    private void setExitApps(List<AdItem> apps) {
        // Replaces the list that onBackPressed checks, so the exit dialog appears only after this
        // callback delivers a non-empty list.
        exitApps = apps;
    }

    /**
     * fetch banner list
     */

    private void fetchBannerList() {
        new PackagePromoLoader(539, getPackageName(), packages -> setupBanner(packages));

    }

    @Override
    public void onAppSelected(PromoAppItem promoAppItem) {
        if (isNetworkAvailable()) {
            openPlayStore(promoAppItem.getAppPackage());
        } else {
            Toast.makeText(this, "please enable Internet", Toast.LENGTH_SHORT).show();
        }
    }

    public String getResourceUri(int drawableResId) {
        return Uri.parse("android.resource://" + getPackageName() + "/" + drawableResId).toString();
    }

    private void setupBanner(List<PackageItem> banners) {
        // With no banners the recycler keeps no adapter or layout manager and stays empty.
        if (banners == null || banners.isEmpty()) return;
        bannerRecycler.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        BannerAdapter adapter = new BannerAdapter(getLayoutInflater(), banners, this, url -> openPlayStore(url));
        bannerRecycler.setAdapter(adapter);
    }

    /**
     * initialize interstitial ad listener
     */

    private void setupAdListener() {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A fresh ad is requested on every close, so a later tap can show one again. Any
                // option other than 1 leads to the suits screen.
                interstitialAd.loadAd(new AdRequest.Builder().build());

                if (selectedOption == 1) {
                    openCamera();
                } else {
                    startActivity(new Intent(MainActivity.this, SuitsSelectionActivity.class));
                }
            }
        });
    }

    /**
     * show ad from admob or move to next screen
     */

    private void showAdOrNext() {
        // The same destination logic as the close handler runs here, so a tap always navigates
        // whether or not an ad is shown.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            if (selectedOption == 1) {
                openCamera();
            } else {
                startActivity(new Intent(this, SuitsSelectionActivity.class));
            }
        }
    }

    /**
     * on app section from ad slider
     */
    private void onAdOneClicked(View view) {
        // The first image always opens entry 0, matching slideRunnable, which only ever loads
        // entry 0 into adImageOne.
        if (!isNetworkAvailable() || remoteApps == null || remoteApps.size() <= 0) {
            Toast.makeText(this, "please enable Internet", Toast.LENGTH_SHORT).show();
            return;
        }
        openPlayStore(remoteApps.get(0).getAppPackage());
    }

    /**
     * on second app section from ad slider
     */

    private void onAdTwoClicked(View view) {

        if (!isNetworkAvailable() || remoteApps == null || remoteApps.size() <= 0) {
            Toast.makeText(this, "please enable Internet", Toast.LENGTH_SHORT).show();
            return;
        }
        // appIndex is the entry slideRunnable loaded last; before any remote apps arrive it is 0,
        // the seed entry.
        openPlayStore(remoteApps.get(appIndex).getAppPackage());
    }

    /**
     * open camera activity from main activity
     */
    private void openCamera() {
        if (hasPermissions(new String[]{Manifest.permission.CAMERA})) {
            // start camera activity
            startActivity(new Intent(this, CameraActivity.class));
        } else {
            // Code 1 is the only one onRequestPermissionsResult acts on, so granting here goes
            // straight on to the camera.
            requestAppPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }


    /**
     * check if all permissions of the string array are granted
     */

    private boolean hasPermissions(String[] permissions) {
        // Returns false at the first permission not granted; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * request the given permissions
     */

    private void requestAppPermissions(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which matches the single CAMERA permission requested
        // with code 1.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, CameraActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // check if network available to show exit apps
        if (isNetworkAvailable() && exitApps.size() > 0) {
            // The dialog content and adapter are rebuilt on each back press. Because setCancelable
            // is false, only the two buttons can close the dialog.
            exitDialog.setContentView(R.layout.dialog_exit);
            exitDialog.setCancelable(false);
            exitRecycler = exitDialog.findViewById(R.id.rvExit);
            Button cancelButton = exitDialog.findViewById(R.id.bt_cancel);
            Button okButton = exitDialog.findViewById(R.id.bt_ok);
            okButton.setOnClickListener(this::onExitClicked);
            cancelButton.setOnClickListener(this::onCancelExitClicked);
            RecyclerView.Adapter<ExitAppsAdapter.ViewHolder> adapter =
                    new ExitAppsAdapter(getLayoutInflater(),
                            R.layout.item_more_apps_exit,
                            exitApps, this, url -> openPlayStore(url));

            // Lays out the exit apps in a grid three columns wide.
            GridLayoutManager gridLayout = new GridLayoutManager(getApplicationContext(), 3);
            exitRecycler.setAdapter(adapter);
            exitRecycler.setLayoutManager(gridLayout);
            adapter.notifyDataSetChanged();
            exitDialog.show();
        } else {
            // exit activity directly
            super.onBackPressed();
        }
    }

    private void onExitClicked(View view) {
        exitDialog.dismiss();
        finish();
    }

    private void onCancelExitClicked(View view) {
        exitDialog.dismiss();
    }

    /**
     * check if network is present
     */

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // Offline, or with no ConnectivityManager, this returns false, which hides the exit
        // dialog, blocks the ad clicks and skips the native ad.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * open play store from more apps
     */

    private void openPlayStore(String packageName) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            // The intent is limited to the Play Store package; if that app is missing,
            // startActivity throws ActivityNotFoundException and a toast is shown instead.
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "Unable to find play store app", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SessionTracker.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SessionTracker.onResume(this);
    }

    @Override
    public void onDestroy() {
        // Releases the native ad, detaches both recycler adapters, stops the slider's timer and
        // removes any pending slideRunnable before the superclass teardown.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (bannerRecycler != null) {
            bannerRecycler.setAdapter(null);
        }
        if (exitRecycler != null) {
            exitRecycler.setAdapter(null);
        }

        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        // slideRunnable reposts itself, so without this removal it would keep running after the
        // activity is gone.
        if (handler != null) {
            handler.removeCallbacks(slideRunnable);
        }
        super.onDestroy();
    }
}
