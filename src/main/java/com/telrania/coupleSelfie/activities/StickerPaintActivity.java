/*
 * Lets the user repaint a bitmap and returns the result through the static resultBitmap field. The
 * caller must fill that field before this activity starts, because onCreate passes it straight to
 * the paint view. Five tools (undo, redo, single and multi color mode, done) go through
 * onStickerPaintActivityClick, which forwards each action to the paint view and recolors the
 * toolbar through highlightSelectedTool. A horizontal list of hair colors sets the brush color.
 * Done snapshots the paint view into resultBitmap, sets RESULT_OK and finishes, so the caller
 * reads the edited image from that same static field.
 */
package com.telrania.coupleSelfie.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleSelfie.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.telrania.coupleSelfie.view.KtStickerPaintView;

public class StickerPaintActivity extends Activity {

    /**
     * Static, so it outlives this activity: onCreate reads it as the input, Done replaces it with
     * the output, and it holds that bitmap until it is next assigned.
     */
    public static Bitmap resultBitmap = null;
    public ImageView undoIcon, redoIcon, singleModeIcon, multiModeIcon, doneIcon;
    public TextView undoText, redoText, singleModeText, multiModeText, doneText;
    /**
     * Both are set in onCreate: selectedColor comes from colorPrimary and marks the active tool
     * and the chosen color name, while defaultColor (black) marks everything else.
     */
    public int selectedColor, defaultColor;
    public RecyclerView hairColorList;
    public KtStickerPaintView stickerPaintView;

    /**
     * Swatch tints indexed by adapter position, in parallel with hairColors and the
     * hair_color_names string array. All three must keep the same order, and the string array,
     * which sets the item count, must not have more than these 20 entries.
     */
    public final int[] thumbnailColors = new int[]{
            R.color.colorBrownThumbnail,
            R.color.colorCoffeeThumbnail,
            R.color.colorMochaThumbnail,
            R.color.colorPeanutThumbnail,
            R.color.colorCarobThumbnail,
            R.color.colorHickoryThumbnail,
            R.color.colorWoodThumbnail,
            R.color.colorPecanThumbnail,
            R.color.colorWalnutThumbnail,
            R.color.colorCaramelThumbnail,
            R.color.colorGingerBreadThumbnail,
            R.color.colorSyrupThumbnail,
            R.color.colorChocolateThumbnail,
            R.color.colorTortillaThumbnail,
            R.color.colorUmberThumbnail,
            R.color.colorTawnyThumbnail,
            R.color.colorBrunetteThumbnail,
            R.color.colorCinnamonThumbnail,
            R.color.colorPennyThumbnail,
            R.color.colorCedarThumbnail
    };

    /**
     * Brush colors applied on a tap: entry i is the paint color for the swatch tinted with
     * thumbnailColors[i].
     */
    public final int[] hairColors = new int[]{
            R.color.colorBrown,
            R.color.colorCoffee,
            R.color.colorMocha,
            R.color.colorPeanut,
            R.color.colorCarob,
            R.color.colorHickory,
            R.color.colorWood,
            R.color.colorPecan,
            R.color.colorWalnut,
            R.color.colorCaramel,
            R.color.colorGingerBread,
            R.color.colorSyrup,
            R.color.colorChocolate,
            R.color.colorTortilla,
            R.color.colorUmber,
            R.color.colorTawny,
            R.color.colorBrunette,
            R.color.colorCinnamon,
            R.color.colorPenny,
            R.color.colorCedar
    };

