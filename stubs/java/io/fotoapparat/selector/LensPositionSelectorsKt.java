// Stand-in for the Fotoapparat camera library (a device): lens selectors, each picking its lens from those a
// device has, or null when it has none.
package io.fotoapparat.selector;

import io.fotoapparat.characteristic.LensPosition;
import kotlin.jvm.functions.Function1;

public final class LensPositionSelectorsKt {
    private static final Function1<Iterable<? extends LensPosition>, LensPosition>
            FRONT = positions -> pick(positions, LensPosition.FRONT), BACK = positions -> pick(positions, LensPosition.BACK);

    private LensPositionSelectorsKt() {
    }

    /** The front (user-facing) lens. */
    public static Function1<Iterable<? extends LensPosition>, LensPosition> front() {
        return FRONT;
    }

    /** The back lens. */
    public static Function1<Iterable<? extends LensPosition>, LensPosition> back() {
        return BACK;
    }

    private static LensPosition pick(Iterable<? extends LensPosition> positions, LensPosition wanted) {
        for (LensPosition position : positions) {
            if (position == wanted) return position;
        }
        return null;
    }
}
