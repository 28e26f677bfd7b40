/*
 * Applies a second editing stage to the bitmap held in BackgroundsActivity.composedBitmap: GPU
 * colour filters on one tab, and border, bokeh and space overlays on three others. Filter choices
 * arrive from EffectsAdapter through onEffectSelected and are rendered by GPUImage onto the GL
 * surface, and pressing done there writes the filtered result back into composedBitmap. For
 * overlay tabs, effectType names the category, which picks both the folder under /.Pixel/ on
 * external storage and the JSON array key. loadEffectsContent shows files saved in that folder, or
 * else queries Parse for a JSON URL, fetches it with Volley and lists thumbnails in a server
 * dialog whose download button saves every image into the folder and then shows the local grid.
 * Pressing done on an overlay tab snapshots the save layout into SaveBitmapService.pendingBitmap
 * and moves on to FinalActivity, after an interstitial ad when one has loaded.
 */
package com.telrania.coupleSelfie.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.coupleSelfie.MyApplication;
import com.telrania.coupleSelfie.R;
import com.telrania.coupleSelfie.services.SaveBitmapService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.selfie.app.adapters.EffectsAdapter;
import com.selfie.app.listeners.OnEffectSelectedListener;
import shared.photo.editor.data.model.CategoryItem;
import com.selfie.app.utils.FilterTools;
import app.ui.touch.ImageTouchListener;
import com.squareup.picasso.Picasso;

