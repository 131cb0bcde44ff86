/*
 * Exercises the options screen and the user-info screens reached from Home against account 6 in
 * the StandIns store, checking both what the screens show and what the store then holds. Each test
 * logs in afresh through options() and open, which tap a view and take the activity that tap
 * started. pick chooses an item in the latest dialog's list. The fields capture the account's
 * nickname, avatar URL and sex when the instance is built, and restore writes them back under the
 * store's lock after closing the screens, because the tests change the shared account.
 * changeAvatar fakes the gallery and the system crop screen so that two tests can drive the avatar
 * upload.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.PathConfig;
import com.raldalix.common.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandIns;
import standin.Store;

/** Options, the cache, and the user's own nickname, avatar and sex, from Home. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * JUnit builds a new instance for each test, so these values are read just before each test
     * and give restore what to put back.
     */
    private final Store.Account dad = StandIns.store().account(6);
    private final String nickName = dad.nickname;
    private final String avatarUrl = dad.avatarUrl;
    private final int sex = dad.sex;

    @After
    public void restore() {
        AppHost.closeAll();
        synchronized (StandIns.store()) {
            dad.nickname = nickName;
            dad.avatarUrl = avatarUrl;
            dad.sex = sex;
        }
    }

    /** Home's options with freshly loaded account data. */
    private static Activity options() {
        // A fresh login, then Home's option icon.
        return open(AppHost.start(AppHost.PHONE, AppHost.PASSWORD), R.id.img_option);
    }

    /**
     * Package-private so other tests can share it; taps viewId and returns the activity that tap
     * started, through AppHost.next.
     */
    static Activity open(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        return AppHost.next(from);
    }

    static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    static void pick(int position) {
        // Clicks the item at this zero-based position in the listView of the most recently shown
        // dialog, so pick(1) is the second item.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(position);
    }

    @Test
    public void optionsShowTheAccountAndClearTheCache() throws Exception {
        // A 3 KB file in the voice directory makes the cache non-empty before the options screen
        // measures it.
        File voice = new File(StorageUtils.getVoiceDir(), "old_voice.wav");
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[3 * 1024]);
        }
        Activity options = options();
        assertEquals("Dad", text(options, R.id.txt_user_name));
        assertEquals("Honey", text(options, R.id.txt_cur_robot_name));
        // The cache text carries its size after a newline, so the newline's presence means the
        // size has been filled in; that second line must not read "0B".
        AppHost.await("the cache size", () -> text(options, R.id.txt_cache).contains("\n"));
        assertNotEquals("0B", text(options, R.id.txt_cache).split("\n")[1]);

        options.findViewById(R.id.layout_ash_bin).performClick();
        // Confirms the clear-cache dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        // After clearing, the size line reads "0.000B" and the voice file written above must be
        // gone.
        AppHost.await("the cache cleared", () -> text(options, R.id.txt_cache).endsWith("\n0.000B"));
        assertFalse(voice.exists());
    }

    @Test
    public void nicknameIsChangedOnTheServer() {
        // Options, then the user screen, then the nickname editor.
        Activity edit = open(open(options(), R.id.layout_user), R.id.layout_nick_name);
        EditText name = (EditText) edit.findViewById(R.id.et_nickname);
        assertEquals("Dad", name.getText().toString());

        // An empty name is ignored: nothing is sent and the screen stays.
        name.setText("");
        // Keeps the latest dialog from before the tap, so any dialog the empty name raised would
        // make the comparison below fail.
        Dialog before = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.btn_confirm).performClick();
        AppHost.await("the ignored tap", () -> true);
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals("Dad", dad.nickname);

        name.setText("Papa");
        edit.findViewById(R.id.btn_confirm).performClick();
        // Success shows as a new dialog that has a txt_ok button; tapping it must finish the
        // editor.
        AppHost.await("the success dialog", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok) != null);
        assertEquals("Papa", dad.nickname);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        assertTrue(edit.isFinishing());
    }

    /**
     * From the user screen: the avatar row, the gallery hands back a 600x400 picture and the
     * system's crop screen answers with resultCode (having written a 300x300 crop when it is OK).
     */
    private static Activity changeAvatar(int resultCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers an activity that answers the crop action for image data, so the app's crop
        // intent resolves to a handler in the test package manager.
        ComponentName cropper = new ComponentName("com.android.camera", "com.android.camera.CropImage");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cropper);
        IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
        crop.addCategory(Intent.CATEGORY_DEFAULT);
        crop.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cropper, crop);

        Activity userInfo = open(options(), R.id.layout_user);
        userInfo.findViewById(R.id.img_cur_user).performClick();
        pick(1);
        ShadowActivity.IntentForResult picker = shadowOf(userInfo).getNextStartedActivityForResult();
        assertEquals("image/*", picker.intent.getType());
        File picked = new File(userInfo.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the gallery request with the URI of a 600x400 PNG.
        shadowOf(userInfo).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult cropping = shadowOf(userInfo).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", cropping.intent.getAction());
        // The crop request asks for an output 300 wide.
        assertEquals(300, cropping.intent.getIntExtra("outputX", 0));
        if (resultCode == Activity.RESULT_OK) {
            Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            cropped.eraseColor(Color.RED);
            // On RESULT_OK, writes a red 300x300 JPEG to the URI that the crop intent names in
            // EXTRA_OUTPUT, standing in for the crop screen's output.
            Uri output = cropping.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The crop result carries no data intent, so only resultCode separates the OK case from
        // the cancelled one.
        shadowOf(userInfo).receiveResult(cropping.intent, resultCode, null);
        return userInfo;
    }

    @Test
    public void avatarIsUploadedAndServed() throws Exception {
        changeAvatar(Activity.RESULT_OK);
        // Waits until the store's avatar URL differs from the one captured when the test began;
        // the success toast reads "成功".
        AppHost.await("the upload", () -> !avatarUrl.equals(dad.avatarUrl));
        AppHost.await("the success toast", () -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        // The app's current user must carry the same new URL.
        assertEquals(dad.avatarUrl, AppState.currentUser.avatar);

        // Fetches the new URL over HTTP and requires a 300x300 image, which is the crop's size and
        // not the 600x400 picture.
        HttpURLConnection served = (HttpURLConnection) new URL(dad.avatarUrl).openConnection();
        assertEquals(200, served.getResponseCode());
        try (InputStream in = served.getInputStream()) {
            Bitmap avatar = BitmapFactory.decodeStream(in);
            assertEquals(300, avatar.getWidth());
            assertEquals(300, avatar.getHeight());
        }
    }

    @Test
    public void aCancelledCropUploadsNothing() throws Exception {
        // A crop left from an earlier change is not sent again.
        File left = new File(PathConfig.getCutHeadPhotoPath());
        // Creates the crop file's directory, then writes a 300x300 JPEG there, so a cancelled crop
        // that sent the file anyway would change the URL.
        left.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(left)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        changeAvatar(Activity.RESULT_CANCELED);
        // Lets two seconds of wall clock pass so that an upload, if one were started, has time to
        // change the store before the checks.
        long end = System.currentTimeMillis() + 2000;
        AppHost.await("an upload, if one were started", () -> System.currentTimeMillis() >= end);
        assertEquals(avatarUrl, dad.avatarUrl);
        // No toast at all may have been shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sexIsSetOnTheServer() {
        Activity userInfo = open(options(), R.id.layout_user);
        // The account starts as "男"; the third dialog item sets it to "女", and the store's sex
        // becomes 0.
        assertEquals("男", text(userInfo, R.id.txt_user_sex));
        userInfo.findViewById(R.id.layout_user_sex).performClick();
        pick(2);
        AppHost.await("the new sex", () -> "女".equals(text(userInfo, R.id.txt_user_sex)));
        assertEquals(0, dad.sex);
    }
}
