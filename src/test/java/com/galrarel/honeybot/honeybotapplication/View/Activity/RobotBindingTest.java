/*
 * Drives the robot management screen and the QR bind flow for account 6, whose default robot is 7,
 * against the store, where robot 9, named Spare, counts as bound when uid 6 is among its members.
 * spareIsNotBound runs before each test and restore after it, so each test starts with robot 9
 * unbound and robot 7 as the default. spareIsBound adds the binding where a test needs it. Tests
 * reach screens through home, open and robots and pick rows by robot name. They then wait with
 * AppHost.await for a toast or a state change and check the store and AppState. scan runs Home's
 * scan button through the real scanner activity, feeds it a generated NV21 preview frame, and
 * hands the scanner's result back to the bind screen.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.raldalix.common.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import standin.AppHost;
import standin.StandIns;
import standin.Store;

/** Switching, unbinding and binding robots, from Home. */
@RunWith(RobolectricTestRunner.class)
public class RobotBindingTest {

    /**
     * Built again for each test, so every test reads the current store, account 6 and robot 9.
     */
    private final Store store = StandIns.store();
    private final Store.Account dad = store.account(6);
    private final Store.Robot spare = store.robot(9);

    @Before
    public void spareIsNotBound() {
        // Changes to the store's membership are made under the store's lock, the same lock restore
        // and spareIsBound use.
        synchronized (store) {
            spare.members.remove(6);
        }
    }

    @After
    public void restore() {
        AppHost.closeAll();
        synchronized (store) {
            spare.members.remove(6);
            // Switching and binding tests change the default robot, so it is set back to 7 after
            // every test.
            dad.defaultRobot = 7;
        }
    }

    private void spareIsBound() {
        synchronized (store) {
            spare.members.add(6);
        }
    }

    private static Activity home() {
        return AppHost.start(AppHost.PHONE, AppHost.PASSWORD);
    }

    private static Activity open(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        return AppHost.next(from);
    }

    /** The robot management screen, reached from the options. */
    private static Activity robots() {
        // Login, the options icon, then the robot management row.
        return open(open(home(), R.id.img_option), R.id.layout_robot_mng);
    }

