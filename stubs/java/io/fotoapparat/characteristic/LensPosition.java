// Stand-in for the Fotoapparat camera library (a device): the side a lens faces.
package io.fotoapparat.characteristic;

public enum LensPosition {
    FRONT, BACK
}
