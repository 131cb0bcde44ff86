/*
 * Shows a grid of icon-and-title cells in a dialog, either centered or anchored to the bottom, and
 * reports the tapped cell as its IconItem. The public setters pass each call to a private Dialog
 * subclass and return this for chaining. setItems turns the items into SimpleAdapter rows and
 * keeps the list so a click position maps back to its item. The window's gravity, animation and
 * size are applied in show, which reads the adapter, so setItems must be called before show.
 */
package com.raldalix.dialog.icon;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.raldalix.dialog.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class IconGridDialog {

    // -2: centered, -1: anchored to the bottom
    private int position = -2;
    private Context context;

    private GridDialog dialog;

    public IconGridDialog(Context context) {
        this.context = context;
        this.dialog = new GridDialog(context);
    }

    /**
     * The position is read only in GridDialog.show, so storing it after the dialog is built still
     * takes effect.
     */
    public IconGridDialog(Context context, int position) {
        this(context);
        this.position = position;
    }

    public IconGridDialog show() {
        dialog.show();
        return this;
    }

    public IconGridDialog setItemClickListener(final IconItemClickListener listener) {
        dialog.setItemClickListener(listener);
        return this;
    }

    public IconGridDialog setTitle(final String title) {
        dialog.setTitleText(title);
        return this;
    }

    public IconGridDialog setItems(final List<IconItem> items) {
        dialog.setItems(items);
        return this;
    }

    public IconGridDialog setTitleVisible(boolean visible) {
        dialog.setTitleVisible(visible);
        return this;
    }

    public IconGridDialog dismiss() {
        dialog.dismiss();
        return this;
    }


    private final class GridDialog extends Dialog {

        private SimpleAdapter adapter;
        private List<IconItem> items;
        private GridView gridView;
        private TextView titleView;

        public GridDialog(Context context) {
            super(context, R.style.SimpleDialog);
            setContentView(R.layout.com_raldalix_dialog_icon_simpledialog_grid_dapter);
            setCancelable(true);
            setCanceledOnTouchOutside(true);

            gridView = (GridView) findViewById(R.id.gridView);
            titleView = (TextView) findViewById(R.id.title);
        }

        public void setItemClickListener(final IconItemClickListener listener) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The rows were built from this same list in the same order, so a grid
                    // position picks the matching IconItem. The listener receives the outer
                    // IconGridDialog.
                    listener.onItemClick(IconGridDialog.this, view, position, items.get(position));
                }
            });
        }

        public void setTitleText(String title) {
            titleView.setText(title);
        }

        /**
         * SimpleAdapter binds "imgIcon" to R.id.imageView and "title" to R.id.textView. An int
         * value bound to an ImageView is applied as a drawable resource id.
         */
        public void setItems(final List<IconItem> items) {
            this.items = items;
            List<Map<String, Object>> data = new ArrayList<>();
            for (IconItem item : items) {
                Map<String, Object> map = new HashMap<>();
                map.put("imgIcon", item.icon);
                map.put("title", item.title);
                data.add(map);
            }

            adapter = new SimpleAdapter(context,
                    data,
                    R.layout.com_raldalix_dialog_icon_gridview_item,
                    new String[]{"imgIcon", "title"}, new int[]{
                    R.id.imageView, R.id.textView});
            gridView.setAdapter(adapter);
        }

        public void setTitleVisible(boolean visible) {
            titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void show() {
            int width = WindowManager.LayoutParams.WRAP_CONTENT;
            // A position other than -2 or -1 matches no case, so the window keeps its default
            // gravity and animation and a wrap-content width.
            switch (position) {
                case -2: {
                    getWindow().setGravity(Gravity.CENTER);
                    getWindow().setWindowAnimations(R.style.SimpleDialog_center);
                    break;
                }
                case -1: {
                    getWindow().setGravity(Gravity.BOTTOM);
                    getWindow().setWindowAnimations(R.style.SimpleDialog_bottom);
                    width = WindowManager.LayoutParams.MATCH_PARENT;
                    break;
                }
            }

            // More than 7 items caps the height at half the screen, for example 960 px on a 1920
            // px tall screen, and the grid scrolls within it. Seven or fewer wrap their content.
            if (adapter.getCount() > 7) {
                getWindow().setLayout(width, context.getResources().getDisplayMetrics().heightPixels / 2);
            } else {
                getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            super.show();
        }

    }


    public interface IconItemClickListener {
        void onItemClick(IconGridDialog dialog, View view, int position, IconItem item);
    }

}