    /**
     * Resets all five icons and labels to defaultColor first, so only the given tool ends up in
     * selectedColor. An id outside the five cases leaves every tool in the default color. For
     * example, after ll_undo and then ll_redo, only the redo pair is colored.
     */
    public final void highlightSelectedTool(int viewId) {
        undoIcon.setColorFilter(defaultColor);
        redoIcon.setColorFilter(defaultColor);
        singleModeIcon.setColorFilter(defaultColor);
        multiModeIcon.setColorFilter(defaultColor);
        doneIcon.setColorFilter(defaultColor);
        undoText.setTextColor(defaultColor);
        redoText.setTextColor(defaultColor);
        singleModeText.setTextColor(defaultColor);
        multiModeText.setTextColor(defaultColor);
        doneText.setTextColor(defaultColor);
        switch (viewId) {
            case R.id.ll_undo:
                undoIcon.setColorFilter(selectedColor);
                undoText.setTextColor(selectedColor);
                break;
            case R.id.ll_redo:
                redoIcon.setColorFilter(selectedColor);
                redoText.setTextColor(selectedColor);
                break;
            case R.id.ll_single_mode:
                singleModeIcon.setColorFilter(selectedColor);
                singleModeText.setTextColor(selectedColor);
                break;
            case R.id.ll_multi_mode:
                multiModeIcon.setColorFilter(selectedColor);
                multiModeText.setTextColor(selectedColor);
                break;
            case R.id.ll_done:
                doneIcon.setColorFilter(selectedColor);
                doneText.setTextColor(selectedColor);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_paint);
        selectedColor = ContextCompat.getColor(this, R.color.colorPrimary);
        defaultColor = ContextCompat.getColor(this, R.color.black);
        undoIcon = findViewById(R.id.image_undo);
        redoIcon = findViewById(R.id.image_redo);
        singleModeIcon = findViewById(R.id.image_single_mode);
        multiModeIcon = findViewById(R.id.image_multi_mode);
        doneIcon = findViewById(R.id.image_done);
        undoText = findViewById(R.id.text_undo);
        redoText = findViewById(R.id.text_redo);
        singleModeText = findViewById(R.id.text_single_mode);
        multiModeText = findViewById(R.id.text_multi_mode);
        doneText = findViewById(R.id.text_done);
        // Single mode is shown as active at start; this only recolors the toolbar and makes no
        // call on the paint view.
        highlightSelectedTool(R.id.ll_single_mode);
        hairColorList = findViewById(R.id.rv_hair_colors);
        hairColorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        hairColorList.setAdapter(new StickerColorAdapter());
        stickerPaintView = findViewById(R.id.sticker_paint_view);
        // Whatever was stored in resultBitmap before launch is the image that gets edited.
        stickerPaintView.setBitmap(resultBitmap);
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter before the activity is torn down, so the list stops holding the
        // inner adapter, which refers back to this activity.
        hairColorList.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Dispatches a tool tap by the view's id: it highlights that tool, then acts on the paint
     * view. Ids outside the five cases are ignored.
     */
    public void onStickerPaintActivityClick(View v) {
        switch (v.getId()) {
            case R.id.ll_undo:
                highlightSelectedTool(R.id.ll_undo);
                stickerPaintView.undo();
                break;
            case R.id.ll_redo:
                highlightSelectedTool(R.id.ll_redo);
                stickerPaintView.redo();
                break;
            case R.id.ll_single_mode:
                highlightSelectedTool(R.id.ll_single_mode);
                stickerPaintView.setMultiColorMode(false);
                break;
            case R.id.ll_multi_mode:
                highlightSelectedTool(R.id.ll_multi_mode);
                stickerPaintView.setMultiColorMode(true);
                break;
            case R.id.ll_done:
                highlightSelectedTool(R.id.ll_done);
                // The brush is hidden before the capture so it does not appear in the saved image.
                // The drawing cache is switched on only around the createBitmap call that builds
                // resultBitmap from it.
                stickerPaintView.setBrushVisibility(false);
                stickerPaintView.setDrawingCacheEnabled(true);
                resultBitmap = Bitmap.createBitmap(stickerPaintView.getDrawingCache());
                stickerPaintView.setDrawingCacheEnabled(false);
                // The result carries no intent data; the caller takes the image from resultBitmap.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Shows one swatch and name per entry of hair_color_names and remembers the selected position,
     * whose name is drawn in selectedColor.
     */
    public class StickerColorAdapter extends RecyclerView.Adapter<StickerColorAdapter.HairColorViewHolder> {

        /**
         * Starts at 0, so the first name is highlighted before any tap.
         */
        public int selectedPosition = 0;
        /**
         * Its length is the item count, and each position indexes it together with both color
         * arrays.
         */
        public final String[] colorNames = getResources().getStringArray(R.array.hair_color_names);

        @Override
        public HairColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HairColorViewHolder(getLayoutInflater().inflate(R.layout.item_rv_hair_colors, parent, false));
        }

        private void onItemClicked(final HairColorViewHolder viewHolder, View view) {
            // The position is read at click time, because holders are recycled across positions.
            // A tap before the list has laid out again has no position and is ignored.
            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The brush gets the full hairColors entry, not the thumbnail tint.
            stickerPaintView.setBrushColor(ContextCompat.getColor(StickerPaintActivity.this, hairColors[viewHolder.getAdapterPosition()]));
            selectedPosition = viewHolder.getAdapterPosition();
            // Rebinds every row, so the previous selection's name returns to defaultColor and the
            // new one turns selectedColor.
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final HairColorViewHolder holder, final int position) {
            // SCREEN blending lightens the circle image with the thumbnail color, which gives the
            // swatch its hue.
            holder.getColorView().setColorFilter(ContextCompat.getColor(StickerPaintActivity.this,
                    thumbnailColors[position]), PorterDuff.Mode.SCREEN);
            holder.getNameView().setText(colorNames[position]);
            // The whole row container takes the tap, not only the swatch.
            holder.getContainer().setOnClickListener(view -> onItemClicked(holder, view));
            holder.getNameView().setTextColor(selectedPosition == position ? selectedColor : defaultColor);
        }

        @Override
        public int getItemCount() {
            return colorNames.length;
        }

        /**
         * Looks up the row's container, swatch and name views once at creation, so binding needs
         * no further lookups.
         */
        public class HairColorViewHolder extends RecyclerView.ViewHolder {

            public final CircleImageView colorView;
            public final TextView nameView;
            public final LinearLayout container;

            public HairColorViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.ll);
                colorView = itemView.findViewById(R.id.civ_hair_color);
                nameView = itemView.findViewById(R.id.text_name);
            }

            public CircleImageView getColorView() {
                return colorView;
            }

            public TextView getNameView() {
                return nameView;
            }

            public LinearLayout getContainer() {
                return container;
            }
        }
    }
}
