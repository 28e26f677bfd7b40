// Stand-in for the Fotoapparat camera library (a device): the camera on one lens. start() and stop() do nothing;
// takePicture() gives the image file named by the system property "camera.scene" (default "camera/scene.jpg",
// relative to the working directory) when it decodes, else a plain grey frame.
package io.fotoapparat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;

import io.fotoapparat.characteristic.LensPosition;
import io.fotoapparat.result.PhotoResult;
import kotlin.jvm.functions.Function1;

public final class Fotoapparat {
    private static final String SCENE_PROPERTY = "camera.scene";
    private final Function1<Iterable<? extends LensPosition>, LensPosition> lens;

    Fotoapparat(Function1<Iterable<? extends LensPosition>, LensPosition> lens) {
        this.lens = lens;
    }

    /** Builder for a camera bound to a context. */
    public static FotoapparatBuilder with(Context context) {
        return new FotoapparatBuilder();
    }

    /** Starts the preview; nothing is shown. */
    public void start() {
    }

    /** Stops the preview. */
    public void stop() {
    }

    /** Takes a picture now; the result is delivered later on the main thread. */
    public PhotoResult takePicture() {
        File scene = new File(System.getProperty(SCENE_PROPERTY, "camera/scene.jpg"));
        Bitmap frame = scene.isFile() ? BitmapFactory.decodeFile(scene.getPath()) : null;
        if (frame == null) {
            frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
        }
        return new PhotoResult(frame);
    }
}
