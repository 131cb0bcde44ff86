/*
 * Extends XAdapter over AdapterItem with an empty onBindHolder, so this class adds no per-position
 * binding of its own.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.adapter;

import com.raldalix.common.ui.recyclerView.AdapterItem;
import com.raldalix.common.ui.recyclerView.XAdapter;
import com.raldalix.common.ui.recyclerView.XHolder;

public class SimpleAdapter extends XAdapter<AdapterItem> {
    @Override
    protected void onBindHolder(XHolder holder, int position) {

    }
}
