/*
 * Draws one bitmap through a matrix and lets the user move, scale, rotate, delete or raise it by
 * touch. onLayout sets the first matrix once per bitmap. onDraw and the touch code both read the
 * corners that Sticker.mapCorners derives from that matrix. A touch-down picks a mode from where
 * it lands and snapshots the matrix. Each later move rebuilds the matrix from that snapshot.
 * Delete and top taps are reported to the OperationListener on release.
 */
package com.telrania.coupleSelfie.stickers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import shared.photo.editor.sticker.Sticker;

/**
 * One movable bitmap sticker filling its parent. In edit mode it shows a frame, a delete icon
 * (left-top), a top icon (right-top) and a handle (right-bottom) that scales and rotates it.
 * Touches off the bitmap and its icons pass to the views below.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick(StickerView sticker);

        void onEdit(StickerView sticker);

        void onTopClick(StickerView sticker);
    }

    /**
     * The mode is chosen on ACTION_DOWN and decides what ACTION_MOVE and ACTION_UP do. It goes
     * back to NONE on up or cancel.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2, DELETE = 3, TOP = 4;

    /**
     * Maps bitmap pixels to view pixels. It is the single source for drawing, for the icon
     * positions and for the hit test on the body.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Holds the matrix as it was at touch-down. Each move starts again from it, so small errors do
     * not build up from one move to the next.
     */
    private final Matrix downMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is 12dp. The hit tolerance in near() is 1.5 times this, which is 18dp.
     */
    private final float iconRadius;
    private Bitmap bitmap;
    private OperationListener listener;
    private boolean inEdit = true;
    /**
     * Tells whether onLayout has already centred the current bitmap. Once it has, a later layout
     * pass keeps any position the user has set.
     */
    private boolean placed;
    private int mode = NONE;
    /**
     * centerX and centerY are the pivot for a zoom gesture. oldDistance and oldRotation are the
     * finger's distance and angle from that pivot at touch-down.
     */
    private float downX, downY, centerX, centerY, oldDistance, oldRotation;

    public StickerView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        iconRadius = 12 * density;
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed lets the next layout centre the new bitmap. requestLayout asks for that
        // layout pass.
        placed = false;
        requestLayout();
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /** The first layout centres the bitmap, shrunk to 80% of the view if it is larger. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // While the view has no width yet, placement waits for a later layout pass.
        if (placed || bitmap == null || getWidth() == 0) return;
        // Example: a 1000x800 view and a 2000x1000 bitmap give min(0.5, 0.8) × 0.8 = 0.4. The
        // bitmap is drawn at 800x400, offset by (100, 200). A 200x100 bitmap gives 4, which is
        // capped at 1, so it stays unscaled.
        float scale = Math.min(1f, 0.8f * Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    /** The corners left-top, right-top, left-bottom, right-bottom as x,y pairs in view space. */
    private float[] corners() {
        return Sticker.mapCorners(matrix, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) return;
        float[] c = corners();
        // The outline visits the corners in ring order: left-top, right-top, right-bottom,
        // left-bottom. Following the array order instead would make the outline cross itself.
        Path frame = new Path();
        frame.moveTo(c[0], c[1]);
        frame.lineTo(c[2], c[3]);
        frame.lineTo(c[6], c[7]);
        frame.lineTo(c[4], c[5]);
        frame.close();
        canvas.drawPath(frame, linePaint);
        // The glyphs on the icons span half an icon radius on each side of the corner.
        float r = iconRadius / 2;
        drawIcon(canvas, c[0], c[1], Color.RED);
        canvas.drawLine(c[0] - r, c[1] - r, c[0] + r, c[1] + r, linePaint);
        canvas.drawLine(c[0] - r, c[1] + r, c[0] + r, c[1] - r, linePaint);
        drawIcon(canvas, c[2], c[3], Color.BLUE);
        canvas.drawLine(c[2], c[3] - r, c[2], c[3] + r, linePaint);
        canvas.drawLine(c[2] - r, c[3], c[2], c[3] - r, linePaint);
        canvas.drawLine(c[2] + r, c[3], c[2], c[3] - r, linePaint);
        drawIcon(canvas, c[6], c[7], Color.DKGRAY);
        canvas.drawLine(c[6] - r, c[7] - r, c[6] + r, c[7] + r, linePaint);
        canvas.drawLine(c[6] + r, c[7] + r, c[6] + r, c[7], linePaint);
        canvas.drawLine(c[6] + r, c[7] + r, c[6], c[7] + r, linePaint);
    }

    private void drawIcon(Canvas canvas, float x, float y, int color) {
        iconPaint.setColor(color);
        canvas.drawCircle(x, y, iconRadius, iconPaint);
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.hypot(x - px, y - py) <= iconRadius * 1.5f;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on down means the view gets none of the gesture's later events,
                // so they go to the views below.
                if (bitmap == null) return false;
                float[] c = corners();
                // Icons are checked before the body, so a corner touch counts as an icon tap.
                // Icons respond only in edit mode, but the body can be dragged in either mode.
                if (inEdit && near(x, y, c[0], c[1])) {
                    mode = DELETE;
                } else if (inEdit && near(x, y, c[2], c[3])) {
                    mode = TOP;
                } else if (inEdit && near(x, y, c[6], c[7])) {
                    mode = ZOOM;
                    // The midpoint of the left-top and right-bottom corners is the bitmap's
                    // centre, whatever the scale or rotation, because the matrix keeps midpoints.
                    centerX = (c[0] + c[6]) / 2;
                    centerY = (c[1] + c[7]) / 2;
                    oldDistance = (float) Math.hypot(x - centerX, y - centerY);
                    oldRotation = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                } else if (Sticker.contains(matrix, bitmap.getWidth(), bitmap.getHeight(), x, y)) {
                    mode = DRAG;
                } else {
                    return false;
                }
                downX = x;
                downY = y;
                // Snapshot the matrix and the touch point for every mode, including the icon taps.
                downMatrix.set(matrix);
                // onEdit fires on every accepted down, including a down on the delete or top icon.
                if (listener != null) listener.onEdit(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Restoring the snapshot and then adding the full offset from the down point
                    // gives the absolute drag position.
                    matrix.set(downMatrix);
                    matrix.postTranslate(x - downX, y - downY);
                    invalidate();
                } else if (mode == ZOOM && oldDistance > 0) {
                    // Example: a finger that started 100px from the centre and is now 150px away,
                    // turned by 30°, gives a scale of 1.5 and a rotation of 30°. Both apply about
                    // the centre, so the centre stays where it was.
                    float scale = (float) Math.hypot(x - centerX, y - centerY) / oldDistance;
                    float rotation = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    matrix.set(downMatrix);
                    matrix.postScale(scale, scale, centerX, centerY);
                    matrix.postRotate(rotation - oldRotation, centerX, centerY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap counts only when it is released within 18dp of its down point. Sliding off
                // the icon drops the tap.
                if (listener != null && mode == DELETE && near(x, y, downX, downY)) {
                    listener.onDeleteClick(this);
                } else if (listener != null && mode == TOP && near(x, y, downX, downY)) {
                    listener.onTopClick(this);
                }
                mode = NONE;
                return true;
            // A cancelled gesture resets the mode and reports nothing.
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        return true;
    }
}
