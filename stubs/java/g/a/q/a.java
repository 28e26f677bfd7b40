// Stand-in for the camera library (a device): a taken picture as a bitmap.
package g.a.q;

import android.graphics.Bitmap;

public final class a {
    public final Bitmap a;

    public a(Bitmap a) {
        this.a = a;
    }
}
