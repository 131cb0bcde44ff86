/*
 * Shows a paged list of albums chosen by the launching intent's action: albums in a category, a
 * channel's top albums, or albums found by a title keyword. onCreate wires the views and the
 * pull-up listener, then calls loadFromIntent, which runs again for each further page and passes
 * the request to one of three loaders. The loaders share the page, loading and noMore fields. Each
 * one fetches a page off the main thread, adds one AlbumRowItem per album to the adapter, and on
 * an empty page adds an EndItem and stops further loads. Tapping a row opens MusicAudioActivity
 * with the album passed as JSON.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.raldalix.common.utils.LogUtils;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.google.gson.Gson;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AlbumBean;
import com.galrarel.honeybot.honeybotapplication.Model.Service.MusicResManager;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.AlbumRowItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.EndItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.adapter.SimpleAdapter;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

/**
 * 专辑列表界面
 * 需要支持下拉加载更多
 */
public class MusicAlbumActivity extends BaseActivity {

    private ImageView backView;
    private TextView titleView;
    private RecyclerView albumRecycler;

    private MaterialRefreshLayout refreshLayout;

    private SimpleAdapter adapter;

    /**
     * Next page number to request, starting at 1. It only moves forward after a page that has
     * albums, so a failed request asks for the same page again.
     */
    private int page = 1;
    /**
     * Set while a request is running, so a second pull cannot start a parallel request for the
     * same page.
     */
    private boolean loading = false;
    /**
     * Once true, no loader runs again and the load-more listener skips loadFromIntent.
     */
    private boolean noMore = false;
    /**
     * Read from the "categoryId" extra in onCreate and only passed on to MusicAudioActivity. It is
     * -1 when the extra is absent.
     */
    private long categoryId = -1;

    /**
     * Intent actions that loadFromIntent accepts. The category action reads "data" as a long; the
     * other two read it as a String.
     */
    private final String actionCategory = "categoryId";
    private final String actionAlbumMore = "albumMore";
    private final String actionAlbumSearchMore = "albumSearchMore";
    /**
     * Used both as the action and as an extra key of the intent sent to MusicAudioActivity, which
     * checks for this same "albumId" action.
     */
    private final String extraAlbumId = "albumId";

    private Gson gson;

