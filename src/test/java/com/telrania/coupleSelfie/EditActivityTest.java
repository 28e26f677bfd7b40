/*
 * Drives the edit screen under Robolectric, from the erase screen's Done click through stickers,
 * background, styles, crops, beauty, paint, the suit flow and the next and back buttons. Each test
 * first calls openEdit, which clears a static flag, seeds the erase screen's static cut-out,
 * clicks Done and builds the edit activity from the intent that click started. Asynchronous
 * loading is awaited with Loop.until, which runs the main looper between checks. Touches go
 * through Fingers, so views receive real MotionEvents in their own coordinates. Each sub-screen is
 * built from the intent the edit screen started, and its result is fed back with receiveResult.
 */
package com.telrania.coupleSelfie;

import static com.telrania.coupleSelfie.Fingers.tap;
import static com.telrania.coupleSelfie.Fingers.touch;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;
import com.telrania.coupleSelfie.activities.BackgroundsActivity;
import com.telrania.coupleSelfie.activities.BeautyActivity;
import com.telrania.coupleSelfie.activities.EditActivity;
import com.telrania.coupleSelfie.activities.EraseCropActivity;
import com.telrania.coupleSelfie.activities.FreeCropActivity;
import com.telrania.coupleSelfie.activities.StickerPaintActivity;
import com.telrania.coupleSelfie.activities.SuitsSelectionActivity;
import com.telrania.coupleSelfie.camera.activity.AdjustActivity;
import com.telrania.coupleSelfie.services.SaveCropBitmapService;
import com.telrania.coupleSelfie.view.FreeCropView;
import com.telrania.coupleSelfie.view.KtStickerPaintView;
import com.telrania.coupleSelfie.view.NewStickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The edit screen, entered from the erase screen's Done with a 400x300 cut-out. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * The erase activity that opened the edit screen; the crops test later reads the save service
     * intent that its Done click started.
     */
    private EraseCropActivity erase;
    private EditActivity edit;
    /**
     * The frame holding one NewStickerView per sticker in the order they were added, so its child
     * count is the sticker count.
     */
    private FrameLayout stickers;

    private void openEdit() {
        // The flag is static and keeps its value between tests in this class, so it is cleared
        // before a new edit screen is built.
        EditActivity.awaitingSuitResult = false;
        // Set before the erase screen is built, so that screen starts with a 400x300 cut-out.
        EraseCropActivity.setCroppedBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        erase = Robolectric.setupActivity(EraseCropActivity.class);
        erase.findViewById(R.id.btn_erase_done).performClick();
        // The edit screen is built from the exact intent Done started, so any extras it carries
        // reach onCreate; setup takes it through create, start and resume.
        edit = Robolectric.buildActivity(EditActivity.class, shadowOf(erase).getNextStartedActivity()).setup().get();
        stickers = edit.findViewById(R.id.fl_stickers);
    }

    private NewStickerView sticker(int i) {
        // Stickers are direct children of the frame, so indexes shift down after a sticker is
        // deleted.
        return (NewStickerView) stickers.getChildAt(i);
    }

    /** Clicks the item at position p once the list has laid it out. */
    private static void clickItem(RecyclerView list, int p) {
        // scrollToPosition only requests a layout; the view holder stays null until the looper has
        // run that pass, which Loop.until drives.
        list.scrollToPosition(p);
        Loop.until("item " + p, () -> list.findViewHolderForAdapterPosition(p) != null);
        list.findViewHolderForAdapterPosition(p).itemView.performClick();
    }

    @Test
    public void stickerMovesScalesRotatesSelectsAndItsHandlesAct() {
        openEdit();
        NewStickerView a = sticker(0);
        // The 400x300 cut-out arrives halved, as a 200x150 sticker bitmap, inside a view 280 wide.
        assertEquals(200, a.getBitmap().getWidth());
        assertEquals(150, a.getBitmap().getHeight());
        assertEquals(280, a.getLayoutParams().width);
        assertTrue(a.getBorderVisibility());
        // A one-finger drag from (140,115) to (160,145) moves the sticker by exactly (20,30).
        touch(a, ACTION_DOWN, 140, 115);
        touch(a, ACTION_MOVE, 160, 145);
        touch(a, ACTION_UP, 160, 145);
        assertEquals(20f, a.getTranslationX(), 1e-3f);
        assertEquals(30f, a.getTranslationY(), 1e-3f);

        touch(a, ACTION_DOWN, 100, 100);
        // Pointer index 1 goes down at (200,100), 100 pixels from the first finger; the platform
        // packs the index into the action by shifting it by ACTION_POINTER_INDEX_SHIFT.
        touch(a, ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100);
        // The fingers are now 200 apart, against 100 when the second one went down, so the scale
        // is 2.
        touch(a, ACTION_MOVE, 100, 100, 300, 100);
        assertEquals(2f, a.getScaleX(), 1e-3f);
        // With the second finger moved to straight below the first, the sticker turns to 90
        // degrees and keeps the scale of 2.
        touch(a, ACTION_MOVE, 100, 100, 100, 200);
        assertEquals(90f, a.getRotation(), 1e-3f);
        assertEquals(2f, a.getScaleY(), 1e-3f);
        // The fingers are 400 apart, far more than 3 times the start, yet the scale ends at 3, so
        // 3 is its upper bound.
        touch(a, ACTION_MOVE, 100, 100, 500, 100);
        assertEquals(3f, a.getScaleX(), 1e-3f);
        // Fingers 1 pixel apart would shrink it to far below 0.2, so 0.2 is the lower bound, and
        // the rotation stays at 90.
        touch(a, ACTION_MOVE, 100, 100, 101, 100);
        assertEquals(0.2f, a.getScaleX(), 1e-3f);
        assertEquals(90f, a.getRotation(), 1e-3f);
        touch(a, ACTION_UP, 100, 100);

        // A local NOTIFY broadcast adds a second sticker. LocalBroadcastManager delivers it on the
        // main thread, hence the idle. The new sticker takes the border from the first.
        LocalBroadcastManager.getInstance(edit).sendBroadcast(new Intent("android.intent.action.NOTIFY"));
        shadowOf(getMainLooper()).idle();
        NewStickerView b = sticker(1);
        assertFalse(a.getBorderVisibility());
        assertTrue(b.getBorderVisibility());
        SeekBar alpha = edit.findViewById(R.id.sb_alpha);
        // The bar is set to 100 while b is selected. Tapping a then loads a's own alpha into the
        // bar, which must differ from 100. Later moves of the bar change only the selected
        // sticker, so b stays at 100.
        alpha.setProgress(100);
        tap(a, 140, 115);
        assertTrue(a.getBorderVisibility());
        assertFalse(b.getBorderVisibility());
        assertEquals(a.getBitmapAlpha(), alpha.getProgress());
        assertTrue(alpha.getProgress() != 100);
        alpha.setProgress(50);
        assertEquals(50, a.getBitmapAlpha());
        assertEquals(100, b.getBitmapAlpha());

        // A tap near b's top-right corner deletes it; the selection falls back to a, and the bar
        // still shows a's 50.
        tap(b, 240, 40);
        assertEquals(1, stickers.getChildCount());
        assertTrue(a.getBorderVisibility());
        assertEquals(50, alpha.getProgress());

        // A tap near the bottom-left corner leaves stickerBitmap as a separate 200-wide bitmap
        // from the one shown.
        tap(a, 40, 190);
        assertNotSame(a.getBitmap(), a.stickerBitmap);
        assertEquals(200, a.stickerBitmap.getWidth());

        // A tap near the top-left corner opens the erase screen in sticker mode. Its Done click
        // stores a 200-wide result in the static capturedBitmap, and RESULT_OK fed back puts that
        // same object on the sticker.
        tap(a, 40, 40);
        Intent eraseIntent = shadowOf(edit).getNextStartedActivity();
        assertTrue(eraseIntent.getBooleanExtra("android.intent.extra.STICKER_MODE", false));
        EraseCropActivity stickerErase = Robolectric.buildActivity(EraseCropActivity.class, eraseIntent).setup().get();
        stickerErase.findViewById(R.id.btn_erase_done).performClick();
        assertEquals(RESULT_OK, shadowOf(stickerErase).getResultCode());
        assertEquals(200, EraseCropActivity.capturedBitmap.getWidth());
        shadowOf(edit).receiveResult(eraseIntent, RESULT_OK, null);
        assertSame(EraseCropActivity.capturedBitmap, a.getBitmap());

        // A tap near the bottom-right corner starts the paint screen for a result.
        tap(a, 240, 190);
        assertEquals(StickerPaintActivity.class.getName(),
                shadowOf(edit).getNextStartedActivityForResult().intent.getComponent().getClassName());

        ImageView help = edit.findViewById(R.id.image_help);
        // The help button shows the overlay, and a click on the overlay hides it again.
        edit.findViewById(R.id.image_sticker_help).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        assertEquals(View.GONE, help.getVisibility());
    }

    @Test
    public void backgroundCategoriesLoadTheirOwnImagesAndSetTheBackground() {
        openEdit();
        // Each category's first image is told apart by the pixel that centre reads, not by
        // counting requests.
        View panel = edit.findViewById(R.id.fl_bg);
        RecyclerView grid = edit.findViewById(R.id.rv_bg_sub_category);
        RecyclerView categories = edit.findViewById(R.id.rv_bg_category);
        ImageView background = edit.findViewById(R.id.image_background);
        // Seeded: categories at even positions (298 first) hold bg-1 first, odd ones bg-3.
        int[] colours = {0xff0df250, 0xff0df2a1};
        // images that fail to load close the loading dialog too
        try (ImagesOffline off = new ImagesOffline()) {
            // With every .png refused the panel still opens and the dialog closes; the closing
            // brace restores the previous proxy selector before the next click.
            edit.findViewById(R.id.ll_bg).performClick();
            Dialog failing = ShadowDialog.getLatestDialog();
            Loop.until("failed images", () -> panel.getVisibility() == View.VISIBLE && !failing.isShowing());
        }
        // The panel is hidden first so that the wait below cannot pass on the panel left open by
        // the failed round.
        edit.findViewById(R.id.image_bg_hide).performClick();
        edit.findViewById(R.id.ll_bg).performClick();
        // The dialog taken right after the click is this round's loading dialog, still showing
        // until category 298's images arrive.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Loop.until("category 298", () -> panel.getVisibility() == View.VISIBLE && !loading.isShowing());
        // The grid has two columns and, for the first category, two images.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        ImageView first = (ImageView) grid.findViewHolderForAdapterPosition(0).itemView;
        Loop.until("first image", () -> centre(first) == colours[0]);
        edit.findViewById(R.id.image_bg_hide).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // For each of 14 categories, clicking it opens the panel and clicking its first image sets
        // the background and hides the panel. Even and odd categories start with different images,
        // so i=3, for example, expects colours[1].
        for (int i = 0; i < 14; i++) {
            clickItem(categories, i);
            Loop.until("images of category " + i, () -> panel.getVisibility() == View.VISIBLE);
            clickItem(grid, 0);
            int colour = colours[i % 2];
            Loop.until("background " + i, () -> centre(background) == colour);
            assertEquals(View.GONE, panel.getVisibility());
        }
        // Delete removes the background drawable altogether.
        edit.findViewById(R.id.image_bg_delete).performClick();
        assertNull(background.getDrawable());
    }

    private static int centre(ImageView v) {
        // Reads pixel (32,32) of the bitmap shown, or 0 when there is no BitmapDrawable, so an
        // empty view never matches either colour, both of which are opaque.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(32, 32) : 0;
    }

    @Test
    public void stylesAskMenOrWomenAndAddTheTappedImage() {
        openEdit();
        RecyclerView categories = edit.findViewById(R.id.rv_styles_category);
        RecyclerView images = edit.findViewById(R.id.rv_styles_sub_category);
        View panel = edit.findViewById(R.id.fl_styles);
        // Each row is {category count, image count in category 1}, for men in row 0 and women in
        // row 1.
        int[][] counts = {{6, 16}, {5, 11}};
        for (int row = 0; row < 2; row++) {
            edit.findViewById(R.id.ll_styles).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Either choice closes the dialog and fills the category list for that side.
            dialog.findViewById(row == 0 ? R.id.btn_men : R.id.btn_women).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(counts[row][0], categories.getAdapter().getItemCount());
            clickItem(categories, 1);
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertEquals(counts[row][1], images.getAdapter().getItemCount());
            // not in memory, the image loads anew, and a collection meanwhile doesn't lose the tap
            Loop.until("image 0", () -> images.findViewHolderForAdapterPosition(0) != null
                    && ((ImageView) images.findViewHolderForAdapterPosition(0).itemView).getDrawable() != null);
            ((Cache) ReflectionHelpers.getField(Picasso.with(edit), "cache")).clear();
            // The memory cache was emptied through Picasso's private field, so this tap has to
            // fetch the image again before a sticker can be added.
            clickItem(images, 0);
            System.gc();
            assertEquals(View.GONE, panel.getVisibility());
            // The cut-out is sticker 1, so the first round brings the count to 2 and the second to
            // 3; the newest sticker is last and selected.
            int n = row + 2;
            Loop.until("style sticker", () -> stickers.getChildCount() == n);
            assertTrue(sticker(n - 1).getBorderVisibility());
        }
    }

    @Test
    public void cropsListTheSavedFilesAndTappingOneAddsIt() throws Exception {
        openEdit();
        View panel = edit.findViewById(R.id.fl_crops);
        // The crops folder under external storage. The loop checks it missing (i=0) and present
        // but empty (i=1); either way the loading dialog closes and the panel stays hidden.
        File dir = new File(Environment.getExternalStorageDirectory(), ".Crops");
        for (int i = 0; i < 2; i++) {
            assertEquals(i == 1, dir.exists());
            edit.findViewById(R.id.ll_crops).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            Loop.until("crops listed", () -> !loading.isShowing());
            assertEquals(View.GONE, panel.getVisibility());
            dir.mkdirs();
        }
        // Runs, synchronously, the save service that the erase screen started in openEdit. Per the
        // count below, it leaves one file in .Crops.
        Robolectric.buildIntentService(SaveCropBitmapService.class, shadowOf(erase).getNextStartedService())
                .create().handleIntent();
        // A non-image file next to it makes two entries. The listing order is not assumed, so bad
        // is taken as whatever index notes.txt has.
        Files.write(new File(dir, "notes.txt").toPath(), new byte[]{1, 2, 3});
        edit.findViewById(R.id.ll_crops).performClick();
        Loop.until("crops shown", () -> panel.getVisibility() == View.VISIBLE);
        RecyclerView list = edit.findViewById(R.id.rv_crops);
        File[] files = ReflectionHelpers.getField(list.getAdapter(), "files");
        assertEquals(2, files.length);
        int bad = files[0].getName().equals("notes.txt") ? 0 : 1;
        // a file that is no image adds nothing
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        clickItem(list, bad);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(1, stickers.getChildCount());
        edit.findViewById(R.id.ll_crops).performClick();
        Loop.until("crops shown again", () -> panel.getVisibility() == View.VISIBLE);
        // The files are read again after reopening, because the adapter may have been rebuilt with
        // a different order.
        files = ReflectionHelpers.getField(list.getAdapter(), "files");
        clickItem(list, files[0].getName().equals("notes.txt") ? 1 : 0);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(2, stickers.getChildCount());
        // The new sticker from the saved crop is 200 wide, like the first one.
        assertEquals(200, sticker(1).getBitmap().getWidth());
    }

    @Test
    public void beautyEditsTheSelectedStickerAndNeedsOne() {
        openEdit();
        NewStickerView s = sticker(0);
        // With s selected, Beauty passes s's bitmap through the static
        // BeautyActivity.stickerBitmap. Done replaces that field with a new bitmap, and RESULT_OK
        // fed back puts that exact object on s.
        edit.findViewById(R.id.ll_beauty).performClick();
        Intent started = shadowOf(edit).getNextStartedActivity();
        assertSame(s.getBitmap(), BeautyActivity.stickerBitmap);
        BeautyActivity beauty = Robolectric.buildActivity(BeautyActivity.class, started).setup().get();
        ((SeekBar) beauty.findViewById(R.id.sb_brightness)).setProgress(40);
        beauty.findViewById(R.id.btn_beauty_done).performClick();
        assertEquals(RESULT_OK, shadowOf(beauty).getResultCode());
        assertNotSame(s.getBitmap(), BeautyActivity.stickerBitmap);
        shadowOf(edit).receiveResult(started, RESULT_OK, null);
        assertSame(BeautyActivity.stickerBitmap, s.getBitmap());

        // Deleting the only sticker leaves nothing selected, so Beauty starts no screen.
        tap(s, 240, 40);
        assertEquals(0, stickers.getChildCount());
        edit.findViewById(R.id.ll_beauty).performClick();
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void menAndWomenButtonsBringANewCutOutBackIntoThisEditScreen() throws Exception {
        openEdit();
        // IMAGE_PATH is 2 for women and 1 for men, and the men intent also asks for a result.
        edit.findViewById(R.id.image_women).performClick();
        assertEquals(2, shadowOf(edit).getNextStartedActivity().getIntExtra("android.intent.extra.IMAGE_PATH", 0));
        edit.findViewById(R.id.image_men).performClick();
        Intent men = shadowOf(edit).getNextStartedActivity();
        assertTrue(men.getBooleanExtra("android.intent.extra.FOR_RESULT", false));
        assertEquals(1, men.getIntExtra("android.intent.extra.IMAGE_PATH", 0));

        SuitsSelectionActivity suits = Robolectric.buildActivity(SuitsSelectionActivity.class, men).setup().get();
        assertEquals(View.GONE, suits.findViewById(R.id.ll_women_suits).getVisibility());
        // Storage read permission is granted before waiting for the suits list to fill.
        shadowOf(suits.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Loop.until("suits", () -> suits.suitsRecyclerView.findViewHolderForAdapterPosition(0) != null);
        suits.suitsRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_suits).performClick();
        // A 60x80 PNG in the cache folder is returned to the suits screen as the picked photo's
        // Uri.
        File photo = new File(edit.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(suits).receiveResult(shadowOf(suits).getNextStartedActivity(), RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));

        // The result then flows through the adjust, free crop and erase screens, each built from
        // the intent the previous one started.
        AdjustActivity adjust = Robolectric.buildActivity(AdjustActivity.class,
                shadowOf(suits).getNextStartedActivity()).setup().get();
        adjust.findViewById(R.id.image_done).performClick();
        FreeCropActivity crop = Robolectric.buildActivity(FreeCropActivity.class,
                shadowOf(adjust).getNextStartedActivity()).setup().get();
        FreeCropView outline = crop.findViewById(R.id.fcv);
        // Points 60 pixels inside the bitmap's top-left corner: a tap, then a drag 40 right and 40
        // down traces the outline before Crop.
        float x = outline.bitmapLeft + 60, y = outline.bitmapTop + 60;
        tap(outline, x, y);
        touch(outline, ACTION_DOWN, x, y);
        touch(outline, ACTION_MOVE, x + 40, y);
        touch(outline, ACTION_MOVE, x + 40, y + 40);
        touch(outline, ACTION_UP, x + 40, y + 40);
        crop.findViewById(R.id.ll_crop).performClick();
        EraseCropActivity suitErase = Robolectric.buildActivity(EraseCropActivity.class,
                shadowOf(crop).getNextStartedActivity()).setup().get();
        // Since the chain began in the edit screen for a result, Done here starts nothing. Once
        // the looper idles, the new cut-out shows up as a second sticker at half the captured
        // width.
        suitErase.findViewById(R.id.btn_erase_done).performClick();
        assertNull(shadowOf(suitErase).getNextStartedActivity());
        shadowOf(getMainLooper()).idle();
        assertEquals(2, stickers.getChildCount());
        assertEquals(EraseCropActivity.capturedBitmap.getWidth() / 2, sticker(1).getBitmap().getWidth());
    }

    @Test
    public void stickerPaintPaintsInThePickedColourAndReturnsTheBitmap() throws Exception {
        openEdit();
        NewStickerView s = sticker(0);
        // The bottom-right handle passes s's bitmap through the static resultBitmap before the
        // paint screen starts.
        tap(s, 240, 190);
        Intent started = shadowOf(edit).getNextStartedActivity();
        assertSame(s.getBitmap(), StickerPaintActivity.resultBitmap);
        StickerPaintActivity paint = Robolectric.buildActivity(StickerPaintActivity.class, started).setup().get();
        RecyclerView colours = paint.findViewById(R.id.rv_hair_colors);
        String[] names = paint.getResources().getStringArray(R.array.hair_color_names);
        assertEquals(20, colours.getAdapter().getItemCount());
        // After item 2 is clicked, only that item's name is drawn in colorPrimary, and names keep
        // the order of the string array.
        int picked = ContextCompat.getColor(paint, R.color.colorPrimary);
        clickItem(colours, 2);
        shadowOf(getMainLooper()).idle();
        for (int p = 0; p < 3; p++) {
            TextView name = colours.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.text_name);
            assertEquals(names[p], name.getText().toString());
            assertEquals(p == 2, name.getCurrentTextColor() == picked);
        }
        KtStickerPaintView view = paint.findViewById(R.id.sticker_paint_view);
        // The brush colour is read from the view's private field and is expected to be colorMocha.
        assertEquals(ContextCompat.getColor(paint, R.color.colorMocha), (int) ReflectionHelpers.getField(view, "brushColor"));
        touch(view, ACTION_DOWN, 10, 10);
        touch(view, ACTION_MOVE, 50, 50);
        touch(view, ACTION_UP, 50, 50);
        // The view's own stroke list, read once; the later size checks on this same list show undo
        // and redo changing it in place.
        List<?> strokes = ReflectionHelpers.getField(view, "strokes");
        assertEquals(1, strokes.size());
        paint.findViewById(R.id.ll_multi_mode).performClick();
        assertTrue(ReflectionHelpers.getField(view, "multiColorMode"));
        paint.findViewById(R.id.ll_single_mode).performClick();
        assertFalse(ReflectionHelpers.getField(view, "multiColorMode"));
        paint.findViewById(R.id.ll_undo).performClick();
        assertEquals(0, strokes.size());
        paint.findViewById(R.id.ll_redo).performClick();
        assertEquals(1, strokes.size());
        // Done stores a new 200-wide bitmap, and RESULT_OK fed back puts that object on s.
        paint.findViewById(R.id.ll_done).performClick();
        assertEquals(RESULT_OK, shadowOf(paint).getResultCode());
        assertNotSame(s.getBitmap(), StickerPaintActivity.resultBitmap);
        assertEquals(200, StickerPaintActivity.resultBitmap.getWidth());
        shadowOf(edit).receiveResult(started, RESULT_OK, null);
        assertSame(StickerPaintActivity.resultBitmap, s.getBitmap());
    }

    @Test
    public void nextComposesTheFrameForBackgroundsAndBackAsksFirst() {
        openEdit();
        // Back asks first: No closes the dialog and keeps the screen, Yes finishes it.
        edit.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(edit.isFinishing());
        edit.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(edit.isFinishing());

        // Cleared so that the size asserts can only see a bitmap made by this Next click.
        BackgroundsActivity.composedBitmap = null;
        edit.findViewById(R.id.ll_next).performClick();
        // After Next the selection border is off, and the composed bitmap has fl_save's exact
        // size.
        assertFalse(sticker(0).getBorderVisibility());
        View frame = edit.findViewById(R.id.fl_save);
        assertEquals(frame.getWidth(), BackgroundsActivity.composedBitmap.getWidth());
        assertEquals(frame.getHeight(), BackgroundsActivity.composedBitmap.getHeight());
        assertEquals(BackgroundsActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }
}
