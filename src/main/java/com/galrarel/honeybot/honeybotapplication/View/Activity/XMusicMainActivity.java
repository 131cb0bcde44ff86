/*
 * Builds a music home screen in one RecyclerView: a category header at the top, then a HOTTEST and
 * a LATEST album section. Each part is put in the adapter at once as an empty item. It is filled,
 * and given its listener, when its MusicResManager request returns on the main thread. The
 * listeners turn clicks into Intents for MusicAlbumActivity, MusicAudioActivity or
 * MusicSearchActivity, carrying ids, titles and data as extras.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.raldalix.common.utils.LogUtils;
import com.google.gson.Gson;
import com.galrarel.honeybot.honeybotapplication.Model.Service.MusicResManager;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.ScreenConfig;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.adapter.SimpleAdapter;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.AlbumItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.AlbumListItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.CategoryItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.MusicHeadItem;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

public class XMusicMainActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * Created with the instance, so it exists before onCreate. The header and both sections all
     * live in this one adapter.
     */
    private final SimpleAdapter adapter = new SimpleAdapter();
    /**
     * Section items are created on first use and reused after that.
     */
    AlbumListItem hottestSection;
    AlbumListItem latestSection;
    /**
     * Actions set on outgoing Intents, one for each kind of click.
     */
    private final String categoryAction = "categoryId";
    private final String albumMoreAction = "albumMore";
    private final String albumAction = "albumId";
    /**
     * Set in onCreate before any loader runs, so it exists by the time onAlbumClick can fire.
     */
    private Gson gson;

    private MusicHeadItem.MusicHeadListener categoryListener = new MusicHeadItem.MusicHeadListener() {
        @Override
        public void onCancel() {
            XMusicMainActivity.this.finish();
        }

        @Override
        public void onCategoryClick(CategoryItem item) {
            Intent intent = new Intent(XMusicMainActivity.this, MusicAlbumActivity.class);
            intent.setAction(categoryAction);
            // The category uid goes into both the categoryId and the data extras.
            intent.putExtra("categoryId", item.uid);
            intent.putExtra("data", item.uid);
            intent.putExtra("title", item.name);
            startActivity(intent);
        }

        @Override
        public void onSearchClick(MusicHeadItem item) {
            Intent intent = new Intent(XMusicMainActivity.this, MusicSearchActivity.class);
            startActivity(intent);
        }
    };

    private AlbumListItem.AlbumListListener albumListener = new AlbumListItem.AlbumListListener() {
        @Override
        public void onMoreClick(AlbumListItem item) {
            Intent intent = new Intent(XMusicMainActivity.this, MusicAlbumActivity.class);
            intent.setAction(albumMoreAction);
            // The section's sortType is passed as data, so the album screen receives HOTTEST or
            // LATEST.
            intent.putExtra("data", item.sortType);
            intent.putExtra("title", item.title);
            startActivity(intent);
        }

        @Override
        public void onAlbumClick(AlbumItem item) {
            Intent intent = new Intent(XMusicMainActivity.this, MusicAudioActivity.class);
            intent.setAction(albumAction);
            intent.putExtra("albumId", item.data.albumUid);
            // The whole album is sent as JSON, and its uid also goes into albumId.
            intent.putExtra("data", gson.toJson(item.data));
            intent.putExtra("title", item.title);
            startActivity(intent);
        }
    };

    /**
     * Shows the section for sortType at once and fills it when the albums arrive. sortId 1 uses
     * hottestSection and 2 uses latestSection; any other id adds nothing.
     */
    private void loadAlbums(String sortType, int sortId) {
        if (sortId == 1) {
            if (hottestSection == null) {
                hottestSection = new AlbumListItem(null, this, sortType);
            }
            adapter.add(hottestSection);
        } else if (sortId == 2) {
            if (latestSection == null) {
                latestSection = new AlbumListItem(null, this, sortType);
            }
            adapter.add(latestSection);
        }

        // Refresh so the empty section shows before the request finishes.
        adapter.refresh();

        // The request runs on io threads and ends at DESTROY. Results come back on the main
        // thread, and the arguments 6 and 1 are passed as they are.
        Observable.just(true).observeOn(Schedulers.io())
                .flatMap(input -> MusicResManager.getInstance().getTopAlbums(sortType, 6, 1))
                .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(albums -> {
                    // A null or empty answer leaves the section empty and without a listener.
                    if (albums != null && albums.size() > 0) {
                        synchronized (adapter) {
                            // The section that gets the albums is chosen by the sortType string,
                            // not by sortId.
                            if (sortType.equals("HOTTEST")) {
                                hottestSection.setAlbums(albums);
                                hottestSection.setListener(albumListener);
                            } else if (sortType.equals("LATEST")) {
                                latestSection.setAlbums(albums);
                                latestSection.setListener(albumListener);
                            }
                            adapter.refresh();
                        }
                    }
                }, e -> {
                    // Both loaders use tag -4 in the toast and the log.
                    FuncUtils.showToast(getString(R.string.internet_busy) + ":-4");
                    LogUtils.e(logEnabled, localClassName, "error:-4:" + e.getMessage());
                });
    }


    /**
     * Inserts the header at position 0, so it sits above any section already added, then fills it
     * with the category list.
     */
    private void loadCategoryHeader() {
        final MusicHeadItem headItem = new MusicHeadItem(null, this);
        adapter.insert(0, headItem);
        adapter.refresh();

        Observable.just(true).observeOn(Schedulers.io())
                .flatMap(input -> MusicResManager.getInstance().getCategoryList())
                .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(categoryList -> {
                    if (categoryList != null && categoryList.size() > 0) {
                        synchronized (adapter) {
                            // Categories and listener are set together, followed by one refresh.
                            headItem.setCategories(categoryList);
                            headItem.setListener(categoryListener);
                            adapter.refresh();
                        }
                    }
                }, e -> {
                    FuncUtils.showToast(getString(R.string.internet_busy) + ":-4");
                    LogUtils.e(logEnabled, localClassName, "error:-4:" + e.getMessage());
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With needsEntryScreen set, the screen closes before any view or request is set up.
        if (AppState.needsEntryScreen) {
            finish();
            return;
        }
        setContentView(R.layout.activity_music_xmain);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_music);
        gson = new Gson();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        ScreenConfig.adaptScreen(this);

        // The header comes first and then the two sections in order, so the list reads header,
        // HOTTEST, LATEST.
        loadCategoryHeader();

        loadAlbums("HOTTEST", 1);
        loadAlbums("LATEST", 2);
    }
}
