/*
 * Shows a list of strings in a dialog, either centered or anchored to the bottom, and reports the
 * tapped row's text to a listener. The public setters pass each call to a private Dialog subclass
 * and return this for chaining. The ArrayAdapter built by setItems supplies both the rows and the
 * string given on click. show reads the adapter's count to size the window, so setItems must be
 * called first.
 */
package com.raldalix.dialog.list;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raldalix.dialog.R;

import java.util.List;

@SuppressWarnings("unused")
public class ListDialog {

    // -2: centered, -1: anchored to the bottom
    private int position = -2;

    private Context context;
    private ListDialogView dialog;

    public ListDialog(Context context) {
        this.context = context;
        this.dialog = new ListDialogView(context);
    }

    /**
     * The position is read only in ListDialogView.show, so setting it after construction still
     * takes effect.
     */
    public ListDialog(Context context, int position) {
        this(context);
        this.position = position;
    }

    public ListDialog show() {
        dialog.show();
        return this;
    }

    public ListDialog setItemClickListener(final ListItemClickListener listener) {
        dialog.setItemClickListener(listener);
        return this;
    }

    public ListDialog setItems(final List<String> items) {
        dialog.setItems(items);
        return this;
    }

    public ListDialog dismiss() {
        dialog.dismiss();
        return this;
    }


    private final class ListDialogView extends Dialog {

        private ListView listView;
        private ArrayAdapter<String> adapter;

        ListDialogView(Context context) {
            super(context, R.style.SimpleDialog);
            setContentView(R.layout.com_raldalix_dialog_simpledialog_listadapter);
            setCancelable(true);
            setCanceledOnTouchOutside(true);

            listView = (ListView) findViewById(R.id.listView);
        }

        /**
         * A new adapter wraps the given list on every call and replaces the previous one.
         */
        ListDialogView setItems(List<String> items) {
            adapter = new ArrayAdapter<>(context,
                    R.layout.com_raldalix_dialog_simpledialog_item, android.R.id.text1, items);
            listView.setAdapter(adapter);
            return this;
        }

        void setItemClickListener(final ListItemClickListener listener) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listener.onItemClick(ListDialog.this, view, position, adapter.getItem(position));
                }
            });
        }

        @Override
        public void show() {
            int width = WindowManager.LayoutParams.WRAP_CONTENT;
            // When the window is null, or the position matches neither case, the width stays
            // WRAP_CONTENT.
            switch (position) {
                case -2: {
                    if (getWindow() != null) {
                        getWindow().setGravity(Gravity.CENTER);
                        getWindow().setWindowAnimations(R.style.SimpleDialog_center);
                        // A centered list takes three quarters of the screen width: 1080 * 9 / 12
                        // = 810 px.
                        width = context.getResources().getDisplayMetrics().widthPixels * 9 / 12;
                    }
                    break;
                }
                case -1: {
                    if (getWindow() != null) {
                        getWindow().setGravity(Gravity.BOTTOM);
                        getWindow().setWindowAnimations(R.style.SimpleDialog_bottom);
                        width = WindowManager.LayoutParams.MATCH_PARENT;
                    }
                    break;
                }
            }

            // More than 6 rows caps the height at five twelfths of the screen, for example 1920 *
            // 5 / 12 = 800 px, and the list scrolls within it. Six or fewer wrap their content.
            if (adapter.getCount() > 6) {
                if (getWindow() != null) {
                    getWindow().setLayout(width, context.getResources().getDisplayMetrics().heightPixels * 5 / 12);
                }
            } else {

                if (getWindow() != null) {
                    getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
            super.show();
        }
    }


    public interface ListItemClickListener {
        void onItemClick(ListDialog dialog, View view, int position, String item);
    }

    /**
     * This interface adds no methods, so its implementations are accepted wherever a
     * ListItemClickListener is expected.
     */
    public interface OnItemClickListener extends ListItemClickListener {
    }

}
