/*
 * Drives the home screen's selfie and photo-selfie cards into the camera, suit selection and
 * adjust screens under Robolectric, and checks what each screen hands to the next. Each test
 * enters through home(), which grants CAMERA, clicks a card on a fresh MainActivity and returns
 * the Intent that click starts, so every screen is built the way the app launches it. The camera
 * reads its scene from the "camera.scene" system property, which is pointed at a temporary image
 * written by image() and cleared after every test. Photo picks are answered through answer().
 * Results are read across screens from the static FreeCropActivity.originalBitmap and from started
 * intents.
 */
package com.telrania.coupleSelfie;

import static com.telrania.coupleSelfie.Fingers.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleSelfie.activities.FreeCropActivity;
import com.telrania.coupleSelfie.activities.MainActivity;
import com.telrania.coupleSelfie.activities.SuitsSelectionActivity;
import com.telrania.coupleSelfie.camera.activity.AdjustActivity;
import com.telrania.coupleSelfie.camera.activity.CameraActivity;

import app.model.FrameItem;
import app.ui.garden.GardenAdapter;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;
import io.fotoapparat.selector.LensPositionSelectorsKt;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Camera, suit selection and adjust, entered from the home screen's cards. */
@RunWith(RobolectricTestRunner.class)
public class SuitAdjustFlowTest {

    @After
    public void defaultScene() {
        // The property persists for the whole JVM, so it is cleared here or a later test would
        // open the camera on an earlier test's scene.
        System.clearProperty("camera.scene");
    }

    @Test
    public void cameraPutsThePickedSuitOnTheRotatedPhoto() throws Exception {
        // A 40 wide by 30 high JPEG; the taken photo is later checked as 30 by 40, which shows the
        // shot is turned a quarter.
        System.setProperty("camera.scene", image("jpg", 40, 30));
        Intent toCamera = home(R.id.cv_selfie, CameraActivity.class);
        ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class, toCamera).setup();
        CameraActivity cam = c.get();
        // The camera starts on the back lens, read from the private "lens" field of its handle by
        // reflection.
        assertSame(LensPositionSelectorsKt.back(), ReflectionHelpers.getField(cam.cameraHandle, "lens"));
        cam.findViewById(R.id.image_camera_invert).performClick();
        assertTrue(cam.frontCamera);
        assertSame(LensPositionSelectorsKt.front(), ReflectionHelpers.getField(cam.cameraHandle, "lens"));
        cam.findViewById(R.id.image_flip).performClick();
        // Flipping mirrors the preview by turning it 180 degrees around the Y axis rather than
        // changing the image.
        assertEquals(180f, cam.mainImage.getRotationY(), 0);

