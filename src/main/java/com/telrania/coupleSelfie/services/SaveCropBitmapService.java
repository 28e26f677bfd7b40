/*
 * Writes the static EraseCropActivity.croppedBitmap to a timestamped PNG in a .Crops folder at the
 * external storage root, on the IntentService worker thread, without registering the file or
 * notifying anyone.
 */
package com.telrania.coupleSelfie.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.telrania.coupleSelfie.activities.EraseCropActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

public class SaveCropBitmapService extends IntentService {
    public SaveCropBitmapService() {
        super("crop service");
    }

    // Saves the crop as a PNG in the hidden .Crops folder.
    public final void saveCrop(Bitmap bitmap) {
        Thread t = Thread.currentThread();
        Log.e("name", t.getName());
        Log.e("id", String.valueOf(t.getId()));
        // The leading dot makes this a hidden directory.
        File sd = new File(Environment.getExternalStorageDirectory().toString() + "/.Crops");
        boolean success = true;
        if (!sd.exists())
            success = sd.mkdirs();
        if (success) {
            Date date = new Date();
            File dest = new File(sd.getAbsolutePath() + File.separator + new Timestamp(date.getTime()).toString() + "Image.png");
            try {
                dest.createNewFile();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                try (FileOutputStream fileOutputStream = new FileOutputStream(dest)) {
                    fileOutputStream.write(byteArrayOutputStream.toByteArray());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The intent carries nothing; the static field is read when the worker handles the intent,
        // not when the service is started.
        saveCrop(EraseCropActivity.croppedBitmap);
    }
}
