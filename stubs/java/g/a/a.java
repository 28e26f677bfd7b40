// Stand-in for the camera library (a device): the camera handle. d() starts it, e() stops it, f() takes a
// picture. The picture is the image file named by the system property "camera.scene" (default
// "camera/scene.jpg", relative to the working directory) when it decodes, else a plain grey frame.
package g.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;

import io.fotoapparat.view.CameraView;

public final class a {
    public static final String SCENE_PROPERTY = "camera.scene";
    public final CameraView view;
    public final i.r.c.b lens;
    public boolean started;

    a(CameraView view, i.r.c.b lens) {
        this.view = view;
        this.lens = lens;
    }

    /** Builder for a camera bound to a context. */
    public static b g(Context context) {
        return new b(context);
    }

    /** Starts the preview on the view with this handle's lens. */
    public void d() {
        started = true;
        view.lens = lens;
        view.previewing = true;
        view.starts++;
    }

    /** Stops the preview. */
    public void e() {
        started = false;
        view.previewing = false;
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
