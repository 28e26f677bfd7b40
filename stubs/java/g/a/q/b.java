// Stand-in for the camera library (a device): the pending result of taking a picture.
package g.a.q;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public final class b {
    private final Bitmap frame;

    public b(Bitmap frame) {
        this.frame = frame;
    }

    /** The picture as a bitmap (it is one already). */
    public b a() {
        return this;
    }

    /** Delivers the picture to the callback on the main thread. */
    public void f(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(new a(frame)));
    }

    public interface Callback {
        i.n invoke(a photo);
    }
}
