package com.raldalix.common.ui.recyclerView;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items of mixed view types; each item creates and binds its
 * own row. Changing the list does not notify: call refresh() (or notifyDataSetChanged()) after
 * the changes. Several methods have a second name that does the same.
 */
public abstract class XAdapter<T extends AdapterItem> extends RecyclerView.Adapter<XHolder> {

    protected final List<RecyclerItem> items = new ArrayList<>();

    public List<RecyclerItem> getItems() {
        return items;
    }

    public void add(RecyclerItem item) {
        items.add(item);
    }

    public void add(int position, RecyclerItem item) {
        items.add(position, item);
    }

    public void addItem(RecyclerItem item) {
        add(item);
    }

    public void addItem(int position, RecyclerItem item) {
        add(position, item);
    }

    public void insert(int position, RecyclerItem item) {
        add(position, item);
    }

    public void remove(int position) {
        items.remove(position).release();
    }

    public void removeItem(int position) {
        remove(position);
    }

    public void clear() {
        for (RecyclerItem item : items) {
            item.release();
        }
        items.clear();
    }

    public int getCount() {
        return items.size();
    }

    public int getSize() {
        return items.size();
    }

    public int size() {
        return items.size();
    }

    /**
     * The view type of the item at position.
     */
    public int getType(int position) {
        return items.get(position).getViewType();
    }

    public int getItemType(int position) {
        return getType(position);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getType(position);
    }

    /**
     * The first item of that view type creates the holder. A row inflated without a parent gets
     * full-width, content-high layout params.
     */
    @Override
    public XHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (RecyclerItem item : items) {
            if (item.getViewType() == viewType) {
                XHolder holder = item.onCreateViewHolder(parent, viewType);
                if (holder.itemView.getLayoutParams() == null) {
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return holder;
            }
        }
        throw new IllegalStateException("no item of view type " + viewType);
    }

    @Override
    public void onBindViewHolder(XHolder holder, int position) {
        RecyclerItem item = items.get(position);
        holder.boundItem = item;
        item.onBindViewHolder(holder, position);
        onBindHolder(holder, position);
    }

    @Override
    public void onViewRecycled(XHolder holder) {
        if (holder.boundItem != null) {
            holder.boundItem.release();
            holder.boundItem = null;
        }
    }

    /**
     * Called after the item has bound the row, for work common to every row.
     */
    protected abstract void onBindHolder(XHolder holder, int position);
}
