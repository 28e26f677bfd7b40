/*
 * A RecyclerView adapter for the list of effects. Item count and names come from the FilterTools
 * enum, which is read once into a static array. Every item shows the same shared picture, read
 * when the item is bound. Clicks go to the listener, which receives only the adapter position, so
 * the listener must map the position back to a type.
 */
package com.selfie.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selfie.app.listeners.OnEffectSelectedListener;
import com.selfie.app.utils.FilterTools;
import com.telrania.coupleSelfie.R;
import com.telrania.coupleSelfie.activities.BackgroundsActivity;

/**
 * The effects strip: "Original" at position 0, then one item per FilterTools type in declaration
 * order. Each item shows its name over the picture being edited; a click reports its position.
 */
public class EffectsAdapter extends RecyclerView.Adapter<EffectsAdapter.EffectHolder> {
    /**
     * Cached once because values() builds a new array on each call; the item order follows the
     * enum's declaration order.
     */
    private static final FilterTools.FilterType[] TYPES = FilterTools.FilterType.values();
    private final LayoutInflater inflater;
    private final OnEffectSelectedListener listener;

    public EffectsAdapter(LayoutInflater inflater, OnEffectSelectedListener listener) {
        this.inflater = inflater;
        this.listener = listener;
    }

    /**
     * Trace for position 1: TYPES[0] is ACV_FUGU, curveName gives "fugu", and the first letter is
     * raised, giving "Fugu".
     */
    private static String getName(int position) {
        if (position == 0) return "Original";
        String name = TYPES[position - 1].curveName();
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @NonNull
    @Override
    public EffectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        EffectHolder holder = new EffectHolder(inflater.inflate(R.layout.item_rv_effect, parent, false));
        // The listener is set once per holder and reads the position when the click happens, so it
        // stays right after the holder is rebound to another item.
        holder.itemView.setOnClickListener(view -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) listener.onEffectSelected(position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EffectHolder holder, int position) {
        holder.name.setText(getName(position));
        // This is the unfiltered picture as it is when the item binds; this adapter applies no
        // effect to the thumbnail.
        holder.thumb.setImageBitmap(BackgroundsActivity.composedBitmap);
    }

    @Override
    public int getItemCount() {
        // The extra slot is the "Original" item at position 0.
        return TYPES.length + 1;
    }

    static class EffectHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;

        EffectHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_effect_thumb);
            name = itemView.findViewById(R.id.text_effect_name);
        }
    }
}
