/*
 * Checks the home screen under Robolectric: the promo slider, the two ad images and banner list
 * that open store pages, the selfie cards, the back and exit dialog, and session counts in
 * SharedPreferences. Most tests call start for a full setup, and leave pauses the screen
 * afterwards. next skips permission-request intents so that screen and store intents can be read
 * in order, and opened turns a store intent into its app id. Remote content is awaited with
 * Loop.until, and shown finds the pager's visible page from its left edge.
 */
package com.telrania.coupleSelfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telrania.coupleSelfie.activities.MainActivity;
import com.telrania.coupleSelfie.activities.SuitsSelectionActivity;
import com.telrania.coupleSelfie.camera.activity.CameraActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lib.session.tracker.SessionTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home screen: promo content, the two cards, back, session tracking; seeded backend. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Package ids the store clicks are expected to open; each check compares the id query
     * parameter against one of them.
     */
    private static final String FRAMES = "com.example.photoframes", COLLAGE = "com.example.collage",
            FACES = "com.example.facestickers";
    private ActivityController<MainActivity> home;
    private MainActivity a;

    private void start() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        a = home.get();
    }

    @After
    public void leave() {
        // SessionTracker counts resumed screens per process: end this test's session.
        if (home != null) home.pause();
    }

    /** The next started activity other than the system's permission dialog. */
    private Intent next() {
        Intent intent;
        // Permission requests also arrive as started intents, so they are dropped. The result is
        // null once the queue is empty.
        do intent = shadowOf(a).getNextStartedActivity();
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** The app id of the store page the last click opened, or null. */
    private String opened() {
        Intent intent = next();
        if (intent == null) return null;
        // Every store open must target the store package; the app id is read from the id query
        // parameter of the data Uri.
        assertEquals("com.android.vending", intent.getPackage());
        return intent.getData().getQueryParameter("id");
    }

    private static String name(View page) {
        return ((TextView) page.findViewById(R.id.tv_slider_app_name)).getText().toString();
    }

    private static View shown(ViewPager pager) {
        // The visible page's left edge is the current item times the pager width; for example,
        // item 2 of a 1080-wide pager sits at 2160. The result is null when no child sits there.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return pager.getChildAt(i);
        return null;
    }

    @Test
    public void promoSliderAdImagesAndBannersOpenTheStorePage() {
        // Only created: the splash stays visible until start through visible run below.
        home = Robolectric.buildActivity(MainActivity.class).create();
        a = home.get();
        ViewPager pager = a.findViewById(R.id.viewPager);
        View splash = a.findViewById(R.id.image_splash_screen);
        // Before config 1876 arrives, the local entry is the one app.
        assertEquals(1, pager.getAdapter().getCount());
        a.findViewById(R.id.image_ad_1).performClick();
        assertEquals("com.telrania.traditionalsuit", opened());
        assertEquals(View.VISIBLE, splash.getVisibility());
        // Its page, as the pager asks for it, shows a picture: one of the app's own drawables.
        View local = (View) pager.getAdapter().instantiateItem(pager, 0);
        assertEquals("Traditional Suits", name(local));
        ImageView picture = local.findViewById(R.id.iv_slider_app);
        Loop.until("local picture", () -> picture.getDrawable() != null);
        pager.getAdapter().destroyItem(pager, 0, local);
        home.start().postCreate(null).resume().visible();
        assertEquals(View.GONE, splash.getVisibility());

        // Config 1876 replaces the local entry; the slider swipes by itself and the worm dot follows.
        Map<String, String> apps = new HashMap<>();
        apps.put("Photo Frames", FRAMES);
        apps.put("Collage Maker", COLLAGE);
        apps.put("Face Stickers", FACES);
        ViewGroup dots = a.findViewById(R.id.dots_indicator);
        ViewGroup strip = (ViewGroup) dots.getChildAt(0);
        View worm = dots.getChildAt(1);
        Set<String> seen = new HashSet<>();
        // A page counts only once the strip has three dots and the worm sits exactly over the
        // current dot, so the set fills only where the pager and the indicator agree for every
        // app.
        Loop.until("auto-swipe through the apps", () -> {
            pager.computeScroll(); // a drawn frame moves the pager's smooth scroll on
            View page = shown(pager);
            if (page != null && strip.getChildCount() == 3
                    && worm.getX() == strip.getX() + strip.getChildAt(pager.getCurrentItem()).getX())
                seen.add(name(page));
            return seen.size() == 3;
        });
        assertEquals(apps.keySet(), seen);

        // With activity checks on, an intent that no activity resolves fails, so the first click
        // shows the toast. A store activity with an https VIEW filter is then registered so that
        // later clicks resolve.
        shadowOf(a.getApplication()).checkActivities(true);
        a.findViewById(R.id.image_ad_1).performClick();
        assertEquals("Unable to find play store app", ShadowToast.getTextOfLatestToast());
        ComponentName store = new ComponentName("com.android.vending", "Store");
        PackageManager pm = a.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(pm).addIntentFilterForActivity(store, filter);

        View page = shown(pager);
        page.performClick();
        assertEquals(apps.get(name(page)), opened());
        a.findViewById(R.id.image_ad_1).performClick();
        assertEquals(FRAMES, opened());
        // The second image takes the other apps in turn.
        View adTwo = a.findViewById(R.id.image_ad_2);
        Set<String> turns = new HashSet<>();
        // Ad image two is clicked until two distinct ids appear; it alternates between the apps
        // other than the first.
        Loop.until("ad image two turns", () -> {
            adTwo.performClick();
            turns.add(opened());
            return turns.size() == 2;
        });
        assertEquals(new HashSet<>(Arrays.asList(COLLAGE, FACES)), turns);

        // Banners of config 539 without this app's own package.
        RecyclerView banners = a.findViewById(R.id.rv_banner);
        // The loop waits until every banner item has a child view; this app's own package is left
        // out, leaving two banners in the order Frames, Collage.
        Loop.until("banners", () -> banners.getAdapter() != null && banners.getChildCount() == banners.getAdapter().getItemCount());
        assertEquals(2, banners.getChildCount());
        banners.getChildAt(0).performClick();
        assertEquals(FRAMES, opened());
        banners.getChildAt(1).performClick();
        assertEquals(COLLAGE, opened());

        // With no active network, store clicks show a toast and start nothing.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shown(pager).performClick();
        assertEquals("please enable Internet", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        adTwo.performClick();
        assertEquals("please enable Internet", ShadowToast.getTextOfLatestToast());
        assertNull(opened());

        // once the screen is gone its slider swipes no more (a swipe comes every 3 s)
        home.pause().stop().destroy();
        // Cleared so that leave does not pause a destroyed screen.
        home = null;
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled first, then more than one 3 s swipe period passes in real time; the
        // current item must not move.
        int left = pager.getCurrentItem();
        long end = System.currentTimeMillis() + 3500;
        Loop.until("3.5 s", () -> System.currentTimeMillis() > end);
        assertEquals(left, pager.getCurrentItem());
    }

    @Test
    public void cardsOpenTheCameraWithPermissionAndTheSuitSelection() {
        start();
        a.findViewById(R.id.cv_selfie).performClick();
        assertNull(next());
        // The first click only asks for CAMERA under request code 1. A denial under code 1, or a
        // grant under another code, starts nothing.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        String[] camera = {Manifest.permission.CAMERA};
        a.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_DENIED});
        a.onRequestPermissionsResult(2, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(next());
        shadowOf(a.getApplication()).grantPermissions(camera);
        // Only a code-1 grant while the permission is actually held opens the camera; once it is
        // held, a click opens the camera directly.
        a.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CameraActivity.class.getName(), next().getComponent().getClassName());
        a.findViewById(R.id.cv_selfie).performClick();
        assertEquals(CameraActivity.class.getName(), next().getComponent().getClassName());
        a.findViewById(R.id.cv_photoSelfie).performClick();
        assertEquals(SuitsSelectionActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void backShowsTheExitAppsOrLeaves() {
        home = Robolectric.buildActivity(MainActivity.class).create();
        a = home.get();
        // Back before resume finishes the screen at once and shows no dialog.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        // Cleared so that leave does not pause a screen that never resumed.
        home = null;

        start();
        // Back is pressed repeatedly until the exit dialog exists; earlier presses may mark the
        // screen finishing, so the flag is reset next.
        Loop.until("exit apps", () -> {
            a.onBackPressed();
            return ShadowDialog.getLatestDialog() != null;
        });
        shadowOf(a).resetIsFinishing();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.rvExit);
        // Three columns with two entries, the second being Collage Maker.
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        Loop.until("exit app views", () -> list.getChildCount() == 2);
        assertEquals("Collage Maker", ((TextView) list.getChildAt(1).findViewById(R.id.tv_exit_app_name)).getText().toString());
        list.getChildAt(1).performClick();
        assertEquals(COLLAGE, opened());
        // Cancel keeps the screen open, back shows the same dialog again, and OK finishes the
        // screen.
        dialog.findViewById(R.id.bt_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void sessionsAreTrackedOnResumeAndPause() {
        start();
        SharedPreferences prefs = a.getSharedPreferences(SessionTracker.PREFS, Context.MODE_PRIVATE);
        // Pausing and then idling 11 s of looper time ends the session, so the next resume adds
        // one to the count.
        home.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        int count = prefs.getInt(SessionTracker.KEY_COUNT, 0);
        home.resume();
        assertEquals(count + 1, prefs.getInt(SessionTracker.KEY_COUNT, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.pause();
        // Two seconds between resume and pause are stored as a last length of 2000 ms.
        assertEquals(2000, prefs.getLong(SessionTracker.KEY_LAST_LENGTH, 0));
        // After a pause of only 1 s, resuming does not add to the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.resume();
        assertEquals(count + 1, prefs.getInt(SessionTracker.KEY_COUNT, 0));
    }
}
