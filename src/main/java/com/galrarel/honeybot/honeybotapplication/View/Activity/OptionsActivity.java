/*
 * Shows the options menu. One shared click listener either finishes, opens another screen, or
 * starts the clear-data flow. On start it fills the user and robot names from AppState and adds up
 * the cache size on an io thread, then writes it into the txt_cache label on the main thread; on
 * resume it loads the user avatar. confirmClearData clears data through EaseHelper off the main
 * thread and then resets that same label, so a size computed in onStart can be replaced by the
 * fixed zero written after clearing.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.bumptech.glide.signature.StringSignature;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.raldalix.common.player.ImageTransforms;
import com.raldalix.common.utils.DensityUtils;
import com.raldalix.common.utils.FileUtils;
import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.SpUtils;
import com.raldalix.common.utils.StorageUtils;
import com.raldalix.dialog.alert.AlertDialog;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.EaseHelper;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;

import java.io.File;
import java.util.List;

public class OptionsActivity extends BaseActivity {

    /**
     * One listener serves every view registered in onCreate and dispatches on the view id; ids
     * without a case are ignored.
     */
    private View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.img_close:
                finish();
                break;

            case R.id.layout_user:
                startActivity(new Intent(this, UserInfoActivity.class));
                break;

            case R.id.layout_robot:
                startActivity(new Intent(this, RobotInfoActivity.class));
                break;

            case R.id.layout_robot_mng:
                startActivity(new Intent(this, ChangeRobotActivity.class));
                break;

            case R.id.layout_study_report:
                // The report screen opens only when FuncUtils.checkDefaultRobotSet returns true;
                // otherwise the click does nothing here.
                if (FuncUtils.checkDefaultRobotSet(this))
                    startActivity(new Intent(this, StudyReportActivity.class));
                break;

            case R.id.layout_family:
                startActivity(new Intent(this, FamilyActivity.class));
                break;

            case R.id.layout_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;

            case R.id.layout_ash_bin:
                confirmClearData();
                break;

        }
    };

    /**
     * Asks for confirmation and then clears all data through EaseHelper. No
     * dialog is shown unless the activity is resumed.
     */
    private void confirmClearData() {
        if (!isResumed) return;

        AlertDialog confirmDlg = new AlertDialog(this, -1);
        confirmDlg.setMessage(getString(R.string.activity_options_clean_data))
                .setCancelableOnTouchOutside(true).setCancelable(true)
                .setPositiveListener(dlg -> {
                    // onError is called before the background work starts and is paired with
                    // onDisconnected in the main-thread subscriber below.
                    onError();

                    // clearAllData runs on an io thread inside map, and the dialog is passed along
                    // the stream so the main-thread subscriber can dismiss it afterwards.
                    Observable.just(dlg).subscribeOn(Schedulers.io())
                            .map(dialog -> {
                                EaseHelper.getInstance().clearAllData();

                                return dialog;
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(dialog -> {

                                TextView ashText = (TextView) findViewById(R.id.txt_cache);
                                // The label is set to a fixed zero size rather than recomputed,
                                // using the same string resource and line break that onStart
                                // writes.
                                ashText.setText(getString(R.string.activity_options_clean_ash_bin) + "\n" + "0.000B");

                                onDisconnected();
                                dialog.dismiss();

                                // The success dialog is skipped if the activity left the resumed
                                // state while clearing ran, but the label update and dismissal
                                // above still happen.
                                if (!isResumed) return;
                                AlertDialog resDlg = new AlertDialog(OptionsActivity.this, -3);
                                resDlg.setMessage(getString(R.string.success)).setPositiveListener(Dialog::dismiss).show();
                            });

                }).setNegativeListener(Dialog::dismiss).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes before setContentView when AppState.needsEntryScreen is true, so no listeners are
        // attached.
        if (AppState.needsEntryScreen) {
            finish();
            return;
        }

        setContentView(R.layout.activity_options);

        findViewById(R.id.img_close).setOnClickListener(clickListener);
        findViewById(R.id.layout_user).setOnClickListener(clickListener);
        findViewById(R.id.layout_robot).setOnClickListener(clickListener);
        findViewById(R.id.layout_robot_mng).setOnClickListener(clickListener);
        findViewById(R.id.layout_study_report).setOnClickListener(clickListener);
        findViewById(R.id.layout_family).setOnClickListener(clickListener);
        findViewById(R.id.layout_setting).setOnClickListener(clickListener);
        findViewById(R.id.layout_ash_bin).setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AppState.currentUser != null && AppState.currentUser.avatar != null) {
            // Runs only when both currentUser and its avatar are non-null. Disk caching is off and
            // the signature comes from the stored long, so a new stored value gives a new cache
            // key and the avatar is loaded again even from the same address. With nothing stored,
            // the key is built from 0.
            Glide.with(this).load(AppState.currentUser.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .signature(new StringSignature("" + SpUtils.getInstance().getLong("SP_CUR_USER_HEAD_IMG_UUID", 0L)))
                    .placeholder(R.drawable.svg_default_head)
                    .transform(new ImageTransforms.CircleCropTransform(this))
                    .into((ImageView) findViewById(R.id.img_cur_user));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (AppState.currentUser != null && AppState.currentUser.nickName != null) {
            TextView nameText = (TextView) findViewById(R.id.txt_user_name);

            // The name ends up on one line, truncated at its end when too long; the last
            // setEllipsize call decides the final mode.
            nameText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            nameText.setSingleLine(true);
            nameText.setEllipsize(null);
            nameText.setEllipsize(TextUtils.TruncateAt.END);
            nameText.setText(AppState.currentUser.nickName);
        }

        if (AppState.currentRobot != null && AppState.currentRobot.nickName != null) {
            TextView robotNameText = (TextView) findViewById(R.id.txt_cur_robot_name);

            robotNameText.setText(AppState.currentRobot.nickName);
        }

        // bindUntilEvent(PAUSE) drops the result if the activity pauses before the size is ready,
        // and each onStart starts a fresh count.
        Observable.just(1).compose(bindUntilEvent(ActivityEvent.PAUSE))
                .subscribeOn(Schedulers.io())
                .map(unused -> {
                    // Sums the byte lengths of the listed cache files, counting a null list as
                    // zero, then adds EaseHelper's own cache size. For example, files of 1024 and
                    // 2048 bytes plus 512 from EaseHelper give 3584.
                    List<File> cacheList = FileUtils.listFiles(StorageUtils.getCacheDir());
                    long cacheSize = 0;

                    if (cacheList != null)
                        for (File f : cacheList)
                            cacheSize += f.length();

                    cacheSize += EaseHelper.getInstance().getCacheSize();

                    return cacheSize;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cacheSize -> {
                    // If listing or sizing fails, the label is not updated and the error is only
                    // logged with the ":-001:cacheSize:" tag.
                    String sizeStr = DensityUtils.formatSize(cacheSize);
                    TextView cacheText = (TextView) findViewById(R.id.txt_cache);
                    cacheText.setText(getString(R.string.activity_options_clean_ash_bin) + "\n" + sizeStr);
                }, thr -> LogUtils.e(logEnabled, localClassName, ":-001:cacheSize:" + thr.getMessage()));
    }

}
