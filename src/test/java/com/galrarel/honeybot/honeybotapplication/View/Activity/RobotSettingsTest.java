package com.galrarel.honeybot.honeybotapplication.View.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galrarel.honeybot.honeybotapplication.View.Activity.ProfileTest.open;
import static com.galrarel.honeybot.honeybotapplication.View.Activity.ProfileTest.pick;
import static com.galrarel.honeybot.honeybotapplication.View.Activity.ProfileTest.text;

import CC_Proto.Cc;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import com.galrarel.honeybot.honeybotapplication.Model.Service.OfflineHandler;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.raldalix.common.animation.SocketClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandIns;
import standin.Store;

/** The robot's profile and options, the family and inviting to it, from Home. */
@RunWith(RobolectricTestRunner.class)
public class RobotSettingsTest {

    private final Store store = StandIns.store();
    private final Store.Robot honey = store.robot(7);
    private final Store.Account dad = store.account(6);
    private final Store.Account mum = store.account(8);
    private final String robotNickName = honey.nickname;
    /**
     * A copy taken at construction, so edits a test makes to honey.keyValues do not reach the
     * values restore() puts back; the other map and list fields work the same way.
     */
    private final Map<String, String> robotValues = new LinkedHashMap<>(honey.keyValues);
    private final Map<String, String> dadValues = new LinkedHashMap<>(dad.keyValues);
    private final Map<String, String> mumValues = new LinkedHashMap<>(mum.keyValues);
    private final List<Integer> members = new ArrayList<>(honey.members);

    @After
    public void restore() throws Exception {
        // Closing the screens first stops their late callbacks from writing into the store after
        // it has been restored.
        AppHost.closeAll();
        // The tests take this same lock when they edit the store directly.
        synchronized (store) {
            honey.nickname = robotNickName;
            honey.keyValues.clear();
            honey.keyValues.putAll(robotValues);
            dad.keyValues.clear();
            dad.keyValues.putAll(dadValues);
            mum.keyValues.clear();
            mum.keyValues.putAll(mumValues);
            honey.members.clear();
            honey.members.addAll(members);
        }
        StandIns.robot(7).setOnline(true);
        // Sends the robot an options message with both notices set to "true", which undoes the
        // switch flipped in noticeSettingsReachTheRobotAndTheServer.
        StandIns.robot(7).receive(6, 13, Cc.PB_Options.newBuilder().setCallNotice("true").setWatchNotice("true").build().toByteArray());
    }

    private static Activity options() {
        Activity home = AppHost.start(AppHost.PHONE, AppHost.PASSWORD);
        // Options is only opened once AppState reports the robot's and family's key-values loaded,
        // so the screens opened from it have stored values to show.
        AppHost.await("the robot's and the family's key-values", () -> AppState.hasLoadedKeyValues);
        return open(home, R.id.img_option);
    }

