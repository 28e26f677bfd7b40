package app.ui.touch;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view: one finger drags it, two fingers scale and rotate it (around its
 * centre) and drag it by their midpoint. Touches are measured in the parent's coordinates, so the
 * view's own transform does not feed back into the gesture.
 */
public class ImageTouchListener implements View.OnTouchListener {

    private static final float MIN_SCALE = 0.1f, MAX_SCALE = 10f;
    private float lastX, lastY;
    private float startSpan, startAngle, startScale, startRotation;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        MotionEvent e = MotionEvent.obtain(event);
        e.transform(view.getMatrix());
        int action = e.getActionMasked();
        int skip = action == MotionEvent.ACTION_POINTER_UP ? e.getActionIndex() : -1;
        int first = skip == 0 ? 1 : 0;
        int second = first + 1 == skip ? first + 2 : first + 1;
        boolean pair = e.getPointerCount() - (skip >= 0 ? 1 : 0) >= 2;
        float x = pair ? (e.getX(first) + e.getX(second)) / 2 : e.getX(first);
        float y = pair ? (e.getY(first) + e.getY(second)) / 2 : e.getY(first);
        float dx = pair ? e.getX(second) - e.getX(first) : 0, dy = pair ? e.getY(second) - e.getY(first) : 0;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The fingers in play changed: the gesture starts again from here without a jump.
                startSpan = (float) Math.hypot(dx, dy);
                startAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                break;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationX(view.getTranslationX() + x - lastX);
                view.setTranslationY(view.getTranslationY() + y - lastY);
                if (pair && startSpan > 0) {
                    float scale = startScale * (float) Math.hypot(dx, dy) / startSpan;
                    scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setRotation(startRotation + (float) Math.toDegrees(Math.atan2(dy, dx)) - startAngle);
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        e.recycle();
        return true;
    }
}
