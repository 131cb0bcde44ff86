/*
 * Checks BackPressUtils.exitOnDoubleBack with a 2000 ms interval, moving Robolectric's system
 * clock between presses so the test runs without real waits. Each press calls the callback's
 * onFirstPress or onExit, and the list records which.
 */
package com.raldalix.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DoubleBackTest {

    @Test
    public void secondBackWithinIntervalExits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        BackPressUtils.Callback callback = new BackPressUtils.Callback() {
            @Override
            public void onFirstPress() {
                calls.add("first");
            }

            @Override
            public void onExit() {
                calls.add("exit");
            }
        };
        // as HomeActivity.onBackPressed calls it
        BackPressUtils.exitOnDoubleBack(activity, "", 2000, callback);
        // 2500 ms is past the 2000 ms interval, so the second press counts as a new first press.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        BackPressUtils.exitOnDoubleBack(activity, "", 2000, callback);
        // 1500 ms after the second press is inside the interval, so the third press exits, giving
        // first, first, exit.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        BackPressUtils.exitOnDoubleBack(activity, "", 2000, callback);
        assertEquals("[first, first, exit]", calls.toString());
    }
}
