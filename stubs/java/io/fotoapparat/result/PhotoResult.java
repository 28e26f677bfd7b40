// Stand-in for the Fotoapparat camera library (a device): a taken picture.
package io.fotoapparat.result;

import android.graphics.Bitmap;

public final class PhotoResult {
    private final Bitmap frame;

    public PhotoResult(Bitmap frame) {
        this.frame = frame;
    }

    /** The picture as a bitmap (it is one already). */
    public PendingResult<BitmapPhoto> toBitmap() {
        return new PendingResult<>(new BitmapPhoto(frame));
    }
}
