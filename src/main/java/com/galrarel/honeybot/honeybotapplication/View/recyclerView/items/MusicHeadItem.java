/*
 * Builds the header of the music page: a search field, a cancel button and a card holding a
 * five-column grid of categories, with view type -15. Each bind sets the card's side margins from
 * ScreenConfig, creates a new SimpleAdapter and fills it with one CategoryItem per bean. Each
 * category tap is forwarded to the MusicHeadListener. One shared click handler serves the search
 * image, the search text and the cancel button. setCategories only replaces the stored list, and
 * the grid shows it on the next bind.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldalix.common.ui.recyclerView.XHolder;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.CategoryTuringBean;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.ScreenConfig;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.adapter.SimpleAdapter;

import java.util.List;

public class MusicHeadItem extends com.raldalix.common.ui.recyclerView.BaseItem<List<CategoryTuringBean>> {
    private final String tag = "MusicHeadItem";

    private Context context;

    private SimpleAdapter adapter;

    private MusicHeadListener listener;

    /**
     * Dispatches on the tapped view's id: both search views call onSearchClick, the cancel button
     * calls onCancel, and any other id does nothing.
     */
    private View.OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.img_search:
            case R.id.tv_search: {
                if (listener != null)
                    listener.onSearchClick(MusicHeadItem.this);
                break;
            }

            case R.id.img_music_cancel: {
                if (listener != null)
                    listener.onCancel();
                break;
            }
        }
    };

    public MusicHeadItem(List<CategoryTuringBean> categories, Context context) {
        super(categories);
        this.context = context;
    }

    @Override
    public int getViewType() {
        return -15;
    }

    @Override
    public XHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new XHolder(LayoutInflater.from(this.context).inflate(R.layout.recyclerview_music_item1, null));
    }

    @Override
    public void onBindViewHolder(XHolder holder, int position) {
        ImageView img_music_cancel = holder.getView(R.id.img_music_cancel);
        TextView tv_search = holder.getView(R.id.tv_search);
        ImageView img_search = holder.getView(R.id.img_search);
        RecyclerView recyclerView = holder.getView(R.id.recycler_category);

        CardView cardView = holder.getView(R.id.cardview_category);
        // The cast requires the card's parent in the layout to be a RelativeLayout; otherwise it
        // throws ClassCastException.
        RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
        cardParams.leftMargin = ScreenConfig.margin;
        cardParams.rightMargin = ScreenConfig.margin;
        cardView.setLayoutParams(cardParams);

        recyclerView.setLayoutManager(new GridLayoutManager(this.context, 5));
        // The adapter field is replaced on every bind, so a recycled header never keeps category
        // cells from an earlier bind.
        this.adapter = new SimpleAdapter();
        recyclerView.setAdapter(this.adapter);

        if (data != null) {
            List<CategoryTuringBean> categories = data;
            for (CategoryTuringBean category : categories) {
                CategoryItem categoryItem = new CategoryItem(category, this.context);
                // Each cell's tap is passed straight on, with the listener read at tap time.
                categoryItem.setListener(clickedCategory -> {
                    if (listener != null)
                        listener.onCategoryClick(clickedCategory);
                });
                adapter.add(categoryItem);
            }
        }
        // Runs even when data is null, which leaves an empty grid.
        adapter.notifyDataSetChanged();

        tv_search.setOnClickListener(clickListener);
        img_search.setOnClickListener(clickListener);
        img_music_cancel.setOnClickListener(clickListener);
    }

    @Override
    public void release() {

    }

    public void setListener(MusicHeadListener listener) {
        this.listener = listener;
    }

    public void setCategories(List<CategoryTuringBean> categories) {
        this.data = categories;
    }

    public interface MusicHeadListener {
        void onCategoryClick(CategoryItem categoryItem);
        void onSearchClick(MusicHeadItem musicHeadItem);

        void onCancel();
    }
}