        RecyclerView strip = cam.gardenList;
        // More than one child means the adapter has bound and laid out rows, so the strip's items
        // can be inspected.
        Loop.until("men suits", () -> strip.getChildCount() > 1);
        assertSame(cam.menSuits, ((GardenAdapter) strip.getAdapter()).imageIds);
        cam.findViewById(R.id.ll_women_suits).performClick();
        Loop.until("women suits", () -> strip.getChildCount() > 1);
        assertSame(cam.womenSuits, ((GardenAdapter) strip.getAdapter()).imageIds);
        // The women's strip holds 10 suits.
        assertEquals(10, strip.getAdapter().getItemCount());
        ImageView suit = strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_garden);
        assertTrue(strip.getMeasuredHeight() > 0);
        // Each suit thumbnail takes the strip's full height and half of it as width, e.g. a 200
        // pixel strip gives 100 by 200 items.
        assertEquals(strip.getMeasuredHeight(), suit.getLayoutParams().height);
        assertEquals(strip.getMeasuredHeight() / 2, suit.getLayoutParams().width);
        // not in memory, the picked suit loads anew, and a collection meanwhile doesn't lose the tap
        Loop.until("suit 1", () -> suit.getDrawable() != null);
        ((Cache) ReflectionHelpers.getField(Picasso.with(cam), "cache")).clear();
        suit.performClick();
        System.gc();
        // The strip hides once the picked suit is drawn, so its GONE state marks the end of the
        // asynchronous load.
        Loop.until("suit shown", () -> strip.getVisibility() == View.GONE);
        assertEquals(cam.womenSuits[1], cam.selectedSuit);
        Bitmap shown = ((BitmapDrawable) cam.mainImage.getBackground()).getBitmap();
        // getCreatedFromResId ties the shown bitmap to the drawable resource it was decoded from.
        assertEquals(cam.womenSuits[1], shadowOf(shown).getCreatedFromResId());

        // No on the back dialog keeps the camera open.
        back(cam, R.id.btn_no);
        assertFalse(cam.isFinishing());
        cam.findViewById(R.id.image_camera_shutter).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("loading..!", shadowOf((ProgressDialog) loading).getMessage().toString());
        // peekNextStartedActivity leaves the recorded start in place, so getNextStartedActivity
        // below still returns it.
        Loop.until("photo", () -> shadowOf(cam).peekNextStartedActivity() != null);
        assertFalse(loading.isShowing());
        Intent toAdjust = shadowOf(cam).getNextStartedActivity();
        assertEquals(AdjustActivity.class.getName(), toAdjust.getComponent().getClassName());
        // The suit travels to the adjust screen as a resource id in the RES_ID extra.
        assertEquals(cam.womenSuits[1], toAdjust.getIntExtra("android.intent.extra.RES_ID", 0));
        // The 40 by 30 scene comes back 30 wide and 40 high, the quarter turn seen in the stored
        // photo.
        assertEquals(30, FreeCropActivity.originalBitmap.getWidth());
        assertEquals(40, FreeCropActivity.originalBitmap.getHeight());
        assertTrue(cam.isFinishing());
        // The first camera is paused and stopped before a second one is built from the same
        // Intent.
        c.pause().stop();

        CameraActivity other = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        // Yes on the back dialog finishes the screen.
        back(other, R.id.btn_yes);
        assertTrue(other.isFinishing());
    }

    @Test
    public void suitsPageRemoteFramesAndAPickedPhotoOpensAdjust() throws Exception {
        // With invalid image data disallowed, ShadowBitmapFactory fails to decode the three-byte
        // file below instead of returning a placeholder bitmap, so the screen's rejection path
        // runs.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        SuitsSelectionActivity s = Robolectric.buildActivity(SuitsSelectionActivity.class,
                home(R.id.cv_photoSelfie, SuitsSelectionActivity.class)).setup().get();
        RecyclerView grid = s.suitsRecyclerView;
        Loop.until("grid", () -> grid.getChildCount() > 2);
        assertEquals(Arrays.asList(s.menSuits), s.items);
        View a = grid.getChildAt(0), b = grid.getChildAt(1), c = grid.getChildAt(2);
        // The first two cells share a row and the third starts a new one, so the grid lays out two
        // columns.
        assertTrue(a.getTop() == b.getTop() && b.getLeft() > a.getLeft() && c.getTop() > a.getTop());
        s.findViewById(R.id.ll_women_suits).performClick();
        assertEquals(Arrays.asList(s.womenSuits), s.items);
        // Scrolling to the end loads pages of remote frames; the list ends first with suit-w2 and
        // then with suit-w4 as each page arrives.
        for (String last : new String[]{"suit-w2.png", "suit-w4.png"}) {
            Loop.until(last, () -> {
                grid.scrollBy(0, 100000);
                Object item = s.items.get(s.items.size() - 1);
                return item instanceof FrameItem && ((FrameItem) item).getImageUrl().endsWith(last);
            });
        }
        // Scrolling keeps going for 1.5 seconds to show that no further page comes.
        long end = System.currentTimeMillis() + 1500;
        Loop.until("no more pages", () -> {
            grid.scrollBy(0, 100000);
            return System.currentTimeMillis() > end;
        });
        // 10 local women's suits plus 4 remote frames give 14 items.
        assertEquals(14, s.items.size());
        // Index 10 is the first remote frame, right after the 10 local suits.
        assertEquals("http://127.0.0.1:1337/static/suit-w1.png", ((FrameItem) s.items.get(10)).getImageUrl());

        // Position 13 is the last item, the suit-w4 frame.
        View remote = grid.findViewHolderForAdapterPosition(13).itemView.findViewById(R.id.image_suits);
        remote.performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(s).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, ask.requestedPermissions);
        // Robolectric records the permission request as a started-for-result activity; this call
        // consumes it so answer() later finds the pick request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(s).getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        // The grant is set on the application first and then delivered by hand, because nothing
        // answers the recorded request on its own.
        s.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A GIF is rejected and no screen starts.
        assertNull(answer(s, image("gif", 8, 8)));
        File bad = File.createTempFile("bad", ".png");
        Files.write(bad.toPath(), new byte[]{1, 2, 3});
        remote.performClick();
        assertNull(answer(s, bad.getPath()));
        // Each of the two rejections shows a toast, the latest reading "Unsupported image".
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Unsupported image", ShadowToast.getTextOfLatestToast());
        remote.performClick();
        String photo = image("jpg", 50, 70);
        Intent toAdjust = answer(s, photo);
        assertEquals(photo, toAdjust.getStringExtra("android.intent.extra.IMAGE_PATH"));
        assertEquals("http://127.0.0.1:1337/static/suit-w4.png", toAdjust.getStringExtra("android.intent.extra.IMAGE_URL"));
        // A remote frame is passed as IMAGE_URL and the photo as IMAGE_PATH, with no RES_ID.
        assertFalse(toAdjust.hasExtra("android.intent.extra.RES_ID"));
        assertTrue(s.isFinishing());
        AdjustActivity adj = Robolectric.buildActivity(AdjustActivity.class, toAdjust).setup().get();
        // The face layer shows the picked 50 by 70 photo, checked through its 70 pixel height.
        assertEquals(70, ((BitmapDrawable) adj.faceImage.getDrawable()).getBitmap().getHeight());
        Loop.until("remote suit", () -> adj.suitImage.getDrawable() != null);

        // forResult(2) opens the women's list with the men's tab hidden; forResult(null) opens the
        // men's list with the women's tab hidden.
        SuitsSelectionActivity w = forResult(2), m = forResult(null);
        assertEquals(View.GONE, w.findViewById(R.id.ll_men_suits).getVisibility());
        assertEquals(Arrays.asList(w.womenSuits), w.items);
        assertEquals(View.GONE, m.findViewById(R.id.ll_women_suits).getVisibility());
        assertEquals(Arrays.asList(m.menSuits), m.items);
        back(w, R.id.btn_no);
        assertFalse(w.isFinishing());
        Loop.until("women grid", () -> w.suitsRecyclerView.getChildCount() > 2);
        w.suitsRecyclerView.getChildAt(2).findViewById(R.id.image_suits).performClick();
        toAdjust = answer(w, image("png", 20, 20));
        // A local suit picked at grid position 2 reaches the adjust screen as womenSuits[2] in
        // RES_ID.
        assertEquals((int) w.womenSuits[2], toAdjust.getIntExtra("android.intent.extra.RES_ID", 0));
        assertFalse(toAdjust.hasExtra("android.intent.extra.IMAGE_URL"));
        back(m, R.id.btn_yes);
        assertTrue(m.isFinishing());
    }

    @Test
    public void adjustMovesTheChosenLayerAndDoneComposesTheFrame() throws Exception {
        System.setProperty("camera.scene", image("jpg", 40, 30));
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, home(R.id.cv_selfie, CameraActivity.class)).setup().get();
        cam.findViewById(R.id.image_camera_shutter).performClick();
        Loop.until("photo", () -> shadowOf(cam).peekNextStartedActivity() != null);
        Bitmap photo = FreeCropActivity.originalBitmap;
        AdjustActivity adj = Robolectric.buildActivity(AdjustActivity.class,
                shadowOf(cam).getNextStartedActivity()).setup().get();
        assertSame(photo, ((BitmapDrawable) adj.faceImage.getDrawable()).getBitmap());
        // With no suit picked on the camera, the adjust screen shows the first men's suit.
        assertEquals(R.drawable.image_men_suits_01, suitRes(adj));

        ImageView face = adj.faceImage, suit = adj.suitImage;
        // The face layer starts selected, marked by its label in the primary color.
        assertEquals(adj.colorPrimary, adj.faceText.getCurrentTextColor());
        drag(suit);
        // The suit does not move while the face layer is selected.
        assertEquals(0f, suit.getTranslationX(), 0);
        adj.suitText.performClick();
        assertEquals(adj.colorPrimary, adj.suitText.getCurrentTextColor());
        assertEquals(adj.black, adj.faceText.getCurrentTextColor());
        drag(suit);
        drag(face);
        // Each drag moves 30 right and 50 down and the second move repeats it, so the suit ends at
        // 60, 100; the face drag left the face in place.
        assertEquals(60f, suit.getTranslationX(), 0.01);
        assertEquals(100f, suit.getTranslationY(), 0.01);
        assertEquals(0f, face.getTranslationX(), 0);
        adj.faceText.performClick();
        assertEquals(adj.colorPrimary, adj.faceText.getCurrentTextColor());
        assertEquals(adj.black, adj.suitText.getCurrentTextColor());
        drag(suit);
        touch(face, MotionEvent.ACTION_DOWN, 100, 100);
        // ACTION_POINTER_DOWN carries pointer index 1 in its index bits, so the second finger's
        // down event is recognised.
        touch(face, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100);
        touch(face, MotionEvent.ACTION_MOVE, 100, 100, 100, 300);
        assertEquals(60f, suit.getTranslationX(), 0.01);
        // The fingers go from 100 apart horizontally, (100,100)-(200,100), to 200 apart
        // vertically, (100,100)-(100,300): scale 2 and rotation 90 degrees.
        assertEquals(2f, face.getScaleX(), 0.01);
        assertEquals(2f, face.getScaleY(), 0.01);
        assertEquals(90f, face.getRotation(), 0.01);
        // The midpoint moves from (150,100) to (100,200), so the face is translated by -50, 100.
        assertEquals(-50f, face.getTranslationX(), 0.01);
        assertEquals(100f, face.getTranslationY(), 0.01);

        View frame = adj.findViewById(R.id.fl_adjust);
        // The frame has no size until laid out, and Done composes at the frame's size.
        Loop.until("layout", () -> frame.getWidth() > 0);
        adj.findViewById(R.id.image_done).performClick();
        // Done writes a bitmap of exactly the frame's size into FreeCropActivity.originalBitmap.
        assertEquals(frame.getWidth(), FreeCropActivity.originalBitmap.getWidth());
        assertEquals(frame.getHeight(), FreeCropActivity.originalBitmap.getHeight());
        assertEquals(FreeCropActivity.class.getName(),
                shadowOf(adj).getNextStartedActivity().getComponent().getClassName());
        assertTrue(adj.isFinishing());

        // Built with no Intent extras, the adjust screen falls back to image_suits_men_01.
        AdjustActivity plain = Robolectric.buildActivity(AdjustActivity.class).setup().get();
        assertEquals(R.drawable.image_suits_men_01, suitRes(plain));
        plain.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The AlertDialog delivers its button click through the main looper, so the looper is
        // idled before the finishing state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(plain.isFinishing());
        plain.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(plain.isFinishing());
    }

    private static Intent home(int card, Class<?> screen) {
        // CAMERA is granted up front so the selfie card opens the camera screen directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starts recorded while MainActivity set up are cleared so the next one comes from the
        // card click.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(card).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static SuitsSelectionActivity forResult(Integer category) {
        Intent intent = new Intent().putExtra("android.intent.extra.FOR_RESULT", true);
        // The category goes in the IMAGE_PATH key as an int; with null the key is absent.
        if (category != null) intent.putExtra("android.intent.extra.IMAGE_PATH", (int) category);
        return Robolectric.buildActivity(SuitsSelectionActivity.class, intent).setup().get();
    }

    private static void back(Activity screen, int button) {
        screen.onBackPressed();
        // onBackPressed shows the confirm dialog; the button is found in its layout by id.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private static String image(String format, int width, int height) throws Exception {
        File file = File.createTempFile("img", "." + format);
        // ImageIO.write returns false when no writer takes the image type, which the assert
        // reports; GIF gets an indexed image type, other formats a three-byte BGR one.
        assertTrue(ImageIO.write(new BufferedImage(width, height, format.equals("gif")
                ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_3BYTE_BGR), format, file));
        return file.getPath();
    }

    /** Answers the picker the screen opened with the given file; returns the screen it starts, if any. */
    private static Intent answer(Activity screen, String path) {
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Clearing what the screen started so far makes the returned Intent only what the
        // delivered result starts, or null if the pick is refused.
        shadowOf(screen).clearNextStartedActivities();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        return shadowOf(screen).getNextStartedActivity();
    }

    private static int suitRes(AdjustActivity adj) {
        // Reports the drawable resource the suit layer's bitmap was decoded from.
        return shadowOf(((BitmapDrawable) adj.suitImage.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private static void drag(View view) {
        // The move is 30 right and 50 down from the down point.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 130, 150);
        // the finger moves on by as much and the view under it has followed: the same view point
        touch(view, MotionEvent.ACTION_MOVE, 130, 150);
    }
}
