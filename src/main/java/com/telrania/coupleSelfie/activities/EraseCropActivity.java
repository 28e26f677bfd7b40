package com.telrania.coupleSelfie.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telrania.coupleSelfie.R;
import com.telrania.coupleSelfie.services.SaveCropBitmapService;

/**
 * Erases parts of the cut-out to transparency by finger. Done puts the result in capturedBitmap
 * and croppedBitmap. With STICKER_MODE it returns RESULT_OK to EditActivity; otherwise the crop is
 * saved under .Crops and goes to EditActivity: a waiting one hears the local NOTIFY broadcast, else
 * a new one opens.
 */
public class EraseCropActivity extends Activity {

    /** Brush diameter in view pixels. */
    private static final float BRUSH_SIZE = 40f;

    public static Bitmap croppedBitmap, capturedBitmap;
    private static Bitmap sourceBitmap;

    private boolean stickerMode;
    private Bitmap erasedBitmap;
    private Canvas eraseCanvas;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ImageView eraseImage;
    private float lastX, lastY;

    public static void setCroppedBitmap(Bitmap bitmap) {
        croppedBitmap = bitmap;
    }

    /**
     * The sticker bitmap erased in STICKER_MODE.
     */
    public static void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase_crop);
        stickerMode = getIntent().getBooleanExtra("android.intent.extra.STICKER_MODE", false);
        // Strokes go to a mutable copy, so the caller's bitmap stays as it was until Done.
        erasedBitmap = (stickerMode ? sourceBitmap : croppedBitmap).copy(Bitmap.Config.ARGB_8888, true);
        eraseCanvas = new Canvas(erasedBitmap);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        eraseImage = findViewById(R.id.image_erase);
        eraseImage.setImageBitmap(erasedBitmap);
        eraseImage.setOnTouchListener((v, event) -> onEraseTouch(event));
        findViewById(R.id.btn_erase_done).setOnClickListener(v -> onDoneClick());
    }

    /**
     * Maps the touch point from view to bitmap coordinates and clears a line from the last point.
     */
    private boolean onEraseTouch(MotionEvent event) {
        Matrix inverse = new Matrix();
        eraseImage.getImageMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = point[0];
            lastY = point[1];
        }
        erasePaint.setStrokeWidth(inverse.mapRadius(BRUSH_SIZE));
        eraseCanvas.drawLine(lastX, lastY, point[0], point[1], erasePaint);
        lastX = point[0];
        lastY = point[1];
        eraseImage.invalidate();
        return true;
    }

    private void onDoneClick() {
        capturedBitmap = erasedBitmap;
        croppedBitmap = erasedBitmap;
        if (stickerMode) {
            setResult(RESULT_OK);
        } else {
            // SaveCropBitmapService reads croppedBitmap when it handles the intent.
            startService(new Intent(this, SaveCropBitmapService.class));
            if (EditActivity.awaitingSuitResult) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("android.intent.action.NOTIFY"));
            } else {
                startActivity(new Intent(this, EditActivity.class));
            }
        }
        finish();
    }
}
