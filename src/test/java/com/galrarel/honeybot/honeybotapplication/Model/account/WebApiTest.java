/*
 * Exercises WebApi and related calls under Robolectric against the services that StandIns.start
 * brings up: phone-code registration followed by a socket login, refusal of a wrong code, backup,
 * listing and deletion of a voice message, an avatar upload, and the update check. Tests that need
 * a session first log in over the socket through logInSeedUser, which then syncs robots and
 * family. Uploaded content is checked byte for byte by downloading the served URL with fetch.
 * Results of each observable are read synchronously through awaitValue.
 */
package com.galrarel.honeybot.honeybotapplication.Model.account;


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

import CS_Proto.Cs;
import standin.HttpStandIns;
import standin.StandIns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static standin.AppHost.awaitValue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
            // The service is set up only when its static instance is still null.
            Robolectric.setupService(BgService.class);
        }
    }

    @Test
    public void registeredAccountLogsIn() {
        String phone = "13711110001";
        assertTrue(awaitValue(WebApi.getPhoneVerificationCode(phone)));

        // The code used is the one HttpStandIns.verifyCode reports for this phone; register
        // answers 1, and the new account then logs in with 111 and becomes AppState.currentUser.
        assertEquals(Integer.valueOf(1), awaitValue(WebApi.register(phone, HttpStandIns.verifyCode(phone), "abc123")));
        assertEquals(Integer.valueOf(111), awaitValue(AccountManager.login(phone, "abc123", Cs.PB_MLoginReq.EAccountPswType.E_Login_MobilePsw)));
        assertEquals(StandIns.store().find(phone).uid, AppState.currentUser.uid);
    }

    @Test
    public void wrongVerificationCodeIsRefused() {
        String phone = "13711110002";
        assertTrue(awaitValue(WebApi.getPhoneVerificationCode(phone)));
        // Chooses a code that surely differs from the issued one: if the issued code is "000000"
        // it uses "111111", otherwise "000000".
        String wrong = "000000".equals(HttpStandIns.verifyCode(phone)) ? "111111" : "000000";

        assertEquals(Integer.valueOf(404), awaitValue(WebApi.register(phone, wrong, "abc123")));
        // The refusal answers 404 and leaves no account for the phone in the store.
        assertNull(StandIns.store().find(phone));
    }

    @Test
    public void voiceIsBackedUpListedAndDeleted() throws Exception {
        logInSeedUser("13800000000", 6);
        UserBean me = AppState.getUserByUid(6);
        // The user is logged in to the chat service through EaseHelper, with the account and
        // password from the synced user bean, before a voice message is built.
        assertTrue(awaitValue(EaseHelper.getInstance().login(me.easeAccount, me.easePassword)));
        File wav = File.createTempFile("voice", ".wav");
        byte[] sound = {'R', 'I', 'F', 'F', 1, 2, 3, 4, 5, 6, 7, 8};
        Files.write(wav.toPath(), sound);
        // The first argument, 3, is what the backup list later reports as vlen.
        EMMessage message = EaseHelper.createVoiceMessage(3, 0, wav.getPath());

        assertTrue(awaitValue(WebApi.uploadVoice(message, RuntimeEnvironment.getApplication())));
        List<VoiceBean.ListBean> list = awaitValue(WebApi.getBackupVoiceList(0));
        assertEquals(1, list.size());
        assertEquals(3, list.get(0).vlen);
        // The bytes served from the listed url must equal the twelve bytes written to the temp
        // file.
        assertArrayEquals(sound, fetch(list.get(0).url));

        // deleteVoices takes list items, so the listed bean is wrapped in a VoiceCollectItem;
        // after deletion the same list query answers an empty list.
        assertTrue(awaitValue(WebApi.deleteVoices(Collections.singletonList(new VoiceCollectItem(list.get(0))))));
        assertEquals(0, awaitValue(WebApi.getBackupVoiceList(0)).size());
    }

    @Test
    public void uploadedAvatarIsServed() throws Exception {
        logInSeedUser("13900000000", 8);
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cutHeadPhotoTemp.jpg");
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, (byte) 0xFF, (byte) 0xD9};
        Files.write(pic.toPath(), jpeg);

        // uploadUserHeadPhoto reads the file at this path and, on success, updates
        // AppState.currentUser.avatar.
        assertTrue(awaitValue(WebApi.uploadUserHeadPhoto(pic.getPath())));
        assertArrayEquals(jpeg, fetch(AppState.currentUser.avatar));
        // The URL on the current user must be the one the server's store recorded for account 8.
        assertEquals(AppState.currentUser.avatar, StandIns.store().account(8).avatarUrl);
    }

    @Test
    public void updateCheckOffersTheNewerPackage() {
        AppUpdateBean bean = awaitValue(WebApi.checkApkUpdate(RuntimeEnvironment.getApplication()));

        assertEquals("1.2.0", bean.newVersion);
        // The server offers 1.2.0, so the bean's type must be TYPE_IS_NEED_TO_DOWN and it must
        // carry that package's download URL.
        assertEquals(bean.TYPE_IS_NEED_TO_DOWN, bean.type);
        assertEquals("http://downloads.example:5120/apk/honeybot-1.2.0.apk", bean.newApkDownUrl);
    }

    /**
     * Logs in over the socket as LoginActivity does (the session signs the web calls), then syncs
     * the robots and family as the service does after a login.
     */
    private static void logInSeedUser(String phone, int uid) {
        // Logs in with password 123456; the uid check confirms the expected account, and after
        // retrySync the current robot must be uid 7.
        assertEquals(Integer.valueOf(111), awaitValue(AccountManager.login(phone, "123456", Cs.PB_MLoginReq.EAccountPswType.E_Login_MobilePsw)));
        assertEquals(uid, AppState.currentUser.uid);
        assertTrue(awaitValue(AccountManager.retrySync()));
        assertEquals(7, AppState.currentRobot.uid);
    }

    private static byte[] fetch(String url) throws Exception {
        // try-with-resources closes the stream even when reading throws.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            // read blocks until at least one byte or end of stream, so the loop above ends at -1
            // with every byte copied.
            return out.toByteArray();
        }
    }
}
