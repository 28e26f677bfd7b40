/*
 * A ViewPager adapter that shows one page per promo app. instantiateItem inflates the page, loads
 * the image with Picasso, adds the page to the container and returns the page itself as the
 * pager's key. isViewFromObject and destroyItem rely on that identity. updateApps swaps the list,
 * and since getItemPosition returns POSITION_NONE, every page is rebuilt.
 */
package lib.promo.apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.telrania.coupleSelfie.R;

import java.util.List;

import app.model.PromoAppItem;

/**
 * Slider pages of promo apps: the app's image and name; a click reports the app.
 */
public class AppSliderAdapter extends PagerAdapter {

    public interface OnAppClickListener {
        void onAppSelected(PromoAppItem promoAppItem);
    }

    private final Context context;
    private final OnAppClickListener listener;
    /**
     * A null list counts as empty in getCount, but instantiateItem expects it to be non-null for
     * any position the pager asks for.
     */
    private List<PromoAppItem> apps;

    public AppSliderAdapter(Context context, List<PromoAppItem> apps, OnAppClickListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    public void updateApps(List<PromoAppItem> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final PromoAppItem app = apps.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.item_app_slider, container, false);
        Picasso.with(context).load(app.getImageUrl()).into((ImageView) page.findViewById(R.id.iv_slider_app));
        ((TextView) page.findViewById(R.id.tv_slider_app_name)).setText(app.getName());
        // The click captures the app bound to this page, so each page reports its own item even
        // after the list is replaced.
        page.setOnClickListener(v -> listener.onAppSelected(app));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view, so identity is the match.
        return view == object;
    }

    /** Pages are rebuilt after updateApps, as their app may have changed. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
