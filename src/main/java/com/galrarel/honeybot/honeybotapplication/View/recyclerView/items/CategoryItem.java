/*
 * Shows one music category as a square cover image with its name, as a cell in the category grid,
 * and reports taps to a CategoryListener. The constructor copies the id, name and cover URL from
 * the bean. Each bind resizes the cover to the shared ScreenConfig.columnWidth, loads the URL with
 * Glide and sets the name.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldalix.common.ui.recyclerView.XHolder;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.CategoryTuringBean;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.ScreenConfig;
import com.galrarel.honeybot.honeybotapplication.R;

public class CategoryItem extends com.raldalix.common.ui.recyclerView.BaseItem<CategoryTuringBean> {
    private final int coverSize = 750;

    private Context context;
    public long uid;
    public String name;
    public String coverUrl;

    private CategoryListener listener;

    public CategoryItem(CategoryTuringBean category, Context context) {
        super(category);
        this.context = context;
        this.uid = category.uid;
        this.name = category.name;
        this.coverUrl = category.cover;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public XHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new XHolder(LayoutInflater.from(this.context).inflate(R.layout.recyclerview_music_category, parent, false));
    }

    @Override
    public void onBindViewHolder(XHolder holder, int position) {
        ImageView img_category_cover = holder.getView(R.id.img_category_cover);
        TextView tv_category_name = holder.getView(R.id.tv_category_name);

        // Width and height both take ScreenConfig.columnWidth, so the cover is always square and
        // every cell in the grid has the same size whatever image is loaded.
        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) img_category_cover.getLayoutParams();
        llParams.width = ScreenConfig.columnWidth;
        llParams.height = ScreenConfig.columnWidth;
        img_category_cover.setLayoutParams(llParams);
        Glide.with(this.context)
                .load(this.coverUrl)
                .into(img_category_cover);
        tv_category_name.setText(this.name);

        // The listener is read when the tap happens, so setListener can be called after binding.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null)
                listener.onCategoryClick(CategoryItem.this);
        });
    }

    @Override
    public void release() {

    }

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    public interface CategoryListener {
        void onCategoryClick(CategoryItem categoryItem);
    }
}
