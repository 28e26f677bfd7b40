/*
 * Holds the drawable and the handler for one corner handle of a sticker, and paints that drawable
 * as a square centred on a given point.
 */
package shared.photo.editor.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** A round handle drawn at one corner of the current sticker (gravity 0-3: LT, RT, LB, RB). */
public class StickerIcon {

    private final Drawable drawable;
    private final int gravity;
    /**
     * Null until setIconEvent is called, so getIconEvent returns null for an icon that was never
     * given a handler.
     */
    private StickerIconEvent iconEvent;

    public StickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public void draw(Canvas canvas, float x, float y, float radius) {
        if (drawable != null) {
            // The bounds reach radius each way from (x, y) and are truncated to ints: x = 50.7
            // with radius 10 gives left 40 and right 60. A null drawable paints nothing.
            drawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
            drawable.draw(canvas);
        }
    }
}
