// Stand-in for the camera library (a device): the preview view. It shows nothing; the camera handle
// records here whether the preview runs, on which lens, and how many times it was started.
package io.fotoapparat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout {
    public boolean previewing;
    public i.r.c.b lens;
    public int starts;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
