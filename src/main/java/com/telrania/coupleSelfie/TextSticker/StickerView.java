/*
 * Keeps the stickers in a list in the order they were added. Each sticker is placed by its own
 * matrix, and they are drawn in list order, so the last one is on top. onTouchEvent runs a small
 * state machine in mode. On DOWN it tries the current sticker's icons first, then the topmost
 * sticker. On MOVE it drags, zooms with two fingers, or passes the event to the icon. On UP it
 * reports either a finished drag or a tap. Each drag or zoom step rebuilds the matrix from
 * downMatrix, the copy taken when the gesture began, so rounding errors do not add up.
 */
package com.telrania.coupleSelfie.TextSticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import shared.photo.editor.sticker.Sticker;
import shared.photo.editor.sticker.StickerIcon;

/**
 * Holds stickers over the picture. A tap makes a sticker current, one finger drags it, two fingers
 * scale and rotate it, and the current sticker shows a frame and the corner icons. Touches that hit
 * no sticker and no icon are left to the views below.
 */
public class StickerView extends View {

    /**
     * Every call site checks for a null listener first. Each callback runs after the change it
     * reports. onStickerUpdated fires on every drag or zoom step.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerUpdated();

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);
    }

    /**
     * DRAG moves the current sticker with one finger. ZOOM scales and rotates it with two fingers.
     * ICON means the touch began on a corner icon, so the later events go to that icon's event.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2, ICON = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<StickerIcon> icons = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The current sticker's matrix at the start of the gesture; each move resets the matrix from
     * it before applying the new offset, scale or turn.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * Used both to draw the icons and, times 1.5, as their hit radius; at density 2 this is 28 px
     * drawn and 42 px for hits.
     */
    private final float iconRadius;
    private final int touchSlop;
    private OnStickerOperationListener listener;
    private Sticker currentSticker;
    private StickerIcon currentIcon;
    private boolean locked;
    private boolean constrained;
    private int mode = NONE;
    /**
     * midX and midY are the pivot of a zoom. oldDistance and oldRotation measure from that pivot
     * to the reference finger when the zoom starts.
     */
    private float downX, downY, midX, midY, oldDistance, oldRotation;
    /**
     * Set once the finger has gone more than touchSlop from the down point, and never cleared
     * until the next DOWN. It decides between a finished drag and a tap.
     */
    private boolean moved;
    /**
     * Together with lastTapSticker, this remembers the previous tap for double-tap detection.
     */
    private long lastTapTime;
    private Sticker lastTapSticker;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        iconRadius = 14 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    /** A locked view shows no frame or icons and ignores touches. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** A constrained view keeps every sticker inside its bounds. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /** Adds the sticker centred, shrunk to fit the view, as the current sticker. */
    public void addSticker(final Sticker sticker) {
        // Before layout the size is zero and the scale below would be zero, so the call is posted
        // again to run after layout.
        if (getWidth() == 0 || getHeight() == 0) {
            post(() -> addSticker(sticker));
            return;
        }
        // The scale is capped at 1, so a sticker is shrunk to fit but never enlarged. For example,
        // a 2000x1000 sticker in a 1080x1920 view gets min(1, min(0.54, 1.92)) = 0.54.
        float scale = Math.min(1f, Math.min((float) getWidth() / sticker.getWidth(), (float) getHeight() / sticker.getHeight()));
        sticker.getMatrix().setScale(scale, scale);
        // This centres the scaled sticker. Continuing the example, the scaled size is 1080x540, so
        // it moves by (0, 690).
        sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2, (getHeight() - sticker.getHeight() * scale) / 2);
        // Added last, so it is drawn on top and found first by findSticker.
        stickers.add(sticker);
        currentSticker = sticker;
        if (listener != null) listener.onStickerAdded(sticker);
        invalidate();
    }

    public void removeCurrentSticker() {
        if (currentSticker == null) return;
        // Kept in a local so the listener still gets the sticker after currentSticker has been
        // cleared.
        Sticker removed = currentSticker;
        stickers.remove(removed);
        currentSticker = null;
        if (listener != null) listener.onStickerDeleted(removed);
        invalidate();
    }

    public void flipCurrentSticker(boolean horizontally) {
        if (currentSticker == null) return;
        currentSticker.flip(horizontally);
        if (listener != null) listener.onStickerFlipped(currentSticker);
        invalidate();
    }

    /** Scales and rotates the current sticker about its centre so that its icon follows (x, y). */
    public void zoomAndRotateCurrentSticker(float x, float y) {
        // The pivot and start values come from the ICON branch of ACTION_DOWN, which takes the
        // sticker's centre as the pivot. This method is therefore meant to be called from an
        // icon's move event, after that DOWN.
        transform(distance(midX, midY, x, y), rotation(midX, midY, x, y));
    }

    /** Applies to the matrix taken at the touch start the scale distance / oldDistance and the turn. */
    private void transform(float distance, float degrees) {
        // A zero oldDistance means the touch began on the pivot itself, and the division below
        // would give infinity or NaN.
        if (currentSticker == null || oldDistance == 0) return;
        // The scale is taken relative to the start matrix, not the last step. If the gesture
        // started 100 px from the pivot and is now 150 px away, the sticker is 1.5 times its size
        // at the start.
        float scale = distance / oldDistance;
        Matrix matrix = currentSticker.getMatrix();
        matrix.set(downMatrix);
        matrix.postScale(scale, scale, midX, midY);
        // Only the change in angle is applied: if it started at 30 degrees and is now at 75, the
        // sticker turns 45 degrees, clockwise on screen.
        matrix.postRotate(degrees - oldRotation, midX, midY);
        // This runs after the scale and turn, so the clamp can only shift the result; it never
        // undoes the scale or turn.
        constrain(currentSticker);
        if (listener != null) listener.onStickerUpdated();
        invalidate();
    }

    public void onZoomFinished() {
        if (currentSticker != null && listener != null) listener.onStickerZoomFinished(currentSticker);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (locked || currentSticker == null) return;
        // The frame joins corner pairs in the order 0, 1, 3, 2 and back to 0, so corners 1 and 2
        // are never joined directly.
        float[] c = currentSticker.getMappedCorners();
        canvas.drawLine(c[0], c[1], c[2], c[3], framePaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], framePaint);
        canvas.drawLine(c[6], c[7], c[4], c[5], framePaint);
        canvas.drawLine(c[4], c[5], c[0], c[1], framePaint);
        for (StickerIcon icon : icons) {
            // Each icon is drawn centred on the corner picked by its clamped gravity.
            int corner = corner(icon);
            icon.draw(canvas, c[corner], c[corner + 1], iconRadius);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false hands the touch to the views below.
        if (locked) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                // Icons are checked before stickers, so an icon that overlaps another sticker
                // still wins.
                currentIcon = findIcon(x, y);
                if (currentIcon != null) {
                    mode = ICON;
                    // findIcon returns non-null only when there is a current sticker, so
                    // currentSticker is set here. The pivot is the sticker's mapped centre.
                    startTransform(currentSticker.getMappedCenter(), x, y);
                    if (currentIcon.getIconEvent() != null) currentIcon.getIconEvent().onActionDown(this, event);
                    return true;
                }
                Sticker touched = findSticker(x, y);
                // A touch on empty space clears the current sticker, which hides its frame and
                // icons.
                currentSticker = touched;
                invalidate();
                if (touched == null) {
                    mode = NONE;
                    // Returning false on DOWN means this view gets no more events from this
                    // gesture.
                    return false;
                }
                mode = DRAG;
                downMatrix.set(touched.getMatrix());
                if (listener != null) listener.onStickerTouchedDown(touched);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a zoom. A third finger changes nothing, and a
                // gesture begun on an icon stays with the icon.
                if (currentSticker != null && event.getPointerCount() == 2 && mode != ICON) {
                    mode = ZOOM;
                    // The midpoint is fixed when the second finger lands and does not follow the
                    // fingers afterwards.
                    float[] mid = {(event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2};
                    // Measuring from the midpoint to finger 1 gives half the finger span as
                    // oldDistance.
                    startTransform(mid, event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The |= keeps the flag set even if the finger comes back inside the slop.
                moved |= distance(downX, downY, x, y) > touchSlop;
                if (mode == DRAG && currentSticker != null) {
                    currentSticker.getMatrix().set(downMatrix);
                    // The offset is measured from the down point, not from the last event. For
                    // example, a down at (100,100) and a move to (130,90) shift the start matrix
                    // by (30, -10).
                    currentSticker.getMatrix().postTranslate(x - downX, y - downY);
                    constrain(currentSticker);
                    if (listener != null) listener.onStickerUpdated();
                    invalidate();
                } else if (mode == ZOOM && event.getPointerCount() >= 2) {
                    // Halving the span matches oldDistance, which is measured from the midpoint.
                    // For example, fingers that go from 200 px apart to 300 px apart give 150 /
                    // 100 = 1.5. The angle of finger 0 to finger 1 points the same way as the
                    // angle from the midpoint to finger 1 did.
                    transform(distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / 2,
                            rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
                } else if (mode == ICON && currentIcon.getIconEvent() != null) {
                    currentIcon.getIconEvent().onActionMove(this, event);
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the zoom. With mode set to NONE, moves of the
                // remaining finger change nothing until the next DOWN.
                if (mode == ZOOM) {
                    mode = NONE;
                    onZoomFinished();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == ICON && currentIcon.getIconEvent() != null) {
                    currentIcon.getIconEvent().onActionUp(this, event);
                } else if (mode == DRAG && currentSticker != null) {
                    if (moved) {
                        if (listener != null) listener.onStickerDragFinished(currentSticker);
                    } else {
                        // A drag that never passed the slop counts as a tap.
                        onTap(currentSticker, event.getEventTime());
                    }
                }
                mode = NONE;
                currentIcon = null;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel resets the gesture without any callback and without a redraw.
                mode = NONE;
                currentIcon = null;
                return true;
        }
        return true;
    }

    private void onTap(Sticker sticker, long time) {
        if (listener == null) return;
        // The click callback fires for both taps of a double tap.
        listener.onStickerClicked(sticker);
        // A double tap needs the same sticker within the platform's double-tap timeout. Clearing
        // lastTapSticker makes a third tap begin a new pair instead of a second double tap.
        if (sticker == lastTapSticker && time - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
            lastTapSticker = null;
            listener.onStickerDoubleTapped(sticker);
        } else {
            lastTapSticker = sticker;
            lastTapTime = time;
        }
    }

    private void startTransform(float[] pivot, float x, float y) {
        midX = pivot[0];
        midY = pivot[1];
        oldDistance = distance(midX, midY, x, y);
        oldRotation = rotation(midX, midY, x, y);
        downMatrix.set(currentSticker.getMatrix());
    }

    private StickerIcon findIcon(float x, float y) {
        if (currentSticker == null) return null;
        float[] c = currentSticker.getMappedCorners();
        for (StickerIcon icon : icons) {
            int corner = corner(icon);
            if (distance(x, y, c[corner], c[corner + 1]) <= iconRadius * 1.5f) return icon;
        }
        return null;
    }

    /** The index of the icon's x in getMappedCorners(). */
    private static int corner(StickerIcon icon) {
        // The gravity is clamped to 0..3 and doubled: gravity 2 gives index 4, gravity 7 gives 6,
        // and a negative gravity gives 0.
        return Math.max(0, Math.min(3, icon.getGravity())) * 2;
    }

    /** The topmost sticker under the point: the last one added is drawn last. */
    private Sticker findSticker(float x, float y) {
        // The search runs backwards through the draw order, so a sticker on top wins over one
        // under it.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) return stickers.get(i);
        }
        return null;
    }

    /** Shifts the sticker back inside the view; one larger than the view keeps its centre inside. */
    private void constrain(Sticker sticker) {
        // The matrix is shifted by however far the mapped bounds stick out, on each axis
        // separately.
        if (!constrained) return;
        RectF bounds = sticker.getMappedBounds();
        sticker.getMatrix().postTranslate(shift(bounds.left, bounds.right, getWidth()), shift(bounds.top, bounds.bottom, getHeight()));
    }

    private static float shift(float low, float high, float max) {
        // An oversized sticker is treated as its centre point. For example, with max 1080, bounds
        // from -1200 to 300 have their centre at -450, which gives a shift of 450 and brings the
        // centre to the left edge.
        if (high - low > max) {
            low = high = (low + high) / 2;
        }
        // If the sticker fits, only the edge that sticks out is moved back. For example, bounds
        // from -50 to 500 give a shift of 50, and bounds from 700 to 1100 give a shift of -20.
        return low < 0 ? -low : high > max ? max - high : 0;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * The result is in -180..180 degrees. Screen y grows downward, so a larger angle means a
     * clockwise turn.
     */
    private static float rotation(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
