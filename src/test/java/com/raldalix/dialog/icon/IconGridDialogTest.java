/*
 * Runs an IconGridDialog under Robolectric with a title and two icon items, checks that the title
 * view and the grid show what was set, and checks that tapping the second cell passes its position
 * and item to the click listener, which closes the dialog.
 */
package com.raldalix.dialog.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.GridView;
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
public class IconGridDialogTest {

    @Test
    public void showsTitleAndIconsAndReportsTheTappedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each listener call is recorded as "position:title", so one equality check on this list's
        // toString proves both how many calls came and what they carried.
        final List<String> picked = new ArrayList<>();
        // as ChatActivity's share dialog
        new IconGridDialog(activity, -1)
                .setItems(Arrays.asList(new IconItem("Chat", android.R.drawable.ic_menu_send),
                        new IconItem("Moments", android.R.drawable.ic_menu_share)))
                .setTitleVisible(true).setTitle("Share")
                .setItemClickListener((dialog, view, pos, icon) -> {
                    picked.add(pos + ":" + icon.title);
                    // The listener closes the dialog itself, and the isShowing check at the end
                    // depends on this call.
                    dialog.dismiss();
                }).show();
        // Drains pending main-looper work so the show and the grid's layout have run before any
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();

        // getLatestDialog gives the last dialog Robolectric saw, which is the one built above
        // because nothing else in this test opens one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Share", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        GridView grid = (GridView) dialog.findViewById(R.id.gridView);
        // Two children means one cell per item, and index 1 is Moments, the second entry passed to
        // setItems.
        assertEquals(2, grid.getChildCount());
        assertEquals("Moments", ((TextView) grid.getChildAt(1).findViewById(R.id.textView)).getText().toString());
        // Clicking position 1 should call the listener with pos 1 and the Moments item, which
        // gives the record "1:Moments".
        shadowOf(grid).performItemClick(1);
        assertEquals("[1:Moments]", picked.toString());
        assertFalse(dialog.isShowing());
    }
}
