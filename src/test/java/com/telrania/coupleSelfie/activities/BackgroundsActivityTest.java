/*
 * Robolectric tests for the Backgrounds screen, reached the way EditActivity's Next button starts
 * it with a 200 by 300 cut-out, against a backend that serves overlay and sticker categories.
 * start() builds that chain and keeps the Intent so later code can rebuild the screen. The tool
 * row rv_bg_main_category is addressed by position: 0 overlays, 1 stickers, 2 text, 3 save.
 * Content arrives asynchronously, so row(), categories() and pick() poll with Loop.until. pick()
 * treats a new adapter instance with the overlay panel visible as the sign that loading finished.
 * Unlocked items are downloaded into hidden folders on external storage and reused from there
 * later.
 */
package com.telrania.coupleSelfie.activities;

import static com.telrania.coupleSelfie.Fingers.tap;
import static com.telrania.coupleSelfie.Fingers.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleSelfie.Loop;
import com.telrania.coupleSelfie.R;
import com.telrania.coupleSelfie.TextSticker.StickerView;
import com.telrania.coupleSelfie.services.SaveBitmapService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shared.photo.editor.sticker.TextSticker;

/** The Backgrounds screen as EditActivity's Next opens it, on the seeded backend. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundsActivityTest {

    /**
     * Read and write storage are granted together and passed together to
     * onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private BackgroundsActivity activity;
    /**
     * Kept from start() so the screen can be built again from the same Intent.
     */
    private Intent intent;

    /** Runs EditActivity on a cut-out as the erase screen leaves it and opens what its Next starts. */
    private void start() {
        // EditActivity reads its image from this static field, as the erase screen leaves it.
        EraseCropActivity.capturedBitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        edit.findViewById(R.id.ll_next).performClick();
        intent = shadowOf(edit).getNextStartedActivity();
        activity = Robolectric.buildActivity(BackgroundsActivity.class, intent).setup().get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private View row(int id, int pos) {
        RecyclerView rv = view(id);
        // A holder exists only for a bound row, so the list is scrolled to the position and polled
        // until it is bound.
        rv.scrollToPosition(pos);
        Loop.until("row " + pos, () -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Opens the Overlays (0) or Stickers (1) tool once its categories have come. */
    private void categories(int tool) {
        RecyclerView grid = view(R.id.rv_overlays);
        Loop.until("categories", () -> {
            // The click is repeated because it may land before the categories arrive; two
            // categories in the grid mark that they have come.
            row(R.id.rv_bg_main_category, tool).performClick();
            return grid.getAdapter().getItemCount() == 2;
        });
    }

    /** Taps a listed category or item (or the like) and waits for the panel to show what it loads. */
    private RecyclerView pick(Runnable tap) {
        RecyclerView grid = view(R.id.rv_overlays);
        // The current adapter is kept so a replaced adapter can be recognised as new content.
        RecyclerView.Adapter before = grid.getAdapter();
        tap.run();
        // Work the tap posts is run before polling starts.
        idleMainLooper();
        Loop.until("panel", () -> grid.getAdapter() != before && view(R.id.ll_overlay).getVisibility() == View.VISIBLE);
        return grid;
    }

    private ImageView image(int pos) {
        return row(R.id.rv_overlays, pos).findViewById(R.id.image);
    }

    private void offline() {
        // A null active network makes the screen see no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void overlaysUnlockIntoTheirFolderAndBecomeStickers() {
        start();
        categories(0);
        View hearts = row(R.id.rv_overlays, 0);
        // The first overlay category is "Hearts".
        assertEquals("Hearts", ((TextView) hearts.findViewById(R.id.text)).getText().toString());
        Loop.until("category image", () -> image(0).getDrawable() != null);
        assertEquals(2, pick(hearts::performClick).getAdapter().getItemCount());
        ImageView preview = image(1);
        Loop.until("preview", () -> preview.getDrawable() != null);
        preview.performClick();
        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Free Overlays!", shadowOf(unlock).getTitle().toString());
        unlock.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        // Negative on the unlock dialog closes the overlay panel.
        assertEquals(View.GONE, view(R.id.ll_overlay).getVisibility());

        preview.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        // Positive on the unlock dialog requests storage with request code 2 before anything is
        // downloaded.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Delivering the grant starts the download, which installs a new adapter holding the two
        // overlays.
        assertEquals(2, pick(() -> activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED})).getAdapter().getItemCount());
        File folder = new File(Environment.getExternalStorageDirectory(), ".PixelOverlays/hearts");
        // Downloaded overlays are written under .PixelOverlays/hearts.
        assertTrue(new File(folder, "ovl-1.png").exists() && new File(folder, "ovl-2.png").exists());

        image(0).performClick();
        ViewGroup save = view(R.id.fl_save);
        ViewGroup stickers = view(R.id.fl_stickers);
        // Picking an overlay adds one sticker view to fl_stickers and closes the panel.
        assertEquals(1, stickers.getChildCount());
        assertEquals(View.GONE, view(R.id.ll_overlay).getVisibility());
        idleMainLooper();
        // the first sticker is dragged off the second one's place
        float x = (save.getWidth() - 64) / 2f, y = (save.getHeight() - 64) / 2f;
        // The 64 pixel sticker is centred, so its middle is (x+32, y+32); moving 100 each way puts
        // its top-left corner at (x+100, y+100).
        touch(save, MotionEvent.ACTION_DOWN, x + 32, y + 32);
        touch(save, MotionEvent.ACTION_MOVE, x + 132, y + 132);
        touch(save, MotionEvent.ACTION_UP, x + 132, y + 132);
        // a saved folder is loaded from storage
        categories(0);
        // On reopening, the hearts category now loads its two items from the saved folder.
        assertEquals(2, pick(row(R.id.rv_overlays, 0)::performClick).getAdapter().getItemCount());
        image(1).performClick();
        idleMainLooper();
        View second = stickers.getChildAt(1);
        // the first one's delete corner selects it, then deletes it
        tap(save, x + 100, y + 100);
        // The first tap on the moved sticker's corner selects it without deleting it.
        assertEquals(2, stickers.getChildCount());
        tap(save, x + 100, y + 100);
        assertEquals(1, stickers.getChildCount());
        // The remaining child is the second sticker, so the taps hit the first one.
        assertSame(second, stickers.getChildAt(0));

        offline();
        row(R.id.rv_bg_main_category, 0).performClick();
        // Offline, each download tool answers with its own toast.
        assertEquals("please enable internet for more overlays", ShadowToast.getTextOfLatestToast());
        row(R.id.rv_bg_main_category, 1).performClick();
        assertEquals("please enable internet for more stickers", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stickersComeFromConfig201IntoPixelStickers() {
        start();
        // Storage is granted before the unlock, so its positive button downloads without a
        // permission round.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        categories(1);
        assertEquals("Love", ((TextView) row(R.id.rv_overlays, 0).findViewById(R.id.text)).getText().toString());
        assertEquals(2, pick(row(R.id.rv_overlays, 0)::performClick).getAdapter().getItemCount());
        image(0).performClick();
        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Free Stickers!", shadowOf(unlock).getTitle().toString());
        // The download replaces the adapter, which pick() waits for.
        pick(unlock.getButton(AlertDialog.BUTTON_POSITIVE)::performClick);
        File folder = new File(Environment.getExternalStorageDirectory(), ".PixelStickers/love");
        // Downloaded stickers are written under .PixelStickers/love.
        assertTrue(new File(folder, "stk-1.png").exists() && new File(folder, "stk-2.png").exists());
        // offline, a saved sticker folder is still used
        categories(1);
        offline();
        // Categories are loaded online first; offline, the saved love folder still supplies two
        // items.
        assertEquals(2, pick(row(R.id.rv_overlays, 0)::performClick).getAdapter().getItemCount());
    }

    @Test
    public void textToolsChangeTheTextSticker() throws Exception {
        start();
        row(R.id.rv_bg_main_category, 2).performClick();
        // Text tools 1 to 8 need a text sticker; with none, each shows the same toast.
        for (int i = 1; i < 9; i++) {
            ShadowToast.reset();
            row(R.id.rv_text, i).performClick();
            assertEquals("please add text ", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(View.VISIBLE, view(R.id.rv_text).getVisibility());
        row(R.id.rv_text, 0).performClick();
        // Tool 0 adds a text sticker, default "Hello, world!", and tells how to edit it.
        assertEquals("Double tap text to edit text", ShadowToast.getTextOfLatestToast());
        StickerView sv = view(R.id.sv_main);
        TextSticker text = (TextSticker) sv.getCurrentSticker();
        assertEquals("Hello, world!", text.getText());
        edit(sv, "Hi there");
        assertEquals("Hi there", text.getText());
        edit(sv, "");
        // Empty input leaves the text unchanged.
        assertEquals("Hi there", text.getText());

        // The sticker's private paint is read by reflection to check each style.
        TextPaint paint = ReflectionHelpers.getField(text, "textPaint");
        // bold: Paint.setFakeBoldText is native, a no-op under LEGACY graphics, so it is only run here
        row(R.id.rv_text, 1).performClick();
        row(R.id.rv_text, 2).performClick();
        // Tool 2 sets italic as a -0.25 text skew.
        assertEquals(-0.25f, paint.getTextSkewX(), 0);
        row(R.id.rv_text, 3).performClick();
        // Tool 3 turns on underline.
        assertTrue(paint.isUnderlineText());

        row(R.id.rv_text, 4).performClick();
        ListView fonts = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, fonts.getAdapter().getCount());
        // The font list holds two entries, the second DejaVuSerifCondensed-Bold.
        assertEquals("DejaVuSerifCondensed-Bold", fonts.getAdapter().getItem(1));
        fonts.performItemClick(null, 1, 1);
        idleMainLooper();
        assertTrue(((ShadowLegacyTypeface) Shadow.extract(paint.getTypeface())).getFontDescription()
                .getFamilyName().contains("DejaVuSerifCondensed-Bold"));

        row(R.id.rv_text, 5).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) shadowOf(picker).getView()).getChildAt(1).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        // Picking a swatch in the color dialog and confirming turns the text red.
        assertEquals(Color.RED, paint.getColor());

        panel(6, R.id.ll_size, R.id.sb_size, 50, R.id.button_size_ok);
        // Each slider panel applies its value on OK: size 50 gives 150, shadow 80 a radius of 10,
        // opacity 120 an alpha of 100.
        assertEquals(150f, paint.getTextSize(), 0);
        panel(7, R.id.ll_shadow, R.id.sb_shadow, 80, R.id.button_shadow_ok);
        assertEquals(10f, shadowOf(paint).getShadowRadius(), 0);
        panel(8, R.id.ll_opacity, R.id.sb_opacity, 120, R.id.button_opacity_ok);
        assertEquals(100, paint.getAlpha());
    }

    /** Double-taps the text sticker and updates its text with the given input. */
    private void edit(View sv, String input) {
        tap(sv, sv.getWidth() / 2f, sv.getHeight() / 2f);
        // The clock advances 100 ms between the taps so the two count as a double tap.
        idleMainLooper(100, TimeUnit.MILLISECONDS);
        tap(sv, sv.getWidth() / 2f, sv.getHeight() / 2f);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The double tap opens the edit dialog.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.dialogEditText)).setText(input);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
    }

    private void panel(int tool, int layout, int seekBar, int progress, int ok) {
        row(R.id.rv_text, tool).performClick();
        assertEquals(View.VISIBLE, view(layout).getVisibility());
        // While a slider panel is open the text tool list is hidden; OK brings it back.
        assertEquals(View.GONE, view(R.id.rv_text).getVisibility());
        ((SeekBar) view(seekBar)).setProgress(progress);
        view(ok).performClick();
        assertEquals(View.GONE, view(layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rv_text).getVisibility());
    }

    @Test
    public void saveComposesForEffectsAndBackAsks() throws Exception {
        start();
        // The screen composes the edited image into this static field when created.
        Bitmap edited = BackgroundsActivity.composedBitmap;
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        // No dismisses the back dialog and keeps the screen open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || activity.isFinishing());

        // a bitmap sticker from a saved overlay folder and a text sticker
        File folder = new File(Environment.getExternalStorageDirectory(), ".PixelOverlays/hearts");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "a.png"))) {
            // A 64 by 64 PNG in the hearts folder makes that category load from storage, with no
            // download.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        categories(0);
        pick(row(R.id.rv_overlays, 0)::performClick);
        image(0).performClick();
        row(R.id.rv_bg_main_category, 2).performClick();
        row(R.id.rv_text, 0).performClick();
        idleMainLooper();

        // Save composes a new bitmap the size of the edited one, hands it to SaveBitmapService,
        // opens Effects and finishes.
        row(R.id.rv_bg_main_category, 3).performClick();
        Bitmap saved = BackgroundsActivity.composedBitmap;
        assertNotSame(edited, saved);
        assertSame(saved, SaveBitmapService.pendingBitmap);
        assertEquals(edited.getWidth(), saved.getWidth());
        assertEquals(edited.getHeight(), saved.getHeight());
        assertEquals(EffectsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // no frame or handles: the text view takes no touch, the sticker's delete corner only selects it
        ViewGroup save = view(R.id.fl_save);
        float x = (save.getWidth() - 64) / 2f, y = (save.getHeight() - 64) / 2f;
        // The text view does not take a touch in its middle once saved.
        assertFalse(touch(view(R.id.sv_main), MotionEvent.ACTION_DOWN, save.getWidth() / 2f, save.getHeight() / 2f));
        // (x, y) is the centred sticker's top-left corner; the tap leaves its sticker in place.
        tap(save, x, y);
        assertEquals(1, ((ViewGroup) view(R.id.fl_stickers)).getChildCount());

        activity = Robolectric.buildActivity(BackgroundsActivity.class, intent).setup().get();
        activity.onBackPressed();
        Dialog back = ShadowDialog.getLatestDialog();
        // Yes on the back dialog finishes the screen.
        back.findViewById(R.id.btn_yes).performClick();
        assertTrue(activity.isFinishing());

        // created again without the edited image (a restarted process): it says so instead of crashing
        BackgroundsActivity.composedBitmap = null;
        Robolectric.buildActivity(BackgroundsActivity.class, intent).setup();
        assertEquals("unable to load image...", ShadowToast.getTextOfLatestToast());
    }
}
