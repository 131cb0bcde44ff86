// The host's part of running the app under Robolectric: starts the stand-ins, opens the launcher
// as Android would, creates the service it starts and opens the screens it starts. Tests use it;
// main is the start command and prints what the first screen shows.
package standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.honeybot.honeybotapplication.Model.Service.BgService;
import com.galrarel.honeybot.honeybotapplication.Model.Service.OfflineHandler;
import com.galrarel.honeybot.honeybotapplication.View.Activity.EntryActivity;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.raldalix.common.utils.ScreenUtils;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class AppHost {

    /** The seeded account (seed.json) that has a robot bound. */
    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";

    /** The screens opened since the last start, to drive their lifecycle later. */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /** Those of them that opened another screen, which paused them as on a device. */
    private static final Set<Activity> paused = new HashSet<>();

    private AppHost() {
    }

    /**
     * Opens the launcher with these stored credentials (null: none stored) and returns the
     * screen it goes on to.
     */
    public static Activity start(String phone, String password) {
        StandIns.start();
        // A refused robot command ends in the app's 5 s request timeout, which marks the robot
        // offline and drops any request then waiting under the same codes (a status retry,
        // timing out 5 s later): as in a new process, those of an earlier start end before this one.
        // The main looper stays still meanwhile: its frames are not paused yet.
        long refusalsLeft = StandIns.socketServer().lastRefusal() + 11000 - System.currentTimeMillis();
        try {
            if (refusalsLeft > 0) Thread.sleep(refusalsLeft);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // As a new process: nothing left of the user, robots and members of an earlier start in this JVM.
        AppState.reset();
        OfflineHandler.enabled = false;
        controllers.clear();
        paused.clear();
        // Frames only when the clock moves: an endless animation (Home's arrow) would keep idle() busy.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("honeybot", 0).edit()
                .putString("SP_ACCOUNT", phone == null ? "" : phone)
                .putString("SP_PSW", password == null ? "" : password).commit();
        // A service that stopped itself has been destroyed, as Android does; starting it creates a new one.
        boolean stopped = BgService.instance != null && shadowOf(BgService.instance).isStoppedBySelf();
        if (stopped) endService();
        Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null && (BgService.instance == null || stopped)) Robolectric.setupService(BgService.class);
        await("the first screen", () -> {
            Intent next = shadowOf(entry).peekNextStartedActivity();
            return next != null;
        });
        return next(entry);
    }

    /** Destroys the app's service, as Android does once it has stopped itself or its process ends. */
    public static void endService() {
        BgService service = BgService.instance;
        // One from an earlier test listened on that test's application, gone with its receivers:
        // ScreenUtils lets go of its receiver without this application unregistering it.
        if (service.getApplication() != RuntimeEnvironment.getApplication())
            ScreenUtils.unregisterScreenListener(new ContextWrapper(service) {
                public Context getApplicationContext() { return this; }
                public void unregisterReceiver(BroadcastReceiver receiver) {}
            });
        service.onDestroy();
    }

    /** Opens the screen that this one started last. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> caller = controllers.get(from);
            if (caller != null && paused.add(from)) caller.pause();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            controllers.put(screen.get(), screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The user leaves this screen and comes back to it: pause, stop, restart, start, resume. */
    public static void leaveAndReturn(Activity screen) {
        ActivityController<? extends Activity> c = controllers.get(screen);
        if (c == null) throw new AssertionError(screen.getClass().getSimpleName() + " was not opened by AppHost");
        if (!paused.remove(screen)) c.pause();
        c.stop().restart().start().resume();
    }

    /**
     * Closes the screens opened since the last start (pause, stop, destroy), as when the task
     * ends; call it after a test so their late work (image loads, robot updates) does not run
     * into the next one.
     */
    public static void closeAll() {
        for (Map.Entry<Activity, ActivityController<? extends Activity>> e : controllers.entrySet())
            (paused.contains(e.getKey()) ? e.getValue() : e.getValue().pause()).stop().destroy();
        controllers.clear();
        paused.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, letting the main looper run the work that other threads post to it. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + Long.getLong("standin.awaitMillis", 60000);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Time moves too: a paused Choreographer draws (and lifts its layout barrier, which
            // holds back every other message) only when the clock passes its next frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Subscribes as the screens do (io, then main thread) and runs the main looper until done. */
    public static <T> T awaitValue(Observable<T> source) {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    value.set(v);
                    done.set(true);
                }, e -> {
                    error.set(e);
                    done.set(true);
                });
        long end = System.currentTimeMillis() + 20000;
        while (!done.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (error.get() != null) throw new AssertionError(error.get());
        assertTrue("no answer within 20 s", done.get());
        return value.get();
    }

    /**
     * The microphone: a tone of hz, 16 kHz samples, delivered at its real pace (SystemClock.sleep
     * would only move the test clock).
     */
    public static ShadowAudioRecord.AudioRecordSource microphone(double hz) {
        return new ShadowAudioRecord.AudioRecordSource() {
            private long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                for (int i = 0; i < size; i++)
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * hz * n++ / 16000.0));
                return size;
            }
        };
    }

    /** A touch at (x, y) in the view, sent to its window as a device delivers it. */
    public static void touch(View view, long downTime, int action, float x, float y) {
        await("the view on screen", () -> view.isAttachedToWindow() && view.getWidth() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
        view.getRootView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** The texts a screen shows, one a line. */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        appendTexts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void appendTexts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) sb.append(text).append('\n');
            else if (hint != null) sb.append('[').append(hint).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) appendTexts(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    /** Start command: the app's first screen against the stand-ins. */
    @RunWith(RobolectricTestRunner.class)
    public static class FirstScreen {
        @Test
        public void show() {
            System.out.println(texts(start(System.getProperty("phone"), System.getProperty("password"))));
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(FirstScreen.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
