/*
 * Shows up to eight family members from AppState.userList in fixed avatar, nickname and relation
 * slots of the layout. A more button leads to MoreFamilyMemberActivity, and an add button leads to
 * AddFamilyActivity. The slots are filled once in onCreate, so changes to AppState.userList appear
 * only when the activity is created again. Entering and leaving are reported to AccountManager as
 * FAMILY_MEMEBER IN and OUT.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.raldalix.common.player.ImageTransforms;
import com.raldalix.common.utils.SpUtils;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.UserBean;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.AppState;

public class FamilyActivity extends BaseActivity {

    private View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.img_arrow_back:
                finish();
                break;
            case R.id.img_add:
                Intent intent = new Intent(FamilyActivity.this, AddFamilyActivity.class);
                startActivity(intent);
                break;
            case R.id.txt_more:
                Intent intent1 = new Intent(FamilyActivity.this, MoreFamilyMemberActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    };

    /**
     * The three arrays line up by index and hold eight slots each. showFamilyMembers never reads past
     * index 7.
     */
    private int[] avatarIds = {R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4, R.id.img_5, R.id.img_6, R.id.img_7, R.id.img_8};
    private int[] nickNameIds = {R.id.txt_nick_name_1, R.id.txt_nick_name_2, R.id.txt_nick_name_3, R.id.txt_nick_name_4
            , R.id.txt_nick_name_5, R.id.txt_nick_name_6, R.id.txt_nick_name_7, R.id.txt_nick_name_8};
    private int[] relationIds = {R.id.txt_relation_1, R.id.txt_relation_2, R.id.txt_relation_3, R.id.txt_relation_4
            , R.id.txt_relation_5, R.id.txt_relation_6, R.id.txt_relation_7, R.id.txt_relation_8};

    /**
     * Assigned in onCreate before showFamilyMembers runs, and that method only ever makes it
     * visible.
     */
    private View moreButton;

    /**
     * Example: ten members give num 8 and a visible more button, while five members fill slots 1
     * to 5 and leave the rest as the layout defines them. Each filled slot's avatar is made
     * visible. Nickname and relation views are shown only when their text is non-empty.
     */
    private void showFamilyMembers() {
        final int num = Math.min(AppState.userList.size(), 8);
        if (AppState.userList.size() > 8) {
            moreButton.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < num; i++) {
            UserBean bean = AppState.userList.get(i);
            ImageView imageView = (ImageView) findViewById(avatarIds[i]);
            TextView nickName = (TextView) findViewById(nickNameIds[i]);
            TextView relation = (TextView) findViewById(relationIds[i]);
            imageView.setVisibility(View.VISIBLE);
            if (bean.uid == AppState.currentUser.uid) {
                // The current user's avatar skips the disk cache and is keyed by the stored
                // SP_CUR_USER_HEAD_IMG_UUID number. When that number changes, Glide loads the
                // image again instead of reusing a cached copy.
                Glide.with(this).load(bean.avatar).diskCacheStrategy(DiskCacheStrategy.NONE).signature(new StringSignature(SpUtils.getInstance().getLong("SP_CUR_USER_HEAD_IMG_UUID", 0L) + "")).placeholder(R.drawable.svg_default_head).transform(new ImageTransforms.CircleCropTransform(this)).into(imageView);
            } else {
                // Other members' avatars use Glide's default caching.
                Glide.with(this).load(bean.avatar).placeholder(R.drawable.svg_default_head).transform(new ImageTransforms.CircleCropTransform(this)).into(imageView);
            }
            if (bean.nickName.length() != 0) {
                nickName.setVisibility(View.VISIBLE);
                nickName.setText(bean.nickName);
            }
            if (bean.relation.length() != 0) {
                relation.setVisibility(View.VISIBLE);
                relation.setText(bean.relation);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppState.needsEntryScreen) {
            finish();
        } else {
            setContentView(R.layout.activity_family);
            findViewById(R.id.img_arrow_back).setOnClickListener(clickListener);
            findViewById(R.id.img_add).setOnClickListener(clickListener);
            moreButton = findViewById(R.id.txt_more);
            moreButton.setOnClickListener(clickListener);
            AccountManager.reportApkBehavior(this, "FAMILY_MEMEBER", "IN");
            // Skipped for a null or empty list, so every slot keeps its layout state.
            if (AppState.userList != null && AppState.userList.size() > 0)
                showFamilyMembers();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the "IN" report in onCreate, which runs under the same needsEntryScreen condition.
        if (!AppState.needsEntryScreen)
            AccountManager.reportApkBehavior(this, "FAMILY_MEMEBER", "OUT");
    }
}
