/*
 * Shows a date label row in a list of saved voices. The date text is the string data, and a strip
 * in the row is filled with the color given to the constructor.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldalix.common.ui.recyclerView.BaseItem;
import com.raldalix.common.ui.recyclerView.XHolder;
import com.galrarel.honeybot.honeybotapplication.R;

/**
 * 语音收藏时间打达
 */

public class DateItem extends BaseItem<String> {

    /**
     * A packed color value passed straight to setBackgroundColor, for example 0xFFFF0000 for
     * opaque red. It is not a resource id.
     */
    private int color; //背景颜色

    public DateItem(String data, int color) {
        super(data);
        this.color = color;
    }

    @Override
    public int getItemType() {
        return -13;
    }

    @Override
    public XHolder createHolder( ViewGroup parent, int viewType) {
        return new XHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_voice_collect_time, null));
    }

    @Override
    public void bindHolder(XHolder holder, int position) {
        // The whole string is shown as given; no date parsing or formatting happens here.
        holder.<TextView>getView(R.id.txt_date).setText(data);
        holder.getView(R.id.view_color).setBackgroundColor(color);
    }

    @Override
    public void recycle() {

    }
}
