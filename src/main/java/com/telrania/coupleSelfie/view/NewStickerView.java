/*
 * Displays one sticker bitmap inset inside its own view and, while borderVisible is set, draws a
 * red border, four corner handles, arrow marks and erase/paint icons around it. Touches flow
 * through onTouchEvent: every event first goes to a TransformGestureDetector, whose inner
 * StickerGestureListener scales, rotates and shifts the whole View. When no multi-finger transform
 * is running, a one-finger drag moves the view, and a tap that starts on a corner region fires a
 * StickerListener callback on release. All movement changes the View's translation, pivot, scale
 * and rotation properties, never posX/posY. setBitmap needs to run before drawing matters or a
 * touch reaches ACTION_DOWN, because hit-testing reads the bitmap size.
 */
package com.telrania.coupleSelfie.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telrania.coupleSelfie.R;
import com.telrania.coupleSelfie.Utils.Vector2D;

import sticker.touch.gesture.detector.TransformGestureDetector;

/**
 * Sticker view whose onscreen placement is held in View transform properties, while posX/posY only
 * inset the bitmap inside the view.
 */
public final class NewStickerView extends View {

    public Paint bitmapPaint;
    public Paint borderPaint;
    public Paint arrowPaint;
    public Paint circlePaint;
    public Paint strokePaint;

    public boolean borderVisible = true;

    /**
     * Bitmap actually drawn; flipBitmap replaces it with a mirrored copy, while originalBitmap
     * keeps the reference given to setBitmap.
     */
    public Bitmap stickerBitmap;
    public Bitmap originalBitmap;
    /**
     * Scratch path reused by the arrow-drawing methods; each one resets it before building its
     * shape.
     */
    public Path path;
    public String keyValue;
    public float posX;
    public float posY;
    public TransformGestureDetector gestureDetector;
    public StickerListener listener;
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Local touch point recorded on ACTION_DOWN or pointer hand-off; it is not updated during
     * moves, because the view shifts by each delta and so brings the finger back near this local
     * point.
     */
    public float lastTouchX;
    public float lastTouchY;
    public int activePointerId = INVALID_POINTER_ID;
    /**
     * When false, onTouchEvent stops after the gesture detector, and onTransform zeroes its
     * translation while scale and rotation still apply.
     */
    public boolean touchEnabled = true;
    /**
     * 0 means a plain drag; 1 to 4 are the corner regions hit on ACTION_DOWN, acted on at
     * ACTION_UP.
     */
    public int touchMode = 0;
    public Bitmap eraseIcon;
    public Bitmap paintIcon;

    /**
     * Callbacks fired by onTouchEvent; onTouchStart runs for every event the view receives, the
     * others only on ACTION_UP after a corner hit.
     */
    public interface StickerListener {
        void onFlip(NewStickerView stickerView);

        void onErase(NewStickerView stickerView);

        void onPaint(NewStickerView stickerView);

        void onTouchStart(NewStickerView stickerView);

        void onMove(NewStickerView stickerView);
    }

    public NewStickerView(Context context) {
        super(context);
        this.initPaints();
    }

