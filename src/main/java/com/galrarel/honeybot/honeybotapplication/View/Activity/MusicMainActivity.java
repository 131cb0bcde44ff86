/*
 * Serves as the entry screen of the music section, showing a banner and a list of categories that
 * onCreate fetches with two independent WebApi requests. Banner images and their link URLs are
 * kept in two parallel lists, so a clicked banner position maps to its URL, which opens in
 * WebActivity. Tapping a category opens MusicDetailActivity with that category under the "SPECIAL"
 * extra.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raldalix.Web.WebActivity;
import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.DensityUtils;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.BannerBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.CategoryBean;
import com.galrarel.honeybot.honeybotapplication.Model.account.WebApi;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.SpacesItemDecoration;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.CategoryRowItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.adapter.SimpleAdapter;
import com.galrarel.honeybot.honeybotapplication.View.widget.BannerLayout;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MusicMainActivity extends BaseActivity {

    private SimpleAdapter adapter;

    private BannerLayout banner;
    /**
     * bannerUrls and bannerPics are filled together, with the same index for the same banner, and
     * stay null until the banner request returns a non-empty list.
     */
    private ArrayList<String> bannerUrls;
    private ArrayList<String> bannerPics;

    private View.OnClickListener backClickListener = v -> {
        // The only click source here is the back arrow, and any other id is ignored.
        switch (v.getId()) {
            case R.id.img_arrow_back:
                finish();
                break;
            default:
                break;
        }
    };

    private CategoryRowItem.CategoryItemListener categoryClickListener = new CategoryRowItem.CategoryItemListener() {
        @Override
        public void onCategoryClick(CategoryBean bean) {
            LogUtils.i(logEnabled, localClassName, "clickCategoryBean:\n" + bean.toString());
            Intent intent = new Intent(MusicMainActivity.this, MusicDetailActivity.class);
            intent.putExtra("SPECIAL", bean);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When needsEntryScreen is set, the activity finishes before any layout or request is set up.
        if (AppState.needsEntryScreen) {
            finish();
        } else {
            setContentView(R.layout.activity_music_main);
            findViewById(R.id.img_arrow_back).setOnClickListener(backClickListener);

            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new SpacesItemDecoration(
                    DensityUtils.dp2px(this, 8.0F)));
            adapter = new SimpleAdapter();
            recyclerView.setAdapter(adapter);

            banner = (BannerLayout) findViewById(R.id.banner);
            // Clicks index bannerUrls by the clicked image's position, which works because the
            // images and URLs were added in the same loop.
            banner.setOnBannerItemClickListener(position -> {
                //直接进行跳转
                String url = bannerUrls.get(position);
                // Null, empty and the literal text "null" are skipped, so a banner without a link
                // does nothing when clicked.
                if (url != null && url.length() != 0 && !url.equals("null")) {
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("WebActivity-URL", bannerUrls.get(position));
                    startActivity(intent);
                }
            });

            // The banner and category requests may finish in either order. Each delivers on the
            // main thread and is dropped once the activity is destroyed.
            WebApi.getMusicBanners()
                    .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        // A null or empty list leaves the banner without images and both URL lists
                        // unset.
                        if (list != null && list.size() > 0) {
                            bannerUrls = new ArrayList<>();
                            bannerPics = new ArrayList<>();
                            for (BannerBean bean : list) {
                                bannerPics.add(bean.pic);
                                bannerUrls.add(bean.url);
                            }
                            // Images are handed to the banner only after both lists are complete,
                            // so every clickable position has its URL.
                            banner.setViewUrls(bannerPics);
                        }
                    }, error -> {
                        // The "-3" and "-4" suffixes in the toasts and logs tell a banner failure
                        // from a category failure.
                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-3");
                        LogUtils.e(logEnabled, localClassName, "error:-3:" + error.getMessage());
                    });

            WebApi.getCategories()
                    .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        // Each category becomes one row with the shared click listener, and the
                        // adapter is redrawn once after all rows are added.
                        if (list != null && list.size() > 0) {
                            for (CategoryBean bean : list) {
                                CategoryRowItem item = new CategoryRowItem(bean, this);
                                adapter.addItem(item);
                                item.setListener(categoryClickListener);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }, error -> {
                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-4");
                        LogUtils.e(logEnabled, localClassName, "error:-4:" + error.getMessage());
                    });
        }
    }
}
