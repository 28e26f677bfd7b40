package shared.photo.editor.sticker;

import android.view.MotionEvent;

import com.telrania.coupleSelfie.TextSticker.StickerView;

/** What a StickerIcon does while it is pressed, dragged and released. */
public interface StickerIconEvent {

    default void onActionDown(StickerView view, MotionEvent event) {
    }

    default void onActionMove(StickerView view, MotionEvent event) {
    }

    void onActionUp(StickerView view, MotionEvent event);
}
