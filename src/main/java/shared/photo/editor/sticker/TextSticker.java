/*
 * Renders a string over the sticker's drawable with one TextPaint that the setters adjust, caching
 * the StaticLayout built from it in a field. Setters that change line breaking or height, and
 * setDrawable, clear the cached layout so that drawContent builds a new one on the next draw.
 * Colour, alpha, shadow and underline only touch the paint and leave the layout in place.
 * resizeText searches downward for a text size that fits the sticker's width and height, measuring
 * with the same paint the layout uses.
 */
package shared.photo.editor.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import com.telrania.coupleSelfie.R;

/** Text laid out over the sticker's drawable, wrapped to its width and centred in its height. */
public class TextSticker extends Sticker {

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float minTextSize;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private int textColor = Color.BLACK;
    private int alpha = 255;
    /**
     * Null means stale; drawContent rebuilds it lazily, so setters never build layouts themselves.
     */
    private StaticLayout layout;

    public TextSticker(Context context) {
        // Six sp in pixels, the lowest size resizeText goes to. At a scaledDensity of 3 this is 18
        // px.
        minTextSize = 6 * context.getResources().getDisplayMetrics().scaledDensity;
        // This call also clears the layout, which is still null at this point.
        setDrawable(ContextCompat.getDrawable(context, R.drawable.sticker_transparent_background));
        // The starting size is 24 sp, which is 72 px at a scaledDensity of 3.
        textPaint.setTextSize(24 * context.getResources().getDisplayMetrics().scaledDensity);
        applyColor();
    }

    @Override
    public void setDrawable(Drawable drawable) {
        super.setDrawable(drawable);
        // The layout's wrap width comes from the sticker's width, so a new drawable makes the
        // cached layout stale.
        layout = null;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        layout = null;
    }

    public void setTextColor(int color) {
        textColor = color;
        applyColor();
    }

    /** Opacity of the text, 0-255, on top of the colour's own alpha. */
    public void setAlpha(int alpha) {
        // Clamped into range, so 300 becomes 255 and -5 becomes 0.
        this.alpha = Math.max(0, Math.min(255, alpha));
        applyColor();
    }

    private void applyColor() {
        textPaint.setColor(textColor);
        // setAlpha must follow setColor, because setColor replaces the paint's alpha. A colour
        // with alpha 128 and an opacity of 128 gives 128 * 128 / 255 = 64.
        textPaint.setAlpha(Color.alpha(textColor) * alpha / 255);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        layout = null;
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        layout = null;
    }

    /** A radius of 0 removes the shadow. */
    public void setShadow(float radius) {
        // The shadow is offset half the radius right and down, in a translucent black: radius 8
        // gives an offset of (4, 4).
        textPaint.setShadowLayer(radius, radius / 2, radius / 2, 0x99000000);
    }

    public void setBold(boolean bold) {
        textPaint.setFakeBoldText(bold);
        layout = null;
    }

    public void setTextSkewX(float skewX) {
        textPaint.setTextSkewX(skewX);
        layout = null;
    }

    public void setUnderline(boolean underline) {
        textPaint.setUnderlineText(underline);
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        layout = null;
    }

    /** Picks the largest text size at which every word and all lines fit inside the drawable. */
    public void resizeText() {
        // It starts from the full height, the largest size a single line could take. With a height
        // of 100 and a minimum of 18, the sizes tried are 100, 90, 81 and so on.
        float size = getHeight();
        textPaint.setTextSize(size);
        while (size > minTextSize && !fits()) {
            // The floor stops the loop. At the minimum it exits even when the text still does not
            // fit, leaving the text at minTextSize.
            size = Math.max(minTextSize, size * 0.9f);
            textPaint.setTextSize(size);
        }
        layout = null;
    }

    private boolean fits() {
        // A word wider than the sticker would be broken mid-word by the layout, so a single such
        // word fails the fit. Empty text splits into one empty word, which measures 0.
        for (String word : text.split("\\s+")) {
            if (textPaint.measureText(word) > getWidth()) return false;
        }
        // The height check builds a throwaway layout at the trial size, so every iteration of
        // resizeText costs a full layout pass.
        return newLayout().getHeight() <= getHeight();
    }

    private StaticLayout newLayout() {
        // Width is kept at least 1 so that a zero-width sticker still yields a layout. The spacing
        // multiplier is 1 with no extra spacing and no font padding.
        return new StaticLayout(text, textPaint, Math.max(1, getWidth()), alignment, 1f, 0f, false);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (layout == null) layout = newLayout();
        // This centres the text vertically: a height of 200 with a layout of 80 shifts it down by
        // 60. A taller layout gives a negative shift and spills over both edges.
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
    }
}
