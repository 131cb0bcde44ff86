/*
 * Shows one block of search results, either albums or audio tracks, with a title, a list and a
 * "view more" link. The constructor picks the type from the first element. Each bind makes a fresh
 * SimpleAdapter in a vertical list and fills it with album rows or numbered AudioItem rows.
 * AudioItem taps come back here through the AudioItemListener methods and go on to the
 * SearchResultListener. stopOthers walks the current adapter so that only one track shows as
 * playing.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldalix.common.ui.recyclerView.XHolder;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AlbumBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AudioBean;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.adapter.SimpleAdapter;

import java.util.List;

public class SearchResultItem extends com.raldalix.common.ui.recyclerView.BaseItem<List<?>> implements AudioItem.AudioItemListener {
    public int type;        // 0: albums, 1: audios
    private Context context;

    private SimpleAdapter adapter;

    private SearchResultListener listener;

    /**
     * The list must have at least one element, because get(0) throws on an empty list. A first
     * element of neither bean type leaves type at 0.
     */
    public SearchResultItem(List<?> data, Context context) {
        super(data);
        this.context = context;
        if (data.get(0) instanceof AlbumBean)
            type = 0;
        else if (data.get(0) instanceof AudioBean)
            type = 1;
    }

    /**
     * Margins are set in pixels: 36 above and the given value below, with the text centred. Albums
     * pass 36 and audio tracks pass 152, so the audio block ends with more space.
     */
    private void styleMoreText(TextView tMore, int margin) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 36, 0, margin);
        layoutParams.gravity = Gravity.CENTER;

        tMore.setLayoutParams(layoutParams);
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public XHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new XHolder(LayoutInflater.from(this.context).inflate(R.layout.recyclerview_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(XHolder holder, int position) {
        TextView tTitle = holder.getView(R.id.tv_title);
        TextView tMore = holder.getView(R.id.tv_more);
        RecyclerView recyclerView = holder.getView(R.id.recycler_content);

        tMore.setOnClickListener((View v) -> {
            if (listener != null)
                listener.onMoreClick(SearchResultItem.this);
        });

        // The adapter is recreated on each bind, so the field always points at the rows from the
        // latest bind; stopOthers relies on this.
        this.adapter = new SimpleAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        recyclerView.setAdapter(this.adapter);
        if (type == 0) {
            tTitle.setText(this.context.getString(R.string.music_search_album));
            styleMoreText(tMore, 36);
            tMore.setText(this.context.getString(R.string.music_view_more) + this.context.getString(R.string.music_search_album));
            // For type 0 the whole list is cast to AlbumBean, so every element must be an album,
            // not only the first.
            for (AlbumBean album : (List<AlbumBean>) data) {
                AlbumRowItem albumItem = new AlbumRowItem(album, this.context);
                albumItem.setListener(clickedAlbum -> {
                    if (listener != null)
                        listener.onAlbumSearchClick(clickedAlbum);
                });
                adapter.add(albumItem);
            }
        } else if (type == 1) {
            tTitle.setText(this.context.getString(R.string.music_search_audio));
            styleMoreText(tMore, 152);
            tMore.setText(this.context.getString(R.string.music_view_more) + this.context.getString(R.string.music_search_audio));
            for (int i = 0; i < data.size(); i++) {
                AudioBean audio = (AudioBean) data.get(i);
                // Numbers start at 1, so the first track shows "1". This constructor also makes
                // AudioItem show its number column.
                AudioItem audioItem = new AudioItem(audio, this.context, i + 1);
                audioItem.setListener(this);
                adapter.add(audioItem);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlay(AudioItem audio) {
        if (listener != null)
            listener.onAudioPlay(audio);
    }

    public void setListener(SearchResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {

    }

    @Override
    public void onItemClick(AudioItem audio) {
        if (listener != null)
            listener.onAudioClick(audio);
    }

    /**
     * Compares by reference and sets every other AudioItem in the adapter to not playing, leaving
     * the given one as it is. Before the first bind the adapter is null and nothing happens.
     */
    public void stopOthers(AudioItem playingAudio) {
        if (this.adapter != null) {
            for (int p = 0; p < this.adapter.getItemCount(); p++) {
                if (this.adapter.getItems().get(p) instanceof AudioItem) {
                    AudioItem audioItem = (AudioItem) this.adapter.getItems().get(p);
                    if (audioItem == playingAudio)
                        continue;
                    audioItem.setPlaying(false);
                }
            }
        }
    }

    public interface SearchResultListener {
        // 更多事件处理
        void onMoreClick(SearchResultItem searchResultItem);
            // 点击专辑
        void onAlbumSearchClick(AlbumRowItem albumItem);
            // 点击音频条目
        void onAudioClick(AudioItem audio);
            // 音频的播放和停止
        void onAudioPlay(AudioItem audio);
    }
}
