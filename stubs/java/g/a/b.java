// Stand-in for the camera library (a device): builder of a camera handle (view, lens).
package g.a;

import android.content.Context;

import io.fotoapparat.view.CameraView;

public final class b {
    private i.r.c.b lens = g.a.s.g_2.c();

    b(Context context) {
    }

    /** Sets the view the preview goes to; the stand-in shows nothing there. */
    public b c(CameraView view) {
        return this;
    }

    /** Sets the lens. */
    public b d(i.r.c.b lens) {
        this.lens = lens;
        return this;
    }

    /** Builds the handle. */
    public a a() {
        return new a(lens);
    }
}
