package sticker.touch.gesture.detector;

import android.view.MotionEvent;
import android.view.View;

import com.telrania.coupleSelfie.Utils.Vector2D;

/**
 * Follows the first two fingers on a view: their focus (midpoint), the span vector from the first
 * to the second, and the scale factor from the previous span. The previous span and vector are
 * those of the begin, and move on only when onTransform returns true.
 */
public class TransformGestureDetector {

    public interface TransformListener {
        boolean onTransformBegin(View view, TransformGestureDetector detector);

        boolean onTransform(View view, TransformGestureDetector detector);

        void onTransformEnd(View view, TransformGestureDetector detector);
    }

    public static class SimpleTransformListener implements TransformListener {
        @Override
        public boolean onTransformBegin(View view, TransformGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onTransform(View view, TransformGestureDetector detector) {
            return false;
        }

        @Override
        public void onTransformEnd(View view, TransformGestureDetector detector) {
        }
    }

    private final TransformListener listener;
    private final Vector2D prevSpanVector = new Vector2D();
    private final Vector2D currSpanVector = new Vector2D();
    private float focusX, focusY;
    private boolean inProgress;

    public TransformGestureDetector(TransformListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // A lifting finger no longer counts: on ACTION_POINTER_UP its index is skipped.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int fingers = event.getPointerCount() - (skip >= 0 ? 1 : 0);
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The pair may have changed, so a running gesture ends and one begins anew with
                // the first two fingers still down.
                end(view);
                if (fingers >= 2) {
                    measure(event, skip);
                    prevSpanVector.set(currSpanVector);
                    inProgress = listener.onTransformBegin(view, this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && fingers >= 2) {
                    measure(event, -1);
                    if (listener.onTransform(view, this)) {
                        prevSpanVector.set(currSpanVector);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                end(view);
                break;
            default:
                break;
        }
        return true;
    }

    private void end(View view) {
        if (inProgress) {
            inProgress = false;
            listener.onTransformEnd(view, this);
        }
    }

    private void measure(MotionEvent event, int skip) {
        int first = skip == 0 ? 1 : 0;
        int second = first + 1 == skip ? first + 2 : first + 1;
        float x0 = event.getX(first), y0 = event.getY(first);
        float x1 = event.getX(second), y1 = event.getY(second);
        focusX = (x0 + x1) / 2;
        focusY = (y0 + y1) / 2;
        currSpanVector.set(x1 - x0, y1 - y0);
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public Vector2D getCurrentSpanVector() {
        return currSpanVector;
    }

    /** The current span over the previous one; 1 while the previous span is zero. */
    public float getScaleFactor() {
        float prev = prevSpanVector.length();
        return prev > 0 ? currSpanVector.length() / prev : 1.0f;
    }

    public boolean isInProgress() {
        return inProgress;
    }
}
