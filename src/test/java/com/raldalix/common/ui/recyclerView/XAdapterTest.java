/*
 * Checks that SimpleAdapter shows items from two item base classes, RecyclerItem and BaseItem,
 * which declare the same three duties (view type, holder creation, binding) under different method
 * names. A real RecyclerView in a bare activity is measured and laid out by rows(), which reads
 * each child's text in order, so the asserts see what the list actually draws after the adapter's
 * add, insert and remove calls.
 */
package com.raldalix.common.ui.recyclerView;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.honeybot.honeybotapplication.View.recyclerView.adapter.SimpleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XAdapterTest {

    /** A row written with the first set of names, like ChatTimeItem. */
    static class TimeRow extends RecyclerItem<String> {
        TimeRow(String time) {
            super(time);
        }

        @Override
        public int getViewType() {
            // A view type distinct from DateRow's, so the adapter creates and binds each row
            // through its own item.
            return -12;
        }

        @Override
        public XHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new XHolder(new TextView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(XHolder holder, int position) {
            ((TextView) holder.getItemView()).setText("time " + data);
        }
    }

    /** A row written with the second set of names, like DateItem. */
    static class DateRow extends BaseItem<String> {
        DateRow(String date) {
            super(date);
        }

        @Override
        public int getItemType() {
            return -13;
        }

        @Override
        public XHolder createHolder(ViewGroup parent, int viewType) {
            return new XHolder(new TextView(parent.getContext()));
        }

        @Override
        public void bindHolder(XHolder holder, int position) {
            ((TextView) holder.getItemView()).setText("date " + data);
        }
    }

    @Test
    public void bindsMixedItemsAndFollowsAddAndRemove() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        SimpleAdapter adapter = new SimpleAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);

        // add and addItem both append, and insert(0, …) puts 09:00 first, giving 09:00, 5-1, 10:00
        // once refreshed.
        adapter.add(new DateRow("5-1"));
        adapter.addItem(new TimeRow("10:00"));
        adapter.insert(0, new TimeRow("09:00"));
        adapter.refresh();
        assertEquals("[time 09:00, date 5-1, time 10:00]", rows(list));
        // Position 1 is the DateRow after the insert at 0, so its type is -13.
        assertEquals(-13, adapter.getType(1));

        // Removing position 0 drops 09:00; adding at getItemCount() appends 5-2 after 10:00.
        adapter.remove(0);
        adapter.addItem(adapter.getItemCount(), new DateRow("5-2"));
        adapter.notifyChanged();
        assertEquals("[date 5-1, time 10:00, date 5-2]", rows(list));
    }

    private static String rows(RecyclerView list) {
        // Measuring and laying out makes the RecyclerView create and bind its child rows; only
        // rows laid out in the 480 × 800 area are read, which these three short rows fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        StringBuilder out = new StringBuilder("[");
        for (int n = 0; n < list.getChildCount(); n++) {
            out.append(n == 0 ? "" : ", ").append(((TextView) list.getChildAt(n)).getText());
        }
        return out.append("]").toString();
    }
}
