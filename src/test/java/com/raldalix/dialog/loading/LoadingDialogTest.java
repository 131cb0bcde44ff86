/*
 * Checks LoadingDialog under Robolectric in two tests. The first checks that showMessage opens a
 * dialog that neither back nor an outside touch can cancel, that a null message hides the text
 * view, and that dismiss closes it. The second checks that an earlier timed showForSeconds does
 * not close a later plain showMessage once its time has passed.
 */
package com.raldalix.dialog.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.raldalix.dialog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void showsMessageUntilDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as BaseActivity.showLoading, onError and onDisconnected
        LoadingDialog loading = new LoadingDialog(activity);
        loading.showMessage("Changing voice");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(R.id.txt_msg);
        assertTrue(dialog.isShowing());
        assertEquals("Changing voice", message.getText().toString());
        // The OR is false only when both flags are false, so this one assertion requires that
        // neither back nor a touch outside can close the loading dialog.
        assertFalse(shadowOf(dialog).isCancelable() || shadowOf(dialog).isCancelableOnTouchOutside());

        // Passing null is expected to hide the message view (GONE) rather than show an empty line.
        loading.showMessage(null);
        assertEquals(View.GONE, message.getVisibility());
        loading.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anEarlierDelayDoesNotCloseALaterShow() throws InterruptedException {
        LoadingDialog loading = new LoadingDialog(Robolectric.buildActivity(Activity.class).setup().get());
        // Starts a 1-second timed show, then replaces it at once with an untimed message; the test
        // waits 1.5 s in real time and drains the main looper before asserting that the later show
        // is still on screen.
        loading.showForSeconds("Sent", 1);
        loading.showMessage("Changing voice");
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
