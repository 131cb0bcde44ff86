package com.raldalix.common.ui.recyclerView;

import android.view.View;
import android.view.ViewGroup;

/**
 * One row of an XAdapter: it names its view type, creates its holder and binds its own data.
 * Each job has two names, getViewType/getItemType, onCreateViewHolder/createHolder,
 * onBindViewHolder/bindHolder and release/recycle; a subclass overrides one name of each pair
 * and the other calls it. (Overriding neither name of a pair recurses without end.)
 */
public abstract class RecyclerItem<T> implements AdapterItem {

    public T data;
    protected OnItemClickListener onItemClickListener;

    public RecyclerItem(T data) {
        this.data = data;
    }

    /**
     * View types must be unique per layout within one adapter.
     */
    public int getViewType() {
        return getItemType();
    }

    public int getItemType() {
        return getViewType();
    }

    public XHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public XHolder createHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent, viewType);
    }

    public void onBindViewHolder(XHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(XHolder holder, int position) {
        onBindViewHolder(holder, position);
    }

    /**
     * Frees what a bind started; the adapter calls it when the row is removed or its view is
     * recycled.
     */
    public void release() {
        recycle();
    }

    public void recycle() {
    }

    public void setClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
