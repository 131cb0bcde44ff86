package com.raldalix.common.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * One reusable Toast: a new message replaces the shown one instead of queueing behind it. Create
 * it on a thread with a Looper (the main thread).
 */
public class PositionedToast {

    private final Toast toast;

    public PositionedToast(Context context, int duration) {
        toast = Toast.makeText(context, "", duration);
    }

    /**
     * Shows view instead of the text, placed by gravity.
     */
    public PositionedToast setView(View view, int gravity) {
        toast.setView(view);
        toast.setGravity(gravity, 0, 0);
        return this;
    }

    public PositionedToast setText(String text) {
        toast.setText(text);
        return this;
    }

    public void show() {
        toast.show();
    }
}
