package shared.photo.editor.sticker;

import android.view.MotionEvent;

import com.telrania.coupleSelfie.TextSticker.StickerView;

/** Mirrors the current sticker left to right when its icon is released. */
public class FlipHorizontallyEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.flipCurrentSticker(true);
    }
}
