/*
 * Starts the app's main screen as a plain Java program. main sets Robolectric's system properties
 * before JUnitCore runs the one test in this class, and turns its result into the exit code. The
 * test builds MainActivity through its whole lifecycle, lets queued main-thread work and real
 * background threads run for a while, then dumps the view tree. It asserts on two home cards and
 * renders the decor view into a fixed-size bitmap saved as PNG.
 */
package com.telrania.coupleSelfie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrania.coupleSelfie.activities.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on its host here, Robolectric: opens MainActivity as the launcher does, lets the
 * remote content arrive, prints the screen's view tree, writes target/screenshot.png and exits
 * with 0 when the home screen showed. Real pixels need the native graphics runtime (x86 only).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        // These properties must be set before JUnitCore creates the runner, which reads them at
        // start.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        String arch = System.getProperty("os.arch");
        // Other architectures keep the runner's default graphics mode.
        if (arch.equals("amd64") || arch.equals("x86_64")) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        // A failed assertion or any exception in the test gives exit code 1.
        System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 300 rounds of 10 ms advance the main looper by 3 s of virtual time. Meanwhile, sleeping
        // about 3 s of real time gives background threads time to post their results to the main
        // thread.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        View root = activity.getWindow().getDecorView();
        // The tree is printed before the assertion, so it appears in the output even when the
        // check fails.
        print(root, "");
        assertTrue("the home screen's two cards are shown",
                activity.findViewById(R.id.cv_selfie).isShown() && activity.findViewById(R.id.cv_photoSelfie).isShown());
        // An exact measure and layout of 1080 by 1920 gives the view tree the same size as the
        // bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target directory must already
        // exist for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }

    private static void print(View view, String indent) {
        // Each line reads as class, then id, text and visibility when present, for example
        // LinearLayout #cv_selfie, or TextView "Selfie" (gone).
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String shown = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
