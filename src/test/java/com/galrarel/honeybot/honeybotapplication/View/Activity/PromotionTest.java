package com.galrarel.honeybot.honeybotapplication.View.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.galrarel.honeybot.honeybotapplication.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;
import standin.StandIns;
import standin.Store;

/**
 * Home's promotion popup from the ad rules the server sends (cmd 508), shown when the
 * user comes back to Home once its interval has passed: an image whose link opens in the popup's
 * WebView, or an image that opens an app screen by name; and the product page in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    private static final String AD_IMG = "http://media.example:20000/img/ad1.jpg";

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("honeybot", 0);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Home with the server sending these rules: no popup at first, the interval starts; five
     * minutes later the user comes back to Home and the popup shows 1.5 s after.
     */
    private static PopupWindow popupFiveMinutesLater(String rules) {
        Store store = StandIns.store();
        List<String> seeded = store.ads();
        store.setAds(Collections.singletonList(rules));
        Activity home;
        try {
            home = AppHost.start(AppHost.PHONE, AppHost.PASSWORD);
            AppHost.await("the ad rules", () -> "5".equals(prefs().getString("SP_ATTR1_TIME", "")));
        } finally {
            store.setAds(seeded);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(popup());

        // the app reads the wall clock: the interval's start is moved back instead
        long minutes = Long.parseLong(prefs().getString("SP_ATTR1_TIME_LAST", ""));
        prefs().edit().putString("SP_ATTR1_TIME_LAST", String.valueOf(minutes - 5)).commit();
        AppHost.leaveAndReturn(home);
        AppHost.await("the popup", () -> popup() != null);
        assertTrue(popup().isShowing());
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.iv_url).getVisibility());
        return popup();
    }

    /** Closes the screens the test opened, so that none of their late work runs into the next test. */
    @After
    public void closeScreens() {
        AppHost.closeAll();
    }

    @Test
    public void theImageLinkOpensInThePopupsWebView() {
        String page = "http://media.example:20000/web/banner1.html";
        PopupWindow popup = popupFiveMinutesLater("RULE(5);JUMP[IMG(" + AD_IMG + ")URL(" + page + ")]");
        View content = popup.getContentView();

        content.findViewById(R.id.iv_url).performClick();
        WebView web = content.findViewById(R.id.web_view_popup_match_parent);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        content.findViewById(R.id.iv_close).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void theImageOpensTheScreenItNames() {
        PopupWindow popup = popupFiveMinutesLater("RULE(5);JUMPV[IMG(" + AD_IMG + ")VIEW{MusicMainActivity}]");
        Activity home = (Activity) popup.getContentView().getContext();

        popup.getContentView().findViewById(R.id.iv_url).performClick();
        assertEquals(MusicMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(popup.isShowing());
    }

    @Test
    public void rulesWithoutAnIntervalShowNoPopup() {
        Store store = StandIns.store();
        List<String> seeded = store.ads();
        store.setAds(Collections.singletonList("WEB[http://media.example:20000/web/banner1.html]"));
        prefs().edit().putString("SP_ATTR1_TIME_LAST", "1").commit(); // an interval begun by an earlier start
        try {
            Activity home = AppHost.start(AppHost.PHONE, AppHost.PASSWORD);
            AppHost.await("the ad rules", () -> !prefs().getString("SP_ATTR1_WEB", "").isEmpty());
            AppHost.leaveAndReturn(home);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertNull(popup());
        } finally {
            store.setAds(seeded);
        }
    }

    @Test
    public void theProductPageOpensInTheBrowser() throws Exception {
        Activity home = AppHost.start(AppHost.PHONE, AppHost.PASSWORD);
        home.findViewById(R.id.txt_video_explain).performClick();

        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // the flavor's page (HyAndroidHoneyBot: no type), which links the latest package
        assertEquals("http://downloads.example:5120/download/?", browser.getDataString());
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next()
                    .contains("http://downloads.example:5120/apk/honeybot-1.2.0.apk"));
        }
    }
}