    @Test
    public void robotProfileAndRelationAreStored() {
        Activity robotInfo = open(options(), R.id.layout_robot);
        EditText nickName = (EditText) robotInfo.findViewById(R.id.et_nick_name);
        // These are the seeded values for robot 7 and for account 6's relation to it.
        assertEquals("Honey", nickName.getText().toString());
        assertEquals("2015-01-01", text(robotInfo, R.id.txt_birthday));
        assertEquals("dad", text(robotInfo, R.id.txt_relation));
        // the robot is male: his button is the selected one
        assertEquals(robotInfo.getResources().getColor(R.color.colorPrimary), ((ColorDrawable) robotInfo.findViewById(R.id.txt_man).getBackground()).getColor());
        // Editing waits until the name field is enabled, which the wait labels as the robot being
        // online.
        AppHost.await("the robot online", nickName::isEnabled);

        robotInfo.findViewById(R.id.layout_birthday).performClick();
        AppHost.await("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March and the form is expected to show
        // "2016-03-15".
        picker.updateDate(2016, 2, 15);
        // From here to the confirm tap nothing lets the looper run: a robot report refills the form from AppState.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2016-03-15", text(robotInfo, R.id.txt_birthday));
        robotInfo.findViewById(R.id.layout_relation).performClick();
        // Picks the relation at list position 1, which replaces the shown "dad".
        pick(1);
        assertEquals("爸爸", text(robotInfo, R.id.txt_relation));
        // Selecting the woman button is what makes the save send a sex, which is then checked as
        // "0".
        robotInfo.findViewById(R.id.txt_woman).performClick();
        nickName.setText("Bumble");
        robotInfo.findViewById(R.id.btn_confirm).performClick();
        AppHost.await("the success dialog", () -> LoginTest.dialogSaying("成功") != null);
        // The save lands in three places: birthday, sex and nickname on the robot, and the
        // relation on account 6 under the key "relation-7".
        assertEquals("2016-03-15", honey.keyValues.get("birthday"));
        assertEquals("爸爸", dad.keyValues.get("relation-7"));
        assertEquals("0", honey.keyValues.get("sex"));
        assertEquals("Bumble", honey.nickname);
    }

    @Test
    public void aRelationAnotherMemberHoldsIsRefused() {
        synchronized (store) {
            // Account 8 already holds the relation that pick(2) selects below, so the save is
            // expected to be refused.
            mum.keyValues.put("relation-7", "妈妈");
        }
        Activity robotInfo = open(options(), R.id.layout_robot);
        robotInfo.findViewById(R.id.layout_relation).performClick();
        pick(2);
        assertEquals("妈妈", text(robotInfo, R.id.txt_relation));
        robotInfo.findViewById(R.id.btn_confirm).performClick();
        AppHost.await("the fail dialog", () -> LoginTest.dialogSaying("失败") != null);
        assertEquals("设置失败：此关系已被使用", ShadowToast.getTextOfLatestToast());
        // A refused save leaves account 6's relation at its seeded value.
        assertEquals("dad", dad.keyValues.get("relation-7"));
        // The sex was not touched, so it was not sent.
        assertEquals("1", honey.keyValues.get("sex"));
    }

    @Test
    public void aSaveThatCannotBeSentShowsTheFailure() {
        Activity robotInfo = open(options(), R.id.layout_robot);
        EditText nickName = (EditText) robotInfo.findViewById(R.id.et_nick_name);
        AppHost.await("the robot online", nickName::isEnabled);
        // the network stays down: the app does not connect again
        OfflineHandler.enabled = false;
        StandIns.socketServer().dropConnections(6);
        AppHost.await("the connection lost", () -> SocketClient.getInstance().getState() != SocketClient.ConnectionState.CONNECTED);
        nickName.setText("Bumble");
        robotInfo.findViewById(R.id.btn_confirm).performClick();
        AppHost.await("the fail dialog", () -> LoginTest.dialogSaying("失败") != null);
        // The nickname is only stored when the save reaches the server, so it keeps its old value.
        assertEquals("Honey", honey.nickname);
    }

    @Test
    public void familyMembersAreShown() {
        // Nine members: eight in the slots, all nine on the "more" screen.
        synchronized (store) {
            // Seven accounts added to the two seeded members make nine.
            for (int i = 0; i < 7; i++) {
                String phone = "1370000000" + i;
                // Reuses an account with this phone if the store already has one, so a second
                // registration is never attempted.
                Store.Account a = store.find(phone) != null ? store.find(phone) : store.register(phone, Store.md5Hex("123456"));
                a.nickname = "Member" + i;
                honey.members.add(a.uid);
            }
        }
        Activity family = open(options(), R.id.layout_family);
        String shown = AppHost.texts(family);
        // AppHost.texts joins the screen's texts with newlines, so each member shows as the
        // nickname followed by the relation.
        assertTrue(shown, shown.contains("Dad\ndad\n"));
        assertTrue(shown, shown.contains("Mum\nmum\n"));
        // "More" is shown because nine members exceed the eight slots.
        assertEquals(View.VISIBLE, family.findViewById(R.id.txt_more).getVisibility());

        Activity more = open(family, R.id.txt_more);
        RecyclerView list = (RecyclerView) more.findViewById(R.id.recycler_view);
        assertEquals(9, list.getAdapter().getItemCount());
    }

    @Test
    public void theJoinCodeIsShownAndSharingNeedsWeChat() throws Exception {
        Activity addFamily = open(open(options(), R.id.layout_family), R.id.img_add);
        // The join code is filled in asynchronously, so the test waits for non-empty text before
        // it reads the code.
        AppHost.await("the join code", () -> text(addFamily, R.id.txt_join_code).length() > 0);
        assertEquals("JOIN7", text(addFamily, R.id.txt_join_code));
        Bitmap code = ((BitmapDrawable) ((ImageView) addFamily.findViewById(R.id.img_qr_code)).getDrawable()).getBitmap();
        // Copies the QR bitmap's ARGB pixels so ZXing can binarize and decode them.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The QR payload is the robot id and the join code joined by a colon.
        assertEquals("7:JOIN7", scanned);

        // No WeChat on this device.
        addFamily.findViewById(R.id.txt_share).performClick();
        AppHost.await("the toast", () -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noticeSettingsReachTheRobotAndTheServer() {
        Activity setting = open(options(), R.id.layout_setting);
        Switch call = (Switch) setting.findViewById(R.id.sw_call_notice);
        Switch watch = (Switch) setting.findViewById(R.id.sw_watch_notice);
        // The switches become enabled once the stored settings have arrived, so their checked
        // state is only read after that.
        AppHost.await("the stored settings", call::isEnabled);
        assertTrue(call.isChecked());
        assertTrue(watch.isChecked());

        call.performClick();
        AppHost.await("the server", () -> "false".equals(honey.keyValues.get("call-notice")));
        assertTrue(StandIns.robot(7).toString(), StandIns.robot(7).toString().contains("call=false"));
        assertFalse(call.isChecked());

        // With the robot off, nothing changes and the switch goes back.
        StandIns.robot(7).setOnline(false);
        watch.performClick();
        // A refused change flips the switch back to checked.
        AppHost.await("the refusal", () -> watch.isChecked());
        assertEquals("网络繁忙:-1", ShadowToast.getTextOfLatestToast());
        // The server keeps its stored value because the change was refused.
        assertEquals("true", honey.keyValues.get("watch-notice"));
    }
}
