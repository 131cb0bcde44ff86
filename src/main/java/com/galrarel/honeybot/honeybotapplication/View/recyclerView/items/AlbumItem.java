/*
 * Shows one album as a square cover image with its title below, as a cell of the album grid, and
 * reports taps to an optional listener. The constructor copies the cover URL, id and title out of
 * the bean. onBindViewHolder sizes the cover from the width passed in, loads it through Glide with
 * rounded corners and puts a click handler on the whole row view. setListener can be called before
 * or after binding, because the click handler reads the listener only when a tap happens.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldalix.common.player.RoundedCornersTransform;
import com.raldalix.common.ui.recyclerView.XHolder;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AlbumBean;
import com.galrarel.honeybot.honeybotapplication.R;

public class AlbumItem extends com.raldalix.common.ui.recyclerView.BaseItem<AlbumBean> {
    private final String tag = "MusicMainAlbumItem";

    private Context context;
    private int width;

    public String coverUrl;
    public long albumUid;
    public String title;

    private AlbumItemListener listener;

    public AlbumItem(AlbumBean album, Context context, int width) {
        super(album);
        this.context = context;
        this.width = width;
        this.coverUrl = album.albumCoverUrl;
        this.albumUid = album.albumUid;
        this.title = album.albumTitle;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public XHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new XHolder(LayoutInflater.from(this.context).inflate(R.layout.recyclerview_music_main_album, parent, false));
    }

    @Override
    public void onBindViewHolder(XHolder holder, int position) {
        ImageView img_album_cover = holder.getView(R.id.img_album_cover);
        TextView tv_album_name = holder.getView(R.id.tv_album_name);

        // Takes 120 px of fixed spacing off the given width and splits the rest into three equal
        // squares, one per grid column. For a width of 1080 this gives 960, so each cover is 320
        // by 320 px. Integer division drops any remainder.
        int coversWidth = this.width - 40 - 40 - 40;
        /**
         *  Describe:Musical album cover adaptation.
         */
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_album_cover.getLayoutParams();
        params.width = coversWidth / 3;
        params.height = coversWidth / 3;
        img_album_cover.setLayoutParams(params);

        /**
         * Describe:Set picture rounded corner processing.
         */
        Glide.with(this.context)
                .load(this.coverUrl)
                .transform(new RoundedCornersTransform(this.context, 4))
                .into(img_album_cover);

        tv_album_name.setText(this.title);

        // The listener is checked at tap time, so tapping a row while no listener is set does
        // nothing.
        holder.getItemView().setOnClickListener(v -> {
            if (AlbumItem.this.listener != null)
                AlbumItem.this.listener.onAlbumClick(AlbumItem.this);
        });
    }

    @Override
    public void release() {

    }

    public void setListener(AlbumItemListener listener) {
        this.listener = listener;
    }

    public interface AlbumItemListener {
        void onAlbumClick(AlbumItem album);
    }
}
