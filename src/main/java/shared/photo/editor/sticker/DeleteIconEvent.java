package shared.photo.editor.sticker;

import android.view.MotionEvent;

import com.telrania.coupleSelfie.TextSticker.StickerView;

/** Removes the current sticker when its icon is released. */
public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.removeCurrentSticker();
    }
}
