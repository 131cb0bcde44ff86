/*
 * Waits for the join code to arrive before building the invite. The code comes from AccountManager
 * on an io thread, shows on the main thread as text and as a 480-pixel QR of "uid:joinCode", and
 * the share button sends that QR picture through WeChatShare. The busy dialog shows from onCreate
 * until the request ends.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.raldalix.common.utils.AppUtils;
import com.raldalix.common.utils.LogUtils;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.galrarel.honeybot.honeybotapplication.wxapi.WeChatShare;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Invites a family member: shows the current robot's join code as a QR of "uid:joinCode", which
 * BindActivity scans, and shares that picture to a WeChat friend.
 */
public class AddFamilyActivity extends BaseActivity {

    /**
     * Stays null until a join code has arrived and encoded, and also when QR encoding fails; until
     * then the share button does nothing.
     */
    private Bitmap codeImage;
    private WeChatShare wxApi;

    private View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.img_arrow_back:
                finish();
                break;
            case R.id.txt_share:
                if (codeImage == null) break;
                // Checks for the WeChat package first, so a phone without WeChat gets a toast
                // instead of a share call.
                if (!AppUtils.isAppInstalled(this, "com.tencent.mm"))
                    FuncUtils.showToast(getString(R.string.activity_add_family_no_wei_chat));
                else
                    wxApi.shareImage(codeImage, 2.0F, 10, 0);
                break;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity.onCreate has already started EntryActivity in this case; returning here
        // skips the layout and wxApi, which is why onDestroy checks wxApi for null.
        if (AppState.needsEntryScreen) {
            finish();
            return;
        }
        setContentView(R.layout.activity_add_family);
        findViewById(R.id.img_arrow_back).setOnClickListener(clickListener);
        findViewById(R.id.txt_share).setOnClickListener(clickListener);
        wxApi = new WeChatShare(this, "YOUR_WECHAT_APP_ID");

        // Read before the request so the QR holds the robot that was current when the screen
        // opened, even if AppState.currentRobot changes while the request is out.
        final int robotUid = AppState.currentRobot.uid;
        onError();
        // Bound to DESTROY so the result never reaches views of a finished screen; onError just
        // above shows the busy dialog, and both result paths hide it with onDisconnected.
        AccountManager.getJoinCode()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(joinCode -> {
                    onDisconnected();
                    if (joinCode != null) {
                        ((TextView) findViewById(R.id.txt_join_code)).setText(joinCode);
                        // With robot uid 1024 and join code "ab12", the encoded text is
                        // "1024:ab12", which BindActivity splits at the first colon.
                        codeImage = qrCode(robotUid + ":" + joinCode, 480);
                        ((ImageView) findViewById(R.id.img_qr_code)).setImageBitmap(codeImage);
                    } else {
                        // The ":-0", ":-1" and ":-2" suffixes tell apart a null code, a failed
                        // request and a failed encoding.
                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-0");
                    }
                }, throwable -> {
                    onDisconnected();
                    FuncUtils.showToast(getString(R.string.internet_busy) + ":-1");
                    LogUtils.e(logEnabled, localClassName, ":-1:" + throwable.getMessage());
                });
    }

    private Bitmap qrCode(String text, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            // Builds the picture row by row: index y*size+x, so size 480 gives 230400 ARGB pixels,
            // black where the matrix bit is set and white elsewhere.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++)
                for (int x = 0; x < size; x++)
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            LogUtils.e(logEnabled, localClassName, ":-2:" + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wxApi != null)
            wxApi.release();
    }
}
