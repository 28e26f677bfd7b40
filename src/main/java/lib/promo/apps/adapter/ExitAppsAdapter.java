/*
 * A RecyclerView adapter that shows one row per ad item, with an icon loaded by Picasso and a
 * name, inflated from a layout the caller chooses. A click passes the item's app id to the
 * listener. The caller's layout decides the look, but it must still carry the two view ids the
 * ViewHolder looks up.
 */
package lib.promo.apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telrania.coupleSelfie.R;

import java.util.List;

import app.model.AdItem;

/**
 * Apps of the exit dialog, each an icon and a name in the given item layout; a click hands the
 * app's id to the listener.
 */
public class ExitAppsAdapter extends RecyclerView.Adapter<ExitAppsAdapter.ViewHolder> {

    public interface OnExitAppClickListener {
        void onExitAppClicked(String appId);
    }

    private final LayoutInflater inflater;
    /**
     * A layout resource id from the caller. Any layout is accepted if it contains iv_exit_app_icon
     * and tv_exit_app_name.
     */
    private final int itemLayout;
    private final List<AdItem> apps;
    private final Context context;
    private final OnExitAppClickListener listener;

    public ExitAppsAdapter(LayoutInflater inflater, int itemLayout, List<AdItem> apps, Context context, OnExitAppClickListener listener) {
        this.inflater = inflater;
        this.itemLayout = itemLayout;
        this.apps = apps;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AdItem app = apps.get(position);
        Picasso.with(context).load(app.getIcon()).into(holder.icon);
        holder.name.setText(app.getName());
        // Each bind replaces the handler, so a recycled row reports the id of the item it
        // currently shows.
        holder.itemView.setOnClickListener(v -> listener.onExitAppClicked(app.getAppId()));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // findViewById returns null if the chosen layout lacks these ids. The failure then
            // shows up in onBindViewHolder.
            icon = itemView.findViewById(R.id.iv_exit_app_icon);
            name = itemView.findViewById(R.id.tv_exit_app_name);
        }
    }
}
