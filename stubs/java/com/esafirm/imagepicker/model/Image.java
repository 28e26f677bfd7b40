// Working replacement for the image picker library: a picked image file.
package com.esafirm.imagepicker.model;

public class Image {
    private final String path;

    public Image(String path) {
        this.path = path;
    }

    /** The file path. */
    public String getPath() {
        return path;
    }
}
