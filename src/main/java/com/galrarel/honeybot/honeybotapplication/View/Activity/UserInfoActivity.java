/*
 * Shows and edits the signed-in user's profile, kept in the shared AppState.currentUser. onStart
 * draws the avatar, nickname and sex, and one click listener sends taps to pickers, other screens
 * or the logout dialog. A new avatar comes back from the image picker in onActivityResult, which
 * leaves the cropped file at PathConfig.getCutHeadPhotoPath(). updateHeadImage then uploads that
 * same file and, on success, redraws it. Sex changes, the upload and logout run as RxJava chains
 * on the io scheduler, with results handled on the main thread; each starts with onError() and
 * calls onDisconnected() in every result callback.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.raldalix.common.player.ImageTransforms;
import com.raldalix.common.utils.DensityUtils;
import com.raldalix.common.utils.ImagePicker;
import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.SpUtils;
import com.raldalix.dialog.alert.AlertDialog;
import com.raldalix.dialog.list.ListDialog;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.Model.account.WebApi;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.EaseHelper;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.galrarel.honeybot.honeybotapplication.config.PathConfig;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserInfoActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When AppState.needsEntryScreen is set, the activity finishes before any layout is inflated.
        // Android then skips onStart, so its findViewById calls never run without the layout.
        if (AppState.needsEntryScreen)
        {
            finish();
            return;
        }
        // setContentView must come before the findViewById calls below, which would otherwise
        // return null. buttonClickListener is already set here because field initializers run
        // during construction, before onCreate.
        setContentView(R.layout.activity_user_info);
        findViewById(R.id.img_cur_user).setOnClickListener(buttonClickListener);
        findViewById(R.id.img_arrow_back).setOnClickListener(buttonClickListener);
        findViewById(R.id.layout_nick_name).setOnClickListener(buttonClickListener);
        findViewById(R.id.layout_user_sex).setOnClickListener(buttonClickListener);
        findViewById(R.id.layout_change_psw).setOnClickListener(buttonClickListener);
        findViewById(R.id.layout_log_out).setOnClickListener(buttonClickListener);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // This runs each time the screen returns to the foreground, so a nickname saved in
        // EditNickNameActivity shows up on return. The Glide signature comes from the stored
        // avatar stamp, which defaults to 0 when none was saved. With the disk cache off, a
        // changed stamp makes Glide load the avatar fresh instead of reusing the bitmap cached
        // under the old key.
        if (AppState.currentUser != null && AppState.currentUser.avatar != null)
        {
            Glide.with(this)
                    .load(AppState.currentUser.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .signature(new StringSignature("" + SpUtils.getInstance().getLong("SP_CUR_USER_HEAD_IMG_UUID", 0L)))
                    .placeholder(R.drawable.svg_default_head)
                    .transform(new ImageTransforms.CircleCropTransform(this))
                    .into((ImageView) findViewById(R.id.img_cur_user));
        }
        if (AppState.currentUser != null && AppState.currentUser.nickName != null)
        {
            TextView userName = (TextView) findViewById(R.id.txt_nick_name);
            userName.setText(AppState.currentUser.nickName);
            // TextView marquee scrolling only runs while the view is selected, so a long
            // single-line name can scroll if the layout asks for a marquee.
            userName.setSingleLine();
            userName.setSelected(true);
        }
        // A sex of -1 leaves the layout's text untouched; 0 shows woman and any other value shows
        // man, matching the 1 and 0 that showSexDialog sends.
        if (AppState.currentUser != null && AppState.currentUser.sex != -1)
        {
            TextView sex = (TextView) findViewById(R.id.txt_user_sex);
            sex.setText(AppState.currentUser.sex == 0 ? getString(R.string.woman) : getString(R.string.man));
        }
    }

    private void updateHeadImage()
    {
        onError();
        // bindUntilEvent(DESTROY) drops the result if the activity is destroyed first, so the
        // callbacks below do not call findViewById on a destroyed screen.
        WebApi.uploadUserHeadPhoto(PathConfig.getCutHeadPhotoPath())
                .compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>()
                {
                    @Override
                    public void call(Boolean result)
                    {
                        onDisconnected();
                        // A null or false result is failure -4, and a thrown error is -5; the
                        // suffix in the toast and log is the only difference between them. On
                        // success the stamp becomes the current time in milliseconds. That changes
                        // the Glide signature here and in later onStart calls, so the new file is
                        // shown instead of the cached old image.
                        if (result != null && result)
                        {
                            SpUtils.getInstance().putLong("SP_CUR_USER_HEAD_IMG_UUID", System.currentTimeMillis());
                            // The local crop file is drawn directly; AppState.currentUser.avatar
                            // is not changed here.
                            Glide.with(UserInfoActivity.this)
                                    .load(PathConfig.getCutHeadPhotoPath())
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .placeholder(R.drawable.svg_default_head)
                                    .signature(new StringSignature("" + SpUtils.getInstance().getLong("SP_CUR_USER_HEAD_IMG_UUID", 0L)))
                                    .transform(new ImageTransforms.CircleCropTransform(UserInfoActivity.this))
                                    .into((ImageView) findViewById(R.id.img_cur_user));

                            FuncUtils.showToast(getString(R.string.success));
                        }
                        else
                        {
                            FuncUtils.showToast(getString(R.string.internet_busy) + ":-4");
                            LogUtils.e(logEnabled, localClassName, ":-4:");
                        }
                    }
                }, new Action1<Throwable>()
                {
                    @Override
                    public void call(Throwable throwable)
                    {
                        onDisconnected();
                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-5");
                        LogUtils.e(logEnabled, localClassName, ":-5:" + throwable.getMessage());
                    }
                }, new Action0()
                {
                    @Override
                    public void call()
                    {

                    }
                });
    }

    /**
     * Shows the sex picker. Item 0 is the "sex" heading, item 1 is man and
     * item 2 is woman.
     */
    private void showSexDialog()
    {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.sex));
        list.add(getString(R.string.man));
        list.add(getString(R.string.woman));
        new ListDialog(this, -1)
                .setItems(list)
                .setItemClickListener(new ListDialog.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(ListDialog dialog, View view, final int position, String text)
                    {
                        // Tapping the heading returns without dismissing, so the dialog stays
                        // open. Position 1 maps to sex 1 and position 2 to sex 0, the values
                        // onStart reads.
                        if (position == 0)
                        {
                            return;
                        }
                        onError();
                        final int sex = position == 1 ? 1 : 0;
                        // The dialog is dismissed right after subscribing, without waiting for the
                        // result. AppState.currentUser.sex and the label change only after a true
                        // result, so a failure (-0 for false, -1 for an error) leaves the old
                        // value shown.
                        AccountManager.setUserSex(sex)
                                .compose(UserInfoActivity.this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>()
                                {
                                    @Override
                                    public void call(Boolean result)
                                    {
                                        onDisconnected();
                                        if (result != null && result)
                                        {
                                            AppState.currentUser.sex = sex;
                                            ((TextView) findViewById(R.id.txt_user_sex)).setText(sex == 0 ? getString(R.string.woman) : getString(R.string.man));
                                        }
                                        else
                                        {
                                            FuncUtils.showToast(getString(R.string.internet_busy) + ":-0");
                                        }
                                    }
                                }, new Action1<Throwable>()
                                {
                                    @Override
                                    public void call(Throwable throwable)
                                    {
                                        onDisconnected();
                                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-1");
                                        LogUtils.e(logEnabled, localClassName, ":-1:" + throwable.getMessage());
                                    }
                                });

                        dialog.dismiss();
                    }
                })
                .show();

    }

    // 显示头像选择方式
    private void showHeadPhotoDialog()
    {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.activity_user_info_set_head_photo));
        list.add(getString(R.string.activity_user_info_select_head_pic));

        new ListDialog(this, -1)
                .setItems(list)
                .setItemClickListener(new ListDialog.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(ListDialog dialog, View view, int position, String text)
                    {
                        // Item 0 is a heading: tapping it returns and keeps the dialog open. Item
                        // 1 opens ImagePicker, whose result arrives in onActivityResult.
                        if (position == 0)
                        {
                            return;
                        }
                        if (position == 1)
                        {
                            ImagePicker.openPicker(UserInfoActivity.this);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showLogoutDialog()
    {
        // When the activity is not resumed the click is ignored and no dialog appears.
        if (isResumed)
        {
            new AlertDialog(this)
                    .setMessage(getString(R.string.activity_user_info_logout_txt))
                    .setCancelable(true)
                    .setCancelableOnTouchOutside(true)
                    .setIcon(R.drawable.activity_user_info_log_out_active, DensityUtils.dpToPx(this, 50.0F))
                    .setPositiveListener(new AlertDialog.OnButtonClickListener()
                    {
                        @Override
                        public void onClick(final Dialog dialog)
                        {
                            // The confirm dialog stays open while the chain runs and is dismissed
                            // only in its result or error callback.
                            onError();
                            // Order: report ACCOUNT_LOGIN_OUT, then AccountManager.logout(), then
                            // EaseHelper logout. Both Func1 steps ignore the Boolean they
                            // receive, so a false from an earlier step does not change which call
                            // comes next.
                            AccountManager.reportApkBehaviorResult(UserInfoActivity.this, "ACCOUNT_LOGIN_OUT", "OUT")
                                    .flatMap(new Func1<Boolean, Observable<Boolean>>()
                                    {
                                        @Override
                                        public Observable<Boolean> call(Boolean aBoolean)
                                        {
                                            return AccountManager.logout();
                                        }
                                    })
                                    .flatMap(new Func1<Boolean, Observable<Boolean>>()
                                    {
                                        @Override
                                        public Observable<Boolean> call(Boolean aBoolean)
                                        {
                                            return EaseHelper.getInstance().logout();
                                        }
                                    })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Boolean>()
                                    {
                                        @Override
                                        public void call(Boolean result)
                                        {
                                            onDisconnected();
                                            dialog.dismiss();
                                            // Only the Boolean from the final EaseHelper logout
                                            // decides between goLogin() and the -2 toast. An error
                                            // from any step stops the chain there and lands in the
                                            // -3 handler.
                                            if (result != null && result)
                                            {
                                                goLogin();
                                            }
                                            else
                                            {
                                                FuncUtils.showToast(getString(R.string.internet_busy) + ":-2");
                                                LogUtils.e(logEnabled, localClassName, ":-2:");
                                            }
                                        }
                                    }, new Action1<Throwable>()
                                    {
                                        @Override
                                        public void call(Throwable throwable)
                                        {
                                            onDisconnected();
                                            dialog.dismiss();
                                            FuncUtils.showToast(getString(R.string.internet_busy) + ":-3");
                                            LogUtils.e(logEnabled, localClassName, ":-3:" + throwable.getMessage());
                                        }
                                    });

                        }
                    })
                    .setNegativeListener(new AlertDialog.OnButtonClickListener()
                    {
                        @Override
                        public void onClick(Dialog dialog)
                        {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // handleResult runs for every result, not only crops, and the bitmap it returns is used
        // only in the log line below. Its last argument is the same crop path that updateHeadImage
        // uploads.
        Bitmap bitmap = ImagePicker.handleResult(this, requestCode, 0, data, 1, 1, 300, 300, true, PathConfig.getCutHeadPhotoPath());
        LogUtils.i(logEnabled, localClassName, "requestCode:"+ requestCode + ",resultCode:"+ resultCode +"," + (bitmap != null));

        // A finished crop (request code 3) starts the upload of the file at the crop path.
        if (requestCode == ImagePicker.REQUEST_CROP && resultCode == RESULT_OK)
        {
            updateHeadImage();
        }
    }

    /**
     * One listener serves all six views wired in onCreate and dispatches on the view id; an
     * unlisted id does nothing.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.img_cur_user:
                    showHeadPhotoDialog();
                    break;
                case R.id.img_arrow_back:
                    finish();
                    break;
                case R.id.layout_nick_name:
                    // Nickname and password are edited in their own activities; onStart redraws
                    // the nickname when this screen comes back.
                    startActivity(new Intent(UserInfoActivity.this, EditNickNameActivity.class));
                    break;
                case R.id.layout_user_sex:
                    showSexDialog();
                    break;
                case R.id.layout_change_psw:
                    startActivity(new Intent(UserInfoActivity.this, ChangePswActivity.class));
                    break;
                case R.id.layout_log_out:
                    showLogoutDialog();
                    break;
            }
        }
    };
}
