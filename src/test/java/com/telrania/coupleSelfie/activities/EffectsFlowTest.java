/*
 * Drives the effects screen end to end under Robolectric. Each test first seeds
 * BackgroundsActivity.composedBitmap with a 300x200 image, opens the effects screen through
 * BackgroundsActivity's Save tool, then clicks views and reads private fields by reflection. The
 * first test walks every effect row and checks that each applies the tone curve from the asset
 * file its label names, then checks done and back. The second fetches border, bokeh and space
 * layers through the server dialog into folders under .Pixel, then applies, fades, hides and
 * deletes them. The third follows the composed image through FinalActivity and SaveBitmapService
 * into a JPEG in the pictures folder, with its media row and watermark.
 */
package com.telrania.coupleSelfie.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleSelfie.ImagesOffline;
import com.telrania.coupleSelfie.Loop;
import com.telrania.coupleSelfie.R;
import com.telrania.coupleSelfie.services.SaveBitmapService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The effects screen as BackgroundsActivity's Save opens it, and the final screen. */
@RunWith(RobolectricTestRunner.class)
public class EffectsFlowTest {
    /**
     * The effects screen under test, set by open(); every test calls open() first, so v() always
     * reads from a fresh activity.
     */
    private EffectsActivity a;

    /** EditActivity's Next leaves the edited image in composedBitmap; Save (tool 3) starts the effects screen. */
    private void open() {
        // Must be set before BackgroundsActivity is built, because that screen is expected to pick
        // up the edited image from this static field; 300x200 is the size the save test later
        // expects of the composed result.
        BackgroundsActivity.composedBitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        BackgroundsActivity bg = Robolectric.buildActivity(BackgroundsActivity.class).setup().get();
        // Position 3 of the tool list is Save, which starts EffectsActivity; Robolectric only
        // records the started intent, so the next line builds the activity from it.
        click(bg.findViewById(R.id.rv_bg_main_category), 3);
        a = Robolectric.buildActivity(EffectsActivity.class, shadowOf(bg).getNextStartedActivity()).setup().get();
    }