    /**
     * 根据category加载相应的album
     *
     * @param categoryId 传入的分类id
     */
    private void loadByCategory(long categoryId) {
        // Both guards must pass. If a page is already loading or the list has already ended, this
        // call does nothing.
        if (!loading && !noMore) {
            loading = true;
            // The request is built inside flatMap after observeOn(io), so it runs on an io thread.
            // bindUntilEvent(DESTROY) ends the chain when the screen is destroyed, and the last
            // observeOn moves the callbacks to the main thread, where the adapter and views are
            // changed.
            Observable.just(true)
                    .observeOn(Schedulers.io())
                    .flatMap(input -> MusicResManager.getInstance().getAlbumsByCategory(categoryId, page))
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        loading = false;
                        // A null or empty page marks the end. Example: pages 1 and 2 each return
                        // albums and page becomes 3. Page 3 returns none, so noMore is set,
                        // load-more is switched off on the layout and an EndItem closes the list.
                        if (list != null && list.size() > 0) {
                            for (AlbumBean album : list) {
                                AlbumRowItem item = new AlbumRowItem(album, this);
                                item.setListener(itemListener);
                                adapter.addItem(item);
                            }
                            page++;
                            adapter.notifyChanged();
                        } else {
                            noMore = true;
                            refreshLayout.setLoadMore(false);
                            adapter.addItem(new EndItem());
                            adapter.notifyChanged();
                        }
                        // refreshLayout.f() is called on every outcome: more albums, the end of
                        // the list, or an error.
                        refreshLayout.f();
                    }, t -> {
                        // On error, loading is cleared but page and noMore are left as they were,
                        // so the next pull asks for the same page again.
                        refreshLayout.f();
                        loading = false;
                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-4");
                        LogUtils.e(logEnabled, localClassName, "error:-4:" + t.getMessage());
                    });
        }
    }

    /**
     * 获取更多的专辑
     */
    private void loadMoreAlbums(String channel) {
        // Same paging flow as loadByCategory, fetching a channel's top albums ten per page.
        if (!loading && !noMore) {
            loading = true;
            Observable.just(true)
                    .observeOn(Schedulers.io())
                    .flatMap(input -> MusicResManager.getInstance().getTopAlbums(channel, 10, page))
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        loading = false;
                        if (list != null && list.size() > 0) {
                            for (AlbumBean album : list) {
                                AlbumRowItem item = new AlbumRowItem(album, this);
                                item.setListener(itemListener);
                                adapter.addItem(item);
                            }
                            page++;
                            adapter.notifyChanged();
                        } else {
                            noMore = true;
                            refreshLayout.setLoadMore(false);
                            adapter.addItem(new EndItem());
                            adapter.notifyChanged();
                        }
                        refreshLayout.f();
                    }, t -> {
                        refreshLayout.f();
                        loading = false;
                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-4");
                        LogUtils.e(logEnabled, localClassName, "error:-4:" + t.getMessage());
                    });
        }
    }

    /**
     * 获取更多的相关专辑列表
     *
     * @param keyword 搜索的关键词
     */
    private void searchMoreAlbums(String keyword) {
        // Same paging flow again, matching albums by title ten per page.
        if (!loading && !noMore) {
            loading = true;
            Observable.just(true)
                    .observeOn(Schedulers.io())
                    .flatMap(input -> MusicResManager.getInstance().getAlbumsByTitle(keyword, 10, page))
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        loading = false;
                        if (list != null && list.size() > 0) {
                            for (AlbumBean album : list) {
                                AlbumRowItem item = new AlbumRowItem(album, this);
                                item.setListener(itemListener);
                                adapter.addItem(item);
                            }
                            page++;
                            adapter.notifyChanged();
                        } else {
                            noMore = true;
                            refreshLayout.setLoadMore(false);
                            adapter.addItem(new EndItem());
                            adapter.notifyChanged();
                        }
                        refreshLayout.f();
                    }, t -> {
                        refreshLayout.f();
                        loading = false;
                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-4");
                        LogUtils.e(logEnabled, localClassName, "error:-4:" + t.getMessage());
                    });
        }
    }

    /**
     * 根据传入参数，加载相应的数据
     */
    private void loadFromIntent() {
        // Without an action nothing loads and the title stays unset.
        if (getIntent() == null || getIntent().getAction() == null || getIntent().getAction().equals(""))
            return;
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // The title is set again on every call, because this method also runs for each further
            // page.
            titleView.setText(bundle.getString("title"));
            if (getIntent().getAction().equals(actionCategory)) {
                // The category action reads "data" as a long. The other two actions pass it on as
                // a String: the channel or the search keyword.
                loadByCategory(bundle.getLong("data"));
            } else if (getIntent().getAction().equals(actionAlbumMore)) {
                loadMoreAlbums(bundle.getString("data"));
            } else if (getIntent().getAction().equals(actionAlbumSearchMore)) {
                searchMoreAlbums(bundle.getString("data"));
            }
        }
    }

    /**
     * Opens the audio list for the tapped album. The whole AlbumBean goes as JSON under "data",
     * and MusicAudioActivity parses it back with Gson. This screen's categoryId is passed along
     * for that screen's play commands.
     */
    private AlbumRowItem.AlbumItemListener itemListener = item -> {
        Intent intent = new Intent(MusicAlbumActivity.this, MusicAudioActivity.class);
        intent.setAction(extraAlbumId);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra(extraAlbumId, item.data.albumUid);
        intent.putExtra("title", item.albumTitle);
        intent.putExtra("data", gson.toJson(item.data));
        startActivity(intent);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_album);
        // When needsEntryScreen is set, the screen closes before any view or adapter is initialised.
        if (AppState.needsEntryScreen) {
            finish();
            return;
        }
        backView = (ImageView) findViewById(R.id.img_back);
        titleView = (TextView) findViewById(R.id.tv_album_title);
        albumRecycler = (RecyclerView) findViewById(R.id.recycler_album);
        gson = new Gson();
        adapter = new SimpleAdapter();
        albumRecycler.setLayoutManager(new LinearLayoutManager(this));
        albumRecycler.setAdapter(adapter);
        backView.setOnClickListener(v -> finish());
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setShowArrow(false);
        refreshLayout.setShowProgressBg(false);
        refreshLayout.setWaveShow(false);
        refreshLayout.setLoadMore(true);
        // a only calls e() on the layout. b loads the next page through loadFromIntent unless the
        // list has ended.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void a(MaterialRefreshLayout materialRefreshLayout) {
                materialRefreshLayout.e();
            }

            @Override
            public void b(MaterialRefreshLayout materialRefreshLayout) {
                if (!noMore) {
                    loadFromIntent();
                }
            }
        });
        // Read before the first load. It is only used when a row is tapped.
        categoryId = getIntent().getLongExtra("categoryId", -1);
        loadFromIntent();
    }
}
