/*
 * Shows a live camera preview behind a movable suit overlay and hands the captured photo on to
 * AdjustActivity. Fotoapparat drives the preview: it starts in onResume, stops in onStop, and
 * toggleCamera rebuilds it with the other lens, with frontCamera tracking which lens is live. The
 * horizontal list offers men's or women's suits, and tapping one sets the overlay and records its
 * drawable id in selectedSuit. The shutter captures asynchronously. The callback stores a rotated
 * copy in FreeCropActivity.originalBitmap, starts AdjustActivity with selectedSuit as RES_ID and
 * finishes this activity.
 */
package com.telrania.coupleSelfie.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleSelfie.R;
import com.telrania.coupleSelfie.activities.FreeCropActivity;

import app.ui.garden.GardenAdapter;
import app.ui.touch.ImageTouchListener;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.FotoapparatBuilder;
import io.fotoapparat.characteristic.LensPosition;
import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.view.CameraView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class CameraActivity extends Activity {
    /**
     * Ten ids per array; onSuitSelected indexes these arrays by the tapped position, so their
     * order must match what the list shows.
     */
    public final int[] menSuits = {R.drawable.image_suits_men_01, R.drawable.image_suits_men_02, R.drawable.image_suits_men_03
            , R.drawable.image_suits_men_04, R.drawable.image_suits_men_05, R.drawable.image_suits_men_06
            , R.drawable.image_suits_men_07, R.drawable.image_suits_men_08, R.drawable.image_suits_men_09
    , R.drawable.image_suits_men_010};
    public final int[] womenSuits = {R.drawable.image_suits_women_01, R.drawable.image_suits_women_02
            , R.drawable.image_suits_women_03, R.drawable.image_suits_women_04, R.drawable.image_suits_women_05,
            R.drawable.image_suits_women_06, R.drawable.image_suits_women_07, R.drawable.image_suits_women_08
            , R.drawable.image_suits_women_09,R.drawable.image_suits_women_010};
    public ImageView mainImage;
    public RecyclerView gardenList;
    public CameraView cameraView;
    public Fotoapparat cameraHandle;
    /**
     * false means the back lens; rotateBitmap also reads this flag to choose its flip.
     */
    public boolean frontCamera;
    public Animation slideAnimation;
    /**
     * Sent to AdjustActivity as RES_ID; it keeps this starting id until a suit in the list is
     * tapped.
     */
    public int selectedSuit = R.drawable.image_men_suits_01;
    public ProgressDialog loadingDialog;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        cameraView = findViewById(R.id.camera_view);

        // Built the same way as the frontCamera == false branch of toggleCamera, so the initial
        // false value of frontCamera must stay paired with the back lens.
        FotoapparatBuilder builder = Fotoapparat.with(this);
        builder.into(cameraView);
        builder.lensPosition(LensPositionSelectorsKt.back());
        cameraHandle = builder.build();

        findViewById(R.id.image_camera_invert).setOnClickListener((view) -> {
            onInvertClicked(view);
        });
        ImageView shutter = findViewById(R.id.image_camera_shutter);
        shutter.setOnClickListener((view) -> {
            onShutterClicked(shutter, view);
        });
        findViewById(R.id.image_flip).setOnClickListener((view) -> {
            onFlipClicked(view);
        });

        mainImage = findViewById(R.id.image_main);
        // The overlay can be dragged over the preview from the start.
        mainImage.setOnTouchListener(new ImageTouchListener());

        gardenList = findViewById(R.id.rv_garden);
        gardenList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        // Loading is deferred because loadSuits needs the list's measured height, which is zero
        // before layout.
        initGarden();

        findViewById(R.id.ll_men_suits).setOnClickListener((view) -> {
            onMenSuitsClicked(view);
        });

        findViewById(R.id.ll_women_suits).setOnClickListener((view) -> {
            onWomenSuitsClicked(view);
        });
        // Not cancelable, so it stays up from the shutter tap until onPhotoCaptured dismisses it.
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("loading..!");
        loadingDialog.setCancelable(false);
        // onResume may start this animation, so it must be loaded before onCreate returns.
        slideAnimation = AnimationUtils.loadAnimation(this,R.anim.anim_slide_right);
    }

    @Override
    public void onBackPressed() {

        // As in AdjustActivity, back never finishes the screen directly; only the Yes button does.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.back_custom_dialog);
        dialog.setCancelable(false);
        Button btnNo = dialog.findViewById(R.id.btn_no);
        Button btnYes = dialog.findViewById(R.id.btn_yes);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();

            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraHandle != null)
            cameraHandle.start();
        // A visible suit list slides in again each time the screen returns to the foreground.
        if (gardenList.getVisibility() == View.VISIBLE)
            gardenList.startAnimation(slideAnimation);
    }

    @Override
    public void onStop() {
        if (cameraHandle != null)
            cameraHandle.stop();
        // The camera is stopped here and restarted in onResume, so it runs only while the screen
        // is in the foreground.
        slideAnimation.cancel();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter so the list releases it when the activity is destroyed.
        if (gardenList != null)
            gardenList.setAdapter(null);
        super.onDestroy();
    }

    private void onInvertClicked(View view) {
        toggleCamera();
    }

    private void onShutterClicked(ImageView shutter, View view) {
        // The dialog is shown before the asynchronous capture starts, and the capture callback
        // closes it.
        loadingDialog.show();
        takePhoto();

        // rotation() animates to an absolute angle, here five full turns in two seconds, so a
        // later tap from 1800 degrees does not spin the shutter again.
        shutter.animate().rotation(1800F).setDuration(2000);
    }

    private void onFlipClicked(View view) {
        // Each tap adds half a turn around the Y axis, so after 1, 3, 5 taps the overlay is
        // mirrored and after 2, 4 taps it is back to normal.
        mainImage.setRotationY(mainImage.getRotationY() + 180);
    }

    private void onMenSuitsClicked(View view) {
        loadSuits(menSuits);
        // The list is hidden again after a suit is picked, so it is shown before the slide plays.
        if (gardenList.getVisibility() == View.GONE)
            gardenList.setVisibility(View.VISIBLE);
        gardenList.startAnimation(slideAnimation);
    }

    private void onWomenSuitsClicked(View view) {
        loadSuits(womenSuits);
        if (gardenList.getVisibility() == View.GONE)
            gardenList.setVisibility(View.VISIBLE);
        gardenList.startAnimation(slideAnimation);
    }

    // Stops the current camera and rebuilds it with the other lens.
    public final void toggleCamera() {
        // The old handle is stopped and cleared before a new one is built; the builder sets up one
        // lens per instance.
        cameraHandle.stop();
        cameraHandle = null;
        FotoapparatBuilder builder;
        Function1<Iterable<? extends LensPosition>, LensPosition> lens;
        // frontCamera is flipped before the build, so after a toggle from the back lens it is true
        // and the front selector is used.
        if (frontCamera) {
            frontCamera = false;
            builder = Fotoapparat.with(this);
            builder.into(cameraView);
            lens = LensPositionSelectorsKt.back();
        } else {
            frontCamera = true;
            builder = Fotoapparat.with(this);
            builder.into(cameraView);
            lens = LensPositionSelectorsKt.front();
        }
        builder.lensPosition(lens);
        cameraHandle = builder.build();
        // Started at once because onResume will not run again for a toggle made while the screen
        // is visible.
        cameraHandle.start();
    }

    // Fills the list with the men's suits once the list has been measured.
    public final void initGarden() {
        gardenList.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself so the suits are loaded only once, on the
                        // first draw after layout.
                        gardenList.getViewTreeObserver().removeOnPreDrawListener(this);
                        loadSuits(menSuits);
                        // Returning true lets the pending draw go ahead.
                        return true;
                    }
                });
    }

    private Unit onPhotoCaptured(BitmapPhoto photo) {
        // The rotated copy becomes AdjustActivity's face image through this static field.
        FreeCropActivity.originalBitmap = rotateBitmap(photo.bitmap);
        loadingDialog.dismiss();
        // Only the suit's drawable id is passed; AdjustActivity decodes the suit again from that
        // id.
        startActivity(new Intent(getActivity(), AdjustActivity.class)
                .putExtra("android.intent.extra.RES_ID", selectedSuit));
        finish();
        return null;
    }

    public final void takePhoto() {
        // The bitmap arrives later through whenAvailable, so shutter handling finishes before the
        // photo exists.
        cameraHandle.takePicture().toBitmap()
                .whenAvailable((photo) -> {
                    return onPhotoCaptured(photo);
                });
    }

    public final void loadSuits(final int[] suits) {
        // The callback captures this same suits array, so the index it reports selects from
        // whichever set was loaded.
        gardenList.setAdapter(new GardenAdapter(gardenList.getMeasuredHeight(), suits, getLayoutInflater(), getActivity(), (bitmap, i) -> {
            onSuitSelected(suits, bitmap, i);
        }));
    }

    private void onSuitSelected(int[] suits, Bitmap bitmap, int i) {
        // Example: after the women's list is loaded, tapping the third item sets selectedSuit to
        // womenSuits[2].
        selectedSuit = suits[i];
        mainImage.setBackground(new BitmapDrawable(getResources(), bitmap));
        gardenList.setVisibility(View.GONE);
    }

    /**
     * Returns this activity for use as a Context.
     */
    public final CameraActivity getActivity() {
        return this;
    }

    // Rotates the captured frame upright and mirrors it; the second lens also needs a vertical flip.
    public final Bitmap rotateBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // A 270-degree turn swaps the sides, so a 1920x1080 frame becomes 1080x1920; the later
        // scales mirror it around the origin, and createBitmap moves the result back into positive
        // bounds.
        matrix.postRotate(270);
        if (frontCamera)
            matrix.postScale(1, -1);
        matrix.postScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
