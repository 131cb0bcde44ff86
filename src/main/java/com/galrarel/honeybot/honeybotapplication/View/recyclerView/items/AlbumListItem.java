/*
 * Builds one section of the music page: a title, a "more" link and a three-column grid of albums,
 * with view type -16. The constructor picks the title from sortType. Each onBindViewHolder makes a
 * fresh inner SimpleAdapter and fills it with one AlbumItem per bean, sized from the screen width.
 * Album taps and "more" taps both go out through the one AlbumListListener, which is read at tap
 * time. setAlbums only swaps the stored list, and the grid picks it up on the next bind.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldalix.common.ui.recyclerView.XHolder;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AlbumBean;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.adapter.SimpleAdapter;

import java.util.List;

public class AlbumListItem extends com.raldalix.common.ui.recyclerView.BaseItem<List<AlbumBean>> {
    private Context context;
    public String sortType;
    public String title;

    private AlbumListListener listener;

    public AlbumListItem(List<AlbumBean> albums, Context context, String sortType) {
        super(albums);
        this.context = context;
        this.sortType = sortType;
        // sortType must be non-null. Only "HOTTEST" and "LATEST" set a title; any other value
        // leaves title null.
        if (sortType.equals("HOTTEST"))
            title = context.getString(R.string.music_album_hottest);
        else if (sortType.equals("LATEST"))
            title = context.getString(R.string.music_album_latest);
    }

    @Override
    public int getViewType() {
        return -16;
    }

    @Override
    public XHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new XHolder(LayoutInflater.from(this.context).inflate(R.layout.recyclerview_music_item23, parent, false));
    }

    @Override
    public void onBindViewHolder(XHolder holder, int position) {
        /**
         * Des：获取屏幕宽度用于适配。
         */
        int screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        TextView tv_album_title = holder.getView(R.id.tv_album_title);
        TextView tv_album_all = holder.getView(R.id.tv_album_all);
        RecyclerView recyclerView = holder.getView(R.id.recycler_music_album);
        TextView tv_main_end = holder.getView(R.id.tv_main_end);

        /**
         * Describe:RecyclerView
         */
        SimpleAdapter adapter = new SimpleAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this.context, 3));

        // Add data content.
        if (this.data != null) {
            List<AlbumBean> albums = this.data;
            for (AlbumBean album : albums) {
                // Passes the full screen width; AlbumItem takes off its spacing and divides by 3,
                // which matches the three grid columns set above.
                AlbumItem albumItem = new AlbumItem(album, this.context, screenWidth);
                albumItem.setListener(clickedAlbum -> {
                    if (listener != null)
                        listener.onAlbumClick(clickedAlbum);
                });
                adapter.add(albumItem);
            }
            adapter.notifyDataSetChanged();
            tv_album_title.setText(title);
            // The end marker is hidden for the hottest list and shown for the latest one. For
            // other sort types, or when data is null, its visibility stays as the layout or an
            // earlier bind left it.
            if (sortType.equals("HOTTEST"))
                tv_main_end.setVisibility(View.GONE);
            else if (sortType.equals("LATEST"))
                tv_main_end.setVisibility(View.VISIBLE);
        }

        /**
         *Describe：更多事件处理。
         */
        tv_album_all.setOnClickListener(v -> {
            if (listener != null)
                listener.onMoreClick(AlbumListItem.this);
        });
    }

    @Override
    public void release() {

    }

    public void setListener(AlbumListListener listener) {
        this.listener = listener;
    }

    public void setAlbums(List<AlbumBean> albums) {
        this.data = albums;
    }

    public interface AlbumListListener {
        void onMoreClick(AlbumListItem item);
        void onAlbumClick(AlbumItem albumItem);
    }
}
