/*
 * Holds the single TextView of an option item, so AdapterOptions can set its text, colors and
 * click handler without looking it up again.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity.SoundTouchSetting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galrarel.honeybot.honeybotapplication.R;

public class ViewHolderOptions extends RecyclerView.ViewHolder {
    protected TextView nameText = null;

    public ViewHolderOptions(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.txtName);
    }
}
