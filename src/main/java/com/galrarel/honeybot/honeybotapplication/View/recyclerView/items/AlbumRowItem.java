/*
 * Renders one album row in a list by binding the cover with rounded corners and the title into a
 * recycled holder. A click anywhere on the row is forwarded to the listener given to setListener.
 * The lambda reads the listener field at click time, so a listener set after binding still
 * receives clicks.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldalix.common.player.ImageTransforms;
import com.raldalix.common.ui.recyclerView.RecyclerItem;
import com.raldalix.common.ui.recyclerView.XHolder;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AlbumBean;
import com.galrarel.honeybot.honeybotapplication.R;

/**
 * Album list row, view type 0. Cover, title and uid are copied from the bean at construction, so
 * later changes to the bean are not shown.
 */
public class AlbumRowItem extends RecyclerItem<AlbumBean> {

    /**
     * May be null; clicks are then ignored.
     */
    private AlbumItemListener listener;
    /**
     * Used both to inflate the row and as the Glide request context.
     */
    private Context context;
    public String coverUrl;
    public String albumTitle;
    /**
     * Not shown in the row; a listener gets the whole item in onAlbumClick and can read the uid
     * from it.
     */
    public long albumUid;


    public AlbumRowItem(AlbumBean data, Context context) {
        super(data);
        this.context = context;
        this.coverUrl = data.albumCoverUrl;
        this.albumTitle = data.albumTitle;
        this.albumUid = data.albumUid;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public XHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false resolves the root's layout params
        // without adding the view; the RecyclerView adds it later.
        return new XHolder(LayoutInflater.from(context).inflate(R.layout.recyclerview_music_album, parent, false));
    }

    @Override
    public void onBindViewHolder(XHolder holder, int position) {

        ImageView imgAlbumCover = holder.getView(R.id.img_album_cover);
        TextView tvName = holder.getView(R.id.tv_album_name);

        Glide.with(context).load(coverUrl).transform(new ImageTransforms.RoundedCornersTransform(context, 4)).into(imgAlbumCover);
        tvName.setText(albumTitle);

        // Each bind replaces the holder's click listener, so a recycled row reports the item bound
        // last.
        holder.getItemView().setOnClickListener(v -> {
            if (listener != null) {
                listener.onAlbumClick(this);
            }
        });

    }

    public void setListener(AlbumItemListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is held that needs freeing.
     */
    @Override
    public void release() {

    }


    public interface AlbumItemListener {
        void onAlbumClick(AlbumRowItem item);
    }
}
