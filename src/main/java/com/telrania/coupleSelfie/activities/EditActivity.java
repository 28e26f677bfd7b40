/*
 * Hosts the photo editing screen, where bitmaps are stacked as movable stickers over a chosen
 * background inside a fixed-ratio frame, then captured as one image for the next screen. Bitmaps
 * pass between this screen and the erase, paint, beauty and final screens through public static
 * fields on those activities. Request codes 2, 3 and 4 tell onActivityResult which of those fields
 * to read back. Tab clicks reach onClick, which hides every panel and then opens one: background
 * categories, a style gender dialog, saved crops, beauty, or the final capture. Inner RecyclerView
 * adapters fill the panels. Their item clicks either set the background or add a sticker through
 * addStickerView, which keeps the newest sticker selected and the alpha slider in step with it.
 */
package com.telrania.coupleSelfie.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleSelfie.R;
import com.telrania.coupleSelfie.view.NewStickerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.promo.BackgroundLoader;
import app.model.BackgroundItem;

import java.io.File;
import java.util.List;

public class EditActivity extends Activity {

	/**
	 * Public and static so other screens can read it. It is set true when a suit picker is
	 * launched from here and cleared in onDestroy.
	 */
	public static boolean awaitingSuitResult = false;
	/**
	 * Two interstitials on the same ad unit. nextAd gates the final capture, and firstAd's close
	 * listener reopens the style images for the last picked category.
	 */
	InterstitialAd firstAd, nextAd;
	private int primaryColor, blackColor, screenWidth;
    private ImageView bgIcon, stylesIcon, cropsIcon, beautyIcon, nextIcon;
	private TextView bgText, stylesText, cropsText, beautyText, nextText;
	private FrameLayout bgLayout;
	private RecyclerView bgCategoryRecycler, bgSubRecycler;
	private BackgroundImageAdapter bgAdapter;
	private RecyclerView stylesCategoryRecycler, stylesSubRecycler;
	private StyleCategoryAdapter stylesCategoryAdapter;
	private StyleImageAdapter stylesSubAdapter;
	private FrameLayout stylesLayout;
	/**
	 * Style category labels per gender: row 0 is men (6 entries) and row 1 is women (5).
	 * StyleCategoryAdapter tells the genders apart by this length, so a row of 6 is read as men
	 * and the two row lengths must stay different.
	 */
	private final String[][] styleNames = {
			{ "Hair", "Beard", "Mustache", "Turban", "Jewellery", "Tattoo" },
			{ "Hair", "Eye Lens", "Jewellery", "Eye Brows", "Tattoo" }};
	/**
	 * Icons parallel to styleNames. Each row must be as long as the matching name row, since the
	 * category adapter indexes both arrays by the same position.
	 */
	private final int[][] styleIconIds = {
			{ R.drawable.ic_men_hair, R.drawable.ic_men_beard,
					R.drawable.ic_men_mustache, R.drawable.ic_men_turban,
					R.drawable.ic_men_jewellery, R.drawable.ic_tattoo },
			{ R.drawable.ic_women_hair, R.drawable.ic_women_lens,
					R.drawable.ic_women_jewellery, R.drawable.ic_women_brow,
					R.drawable.ic_tattoo }};
	/**
	 * Style images are indexed [gender][category][item], where category follows styleNames. The
	 * men rows hold 21, 16, 20, 14, 14 and 19 images, and the women rows hold 30, 11, 14, 17 and
	 * 19; both genders share the same tattoo list. showStyleImages(row, column) hands one inner
	 * array to StyleImageAdapter.
	 */
	private final int[][][] styleImageIds = { // men, women
			{ // men
					{ R.drawable.image_styles_men_hair_01,
							R.drawable.image_styles_men_hair_02,
							R.drawable.image_styles_men_hair_03,
							R.drawable.image_styles_men_hair_04,
							R.drawable.image_styles_men_hair_05,
							R.drawable.image_styles_men_hair_06,
							R.drawable.image_styles_men_hair_07,
							R.drawable.image_styles_men_hair_08,
							R.drawable.image_styles_men_hair_09,
							R.drawable.image_styles_men_hair_010,
							R.drawable.image_styles_men_hair_011,
							R.drawable.image_styles_men_hair_012,
							R.drawable.image_styles_men_hair_013,
							R.drawable.image_styles_men_hair_014,
							R.drawable.image_styles_men_hair_015,
							R.drawable.image_styles_men_hair_016,
							R.drawable.image_styles_men_hair_017,
							R.drawable.image_styles_men_hair_018,
							R.drawable.image_styles_men_hair_019,
							R.drawable.image_styles_men_hair_020,
							R.drawable.image_styles_men_hair_021 },
					{ R.drawable.image_styles_men_beard_01,
							R.drawable.image_styles_men_beard_02,
							R.drawable.image_styles_men_beard_03,
							R.drawable.image_styles_men_beard_04,
							R.drawable.image_styles_men_beard_05,
							R.drawable.image_styles_men_beard_06,
							R.drawable.image_styles_men_beard_07,
							R.drawable.image_styles_men_beard_08,
							R.drawable.image_styles_men_beard_09,
							R.drawable.image_styles_men_beard_010,
							R.drawable.image_styles_men_beard_011,
							R.drawable.image_styles_men_beard_012,
							R.drawable.image_styles_men_beard_013,
							R.drawable.image_styles_men_beard_014,
							R.drawable.image_styles_men_beard_015,
							R.drawable.image_styles_men_beard_016 },
					{ R.drawable.image_styles_men_mustache_01,
							R.drawable.image_styles_men_mustache_02,
							R.drawable.image_styles_men_mustache_03,
							R.drawable.image_styles_men_mustache_04,
							R.drawable.image_styles_men_mustache_05,
							R.drawable.image_styles_men_mustache_06,
							R.drawable.image_styles_men_mustache_07,
							R.drawable.image_styles_men_mustache_08,
							R.drawable.image_styles_men_mustache_09,
							R.drawable.image_styles_men_mustache_010,
							R.drawable.image_styles_men_mustache_011,
							R.drawable.image_styles_men_mustache_012,
							R.drawable.image_styles_men_mustache_013,
							R.drawable.image_styles_men_mustache_014,
							R.drawable.image_styles_men_mustache_015,
							R.drawable.image_styles_men_mustache_016,
							R.drawable.image_styles_men_mustache_017,
							R.drawable.image_styles_men_mustache_018,
							R.drawable.image_styles_men_mustache_019,
							R.drawable.image_styles_men_mustache_020 },
					{ R.drawable.image_styles_men_turbans_01,
							R.drawable.image_styles_men_turbans_02,
							R.drawable.image_styles_men_turbans_03,
							R.drawable.image_styles_men_turbans_04,
							R.drawable.image_styles_men_turbans_05,
							R.drawable.image_styles_men_turbans_06,
							R.drawable.image_styles_men_turbans_07,
							R.drawable.image_styles_men_turbans_08,
							R.drawable.image_styles_men_turbans_09,
							R.drawable.image_styles_men_turbans_010,
							R.drawable.image_styles_men_turbans_011,
							R.drawable.image_styles_men_turbans_012,
							R.drawable.image_styles_men_turbans_013,
							R.drawable.image_styles_men_turbans_014 },
					{ R.drawable.image_styles_men_jewellery_01,
							R.drawable.image_styles_men_jewellery_02,
							R.drawable.image_styles_men_jewellery_03,
							R.drawable.image_styles_men_jewellery_04,
							R.drawable.image_styles_men_jewellery_05,
							R.drawable.image_styles_men_jewellery_06,
							R.drawable.image_styles_men_jewellery_07,
							R.drawable.image_styles_men_jewellery_08,
							R.drawable.image_styles_men_jewellery_09,
							R.drawable.image_styles_men_jewellery_010,
							R.drawable.image_styles_men_jewellery_011,
							R.drawable.image_styles_men_jewellery_012,
							R.drawable.image_styles_men_jewellery_013,
							R.drawable.image_styles_men_jewellery_014 },
					{ R.drawable.image_styles_tattoo_01,
							R.drawable.image_styles_tattoo_02,
							R.drawable.image_styles_tattoo_03,
							R.drawable.image_styles_tattoo_04,
							R.drawable.image_styles_tattoo_05,
							R.drawable.image_styles_tattoo_06,
							R.drawable.image_styles_tattoo_07,
							R.drawable.image_styles_tattoo_08,
							R.drawable.image_styles_tattoo_09,
							R.drawable.image_styles_tattoo_010,
							R.drawable.image_styles_tattoo_011,
							R.drawable.image_styles_tattoo_012,
							R.drawable.image_styles_tattoo_013,
							R.drawable.image_styles_tattoo_014,
							R.drawable.image_styles_tattoo_015,
							R.drawable.image_styles_tattoo_016,
							R.drawable.image_styles_tattoo_017,
							R.drawable.image_styles_tattoo_018,
							R.drawable.image_styles_tattoo_019 } }, { // women
					{ R.drawable.image_styles_women_hair_01,
							R.drawable.image_styles_women_hair_02,
							R.drawable.image_styles_women_hair_03,
							R.drawable.image_styles_women_hair_04,
							R.drawable.image_styles_women_hair_05,
							R.drawable.image_styles_women_hair_06,
							R.drawable.image_styles_women_hair_07,
							R.drawable.image_styles_women_hair_08,
							R.drawable.image_styles_women_hair_09,
							R.drawable.image_styles_women_hair_010,
							R.drawable.image_styles_women_hair_011,
							R.drawable.image_styles_women_hair_012,
							R.drawable.image_styles_women_hair_013,
							R.drawable.image_styles_women_hair_014,
							R.drawable.image_styles_women_hair_015,
							R.drawable.image_styles_women_hair_016,
							R.drawable.image_styles_women_hair_017,
							R.drawable.image_styles_women_hair_018,
							R.drawable.image_styles_women_hair_019,
							R.drawable.image_styles_women_hair_020,
							R.drawable.image_styles_women_hair_021,
							R.drawable.image_styles_women_hair_022,
							R.drawable.image_styles_women_hair_023,
							R.drawable.image_styles_women_hair_024,
							R.drawable.image_styles_women_hair_025,
							R.drawable.image_styles_women_hair_026,
							R.drawable.image_styles_women_hair_027,
							R.drawable.image_styles_women_hair_028,
							R.drawable.image_styles_women_hair_029,
							R.drawable.image_styles_women_hair_030 },
					{ R.drawable.image_styles_women_lens_01,
							R.drawable.image_styles_women_lens_02,
							R.drawable.image_styles_women_lens_03,
							R.drawable.image_styles_women_lens_04,
							R.drawable.image_styles_women_lens_05,
							R.drawable.image_styles_women_lens_06,
							R.drawable.image_styles_women_lens_07,
							R.drawable.image_styles_women_lens_08,
							R.drawable.image_styles_women_lens_09,
							R.drawable.image_styles_women_lens_010,
							R.drawable.image_styles_women_lens_011 },
					{ R.drawable.image_styles_women_jewellery_01,
							R.drawable.image_styles_women_jewellery_02,
							R.drawable.image_styles_women_jewellery_03,
							R.drawable.image_styles_women_jewellery_04,
							R.drawable.image_styles_women_jewellery_05,
							R.drawable.image_styles_women_jewellery_06,
							R.drawable.image_styles_women_jewellery_07,
							R.drawable.image_styles_women_jewellery_08,
							R.drawable.image_styles_women_jewellery_09,
							R.drawable.image_styles_women_jewellery_010,
							R.drawable.image_styles_women_jewellery_011,
							R.drawable.image_styles_women_jewellery_012,
							R.drawable.image_styles_women_jewellery_013,
							R.drawable.image_styles_women_jewellery_014 },
					{ R.drawable.image_styles_women_brows_01,
							R.drawable.image_styles_women_brows_02,
							R.drawable.image_styles_women_brows_03,
							R.drawable.image_styles_women_brows_04,
							R.drawable.image_styles_women_brows_05,
							R.drawable.image_styles_women_brows_06,
							R.drawable.image_styles_women_brows_07,
							R.drawable.image_styles_women_brows_08,
							R.drawable.image_styles_women_brows_09,
							R.drawable.image_styles_women_brows_010,
							R.drawable.image_styles_women_brows_011,
							R.drawable.image_styles_women_brows_012,
							R.drawable.image_styles_women_brows_013,
							R.drawable.image_styles_women_brows_014,
							R.drawable.image_styles_women_brows_015,
							R.drawable.image_styles_women_brows_016,
							R.drawable.image_styles_women_brows_017 },
					{ R.drawable.image_styles_tattoo_01,
							R.drawable.image_styles_tattoo_02,
							R.drawable.image_styles_tattoo_03,
							R.drawable.image_styles_tattoo_04,
							R.drawable.image_styles_tattoo_05,
							R.drawable.image_styles_tattoo_06,
							R.drawable.image_styles_tattoo_07,
							R.drawable.image_styles_tattoo_08,
							R.drawable.image_styles_tattoo_09,
							R.drawable.image_styles_tattoo_010,
							R.drawable.image_styles_tattoo_011,
							R.drawable.image_styles_tattoo_012,
							R.drawable.image_styles_tattoo_013,
							R.drawable.image_styles_tattoo_014,
							R.drawable.image_styles_tattoo_015,
							R.drawable.image_styles_tattoo_016,
							R.drawable.image_styles_tattoo_017,
							R.drawable.image_styles_tattoo_018,
							R.drawable.image_styles_tattoo_019 } } };
	/**
	 * Adds a fresh sticker from EraseCropActivity.capturedBitmap when a local broadcast with the
	 * NOTIFY action arrives. It is registered in onCreate and unregistered in onDestroy. A null
	 * bitmap is skipped here because addStickerView reads the bitmap's size.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
            Bitmap bitmap = EraseCropActivity.capturedBitmap;
            if (bitmap != null)
				addStickerView(bitmap);
		}
	};
	/**
	 * Shared by the background panel. showBackgroundProgress shows it, and it is dismissed either
	 * by showBackgroundItems on an empty result or by the image adapter's load callbacks.
	 */
	private ProgressDialog progressDialog;
	/**
	 * textLine is shown whenever a category row or the alpha slider opens, and is hidden along
	 * with them.
	 */
	private TextView textLine;
	/**
	 * Holds only NewStickerView children: every loop over it casts each child, and the last child
	 * counts as the topmost sticker.
	 */
	private FrameLayout stickerLayer;
	/**
	 * The sticker that the alpha slider and the beauty, paint and erase results act on. It is null
	 * once every sticker has been removed.
	 */
	private NewStickerView selectedSticker;
	private ImageView helpImage, backgroundImage;

