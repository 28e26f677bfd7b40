/*
 * An activity that edits the bitmap held in the static field. The seek bar only tints the
 * ImageView with a color filter, so the bitmap itself stays as it was while the user adjusts it.
 * On Done, the same matrix is drawn into a new bitmap. The field is then replaced with that
 * bitmap, so the caller must read the field only after a RESULT_OK.
 */
package com.telrania.coupleSelfie.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.telrania.coupleSelfie.R;

/**
 * Brightens the sticker bitmap handed in through the static stickerBitmap field. Done writes the
 * result back to the same field and returns RESULT_OK.
 */
public class BeautyActivity extends Activity {

    /**
     * It must be set before this activity starts; onCreate and onDoneClick both read it without a
     * null check.
     */
    public static Bitmap stickerBitmap;

    private ImageView beautyImage;
    private SeekBar brightnessSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty);
        beautyImage = findViewById(R.id.image_beauty_preview);
        // The preview shows the untouched bitmap, and the brightness is applied by the view's
        // filter.
        beautyImage.setImageBitmap(stickerBitmap);
        brightnessSeekBar = findViewById(R.id.sb_brightness);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress is used directly as the channel offset. For example, 40 turns a
                // pixel of (100, 150, 250) into (140, 190, 255), because the color matrix clamps
                // its results to 255.
                beautyImage.setColorFilter(new ColorMatrixColorFilter(brightenMatrix(progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.btn_beauty_done).setOnClickListener(v -> onDoneClick());
    }

    /**
     * Adds amount to the red, green and blue channels; alpha is kept, so transparent parts stay so.
     */
    private static ColorMatrix brightenMatrix(int amount) {
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, amount,
                0, 1, 0, 0, amount,
                0, 0, 1, 0, amount,
                0, 0, 0, 1, 0});
    }

    private void onDoneClick() {
        // The new bitmap starts transparent, so drawing the source over it with the default mode
        // copies the source's alpha.
        Bitmap result = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // The same matrix as the preview, so the saved result matches what was shown.
        paint.setColorFilter(new ColorMatrixColorFilter(brightenMatrix(brightnessSeekBar.getProgress())));
        new Canvas(result).drawBitmap(stickerBitmap, 0, 0, paint);
        // Replaces the caller's bitmap. The old one is not recycled here.
        stickerBitmap = result;
        setResult(RESULT_OK);
        finish();
    }
}
