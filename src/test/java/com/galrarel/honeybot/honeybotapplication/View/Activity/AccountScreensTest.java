package com.galrarel.honeybot.honeybotapplication.View.Activity;

import static com.galrarel.honeybot.honeybotapplication.View.Activity.LoginTest.awaitNext;
import static com.galrarel.honeybot.honeybotapplication.View.Activity.LoginTest.dialogSaying;
import static com.galrarel.honeybot.honeybotapplication.View.Activity.LoginTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.galrarel.honeybot.honeybotapplication.R;
import com.raldalix.common.utils.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.HttpStandIns;
import standin.StandIns;
import standin.Store;

/**
 * The account screens against the stand-ins: register with an SMS code, reset a forgotten
 * password, change the password and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Asks for an SMS code for phone and returns the code the stand-in issued. */
    private static String requestCode(Activity screen, String phone) {
        type(screen, R.id.et_phone_num, phone);
        screen.findViewById(R.id.btn_get_verify).performClick();
        AppHost.await("an SMS code for " + phone, () -> HttpStandIns.verifyCode(phone) != null);
        return HttpStandIns.verifyCode(phone);
    }

    /** Waits for the success dialog, confirms it and checks that the screen closes. */
    private static void confirmSuccess(Activity screen) {
        String success = screen.getString(R.string.success);
        AppHost.await("the success dialog", () -> dialogSaying(success) != null);
        dialogSaying(success).findViewById(com.raldalix.dialog.R.id.txt_ok).performClick();
        assertTrue(screen.isFinishing());
    }

    private static Activity userInfo() {
        Activity home = AppHost.start(AppHost.PHONE, AppHost.PASSWORD);
        home.findViewById(R.id.img_option).performClick();
        Activity options = awaitNext(home);
        options.findViewById(R.id.layout_user).performClick();
        return awaitNext(options);
    }

    /** Closes the screens the test opened, so that none of their late work runs into the next test. */
    @After
    public void closeScreens() {
        AppHost.closeAll();
    }

    @Test
    public void registersWithTheSmsCodeThenLogsIn() {
        String phone = "13700000002";
        Activity login = AppHost.start(null, null);
        login.findViewById(R.id.btn_register).performClick();
        Activity register = awaitNext(login);
        type(register, R.id.et_verify, requestCode(register, phone));
        type(register, R.id.et_psw, "pw2222");
        register.findViewById(R.id.btn_ok).performClick();
        confirmSuccess(register);

        logIn(login, phone, "pw2222");
        assertEquals(HomeActivity.class, awaitNext(login).getClass());
    }

    @Test
    public void resetsAForgottenPasswordThenLogsIn() {
        String phone = "13900000000";
        Activity login = AppHost.start(null, null);
        login.findViewById(R.id.txt_forget).performClick();
        Activity findPsw = awaitNext(login);
        type(findPsw, R.id.et_verify, requestCode(findPsw, phone));
        type(findPsw, R.id.et_psw, "pw3333");
        type(findPsw, R.id.et_again_psw, "pw3333");
        findPsw.findViewById(R.id.btn_ok).performClick();
        confirmSuccess(findPsw);

        logIn(login, phone, "pw3333");
        assertEquals(HomeActivity.class, awaitNext(login).getClass());
    }

    @Test
    public void changesThePassword() {
        Store.Account dad = StandIns.store().find(AppHost.PHONE);
        String before = dad.pswMd5;
        try {
            Activity userInfo = userInfo();
            userInfo.findViewById(R.id.layout_change_psw).performClick();
            Activity changePsw = awaitNext(userInfo);
            type(changePsw, R.id.et_original_psw, AppHost.PASSWORD);
            type(changePsw, R.id.et_new_psw, "pw4444");
            type(changePsw, R.id.et_new_psw_again, "pw4444");
            changePsw.findViewById(R.id.btn_mark_sure).performClick();
            confirmSuccess(changePsw);
            assertEquals(Store.md5Hex("pw4444"), dad.pswMd5);
            assertEquals("pw4444", SpUtils.getInstance().getString("SP_PSW", ""));
        } finally {
            StandIns.store().setPassword(AppHost.PHONE, before); // the other tests log in with the seeded password
        }
    }

    @Test
    public void logsOutToLogin() {
        Activity userInfo = userInfo();
        userInfo.findViewById(R.id.layout_log_out).performClick();
        String ask = userInfo.getString(R.string.activity_user_info_logout_txt);
        AppHost.await("the log-out question", () -> dialogSaying(ask) != null);
        dialogSaying(ask).findViewById(com.raldalix.dialog.R.id.txt_ok).performClick();
        assertEquals(LoginActivity.class, awaitNext(userInfo).getClass());
        assertEquals("", SpUtils.getInstance().getString("SP_PSW", ""));
    }
}
