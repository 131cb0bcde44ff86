package com.galrarel.honeybot.honeybotapplication.Model.account;

import android.os.Looper;

import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AppUpdateBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.UserBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.VoiceBean;
import com.galrarel.honeybot.honeybotapplication.Model.Service.BgService;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.EaseHelper;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.VoiceCollectItem;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.hyphenate.chat.EMMessage;
import com.raldalix.common.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import CS_Proto.Cs;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import standin.HttpStandIns;
import standin.StandIns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens' web calls (WebApi) against the stand-in services, signed with a socket session. */
@RunWith(RobolectricTestRunner.class)
public class WebApiTest {

    @Before
    public void setUp() {
        StandIns.start();
        // What the app has before a session: preferences, fresh state, the socket's service.
        SpUtils.getInstance().init(RuntimeEnvironment.getApplication(), "honeybot");
        AppState.reset();
        if (BgService.instance == null) {
            Robolectric.setupService(BgService.class);
        }
    }

    @Test
    public void registeredAccountLogsIn() {
        String phone = "13711110001";
        assertTrue(await(WebApi.getPhoneVerificationCode(phone)));

        assertEquals(Integer.valueOf(1), await(WebApi.register(phone, HttpStandIns.verifyCode(phone), "abc123")));
        assertEquals(Integer.valueOf(111), await(AccountManager.login(phone, "abc123", Cs.PB_MLoginReq.EAccountPswType.E_Login_MobilePsw)));
        assertEquals(StandIns.store().find(phone).uid, AppState.currentUser.uid);
    }

    @Test
    public void wrongVerificationCodeIsRefused() {
        String phone = "13711110002";
        assertTrue(await(WebApi.getPhoneVerificationCode(phone)));
        String wrong = "000000".equals(HttpStandIns.verifyCode(phone)) ? "111111" : "000000";

        assertEquals(Integer.valueOf(404), await(WebApi.register(phone, wrong, "abc123")));
        assertNull(StandIns.store().find(phone));
    }

    @Test
    public void voiceIsBackedUpListedAndDeleted() throws Exception {
        logInSeedUser("13800000000", 6);
        UserBean me = AppState.getUserByUid(6);
        assertTrue(await(EaseHelper.getInstance().login2(me.easeAccount, me.easePassword)));
        File wav = File.createTempFile("voice", ".wav");
        byte[] sound = {'R', 'I', 'F', 'F', 1, 2, 3, 4, 5, 6, 7, 8};
        Files.write(wav.toPath(), sound);
        EMMessage message = EaseHelper.createVoiceMessage(3, 0, wav.getPath());

        assertTrue(await(WebApi.uploadVoice(message, RuntimeEnvironment.getApplication())));
        List<VoiceBean.ListBean> list = await(WebApi.getBackupVoiceList(0));
        assertEquals(1, list.size());
        assertEquals(3, list.get(0).vlen);
        assertArrayEquals(sound, fetch(list.get(0).url));

        assertTrue(await(WebApi.deleteVoices(Collections.singletonList(new VoiceCollectItem(list.get(0))))));
        assertEquals(0, await(WebApi.getBackupVoiceList(0)).size());
    }

    @Test
    public void uploadedAvatarIsServed() throws Exception {
        logInSeedUser("13900000000", 8);
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cutHeadPhotoTemp.jpg");
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, (byte) 0xFF, (byte) 0xD9};
        Files.write(pic.toPath(), jpeg);

        assertTrue(await(WebApi.uploadUserHeadPhoto(pic.getPath())));
        assertArrayEquals(jpeg, fetch(AppState.currentUser.avatar));
        assertEquals(AppState.currentUser.avatar, StandIns.store().account(8).avatarUrl);
    }

    @Test
    public void updateCheckOffersTheNewerPackage() {
        AppUpdateBean bean = await(WebApi.checkApkUpdate(RuntimeEnvironment.getApplication()));

        assertEquals("1.2.0", bean.newVersion);
        assertEquals(bean.TYPE_IS_NEED_TO_DOWN, bean.type);
        assertEquals("http://downloads.example:5120/apk/honeybot-1.2.0.apk", bean.newApkDownUrl);
    }

    /**
     * Logs in over the socket as LoginActivity does (the session signs the web calls), then syncs
     * the robots and family as the service does after a login.
     */
    private static void logInSeedUser(String phone, int uid) {
        assertEquals(Integer.valueOf(111), await(AccountManager.login(phone, "123456", Cs.PB_MLoginReq.EAccountPswType.E_Login_MobilePsw)));
        assertEquals(uid, AppState.currentUser.uid);
        assertTrue(await(AccountManager.retrySync()));
        assertEquals(7, AppState.currentRobot.uid);
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** Subscribes as the screens do (io, then main thread) and runs the main looper until done. */
    private static <T> T await(Observable<T> source) {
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
}
