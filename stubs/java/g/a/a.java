// Stand-in for the camera library (a device): the camera handle on one lens. d() starts it, e() stops it,
// f() takes a picture. The picture is the image file named by the system property "camera.scene" (default
// "camera/scene.jpg", relative to the working directory) when it decodes, else a plain grey frame.
package g.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;

public final class a {
    private static final String SCENE_PROPERTY = "camera.scene";
    private final i.r.c.b lens;

    a(i.r.c.b lens) {
        this.lens = lens;
    }

    /** Builder for a camera bound to a context. */
    public static b g(Context context) {
        return new b(context);
    }

    /** Starts the preview; nothing is shown. */
    public void d() {
    }

    /** Stops the preview. */
    public void e() {
    }

    /** Takes a picture now; the result is delivered later on the main thread. */
    public g.a.q.b f() {
        File scene = new File(System.getProperty(SCENE_PROPERTY, "camera/scene.jpg"));
        Bitmap frame = scene.isFile() ? BitmapFactory.decodeFile(scene.getPath()) : null;
        if (frame == null) {
            frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
        }
        return new g.a.q.b(frame);
    }
}