    /** The views of the list's row for this robot name. */
    private static View row(Activity robots, String name) {
        RecyclerView list = (RecyclerView) robots.findViewById(R.id.recycler_view);
        // Measures and lays out the list at 1080x1920 so the RecyclerView attaches its row views;
        // without a layout pass it can have no children to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Each row must have txt_robot_name, or this throws a NullPointerException.
            if (name.equals(((TextView) child.findViewById(R.id.txt_robot_name)).getText().toString())) return child;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void theDefaultRobotIsSwitched() {
        spareIsBound();
        Activity robots = robots();
        row(robots, "Spare").findViewById(R.id.sw_select).performClick();
        // Waits until the app's current robot is 9; the store's default must follow.
        AppHost.await("the switch", () -> AppState.currentRobot.uid == 9);
        assertEquals(9, dad.defaultRobot);
    }

    @Test
    public void switchingToARobotNoLongerBoundFails() {
        spareIsBound();
        Activity robots = robots();
        // The binding is removed after the list has loaded, so the screen still offers Spare; the
        // switch is then refused with a "-5" toast and the default stays 7.
        spareIsNotBound();
        row(robots, "Spare").findViewById(R.id.sw_select).performClick();
        AppHost.await("the refusal", () -> "网络繁忙:-5".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, dad.defaultRobot);
    }

    @Test
    public void aRobotIsUnbound() {
        spareIsBound();
        Activity robots = robots();
        // Enters unbind mode, taps Spare's unbind and confirms in the dialog.
        robots.findViewById(R.id.layout_unbind).performClick();
        row(robots, "Spare").findViewById(R.id.txt_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        AppHost.await("the unbind", () -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spare.members.contains(6));
        // One row is left and the default robot stays 7.
        assertEquals(1, ((RecyclerView) robots.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(7, dad.defaultRobot);
    }

    @Test
    public void unbindingWithAStalePasswordIsRefused() {
        spareIsBound();
        Activity robots = robots();
        // The stored password is saved here so the finally block can put it back.
        String password = SpUtils.getInstance().getString("SP_PSW", "");
        try {
            // The password was changed elsewhere.
            SpUtils.getInstance().putString("SP_PSW", "654321");
            // With the stored password changed to "654321", the unbind is refused with a "-1"
            // toast and robot 9 stays bound.
            robots.findViewById(R.id.layout_unbind).performClick();
            row(robots, "Spare").findViewById(R.id.txt_unbind).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
            AppHost.await("the refusal", () -> "网络繁忙:-1".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(spare.members.contains(6));
        } finally {
            SpUtils.getInstance().putString("SP_PSW", password);
        }
    }

    @Test
    public void aScannedQrCodeBindsTheRobot() throws Exception {
        Activity bind = scan("9:JOIN9");
        // Uses peek so the started intent stays queued for AppHost.next below, which opens the
        // robot info screen.
        AppHost.await("the robot's info", () -> shadowOf(bind).peekNextStartedActivity() != null);
        Intent next = shadowOf(bind).peekNextStartedActivity();
        assertEquals(RobotInfoActivity.class.getName(), next.getComponent().getClassName());
        // The info screen is told to change the current robot; the store and AppState both show
        // robot 9 as default and bound.
        assertTrue(next.getBooleanExtra("FLAGS_CHANGE_CUR_ROBOT", false));
        assertTrue(spare.members.contains(6));
        assertEquals(9, dad.defaultRobot);
        assertEquals(9, AppState.currentRobot.uid);

        // Back from the new robot's info goes home.
        Activity robotInfo = AppHost.next(bind);
        // The info screen shows the new robot's name, and Back from it starts HomeActivity.
        assertEquals("Spare", ((TextView) robotInfo.findViewById(R.id.et_nick_name)).getText().toString());
        robotInfo.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(robotInfo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongJoinCodeIsRefused() throws Exception {
        // A wrong code in the QR text brings the "join code does not match" toast and finishes the
        // bind screen, with nothing bound or switched.
        Activity bind = scan("9:WRONG");
        AppHost.await("the refusal", () -> "join code does not match".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.await("the screen closed", bind::isFinishing);
        assertFalse(spare.members.contains(6));
        assertEquals(7, dad.defaultRobot);
    }

    /** From Home's scan button, shows the scanner's camera a QR code of this text; returns the bind screen. */
    private static Activity scan(String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the camera permission so the scanner can open the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity bind = open(home(), R.id.img_scan);
        ShadowActivity.IntentForResult scanRequest = shadowOf(bind).getNextStartedActivityForResult();
        // The same launch is also queued among plain started activities; taking it off means a
        // later peekNextStartedActivity sees only what the bind screen starts after the scan.
        shadowOf(bind).getNextStartedActivity();
        // Registers a back-facing camera with id 0 for the scanner to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Builds the scanner from the requested component and intent and runs it through setup to
        // the resumed state.
        Activity scanner = Robolectric.buildActivity(
                Class.forName(scanRequest.intent.getComponent().getClassName()).asSubclass(Activity.class), scanRequest.intent).setup().get();
        // Reads the private mCamera of the zxingview so frames can be fed to its preview callback.
        Camera camera = ReflectionHelpers.getField(scanner.findViewById(R.id.zxingview), "mCamera");
        // The scanner asks the camera for a preview frame 1.5 s after it starts spotting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The frame is built at the camera's own preview size so the scanner decodes it with
        // matching dimensions.
        shadowOf(camera).invokePreviewCallback(previewFrame(text, camera.getParameters().getPreviewSize()));
        AppHost.await("the scan", scanner::isFinishing);
        // Forwards the scanner's result code and intent to the bind screen as the result of its
        // scan request.
        shadowOf(bind).receiveResult(scanRequest.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return bind;
    }

    /** A camera preview frame (NV21) of the given size with a QR code of this text in its middle. */
    private static byte[] previewFrame(String text, Camera.Size size) throws Exception {
        // The code's side is two fifths of the shorter edge, for example 480*2/5 = 192 for a
        // 640x480 preview.
        int side = Math.min(size.width, size.height) * 2 / 5;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter of that size,
        // so width*height*3/2 bytes, for example 460800 for 640x480.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luma 255 gives a white background, and chroma 128 from width*height onward gives no
        // colour.
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        // Centres the code: for 640x480 and side 192, left is 224 and top is 144.
        int left = (size.width - side) / 2, top = (size.height - side) / 2;
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                if (matrix.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
        return frame;
    }
}