    /**
     * Scrolls so the row gets a view holder, waits until it is bound, and clicks its
     * llBgMainCategory child when the row has one, else the row itself; the row is returned so
     * callers can read its label.
     */
    private static View click(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Loop.until("item " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        View tool = item.findViewById(R.id.llBgMainCategory);
        (tool != null ? tool : item).performClick();
        return item;
    }

    /**
     * Generic so callers assign straight to the view type they need; the cast is unchecked and
     * fails only at the assignment.
     */
    private <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    @Test
    public void filtersAreFilterToolsCurvesAndDoneBakesTheRenderersBitmap() throws Exception {
        open();
        RecyclerView list = v(R.id.rv_effects);
        // The GPUImage the screen renders with; its private filter field shows which filter the
        // last click applied.
        GPUImage renderer = ReflectionHelpers.getField(a, "renderer");
        // 25 rows: Original plus 24 curve effects, which the loop below requires to be pairwise
        // different.
        assertEquals(25, list.getAdapter().getItemCount());
        Set<String> seen = new HashSet<>();
        for (int p = 0; p < 25; p++) {
            String name = ((TextView) click(list, p).findViewById(R.id.text_effect_name)).getText().toString();
            GPUImageFilter filter = ReflectionHelpers.getField(renderer, "filter");
            // Row 0 must reset to the plain GPUImageFilter class, not to a tone curve.
            if (p == 0) {
                assertEquals("Original", name);
                assertEquals(GPUImageFilter.class, filter.getClass());
            } else {
                // the curve file named by the shown effect, each file a curve of its own
                GPUImageToneCurveFilter named = new GPUImageToneCurveFilter();
                // The asset path is acv/ plus the lower-cased label, so a label reading Abc loads
                // acv/abc.acv.
                named.setFromCurveFileInputStream(a.getAssets().open("acv/" + name.toLowerCase() + ".acv"));
                PointF[][] curves = ReflectionHelpers.getField(named, "curves");
                assertTrue(name, Arrays.deepEquals(curves, ReflectionHelpers.getField(filter, "curves")));
                // Set.add returns false on a repeat, so two effects sharing one curve set fail
                // here.
                assertTrue(name, seen.add(Arrays.deepToString(curves)));
            }
        }
        // the stand-in renders nothing: give it a distinct result to bake
        Bitmap rendered = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // Done is expected to bake whatever bitmap the renderer holds; assertSame below checks it
        // is this very object, not a copy.
        renderer.setImage(rendered);
        v(R.id.image_effects_done).performClick();
        assertSame(rendered, BackgroundsActivity.composedBitmap);
        assertSame(rendered, ((BitmapDrawable) ((ImageView) v(R.id.image_main_bitmap)).getDrawable()).getBitmap());
        // Done also hides the effects list.
        assertEquals(View.GONE, list.getVisibility());

        // Back shows a confirm dialog: No only dismisses it and keeps the screen, Yes finishes the
        // activity.
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void bordersBokehAndSpaceComeFromTheirConfigsAndSavedFolders() {
        open();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so connectivity can be restored; with no active network the space tab must refuse
        // with a toast instead of opening the server dialog.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        v(R.id.image_space).performClick();
        assertEquals("please enable internet", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);

        View local = v(R.id.fl_local_content);
        RecyclerView grid = v(R.id.rv_local_content);
        ImageView border = v(R.id.image_border_bitmap), bokeh = v(R.id.image_bokeh_bitmap), alpha = v(R.id.image_start);
        int[] tabs = {R.id.image_border, R.id.image_bokeh, R.id.image_space};
        // Parallel arrays indexed by tab: the folder under .Pixel, the dialog button label and the
        // saved file prefix; the space tab stores under lighting with light-N.png names.
        String[] types = {"borders", "bokeh", "lighting"}, labels = {"Borders", "Bokeh", "Space"}, names = {"border", "bokeh", "light"};
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                // downloads that fail save nothing, so the tab asks the server again
                v(tabs[0]).performClick();
                Dialog failing = ShadowDialog.getLatestDialog();
                RecyclerView previews = failing.findViewById(R.id.rv_server_content);
                Loop.until("borders previews", () -> previews.getAdapter().getItemCount() == 2);
                // Download is clicked inside the ImagesOffline block, and the test expects the
                // dialog to close with no borders folder written.
                try (ImagesOffline off = new ImagesOffline()) {
                    failing.findViewById(R.id.button_download).performClick();
                    Loop.until("failed downloads", () -> !failing.isShowing());
                }
                // With no folder, the border tap in the loop below must go back to the server
                // dialog rather than a saved grid.
                assertFalse(new File(Environment.getExternalStorageDirectory(), ".Pixel/borders").exists());
            }
            v(tabs[i]).performClick();
            Dialog server = ShadowDialog.getLatestDialog();
            assertTrue(server.isShowing());
            assertEquals(labels[i], ((Button) server.findViewById(R.id.button_category)).getText().toString());
            RecyclerView previews = server.findViewById(R.id.rv_server_content);
            ImageView banner = server.findViewById(R.id.image_loading);
            // Both previews and the banner image must be loaded before download is clicked.
            Loop.until(types[i] + " previews", () -> previews.getAdapter().getItemCount() == 2 && banner.getDrawable() != null);
            server.findViewById(R.id.button_download).performClick();
            // After download the dialog closes and the local grid lists the two saved files.
            Loop.until(types[i] + " grid", () -> !server.isShowing() && grid.getAdapter().getItemCount() == 2);
            assertEquals(View.VISIBLE, local.getVisibility());
            String[] saved = new File(Environment.getExternalStorageDirectory(), ".Pixel/" + types[i]).list();
            Arrays.sort(saved);
            // Sorted because File.list promises no order; the names expected are prefix-1.png and
            // prefix-2.png.
            assertArrayEquals(new String[]{names[i] + "-1.png", names[i] + "-2.png"}, saved);
            // Tapping the first saved item closes the grid and applies it: a border becomes the
            // frame's background, while bokeh and space both go into the same bokeh image view and
            // reveal the alpha button.
            click(grid, 0);
            assertEquals(View.GONE, local.getVisibility());
            if (i == 0) {
                assertNotNull(((BitmapDrawable) border.getBackground()).getBitmap());
            } else {
                assertNotNull(((BitmapDrawable) bokeh.getDrawable()).getBitmap());
                assertEquals(View.VISIBLE, bokeh.getVisibility());
                assertEquals(View.VISIBLE, alpha.getVisibility());
            }
        }
        // The alpha button opens the slider; progress 90 becomes the bokeh layer's image alpha one
        // to one, and the back button closes the slider again.
        alpha.performClick();
        assertEquals(View.VISIBLE, v(R.id.ll_alpha).getVisibility());
        ((SeekBar) v(R.id.sb_alpha)).setProgress(90);
        assertEquals(90, bokeh.getImageAlpha());
        v(R.id.image_sb_back).performClick();
        assertEquals(View.GONE, v(R.id.ll_alpha).getVisibility());

        // a saved folder is used at once, even offline; delete clears that tab's layer, hide only closes
        shadowOf(cm).setActiveNetworkInfo(null);
        // Counted so the end can show that no toast, such as the offline one, appeared while saved
        // folders were used.
        int toasts = ShadowToast.shownToastCount();
        v(R.id.image_border).performClick();
        Loop.until("saved borders", () -> local.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() == 2);
        // Delete on the borders tab clears only the border background; the bokeh layer set in the
        // space round stays.
        v(R.id.image_effects_delete).performClick();
        assertNull(border.getBackground());
        assertNotNull(((BitmapDrawable) bokeh.getDrawable()).getBitmap());
        assertEquals(View.GONE, local.getVisibility());
        v(R.id.image_bokeh).performClick();
        Loop.until("saved bokeh", () -> local.getVisibility() == View.VISIBLE);
        // Hide closes the grid but keeps the layer.
        v(R.id.image_effects_hide).performClick();
        assertEquals(View.GONE, local.getVisibility());
        assertNotNull(((BitmapDrawable) bokeh.getDrawable()).getBitmap());
        // Reopening bokeh and deleting leaves a BitmapDrawable whose bitmap is null.
        v(R.id.image_bokeh).performClick();
        v(R.id.image_effects_delete).performClick();
        assertNull(((BitmapDrawable) bokeh.getDrawable()).getBitmap());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void saveComposesOpensFinalAndSavesAWatermarkedJpeg() throws Exception {
        open();
        // Whatever SaveBitmapService.pendingBitmap held after open(); done must replace it with a
        // newly composed bitmap.
        Bitmap handedOn = SaveBitmapService.pendingBitmap;
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, so the border tap cannot reach the server; done must still compose a bitmap at
        // the seeded 300x200 size.
        shadowOf(cm).setActiveNetworkInfo(null);
        v(R.id.image_border).performClick();
        v(R.id.image_effects_done).performClick();
        Bitmap composed = SaveBitmapService.pendingBitmap;
        assertNotSame(handedOn, composed);
        assertEquals(300, composed.getWidth());
        assertEquals(200, composed.getHeight());
        // Done starts FinalActivity and finishes the effects screen.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());

        FinalActivity fin = Robolectric.buildActivity(FinalActivity.class, next).setup().get();
        assertSame(composed, ((BitmapDrawable) ((ImageView) fin.findViewById(R.id.image_final)).getDrawable()).getBitmap());
        // FinalActivity starts SaveBitmapService; Robolectric only records the intent, so the test
        // runs the service itself with start id 1.
        Intent service = shadowOf(fin.getApplication()).getNextStartedService();
        Robolectric.buildService(SaveBitmapService.class, service).create().startCommand(0, 1);
        TextView path = fin.findViewById(R.id.text_saved_path);
        Loop.until("saved path", () -> path.getText().length() > 0);
        // The path label reads "Saved to " followed by the file's path.
        File file = new File(path.getText().toString().replace("Saved to ", ""));
        String folder = fin.getString(R.string.app_name);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder),
                file.getParentFile());
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // FF D8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // One MediaStore row must describe the file: JPEG type, the same display name and the
        // relative path Pictures/ plus the app name.
        try (Cursor row = fin.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            assertEquals(file.getName(), row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
            assertEquals(Environment.DIRECTORY_PICTURES + "/" + folder,
                    row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
        }
        // the mark at half size (240x60 -> 120x30), over black, fills the bottom-right corner: just inside
        // its top-left and bottom-right corners it is the mark, just left of it and above it the image
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        Bitmap mark = BitmapFactory.decodeResource(fin.getResources(), R.drawable.image_water_mark);
        assertEquals(300, saved.getWidth());
        // The value a mark pixel takes when blended over black: its red scaled by its alpha, so
        // red 200 at alpha 128 gives 100.
        int light = Color.red(mark.getPixel(6, 6)) * Color.alpha(mark.getPixel(6, 6)) / 255;
        // At half size the mark spans x 180 to 299 and y 170 to 199; the inside points sit 3
        // pixels in from its corners, and (183,173) maps back to mark pixel (6,6). The outside
        // points sit 4 pixels left of and above the mark, and the tolerance of 8 allows for JPEG
        // loss.
        int[][] inside = {{183, 173}, {296, 196}}, outside = {{176, 173}, {183, 166}};
        for (int[] p : inside) assertEquals(light, Color.green(saved.getPixel(p[0], p[1])), 8);
        for (int[] p : outside) assertEquals(0, Color.green(saved.getPixel(p[0], p[1])), 8);

        // a second save asked for while the first waits in the queue: each writes its own image
        List<String> paths = new ArrayList<>();
        // Each finished save broadcasts its file path locally; the receiver collects the paths in
        // arrival order.
        LocalBroadcastManager.getInstance(fin).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                paths.add(intent.getStringExtra("android.intent.extra.PATH"));
            }
        }, new IntentFilter("android.intent.action.RECEIVE_PATH"));
        ServiceController<SaveBitmapService> twice = Robolectric.buildService(SaveBitmapService.class).create();
        // Pausing the service's worker looper queues both start commands before either runs.
        Looper worker = ReflectionHelpers.getField(twice.get(), "mServiceLooper");
        shadowOf(worker).pause();
        twice.withIntent(new Intent(service)).startCommand(0, 2);
        // Swapped to a 100-pixel image between the two starts, so widths 300 then 100 show that
        // each save keeps the bitmap that was pending when it was asked for.
        SaveBitmapService.pendingBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        twice.withIntent(new Intent(service)).startCommand(0, 3);
        shadowOf(worker).unPause();
        Loop.until("two more saves", () -> paths.size() == 2);
        assertEquals(300, BitmapFactory.decodeFile(paths.get(0)).getWidth());
        assertEquals(100, BitmapFactory.decodeFile(paths.get(1)).getWidth());
    }
}
