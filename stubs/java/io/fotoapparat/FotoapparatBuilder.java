// Stand-in for the Fotoapparat camera library (a device): builder of a camera (view, lens).
package io.fotoapparat;

import io.fotoapparat.characteristic.LensPosition;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.view.CameraView;
import kotlin.jvm.functions.Function1;

public final class FotoapparatBuilder {
    private Function1<Iterable<? extends LensPosition>, LensPosition> lens = LensPositionSelectorsKt.back();

    FotoapparatBuilder() {
    }

    /** Sets the view the preview goes to; the stand-in shows nothing there. */
    public FotoapparatBuilder into(CameraView view) {
        return this;
    }

    /** Sets the lens. */
    public FotoapparatBuilder lensPosition(Function1<Iterable<? extends LensPosition>, LensPosition> lens) {
        this.lens = lens;
        return this;
    }

    /** Builds the camera. */
    public Fotoapparat build() {
        return new Fotoapparat(lens);
    }
}
