package com.raldalix.common.ui.recyclerView;

/**
 * Second name of RecyclerItem.
 */
public abstract class BaseItem<T> extends RecyclerItem<T> {
    public BaseItem(T data) {
        super(data);
    }
}
