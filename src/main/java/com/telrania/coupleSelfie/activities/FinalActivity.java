/*
 * An activity that previews the bitmap waiting in SaveBitmapService, then starts that service to
 * save it. The local receiver is tied to the activity's lifetime: it is registered in onCreate and
 * unregistered in onDestroy. When the service broadcasts the path, the text view shows it. The
 * home button clears the activities above MainActivity and finishes this one.
 */
package com.telrania.coupleSelfie.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telrania.coupleSelfie.R;
import com.telrania.coupleSelfie.services.SaveBitmapService;

/**
 * Shows the finished image, saves it through SaveBitmapService and shows the saved path when the
 * service's local RECEIVE_PATH broadcast arrives. Home returns to MainActivity.
 */
public class FinalActivity extends Activity {

    private TextView pathText;

    /**
     * This runs on the main thread for local broadcasts, so it can update the text view directly.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the intent has no path extra, the text reads "Saved to null".
            pathText.setText("Saved to " + intent.getStringExtra("android.intent.extra.PATH"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        ((ImageView) findViewById(R.id.image_final)).setImageBitmap(SaveBitmapService.pendingBitmap);
        pathText = findViewById(R.id.text_saved_path);
        // Registered before the service starts, so the path broadcast can't be missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("android.intent.action.RECEIVE_PATH"));
        // The service is started each time onCreate runs, so recreating the activity starts
        // another save.
        startService(new Intent(this, SaveBitmapService.class));
        findViewById(R.id.btn_home).setOnClickListener(v -> {
            // With CLEAR_TOP, an existing MainActivity in the task comes forward and the
            // activities above it are finished.
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        // This matches the registration in onCreate, so no receiver outlives the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