    public NewStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaints();
    }

    public NewStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initPaints();
    }


    /**
     * Called by every constructor, so icons, paints, detector and path exist before the first draw
     * or touch. Both icons are scaled to 70x70, so drawing them at corner minus 35 centres them on
     * a corner.
     */
    public final void initPaints() {
        eraseIcon  = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_sticker_erase), 70, 70, false);
        paintIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_sticker_paint), 70, 70, false);
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPaint.setColor(Color.RED);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(2.0f);
        this.circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.circlePaint.setColor(Color.RED);
        this.arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.arrowPaint.setColor(Color.WHITE);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setColor(Color.WHITE);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(3.0f);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // The listener is an inner class, so it can read touchEnabled and call translateView on
        // this view.
        this.gestureDetector = new TransformGestureDetector(new StickerGestureListener());
        this.path = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setBitmap has supplied a bitmap, which also keeps the handle
        // methods from reading a null bitmap.
        if (this.stickerBitmap != null) {
            canvas.drawBitmap(this.stickerBitmap, this.posX, this.posY, this.bitmapPaint);

            // Order matters: handles come after the border, arrows and icons after the handles, so
            // the icons cover the top-left and bottom-right circles and the arrows sit on the
            // other two.
            if(borderVisible) {
                canvas.drawRect(
                        this.posX,
                        this.posY,
                        this.posX + this.stickerBitmap.getWidth(),
                        this.posY + this.stickerBitmap.getHeight(),
                        this.borderPaint
                );

                drawTopLeftHandle(canvas);
                drawTopRightHandle(canvas);
                drawBottomLeftHandle(canvas);
                drawBottomRightHandle(canvas);

                drawTopRightArrows(canvas);
                drawBottomLeftArrow(canvas);

                // Icons use a null paint, so setBitmapAlpha fades only the sticker, never the
                // icons.
                canvas.drawBitmap(eraseIcon, this.posX - 35, this.posY - 35, null);
                canvas.drawBitmap(paintIcon, this.posX + this.stickerBitmap.getWidth() - 35, this.posY + this.stickerBitmap.getHeight() - 35, null);
            }
        }
    }

    /**
     * arrowPaint is shared and left in FILL by the previous call, so the style and width are set
     * again here before the outline is stroked.
     */
    public final void drawBottomLeftArrow(Canvas canvas) {
        this.arrowPaint.setStyle(Paint.Style.STROKE);
        this.arrowPaint.setStrokeWidth(3.0f);

        // White triangle outline
        this.path.reset();
        // The outline is a right triangle with its right angle at the bottom-left corner,
        // extending 17.5 up and down from the corner and 17.5 to the left.
        this.path.moveTo(this.posX, this.posY + this.stickerBitmap.getHeight() - 17.5f);
        this.path.lineTo(this.posX, this.posY + this.stickerBitmap.getHeight() + 17.5f);
        this.path.lineTo(this.posX - 17.5f, this.posY + this.stickerBitmap.getHeight() + 17.5f);
        this.path.close();
        canvas.drawPath(this.path, this.arrowPaint);

        // Filled white triangle
        canvas.save();
        // The second shape mirrors the first to the right of the corner, shifted by one pixel, and
        // is filled rather than stroked.
        this.arrowPaint.setStyle(Paint.Style.FILL);

        this.path.reset();
        this.path.moveTo(this.posX, this.posY + this.stickerBitmap.getHeight() - 17.5f );
        this.path.lineTo(this.posX, this.posY + this.stickerBitmap.getHeight() + 17.5f + 1 );
        this.path.lineTo(this.posX + 17.5f, this.posY + this.stickerBitmap.getHeight() + 17.5f + 1);
        this.path.lineTo(this.posX + 1, this.posY + this.stickerBitmap.getHeight() - 17.5f + 1 );
        canvas.drawPath(this.path, this.arrowPaint);
        canvas.restore();
    }

    /**
     * Builds four separate 17.5-long diagonal strokes from the top-right corner, one toward each
     * diagonal direction, and draws them in one call with the white strokePaint.
     */
    public final void drawTopRightArrows(Canvas canvas) {
        canvas.save();

        this.path.reset();
        this.path.moveTo(this.posX + this.stickerBitmap.getWidth(), this.posY);
        this.path.lineTo(this.posX + this.stickerBitmap.getWidth() + 17.5f, this.posY - 17.5f);

        this.path.moveTo(this.posX + this.stickerBitmap.getWidth(), this.posY);
        this.path.lineTo(this.posX + this.stickerBitmap.getWidth() - 17.5f, this.posY - 17.5f );

        this.path.moveTo(this.posX + this.stickerBitmap.getWidth(), this.posY );
        this.path.lineTo(this.posX + this.stickerBitmap.getWidth() - 17.5f, this.posY + 17.5f);

        this.path.moveTo(this.posX + this.stickerBitmap.getWidth(), this.posY );
        this.path.lineTo(this.posX + this.stickerBitmap.getWidth() + 17.5f, this.posY + 17.5f );

        canvas.drawPath(this.path, this.strokePaint);
        canvas.restore();
    }

    /**
     * Each handle method resets style, width and colour because all four share circlePaint and the
     * previous one leaves it FILL with its own colour. A 35 ring with a 5-wide stroke reaches 37.5
     * from the corner, inside the 40 inset that setBitmap sets.
     */
    public final void drawTopLeftHandle(Canvas canvas) {
        this.circlePaint.setStyle(Paint.Style.STROKE);
        this.circlePaint.setStrokeWidth(5.0f);
        this.circlePaint.setColor(Color.WHITE);
        canvas.drawCircle(this.posX, this.posY, 35.0f, this.circlePaint);
        this.circlePaint.setStyle(Paint.Style.FILL);
        this.circlePaint.setColor(Color.RED);
        canvas.drawCircle(this.posX, this.posY, 32.5f, this.circlePaint);
    }

    public final void drawBottomLeftHandle(Canvas canvas) {
        this.circlePaint.setStyle(Paint.Style.STROKE);
        this.circlePaint.setStrokeWidth(5.0f);
        this.circlePaint.setColor(Color.WHITE);
        canvas.drawCircle(this.posX, this.posY + this.stickerBitmap.getHeight(), 35.0f, this.circlePaint);
        this.circlePaint.setStyle(Paint.Style.FILL);
        this.circlePaint.setColor(Color.RED);
        canvas.drawCircle(this.posX, this.posY + this.stickerBitmap.getHeight(), 32.5f, this.circlePaint);
    }

    public final void drawTopRightHandle(Canvas canvas) {
        this.circlePaint.setStyle(Paint.Style.STROKE);
        this.circlePaint.setStrokeWidth(5.0f);
        this.circlePaint.setColor(Color.WHITE);
        canvas.drawCircle(this.posX + this.stickerBitmap.getWidth(), this.posY, 35.0f, this.circlePaint);
        this.circlePaint.setStyle(Paint.Style.FILL);
        // The top-right handle is filled grey while the other three are red.
        this.circlePaint.setColor(Color.GRAY);
        canvas.drawCircle(this.posX + this.stickerBitmap.getWidth(), this.posY, 32.5f, this.circlePaint);
    }

    public final void drawBottomRightHandle(Canvas canvas) {
        this.circlePaint.setStyle(Paint.Style.STROKE);
        this.circlePaint.setStrokeWidth(5.0f);
        this.circlePaint.setColor(Color.WHITE);
        canvas.drawCircle(
                this.posX + this.stickerBitmap.getWidth(),
                this.posY + this.stickerBitmap.getHeight(),
                35.0f, this.circlePaint
        );
        this.circlePaint.setStyle(Paint.Style.FILL);
        this.circlePaint.setColor(Color.RED);
        canvas.drawCircle(
                this.posX + this.stickerBitmap.getWidth(),
                this.posY + this.stickerBitmap.getHeight(),
                32.5f, this.circlePaint
        );
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fires before any filtering, so it also runs for moves, releases and while touch is
        // disabled.
        if (this.listener != null) {
            this.listener.onTouchStart(this);
        }
        // The detector receives every event, even with touch disabled. Gesture translation is then
        // zeroed, but scale and rotation still apply.
        this.gestureDetector.onTouchEvent(this, event);
        if (!this.touchEnabled) {
            return true;
        }
        int action = event.getAction();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Hit-test the four corner handles
                if (event.getX() > 0 && event.getY() > 0 && event.getX() < 80 && event.getY() < 80 && borderVisible) {
                    touchMode = 1;// erase
                } else if (event.getX() > posX + stickerBitmap.getWidth() - posX && event.getY() > 0 && event.getX() < posX + stickerBitmap.getWidth() + posX && event.getY() < 80 && borderVisible) {
                    touchMode = 2;// move
                } else if (event.getX() > 0 && event.getY() > posY + stickerBitmap.getHeight() - posX && event.getX() < 80 && event.getY() < posY + stickerBitmap.getHeight() + posX && borderVisible) {
                    touchMode = 3; // flip
                } else if (event.getX() > posX + stickerBitmap.getWidth() - posX && event.getY() > posY + stickerBitmap.getHeight() - posX && event.getX() < posX + stickerBitmap.getWidth() + posX && event.getY() < posY + stickerBitmap.getHeight() + posX && borderVisible) {
                    touchMode = 4; // paint
                } else {
                    // Only a touch outside every corner region records a drag origin and pointer;
                    // after a corner hit, activePointerId keeps its previous value and moves are
                    // ignored by the touchMode check.
                    touchMode = 0;
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    activePointerId = event.getPointerId(0);
                }
                // The detector has already seen this event, so if it reports a running transform,
                // the touch becomes a plain gesture instead of a corner tap.
                if (gestureDetector.isInProgress()) {
                    touchMode = 0;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The masked bits give the index of the pointer that lifted. If it was the tracked
                // one, tracking moves to the other of the first two pointers so a drag can
                // continue without a jump.
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouchX = event.getX(newPointerIndex);
                    lastTouchY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (gestureDetector.isInProgress()) {
                    touchMode = 0;
                }
                // A touch that began on a corner region never drags the view; it only acts on
                // release.
                if (touchMode != 0) {
                    break;
                }

                int activePointerIndex = event.findPointerIndex(activePointerId);
                // findPointerIndex returns -1 when the tracked id is not in this event, such as
                // after a cancel, and the move is then skipped.
                if (activePointerIndex != -1) {
                    float x = event.getX(activePointerIndex);
                    float y = event.getY(activePointerIndex);
                    // During a two-finger transform the listener already applies the translation,
                    // so skipping here avoids moving the view twice.
                    if (!gestureDetector.isInProgress()) {
                        translateView(this, x - lastTouchX, y - lastTouchY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (gestureDetector.isInProgress()) {
                    touchMode = 0;
                }
                switch (touchMode) {
                    case 1:// on erase
                        if (listener != null && borderVisible) {
                            listener.onErase(this);
                        }
                        break;
                    case 2:// on move
                        if (listener != null && borderVisible) {
                            listener.onMove(this);
                        }
                        break;
                    case 3:// on flip
                        if (listener != null && borderVisible) {
                            // onFlip runs before flipBitmap, so the listener still sees the
                            // unflipped stickerBitmap; invalidate then redraws the mirrored copy.
                            listener.onFlip(this);
                            flipBitmap();
                            invalidate();
                        }
                        break;
                    case 4:// on paint
                        if (listener != null && borderVisible) {
                            listener.onPaint(this);
                        }
                        break;
                    default:
                        break;
                }
                // falls through to reset the active pointer
            case MotionEvent.ACTION_CANCEL:
                activePointerId = INVALID_POINTER_ID;
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Builds a mirrored copy of the same size through a -1 horizontal scale; originalBitmap is
     * left as it was, so getBitmap keeps returning the unflipped image.
     */
    public final void flipBitmap() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);  // Flip horizontally

        stickerBitmap = Bitmap.createBitmap(stickerBitmap, 0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight(), matrix, true);
    }

    /**
     * The delta is in the view's own rotated and scaled coordinates; mapping it through getMatrix
     * turns it into the parent-space translation. For example, at scale 2 with no rotation, a
     * local delta of (10, 0) adds 20 to translationX.
     */
    public final void translateView(View view, float deltaX, float deltaY) {
        float[] translatedPoints = new float[]{deltaX, deltaY};
        Matrix matrix = view.getMatrix();
        matrix.mapVectors(translatedPoints);
        view.setTranslationX(view.getTranslationX() + translatedPoints[0]);
        view.setTranslationY(view.getTranslationY() + translatedPoints[1]);
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    /**
     * Returns originalBitmap, not the possibly flipped stickerBitmap, and throws if setBitmap was
     * never called.
     */
    public Bitmap getBitmap() {
        if (this.originalBitmap == null) {
            throw new NullPointerException("Set Bitmap must be called  before get bitmap");
        }
        return this.originalBitmap;
    }

    /**
     * Stores the same reference in both fields and insets it by 40 on each side, so the view is 80
     * wider and taller than the bitmap. For example, a 200x100 bitmap gives a 280x180 view centred
     * in a FrameLayout parent, leaving room for the 37.5 handles.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("Cannot draw null bitmap");
        }
        this.stickerBitmap = bitmap;
        this.originalBitmap = bitmap;
        posX = 40;
        posY = 40;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                this.stickerBitmap.getWidth() + 80,
                this.stickerBitmap.getHeight() + 80
        );
        params.gravity = Gravity.CENTER;
        this.setLayoutParams(params);
        invalidate();
    }

    public int getBitmapAlpha() {
        return this.bitmapPaint.getAlpha();
    }

    /**
     * bitmapPaint draws only the sticker, so this alpha leaves the border, handles and icons
     * opaque.
     */
    public void setBitmapAlpha(int alpha) {
        this.bitmapPaint.setAlpha(alpha);
        invalidate();
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    public void setBorderVisibility(boolean visibility) {
        borderVisible = visibility;
        invalidate();
    }

    public boolean getBorderVisibility() {
        return borderVisible;
    }

    /**
     * Turns detector callbacks into changes of the host view's pivot, translation, scale and
     * rotation; onTransformBegin records the starting focus and span, and each onTransform applies
     * a step relative to them.
     */
    public class StickerGestureListener extends TransformGestureDetector.SimpleTransformListener {
        public float startX;
        public float startY;
        /**
         * Span vector captured at gesture start; onTransform measures rotation against it and does
         * not update it.
         */
        public Vector2D lastVector = new Vector2D();
        public boolean scaleEnabled = true;
        public boolean rotationEnabled = true;
        public float minScale = 0.2f;
        public float maxScale = 3.0f;

        /**
         * Bundles one step's parameters so onTransform can build them and applyTransform can apply
         * them in a fixed order.
         */
        public class TransformState {
            public float scale;
            public float rotation;
            public float deltaX;
            public float deltaY;
            public float pivotX;
            public float pivotY;
            public float minScale;
            public float maxScale;
        }

        @Override
        public boolean onTransformBegin(View view, TransformGestureDetector detector) {
            // The starting focus serves both as the pivot for the whole gesture and as the origin
            // of the translation deltas.
            this.startX = detector.getFocusX();
            this.startY = detector.getFocusY();
            this.lastVector.set(detector.getCurrentSpanVector());
            return true;
        }

        @Override
        public boolean onTransform(View view, TransformGestureDetector detector) {
            TransformState state = new TransformState();
            // Disabled scale or rotation becomes the neutral value, 1 or 0, so applyTransform
            // needs no special cases.
            state.scale = this.scaleEnabled ? detector.getScaleFactor() : 1.0f;
            state.rotation = this.rotationEnabled ? Vector2D.angleBetween(this.lastVector, detector.getCurrentSpanVector()) : 0.0f;
            state.deltaX = touchEnabled ? detector.getFocusX() - this.startX : 0.0f;
            state.deltaY = touchEnabled ? detector.getFocusY() - this.startY : 0.0f;
            state.pivotX = this.startX;
            state.pivotY = this.startY;
            state.minScale = this.minScale;
            state.maxScale = this.maxScale;
            applyTransform(view, state);
            return false;
        }

        /**
         * Folds the sum of the current rotation and a step back into -180 to 180; for example, 190
         * becomes -170 and -200 becomes 160. Only one 360 is added or removed, which is enough for
         * any sum of two values in that range.
         */
        public final float normalizeAngle(float newAngle) {
            if (newAngle > 180.0f) {
                return newAngle - 360.0f;
            }
            return newAngle < -180.0f ? newAngle + 360.0f : newAngle;
        }

        /**
         * Changing the pivot alone would visibly move a scaled or rotated view. This maps the
         * local origin to the parent before and after the change and subtracts the difference from
         * the translation, so the view stays put. Equal pivots return early to skip the matrix
         * work.
         */
        public final void setPivotKeepPosition(View view, float pivotX, float pivotY) {
            if (view.getPivotX() == pivotX && view.getPivotY() == pivotY) {
                return;
            }

            float[] before = new float[]{0, 0};
            view.getMatrix().mapPoints(before);
            view.setPivotX(pivotX);
            view.setPivotY(pivotY);
            float[] after = new float[]{0, 0};
            view.getMatrix().mapPoints(after);
            float deltaX = after[0] - before[0];
            float deltaY = after[1] - before[1];
            view.setTranslationX(view.getTranslationX() - deltaX);
            view.setTranslationY(view.getTranslationY() - deltaY);
        }

        /**
         * The pivot is set first, so scale and rotation turn about the gesture's starting focus.
         * The scale is clamped to min and max; for example, 2.8 times 1.2 gives 3.36, which is
         * stored as 3.0, and X and Y always receive the same value.
         */
        public final void applyTransform(View view, TransformState state) {
            setPivotKeepPosition(view, state.pivotX, state.pivotY);
            translateView(view, state.deltaX, state.deltaY);
            float newScale = view.getScaleX() * state.scale;
            newScale = Math.max(state.minScale, Math.min(state.maxScale, newScale));
            view.setScaleX(newScale);
            view.setScaleY(newScale);
            float newAngle = view.getRotation() + state.rotation;
            view.setRotation(normalizeAngle(newAngle));
        }
    }
}
