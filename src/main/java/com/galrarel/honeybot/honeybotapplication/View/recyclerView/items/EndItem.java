/*
 * Marks the end of the music list with a fixed footer layout of view type -17. It holds no data
 * and binding sets nothing, so all its content comes from the layout.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.raldalix.common.ui.recyclerView.XHolder;
import com.galrarel.honeybot.honeybotapplication.R;

public class EndItem extends com.raldalix.common.ui.recyclerView.BaseItem {
    public EndItem() {
        super(true);
    }

    @Override
    public int getViewType() {
        return -17;
    }
    
    @Override
    public XHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new XHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_music_end, parent, false));
    }

    @Override
    public void onBindViewHolder(XHolder holder, int position) {
        
    }

    @Override
    public void release() {

    }
}
