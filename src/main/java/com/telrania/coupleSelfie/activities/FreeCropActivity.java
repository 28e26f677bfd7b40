/*
 * Runs a free-form crop screen around a FreeCropView that is given the static originalBitmap in
 * onCreate. A toolbar of five tools (reset, rotate, flip, blur, crop) drives the view through
 * onCropMainCategoryClick, and highlightTool tints whichever tool was used. The view reports back
 * through the CropListener callbacks: onTouchStart hides the instruction image, getMode exposes
 * that image's visibility, and onCompleted moves on to EraseCropActivity. An interstitial is
 * requested in onCreate; if it has loaded by completion it is shown and its close handler opens
 * the next screen, otherwise the next screen opens at once.
 */
package com.telrania.coupleSelfie.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrania.coupleSelfie.R;
import com.telrania.coupleSelfie.view.FreeCropView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import lib.session.tracker.SessionTracker;

public final class FreeCropActivity extends Activity implements FreeCropView.CropListener {

    private ImageView resetImage, rotateImage, flipImage, blurImage, cropImage;
    private TextView resetText, rotateText, flipText, blurText, cropText;
    private ImageView instructionImage;
    private FreeCropView cropView;
    private SeekBar blurSeekBar;
    private InterstitialAd interstitialAd;
    private int primaryColor, blackColor;
    // bitmap to be cropped
    public static Bitmap originalBitmap;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set layout
        setContentView(R.layout.activity_free_crop);
        primaryColor = getResources().getColor(R.color.colorPrimary);
        blackColor = getResources().getColor(R.color.black);

        // initialize variables
        resetImage = findViewById(R.id.image_reset);
        rotateImage = findViewById(R.id.image_rotate);
        flipImage = findViewById(R.id.image_flip);
        blurImage = findViewById(R.id.image_blur);
        cropImage = findViewById(R.id.image_crop);
        resetText = findViewById(R.id.text_reset);
        rotateText = findViewById(R.id.text_rotate);
        flipText = findViewById(R.id.text_flip);
        blurText = findViewById(R.id.text_blur);
        cropText = findViewById(R.id.text_crop);
        // -1 matches no case in highlightTool, so the screen opens with all five tools black; this
        // call needs the ten views above to be found first.
        highlightTool(-1);
        instructionImage = findViewById(R.id.image_instruction);
        cropView = findViewById(R.id.fcv);
        // getActivity returns this, so the activity itself receives the view's touch, mode and
        // completion callbacks.
        cropView.setListener(getActivity());
        cropView.setOriginalBitmap(originalBitmap);
        blurSeekBar = findViewById(R.id.sb_blur);

        // set seekbar change listener
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Blur is applied only after the view has crop points. Progress 0 is skipped, so
                // dragging the bar to zero leaves the last blur level in place. With no points,
                // every progress change shows the hint toast instead.
                if (cropView.hasCropPoints()) {
                    if (progress > 0) {
                        cropView.setBlur(progress);
                    }
                } else {
                    showCropHint();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_mob_full));
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);

        initAdListener();
    }

    private void initAdListener() {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Close path for a shown interstitial: the next screen opens only here, so
                // onCompleted does not start it a second time when an ad is shown.
                startActivity(new Intent(getActivity(), EraseCropActivity.class));
                finish();
            }
        });
    }

    /**
     * on touch start of crop screen remove instructions
     */

    @Override
    public void onTouchStart() {
        if (instructionImage.getVisibility() == View.VISIBLE) {
            instructionImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getMode() {
        // Returns the instruction image's View visibility constant, which is VISIBLE until the
        // first touch and GONE after it, so the view can tell whether the user has started.
        return instructionImage.getVisibility();
    }

    /**
     * crop option listener
     */

    public void onCropMainCategoryClick(View view) {
        // The bar is hidden on every tool click, and only the blur branch can show it again.
        blurSeekBar.setVisibility(View.GONE);
        switch (view.getId()) {
            case R.id.ll_blur:
                highlightTool(4);
                if (cropView.hasCropPoints()) {
                    blurSeekBar.setVisibility(View.VISIBLE);
                    // Each blur selection restarts at 40. The explicit setBlur call sends 40 to
                    // the view even when the bar already sits at 40, because an unchanged progress
                    // value fires no change callback.
                    blurSeekBar.setProgress(40);
                    cropView.setBlur(40);
                } else {
                    showCropHint();
                }
                break;

            case R.id.ll_crop:
                highlightTool(5);
                cropView.applyCrop();
                break;

            case R.id.ll_flip:
                highlightTool(3);
                cropView.flip();
                break;

            case R.id.ll_reset:
                highlightTool(1);
                cropView.resetCrop();
                break;

            case R.id.ll_rotate:
                highlightTool(2);
                cropView.rotateImage();
                break;
        }
    }

    /**
     * set color to selected feature
     */
    private void highlightTool(int selectedIndex) {
        resetImage.setColorFilter(blackColor);
        rotateImage.setColorFilter(blackColor);
        flipImage.setColorFilter(blackColor);
        blurImage.setColorFilter(blackColor);
        cropImage.setColorFilter(blackColor);

        resetText.setTextColor(blackColor);
        rotateText.setTextColor(blackColor);
        flipText.setTextColor(blackColor);
        blurText.setTextColor(blackColor);
        cropText.setTextColor(blackColor);

        switch (selectedIndex) {
            case 1:
                resetImage.setColorFilter(primaryColor);
                resetText.setTextColor(primaryColor);
                break;
            case 2:
                rotateImage.setColorFilter(primaryColor);
                rotateText.setTextColor(primaryColor);
                break;
            case 3:
                flipImage.setColorFilter(primaryColor);
                flipText.setTextColor(primaryColor);
                break;
            case 4:
                blurImage.setColorFilter(primaryColor);
                blurText.setTextColor(primaryColor);
                break;
            case 5:
                cropImage.setColorFilter(primaryColor);
                cropText.setTextColor(primaryColor);
                break;
        }
    }

    private void showCropHint() {
        Toast.makeText(this, "Please Crop the Image...", Toast.LENGTH_SHORT).show();
    }

    /**
     * on cropping complete show ad and move to next screen
     */

    @Override
    public void onCompleted() {
        // When no ad has loaded yet, the activity moves on directly and finishes, so leaving never
        // waits on the network.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            startActivity(new Intent(this, EraseCropActivity.class));
            finish();
        }
    }

    private FreeCropActivity getActivity() {
        return this;
    }

    @Override
    public void onPause() {
        super.onPause();
        SessionTracker.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SessionTracker.onResume(this);
    }
}
