package shared.photo.editor.sticker;

import android.view.MotionEvent;

import com.telrania.coupleSelfie.TextSticker.StickerView;

/** Scales and rotates the current sticker about its centre as the icon is dragged. */
public class ZoomIconEvent implements StickerIconEvent {

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
        view.zoomAndRotateCurrentSticker(event.getX(), event.getY());
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.onZoomFinished();
    }
}