	private LinearLayout alphaLayout;
	private SeekBar alphaSeekBar;

	/**
	 * At most one crop load is kept; onClick and onDestroy cancel the previous one.
	 */
	private CropLoadTask cropLoadTask;
	private FrameLayout cropsLayout;
	private RecyclerView cropsRecycler;
	private CropsAdapter cropsAdapter;

	private FrameLayout saveLayout;

	private boolean isMale;
	/**
	 * styleIndex is the last style category tapped, which firstAd's close listener uses again.
	 * selectedBackgroundId starts at the first entry of BackgroundCategoryAdapter.ids, matching
	 * that adapter's initial selectedPosition of 0.
	 */
	private int styleIndex, selectedBackgroundId = 298;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature can't be requested once the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit);

		// Registered with the local manager, so only broadcasts sent through LocalBroadcastManager
		// inside this app reach the receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("android.intent.action.NOTIFY"));
		// The primary color tints the active tab and the selected category cells; black is the
		// idle color.
		primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);
		blackColor = ContextCompat.getColor(this, R.color.black);

		// The width in pixels sizes both the save frame and the style category cells.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;

		bgIcon = findViewById(R.id.image_bg);
		stylesIcon = findViewById(R.id.image_styles);
		cropsIcon = findViewById(R.id.image_crops);
		beautyIcon = findViewById(R.id.image_beauty);
		nextIcon = findViewById(R.id.image_next);
		bgText = findViewById(R.id.text_bg);
		stylesText = findViewById(R.id.text_styles);
		cropsText = findViewById(R.id.text_crops);
		beautyText = findViewById(R.id.text_beauty);
		nextText = findViewById(R.id.text_next);

		// -1 matches no case, so every tab starts black.
		applyTabColors(-1);

		findViewById(R.id.image_men).setOnClickListener(
				v -> onMenClick(v));
		findViewById(R.id.image_women).setOnClickListener(
				v -> onWomenClick(v));

		bgLayout = findViewById(R.id.fl_bg);
		// One dialog instance is reused for every background load.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("loading backgrounds...");
		bgCategoryRecycler = findViewById(R.id.rv_bg_category);
		// The category rows scroll horizontally, while the image grids below them use two columns.
		bgCategoryRecycler.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.HORIZONTAL, false));
		bgCategoryRecycler.setAdapter(new BackgroundCategoryAdapter());
		bgSubRecycler = findViewById(R.id.rv_bg_sub_category);
		bgSubRecycler.setLayoutManager(new GridLayoutManager(this, 2));

		stylesCategoryRecycler = findViewById(R.id.rv_styles_category);
		stylesCategoryRecycler.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.HORIZONTAL, false));
		stylesSubRecycler = findViewById(R.id.rv_styles_sub_category);
		stylesSubRecycler.setLayoutManager(new GridLayoutManager(this, 2));
		stylesLayout = findViewById(R.id.fl_styles);
		findViewById(R.id.image_styles_hide).setOnClickListener(
				v -> onStylesHideClick(v));

		backgroundImage = findViewById(R.id.image_background);
		findViewById(R.id.image_bg_delete).setOnClickListener(
				v -> onBgDeleteClick(v));
		findViewById(R.id.image_bg_hide).setOnClickListener(v -> onBgHideClick(v));

		textLine = findViewById(R.id.text_line);
		stickerLayer = findViewById(R.id.fl_stickers);
		helpImage = findViewById(R.id.image_help);
		helpImage.setOnClickListener(v -> onHelpClick(v));
		findViewById(R.id.image_sticker_help).setOnClickListener(
				v -> onStickerHelpClick(v));
		alphaLayout = findViewById(R.id.ll_sb_alpha);
		alphaSeekBar = findViewById(R.id.sb_alpha);
		// The slider writes straight into the selected sticker. Callers set selectedSticker before
		// moving the slider, so the value lands on the right sticker.
		alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar sb, int value, boolean fromUser) {
				if (selectedSticker != null) {
					selectedSticker.setBitmapAlpha(value);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		findViewById(R.id.image_sb_back).setOnClickListener(
				v -> onAlphaBackClick(v));

		// The captured bitmap must be non-null here, because addStickerView reads its width and
		// height. This call also needs alphaLayout, textLine and stickerLayer, which are found
		// above it.
		addStickerView(EraseCropActivity.capturedBitmap);

		saveLayout = findViewById(R.id.fl_save);
		// Builds a fixed 612:850 frame scaled to the screen width and centered in its parent; this
		// frame is what the final capture records. For example, a screen 1080 px wide gives
		// (int)(1080 / 612 * 850) = 1500 px tall.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				screenWidth, (int) (screenWidth / 612f * 850f));
		params.gravity = Gravity.CENTER;
		saveLayout.setLayoutParams(params);

		cropsLayout = findViewById(R.id.fl_crops);
		cropsRecycler = findViewById(R.id.rv_crops);
		cropsRecycler.setLayoutManager(new GridLayoutManager(this, 3));
		findViewById(R.id.image_crops_hide).setOnClickListener(
				v -> onCropsHideClick(v));

		// The first ad loads now. Its close listener loads the next ad and then reopens the style
		// grid for the current gender and styleIndex.
		firstAd = new InterstitialAd(getApplicationContext());
		firstAd.setAdUnitId(getResources().getString(R.string.ad_mob_sticker_full));
		firstAd.loadAd(new AdRequest.Builder().build());
		firstAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				firstAd.loadAd(new AdRequest.Builder().build());
				showStyleImages(isMale ? 0 : 1, styleIndex);
			}

		});
		nextAd = new InterstitialAd(getApplicationContext());
		nextAd.setAdUnitId(getResources().getString(R.string.ad_mob_sticker_full));
		nextAd.loadAd(new AdRequest.Builder().build());
		// Closing this ad runs the same capture that onClick's ll_next branch runs when no ad is
		// ready. It clears the selection borders so they are not drawn into the image, reads the
		// save frame's drawing cache into BackgroundsActivity.composedBitmap, then opens that
		// screen and finishes this one.
		nextAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				applyTabColors(5);
				for (int i = 0; i < stickerLayer.getChildCount(); i++) {
					NewStickerView view = (NewStickerView) stickerLayer.getChildAt(i);
					if (view.getBorderVisibility()) {
						view.setBorderVisibility(false);
					}
				}

				// The cache can only be read while it is enabled, so the bitmap is built from it
				// before the cache is turned off again.
				saveLayout.setDrawingCacheEnabled(true);
				BackgroundsActivity.composedBitmap = Bitmap.createBitmap(saveLayout.getDrawingCache());
				saveLayout.setDrawingCacheEnabled(false);
				startActivity(new Intent(EditActivity.this, BackgroundsActivity.class));
				finish();
			}
		});
	}

	/**
	 * Opens the suit picker with gender code 1 in the IMAGE_PATH extra (onWomenClick passes 2) and
	 * sets awaitingSuitResult. It uses startActivity, so no result comes back through
	 * onActivityResult.
	 */
	private void onMenClick(View v) {
		awaitingSuitResult = true;
		Intent intent = new Intent(this, SuitsSelectionActivity.class);
		intent.putExtra("android.intent.extra.FOR_RESULT", true);
		intent.putExtra("android.intent.extra.IMAGE_PATH", 1);
		startActivity(intent);
	}

	private void onWomenClick(View v) {
		awaitingSuitResult = true;
		Intent intent = new Intent(this, SuitsSelectionActivity.class);
		intent.putExtra("android.intent.extra.FOR_RESULT", true);
		intent.putExtra("android.intent.extra.IMAGE_PATH", 2);
		startActivity(intent);
	}

	private void onStylesHideClick(View v) {
		stylesLayout.setVisibility(View.GONE);
	}

	/**
	 * Hides the panel and clears the chosen background; onBgHideClick hides the panel but keeps
	 * the image.
	 */
	private void onBgDeleteClick(View v) {
		bgLayout.setVisibility(View.GONE);
		backgroundImage.setImageDrawable(null);
	}

	private void onBgHideClick(View v) {
		bgLayout.setVisibility(View.GONE);
	}

	private void onHelpClick(View v) {
		helpImage.setVisibility(View.GONE);
	}

	private void onStickerHelpClick(View v) {
		helpImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the alpha slider. textLine stays visible while a background or style category row is
	 * still showing, since it belongs to those rows too.
	 */
	private void onAlphaBackClick(View v) {
		alphaLayout.setVisibility(View.GONE);
		if (bgCategoryRecycler.getVisibility() == View.GONE
				&& stylesCategoryRecycler.getVisibility() == View.GONE) {
			textLine.setVisibility(View.GONE);
		}
	}

	private void onCropsHideClick(View v) {
		cropsLayout.setVisibility(View.GONE);
	}

	/**
	 * Wraps a bitmap in a new sticker at half size and puts it on top of the layer; for example,
	 * 801 x 600 becomes 400 x 300 by integer division. Every other sticker loses its border and
	 * the new one becomes selectedSticker. The slider and textLine are then shown, with the slider
	 * set to the new sticker's alpha. The bitmap must be non-null.
	 */
	private void addStickerView(Bitmap bitmap) {
		NewStickerView stickerView = new NewStickerView(this);
		bitmap = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth()/2, bitmap.getHeight()/2, false);
		stickerView.setBitmap(bitmap);
		// Maps sticker gestures to actions. Erase and paint open editors for that sticker, a touch
		// start selects it, and onMove removes it from the layer; flip needs nothing from this
		// screen.
		stickerView.setListener(new NewStickerView.StickerListener() {
			@Override
			public void onFlip(NewStickerView stickerView) {}

			@Override
			public void onErase(NewStickerView stickerView) {
				startEraseCropActivity(stickerView);
			}

			@Override
			public void onPaint(NewStickerView stickerView) {
				startStickerPaintActivity(stickerView);
			}

			@Override
			public void onTouchStart(NewStickerView stickerView) {
				selectStickerView(stickerView);
			}

			@Override
			public void onMove(NewStickerView stickerView) {
				removeStickerView(stickerView);
			}
		});
		for (int i = 0; i < stickerLayer.getChildCount(); i++) {
			NewStickerView view = (NewStickerView) stickerLayer.getChildAt(i);
			if (view.getBorderVisibility()) {
				view.setBorderVisibility(false);
			}
		}
		stickerLayer.addView(stickerView);
		selectedSticker = stickerView;
		if (alphaLayout.getVisibility() == View.GONE) {
			alphaLayout.setVisibility(View.VISIBLE);
		}
		if (textLine.getVisibility() == View.GONE) {
			textLine.setVisibility(View.VISIBLE);
		}
		// selectedSticker is set first, so the slider listener writes the new sticker's own alpha
		// back into it.
		alphaSeekBar.setProgress(selectedSticker.getBitmapAlpha());
	}

	/**
	 * After the removal, the last remaining child (the topmost) becomes selected with its border
	 * shown; for example, removing C from stickers A, B, C leaves B selected. With no children
	 * left, selectedSticker becomes null and the slider and textLine hide, which onClick's beauty
	 * branch checks for.
	 */
	private void removeStickerView(NewStickerView stickerView) {
		stickerLayer.removeView(stickerView);
		if (stickerLayer.getChildCount() > 0) {
			NewStickerView view = (NewStickerView) stickerLayer.getChildAt(stickerLayer.getChildCount() - 1);
			view.setBorderVisibility(true);
			if (alphaLayout.getVisibility() == View.GONE) {
				alphaLayout.setVisibility(View.VISIBLE);
			}
			if (textLine.getVisibility() == View.GONE) {
				textLine.setVisibility(View.VISIBLE);
			}
			selectedSticker = view;
			alphaSeekBar.setProgress(selectedSticker.getBitmapAlpha());
		} else {
			selectedSticker = null;
			if (alphaLayout.getVisibility() == View.VISIBLE) {
				alphaLayout.setVisibility(View.GONE);
			}
			if (textLine.getVisibility() == View.VISIBLE) {
				textLine.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hands the sticker's bitmap to the erase screen through its static setter, with STICKER_MODE
	 * set true, and asks for request 4. On RESULT_OK, onActivityResult takes
	 * EraseCropActivity.capturedBitmap as the sticker's new image.
	 */
	private void startEraseCropActivity(NewStickerView view) {
		EraseCropActivity.setSourceBitmap(view.getBitmap());
			startActivityForResult(
					new Intent(this, EraseCropActivity.class)
							.putExtra("android.intent.extra.STICKER_MODE",
									true), 4);
	}

	/**
	 * StickerPaintActivity.resultBitmap carries the bitmap in and, on RESULT_OK for request 3,
	 * carries the painted result back out.
	 */
	private void startStickerPaintActivity(NewStickerView view) {
		StickerPaintActivity.resultBitmap = view.getBitmap();
		startActivityForResult(new Intent(this, StickerPaintActivity.class),
				3);
	}

	/**
	 * Resolves the theme's actionBarSize into pixels, or returns 0 when the theme does not resolve
	 * it. StyleCategoryViewHolder uses this value as its cell height.
	 */
	private int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		if (getTheme()
				.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			return TypedValue.complexToDimensionPixelSize(
					tv.data, getResources().getDisplayMetrics());
		}
		return 0;
	}

	/**
	 * Clears every border and then marks this sticker, so after this runs only one sticker shows a
	 * border.
	 */
	private void selectStickerView(NewStickerView stickerView) {
		for (int i = 0; i < stickerLayer.getChildCount(); i++) {
			NewStickerView view = (NewStickerView) stickerLayer.getChildAt(i);
			if (view.getBorderVisibility()) {
				view.setBorderVisibility(false);
			}
		}
		selectedSticker = stickerView;
		stickerView.setBorderVisibility(true);
		if (alphaLayout.getVisibility() == View.GONE) {
			alphaLayout.setVisibility(View.VISIBLE);
		}
		if (textLine.getVisibility() == View.GONE) {
			textLine.setVisibility(View.VISIBLE);
		}
		alphaSeekBar.setProgress(stickerView.getBitmapAlpha());
	}

	/**
	 * Called at the start of onClick so that only the tapped tab's panel ends up visible.
	 */
	private void hideAllPanels() {
		textLine.setVisibility(View.GONE);
		bgCategoryRecycler.setVisibility(View.GONE);
		stylesCategoryRecycler.setVisibility(View.GONE);
		bgLayout.setVisibility(View.GONE);
		alphaLayout.setVisibility(View.GONE);
		stylesLayout.setVisibility(View.GONE);
		cropsLayout.setVisibility(View.GONE);
	}

	/**
	 * Resets all five tabs to black, then tints one: 1 background, 2 styles, 3 crops, 4 beauty, 5
	 * next. Any other number, such as -1, leaves them all black.
	 */
	private void applyTabColors(int number) {
		bgIcon.setColorFilter(blackColor);
		stylesIcon.setColorFilter(blackColor);
		cropsIcon.setColorFilter(blackColor);
		beautyIcon.setColorFilter(blackColor);
		nextIcon.setColorFilter(blackColor);
		bgText.setTextColor(blackColor);
		stylesText.setTextColor(blackColor);
		cropsText.setTextColor(blackColor);
		beautyText.setTextColor(blackColor);
		nextText.setTextColor(blackColor);
		switch (number) {
		case 1:
			bgIcon.setColorFilter(primaryColor);
			bgText.setTextColor(primaryColor);
			break;
		case 2:
			stylesIcon.setColorFilter(primaryColor);
			stylesText.setTextColor(primaryColor);
			break;
		case 3:
			cropsIcon.setColorFilter(primaryColor);
			cropsText.setTextColor(primaryColor);
			break;
		case 4:
			beautyIcon.setColorFilter(primaryColor);
			beautyText.setTextColor(primaryColor);
			break;
		case 5:
			nextIcon.setColorFilter(primaryColor);
			nextText.setTextColor(primaryColor);
			break;
		}
	}

	/**
	 * Shows the blocking dialog, then hands categoryId and showBackgroundItems, as the callback,
	 * to BackgroundLoader.
	 */
	private void showBackgroundProgress(int categoryId) {
		progressDialog.show();
		new BackgroundLoader(categoryId, list -> showBackgroundItems(list));
	}

	/**
	 * A non-empty list opens the panel and installs a new adapter, and the dialog stays up until
	 * that adapter's image callbacks dismiss it. A null or empty list only dismisses the dialog,
	 * leaving the previous grid in place.
	 */
	private void showBackgroundItems(List<BackgroundItem> list) {
		if (list != null && !list.isEmpty()) {
			if (bgAdapter != null) {
				bgAdapter = null;
			}
			if (bgLayout.getVisibility() == View.GONE) {
				bgLayout.setVisibility(View.VISIBLE);
			}
			bgAdapter = new BackgroundImageAdapter(list);
			bgSubRecycler.setAdapter(bgAdapter);
		} else {
			progressDialog.dismiss();
		}
	}

	/**
	 * Opens the crops panel with a fresh adapter for the given files; CropLoadTask calls this only
	 * with a non-empty array.
	 */
	private void showCropFiles(File[] files) {
		cropsLayout.setVisibility(View.VISIBLE);
		if (cropsAdapter != null) {
			cropsAdapter = null;
		}
		cropsAdapter = new CropsAdapter(files);
		cropsRecycler.setAdapter(cropsAdapter);
	}

	/**
	 * Position 0 lists the men's style categories and 1 the women's. The adapter gets the matching
	 * rows of styleNames and styleIconIds.
	 */
	private void showStyleCategoriesFor(int position) {
		textLine.setVisibility(View.VISIBLE);
		stylesCategoryRecycler.setVisibility(View.VISIBLE);
		if (stylesCategoryAdapter != null) {
			stylesCategoryAdapter = null;
		}
		stylesCategoryAdapter = new StyleCategoryAdapter(
				styleNames[position], styleIconIds[position]);
		stylesCategoryRecycler.setAdapter(stylesCategoryAdapter);
	}

	/**
	 * row is the gender (0 men, 1 women) and column is the category index; both must be in range
	 * of styleImageIds.
	 */
	private void showStyleImages(int row, int column) {
		stylesLayout.setVisibility(View.VISIBLE);
		if (stylesSubAdapter != null) {
			stylesSubAdapter = null;
		}
		stylesSubAdapter = new StyleImageAdapter(styleImageIds[row][column]);
		stylesSubRecycler.setAdapter(stylesSubAdapter);
	}

	/**
	 * A non-cancelable dialog forces a gender choice before any style categories appear.
	 */
	private void showStyleDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.style_selection_dialog);
		dialog.setCancelable(false);
		Button women = dialog.findViewById(R.id.btn_women);
		Button men = dialog.findViewById(R.id.btn_men);
		women.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showStyleCategoriesFor(1);
				dialog.dismiss();
			}
		});
		men.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showStyleCategoriesFor(0);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Each request code reads back the static bitmap its screen left: 2 is beauty, 3 is paint and
	 * 4 is erase. Only RESULT_OK counts, and nothing changes if no sticker is selected or the
	 * bitmap is null.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2
				&& resultCode == Activity.RESULT_OK) {
			if (selectedSticker != null && BeautyActivity.stickerBitmap != null) {
				selectedSticker.setBitmap(BeautyActivity.stickerBitmap);
			}
		}
		if (requestCode == 3
				&& resultCode == Activity.RESULT_OK) {
			if (selectedSticker != null && StickerPaintActivity.resultBitmap != null) {
				selectedSticker.setBitmap(StickerPaintActivity.resultBitmap);
			}
		}
		if (requestCode == 4
				&& resultCode == Activity.RESULT_OK) {
			if (selectedSticker != null && EraseCropActivity.capturedBitmap != null) {
				selectedSticker.setBitmap(EraseCropActivity.capturedBitmap);
			}

		}

	}

	/**
	 * Back asks for confirmation instead of closing. super is not called, so only the yes button
	 * finishes the activity.
	 */
	@Override
	public void onBackPressed() {

		final Dialog custom_dialog = new Dialog(this);
		custom_dialog.setContentView(R.layout.back_custom_dialog);
		custom_dialog.setCancelable(false);
		Button no = custom_dialog.findViewById(R.id.btn_no);
		Button yes = custom_dialog.findViewById(R.id.btn_yes);

		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				custom_dialog.dismiss();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				custom_dialog.dismiss();
				finish();
			}
		});
		custom_dialog.show();

	}

	/**
	 * Dispatches on the clicked view's id. Every tap first hides all panels, then tints the tapped
	 * tab and opens its content.
	 */
	public void onClick(View v) {
		hideAllPanels();
		switch (v.getId()) {
		case R.id.ll_bg:
			applyTabColors(1);
			textLine.setVisibility(View.VISIBLE);
			bgCategoryRecycler.setVisibility(View.VISIBLE);

			// Reloads the last chosen category, which is the default id until another one is
			// picked.
			showBackgroundProgress(selectedBackgroundId);

			break;
		case R.id.ll_styles:
			applyTabColors(2);

			showStyleDialog();

			break;
		case R.id.ll_crops:
			applyTabColors(3);

			// Cancels a running load before starting another, so only the newest result reaches
			// showCropFiles; a cancelled AsyncTask does not call onPostExecute.
			if (cropLoadTask != null) {
				if (!cropLoadTask.isCancelled()) {
					cropLoadTask.cancel(true);
				}
				cropLoadTask = null; // make task null
			}
			cropLoadTask = new CropLoadTask();
			cropLoadTask.execute();

			break;
		case R.id.ll_beauty:
			applyTabColors(4);
			// every sticker may have been removed
			if (selectedSticker == null) {
				break;
			}
			// BeautyActivity takes its input from stickerBitmap and leaves its result there for
			// request code 2.
			BeautyActivity.stickerBitmap = selectedSticker.getBitmap();
			startActivityForResult(new Intent(this, BeautyActivity.class),
					2);

			break;
		case R.id.ll_next:
			// When an ad is ready, the capture waits for nextAd's close listener; otherwise it
			// runs at once with the same steps.
			if (nextAd.isLoaded()) {
				nextAd.show();
			}else {
			applyTabColors(5);
			// Borders are hidden first so that no selection frame ends up in the captured image.
			for (int i = 0; i < stickerLayer.getChildCount(); i++) {
				NewStickerView view = (NewStickerView) stickerLayer.getChildAt(i);
				if (view.getBorderVisibility()) {
					view.setBorderVisibility(false);
				}
			}

			saveLayout.setDrawingCacheEnabled(true);
			BackgroundsActivity.composedBitmap = Bitmap.createBitmap(saveLayout.getDrawingCache());
			saveLayout.setDrawingCacheEnabled(false);
			startActivity(new Intent(this, BackgroundsActivity.class));
			finish();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes onCreate's registration, resets the static flag, cancels any crop load and
		// detaches every adapter from its list.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		awaitingSuitResult = false;
		if (cropLoadTask != null) { // cancel running background task
			if (!cropLoadTask.isCancelled()) {
				cropLoadTask.cancel(true);
			}
			cropLoadTask = null;
		}
		if (bgCategoryRecycler != null) { // release adapter
			bgCategoryRecycler.setAdapter(null);
		}
		if (bgSubRecycler != null) { // release adapter
			bgSubRecycler.setAdapter(null);
		}
		if (stylesCategoryRecycler != null) { // release adapter
			stylesCategoryRecycler.setAdapter(null);
		}
		if (stylesSubRecycler != null) { // release adapter
			stylesSubRecycler.setAdapter(null);
		}
		if (cropsRecycler != null) { // release adapter
			cropsRecycler.setAdapter(null);
		}
		super.onDestroy();
	}

	/**
	 * A fixed row of background categories. iconIds, labels and ids are parallel arrays of 14
	 * entries indexed by position, and the item count comes from labels, so all three must keep
	 * the same length.
	 */
	private class BackgroundCategoryAdapter extends
			RecyclerView.Adapter<BackgroundCategoryAdapter.BackgroundCategoryViewHolder> {

		private final int[] iconIds = {
				R.drawable.icon_background_love,
                R.drawable.icon_background_kid,
				R.drawable.icon_background_animal,
				R.drawable.icon_background_beach,
				R.drawable.icon_background_bike,
				R.drawable.icon_background_boat,
                R.drawable.icon_background_buggy,
				R.drawable.icon_background_car,
				R.drawable.icon_background_fashion,
				R.drawable.icon_background_movie,
				R.drawable.icon_background_nature,
				R.drawable.icon_background_party,
				R.drawable.icon_background_sunset,
                R.drawable.icon_background_gym};

		private final String[] labels = {
				"Love",
				"Kid",
				"Animal",
				"Beach",
				"Bike",
				"Boat",
                "Buggy",
				"Car",
				"Fashion",
				"Movie",
				"Nature",
				"Party",
				"Sunset",
				"Gym" };

		/**
		 * Category ids passed to BackgroundLoader; entry 0 equals the default
		 * selectedBackgroundId.
		 */
		private final int[] ids = {
				298,
				565,
				299,
				300,
				569,
				570,
				564,
				563,
				566,
				571,
				305,
				306,
				623,
				575};

		private int selectedPosition = 0;

		@Override
		public BackgroundCategoryViewHolder onCreateViewHolder(
				ViewGroup parent, int viewType) {
			return new BackgroundCategoryViewHolder(getLayoutInflater().inflate(
					R.layout.item_rv_bg_category, parent, false));
		}

		@Override
		public void onBindViewHolder(BackgroundCategoryViewHolder holder,
				int position) {
			// The icon and label get the primary color only at selectedPosition, so rebinding
			// after a click moves the highlight.
			Picasso.with(EditActivity.this).load(iconIds[position])
					.into(holder.getIconView());
			holder.getLabelView().setText(labels[position]);
			holder.getRootLayout().setOnClickListener(v -> onCategoryClick(holder, v));
			holder.getIconView().setColorFilter(
					(position == selectedPosition) ? primaryColor : blackColor);
			holder.getLabelView().setTextColor(
					(position == selectedPosition) ? primaryColor : blackColor);
		}

		/**
		 * Reads the position at click time, stores and loads that category's id, then rebinds
		 * every row to move the highlight. For example, tapping the third row (index 2) loads id
		 * 299.
		 */
		private void onCategoryClick(BackgroundCategoryViewHolder holder,
				View v) {
			selectedBackgroundId = ids[holder.getAdapterPosition()];
			showBackgroundProgress(selectedBackgroundId);
			selectedPosition = holder.getAdapterPosition();
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return labels.length;
		}

		private class BackgroundCategoryViewHolder extends
				RecyclerView.ViewHolder {

			private final LinearLayout rootLayout;
			private final ImageView iconView;
			private final TextView labelView;

			private BackgroundCategoryViewHolder(View itemView) {
				super(itemView);
				rootLayout = itemView.findViewById(R.id.ll_bg_category);
				iconView = itemView.findViewById(R.id.image_bg_category);
				labelView = itemView.findViewById(R.id.text_bg_category);
			}

			private TextView getLabelView() {
				return labelView;
			}

			private ImageView getIconView() {
				return iconView;
			}

			private LinearLayout getRootLayout() {
				return rootLayout;
			}
		}
	}

	/**
	 * A grid of backgrounds from the loader's list; tapping one loads its image into
	 * backgroundImage and closes the panel.
	 */
	private class BackgroundImageAdapter extends
			RecyclerView.Adapter<BackgroundImageAdapter.BackgroundImageViewHolder> {

		private final List<BackgroundItem> items;

		private BackgroundImageAdapter(List<BackgroundItem> items) {
			this.items = items;
		}

		@Override
		public BackgroundImageViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			return new BackgroundImageViewHolder(getLayoutInflater().inflate(
					R.layout.item_rv_bg_sub_category, parent, false));
		}

		@Override
		public void onBindViewHolder(final BackgroundImageViewHolder holder,
				final int position) {
			Picasso.with(EditActivity.this).load(items.get(position).getImage())
					.into(holder.getImageView(), new Callback() {
						@Override
						public void onSuccess() {
							// The callback runs for each bound item. It dismisses the shared
							// dialog once an item past position 3, or the last item, has loaded. A
							// 3-item list dismisses when position 2 loads, and a 10-item list when
							// position 4 or later loads. A load error dismisses it too.
							if (holder.getAdapterPosition() > 3
									|| holder.getAdapterPosition() == items.size() - 1) {
								progressDialog.dismiss();
							}
						}

						@Override
						public void onError() {
							progressDialog.dismiss();
						}
					});
			holder.getImageView().setOnClickListener(v -> onItemClick(holder, v));
		}

		/**
		 * Reads the position at tap time and loads that item's image into the main background view
		 * behind the stickers.
		 */
		private void onItemClick(BackgroundImageViewHolder holder, View v) {
			Picasso.with(EditActivity.this)
					.load(items.get(holder.getAdapterPosition()).getImage())
					.into(backgroundImage);
			bgLayout.setVisibility(View.GONE);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		private class BackgroundImageViewHolder extends
				RecyclerView.ViewHolder {

			private final ImageView imageView;

			private BackgroundImageViewHolder(View itemView) {
				super(itemView);
				imageView = itemView.findViewById(R.id.image_bg_sub_category);
			}

			private ImageView getImageView() {
				return imageView;
			}
		}
	}

	/**
	 * Lists the .Crops folder under external storage off the main thread, showing its own dialog
	 * while it runs. This dialog is separate from the activity's background dialog.
	 */
	@SuppressLint("StaticFieldLeak")
	private class CropLoadTask extends AsyncTask<Void, Void, File[]> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(EditActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("loading crops...");
			progressDialog.show();
		}

		@Override
		protected File[] doInBackground(Void... voids) {
			File dir;
			File[] files = null;
			try {
				// files stays null when the folder is missing, when listFiles returns null, or
				// when either of the caught exceptions is thrown.
				dir = new File(Environment.getExternalStorageDirectory()
						.toString() + "/.Crops");
				if (dir.exists())
					files = dir.listFiles();
			} catch (SecurityException | NullPointerException e) {
			}

			return files;
		}

		@Override
		protected void onPostExecute(File[] files) {
			super.onPostExecute(files);
			progressDialog.dismiss();
			// A null or empty result opens no panel.
			if (files != null && files.length > 0) {
				showCropFiles(files);
			}
		}
	}

	/**
	 * A grid of crop files shown as 100 x 100 thumbnails; a tap decodes the full file and adds it
	 * as a sticker.
	 */
	private class CropsAdapter extends RecyclerView.Adapter<CropsAdapter.CropViewHolder> {

		private final File[] files;

		CropsAdapter(File[] files) {
			this.files = files;
		}

		@Override
		public CropViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new CropViewHolder(getLayoutInflater().inflate(
					R.layout.item_rv_crops, parent, false));
		}

		@Override
		public void onBindViewHolder(final CropViewHolder holder, int position) {
			Picasso.with(EditActivity.this)
					.load(files[position])
					.resize(100, 100).into(holder.getImageView());
			holder.getImageView().setOnClickListener(v -> onItemClick(holder, v));
		}

		private void onItemClick(CropViewHolder holder, View v) {
			cropsLayout.setVisibility(View.GONE);
			// A file that does not decode as an image adds nothing.
			Bitmap bitmap = BitmapFactory.decodeFile(files[holder.getAdapterPosition()].getAbsolutePath());
			if (bitmap != null) {
				addStickerView(bitmap);
			}
		}

		@Override
		public int getItemCount() {
			return files.length;
		}

		private class CropViewHolder extends RecyclerView.ViewHolder {

			private final ImageView imageView;

			CropViewHolder(View itemView) {
				super(itemView);
				imageView = itemView.findViewById(R.id.image_rv_crops);
			}

			private ImageView getImageView() {
				return imageView;
			}
		}
	}

	/**
	 * A row of style categories for one gender. selectedPosition starts at -1, so no cell is
	 * highlighted until one is tapped.
	 */
	private class StyleCategoryAdapter extends
			RecyclerView.Adapter<StyleCategoryAdapter.StyleCategoryViewHolder> {

		private final String[] categoryNames;
		private final int[] categoryIcons;

		private int selectedPosition = -1;

		private StyleCategoryAdapter(String[] categoryNames, int[] categoryIcons) {
			this.categoryNames = categoryNames;
			this.categoryIcons = categoryIcons;
		}

		@Override
		public StyleCategoryViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
			return new StyleCategoryViewHolder(getLayoutInflater().inflate(
					R.layout.item_rv_bg_category, parent, false));
		}

		@Override
		public void onBindViewHolder(StyleCategoryViewHolder holder,
				int position) {
			// Reuses the background category item layout and view ids, with each cell resized in
			// the holder.
			Picasso.with(EditActivity.this).load(categoryIcons[position])
					.into(holder.getIconView());
			holder.getLabelView().setText(categoryNames[position]);
			holder.getRootLayout().setOnClickListener(v -> onCategoryClick(holder, v));
			holder.getIconView().setColorFilter(
					(selectedPosition == position) ? primaryColor : blackColor);
			holder.getLabelView().setTextColor(
					(selectedPosition == position) ? primaryColor : blackColor);
		}

		private void onCategoryClick(StyleCategoryViewHolder holder, View v) {
			styleIndex = holder.getAdapterPosition();
			// The gender is inferred from the list size: 6 names means men (row 0) and 5 means
			// women (row 1).
			isMale = categoryNames.length == 6;
			showStyleImages(isMale ? 0 : 1, styleIndex);
			selectedPosition = holder.getAdapterPosition();
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return categoryNames.length;
		}

		private class StyleCategoryViewHolder extends
				RecyclerView.ViewHolder {

			private final LinearLayout rootLayout;
			private final ImageView iconView;
			private final TextView labelView;

			private StyleCategoryViewHolder(View itemView) {
				super(itemView);
				rootLayout = itemView.findViewById(R.id.ll_bg_category);
				iconView = itemView.findViewById(R.id.image_bg_category);
				labelView = itemView.findViewById(R.id.text_bg_category);
				labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
				// Cells split the screen width evenly at action bar height; for example, 1080 / 6
				// = 180 px for men and 1080 / 5 = 216 px for women.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth
						/ categoryNames.length, getActionBarHeight());
				rootLayout.setLayoutParams(params);
			}

			private TextView getLabelView() {
				return labelView;
			}

			private ImageView getIconView() {
				return iconView;
			}

			private LinearLayout getRootLayout() {
				return rootLayout;
			}
		}
	}

	/**
	 * A grid of one category's style images from resource ids; each tap loads the full image as a
	 * new sticker.
	 */
	private class StyleImageAdapter extends
			RecyclerView.Adapter<StyleImageAdapter.StyleImageViewHolder> {

		private final int[] imageIds;

		private StyleImageAdapter(int[] imageIds) {
			this.imageIds = imageIds;
		}

		@Override
		public StyleImageViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			return new StyleImageViewHolder(getLayoutInflater().inflate(
					R.layout.item_rv_bg_sub_category, parent, false));
		}

		@Override
		public void onBindViewHolder(final StyleImageViewHolder holder,
				int position) {
			Picasso.with(EditActivity.this).load(imageIds[position])
					.into(holder.getImageView());
			holder.getImageView().setOnClickListener(v -> onItemClick(holder, v));
		}

		private void onItemClick(StyleImageViewHolder holder, View v) {
			stylesLayout.setVisibility(View.GONE);
			// The full style image is loaded and added as a new sticker. A failed load adds
			// nothing. Picasso holds a target only weakly, so the holder keeps it until then.
			Picasso.with(EditActivity.this).load(imageIds[holder.getAdapterPosition()])
					.into(holder.target = new Target() {

						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {
						}

						@Override
						public void onBitmapLoaded(Bitmap bitmap,
								Picasso.LoadedFrom from) {
								addStickerView(bitmap);
						}

						@Override
						public void onBitmapFailed(Drawable errorDrawable) {
						}
					});
		}

		@Override
		public int getItemCount() {
			return imageIds.length;
		}

		private class StyleImageViewHolder extends
				RecyclerView.ViewHolder {

			private final ImageView imageView;
			/**
			 * Holds the pending Picasso target so it stays referenced while loading; each tap
			 * replaces it.
			 */
			private Target target;

			private StyleImageViewHolder(View itemView) {
				super(itemView);
				imageView = itemView.findViewById(R.id.image_bg_sub_category);
				imageView.setPadding(10, 10, 10, 10);
			}

			private ImageView getImageView() {
				return imageView;
			}
		}
	}

}
