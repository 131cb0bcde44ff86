/*
 * Shows one album as a list row. bindHolder loads the album cover into the cover image with Glide,
 * showing the launcher icon until the image arrives, and writes the album title. A tap on the play
 * text goes to the AlbumItemListener set through setListener, carrying the bound AlbumBean; with
 * no listener set, the tap does nothing.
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
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AlbumBean;
import com.galrarel.honeybot.honeybotapplication.R;

/**
 * 专辑条目
 */

public class AlbumPlayItem extends BaseItem<AlbumBean> {
    /**
     * Optional. It is read when the tap happens, not when the row is bound, so a listener set
     * after binding still receives taps on rows already on screen.
     */
    private AlbumItemListener listener;
    /**
     * Glide loads against this constructor context, so the image request follows that context's
     * lifecycle rather than the parent view's.
     */
    private Context context;
    public AlbumPlayItem( AlbumBean data ,Context context) {
        super( data );
        this.context=context;
    }

    @Override
    public int getItemType() {
        // Each item class in this document returns its own constant, so rows inflated from
        // different layouts are told apart by type.
        return -5;
    }

    @Override
    public XHolder createHolder( ViewGroup parent, int viewType) {
        return new XHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_special_detail, parent, false));
    }

    @Override
    public void bindHolder(XHolder holder, int position) {
        TextView txtTitle = holder.getView(R.id.txt_title);
        ImageView imgCover = holder.getView(R.id.img_special_cover);
        Glide.with(context)
                .load(data.albumCoverUrl)
                .placeholder(R.mipmap.ic_launcher)
                .into(imgCover);

        txtTitle.setText(data.albumTitle);
        // The handler is replaced on every bind, so a reused holder always reports the AlbumBean
        // of its latest item.
        holder.getView(R.id.txt_play).setOnClickListener(v -> {
            if (listener!=null){
                listener.onPlayClick(data);
            }
        });

    }

    @Override
    public void recycle() {

    }

    public void setListener(AlbumItemListener listener) {
        this.listener = listener;
    }

    public interface AlbumItemListener{
        void onPlayClick(AlbumBean data);
    }

}
