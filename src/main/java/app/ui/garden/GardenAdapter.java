/*
 * Shows a fixed array of image resource ids in a RecyclerView, each in an ImageView sized from one
 * height, and reports clicks as decoded bitmaps. Binding loads each image into its view with
 * Picasso. A click starts a second Picasso load of the same resource into a Target stored on the
 * holder. When that bitmap arrives, the OnImageClickListener receives the bitmap and the item's
 * position.
 */
package app.ui.garden;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleSelfie.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class GardenAdapter extends RecyclerView.Adapter<GardenAdapter.ImageHolder> {

    /**
     * Each image is this tall and half as wide. It is read in the ImageHolder constructor, which
     * is why ImageHolder is an inner class.
     */
    public final int itemHeight;
    public final int[] imageIds;
    public final LayoutInflater inflater;
    public final Context context;
    public final OnImageClickListener listener;

    /**
     * Creates a new adapter
     *
     * @param height Height of the item
     * @param imageIds Image ResourceIds array
     * @param inflater LayoutInflater to inflate layouts
     * @param context Context for Picasso
     * @param listener {@link OnImageClickListener} observer
     */
    public GardenAdapter(int height, int[] imageIds,
                         LayoutInflater inflater,
                         Context context,
                         OnImageClickListener listener) {
        this.itemHeight = height;
        this.imageIds = imageIds;
        this.inflater = inflater;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the view to the parent
        // itself.
        return new ImageHolder(inflater.inflate(R.layout.item_rv_garden, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, int position) {

        // The resource for this position loads asynchronously. A recycled holder just gets a new
        // load into the same view.
        Picasso.with(context)
                .load(imageIds[position])
                .into(holder.imageView);

        // The click listener is reset on every bind and takes the position from the holder at
        // click time, so a recycled view reports its current item.
        holder.imageView.setOnClickListener(v -> onItemClick(holder, v));

    }

    private void onItemClick(final ImageHolder holder, View v) {
        // Loads the clicked image as a bitmap and passes it to the listener
        // Picasso holds a target only weakly, so the holder keeps it until the load completes.
        Picasso.with(context)
                .load(imageIds[holder.getAdapterPosition()])
                .into(holder.target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        if (listener != null) {
                            // The position is read again when the bitmap arrives, so it reflects
                            // the list at that moment, not at the click.
                            listener.onImageClick(bitmap, holder.getAdapterPosition());
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });

    }

    @Override
    public int getItemCount() {
        // The item count is fixed by the array passed in. Nothing here changes it after
        // construction.
        return imageIds.length;
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        /**
         * Holds only the latest click target, and a new click on this holder replaces it.
         */
        private Target target;

        public ImageHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image_garden);

            // Width is half the height. For example, itemHeight 400 gives a 200 by 400 view with a
            // 20 px margin on each side.
            LinearLayout.LayoutParams lp
                    = new LinearLayout.LayoutParams(itemHeight / 2, itemHeight);
            lp.setMargins(20,20,20,20);
            // The image is centred horizontally and aligned to the bottom of its row.
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

            imageView.setLayoutParams(lp);
        }
    }

    public interface OnImageClickListener {
        void onImageClick(Bitmap bitmap, int index);
    }
}
