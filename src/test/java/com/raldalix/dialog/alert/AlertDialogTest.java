/*
 * Shows the library's AlertDialog in a bare activity and checks the built dialog: the title and
 * content text are set, the OK button is visible, and clicking it calls the confirm listener once
 * with that dialog. The listener dismisses the dialog itself, so the last check sees it no longer
 * showing.
 */
package com.raldalix.dialog.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.raldalix.dialog.DialogCallback;
import com.raldalix.dialog.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {

    @Test
    public void showsTitleAndMessageAndConfirms() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Dialog> confirmed = new ArrayList<>();
        // as MusicDetailActivity shows its push result
        new AlertDialog(activity, -3).setTitle("Push")
                .setOnConfirmListener(new DialogCallback() {
                    @Override
                    public void onDialog(Dialog dialog) {
                        confirmed.add(dialog);
                        dialog.dismiss();
                    }
                }).setContent("Done").show();
        // Runs pending main-thread work so the shown dialog exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog shown by the builder chain above is the most recent one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Push", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Done", ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
        View ok = dialog.findViewById(R.id.txt_ok);
        assertEquals(View.VISIBLE, ok.getVisibility());
        // The click calls the confirm listener, which records the dialog and dismisses it.
        ok.performClick();
        assertEquals(1, confirmed.size());
        // The listener receives the same dialog instance that is on screen.
        assertSame(dialog, confirmed.get(0));
        assertFalse(dialog.isShowing());
    }
}
