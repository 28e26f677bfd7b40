package shared.photo.editor.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A drawable placed on a StickerView by its matrix. Flips mirror the content in place, so the
 * frame and the icons keep their corners.
 */
public abstract class Sticker {

    private final Matrix matrix = new Matrix();
    protected Drawable drawable;
    private boolean flippedHorizontally;
    private boolean flippedVertically;

    public Matrix getMatrix() {
        return matrix;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    public void flip(boolean horizontally) {
        if (horizontally) {
            flippedHorizontally = !flippedHorizontally;
        } else {
            flippedVertically = !flippedVertically;
        }
    }

    /** The corners left-top, right-top, left-bottom, right-bottom as x,y pairs in view space. */
    public float[] getMappedCorners() {
        return mapCorners(matrix, getWidth(), getHeight());
    }

    /** The corners of a width x height box under the matrix, in getMappedCorners' order. */
    public static float[] mapCorners(Matrix matrix, int width, int height) {
        float[] points = {0, 0, width, 0, 0, height, width, height};
        matrix.mapPoints(points);
        return points;
    }

    public RectF getMappedBounds() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    public float[] getMappedCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    public boolean contains(float x, float y) {
        return contains(matrix, getWidth(), getHeight(), x, y);
    }

    /** Whether the view point (x, y) falls on a width x height box under the matrix. */
    public static boolean contains(Matrix matrix, int width, int height, float x, float y) {
        Matrix inverse = new Matrix();
        float[] point = {x, y};
        if (!matrix.invert(inverse)) return false;
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= width && point[1] <= height;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        canvas.scale(flippedHorizontally ? -1 : 1, flippedVertically ? -1 : 1, getWidth() / 2f, getHeight() / 2f);
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        drawContent(canvas);
        canvas.restore();
    }

    /** Draws what a subclass shows over the drawable, in the sticker's own coordinates. */
    protected void drawContent(Canvas canvas) {
    }
}