import lib.session.tracker.SessionTracker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectsActivity extends AppCompatActivity implements OnEffectSelectedListener {
    /**
     * Index i of this array serves effect list position i + 1, because onEffectSelected keeps
     * position 0 for the unfiltered image; for example position 3 reads filterTypes[2],
     * ACV_DANLAN.
     */
    private final FilterTools.FilterType[] filterTypes =
            {FilterTools.FilterType.ACV_FUGU, FilterTools.FilterType.ACV_DANHUANG, FilterTools.FilterType.ACV_DANLAN, FilterTools.FilterType.ACV_AIMEI,
                    FilterTools.FilterType.ACV_GAOLENG, FilterTools.FilterType.ACV_HUAIJIU, FilterTools.FilterType.ACV_JIAOPIAN,
                    FilterTools.FilterType.ACV_KEAI, FilterTools.FilterType.ACV_LOMO, FilterTools.FilterType.ACV_MORENJIAQIANG, FilterTools.FilterType.ACV_NUANXIN,
                    FilterTools.FilterType.ACV_QINGXIN, FilterTools.FilterType.ACV_RIXI, FilterTools.FilterType.ACV_WENNUAN,
                    FilterTools.FilterType.ACV_CURVES01, FilterTools.FilterType.ACV_CURVES02, FilterTools.FilterType.ACV_CURVES03, FilterTools.FilterType.ACV_AQUA,
                    FilterTools.FilterType.ACV_ARROW, FilterTools.FilterType.ACV_BERRY, FilterTools.FilterType.ACV_GREEN, FilterTools.FilterType.ACV_MIXED,
                    FilterTools.FilterType.ACV_YELLOW, FilterTools.FilterType.ACV_ZEEBRA};
    private RecyclerView effectsRecycler, serverRecycler, localRecycler;
    private ImageView effectsTab, borderTab, bokehTab, spaceTab;
    private TextView effectsLabel, borderLabel, bokehLabel, spaceLabel;
    private int screenWidth, selectedColor, unselectedColor;
    private GPUImage renderer;
    private ImageView mainImage, borderImage, bokehImage, doneButton, loadingImage;
    private ImageTouchListener touchListener;
    private SurfaceView glSurface;
    private Dialog serverDialog;
    private Button categoryButton;
    /**
     * Index-aligned download lists filled by parseEffectsJson and cleared by fetchEffectsJson;
     * SaveEffectsTask pairs the URL at index i with the name at index i to build each saved file
     * name.
     */
    private final ArrayList<String> effectNames = new ArrayList<>(), effectImageUrls = new ArrayList<>();
    private ServerContentAdapter serverAdapter;
    /**
     * Result of the last folder scan, written on the LocalLoadTask background thread and read by
     * LocalContentAdapter after onPostExecute; null when the category folder does not exist.
     */
    private File[] localFiles;
    private FrameLayout localContainer;
    private LocalContentAdapter localAdapter;
    private LocalLoadTask localLoadTask;
    private SaveEffectsTask saveTask;
    /**
     * Parse refCode of the last chosen overlay category, set by each overlay tab handler before
     * loadEffectsContent passes it on.
     */
    private int pendingRefCode;
    /**
     * Category of the current overlay tab (borders, bokeh or lighting), used as folder name under
     * /.Pixel/, JSON array key and dialog label switch; it stays null until an overlay tab is
     * first opened.
     */
    private String effectType;
    private LinearLayout alphaLayout;
    private ImageView alphaButton;
    private TextView lineText;
    private FrameLayout saveLayout;
    private InterstitialAd effectAd, stickerAd;
    /**
     * One entry per element of the fetched JSON array, shown by ServerContentAdapter and cleared
     * in requestServerEffects before each new query.
     */
    private final ArrayList<CategoryItem> serverItems = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving at once; the dialog cannot be cancelled,
        // so only the no button (dismiss) or the yes button (finish the activity) closes it.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.back_custom_dialog);
        dialog.setCancelable(false);
        Button btnNo = dialog.findViewById(R.id.btn_no);
        Button btnYes = dialog.findViewById(R.id.btn_yes);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EffectsActivity.this.finish();
            }
        });
        dialog.show();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_effects);
        // Screen width is kept for EffectViewHolder, which sizes grid cells to a third of it.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        effectsRecycler = findViewById(R.id.rv_effects);
        effectsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter reports taps back to this activity through onEffectSelected.
        effectsRecycler.setAdapter(new EffectsAdapter(getLayoutInflater(), this));
        effectsTab = findViewById(R.id.image_effects);
        effectsTab.setOnClickListener(view -> onEffectsTabClick(view));
        borderTab = findViewById(R.id.image_border);
        borderTab.setOnClickListener(view -> onBorderTabClick(view));
        bokehTab = findViewById(R.id.image_bokeh);
        bokehTab.setOnClickListener(view -> onBokehTabClick(view));
        spaceTab = findViewById(R.id.image_space);
        spaceTab.setOnClickListener(view -> onSpaceTabClick(view));
        effectsLabel = findViewById(R.id.text_effects);
        borderLabel = findViewById(R.id.text_border);
        bokehLabel = findViewById(R.id.text_bokeh);
        spaceLabel = findViewById(R.id.text_space);
        selectedColor = getResources().getColor(R.color.colorPrimary);
        unselectedColor = getResources().getColor(R.color.black);
        // -1 matches no case in highlightTab, so this only paints all four tabs unselected;
        // onEffectsTabClick at the end of onCreate then highlights the first.
        highlightTab(-1);
        borderImage = findViewById(R.id.image_border_bitmap);
        bokehImage = findViewById(R.id.image_bokeh_bitmap);
        bokehImage.setOnTouchListener(touchListener);
        mainImage = findViewById(R.id.image_main_bitmap);
        mainImage.setImageBitmap(BackgroundsActivity.composedBitmap);
        // Sizes the overlay views to the measured size of the main image once it is laid out, so
        // border, bokeh and saved area line up with the picture.
        mainImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the listener runs for one pass only.
                mainImage.getViewTreeObserver().removeOnPreDrawListener(this);
                FrameLayout.LayoutParams params = new
                        FrameLayout.LayoutParams(mainImage.getMeasuredWidth(), mainImage.getMeasuredHeight());
                params.gravity = Gravity.CENTER;
                borderImage.setLayoutParams(params);
                bokehImage.setLayoutParams(params);
                saveLayout.setLayoutParams(params);
                // Returning false cancels this draw pass, so the frame is drawn again with the new
                // layout params.
                return false;
            }
        });
        // One touch listener instance is moved between mainImage and bokehImage by the tab
        // handlers, so only one of the two is draggable at a time.
        touchListener = new ImageTouchListener();
        mainImage.setOnTouchListener(touchListener);
        glSurface = findViewById(R.id.sv_effects);
        // GPUImage draws composedBitmap on the GL surface and renders it again whenever
        // onEffectSelected sets a filter.
        renderer = new GPUImage(this);
        renderer.setGLSurfaceView((GLSurfaceView) glSurface);
        renderer.setImage(BackgroundsActivity.composedBitmap);
        // CENTER_INSIDE keeps the whole image visible inside the surface without cropping.
        renderer.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        doneButton = findViewById(R.id.image_effects_done);
        doneButton.setOnClickListener(view -> onDoneClick(view));
        // The server dialog is built once here and reused; requestServerEffects shows it and fills
        // its grid, while SaveEffectsTask and a failed JSON fetch dismiss it.
        serverDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        serverDialog.setContentView(R.layout.dialog_effects_server);
        loadingImage = serverDialog.findViewById(R.id.image_loading);
        categoryButton = serverDialog.findViewById(R.id.button_category);
        serverRecycler = serverDialog.findViewById(R.id.rv_server_content);
        serverRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        serverAdapter = new ServerContentAdapter();
        serverRecycler.setAdapter(serverAdapter);
        Button downloadButton = serverDialog.findViewById(R.id.button_download);
        downloadButton.setOnClickListener(view -> onDownloadClick(view));
        localContainer = findViewById(R.id.fl_local_content);
        localRecycler = findViewById(R.id.rv_local_content);
        localRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        localAdapter = new LocalContentAdapter();
        localRecycler.setAdapter(localAdapter);
        ImageView deleteButton = findViewById(R.id.image_effects_delete);
        deleteButton.setOnClickListener(view -> onDeleteClick(view));
        ImageView hideButton = findViewById(R.id.image_effects_hide);
        hideButton.setOnClickListener(view -> onHideClick(view));
        alphaLayout = findViewById(R.id.ll_alpha);
        alphaButton = findViewById(R.id.image_start);
        alphaButton.setOnClickListener(view -> onAlphaClick(view));
        ImageView backButton = findViewById(R.id.image_sb_back);
        backButton.setOnClickListener(view -> onAlphaBackClick(view));
        SeekBar alphaSeek = findViewById(R.id.sb_alpha);
        // Progress goes straight to setImageAlpha, which takes 0 to 255, so 0 makes the bokeh
        // overlay fully transparent.
        alphaSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bokehImage.setImageAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        lineText = findViewById(R.id.text_line);
        saveLayout = findViewById(R.id.fl_save);
        // Two interstitials are loaded up front: effectAd leads into FinalActivity from
        // showFinalScreen, and stickerAd requests a new ad and reloads the category content when
        // closed.
        effectAd = new InterstitialAd(getApplicationContext());
        effectAd.setAdUnitId(getResources().getString(R.string.ad_mob_full));
        effectAd.loadAd(new AdRequest.Builder().build());
        stickerAd = new InterstitialAd(getApplicationContext());
        stickerAd.setAdUnitId(getResources().getString(R.string.ad_mob_sticker_full));
        stickerAd.loadAd(new AdRequest.Builder().build());
        setupAdListener();
        setupStickerAdListener();
        // Opens on the effects tab so the GL surface and filter list are visible first.
        onEffectsTabClick(effectsTab);
    }

    @Override
    protected void onDestroy() {
        // Adapters are detached and unfinished tasks cancelled because the inner adapters and
        // tasks all hold a reference to this activity.
        if (effectsRecycler != null) effectsRecycler.setAdapter(null);
        if (serverRecycler != null) serverRecycler.setAdapter(null);
        if (localRecycler != null) localRecycler.setAdapter(null);
        if (localLoadTask != null) {
            if (!localLoadTask.isCancelled()) localLoadTask.cancel(true);
            localLoadTask = null;
        }
        if (saveTask != null) {
            if (!saveTask.isCancelled()) saveTask.cancel(true);
            saveTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // SessionTracker is told of each pause and resume in step with the activity lifecycle.
        SessionTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionTracker.onResume(this);
    }

    @Override
    public void onEffectSelected(int position) {
        if (position >= 0) {
            try {
                GPUImageFilter rendererFilter;
                // Position 0 restores the original image with a pass-through shader
                if (position == 0) {
                    rendererFilter = new GPUImageFilter(
                            "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 " +
                                    "textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    " +
                                    "textureCoordinate = inputTextureCoordinate.xy;\n}",
                            "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid " +
                                    "main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);" +
                                    "\n}");
                } else {
                    rendererFilter = FilterTools.createFilter(this, filterTypes[position - 1]);
                }
                renderer.setFilter(rendererFilter);
            } catch (Exception e) {
                Toast.makeText(this, "Failed to apply effects", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the GL surface with the filter list and reloads composedBitmap into the renderer, so a
     * filter written back by done becomes the base for the next one.
     */
    private void onEffectsTabClick(View view) {
        highlightTab(0);
        resetViews();
        glSurface.setVisibility(View.VISIBLE);
        effectsRecycler.setVisibility(View.VISIBLE);
        lineText.setVisibility(View.VISIBLE);
        doneButton.setImageResource(R.drawable.done);
        renderer.setImage(BackgroundsActivity.composedBitmap);
    }

    /**
     * Border tab: the main image keeps the drag listener and the overlay loses it, as a border is
     * set as the background of borderImage.
     */
    private void onBorderTabClick(View view) {
        highlightTab(1);
        resetViews();
        effectType = "borders";
        pendingRefCode = 294;
        loadEffectsContent();
        mainImage.setOnTouchListener(touchListener);
        bokehImage.setOnTouchListener(null);
    }

    /**
     * Bokeh and space tabs move the drag listener to the bokeh overlay so it can be placed over a
     * main image that no longer moves.
     */
    private void onBokehTabClick(View view) {
        highlightTab(2);
        resetViews();
        effectType = "bokeh";
        pendingRefCode = 295;
        loadEffectsContent();
        mainImage.setOnTouchListener(null);
        bokehImage.setOnTouchListener(touchListener);
    }

    /**
     * Uses the category name lighting for folder and JSON key, while the server dialog labels it
     * Space.
     */
    private void onSpaceTabClick(View view) {
        highlightTab(3);
        resetViews();
        effectType = "lighting";
        pendingRefCode = 296;
        loadEffectsContent();
        mainImage.setOnTouchListener(null);
        bokehImage.setOnTouchListener(touchListener);
    }

    /**
     * The filter list is visible only on the effects tab, so there done writes the current filter
     * into composedBitmap and hides the GL surface; on an overlay tab it captures the composed
     * layout and moves on.
     */
    private void onDoneClick(View view) {
        if (effectsRecycler.getVisibility() == View.VISIBLE) {
            captureMainBitmap();
            resetViews();
        } else {
            showFinalScreen();
        }
    }

    /**
     * Starts a fresh download task for the full server list, since the dialog's thumbnails cannot
     * be picked one by one.
     */
    private void onDownloadClick(View view) {
        if (saveTask != null) {
            saveTask = null;
        }
        saveTask = new SaveEffectsTask();
        saveTask.execute();
    }

    /**
     * Removes the overlay the current category drives, either the border background or the bokeh
     * image, then hides the grid.
     */
    private void onDeleteClick(View view) {
        if (effectType.equalsIgnoreCase("borders")) {
            borderImage.setBackground(null);
        } else {
            bokehImage.setImageBitmap(null);
        }
        localContainer.setVisibility(View.GONE);
    }

    private void onHideClick(View view) {
        localContainer.setVisibility(View.GONE);
    }

    private void onAlphaClick(View view) {
        alphaLayout.setVisibility(View.VISIBLE);
    }

    private void onAlphaBackClick(View view) {
        alphaLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the same folder path as isEffectFolderPresent and saveEffectBitmap, so downloads land
     * where this scan looks; listFiles can also return null on an I/O error, which the adapter
     * counts as empty.
     */
    private void scanLocalFiles() {
        File folder = new File(Environment.getExternalStorageDirectory().toString() + "/.Pixel/" + effectType);
        if (folder.exists()) {
            // If the folder is missing, the grid is left empty, not with another category's
            // files. This runs on the background thread, and the result is read in onPostExecute.
            localFiles = folder.listFiles();
        } else {
            localFiles = null;
        }
    }

    /**
     * Scans the category folder off the main thread behind a non-cancelable progress dialog, then
     * refreshes the local grid from the new localFiles.
     */
    @SuppressLint("StaticFieldLeak")
    private class LocalLoadTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            scanLocalFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            localAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EffectsActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("loading...");
            progressDialog.show();
        }
    }

    /**
     * Shows the local grid container before the scan so the progress dialog appears over it; each
     * call creates a new task, as an AsyncTask can be executed only once.
     */
    private void loadLocalContent() {
        localContainer.setVisibility(View.VISIBLE);
        if (localLoadTask != null) {
            localLoadTask = null;
        }
        localLoadTask = new LocalLoadTask();
        localLoadTask.execute();
    }

    /**
     * Expects top-level imageUrl and banner strings plus an array named after effectType; each
     * relative path gets imageUrl as prefix, so base B and image x.png give Bx.png, and the banner
     * becomes the dialog's loading image.
     */
    private void parseEffectsJson(JSONObject jsonObject) {
        try {
            String imageBaseUrl = jsonObject.getString("imageUrl");
            String bannerImage = jsonObject.getString("banner");
            Picasso.with(this).load(imageBaseUrl + bannerImage).into(loadingImage);
            JSONArray jsonArray = jsonObject.getJSONArray(effectType);
            // Every element adds one CategoryItem, but a name or URL enters the download lists
            // only when its key is present.
            for (int i = 0; i < jsonArray.length(); i++) {
                CategoryItem serverItem = new CategoryItem();
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj.has("name")) {
                    String val = obj.getString("name");
                    serverItem.setName(val);
                    effectNames.add(val);
                }
                if (obj.has("changeTag")) {
                    String val = obj.getString("changeTag");
                    serverItem.setChangeTag(val);
                }
                if (obj.has("image")) {
                    String val = obj.getString("image");
                    serverItem.setImage(imageBaseUrl + val);
                    effectImageUrls.add(imageBaseUrl + val);
                }
                if (obj.has("productId")) {
                    String val = obj.getString("productId");
                    serverItem.setProductId(val);
                }
                serverItems.add(serverItem);
            }
            serverAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse callback: on success it reads the URL of the jsonFile column and starts the JSON
     * fetch; a Parse error does nothing, so the dialog stays open and empty.
     */
    private void onEffectsQueried(ParseObject object, ParseException e) {
        if (e == null) {
            try {
                ParseFile parseFile = (ParseFile) object.get("jsonFile");
                fetchEffectsJson(parseFile.getUrl());
            } catch (Exception ex) {
                try {
                    ex.printStackTrace();
                } catch (IllegalStateException ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    private void fetchEffectsJson(String jsonUrl) {
        // The name and URL lists are cleared only when a new JSON fetch starts. Volley delivers
        // the response on the main thread, so parseEffectsJson can update the adapter directly.
        // On an error the empty server dialog closes with a toast.
        effectNames.clear();
        effectImageUrls.clear();
        JsonObjectRequest jsonObjectRequest = new
                JsonObjectRequest(Request.Method.GET, jsonUrl, null, response ->
                parseEffectsJson(response), error -> {
            serverDialog.dismiss();
            Toast.makeText(this, "unable to download, Please try again...", Toast.LENGTH_SHORT).show();
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @SuppressLint("SetTextI18n")
    private void requestServerEffects(int refCode) {
        serverDialog.show();
        switch (effectType) {
            case "borders":
                categoryButton.setText("Borders");
                break;
            case "bokeh":
                categoryButton.setText("Bokeh");
                break;
            case "lighting":
                categoryButton.setText("Space");
                break;
        }
        serverItems.clear();
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", refCode);
            // Runs in the background; its result reaches onEffectsQueried, which chains to
            // fetchEffectsJson and then parseEffectsJson.
            query.getFirstInBackground((object, e) -> onEffectsQueried(object, e));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadEffectsContent() {
        // A local category folder takes precedence. Once a download has saved into it, the server
        // is not queried again for that category, even when online.
        if (isEffectFolderPresent()) {
            loadLocalContent();
        } else if (isNetworkAvailable()) {
            requestServerEffects(pendingRefCode);
        } else {
            Toast.makeText(this, "please enable internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Blocking HTTP GET decoded straight into a bitmap, so it must run off the main thread as
     * SaveEffectsTask does; when the stream is not an image, decodeStream returns null and this
     * returns null without the toast, which only follows an exception.
     */
    private Bitmap downloadBitmap(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Called from a background task, so the toast has to go through the UI thread
        runOnUiThread(() -> Toast.makeText(this, "unable to download, Please try again...", Toast.LENGTH_SHORT).show());
        return null;
    }

    private void saveEffectBitmap(String imageName, Bitmap bitmap, String fileType) {
        // A failed download writes nothing, so no folder is made that would hide the server.
        if (bitmap == null) {
            return;
        }
        // Writes the bitmap as imageName.png in /.Pixel/fileType, creating the folder and any
        // missing parents first.
        String base_path = Environment.getExternalStorageDirectory().toString() + "/.Pixel/" + fileType;
        File dir = new File(base_path);
        dir.mkdirs();
        try {
            File file = new File(base_path, imageName + ".png");
            // Canonical paths keep the file inside the category folder; a server name such as ../x
            // resolves outside it and is skipped without writing.
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return;
            }
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, "no space available, free up storage", Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Downloads and saves each server image in list order behind a non-cancelable progress dialog,
     * then switches to the local grid.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveEffectsTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            // A failed download skips only that file, and the loop goes on with the rest.
            for (int i = 0; i < effectImageUrls.size(); i++) {
                Bitmap bitmap = downloadBitmap(effectImageUrls.get(i));
                saveEffectBitmap(effectNames.get(i), bitmap, effectType);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // After the downloads, the category folder exists unless all of them failed, and the
            // local grid is shown in place of the server dialog.
            progressDialog.dismiss();
            serverDialog.dismiss();
            loadLocalContent();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(EffectsActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        boolean networkStatus = false;
        ConnectivityManager connectivity =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                networkStatus = true;
            }
        }
        return networkStatus;
    }

    /**
     * Existence alone decides between local and server content, even when the folder is empty.
     */
    private boolean isEffectFolderPresent() {
        File folder = new File(Environment.getExternalStorageDirectory().toString() + "/.Pixel/" +
                effectType);
        return folder.exists();
    }

    /**
     * Reads back the GPU-rendered frame with the filter applied and stores it as the shared
     * composedBitmap, so later tabs and the save step work on the filtered image.
     */
    private void captureMainBitmap() {
        Bitmap captureBitmap = renderer.getBitmapWithFilterApplied();
        BackgroundsActivity.composedBitmap = captureBitmap;
        mainImage.setImageBitmap(captureBitmap);
    }

    /**
     * Resets all four tabs and labels to the unselected colour, then colours the one at index 0 to
     * 3 (effects, border, bokeh, space); any other value leaves all unselected.
     */
    private void highlightTab(int tab) {
        effectsTab.setColorFilter(unselectedColor);
        borderTab.setColorFilter(unselectedColor);
        bokehTab.setColorFilter(unselectedColor);
        spaceTab.setColorFilter(unselectedColor);
        effectsLabel.setTextColor(unselectedColor);
        borderLabel.setTextColor(unselectedColor);
        bokehLabel.setTextColor(unselectedColor);
        spaceLabel.setTextColor(unselectedColor);
        switch (tab) {
            case 0:
                effectsTab.setColorFilter(selectedColor);
                effectsLabel.setTextColor(selectedColor);
                break;
            case 1:
                borderTab.setColorFilter(selectedColor);
                borderLabel.setTextColor(selectedColor);
                break;
            case 2:
                bokehTab.setColorFilter(selectedColor);
                bokehLabel.setTextColor(selectedColor);
                break;
            case 3:
                spaceTab.setColorFilter(selectedColor);
                spaceLabel.setTextColor(selectedColor);
                break;
        }
    }

    private void showFinalScreen() {
        // The drawing cache is copied with createBitmap before the cache is disabled, since
        // disabling it releases the cached bitmap.
        saveLayout.setDrawingCacheEnabled(true);
        Bitmap finalBitmap = Bitmap.createBitmap(saveLayout.getDrawingCache());
        saveLayout.setDrawingCacheEnabled(false);
        SaveBitmapService.pendingBitmap = finalBitmap;
        // When the ad is loaded, FinalActivity starts only from its onAdClosed listener; otherwise
        // it starts here, and either path finishes this activity.
        if (effectAd.isLoaded()) {
            effectAd.show();
        } else {
            Intent finalScreen = new Intent(this, FinalActivity.class);
            startActivity(finalScreen);
            finish();
        }
    }

    /**
     * Hides every tab-specific view and shows the save icon on done; onEffectsTabClick turns the
     * effects views back on and restores the done icon, while overlay tabs leave them hidden.
     */
    private void resetViews() {
        glSurface.setVisibility(View.GONE);
        effectsRecycler.setVisibility(View.GONE);
        localContainer.setVisibility(View.GONE);
        alphaLayout.setVisibility(View.GONE);
        alphaButton.setVisibility(View.GONE);
        lineText.setVisibility(View.GONE);
        doneButton.setImageResource(R.drawable.save_iconn);
    }

    /**
     * Continues to FinalActivity once the interstitial shown by showFinalScreen is closed.
     */
    private void setupAdListener() {
        effectAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent finalScreen = new Intent(EffectsActivity.this, FinalActivity.class);
                startActivity(finalScreen);
                finish();
            }
        });
    }

    /**
     * When the sticker interstitial closes, a new one is requested for next time and the current
     * category's content is loaded.
     */
    private void setupStickerAdListener() {
        stickerAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                stickerAd.loadAd(new AdRequest.Builder().build());
                loadEffectsContent();
            }
        });
    }

    /**
     * Server thumbnails are preview only; tapping one shows a hint pointing to the download
     * button.
     */
    private class ServerContentAdapter extends RecyclerView.Adapter<EffectViewHolder> {

        @Override
        public void onBindViewHolder(EffectViewHolder holder, int position) {
            if (serverItems.size() > 0) {
                Picasso.with(EffectsActivity.this).load(serverItems.get(position).
                        getImage()).into(holder.imageItem);
                holder.layoutItem.setOnClickListener(v -> showSelectHint(v));
            }
        }

        private void showSelectHint(View view) {
            Toast.makeText(EffectsActivity.this, "please click on download button to apply",
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EffectViewHolder(getLayoutInflater().inflate
                    (R.layout.item_rv_server_or_local_content, parent, false));
        }

        @Override
        public int getItemCount() {
            return serverItems.size();
        }
    }

    /**
     * Lists the files from the last scan; tapping one applies it to the overlay for effectType.
     */
    private class LocalContentAdapter extends RecyclerView.Adapter<EffectViewHolder> {

        @Override
        public void onBindViewHolder(EffectViewHolder holder, int position) {
            if (localFiles.length > 0) {
                Picasso.with(EffectsActivity.this).load(localFiles[position]).into(holder.imageItem);
                holder.layoutItem.setOnClickListener(view -> onLocalItemClick(holder, view));
            }
        }

        /**
         * Reads the file at the holder's current adapter position at click time; borders become
         * the background drawable of borderImage, while other categories set the bokeh image, make
         * it visible and show the alpha button for the opacity slider.
         */
        private void onLocalItemClick(EffectViewHolder holder, View view) {
            Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf
                    (localFiles[holder.getAdapterPosition()]));
            if (effectType.equalsIgnoreCase("borders")) {
                borderImage.setBackground(new BitmapDrawable(EffectsActivity.this.getResources(), bitmap));
                localContainer.setVisibility(View.GONE);
            } else {
                bokehImage.setImageBitmap(bitmap);
                localContainer.setVisibility(View.GONE);
                bokehImage.setVisibility(View.VISIBLE);
                alphaButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EffectViewHolder(getLayoutInflater().inflate
                    (R.layout.item_rv_server_or_local_content, parent, false));
        }

        @Override
        public int getItemCount() {
            // A null scan result counts as zero items, so onBindViewHolder is never reached with
            // null localFiles.
            return localFiles != null ? localFiles.length : 0;
        }
    }

    /**
     * Square cells a third of the screen wide fill the three-column grids; for example a 1080 px
     * screen gives 360 px cells with 10 px padding around the image.
     */
    private class EffectViewHolder extends RecyclerView.ViewHolder {

        final LinearLayout layoutItem;
        final ImageView imageItem;

        EffectViewHolder(View itemView) {
            super(itemView);
            layoutItem = itemView.findViewById(R.id.ll_rv_server_content);
            imageItem = itemView.findViewById(R.id.image_rv_server_content);
            ViewGroup.LayoutParams itemParams =
                    new ViewGroup.LayoutParams(screenWidth / 3, screenWidth / 3);
            layoutItem.setLayoutParams(itemParams);
            imageItem.setPadding(10, 10, 10, 10);
        }
    }
}
