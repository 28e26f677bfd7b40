/*
 * Shows a bitmap scaled to fit the screen, lets the user trace a freehand outline on it, and turns
 * that outline into a copy of the image where only the enclosed area stays opaque, with edges
 * softened by a blur mask. setOriginalBitmap scales and centres the image into currentBitmap (what
 * is drawn) and savedBitmap (the unmasked base that reset, crop and blur start from). Touch events
 * record the outline twice: as cropPath for the dashed on-screen stroke and as cropPoints for
 * building the mask. While isSetupPhase is true, touches only notify the listener. applyCrop then
 * masks savedBitmap, passes the result to EraseCropActivity.setCroppedBitmap and calls
 * onCompleted.
 */
package com.telrania.coupleSelfie.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.telrania.coupleSelfie.activities.EraseCropActivity;

import java.util.ArrayList;
import java.util.List;

public final class FreeCropView extends View {
    public Path cropPath;

    public Paint pathPaint;

    /**
     * currentBitmap is what onDraw shows and what createMaskedBitmap reads; savedBitmap is the
     * scaled image without any mask.
     */
    public Bitmap currentBitmap, savedBitmap;
    /**
     * cropAllowed goes false once a trace is finished and back to true only in resetCrop,
     * rotateImage or flip; isCropping is true between a valid ACTION_DOWN and ACTION_UP.
     */
    public boolean cropAllowed, isCropping;

    /**
     * Taken from the screen size minus the action bar, not from the view's measured size, so
     * centring assumes the view fills that area.
     */
    public float viewWidth, viewHeight;

    /**
     * Offset of the scaled bitmap inside the view; cropPoints are in view coordinates and are
     * shifted back by these values when masking.
     */
    public float bitmapLeft, bitmapTop;

    /**
     * Degrees of rotation applied to originalBitmap, stepping 90, 180, 270, 0.
     */
    public int rotation;

    public float startX, startY;

    public Context context;

    public Paint zoomPaint;
    public Bitmap zoomBitmap;
    public float zoomX, zoomY;
    /**
     * Radius of the BlurMaskFilter that feathers the mask edge.
     */
    public float blurRadius = 40;

    public List<Point> cropPoints = new ArrayList<>();

    public boolean isSetupPhase = true;

    public CropListener listener;

    public Bitmap originalBitmap;

    /**
     * onTouchStart fires for every touch event during setup; setup ends on an ACTION_UP while
     * getMode returns View.GONE; onCompleted fires after a crop is handed over.
     */
    public interface CropListener {
        void onTouchStart();

        int getMode();

        void onCompleted();
    }

    public FreeCropView(Context context) {
        super(context);
        initialize(context);
    }

