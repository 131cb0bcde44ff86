/*
 * Shows a timestamp label between chat messages as view type -12. A 40 dp height is the default
 * and leaves the layout untouched, while any other height is written onto the label at bind.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldalix.common.ui.recyclerView.RecyclerItem;
import com.raldalix.common.ui.recyclerView.XHolder;
import com.raldalix.common.utils.DensityUtils;
import com.galrarel.honeybot.honeybotapplication.R;

public class ChatTimeItem extends RecyclerItem<String> {

    private String timeText;
    private int heightDp;

    public ChatTimeItem(String data) {
        // 40 matches the value onBindViewHolder treats as "keep layout height".
        this(data, 40);
    }

    public ChatTimeItem(String data, int heightDp) {
        super(data);
        this.timeText = data;
        this.heightDp = heightDp;
    }

    @Override
    public int getViewType() {
        return -12;
    }

    @Override
    public XHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout_ attributes on the inflated root are not resolved against a
        // parent.
        return new XHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_chat_time, null));    }

    @Override
    public void onBindViewHolder(XHolder holder, int position) {
        TextView txtTime = holder.getView(R.id.txt_message_time);
        txtTime.setText(timeText);

        // Only non-default heights are written, so a holder reused from a row with a custom height
        // keeps that height when rebound with 40.
        if (heightDp != 40) {
            ViewGroup.LayoutParams params = txtTime.getLayoutParams();
            params.height = DensityUtils.dpToPx(holder.getItemView().getContext(), heightDp);
            txtTime.setLayoutParams(params);
        }
    }

    @Override
    public void release() {

    }
}
