/*
 * Shows one entry of an offline file list by its name, with a play button and a delete button.
 * Both buttons tag themselves with the row position and report to the onItemClickListener
 * inherited from BaseItem. They pass the tapped view, so the receiver can tell play from delete by
 * its id.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import CC_Proto.Cc;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldalix.common.ui.recyclerView.BaseItem;
import com.raldalix.common.ui.recyclerView.XHolder;
import com.galrarel.honeybot.honeybotapplication.R;

/**
 * 说明: 文件ITEM
 */

public class OfflineFileItem extends BaseItem<Cc.PB_RSPFileList.FileInfo> {
    private Cc.PB_RSPFileList.FileInfo fileInfo;

    public OfflineFileItem(Cc.PB_RSPFileList.FileInfo fileInfo) {
        super(fileInfo);
        this.fileInfo = fileInfo;

    }

    @Override
    public int getViewType() {
        return -2;
    }

    @Override
    public XHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new XHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_offline_res, null));
    }

    @Override
    public void onBindViewHolder(XHolder holder, int position) {
        ((TextView) holder.getView(R.id.txt_title)).setText(fileInfo.getName());
        // The click hands over the position saved in the tag at bind time, not the position at tap
        // time.
        holder.getView(R.id.img_play).setTag(position);
        holder.getView(R.id.img_play).setOnClickListener(view -> {
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(view, (int) view.getTag());
        });
        holder.getView(R.id.img_del).setTag(position);
        holder.getView(R.id.img_del).setOnClickListener(view -> {
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(view, (int) view.getTag());
        });
    }

    @Override
    public void release() {

    }

    /**
     * Returns the same entry that was given to the constructor.
     */
    public Cc.PB_RSPFileList.FileInfo getFileInfo() {
        return this.fileInfo;
    }
}
