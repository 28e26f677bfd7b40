package com.telrania.coupleSelfie.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a bitmap fitted in the view and paints finger strokes over its opaque pixels only: the
 * strokes are drawn on a layer that is laid SRC_ATOP over the bitmap, so transparent pixels stay
 * transparent. In single-colour mode all strokes show the current brush colour; in multi-colour
 * mode each keeps the colour it was drawn in. Strokes can be undone and redone. The drawing cache
 * is the painted bitmap at the source bitmap's size.
 */
public class KtStickerPaintView extends View {

    private static final float BRUSH_RADIUS = 30f;
    /** The layer's alpha over the bitmap, so some of the texture below shows through. */
    private static final int PAINT_ALPHA = 170;

    private static final class Stroke {
        final Path path = new Path();
        final int color;
        final float width;

        Stroke(int color, float width) {
            this.color = color;
            this.width = width;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint layerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint viewPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix toView = new Matrix();
    private final Matrix toBitmap = new Matrix();
    private Bitmap source, layer, result;
    private int brushColor = Color.BLACK;
    private boolean multiColorMode, brushVisible = true, touched;
    private float brushX, brushY;

    public KtStickerPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        layerPaint.setAlpha(PAINT_ALPHA);
        layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(3f);
        brushPaint.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        source = bitmap;
        strokes.clear();
        undone.clear();
        if (bitmap != null) {
            layer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            compose();
        }
        invalidate();
    }

    public void setBrushColor(int color) {
        brushColor = color;
        update();
    }

    public void setMultiColorMode(boolean multiColorMode) {
        this.multiColorMode = multiColorMode;
        update();
    }

    public void setBrushVisibility(boolean visible) {
        brushVisible = visible;
        invalidate();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            update();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            update();
        }
    }

    @Override
    public Bitmap getDrawingCache(boolean autoScale) {
        return result != null ? result : super.getDrawingCache(autoScale);
    }

    private void update() {
        if (source != null) {
            compose();
        }
        invalidate();
    }

    /** Redraws result: the bitmap, then the strokes' layer over its opaque pixels. */
    private void compose() {
        layer.eraseColor(Color.TRANSPARENT);
        Canvas layerCanvas = new Canvas(layer);
        for (Stroke stroke : strokes) {
            strokePaint.setColor(multiColorMode ? stroke.color : brushColor);
            strokePaint.setStrokeWidth(stroke.width);
            layerCanvas.drawPath(stroke.path, strokePaint);
        }
        result.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawBitmap(layer, 0, 0, layerPaint);
    }

    /** Fits the bitmap in the view, centred, and keeps the inverse for touches. */
    private float fitBitmap() {
        float scale = Math.min((float) getWidth() / source.getWidth(), (float) getHeight() / source.getHeight());
        toView.setScale(scale, scale);
        toView.postTranslate((getWidth() - source.getWidth() * scale) / 2, (getHeight() - source.getHeight() * scale) / 2);
        toView.invert(toBitmap);
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (source == null) {
            return;
        }
        fitBitmap();
        canvas.drawBitmap(result, toView, viewPaint);
        if (brushVisible && touched) {
            canvas.drawCircle(brushX, brushY, BRUSH_RADIUS, brushPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float scale = fitBitmap();
        brushX = event.getX();
        brushY = event.getY();
        touched = true;
        float[] point = {brushX, brushY};
        toBitmap.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke drops the strokes that could have been redone.
                undone.clear();
                Stroke stroke = new Stroke(brushColor, 2 * BRUSH_RADIUS / scale);
                stroke.path.moveTo(point[0], point[1]);
                stroke.path.lineTo(point[0], point[1]);
                strokes.add(stroke);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (!strokes.isEmpty()) {
                    strokes.get(strokes.size() - 1).path.lineTo(point[0], point[1]);
                }
                break;
            default:
                break;
        }
        update();
        return true;
    }
}
