package com.galrarel.honeybot.honeybotapplication.View.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.galrarel.honeybot.honeybotapplication.Model.Service.BgService;
import com.galrarel.honeybot.honeybotapplication.R;
import com.raldalix.common.utils.SpUtils;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import standin.AppHost;
import standin.StandIns;

/**
 * The app as it starts, against the stand-ins: log in with its error messages, a stored
 * session that goes straight to Home, the session's background jobs (a forced logout from the
 * server, logging in again after the connection drops) and leaving by pressing back twice.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The shown dialog whose message is this, or null. */
    static Dialog dialogSaying(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView content = d.findViewById(com.raldalix.dialog.R.id.txt_content);
            if (d.isShowing() && content != null && message.equals(content.getText().toString())) return d;
        }
        return null;
    }

    /** Types phone and password on Login and taps log in. */
    static void logIn(Activity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Waits for the screen this one opens next and opens it. */
    static Activity awaitNext(Activity from) {
        AppHost.await(from.getClass().getSimpleName() + " to open a screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return AppHost.next(from);
    }

    /** Logs in and waits for the message dialog it shows. */
    static void assertLoginSays(Activity login, String phone, String password, int message) {
        String text = login.getString(message);
        logIn(login, phone, password);
        AppHost.await("the dialog '" + text + "'", () -> dialogSaying(text) != null);
        dialogSaying(text).findViewById(com.raldalix.dialog.R.id.txt_ok).performClick();
    }

    /** Closes the screens the test opened, so that none of their late work runs into the next test. */
    @After
    public void closeScreens() {
        AppHost.closeAll();
    }

    @Test
    public void logsInToHome() {
        // the service's 3-minute heartbeat runs on a clock the test moves
        StandIns.start();
        if (BgService.instance != null) AppHost.endService();
        ShadowChoreographer.setPaused(true); // as AppHost.start: frames only when the clock moves
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        Robolectric.setupService(BgService.class);
        RxJavaHooks.setOnComputationScheduler(null);
        Activity login = AppHost.start(null, null);
        assertEquals(LoginActivity.class, login.getClass());
        // a heartbeat before any login leaves the screen as it is
        ((EditText) login.findViewById(R.id.et_phone)).setText(AppHost.PHONE);
        clock.advanceTimeBy(3, TimeUnit.MINUTES);
        long end = System.currentTimeMillis() + 3000;
        AppHost.await("the heartbeat's work", () -> System.currentTimeMillis() >= end);
        assertNull(shadowOf(login).peekNextStartedActivity());
        logIn(login, AppHost.PHONE, AppHost.PASSWORD);
        assertEquals(HomeActivity.class, awaitNext(login).getClass());
        assertTrue(login.isFinishing());
    }

    @Test
    public void showsWhyALoginFails() {
        Activity login = AppHost.start(null, null);
        assertLoginSays(login, "", AppHost.PASSWORD, R.string.activity_login_input_account);
        assertLoginSays(login, AppHost.PHONE, "", R.string.activity_login_input_psw);
        assertLoginSays(login, AppHost.PHONE, "wrong-password", R.string.activity_login_psw_error);
        assertLoginSays(login, "13011112222", AppHost.PASSWORD, R.string.activity_login_unknow_account);
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void aStoredSessionStartsStraightIntoHome() {
        assertEquals(HomeActivity.class, AppHost.start(AppHost.PHONE, AppHost.PASSWORD).getClass());
        // started again with the session the login stored and no password
        assertTrue(SpUtils.getInstance().getString("SP_SESSION", "").length() > 0);
        assertEquals(HomeActivity.class, AppHost.start(AppHost.PHONE, null).getClass());
    }

    @Test
    public void aForcedLogoutReturnsToLogin() {
        Activity home = AppHost.start(AppHost.PHONE, AppHost.PASSWORD);
        StandIns.socketServer().kick(6);
        assertEquals(LoginActivity.class, awaitNext(home).getClass());
        assertEquals("", SpUtils.getInstance().getString("SP_PSW", ""));
    }

    @Test
    public void logsInAgainWhenTheConnectionDrops() {
        Activity home = AppHost.start(AppHost.PHONE, AppHost.PASSWORD);
        String session = SpUtils.getInstance().getString("SP_SESSION", "");
        StandIns.socketServer().dropConnections(6);
        AppHost.await("the app back on the server", () -> {
            StringBuilder connections = new StringBuilder();
            StandIns.socketServer().describe(connections);
            return connections.toString().contains(" uid 6\n");
        });
        assertEquals(session, SpUtils.getInstance().getString("SP_SESSION", ""));
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void backTwiceExits() {
        Activity login = AppHost.start(null, null);
        login.onBackPressed();
        assertTrue(!login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertNotNull(BgService.instance);
        assertTrue(shadowOf(BgService.instance).isStoppedBySelf());

        // opened again in the same process, with a new service
        Activity again = AppHost.start(null, null);
        logIn(again, AppHost.PHONE, AppHost.PASSWORD);
        assertEquals(HomeActivity.class, awaitNext(again).getClass());
    }
}