    public FreeCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public FreeCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public final void initialize(Context context) {
        // Must be assigned before getActionBarHeight runs below, since that method reads this
        // field.
        this.context = context;
        cropAllowed = true;
        isCropping = false;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        viewWidth = displayMetrics.widthPixels;
        viewHeight = displayMetrics.heightPixels - getActionBarHeight();

        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setColor(Color.WHITE);
        pathPaint.setStrokeWidth(10);
        pathPaint.setStyle(Paint.Style.STROKE);
        // Dash of 10 px drawn, 20 px gap.
        pathPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0)); // Dashed effect

        cropPath = new Path();

        zoomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private int getActionBarHeight() {
        TypedValue typedValue = new TypedValue();
        // Returns 0 when the theme defines no action bar size.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (currentBitmap != null) {
            canvas.drawBitmap(currentBitmap, bitmapLeft, bitmapTop, null);
            canvas.drawPath(cropPath, pathPaint);
        }
        if (zoomBitmap != null) {
            // Places the 200x200 magnifier with its left edge 100 px left of the touch point and
            // its bottom edge 100 px above it, so the finger does not cover it.
            canvas.drawBitmap(zoomBitmap, zoomX - 100, zoomY - 300, zoomPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During setup every touch event is reported to the listener. Setup ends only on ACTION_UP
        // while the listener's mode is View.GONE.
        if (isSetupPhase && listener != null) {
            listener.onTouchStart();
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isSetupPhase) {
                    if (cropAllowed) {
                        // A trace starts only inside the bitmap's bounds (strict comparisons), and
                        // only after setup has ended.
                        if (event.getX() > bitmapLeft && event.getX() < bitmapLeft + currentBitmap.getWidth()) {
                            if (event.getY() > bitmapTop && event.getY() < bitmapTop + currentBitmap.getHeight()) {
                                startX = event.getX();
                                startY = event.getY();
                                // cropPath is not reset here; a new trace can start only after
                                // resetCrop, rotateImage or flip, and each of those also resets
                                // the path.
                                cropPoints.clear();
                                cropPoints.add(new Point((int) event.getX(), (int) event.getY()));
                                isCropping = true;
                                cropPath.moveTo(event.getX(), event.getY());
                            }
                        }
                    } else {
                        showToast("Click on Crop Button...");
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isSetupPhase && isCropping) {
                    // Moves outside the bitmap add no point, so the outline jumps straight to the
                    // next point inside it.
                    if (event.getX() > bitmapLeft && event.getX() < bitmapLeft + currentBitmap.getWidth()) {
                        if (event.getY() > bitmapTop && event.getY() < bitmapTop + currentBitmap.getHeight()) {
                            cropPath.lineTo(event.getX(), event.getY());
                            // Cleared before the drawing cache is built, so the captured frame
                            // does not contain the previous magnifier; it also stays hidden within
                            // 50 px of the view's edges.
                            zoomBitmap = null;
                            // Magnifier: 100x100 area around the touch point, scaled up to 200x200
                            if (event.getX() > 50 && event.getX() < getWidth() - 50) {
                                if (event.getY() > 50 && event.getY() < getHeight() - 50) {
                                    setDrawingCacheEnabled(true);
                                    zoomBitmap = Bitmap.createBitmap(getDrawingCache(),
                                            (int)event.getX() - 50,
                                            (int)event.getY() - 50,
                                            100,
                                            100);
                                    zoomBitmap = Bitmap.createScaledBitmap(zoomBitmap, 200, 200, false);
                                    setDrawingCacheEnabled(false);
                                    zoomX = event.getX();
                                    zoomY = event.getY();
                                }
                            }
                            cropPoints.add(new Point((int)event.getX(), (int)event.getY()));
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                zoomBitmap = null;
                if (!isSetupPhase) {
                    if (isCropping) {
                        // Draws the closing segment back to the first point; cropPoints needs no
                        // closing point because the filled mask path closes itself.
                        cropPath.lineTo(startX, startY);
                        cropAllowed = false;
                        isCropping = false;
                        showToast("Click on Crop Button...");
                    }
                }

                if (isSetupPhase && listener != null && listener.getMode() == View.GONE) {
                    isSetupPhase = false;
                }
                break;
        }

        // Consuming every event keeps MOVE and UP events coming after DOWN.
        invalidate();
        return true;
    }

    private void setBitmap(Bitmap bitmap) {
        // Calculate new width and height while maintaining aspect ratio
        float widthRatio = viewWidth / bitmap.getWidth();
        float heightRatio = viewHeight / bitmap.getHeight();
        // Landscape or square images are fitted to the width, portrait ones to the height; e.g. on
        // a 1080x1800 area a 2000x1000 image becomes 1080x540 at top 630.
        float ratio = bitmap.getWidth() >= bitmap.getHeight() ? widthRatio : heightRatio;

        int newWidth = (int) (bitmap.getWidth() * ratio);
        int newHeight = (int) (bitmap.getHeight() * ratio);

        // Scale bitmap
        currentBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
        bitmapLeft = (viewWidth - currentBitmap.getWidth()) / 2;
        bitmapTop = (viewHeight - currentBitmap.getHeight()) / 2;

        // Fitting one side can push the other past the area; e.g. a 1000x1000 image in a 1080x1000
        // area first becomes 1080x1080 at top -40.
        if (bitmapLeft < 0 || bitmapTop < 0) {
            float cropWidth = currentBitmap.getWidth();
            float cropHeight = currentBitmap.getHeight();

            if (bitmapLeft < 0) {
                newWidth = (int) (cropWidth - (-bitmapLeft * 2));
                newHeight = (int) (cropHeight - (-(cropHeight / (cropWidth / bitmapLeft)) * 2));
                currentBitmap = Bitmap.createScaledBitmap(currentBitmap, newWidth, newHeight, false);
            } else if (bitmapTop < 0) {
                // Continuing that example: width is 1080 - 2*(1080/(1080/-40)) negated, i.e. 1080
                // - 80 = 1000, and height 1080 - 80 = 1000, which then centres at left 40, top 0.
                newWidth = (int) (cropWidth - (-(cropWidth / (cropHeight / bitmapTop)) * 2));
                newHeight = (int) (cropHeight - (-bitmapTop * 2));
                currentBitmap = Bitmap.createScaledBitmap(currentBitmap, newWidth, newHeight, false);
            }

            bitmapLeft = (viewWidth - currentBitmap.getWidth()) / 2;
            bitmapTop = (viewHeight - currentBitmap.getHeight()) / 2;
        }

        // Later crops, blurs and resets restore from this scaled, unmasked copy.
        savedBitmap = currentBitmap;
        invalidate();
    }

    public final void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private Bitmap createMaskedBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(),
                currentBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The path is filled with Paint's default FILL style, and the blur softens its edge into
        // partial alpha.
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        Path path = new Path();
        for (int i = 0; i < cropPoints.size(); i++) {
            // Converts view coordinates back to bitmap coordinates using the current offsets.
            float x = cropPoints.get(i).x - bitmapLeft;
            float y = cropPoints.get(i).y - bitmapTop;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
        // SRC_IN keeps image pixels only where the mask already has alpha; the new bitmap starts
        // transparent, so with no points the result is fully transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(currentBitmap, 0, 0, paint);
        return bitmap;
    }

    public boolean hasCropPoints() {
        return cropPoints.size() > 0;
    }

    public void applyCrop() {
        // With no traced points, a toast is shown and the listener is not called.
        if (cropPoints.size() > 0) {
            // Masks the unmasked image, as applyBlur does, not the blurred preview again.
            currentBitmap = savedBitmap;
            EraseCropActivity.setCroppedBitmap(createMaskedBitmap());
            if (listener != null) {
                listener.onCompleted();
            }
        } else {
            showToast("Please Crop the Image...");
        }
    }

    /**
     * Drops the outline and any blur preview and allows a new trace.
     */
    public void resetCrop() {
        cropAllowed = true;
        cropPath.reset();
        cropPoints.clear();
        currentBitmap = savedBitmap;
        invalidate();
    }

    public void rotateImage() {
        cropAllowed = true;
        cropPath.reset();
        cropPoints.clear();
        Matrix matrix = new Matrix();
        rotation = rotation + 90;

        // Always rotates from originalBitmap, so rotations do not compound scaling loss, but any
        // earlier flip is discarded.
        matrix.postRotate(rotation, originalBitmap.getWidth() / 2, originalBitmap.getHeight() / 2);
        // Reset after building the matrix; a 360-degree rotation gives the same result as 0.
        if (rotation == 360) {
            rotation = 0;
        }

        currentBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
        // setBitmap rescales the rotated image to the view and replaces savedBitmap.
        setBitmap(currentBitmap);
        invalidate();
    }

    public void flip() {
        cropAllowed = true;
        cropPath.reset();
        cropPoints.clear();
        Matrix matrix = new Matrix();
        // Mirrors along x at 0 or 180 degrees and along y at 90 or 270, about the centre of
        // savedBitmap.
        matrix.postScale(rotation == 90 || rotation == 270 ? 1 : -1, rotation == 90 || rotation == 270 ? -1 : 1, savedBitmap.getWidth() / 2, savedBitmap.getHeight() / 2);
        currentBitmap = Bitmap.createBitmap(savedBitmap, 0,0,savedBitmap.getWidth(),savedBitmap.getHeight(), matrix, true);
        // Flips accumulate in savedBitmap and are kept as the base for later crops and blurs.
        savedBitmap = currentBitmap;
        invalidate();
    }

    public void setBlur(int blurAmount) {
        blurRadius = blurAmount;
        applyBlur();
    }

    /**
     * Rebuilds the preview from savedBitmap each time so blurs do not stack; the dashed path is
     * cleared but cropPoints remain for applyCrop.
     */
    public final void applyBlur() {
        cropPath.reset();
        // createMaskedBitmap reads currentBitmap, so it must point to the unmasked image first.
        currentBitmap = savedBitmap;
        currentBitmap = createMaskedBitmap();
        invalidate();
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        // Kept so rotateImage can always start from the unscaled source.
        this.originalBitmap = bitmap;
        setBitmap(this.originalBitmap);
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }
}
