/*
 * Shows a two-column grid of suit images for men or women. It starts with bundled drawables and
 * appends remote FrameItem pages as the user scrolls to the end. Tapping a suit records either its
 * image URL or its drawable id, makes sure storage read permission is held, and opens a
 * single-image picker. A valid picked photo is sent with that choice to AdjustActivity, and this
 * screen finishes. The activity and SuitsAdapter share the items list, while the scroll listener,
 * fetchSuits and onImagesLoaded coordinate paging through lastPage, loadedCount and fetchLock;
 * switching category resets that paging state.
 */
package com.telrania.coupleSelfie.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleSelfie.R;
import com.telrania.coupleSelfie.camera.activity.AdjustActivity;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.squareup.picasso.Picasso;

import app.model.FrameItem;
import app.promo.FrameLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SuitsSelectionActivity extends Activity {

    /**
     * Bundled suits shown first in each category. Their Integer drawable ids sit in items next to
     * FrameItem entries, and the adapter tells the two apart with instanceof.
     */
    public final Integer[] menSuits = new Integer[]{
            R.drawable.image_suits_men_01, R.drawable.image_suits_men_02,
            R.drawable.image_suits_men_03, R.drawable.image_suits_men_04,
            R.drawable.image_suits_men_05, R.drawable.image_suits_men_06,
            R.drawable.image_suits_men_07, R.drawable.image_suits_men_08,
            R.drawable.image_suits_men_09, R.drawable.image_suits_men_010
    };

    public final Integer[] womenSuits = new Integer[]{
            R.drawable.image_suits_women_01, R.drawable.image_suits_women_02,
            R.drawable.image_suits_women_03, R.drawable.image_suits_women_04,
            R.drawable.image_suits_women_05, R.drawable.image_suits_women_06,
            R.drawable.image_suits_women_07, R.drawable.image_suits_women_08,
            R.drawable.image_suits_women_09, R.drawable.image_suits_women_010
    };

    /**
     * Set from the FOR_RESULT extra; when it is true, only one category is shown and the tab for
     * the other is hidden.
     */
    public boolean forResult = false;

    public RecyclerView suitsRecyclerView;

    /**
     * This same list object is handed to SuitsAdapter, so changes made here appear once setItems
     * notifies the adapter.
     */
    public final List<Object> items = new ArrayList<>();
    public final List<UnifiedNativeAd> nativeAds = new ArrayList<>();
    /**
     * The tapped suit, read in onActivityResult: imageUrl holds the URL of a remote suit, or is
     * null with resId holding the drawable id.
     */
    public String imageUrl;
    public SuitsAdapter suitsAdapter;
    public int resId;
    /**
     * The category being browsed. It picks the fetch category and lets fetchSuits drop pages that
     * arrive after a switch.
     */
    public boolean isMen = true;

    /**
     * The most recent non-empty remote page. The next key of its last item is the cursor for the
     * following fetch, and a null lastPage means paging has not started.
     */
    public List<FrameItem> lastPage;
    /**
     * 0 lets the scroll listener fetch; 1 blocks fetching until a page arrives or the category is
     * switched.
     */
    public int fetchLock;
    /**
     * The item count at the last end-of-list trigger. A fetch needs the count to have grown past
     * it, so repeated scroll events at the same end trigger only once.
     */
    public int loadedCount;


    /**
     * Remote items are appended after the bundled ones. A null or empty result keeps fetchLock at
     * 1, so no further fetch happens until the category is switched.
     */
    private void onImagesLoaded(List<FrameItem> frames) {

        if (frames != null && !frames.isEmpty()) {
            lastPage = frames;
            items.addAll(frames);
            suitsAdapter.setItems(items);
            fetchLock = 0;
        }
    }

    /**
     * Replaces the list with the bundled men's suits and resets ads, lastPage, loadedCount and
     * fetchLock, so the next scroll to the end fetches the first remote page with no cursor.
     */
    private void showMenSuits(View view) {
        isMen = true;
        nativeAds.clear();
        items.clear();
        items.addAll(Arrays.asList(menSuits));
        suitsAdapter.setItems(items);
        if (lastPage != null) lastPage.clear();
        loadedCount = 0;
        fetchLock = 0;

    }

    /**
     * Same as showMenSuits, for the women's bundle.
     */
    private void showWomenSuits(View view) {
        isMen = false;
        nativeAds.clear();
        items.clear();
        items.addAll(Arrays.asList(womenSuits));
        suitsAdapter.setItems(items);
        if (lastPage != null) lastPage.clear();
        loadedCount = 0;
        fetchLock = 0;


    }

    public class SuitsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Held by reference; setItems swaps the reference and redraws every row.
         */
        public List<Object> items;

        public SuitsAdapter(List<Object> items) {
            this.items = items;
        }

        public void setItems(List<Object> list) {
            this.items = list;
            notifyDataSetChanged();
        }

        public class SuitViewHolder extends RecyclerView.ViewHolder {

            public final ImageView suitImage;

            public SuitViewHolder(View itemView) {
                super(itemView);
                suitImage = itemView.findViewById(R.id.image_suits);
            }

            public ImageView getSuitImage() {
                return suitImage;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SuitViewHolder(getLayoutInflater().inflate(R.layout.item_rv_suits, parent, false));
        }

        /**
         * Uses the tapped row's current position. A FrameItem keeps its URL, while a bundled
         * Integer stores its drawable id and clears imageUrl, so onActivityResult sends RES_ID.
         * The picker opens at once if permission is held, otherwise after
         * onRequestPermissionsResult reports it granted.
         */
        private void onItemClicked(final SuitViewHolder holder, View view) {
            if(items.get(holder.getAdapterPosition()) instanceof FrameItem){
                imageUrl =  ((FrameItem)items.get(holder.getAdapterPosition())).getImageUrl();
            }
            else {
                imageUrl = null;
                resId = (int) items.get(holder.getAdapterPosition());
            }
            if (hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                openImagePicker();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final SuitViewHolder suitViewHolder = (SuitViewHolder) holder;

            ((items.get(position) instanceof FrameItem)
                    ? Picasso.with(SuitsSelectionActivity.this).load(((FrameItem) items.get(position)).getImageUrl())
                    : Picasso.with(SuitsSelectionActivity.this).load((int) items.get(position)))
                    .resize(204, 283)
                    .into(suitViewHolder.getSuitImage());

            suitViewHolder.getSuitImage().setOnClickListener(view -> onItemClicked(suitViewHolder, view));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);

            Log.e("SuitsSelectionActivity", "detached");

        }
    }

    /**
     * Rejects any path whose last three characters are gif in any letter case, then decodes the
     * file and accepts it only if decoding reported a positive width and height. For example,
     * photo.GIF is refused without the file being read.
     */
    public final boolean isValidImage(String path) {
        if (path.substring(path.length() - 3, path.length()).equalsIgnoreCase("gif")) {
            return false;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            BitmapFactory.decodeFile(path, options);
            return options.outWidth > 0 && options.outHeight > 0;
        }
    }

    @Override
    public void onBackPressed() {
        // The confirm dialog cannot be dismissed by back or by an outside tap. Only Yes finishes
        // the activity; No just closes the dialog.
        Dialog dialog = new Dialog(this);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_suits_selection);
        LinearLayout menSuitsView = findViewById(R.id.ll_men_suits);
        menSuitsView.setOnClickListener(this::showMenSuits);

        LinearLayout womenSuitsView = findViewById(R.id.ll_women_suits);
        womenSuitsView.setOnClickListener(this::showWomenSuits);

        // With FOR_RESULT set, the int extra under IMAGE_PATH picks the category: 1 or absent
        // means men, any other value means women, and the tab for the other category is hidden.
        // Without FOR_RESULT, men's suits are shown and both tabs stay visible.
        forResult = getIntent().getBooleanExtra("android.intent.extra.FOR_RESULT", forResult);
        if (forResult) {
            if (getIntent().getIntExtra("android.intent.extra.IMAGE_PATH", 1) == 1) {
                isMen = true;
                womenSuitsView.setVisibility(View.GONE);
                items.addAll(Arrays.asList(menSuits));
            } else {
                isMen = false;
                menSuitsView.setVisibility(View.GONE);
                items.addAll(Arrays.asList(womenSuits));
            }
        } else {
            items.addAll(Arrays.asList(menSuits));
        }


        int npage = 0;
        int nextPage = npage + 6;

        for (int i = 1; i <= items.size() - 1; i++) {
            if (i == nextPage) {
                nextPage += 6;
            }
        }

        suitsRecyclerView = findViewById(R.id.rv_suits_men);
        // Two columns, and every item takes one span.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        suitsRecyclerView.setLayoutManager(layoutManager);

        suitsAdapter = new SuitsAdapter(items);
        suitsRecyclerView.setAdapter(suitsAdapter);

        suitsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                Log.e("SuitsSelectionActivity", "Count" + fetchLock);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Triggers when the last item is visible and the item count has grown since the
                // last trigger. With 10 bundled suits, first reaching the end sets loadedCount to
                // 10 and fetches with no cursor. Once a 6-item page arrives there are 16 items,
                // and the next end fetches from the next key of that page's last item.
                if (layoutManager.getItemCount() == layoutManager.findLastVisibleItemPosition() + 1) {
                    if (layoutManager.getItemCount() > loadedCount) {
                        loadedCount = layoutManager.getItemCount();
                        if (fetchLock == 0) {
                            fetchLock = 1;
                            // no further page once the last loaded item has no next key
                            if (lastPage != null && !lastPage.isEmpty() && lastPage.get(lastPage.size() - 1).getNextKey() == null) {
                                // There is no next key, so fetchLock stays 1 and this category
                                // requests nothing more.
                                return;
                            }
                            // 1302 and 1303 select the men's and women's suit categories
                            fetchSuits(isMen ? 1302 : 1303, (lastPage != null && !lastPage.isEmpty()) ? lastPage.get(lastPage.size() - 1).getNextKey() : null);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clearing the adapter detaches it, and that detach is when onDetachedFromRecyclerView
        // logs.
        if (suitsRecyclerView != null) {
            suitsRecyclerView.setAdapter(null);
        }
        super.onDestroy();
    }

    /**
     * Single selection, with folders shown and videos excluded; the pick comes back through
     * onActivityResult.
     */
    public final void openImagePicker() {

        ImagePicker imagePicker = ImagePicker.create(this);
        imagePicker.folderMode(true);
        imagePicker.includeVideo(false);
        imagePicker.single();
        imagePicker.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that ImagePicker.shouldHandle does not accept are ignored.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            try {
                // A null image makes getPath throw, and the catch turns that into the same toast
                // as an undecodable file.
                Image image =  ImagePicker.getFirstImageOrNull(data);
                if (isValidImage(image.getPath())) {
                    // The photo path always goes along, plus either the remote URL or the bundled
                    // resId chosen in onItemClicked.
                    Intent adjustIntent = new Intent(this, AdjustActivity.class);
                    adjustIntent.putExtra("android.intent.extra.IMAGE_PATH", image.getPath());
                    if (imageUrl != null) {
                        adjustIntent.putExtra("android.intent.extra.IMAGE_URL", imageUrl);
                    } else {
                        adjustIntent.putExtra("android.intent.extra.RES_ID", resId);
                    }
                    startActivity(adjustIntent);
                    finish();
                } else {
                    Toast.makeText(this, "Unsupported image", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, "Unsupported image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the one that requestPermissions sends. A denial leaves the picker
        // closed, and the user can tap a suit again.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            }
        }
    }

    /**
     * True only when every listed permission is granted; an empty array yields true.
     */
    public final boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public final void requestPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, 1);
    }


    public final void fetchSuits(int category, String startFrom) {

        // The page is delivered to onImagesLoaded, unless the category has switched meanwhile.
        boolean men = isMen;
        // A dropped page changes no state. This matters because the category switch has already
        // reset lastPage, loadedCount and fetchLock for the new list.
        new FrameLoader(category, startFrom, frames -> {
            if (men == isMen) {
                onImagesLoaded(frames);
            }
        });


    }

}
