/*
 * Drives a socket session under Robolectric through AccountManager, BgService and SocketClient
 * against the server that StandIns.start brings up. The tests check login result codes, that a
 * status request fills AppState.currentRobot, that a robot going online is pushed into AppState,
 * and that a dropped connection is reconnected with the stored session. setUp clears AppState and
 * the service listener before each test and creates BgService only when BgService.instance is
 * null. Answers are observed on the main looper, so await idles that looper while polling a
 * condition.
 */
package com.galrarel.honeybot.honeybotapplication.Model.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import CC_Proto.Cc;
import CS_Proto.Cs;

import android.os.Looper;

import com.galrarel.honeybot.honeybotapplication.Model.Service.BgService;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.raldalix.common.animation.SocketClient;
import com.raldalix.common.utils.SpUtils;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRobot;
import standin.StandIns;

/**
 * The socket session against the stand-in server (StandIns): login, a robot command round trip,
 * a server push and a reconnect after a lost connection, each through the app's own code.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketProtocolTest {

    private static final String PHONE = "13800000000";
    private static final String PASSWORD = "123456";
    /**
     * ROBOT must match a device uid in the store's seed data, or robotState throws an
     * AssertionError.
     */
    private static final int ROBOT = 7;

    @Before
    public void setUp() {
        StandIns.start();
        // The start-up the app needs before a session (app-classes.md §18): preferences, state,
        // and the service that dispatches the socket's frames.
        SpUtils.getInstance().init(RuntimeEnvironment.getApplication(), "HoneyBot");
        // Resetting state and the listener keeps one test's login and callbacks from leaking into
        // the next; lostConnectionIsReconnected installs its own listener after this.
        AppState.reset();
        BgService.setListener(null);
        if (BgService.instance == null) {
            Robolectric.setupService(BgService.class);
        }
    }

    private static int login(String phone, String password) {
        // toBlocking().first() blocks until the login observable emits its first value, the
        // server's result code, so tests compare it directly.
        return AccountManager.login(phone, password, Cs.PB_MLoginReq.EAccountPswType.E_Login_MobilePsw)
                .toBlocking().first();
    }

    /** Waits on the test's main thread, letting main-looper work run (the app observes on it). */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Fails after 20 seconds; each pass runs the queued main-looper tasks with idle() and
        // sleeps 20 ms so work on other threads can post before the condition is checked again.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static StandInRobot.Device robotState() {
        // Reads the device from the seed data so assertions compare AppState with the server's own
        // values.
        for (StandInRobot.Device d : StandIns.store().seed().devices) {
            if (d.uid == ROBOT) return d;
        }
        throw new AssertionError("no robot " + ROBOT);
    }

    @Test
    public void loginAnswersWithTheServersCodes() {
        // The same call answers 111 for the right password, 11 for a wrong one and 103 for an
        // unregistered number.
        assertEquals(111, login(PHONE, PASSWORD));
        assertEquals(11, login(PHONE, "654321"));
        assertEquals(103, login("13700000000", PASSWORD));
    }

    @Test
    public void statusRequestFillsRobotStatus() throws InterruptedException {
        assertEquals(111, login(PHONE, PASSWORD));
        // What LoginActivity does after 111: sync, then CC 4 whose CC 5 answer goes to AppState.
        BgService.autoLogin();
        StandInRobot.Device robot = robotState();
        // Waiting on both uid and electricity means the poll passes only once this robot's status
        // answer has been applied, not merely when the current robot is chosen.
        await("robot status", () -> AppState.currentRobot.uid == ROBOT && AppState.currentRobot.electricity == robot.electricity);
        assertTrue(AppState.currentRobot.isOnline);
        assertEquals(robot.doing, AppState.currentRobot.doing);
        assertEquals(robot.storage, AppState.currentRobot.storage);
        assertEquals(robot.usedstorage, AppState.currentRobot.usedStorage);
    }

    @Test
    public void robotOnlinePushReachesAppState() throws InterruptedException {
        assertEquals(111, login(PHONE, PASSWORD));
        assertTrue(AccountManager.retrySync().toBlocking().first());
        assertEquals(ROBOT, AppState.currentRobot.uid);
        StandInRobot robot = StandIns.robot(ROBOT);
        robot.setOnline(false);
        // The robot is set offline on the server and isOnline is cleared locally, so only a fresh
        // online push can make the await condition true.
        AppState.currentRobot.isOnline = false;
        robot.setOnline(true);
        await("robot online push", () -> AppState.currentRobot.isOnline);
    }

    @Test
    public void lostConnectionIsReconnected() throws InterruptedException {
        assertEquals(111, login(PHONE, PASSWORD));
        AtomicInteger started = new AtomicInteger();
        AtomicInteger finished = new AtomicInteger();
        AtomicInteger expired = new AtomicInteger();
        BgService.setListener(new BgService.BgServiceListener() {
            @Override public void onLogout() { }
            @Override public void onNotice(Cc.PB_Notice notice) { }
            @Override public void onSessionExpired() { expired.incrementAndGet(); }
            @Override public void onReconnect() { }
            @Override public void onConnected() { }
            @Override public void onDisconnected() { }
            @Override public void onError() { }
            @Override public void onReconnectStart() { started.incrementAndGet(); }
            @Override public void onReconnectFinish() { finished.incrementAndGet(); }
        });

        // Dropping the server side of the connection sends the client into its reconnect path; the
        // listener counts the start, finish and expiry callbacks.
        StandIns.socketServer().dropConnections(-1);

        await("reconnect", () -> finished.get() > 0);
        // Exactly one reconnect attempt started, the session was not reported expired, and the
        // client ended in the CONNECTED state.
        assertEquals(1, started.get());
        assertEquals(0, expired.get());
        assertEquals(SocketClient.ConnectionState.CONNECTED, SocketClient.getInstance().getState());
        // Relinked with the stored session: the connection is logged in again.
        assertTrue(AppState.isLoggedIn);
    }
}
