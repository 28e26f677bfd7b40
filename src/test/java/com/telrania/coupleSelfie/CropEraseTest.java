/*
 * Drives the cut-out flow end to end under Robolectric, which records started activities and
 * services instead of running them. Each step therefore builds the next screen from the intent the
 * previous screen recorded. Bitmaps move between screens through static fields on FreeCropActivity
 * and EraseCropActivity, which the tests read directly to check sizes and object identity.
 * freeCrop prepares the shared starting point. The first test covers the crop screen's tools and
 * outline rules. The second follows a cut-out through erasing, saving and both ways EditActivity
 * accepts one, then through the sticker's own round trip to the erase screen.
 */
package com.telrania.coupleSelfie;

import static com.telrania.coupleSelfie.Fingers.tap;
import static com.telrania.coupleSelfie.Fingers.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrania.coupleSelfie.activities.EditActivity;
import com.telrania.coupleSelfie.activities.EraseCropActivity;
import com.telrania.coupleSelfie.activities.FreeCropActivity;
import com.telrania.coupleSelfie.activities.SuitsSelectionActivity;
import com.telrania.coupleSelfie.camera.activity.AdjustActivity;
import com.telrania.coupleSelfie.services.SaveCropBitmapService;
import com.telrania.coupleSelfie.view.FreeCropView;
import com.telrania.coupleSelfie.view.NewStickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** AdjustActivity's Done → free crop → erase → EditActivity, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class CropEraseTest {

    /** A finger stroke from (x, y) up through two more points, lifted away from the start. */
    private static void stroke(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_MOVE, x + 30, y);
        touch(v, MotionEvent.ACTION_MOVE, x + 30, y - 30);
        // The lift repeats the last move's point, so the stroke yields three distinct points: the
        // start, 30 px right, then 30 px up. The tests expect three crop points and a closed path
        // of four.
        touch(v, MotionEvent.ACTION_UP, x + 30, y - 30);
    }

    /** Runs AdjustActivity with a real image file and a suit, as the suit picker starts it, and presses Done. */
    private static FreeCropActivity freeCrop() throws Exception {
        // The cache directory needs no storage permission. The image is a blank 300 by 200 PNG.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The extras name the picture file and a suit drawable, which together are what
        // AdjustActivity composes.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AdjustActivity.class)
                .putExtra("android.intent.extra.IMAGE_PATH", file.getPath())
                .putExtra("android.intent.extra.RES_ID", R.drawable.image_suits_men_01);
        AdjustActivity adjust = Robolectric.buildActivity(AdjustActivity.class, start).setup().get();
        // This lets posted work finish before Done is pressed, so the frame's size is settled when
        // it is compared below.
        idleMainLooper();
        View frame = adjust.findViewById(R.id.fl_adjust);
        adjust.findViewById(R.id.image_done).performClick();
        // Done finishes the adjust screen and leaves the composed picture in a static field, sized
        // like the fl_adjust frame rather than like the 300 by 200 file.
        assertTrue(adjust.isFinishing());
        assertEquals(frame.getWidth(), FreeCropActivity.originalBitmap.getWidth());
        assertEquals(frame.getHeight(), FreeCropActivity.originalBitmap.getHeight());
        // The started intent is only recorded, so the crop screen is built from it by hand.
        Intent next = shadowOf(adjust).getNextStartedActivity();
        assertEquals(FreeCropActivity.class.getName(), next.getComponent().getClassName());
        FreeCropActivity crop = Robolectric.buildActivity(FreeCropActivity.class, next).setup().get();
        idleMainLooper();
        return crop;
    }

    @Test
    public void freeCropOutlineToolsAndCropOpenErase() throws Exception {
        FreeCropActivity crop = freeCrop();
        FreeCropView view = crop.findViewById(R.id.fcv);
        View hint = crop.findViewById(R.id.image_instruction);
        SeekBar blur = crop.findViewById(R.id.sb_blur);
        // Tool labels are tinted with this colour once their tool has been pressed.
        int primary = crop.getResources().getColor(R.color.colorPrimary);
        // Without an outline Blur and Crop only hint.
        crop.findViewById(R.id.ll_blur).performClick();
        // Without an outline, Blur only shows a toast: the slider stays hidden, though the label
        // is still tinted.
        assertEquals("Please Crop the Image...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, blur.getVisibility());
        assertEquals(primary, ((TextView) crop.findViewById(R.id.text_blur)).getCurrentTextColor());
        // The toast record is reset so that the Crop check below cannot pass on Blur's toast.
        ShadowToast.reset();
        crop.findViewById(R.id.ll_crop).performClick();
        assertEquals("Please Crop the Image...", ShadowToast.getTextOfLatestToast());
        // Null means Crop started no screen.
        assertNull(shadowOf(crop).getNextStartedActivity());
        // The first touch only hides the instruction image.
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The start sits 30 px left of and above the centre, so the stroke stays near the middle
        // of the view.
        float x = view.getWidth() / 2f - 30, y = view.getHeight() / 2f - 30;
        stroke(view, x, y);
        assertEquals(View.GONE, hint.getVisibility());
        // The first touch hides the hint and records no outline.
        assertFalse(view.hasCropPoints());
        // The outline closes when the finger lifts; Reset, Rotate and Flip clear it.
        int w = view.currentBitmap.getWidth(), h = view.currentBitmap.getHeight();
        int[] tools = {R.id.ll_reset, R.id.ll_rotate, R.id.ll_flip};
        int[] texts = {R.id.text_reset, R.id.text_rotate, R.id.text_flip};
        // Each pass draws a fresh outline, then clears it with a different tool. Pass 1 is Rotate,
        // so the bitmap is sideways after the loop.
        for (int i = 0; i < 3; i++) {
            stroke(view, x, y);
            List<ShadowPath.Point> points = shadowOf(view.cropPath).getPoints();
            assertEquals(3, view.cropPoints.size());
            assertEquals(4, points.size());
            // A delta of 0 demands an exact match: the path's last point is its first, so the
            // outline is closed.
            assertEquals(points.get(0).getX(), points.get(3).getX(), 0);
            assertEquals(points.get(0).getY(), points.get(3).getY(), 0);
            crop.findViewById(tools[i]).performClick();
            assertFalse(view.hasCropPoints());
            assertTrue(shadowOf(view.cropPath).getPoints().isEmpty());
            assertEquals(primary, ((TextView) crop.findViewById(texts[i])).getCurrentTextColor());
            // None of these tools opens the blur slider.
            assertEquals(View.GONE, blur.getVisibility());
        }
        // Rotate turns the original in 90 degree steps: sideways once, back after four.
        assertEquals(w > h, view.currentBitmap.getHeight() > view.currentBitmap.getWidth());
        for (int i = 0; i < 3; i++) {
            crop.findViewById(R.id.ll_rotate).performClick();
        }
        // Four rotations in all bring back the starting size.
        assertEquals(w, view.currentBitmap.getWidth());
        assertEquals(h, view.currentBitmap.getHeight());
        // An outline drawn down to the view's bottom edge still crops: points off the image drop out, and
        // the magnifier low on the image stays inside the view, also when the view is shorter than the
        // screen (a split screen). Blur shows the slider at 40 and feathers it.
        view.getLayoutParams().height = (int) view.bitmapTop + h + 3;
        view.requestLayout();
        // Idling applies the new layout, so getHeight below sees the shorter view.
        idleMainLooper();
        float low = view.bitmapTop + h - 20, bottom = view.getHeight() - 1;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x, low);
        touch(view, MotionEvent.ACTION_MOVE, x, bottom);
        touch(view, MotionEvent.ACTION_MOVE, x + 30, bottom);
        touch(view, MotionEvent.ACTION_MOVE, x + 30, low);
        touch(view, MotionEvent.ACTION_UP, x + 30, bottom);
        // Of the six touches, only (x, y), (x, low) and (x + 30, low) lie on the image. The points
        // on the bottom row, including the lift, are dropped, leaving three.
        assertEquals(3, view.cropPoints.size());
        crop.findViewById(R.id.ll_blur).performClick();
        assertEquals(View.VISIBLE, blur.getVisibility());
        // The slider opens at 40, and the view's blur radius follows it.
        assertEquals(40, blur.getProgress());
        assertEquals(40, view.blurRadius, 0);
        // After feathering, savedBitmap and currentBitmap are separate objects.
        assertNotSame(view.savedBitmap, view.currentBitmap);
        blur.setProgress(10);
        // Moving the slider updates the radius at once.
        assertEquals(10, view.blurRadius, 0);
        // Crop hands a cut-out of the shown size on and opens the erase screen (the ad never fills).
        crop.findViewById(R.id.ll_crop).performClick();
        assertEquals(primary, ((TextView) crop.findViewById(R.id.text_crop)).getCurrentTextColor());
        // The cut-out matches the shown bitmap's size but is a new object, so later changes on the
        // crop screen cannot reach it.
        assertEquals(view.currentBitmap.getWidth(), EraseCropActivity.croppedBitmap.getWidth());
        assertEquals(view.currentBitmap.getHeight(), EraseCropActivity.croppedBitmap.getHeight());
        assertNotSame(view.currentBitmap, EraseCropActivity.croppedBitmap);
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(EraseCropActivity.class.getName(), next.getComponent().getClassName());
        // Crop also closes this screen.
        assertTrue(crop.isFinishing());
    }

    @Test
    public void eraseSavesTheCutOutAndFeedsEditActivity() throws Exception {
        FreeCropActivity crop = freeCrop();
        View cropView = crop.findViewById(R.id.fcv);
        stroke(cropView, 130, 200);
        // The first stroke only hides the hint, so the second one makes the outline.
        stroke(cropView, 130, 200);
        crop.findViewById(R.id.ll_crop).performClick();
        Intent toErase = shadowOf(crop).getNextStartedActivity();
        // The cut-out is read before the erase screen is built, to check below that the screen
        // shows a copy of it.
        Bitmap cut = EraseCropActivity.croppedBitmap;
        EraseCropActivity erase = Robolectric.buildActivity(EraseCropActivity.class, toErase).setup().get();
        idleMainLooper();
        ImageView image = erase.findViewById(R.id.image_erase);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The erase screen shows a separate bitmap of the same size.
        assertNotSame(cut, shown);
        assertEquals(cut.getWidth(), shown.getWidth());
        assertEquals(cut.getHeight(), shown.getHeight());
        // A stroke down through the view's centre clears (CLEAR mode) a line down through the cut-out's centre.
        float cx = image.getWidth() / 2f, cy = image.getHeight() / 2f;
        touch(image, MotionEvent.ACTION_DOWN, cx, cy - 20);
        touch(image, MotionEvent.ACTION_MOVE, cx, cy + 20);
        // eraseCanvas is private, so it is read by reflection. It draws into the shown bitmap.
        ShadowCanvas canvas = shadowOf((Canvas) ReflectionHelpers.getField(erase, "eraseCanvas"));
        ShadowCanvas.LinePaintHistoryEvent line = canvas.getDrawnLine(canvas.getLinePaintHistoryCount() - 1);
        // Within 1 px, the view's centre maps to the cut-out's centre column, which checks the
        // conversion from touch to bitmap coordinates.
        assertEquals(cut.getWidth() / 2f, line.startX, 1);
        assertEquals(cut.getWidth() / 2f, line.stopX, 1);
        // The line crosses the cut-out's middle row.
        assertTrue(line.startY < cut.getHeight() / 2f && line.stopY > cut.getHeight() / 2f);
        assertEquals(BlendMode.CLEAR, line.paint.getBlendMode());
        // Done saves it as a PNG under .Crops and opens EditActivity with it as a sticker.
        erase.findViewById(R.id.btn_erase_done).performClick();
        // The erased bitmap is handed on as the same object, not copied.
        assertSame(shown, EraseCropActivity.capturedBitmap);
        assertTrue(erase.isFinishing());
        Intent save = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The save service is only recorded, so it is created and its onHandleIntent is run
        // directly, synchronously on this thread.
        Robolectric.buildService(SaveCropBitmapService.class, save).create().get().onHandleIntent(save);
        File[] files = new File(Environment.getExternalStorageDirectory(), ".Crops").listFiles();
        // Exactly one PNG lands under .Crops in external storage for one Done.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(files[0].getPath());
        // The saved file keeps the erased bitmap's size.
        assertEquals(shown.getWidth(), png.getWidth());
        assertEquals(shown.getHeight(), png.getHeight());
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, shadowOf(erase).getNextStartedActivity()).setup().get();
        FrameLayout stickers = edit.findViewById(R.id.fl_stickers);
        // EditActivity starts with the cut-out as its only sticker view.
        assertEquals(1, stickers.getChildCount());
        // An EditActivity waiting for a suit gets the next cut-out as a new sticker (NOTIFY), no new screen.
        edit.findViewById(R.id.image_men).performClick();
        // The men button opens the suit picker, which leaves EditActivity waiting for a cut-out.
        assertEquals(SuitsSelectionActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // Built from the same intent again, this erase screen reuses the static cut-out.
        EraseCropActivity again = Robolectric.buildActivity(EraseCropActivity.class, toErase).setup().get();
        again.findViewById(R.id.btn_erase_done).performClick();
        // Idling lets the hand-over to the waiting EditActivity run.
        idleMainLooper();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
        // A second sticker view is added to the same screen.
        assertEquals(2, stickers.getChildCount());
        // The sticker's erase handle opens STICKER_MODE (request 4); its result replaces that sticker's bitmap.
        NewStickerView sticker = (NewStickerView) stickers.getChildAt(1);
        // The tap lands near the sticker's top-left corner, where the handle is.
        tap(sticker, 10, 10);
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(4, request.requestCode);
        EraseCropActivity own = Robolectric.buildActivity(EraseCropActivity.class, request.intent).setup().get();
        Bitmap ownShown = ((BitmapDrawable) ((ImageView) own.findViewById(R.id.image_erase)).getDrawable()).getBitmap();
        // The erase screen shows a bitmap as wide as the sticker's.
        assertEquals(sticker.getBitmap().getWidth(), ownShown.getWidth());
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Both records are cleared so the null checks below see only what this Done does.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        own.findViewById(R.id.btn_erase_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(own).getResultCode());
        assertTrue(own.isFinishing());
        assertNull(shadowOf(own).getNextStartedActivity());
        // In this mode, Done sets RESULT_OK and finishes, starting no screen and no save.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // The result carries no data, yet the sticker below ends up holding the very bitmap object
        // the erase screen showed.
        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertSame(ownShown, sticker.getBitmap());
        // The sticker is replaced in place, and no third view appears.
        assertEquals(2, stickers.getChildCount());
    }
}
