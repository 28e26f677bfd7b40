package com.telrania.coupleSelfie.Utils;

import android.graphics.PointF;

/**
 * A 2D vector, such as the span between two fingers.
 */
public class Vector2D extends PointF {

    public Vector2D() {
    }

    public Vector2D(float x, float y) {
        super(x, y);
    }

    /**
     * The angle in degrees that turns from to to, in -360..360 (positive is clockwise on screen,
     * as with View.setRotation).
     */
    public static float angleBetween(Vector2D from, Vector2D to) {
        return (float) Math.toDegrees(Math.atan2(to.y, to.x) - Math.atan2(from.y, from.x));
    }
}
