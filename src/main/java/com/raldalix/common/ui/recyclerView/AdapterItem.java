package com.raldalix.common.ui.recyclerView;

/**
 * Type bound of XAdapter's items. RecyclerItem (and so BaseItem) is the implementation.
 */
public interface AdapterItem {
}
