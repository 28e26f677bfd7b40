/*
 * Lets the user decorate the static composedBitmap with bitmap overlays, bitmap stickers and
 * editable text stickers, then captures the result and passes it to the next screen. The overlay
 * and sticker catalogues come from Parse AppXML records whose attached JSON files are fetched with
 * Volley. A chosen pack is downloaded to external storage and then decoded back from disk into a
 * grid. One RecyclerView, overlaysList, is reused for four kinds of content, chosen by the mode of
 * the ItemAdapter attached to it. A category click sets storagePath, categoryFolder,
 * showingStickers and selectedIndex, and the later fetch, download, load and permission callbacks
 * read them, so such a click must come before any of those callbacks run.
 */
package com.telrania.coupleSelfie.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.coupleSelfie.MyApplication;
import com.telrania.coupleSelfie.R;
import com.telrania.coupleSelfie.TextSticker.StickerView;
import com.telrania.coupleSelfie.services.SaveBitmapService;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import lib.session.tracker.SessionTracker;
import shared.photo.editor.data.model.CategoryItem;
import shared.photo.editor.data.model.OverlayCategory;
import shared.photo.editor.data.model.StickerCategory;
import shared.photo.editor.sticker.DeleteIconEvent;
import shared.photo.editor.sticker.FlipHorizontallyEvent;
import shared.photo.editor.sticker.FlipVerticallyEvent;
import shared.photo.editor.sticker.FontAdapter;
import shared.photo.editor.sticker.FontHelper;
import shared.photo.editor.sticker.Sticker;
import shared.photo.editor.sticker.StickerIcon;
import shared.photo.editor.sticker.TextSticker;
import shared.photo.editor.sticker.ZoomIconEvent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundsActivity extends AppCompatActivity {
    /**
     * Bottom toolbar icons. Their order must match toolNames and the position cases in
     * MainCategoryAdapter.onCategoryClicked: 0 overlays, 1 stickers, 2 text, 3 save.
     */
    private final int[] mainIcons = {
            R.drawable.icon_overlays,
            R.drawable.icon_stickers,
            R.drawable.icon_text,
            R.drawable.icon_save
    };

    /**
     * Labels shown under mainIcons, indexed by the same adapter position, so both arrays must have
     * the same length.
     */
    private final String[] toolNames = {"Overlays", "Stickers", "Text", "Save"};

    /**
     * Text toolbar icons. Position n here is handled by case n in TextToolAdapter.onToolClicked,
     * and getItemCount returns this array's length.
     */
    private final int[] textToolIcons = {
            R.drawable.icon_text_add,
            R.drawable.icon_text_bold,
            R.drawable.icon_text_italic,
            R.drawable.icon_text_underline,
            R.drawable.icon_text_font,
            R.drawable.icon_text_color,
            R.drawable.icon_text_size,
            R.drawable.icon_text_shadow,
            R.drawable.icon_text_opacity
    };

    /**
     * Tint for the highlighted toolbar cell; unselectedColor tints the rest. Both are read in
     * MainCategoryAdapter.onBindViewHolder.
     */
    private int selectedColor;
    private int unselectedColor;
    /**
     * Display width in pixels, used to give each of the four toolbar cells a quarter of the
     * screen.
     */
    private int screenWidth;
    private RecyclerView mainCategoryList;
    /**
     * Holds one bitmap StickerView child per added overlay or sticker image. The code here casts
     * every child to that type, so nothing else may be added to it.
     */
    private FrameLayout stickerContainer;
    /**
     * Panel holding overlaysList. It is shown when a grid has content and hidden before a pack is
     * loaded or fetched.
     */
    private LinearLayout overlayLayout;
    /**
     * Single three-column grid reused for categories, remote items and local bitmaps; what it
     * shows depends on the mode of the ItemAdapter attached.
     */
    private RecyclerView overlaysList;
    private Dialog stickersDialog;
    private RecyclerView textList;
    private TextView textLine;
    private LinearLayout shadowLayout;
    private LinearLayout opacityLayout;
    private LinearLayout sizeLayout;
    /**
     * Static hand-off slot. onCreate reads it as the picture to decorate, and Save overwrites it
     * with the decorated capture.
     */
    public static Bitmap composedBitmap;
    /**
     * Canvas for TextSticker objects. The size, shadow, opacity and style tools act on its current
     * sticker only when that sticker is a TextSticker.
     */
    private StickerView stickerView;
    /**
     * Sample text sticker built in onCreate and replaced on each double-tap edit. applyFont reads
     * it only as a non-null check.
     */
    private TextSticker textSticker;
    /**
     * Adapter currently attached to overlaysList; a new one is created each time the grid changes
     * mode.
     */
    private ItemAdapter currentAdapter;

    /**
     * Filled once from the overlay catalogue JSON. Backs ItemAdapter mode 0 and maps a clicked
     * position to its packageId and id.
     */
    private final List<OverlayCategory> overlayCategories = new ArrayList<>();
    /**
     * Items of the opened pack, parsed from its JSON and cleared on each category click. Backs
     * mode 1 and feeds downloadUrls and downloadNames.
     */
    private final List<CategoryItem> overlayItems = new ArrayList<>();
    /**
     * Filled once from the sticker catalogue JSON; backs mode 3.
     */
    private final List<StickerCategory> stickerCategories = new ArrayList<>();
    /**
     * Bitmaps decoded from the pack folder on disk, cleared before each load. Backs mode 2, where
     * tapping a cell adds the bitmap at that position as a sticker.
     */
    private final List<Bitmap> loadedBitmaps = new ArrayList<>();

    /**
     * Parallel to downloadNames: index i in both lists describes the same item, so the two lists
     * are cleared and refilled together.
     */
    private final List<String> downloadUrls = new ArrayList<>();
    private final List<String> downloadNames = new ArrayList<>();

    private String inputText;
    private FontHelper fontHelper;
    /**
     * Folder name of the opened pack, taken from the category's packageId and appended to
     * storagePath under external storage.
     */
    private String categoryFolder;
    /**
     * Root folder of either overlays or stickers, set by the last category click. Both values
     * start and end with a slash, so plain string concatenation builds the path.
     */
    private String storagePath;
    /**
     * Position of the clicked category; applySelectedItem reads it to look up the category's id.
     */
    private int selectedIndex;
    /**
     * True after a sticker category click and false after an overlay one. Later code uses it to
     * pick the category list and the dialog text.
     */
    private boolean showingStickers;

    /**
     * Text of the double-tapped sticker, used to prefill the edit dialog.
     */
    private String currentText;

    private InterstitialAd interstitialAd;

    /**
     * Target screen set by Save. It is started either at once or after the interstitial closes.
     */
    private Intent nextIntent;
    private LinearLayout bannerContainer;
    private AdView adView;
    /**
     * The view captured on Save; onCreate sizes it to composedBitmap's exact dimensions.
     */
    private FrameLayout saveLayout;

    /**
     * Builds the toolbars and panels, starts both catalogue queries and the ads, and wires up the
     * text sticker tools. The catalogue lists fill in later from background callbacks, so tapping
     * the overlay or sticker button before they arrive opens an empty grid.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_backgrounds);

        selectedColor = getResources().getColor(R.color.colorPrimary);
        unselectedColor = getResources().getColor(R.color.black);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        mainCategoryList = findViewById(R.id.rv_bg_main_category);
        RecyclerView.Adapter mainCategoryAdapter = new MainCategoryAdapter();
        mainCategoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mainCategoryList.setAdapter(mainCategoryAdapter);
        mainCategoryAdapter.notifyDataSetChanged();

        saveLayout = findViewById(R.id.fl_save);
        ImageView mainImage = findViewById(R.id.image_bg_main_image);
        // The save area is sized to composedBitmap's exact pixel dimensions and centered. Without
        // it, e.g. after a process restart, a toast says so.
        if (composedBitmap != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(composedBitmap.getWidth(), composedBitmap.getHeight());
            layoutParams.gravity = Gravity.CENTER;
            saveLayout.setLayoutParams(layoutParams);
            mainImage.setImageBitmap(composedBitmap);
        } else {
            Toast.makeText(this, "unable to load image...", Toast.LENGTH_SHORT).show();
        }

        textLine = findViewById(R.id.text_line);
        textLine.setVisibility(View.INVISIBLE);
        stickerContainer = findViewById(R.id.fl_stickers);
        overlayLayout = findViewById(R.id.ll_overlay);

        textList = findViewById(R.id.rv_text);
        RecyclerView.Adapter textToolAdapter = new TextToolAdapter();
        textList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        textList.setAdapter(textToolAdapter);
        textToolAdapter.notifyDataSetChanged();

        stickersDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        stickersDialog.setContentView(R.layout.dialog_stickers_or_overlays);
        if (stickersDialog.getWindow() != null) {
            stickersDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.t_color)));
        }

        overlaysList = findViewById(R.id.rv_overlays);
        View hideOverlayButton = findViewById(R.id.ivHide);
        hideOverlayButton.setOnClickListener(this::hideOverlayPanel);
        // Three columns for every grid mode.
        overlaysList.setLayoutManager(new GridLayoutManager(this, 3));

        // Both catalogue requests start here so the lists can be ready by the time the overlay or
        // sticker button is tapped. Each request stops silently on failure.
        fetchOverlayCategories();
        fetchStickerCategories();

        // The interstitial is loaded up front because Save shows it only if isLoaded is already
        // true; otherwise Save moves on at once.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_mob_sticker_full));

        interstitialAd.loadAd(new AdRequest.Builder().build());
        setupInterstitialListener();

        bannerContainer = findViewById(R.id.rl_banner);

        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.ad_mob_banner));

        // Without a connection the banner slot is collapsed and the ad view is never attached or
        // loaded. This check runs only here, in onCreate.
        if (isOnline()) {
            showBannerAd();
        } else {
            bannerContainer.setVisibility(View.GONE);
        }

        stickerView = findViewById(R.id.sv_main);
        shadowLayout = findViewById(R.id.ll_shadow);
        opacityLayout = findViewById(R.id.ll_opacity);
        sizeLayout = findViewById(R.id.ll_size);

        SeekBar seekBarSize = findViewById(R.id.sb_size);
        seekBarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Text size is progress plus 100: progress 0 gives 100 and progress 50 gives 150.
                // With no text sticker selected, moving the bar changes nothing.
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    ((TextSticker) stickerView.getCurrentSticker()).setTextSize(progress + 100);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        SeekBar seekBarShadow = findViewById(R.id.sb_shadow);
        seekBarShadow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Integer division maps eight steps of progress to one shadow unit: 0 to 7 give 0,
                // 15 gives 1, 16 gives 2.
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    ((TextSticker) stickerView.getCurrentSticker()).setShadow(progress / 8);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        SeekBar seekBarOpacity = findViewById(R.id.sb_opacity);
        // Set before the listener is attached, so the bar starts full without changing any
        // sticker.
        seekBarOpacity.setProgress(255);
        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is divided by 1.2 and truncated: 255 gives 212 and 100 gives 83.
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    ((TextSticker) stickerView.getCurrentSticker()).setAlpha((int) (progress / 1.2));
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Each OK button closes its own slider panel and brings the text tool list back.
        View sizeOkButton = findViewById(R.id.button_size_ok);
        sizeOkButton.setOnClickListener(this::hideSizePanel);

        View shadowOkButton = findViewById(R.id.button_shadow_ok);
        shadowOkButton.setOnClickListener(this::hideShadowPanel);

        View opacityOkButton = findViewById(R.id.button_opacity_ok);
        opacityOkButton.setOnClickListener(this::hideOpacityPanel);

        // Four controls for the text canvas. The third constructor argument is different for each
        // one (1, 3, 0, 2), and StickerIcon interprets it.
        StickerIcon deleteIcon = new StickerIcon(ContextCompat.getDrawable(this,
                R.drawable.icon_sticker_delete),
                1);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        StickerIcon resizeIcon = new StickerIcon(ContextCompat.getDrawable(this,
                R.drawable.icon_resize),
                3);
        resizeIcon.setIconEvent(new ZoomIconEvent());

        StickerIcon flipHorizontalIcon = new StickerIcon(ContextCompat.getDrawable(this,
                R.drawable.icon_flip_horizontal),
                0);
        flipHorizontalIcon.setIconEvent(new FlipHorizontallyEvent());

        StickerIcon flipVerticalIcon = new StickerIcon(ContextCompat.getDrawable(this,
                R.drawable.icon_flip_vertical),
                2);
        flipVerticalIcon.setIconEvent(new FlipVerticallyEvent());

        // The canvas starts unlocked and constrained; Save locks it before the capture.
        stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipHorizontalIcon, flipVerticalIcon));
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        // The sample sticker is configured but not added to stickerView here. Visible text comes
        // from the add-text tool.
        textSticker = new TextSticker(this);
        fontHelper = new FontHelper(getResources());

        Drawable drawable = ContextCompat.getDrawable(this,
                R.drawable.sticker_transparent_background);
        if (drawable != null) {
            textSticker.setDrawable(drawable);
        }
        textSticker.setText("Hello, world!");
        textSticker.setTextColor(Color.BLACK);
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.resizeText();

        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(Sticker mainSticker) {

            }

            @Override
            public void onStickerClicked(Sticker mainSticker) {

            }

            @Override
            public void onStickerDeleted(Sticker mainSticker) {
            }

            @Override
            public void onStickerDoubleTapped(Sticker mainSticker) {
                // Only text stickers open the edit dialog; double taps on other stickers are
                // ignored.
                if (stickerView.getCurrentSticker() instanceof TextSticker) {

                    LayoutInflater li = LayoutInflater.from(BackgroundsActivity.this);
                    @SuppressLint("InflateParams")
                    View editTextView = li.inflate(R.layout.dialog_edit_on_double_tap, null);

                    currentText = ((TextSticker) stickerView.getCurrentSticker()).getText();

                    androidx.appcompat.app.AlertDialog.Builder builder =
                            new androidx.appcompat.app.AlertDialog.Builder(BackgroundsActivity.this);

                    builder.setView(editTextView);

                    final EditText editText = editTextView.findViewById(R.id.dialogEditText);
                    editText.setText(currentText);
                    editText.requestFocus();
                    // Non-cancelable, so the dialog closes only through its two buttons.
                    builder.setCancelable(false)
                            .setPositiveButton("Update Text", (dialog, id) -> {

                                textSticker = new TextSticker(BackgroundsActivity.this);

                                inputText = editText.getText().toString();
                                // An empty entry leaves the sticker's text unchanged. Otherwise
                                // the current sticker gets the new text and is resized before the
                                // redraw.
                                if (inputText.length() > 0) {

                                    ((TextSticker) stickerView.getCurrentSticker()).setText("" + inputText);
                                    ((TextSticker) stickerView.getCurrentSticker()).resizeText();
                                    stickerView.invalidate();
                                    float height = textSticker.getHeight();
                                    System.out.println("height of mSticker " + height);
                                }

                            })
                            .setNegativeButton("Cancel",
                                    (dialog, id) -> dialog.cancel());

                    // create an alert dialog
                    androidx.appcompat.app.AlertDialog alert = builder.create();
                    alert.show();
                }
            }

            @Override
            public void onStickerUpdated() {
                // Redraws after a text sticker changes through the canvas gestures.
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerDragFinished(Sticker mainSticker) {

            }

            @Override
            public void onStickerTouchedDown(Sticker mainSticker) {

            }

            @Override
            public void onStickerZoomFinished(Sticker mainSticker) {

            }

            @Override
            public void onStickerFlipped(Sticker mainSticker) {

            }
        });
    }

    /**
     * Wraps the bitmap in a new bitmap StickerView and deselects the existing ones, so only the
     * newest can be in edit. It then adds the view on top of the container and closes the grid.
     * The delete and edit callbacks route back to removeSticker and selectOnlySticker.
     */
    private void addBitmapView(Bitmap bitmap) {
        com.telrania.coupleSelfie.stickers.StickerView bitmapSticker = new com.telrania.coupleSelfie.stickers.StickerView(this);
        bitmapSticker.setBitmap(bitmap);
        bitmapSticker.setOperationListener(new com.telrania.coupleSelfie.stickers.StickerView.OperationListener() {
            @Override
            public void onTopClick(com.telrania.coupleSelfie.stickers.StickerView sticker) {
            }

            @Override
            public void onDeleteClick(com.telrania.coupleSelfie.stickers.StickerView sticker) {
                removeSticker(sticker);
            }

            @Override
            public void onEdit(com.telrania.coupleSelfie.stickers.StickerView sticker) {
                selectOnlySticker(sticker);
            }
        });
        for (int i = 0; i < stickerContainer.getChildCount(); ++i) {
            ((com.telrania.coupleSelfie.stickers.StickerView) stickerContainer.getChildAt(i)).setInEdit(false);
        }
        stickerContainer.addView(bitmapSticker);
        overlayLayout.setVisibility(View.GONE);
    }

    /**
     * Uses the holder's current adapter position, which matches loadedBitmaps because mode 2 binds
     * one cell per bitmap.
     */
    private void onOverlayBitmapClicked(ItemAdapter.ItemViewHolder holder, View view) {
        addBitmapView(loadedBitmaps.get(holder.getAdapterPosition()));
        overlayLayout.setVisibility(View.GONE);
    }

    /**
     * Handles a tap on a sticker category (mode 3): points storagePath and categoryFolder at that
     * pack and clears the previous items. Offline, it loads the pack from disk if the folder
     * exists and otherwise queries its item JSON. That query continues to the JSON only if the
     * device is online when the record arrives. Online, it defers to applySelectedItem, which
     * makes the same disk-or-fetch choice.
     */
    private void onStickerClicked(ItemAdapter.ItemViewHolder holder, View view) {
        storagePath = "/.PixelStickers/";
        overlayItems.clear();
        categoryFolder = stickerCategories.get(holder.getAdapterPosition()).getPackageId();
        showingStickers = true;
        if (!isOnline()) {
            if (folderExists(storagePath, categoryFolder)) {
                overlayLayout.setVisibility(View.GONE);
                new LoadImagesTask().execute(categoryFolder);
            } else {
                overlayLayout.setVisibility(View.GONE);
                // The category id is parsed as the refCode of its items record; an id that is not
                // numeric throws NumberFormatException here.
                fetchAppXml(
                        Integer.parseInt(stickerCategories.get(holder.getAdapterPosition()).getId()),
                        "stickers"
                );
            }
        } else {
            selectedIndex = holder.getAdapterPosition();
            applySelectedItem();
        }
    }

    /**
     * After a removal, the topmost remaining sticker is put in edit; an empty container needs
     * nothing.
     */
    private void removeSticker(final com.telrania.coupleSelfie.stickers.StickerView s) {
        stickerContainer.removeView(s);
        if (stickerContainer.getChildCount() > 0) {
            ((com.telrania.coupleSelfie.stickers.StickerView) stickerContainer
                    .getChildAt(stickerContainer
                            .getChildCount() - 1)).setInEdit(true);
        }
    }

    // Deselects every bitmap sticker and selects the given one
    private void selectOnlySticker(final com.telrania.coupleSelfie.stickers.StickerView s) {
        for (int i = 0; i < stickerContainer.getChildCount(); ++i) {
            ((com.telrania.coupleSelfie.stickers.StickerView) stickerContainer.getChildAt(i)).setInEdit(false);
        }
        s.setInEdit(true);
    }

    // Downloads the images of the unlocked items and saves them to storage
    private class DownloadImagesTask extends AsyncTask<String, String, Bitmap> {

        /**
         * Created along with the task, so each execution owns its own dialog.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(BackgroundsActivity.this);
        private Bitmap downloadedBitmap;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Downloading...");
            progressDialog.show();

        }

        /**
         * Walks downloadUrls in order and saves each decoded image under the name at the same
         * index in downloadNames; images that fail to download are skipped. If either storage
         * permission is missing, it stops at the first decoded image and returns null. Otherwise
         * it returns the result of the last download attempt, which onPostExecute does not use.
         */
        @Override
        protected Bitmap doInBackground(final String... args) {
            try {
                for (int i = 0; i < downloadUrls.size(); i++) {

                    downloadedBitmap = downloadBitmap(downloadUrls.get(i));

                    if (downloadedBitmap != null) {
                        if (ContextCompat.checkSelfPermission(BackgroundsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(BackgroundsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            // Permission is granted

                            saveBitmap(downloadNames.get(i), downloadedBitmap);
                        } else {
                            return null;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return downloadedBitmap;
        }

        /**
         * Loads whatever reached the pack folder, even after a partial download, and shows it as
         * mode 2.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            overlayLayout.setVisibility(View.GONE);
            new LoadImagesTask().execute(categoryFolder);
        }
    }

    /**
     * Blocking fetch that must run off the main thread. It returns null on any IOException, and
     * BitmapFactory also yields null for data it cannot decode.
     */
    private static Bitmap downloadBitmap(final String url) {

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * True only when every listed permission is granted; an empty array gives true.
     */
    private boolean hasPermissions(String[] permissions) {
        boolean result = true;
        for (String perms : permissions) {
            if (ContextCompat.checkSelfPermission(this, perms) != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        return result;
    }

    private void hideOverlayPanel(View v) {
        overlayLayout.setVisibility(View.GONE);
    }

    /**
     * Queries the first AppXML record with refCode 270, the overlay catalogue, fetching only its
     * jsonFile and jsonChangeTag keys. Errors while setting up the query show a toast; network
     * failures arrive later in the callback.
     */
    private void fetchOverlayCategories() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 270);
            query.getFirstInBackground(this::onOverlayConfigFetched);
        } catch (Exception e) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns silently on a query error and skips the JSON request when offline.
     * fetchOverlayCategories is called only from onCreate, so in either case overlayCategories
     * stays empty for the life of this activity.
     */
    private void onOverlayConfigFetched(ParseObject object, ParseException e) {
        if (e != null) return;
        try {
            // A record without jsonFile makes getUrl throw a NullPointerException, which the catch
            // below prints.
            ParseFile jsonFile = (ParseFile) object.get("jsonFile");
            if (isOnline()) {
                requestOverlayCategories(jsonFile.getUrl());
            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (IllegalStateException illegalStateException) {
                illegalStateException.printStackTrace();
            }
        }
    }

    /**
     * Same query as fetchOverlayCategories, but for refCode 201, the sticker catalogue.
     */
    private void fetchStickerCategories() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 201);
            query.getFirstInBackground(this::onStickerConfigFetched);
        } catch (Exception e) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirrors onOverlayConfigFetched, passing the URL to requestStickerCategories.
     */
    private void onStickerConfigFetched(ParseObject object, ParseException e) {
        if (e != null) return;
        try {
            ParseFile jsonFile = (ParseFile) object.get("jsonFile");
            if (isOnline()) {
                requestStickerCategories(jsonFile.getUrl());
            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (IllegalStateException illegalStateException) {
                illegalStateException.printStackTrace();
            }
        }
    }

    /**
     * Chooses between disk and network for the last clicked category. An existing pack folder is
     * loaded directly, after asking for read access with request code 1 if it is missing. A
     * missing folder leads to a fetch of that category's item JSON, and showingStickers decides
     * which list selectedIndex points into.
     */
    private void applySelectedItem() {
        if (folderExists(storagePath, categoryFolder)) {
            overlayLayout.setVisibility(View.GONE);

            if (hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                new LoadImagesTask().execute(categoryFolder);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        } else {
            overlayLayout.setVisibility(View.GONE);
            int refCode;
            String type;

            // For example, a sticker category with id "305" gives refCode 305 and the JSON key
            // "stickers".
            if (showingStickers) {
                refCode = Integer.parseInt(stickerCategories.get(selectedIndex).getId());
                type = "stickers";
            } else {
                refCode = Integer.parseInt(overlayCategories.get(selectedIndex).getId());
                type = "overlays";
            }

            fetchAppXml(refCode, type);
        }
    }

    /**
     * Looks up the AppXML record whose refCode is the category id. type is passed through the
     * callbacks and becomes the JSON array key in parseOverlayItems.
     */
    private void fetchAppXml(int refCode, String type) {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", refCode);
            query.getFirstInBackground((object, e) -> onItemsConfigFetched(type, object, e));
        } catch (Exception e) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Like the catalogue callbacks, it gives up silently on a query error or when offline.
     */
    private void onItemsConfigFetched(String type, ParseObject object, ParseException e) {
        if (e != null) return;
        try {
            ParseFile jsonFile = (ParseFile) object.get("jsonFile");
            if (isOnline()) {
                requestItemsFromUrl(jsonFile.getUrl(), type);
            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (IllegalStateException illegalStateException) {
                illegalStateException.printStackTrace();
            }
        }
    }

    /**
     * Volley GET with an empty error listener, so a failed request leaves the catalogue list as it
     * was.
     */
    private void requestOverlayCategories(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, null, this::parseOverlayCategories, error -> {
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void requestStickerCategories(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, null, this::parseStickerCategories, error -> {
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Same pattern for a pack's item list, keeping type for the parser.
     */
    private void requestItemsFromUrl(String url, String type) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, null, response -> parseOverlayItems(type, response), error -> {
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Appends one OverlayCategory per entry of the categories array, without clearing the list
     * first. Each field is set only when its key is present. An image path is prefixed with the
     * top-level imageUrl after one fixed domain string in it is swapped for another. A
     * JSONException, such as a missing imageUrl or categories key, stops parsing, and entries
     * added before it stay.
     */
    private void parseOverlayCategories(JSONObject object) {
        try {
            String imageUrl = object.getString("imageUrl").replace("old-images.example", "images.example");
            JSONArray jsonArray = object.getJSONArray("categories");
            for (int i = 0; i < jsonArray.length(); i++) {
                OverlayCategory category = new OverlayCategory();
                JSONObject post = jsonArray.getJSONObject(i);
                if (post.has("name")) {
                    category.setName(post.getString("name"));
                }
                if (post.has("version")) {
                    category.setVersion(post.getString("version"));
                }
                if (post.has("packageId")) {
                    category.setPackageId(post.getString("packageId"));
                }
                if (post.has("id")) {
                    category.setId(post.getString("id"));
                }
                if (post.has("image")) {
                    String imagePath = post.getString("image");
                    category.setImage(imageUrl + imagePath);
                }
                overlayCategories.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing for the sticker catalogue into stickerCategories; the fields are read in a
     * different order with the same result.
     */
    private void parseStickerCategories(JSONObject object) {
        try {
            String imageUrl = object.getString("imageUrl").replace("old-images.example", "images.example");
            JSONArray jsonArray = object.getJSONArray("categories");
            for (int i = 0; i < jsonArray.length(); i++) {
                StickerCategory category = new StickerCategory();
                JSONObject post = jsonArray.getJSONObject(i);
                if (post.has("name")) {
                    category.setName(post.getString("name"));
                }
                if (post.has("version")) {
                    category.setVersion(post.getString("version"));
                }
                if (post.has("image")) {
                    String imagePath = post.getString("image");
                    category.setImage(imageUrl + imagePath);
                }
                if (post.has("packageId")) {
                    category.setPackageId(post.getString("packageId"));
                }
                if (post.has("id")) {
                    category.setId(post.getString("id"));
                }
                stickerCategories.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the item array named by key ("overlays" or "stickers", passed from fetchAppXml),
     * appends it to overlayItems and shows it as mode 1. The panel is made visible only after a
     * successful parse, so a malformed file leaves it hidden.
     */
    private void parseOverlayItems(String key, JSONObject object) {
        try {
            String imageUrl = object.getString("imageUrl").replace("old-images.example", "images.example");
            JSONArray jsonArray = object.getJSONArray(key);
            for (int i = 0; i < jsonArray.length(); i++) {
                CategoryItem item = new CategoryItem();
                JSONObject post = jsonArray.getJSONObject(i);
                if (post.has("name")) {
                    item.setName(post.getString("name"));
                }
                if (post.has("changeTag")) {
                    item.setChangeTag(post.getString("changeTag"));
                }
                if (post.has("image")) {
                    String imagePath = post.getString("image");
                    // No separator is inserted: an imageUrl ending in "/packs/" and an image
                    // "a.png" give a URL ending in "/packs/a.png", so imageUrl must end with a
                    // slash.
                    item.setImage(imageUrl + imagePath);
                }
                if (post.has("productId")) {
                    item.setProductId(post.getString("productId"));
                }
                overlayItems.add(item);
            }

            currentAdapter = new ItemAdapter(1);
            overlaysList.setAdapter(currentAdapter);
            currentAdapter.notifyDataSetChanged();
            overlayLayout.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each hide method closes one slider panel and restores the text tool list that the matching
     * tool hid.
     */
    private void hideSizePanel(View v) {
        sizeLayout.setVisibility(View.GONE);
        textList.setVisibility(View.VISIBLE);
    }

    private void hideShadowPanel(View v) {
        shadowLayout.setVisibility(View.GONE);
        textList.setVisibility(View.VISIBLE);
    }

    private void hideOpacityPanel(View v) {
        opacityLayout.setVisibility(View.GONE);
        textList.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a blocking progress dialog and decodes the pack folder named by its first argument off
     * the main thread. It then switches the grid to mode 2 and shows the panel.
     */
    private class LoadImagesTask extends AsyncTask<String, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BackgroundsActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // loadedBitmaps is filled here off the main thread and shown once onPostExecute
            // attaches a new adapter.
            loadBitmapsFromFolder(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            currentAdapter = new ItemAdapter(2);
            overlaysList.setAdapter(currentAdapter);
            currentAdapter.notifyDataSetChanged();
            progressDialog.dismiss();
            overlayLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears loadedBitmaps, then decodes every entry of root + storagePath + category. Files are
     * added in the reverse of the order File.list returns, and Java does not guarantee that order;
     * an entry BitmapFactory cannot decode adds null. A category that resolves outside the storage
     * root, such as "../x", returns with the list left empty.
     */
    private void loadBitmapsFromFolder(String category) {
        loadedBitmaps.clear();
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + storagePath + category);
        if (!isWithin(new File(root + storagePath), myDir)) {
            return;
        }
        if (myDir.exists()) {
            String files[] = myDir.list();
            if (files != null) {
                for (int i = files.length - 1; i >= 0; i--) {
                    Bitmap bitmap = BitmapFactory.decodeFile(myDir.getPath() + "/" + files[i]);
                    loadedBitmaps.add(bitmap);
                }
            }
        }
    }

    /**
     * Tests only that the path exists, not that it is a directory or readable.
     */
    private boolean folderExists(String storagePath, String categoryFolder) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + storagePath + categoryFolder);
        return myDir.exists();
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. Appending
     * the separator excludes a sibling that shares a prefix: with base /a/b, /a/b/c is inside but
     * /a/bc is not. An IOException counts as outside.
     */
    private static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the bitmap as name + ".png" into the current pack folder, creating the folder if
     * needed, after checking that both the folder and the file stay under the storage root. A name
     * such as "../x" is refused silently. The PNG encoder ignores the quality value of 100. The
     * written file is then passed to the media scanner with an empty completion callback.
     */
    private void saveBitmap(String name, Bitmap bitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        File baseDir = new File(root + storagePath);
        File myDir = new File(root + storagePath + categoryFolder);
        File file = new File(myDir, name + ".png");
        if (!isWithin(baseDir, myDir) || !isWithin(myDir, file)) {
            return;
        }
        myDir.mkdirs();
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream);
                bufferedOutputStream.flush();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            bufferedOutputStream.close();
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null,
                    (path, uri) -> {
                    }
            );
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when an active network reports itself connected; a missing ConnectivityManager
     * counts as offline. This tests the network link, not whether any server is reachable.
     */
    private boolean isOnline() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnect = false;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            isConnect = networkInfo != null && networkInfo.isConnected();
        }
        return isConnect;
    }

    /**
     * One adapter class for the shared grid. The mode, fixed at construction, decides which list
     * it reads: 0 overlay categories, 1 pack items from JSON, 2 local bitmaps, 3 sticker
     * categories.
     */
    private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

        private final int mode;

        ItemAdapter(int mode) {
            this.mode = mode;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // All modes use one item layout; modes 1 and 2 leave its text view untouched.
            View itemView = getLayoutInflater().inflate(R.layout.item_overlays_or_stickers, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            // An empty list falls through to the next mode
            switch (mode) {
                case 0:
                    // Category cells take clicks on the whole cell container, while modes 1 and 2
                    // take clicks on the image.
                    if (overlayCategories.size() > 0) {
                        Picasso.with(BackgroundsActivity.this)
                                .load(overlayCategories.get(holder.getAdapterPosition()).getImage())
                                .into(holder.imageView);
                        holder.textView.setText(overlayCategories.get(holder.getAdapterPosition()).getName());
                        holder.container.setOnClickListener(view -> onOverlayClicked(holder, view));
                        return;
                    }
                case 1:
                    if (overlayItems.size() > 0) {
                        Picasso.with(BackgroundsActivity.this)
                                .load(overlayItems.get(holder.getAdapterPosition()).getImage())
                                .into(holder.imageView);
                        // Every item cell opens the same unlock prompt, which covers the whole
                        // pack rather than the tapped item.
                        holder.imageView.setOnClickListener(v -> onUnlockPromptClicked(v));
                        break;
                    }
                case 2:
                    if (loadedBitmaps.size() > 0) {
                        holder.imageView.setImageBitmap(loadedBitmaps.get(holder.getAdapterPosition()));
                        holder.imageView.setOnClickListener(v -> onOverlayBitmapClicked(holder, v));
                        break;
                    }
                case 3:
                    if (stickerCategories.size() > 0) {
                        Picasso.with(BackgroundsActivity.this)
                                .load(stickerCategories.get(holder.getAdapterPosition()).getImage())
                                .into(holder.imageView);
                        holder.textView.setText(stickerCategories.get(holder.getAdapterPosition()).getName());
                        holder.container.setOnClickListener(v -> onStickerClicked(holder, v));
                        break;
                    }
            }
        }

        /**
         * Overlay counterpart of onStickerClicked. Here the offline disk path checks read
         * permission before loading, using request code 1.
         */
        private void onOverlayClicked(ItemViewHolder holder, View v) {
            storagePath = "/.PixelOverlays/";
            overlayItems.clear();
            categoryFolder = overlayCategories.get(holder.getAdapterPosition()).getPackageId();
            showingStickers = false;
            if (!isOnline()) {
                if (folderExists(storagePath, categoryFolder)) {
                    overlayLayout.setVisibility(View.GONE);

                    if (hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                        new LoadImagesTask().execute(categoryFolder);
                    } else {
                        ActivityCompat.requestPermissions(BackgroundsActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                } else {
                    overlayLayout.setVisibility(View.GONE);
                    fetchAppXml(
                            Integer.parseInt(overlayCategories.get(holder.getAdapterPosition()).getId()),
                            "overlays"
                    );
                }
            } else {
                selectedIndex = holder.getAdapterPosition();
                applySelectedItem();
            }
        }

        /**
         * Rebuilds the two parallel download lists from every item of the open pack at matching
         * indexes, then asks for confirmation with text chosen by showingStickers.
         */
        private void onUnlockPromptClicked(View v) {
            if (downloadUrls.size() > 0) downloadUrls.clear();

            if (downloadNames.size() > 0) downloadNames.clear();

            for (int i = 0; i < overlayItems.size(); i++) {
                downloadUrls.add(i, overlayItems.get(i).getImage());
                downloadNames.add(i, overlayItems.get(i).getName());
            }

            if (showingStickers) {
                showUnlockDialog("Free Stickers!", "Do you want to Unlock these Stickers for Free?");
            } else {
                showUnlockDialog("Free Overlays!", "Do you want to Unlock these Overlays for Free?");
            }
        }

        private void showUnlockDialog(String title, String message) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BackgroundsActivity.this);

            builder.setTitle(title);
            builder.setIcon(R.mipmap.ic_launcher);

            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Yes", this::onUnlockConfirmed)
                    .setNegativeButton("No", this::onUnlockCancelled);

            builder.create().show();
        }

        /**
         * Starts the download only if there is something to fetch and the pack folder does not
         * exist yet; if the folder is already present, nothing happens. Missing write permission
         * triggers request code 2, and the grant handler then starts the same task.
         */
        private void onUnlockConfirmed(DialogInterface dialog, int which) {
            if (downloadUrls.size() > 0) {
                if (!folderExists(storagePath, categoryFolder)) {
                    dialog.dismiss();

                    if (hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        // Executed with no arguments; the task reads downloadUrls, downloadNames
                        // and categoryFolder from the activity.
                        new DownloadImagesTask().execute();
                    } else {
                        ActivityCompat.requestPermissions(BackgroundsActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                }
            }
        }

        /**
         * Declining also closes the grid.
         */
        private void onUnlockCancelled(DialogInterface dialog, int which) {
            dialog.dismiss();
            overlayLayout.setVisibility(View.GONE);
        }

        /**
         * Each mode reports the size of its own list, so onBindViewHolder is asked only for
         * positions inside that list; an unknown mode shows nothing.
         */
        @Override
        public int getItemCount() {
            switch (mode) {
                case 0:
                    return overlayCategories.size();
                case 1:
                    return overlayItems.size();
                case 2:
                    return loadedBitmaps.size();
                case 3:
                    return stickerCategories.size();
            }

            return 0;
        }

        /**
         * Holds the three views of item_overlays_or_stickers, looked up once per holder.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder {

            private final LinearLayout container;
            private final ImageView imageView;
            private final TextView textView;

            ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.ll);
                imageView = itemView.findViewById(R.id.image);
                textView = itemView.findViewById(R.id.text);
            }
        }
    }

    private class TextToolAdapter extends RecyclerView.Adapter<TextToolAdapter.TextToolViewHolder> {

        @NonNull
        @Override
        public TextToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.item_rv_text, parent, false);
            return new TextToolViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull TextToolViewHolder holder, int position) {
            // The icons are resource ids, loaded through Picasso like the remote images.
            Picasso.with(BackgroundsActivity.this)
                    .load(textToolIcons[position])
                    .into(holder.imageView);
            holder.imageView.setOnClickListener(view -> onToolClicked(holder, view));
        }

        /**
         * Dispatches on the tapped position, in textToolIcons order. Position 0 adds a new text
         * sticker; 1 to 5 change the current text sticker at once; 6 to 8 replace the tool list
         * with one slider panel. Every case except 0 requires the current sticker to be a
         * TextSticker and otherwise shows a toast.
         */
        private void onToolClicked(TextToolViewHolder holder, View view) {
            switch (holder.getAdapterPosition()) {
                case 0:
                    // Each add creates a fresh sticker with the sample text and a transparent
                    // background, and stickerView places it.
                    TextSticker newTextSticker = new TextSticker(BackgroundsActivity.this);
                    newTextSticker.setText("Hello, world!");
                    Drawable drawable = ContextCompat.getDrawable(BackgroundsActivity.this,
                            R.drawable.sticker_transparent_background);
                    if (drawable != null) {
                        newTextSticker.setDrawable(drawable);
                    }
                    newTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                    newTextSticker.resizeText();

                    stickerView.addSticker(newTextSticker);

                    Toast.makeText(BackgroundsActivity.this,
                            "Double tap text to edit text", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        ((TextSticker) stickerView.getCurrentSticker()).setBold(true);
                        stickerView.invalidate();
                    } else {
                        Toast.makeText(BackgroundsActivity.this,
                                "please add text ", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        ((TextSticker) stickerView.getCurrentSticker()).setTextSkewX(-0.25f);
                        stickerView.invalidate();
                    } else {
                        Toast.makeText(BackgroundsActivity.this,
                                "please add text ", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        ((TextSticker) stickerView.getCurrentSticker()).setUnderline(true);
                        stickerView.invalidate();
                    } else {
                        Toast.makeText(BackgroundsActivity.this,
                                "please add text ", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        // The chosen position is passed to applyFont together with this same list,
                        // so names and positions stay aligned.
                        List<String> fontList = fontHelper.getFontNames();
                        FontAdapter adapter = new FontAdapter(BackgroundsActivity.this,
                                fontList, fontHelper);
                        new androidx.appcompat.app.AlertDialog.Builder(BackgroundsActivity.this).setTitle("SELECT FONT")
                                .setAdapter(adapter, (dialog, which) -> applyFont(fontList, dialog, which))
                                .show();
                    } else {
                        Toast.makeText(BackgroundsActivity.this,
                                "please add text ", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5:
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        final ColorPickerDialogBuilder colorPicker = ColorPickerDialogBuilder.with(BackgroundsActivity.this);
                        colorPicker.setTitle("select color");
                        colorPicker.initialColor(Color.WHITE);
                        colorPicker.wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE);
                        colorPicker.density(8);
                        // Only the OK button applies the color; cancel does nothing.
                        colorPicker.setPositiveButton("ok", (dialog, color, allColors) -> applyTextColor(dialog, color, allColors));
                        colorPicker.setNegativeButton("cancel", (dialog, which) -> {
                        });
                        colorPicker.build().show();
                    } else {
                        Toast.makeText(BackgroundsActivity.this,
                                "please add text ", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 6:
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        // After cases 6, 7 and 8 exactly one slider panel is visible, and the tool
                        // list stays hidden until that panel's OK button is pressed.
                        textList.setVisibility(View.GONE);
                        shadowLayout.setVisibility(View.GONE);
                        opacityLayout.setVisibility(View.GONE);
                        sizeLayout.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(BackgroundsActivity.this,
                                "please add text ", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 7:
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        textList.setVisibility(View.GONE);
                        shadowLayout.setVisibility(View.VISIBLE);
                        opacityLayout.setVisibility(View.GONE);
                        sizeLayout.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(BackgroundsActivity.this,
                                "please add text ", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 8:
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        textList.setVisibility(View.GONE);
                        shadowLayout.setVisibility(View.GONE);
                        opacityLayout.setVisibility(View.VISIBLE);
                        sizeLayout.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(BackgroundsActivity.this,
                                "please add text ", Toast.LENGTH_SHORT).show();
                    }
            }
        }

        /**
         * Loads the asset name + ".ttf" from the assets root, so "Serif" becomes "Serif.ttf". It
         * applies the font to the current sticker and calls resizeText before the redraw.
         */
        private void applyFont(final List<String> fontList, final DialogInterface dialog, final int which) {
            if (textSticker != null) {
                String fontPath = fontList.get(which) + ".ttf";
                Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), fontPath);
                ((TextSticker) stickerView.getCurrentSticker()).setTypeface(typeface);
                ((TextSticker) stickerView.getCurrentSticker()).resizeText();
                stickerView.invalidate();
            }
        }

        private void applyTextColor(final DialogInterface dialog, final int color,
                                    final Integer[] allColors) {
            // Applies the picked color to the current text sticker, if one is selected.
            if (stickerView.getCurrentSticker() instanceof TextSticker) {
                ((TextSticker) stickerView.getCurrentSticker()).setTextColor(color);
                stickerView.invalidate();
            }
        }

        @Override
        public int getItemCount() {
            return textToolIcons.length;
        }

        private class TextToolViewHolder extends RecyclerView.ViewHolder {

            private final ImageView imageView;

            private TextToolViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image_rv_text);
            }
        }
    }

    /**
     * Bottom toolbar with one cell per mainIcons entry; tapping a cell runs its tool and
     * highlights it.
     */
    private class MainCategoryAdapter extends RecyclerView.Adapter<MainCategoryAdapter.MainCategoryViewHolder> {

        /**
         * -1 means no cell is highlighted yet.
         */
        private int selectedPosition = -1;

        @NonNull
        @Override
        public MainCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_bg_main_category, parent, false);
            return new MainCategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainCategoryViewHolder holder, int position) {
            Picasso.with(BackgroundsActivity.this).load(mainIcons[position]).into(holder.icon);
            holder.label.setText(toolNames[position]);
            holder.container.setOnClickListener(view -> onCategoryClicked(holder, view));

            // The highlight follows selectedPosition. notifyDataSetChanged after each click
            // rebinds every cell, which clears the old highlight.
            holder.icon.setColorFilter(selectedPosition == position ? selectedColor : unselectedColor);
            holder.label.setTextColor(selectedPosition == position ? selectedColor : unselectedColor);
        }

        /**
         * Positions 0 and 1 require a connection and show the overlay or sticker category grid; 2
         * shows the text tools; 3 saves. Every branch except save starts by closing all panels.
         */
        private void onCategoryClicked(MainCategoryViewHolder holder, View v) {
            switch (holder.getAdapterPosition()) {
                case 0:
                    hideAllPanels();

                    if (!isOnline()) {
                        Toast.makeText(BackgroundsActivity.this,
                                "please enable internet for more overlays", Toast.LENGTH_SHORT).show();
                    } else {
                        // The grid shows whatever overlayCategories holds at this moment, which is
                        // empty if the startup fetch has not finished.
                        currentAdapter = new ItemAdapter(0);
                        overlaysList.setAdapter(currentAdapter);
                        currentAdapter.notifyDataSetChanged();
                        overlayLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    hideAllPanels();

                    if (!isOnline()) {
                        Toast.makeText(BackgroundsActivity.this,
                                "please enable internet for more stickers", Toast.LENGTH_SHORT).show();
                    } else {
                        currentAdapter = new ItemAdapter(3);
                        overlaysList.setAdapter(currentAdapter);
                        currentAdapter.notifyDataSetChanged();
                        overlayLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    hideAllPanels();

                    textList.setVisibility(View.VISIBLE);
                    textLine.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // Save: edit mode is cleared on every bitmap sticker and the text canvas is
                    // locked before the capture, so the capture is taken in that state.
                    for (int i = 0; i < stickerContainer.getChildCount(); ++i) {
                        ((com.telrania.coupleSelfie.stickers.StickerView) stickerContainer.getChildAt(i)).setInEdit(false);
                    }
                    stickerView.setLocked(true);
                    saveLayout.setDrawingCacheEnabled(true);
                    // The drawing cache is read while enabled and disabled right after. The
                    // capture is stored in composedBitmap and also handed to
                    // SaveBitmapService.pendingBitmap.
                    composedBitmap = Bitmap.createBitmap(saveLayout.getDrawingCache());
                    saveLayout.setDrawingCacheEnabled(false);

                    nextIntent = new Intent(BackgroundsActivity.this, EffectsActivity.class);
                    SaveBitmapService.pendingBitmap = composedBitmap;

                    // If the interstitial is ready, the move to EffectsActivity waits for its
                    // onAdClosed; otherwise it happens at once.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        startActivity(nextIntent);
                        finish();
                    }
                    break;
            }
            // Also runs for save, after finish has been requested.
            selectedPosition = holder.getAdapterPosition();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mainIcons.length;
        }

        private class MainCategoryViewHolder extends RecyclerView.ViewHolder {

            private final ImageView icon;
            private final TextView label;
            private final LinearLayout container;

            MainCategoryViewHolder(@NonNull View itemView) {
                super(itemView);

                icon = itemView.findViewById(R.id.ivBgMainCategory);
                label = itemView.findViewById(R.id.tvBgMainCategory);
                container = itemView.findViewById(R.id.llBgMainCategory);
                // Each cell gets a quarter of the screen width, so 1080 px gives 270 px, one share
                // for each of the four tools.
                container.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Resets the bottom area to the toolbar alone. Text tools, slider panels and the grid are
     * hidden, and the text divider becomes invisible but keeps its space.
     */
    private void hideAllPanels() {
        textLine.setVisibility(View.INVISIBLE);
        textList.setVisibility(View.GONE);
        sizeLayout.setVisibility(View.GONE);
        shadowLayout.setVisibility(View.GONE);
        opacityLayout.setVisibility(View.GONE);
        overlayLayout.setVisibility(View.GONE);
    }

    /**
     * Back opens a non-cancelable confirmation dialog instead of calling super; only its yes
     * button finishes the activity.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.back_custom_dialog);
        dialog.setCancelable(false);
        Button btnNo = dialog.findViewById(R.id.btn_no);
        Button btnYes = dialog.findViewById(R.id.btn_yes);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        // The adapters are detached and the banner destroyed before super.onDestroy.
        mainCategoryList.setAdapter(null);
        if (overlaysList != null) overlaysList.setAdapter(null);
        if (textList != null) textList.setAdapter(null);
        if (mainCategoryList != null) mainCategoryList.setAdapter(null);
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, with the
        // session tracker calls placed symmetrically between them.
        if (adView != null) adView.pause();
        super.onPause();
        SessionTracker.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SessionTracker.onResume(this);
        if (adView != null) adView.resume();
    }

    // Request code 1 loads saved images, request code 2 downloads them
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Each request asks for a single permission, so only the first result is checked; a denial
        // does nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // categoryFolder still holds the pack chosen before the prompt.
                new LoadImagesTask().execute(categoryFolder);
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new DownloadImagesTask().execute();
            }
        }
    }

    /**
     * The view is attached before its first load; this runs only when the device is online at
     * startup.
     */
    private void showBannerAd() {
        bannerContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Closing the ad continues the save flow. The ad is shown only from Save, which sets
     * nextIntent first.
     */
    private void setupInterstitialListener() {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startActivity(nextIntent);
                finish();
            }
        });
    }
}
