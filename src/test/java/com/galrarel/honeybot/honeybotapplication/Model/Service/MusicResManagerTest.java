package com.galrarel.honeybot.honeybotapplication.Model.Service;

import android.os.Looper;

import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AlbumBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AudioBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.CategoryTuringBean;
import com.raldalix.common.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music screens' queries against the stand-in music proxy and catalogue (TLS on 443). */
@RunWith(RobolectricTestRunner.class)
public class MusicResManagerTest {

    @Before
    public void setUp() {
        StandIns.start();
        SpUtils.getInstance().init(RuntimeEnvironment.getApplication(), "honeybot");
    }

    @Test
    public void categoriesComeWithAFreshToken() {
        List<CategoryTuringBean> categories = await(MusicResManager.getInstance().getCategoryList());

        assertEquals(3, categories.size());
        assertEquals("儿歌", categories.get(0).name);
        assertTrue(categories.get(0).cover.startsWith("http://media.example:20000/"));
        assertNotNull(SpUtils.getInstance().getString("TOKEN"));
    }

    @Test
    public void anAlbumsTracksArePaged() {
        // as MusicAlbumActivity then MusicAudioActivity ask: a category's albums, then one album
        List<AlbumBean> albums = await(MusicResManager.getInstance().getAlbumsByCategory(1, 1));
        assertEquals(10, albums.size());
        AlbumBean album = albums.get(0);
        assertEquals("儿歌精选", album.albumTitle);

        List<AudioBean> first = await(MusicResManager.getInstance().getAudioListByAlbum(album.albumUid, 1));
        List<AudioBean> second = await(MusicResManager.getInstance().getAudioListByAlbum(album.albumUid, 2));
        List<AudioBean> after = await(MusicResManager.getInstance().getAudioListByAlbum(album.albumUid, 3));

        assertEquals(15, first.size());
        assertEquals("小星星", first.get(0).name);
        assertEquals(2000, first.get(0).length);
        assertEquals(2, second.size());
        assertEquals(0, after.size());
    }

    /** Subscribes as the screens do (io, then main thread) and runs the main looper until done. */
    private static <T> T await(Observable<T> source) {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    value.set(v);
                    done.set(true);
                }, e -> {
                    error.set(e);
                    done.set(true);
                });
        long end = System.currentTimeMillis() + 20000;
        while (!done.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (error.get() != null) throw new AssertionError(error.get());
        assertTrue("no answer within 20 s", done.get());
        return value.get();
    }
}
