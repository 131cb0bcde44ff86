/*
 * Shows a ListDialog of two strings under Robolectric, checks that its list view holds one row per
 * string with the text in each row's text1 view, and checks that tapping the second row passes its
 * position and string to the listener, which dismisses the dialog.
 */
package com.raldalix.dialog.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldalix.dialog.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ListDialogTest {

    @Test
    public void showsItemsAndReportsTheTappedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Callbacks are recorded as "position:text", so the single assertion on toString proves
        // the listener ran once with the right arguments.
        final List<String> picked = new ArrayList<>();
        // as UserInfoActivity.showHeadPhotoDialog
        new ListDialog(activity, -1)
                .setItems(Arrays.asList("Set photo", "From gallery"))
                .setItemClickListener(new ListDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(ListDialog dialog, View view, int position, String text) {
                        picked.add(position + ":" + text);
                        dialog.dismiss();
                    }
                })
                .show();
        // Runs the queued main-looper work so the dialog is shown and its rows are laid out before
        // they are counted.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        assertEquals(2, listView.getChildCount());
        // Each row carries its label in android.R.id.text1, so row 1 must read the second string
        // given to setItems.
        assertEquals("From gallery", ((TextView) listView.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        // Clicking position 1 should produce "1:From gallery" and, through the listener's dismiss,
        // leave the dialog closed.
        shadowOf(listView).performItemClick(1);
        assertEquals("[1:From gallery]", picked.toString());
        assertFalse(dialog.isShowing());
    }
}
