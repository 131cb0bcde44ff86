/*
 * Shows a fixed list of strings as tappable items and highlights one of them, starting from the
 * option index kept in AppState. A click first calls the registered listener with the adapter, the
 * view and the position. It then records the new selection and redraws every item, so the
 * highlight moves. Items are created and bound through ViewHolderOptions.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity.SoundTouchSetting;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.AppState;

public class AdapterOptions extends RecyclerView.Adapter {
    public interface OptionClickListener {
        void onOptionClick(AdapterOptions adapter, View view, int position);
    }

    /**
     * A null array gives zero items.
     */
    private String[] options = null;
    private Context context = null;
    /**
     * Index of the highlighted item; at -1 bindOption leaves the colors and background untouched.
     */
    private int selectedIndex = 0;
    private OptionClickListener listener = null;

    public AdapterOptions(String[] options, Context context) {
        this.options = options;
        this.context = context;
        selectedIndex = AppState.changeVoiceOption;
    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only hands out holders built by
        // inflateViewHolder.
        bindOption((ViewHolderOptions) holder, position);
    }

    public void setOptionClickListener(OptionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each rebind sets both the color and the background, because a recycled view still carries
     * the look of the item it showed before.
     */
    public void bindOption(ViewHolderOptions holder, int position) {
        if (selectedIndex != -1) {
            if (selectedIndex == position) {
                holder.nameText.setTextColor(Color.rgb(0, 203, 254));
                holder.nameText.setBackgroundResource(R.drawable.adapter_options_level_list_blue);
            } else {
                holder.nameText.setTextColor(Color.BLACK);
                holder.nameText.setBackgroundResource(R.drawable.adapter_options_level_list);
            }
        }
        holder.nameText.setText(options[position]);

        // The position captured here is the one passed to this bind.
        holder.nameText.setOnClickListener(v -> {
            if (AdapterOptions.this.listener != null) {
                AdapterOptions.this.listener.onOptionClick(this, v, position);
            }
            holder.nameText.setTextColor(Color.rgb(0, 203, 254));
            holder.nameText.setBackgroundResource(R.drawable.adapter_options_level_list_blue);
            selectedIndex = position;
            // Rebinding every item is what turns the previously highlighted item back to black.
            notifyDataSetChanged();
        });
    }

    public ViewHolderOptions inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.adapter_voice_change_options, viewGroup, false);
        return new ViewHolderOptions(root);
    }
}
