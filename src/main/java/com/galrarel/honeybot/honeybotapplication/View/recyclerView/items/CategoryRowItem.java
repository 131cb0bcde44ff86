/*
 * Shows one category as a list row with its name and cover image. A tap anywhere on the row layout
 * goes to the CategoryItemListener with the bound CategoryBean. It works like the album row,
 * except that the whole row is the click target instead of a play button.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldalix.common.ui.recyclerView.BaseItem;
import com.raldalix.common.ui.recyclerView.XHolder;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.CategoryBean;
import com.galrarel.honeybot.honeybotapplication.R;

/**
 * 类别条目
 */

public class CategoryRowItem extends BaseItem<CategoryBean> {
    /**
     * Checked when the tap happens; while it is null, taps on the row are ignored.
     */
    private CategoryItemListener listener;
    private Context context;
    public CategoryRowItem( CategoryBean data ,Context context) {
        super( data );
        this.context=context;
    }

    @Override
    public int getItemType() {
        // Differs from the other item types here, so this row's layout is never handed to another
        // item's bind.
        return -4;
    }

    @Override
    public XHolder createHolder( ViewGroup parent, int viewType) {
        return new XHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_special, null));
    }

    @Override
    public void bindHolder(XHolder holder, int position) {
        TextView title = holder.getView(R.id.txt_title);
        ImageView cover = holder.getView(R.id.img_pic);
        // Setting a new handler on each bind keeps a reused holder from reporting the category it
        // showed before.
        holder.getView(R.id.layout).setOnClickListener(v -> {
            if (listener!=null){
                listener.onCategoryClick(data);
            }
        });
        title.setText(data.name);
        // Requests run against the constructor context, and the launcher icon fills the cover
        // until the image loads.
        Glide.with(context)
                .load(data.cover)
                .placeholder(R.mipmap.ic_launcher)
                .into(cover);
    }

    @Override
    public void recycle() {

    }

    public void setListener(CategoryItemListener listener) {
        this.listener = listener;
    }

    public interface CategoryItemListener{
        void onCategoryClick(CategoryBean data);
    }
}
