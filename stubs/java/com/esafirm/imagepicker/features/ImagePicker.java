// Working replacement for the image picker library: picks one image through the system gallery.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.esafirm.imagepicker.model.Image;

public final class ImagePicker {
    public static final int REQUEST_CODE = 553;
    private static Context appContext;
    private final Activity activity;
    private boolean includeVideo, single;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    /** A picker started from the given activity. */
    public static ImagePicker create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new ImagePicker(activity);
    }

    /** Folder mode: the system gallery has its own album view, so there is nothing to set. */
    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    /** Whether videos may be picked too. */
    public ImagePicker includeVideo(boolean includeVideo) {
        this.includeVideo = includeVideo;
        return this;
    }

    /** One image only. */
    public ImagePicker single() {
        single = true;
        return this;
    }

    /** Opens the gallery for a result. */
    public void start() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(includeVideo ? "*/*" : "image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Whether this is the gallery's answer to start(). */
    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The picked image, or null when the result names none. */
    public static Image getFirstImageOrNull(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return new Image(uri.getPath());
        String[] columns = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = appContext.getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) return null;
            return new Image(cursor.getString(cursor.getColumnIndexOrThrow(columns[0])));
        }
    }
}
