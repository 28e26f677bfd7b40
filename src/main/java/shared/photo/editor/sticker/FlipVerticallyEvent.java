package shared.photo.editor.sticker;

import android.view.MotionEvent;

import com.telrania.coupleSelfie.TextSticker.StickerView;

/** Mirrors the current sticker top to bottom when its icon is released. */
public class FlipVerticallyEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.flipCurrentSticker(false);
    }
}
