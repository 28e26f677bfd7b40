/*
 * Lets the user line up a face image over a suit image and flattens the pair into one picture. The
 * face comes from an image-path extra or, without one, from the static
 * FreeCropActivity.originalBitmap. The suit comes from a URL through Picasso or from a drawable-id
 * extra. The two text tabs decide which image takes touch gestures. The done button snapshots the
 * framed layout back into FreeCropActivity.originalBitmap before opening FreeCropActivity, so that
 * static field is both this screen's input and its output.
 */
package com.telrania.coupleSelfie.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telrania.coupleSelfie.R;
import com.telrania.coupleSelfie.activities.FreeCropActivity;
import com.squareup.picasso.Picasso;

import app.ui.touch.ImageTouchListener;

public class AdjustActivity extends Activity {

    public ImageView suitImage;
    public ImageView faceImage;
    public TextView suitText;
    public TextView faceText;

    /**
     * Both colors are resolved once in onCreate so highlightTab can reuse them on every tab
     * switch.
     */
    public int colorPrimary;
    public int black;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust);
        colorPrimary = getResources().getColor(R.color.colorPrimary);
        black = getResources().getColor(R.color.black);

        faceImage = findViewById(R.id.image_face);
        // When CameraActivity opens this screen it sends no path, so the face falls back to the
        // photo it stored in FreeCropActivity.originalBitmap.
        String imagePath = getIntent().getStringExtra("android.intent.extra.IMAGE_PATH");
        if (imagePath != null)
            faceImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        else
            faceImage.setImageBitmap(FreeCropActivity.originalBitmap);

        // The face tab starts active, matching the highlightTab(1) call at the end of onCreate, so
        // only the face can be dragged at first.
        faceImage.setOnTouchListener(new ImageTouchListener());
        suitImage = findViewById(R.id.image_suit);
        String imageUrl = getIntent().getStringExtra("android.intent.extra.IMAGE_URL");
        if (imageUrl != null)
            Picasso.with(this).load(imageUrl).into(suitImage);
        else {
            // Without a URL or RES_ID the first men's suit is used.
            int resId = getIntent().getIntExtra("android.intent.extra.RES_ID", R.drawable.image_suits_men_01);
            suitImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
        }
        faceText = findViewById(R.id.text_face);
        faceText.setOnClickListener((view) -> {
            showFaceTab(view);
        });
        suitText = findViewById(R.id.text_suit);
        suitText.setOnClickListener((view) -> {
            showSuitTab(view);
        });

        findViewById(R.id.image_done).setOnClickListener((view) -> {
            saveAndContinue(view);
        });

        highlightTab(1);
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is never called, so the back key alone cannot close the screen; only
        // the dialog's Exit button finishes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit!");
        builder.setIcon(R.mipmap.ic_launcher);
        // The dialog is not cancelable, so it closes only through Exit or Cancel.
        builder.setMessage("Do you really want to exit?").setCancelable(false).setPositiveButton("Exit", (dialog, id) -> {
            exitActivity(dialog, id);
        })

                .setNegativeButton("Cancel", (dialog, id) -> {
                    dialog.dismiss();
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Finishes without saving, so the adjusted picture is dropped.
     */
    private void exitActivity(DialogInterface dialog, int id) {
        finish();
    }

    private void showFaceTab(View v) {
        // Exactly one image holds a touch listener at a time, so gestures move only the selected
        // layer.
        faceImage.setOnTouchListener(new ImageTouchListener());
        suitImage.setOnTouchListener(null);
        highlightTab(1);
    }

    private void showSuitTab(View v) {
        suitImage.setOnTouchListener(new ImageTouchListener());
        faceImage.setOnTouchListener(null);
        highlightTab(2);
    }

    private void saveAndContinue(View v) {
        FrameLayout frameLayout = findViewById(R.id.fl_adjust);
        // The drawing cache renders the frame with both images at their current positions.
        frameLayout.setDrawingCacheEnabled(true);
        // The cache is copied before it is switched off, because switching it off releases that
        // cache.
        FreeCropActivity.originalBitmap = Bitmap.createBitmap(frameLayout.getDrawingCache());
        frameLayout.setDrawingCacheEnabled(false);
        startActivity(new Intent(this, FreeCropActivity.class));
        // Finishing here leaves FreeCropActivity as the next step, with the merged image in the
        // shared static field.
        finish();
    }

    // Tab 1 is the face, tab 2 is the suit; the selected tab is drawn in the primary color.
    public final void highlightTab(int tab) {
         // Both labels are reset before one is colored, so any value other than 1 or 2 leaves
         // neither highlighted; for example, highlightTab(2) ends with the face label black and
         // the suit label in colorPrimary.
         faceText.setTextColor(black);
         suitText.setTextColor(black);
         switch (tab){
             case 1:
                 faceText.setTextColor(colorPrimary);
                 break;
             case 2:
                 suitText.setTextColor(colorPrimary);
                 break;
        }
    }
}
