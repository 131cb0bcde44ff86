/*
 * Inserts an empty row into a chat list. With the default height of 80, the size view keeps the
 * height it already has. Any other height is converted from dp to pixels and applied to the size
 * view on each bind.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldalix.common.ui.recyclerView.BaseItem;
import com.raldalix.common.ui.recyclerView.XHolder;
import com.raldalix.common.utils.DensityUtils;
import com.galrarel.honeybot.honeybotapplication.R;

/**
 * 空白占位条目
 */

public class ChatSpacerItem extends BaseItem {
    private int height;
    public ChatSpacerItem() {
        // The default of 80 dp is also the value that bindHolder treats as needing no resize.
        this(80);
    }
    public ChatSpacerItem(int height) {
        // The data is a fixed string, because this row has nothing to display.
        super("ChatNullItem");
        this.height = height;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public XHolder createHolder( ViewGroup parent, int viewType) {
        return new XHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_chat_null, null));
    }

    @Override
    public void bindHolder(XHolder holder, int position) {
        // For example, 40 becomes dp2px(context, 40), which is 80 px on a screen with density 2.
        if (height != 80) {
            View viewSize = holder.getView(R.id.view_size);
            ViewGroup.LayoutParams layoutParams = viewSize.getLayoutParams();
            layoutParams.height = DensityUtils.dp2px(holder.getItemView().getContext(), height);
            viewSize.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void recycle() {

    }
}
