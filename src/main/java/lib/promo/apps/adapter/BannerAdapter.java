/*
 * A RecyclerView adapter that shows one image per package item. The ViewHolder looks up the image
 * view once. Each bind loads the banner's image with Picasso and sets a click handler that passes
 * the item's promo app string to the listener. The list is used as given, and its size is the row
 * count.
 */
package lib.promo.apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telrania.coupleSelfie.R;

import java.util.List;

import app.model.PackageItem;

/**
 * Rows of promo package banners; a click hands the banner's promoted app to the listener.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.ViewHolder> {

    public interface OnBannerClickListener {
        void onBannerClicked(String promoApp);
    }

    private final LayoutInflater inflater;
    /**
     * The list is kept by reference, and it must be non-null for getItemCount.
     */
    private final List<PackageItem> banners;
    private final Context context;
    private final OnBannerClickListener listener;

    public BannerAdapter(LayoutInflater inflater, List<PackageItem> banners, Context context, OnBannerClickListener listener) {
        this.inflater = inflater;
        this.banners = banners;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PackageItem banner = banners.get(position);
        Picasso.with(context).load(banner.getImageNew()).into(holder.image);
        // The handler is set again on every bind, so a recycled row reports the banner it now
        // shows, not the one it showed earlier.
        holder.itemView.setOnClickListener(v -> listener.onBannerClicked(banner.getPromoApp()));
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            // The inflated item_banner layout must contain iv_banner. Otherwise image is null and
            // the Picasso load fails at bind time.
            image = itemView.findViewById(R.id.iv_banner);
        }
    }
}
