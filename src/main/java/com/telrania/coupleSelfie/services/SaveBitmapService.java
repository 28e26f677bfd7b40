/*
 * Watermarks a bitmap and saves it as a JPEG in a Pictures subfolder named after the app, on the
 * IntentService worker thread. Callers set the static pendingBitmap and then start the service.
 * onStartCommand runs on the main thread and attaches the field's current bitmap to that start's
 * intent; onHandleIntent later reads it back, watermarks it and saves it. After the file is
 * written it is registered with MediaStore, and its absolute path is sent as a local broadcast
 * with action android.intent.action.RECEIVE_PATH.
 */
package com.telrania.coupleSelfie.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.telrania.coupleSelfie.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

public class SaveBitmapService extends IntentService {
    /**
     * Static handoff: it must be set before the service is started. Each start takes it with its
     * intent, so a later save can't replace a queued one.
     */
    public static Bitmap pendingBitmap;

    public SaveBitmapService() {
        super("SaveBitmapService");
    }

    // Draws a half-size watermark into the bottom-right corner of a copy of the image.
    public Bitmap addWatermark(Bitmap src) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAlpha(255);
        // The result has the source's size and config, so the watermark never enlarges the image.
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Bitmap watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_water_mark);
        // Integer halving: a 401x150 watermark becomes 200x75.
        watermarkBitmap = Bitmap.createScaledBitmap(watermarkBitmap, watermarkBitmap.getWidth() / 2, watermarkBitmap.getHeight() / 2, false);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        // Example: on a 1080x1920 image with a 200x75 mark, the mark is drawn at (880, 1845) and
        // touches the bottom-right corner.
        canvas.drawBitmap(watermarkBitmap, src.getWidth() - watermarkBitmap.getWidth(), src.getHeight()-watermarkBitmap.getHeight() , paint);
        return result;
    }

    public final void saveBitmap(Bitmap bitmap) {
        Thread t = Thread.currentThread();
        // These logs report which thread is doing the save, normally the IntentService worker.
        Log.e("name", t.getName());
        Log.e("id", String.valueOf(t.getId()));
        File sd = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getResources().getString(R.string.app_name));
        boolean success = true;
        // If the folder cannot be created, nothing is written and no broadcast is sent.
        if (!sd.exists())
            success = sd.mkdirs();
        if (success) {
            Date date = new Date();
            // Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.fffffffff form, so names follow
            // capture time and contain a space and colons.
            File dest = new File(sd.getAbsolutePath() + File.separator + new Timestamp(date.getTime()).toString() + "Image.jpg");
            try {
                dest.createNewFile();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The whole JPEG is encoded in memory at quality 100 before the file is opened,
                // and the stream is closed by try-with-resources.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                try (FileOutputStream fileOutputStream = new FileOutputStream(dest)) {
                    fileOutputStream.write(byteArrayOutputStream.toByteArray());
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, dest.getName());
                // RELATIVE_PATH points at the same Pictures subfolder the file was written to.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + sd.getName());
                this.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                // Tell the app where the saved image is.
                Intent intent = new Intent("android.intent.action.RECEIVE_PATH");
                // Sent only after the write and insert steps; an IOException skips the broadcast
                // and is only printed.
                intent.putExtra("android.intent.extra.PATH", dest.getAbsolutePath());
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread when the save is asked for: the bitmap goes with this intent.
        intent.putExtra("bitmap", pendingBitmap);
        // The intent is then queued, so onHandleIntent handles each start in order, one at a time.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Bitmap image = intent.getParcelableExtra("bitmap");
        Bitmap bitmap = addWatermark(image);
        saveBitmap(bitmap);
    }
}
