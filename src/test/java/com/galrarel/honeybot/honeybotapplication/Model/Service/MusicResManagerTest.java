/*
 * Runs MusicResManager's category, album and track queries under Robolectric against the servers
 * that StandIns.start brings up. It checks what each list holds, that a token is stored in
 * preferences after categories are fetched, that a category survives a Parcel round trip, that an
 * unreachable HTTPS proxy makes the category query answer null, and how album track pages end.
 * Each query's result is read synchronously through awaitValue.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Service;


import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AlbumBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AudioBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.CategoryTuringBean;
import com.raldalix.common.utils.SpUtils;

import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static standin.AppHost.awaitValue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The music screens' queries against the stand-in music proxy and catalogue (TLS on 443). */
@RunWith(RobolectricTestRunner.class)
public class MusicResManagerTest {

    @Before
    public void setUp() {
        StandIns.start();
        // Preferences must be initialised before any test reads SpUtils, as
        // categoriesComeWithAFreshToken does for the stored TOKEN.
        SpUtils.getInstance().init(RuntimeEnvironment.getApplication(), "honeybot");
    }

    @Test
    public void categoriesComeWithAFreshToken() {
        List<CategoryTuringBean> categories = awaitValue(MusicResManager.getInstance().getCategoryList());

        assertEquals(3, categories.size());
        assertEquals("儿歌", categories.get(0).name);
        assertTrue(categories.get(0).cover.startsWith("http://media.example:20000/"));
        // A non-null TOKEN after the query shows that fetching categories also saved a token in
        // preferences.
        assertNotNull(SpUtils.getInstance().getString("TOKEN"));

        // a category passed on in an Intent arrives whole
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(categories.get(1), 0);
        // Rewinding to position 0 is needed before reading, or readParcelable would start after
        // the written data.
        parcel.setDataPosition(0);
        CategoryTuringBean back = parcel.readParcelable(CategoryTuringBean.class.getClassLoader());
        // The two objects are compared by their toString output rather than by reference, since
        // the read-back bean is a new instance.
        assertEquals(categories.get(1).toString(), back.toString());
    }

    @Test
    public void aFailedTokenFetchAnswersNull() {
        // the music proxy out of reach, as with no network
        System.setProperty("https.proxyHost", "127.0.0.1");
        // Both JDK proxy properties point HTTPS traffic at a local port, so the request cannot
        // reach the server; the finally block clears them so later tests in the same JVM connect
        // normally.
        System.setProperty("https.proxyPort", "9");
        try {
            assertNull(awaitValue(MusicResManager.getInstance().getCategoryList()));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void anAlbumsTracksArePaged() {
        // as MusicAlbumActivity then MusicAudioActivity ask: a category's albums, then one album
        List<AlbumBean> albums = awaitValue(MusicResManager.getInstance().getAlbumsByCategory(1, 1));
        assertEquals(10, albums.size());
        AlbumBean album = albums.get(0);
        assertEquals("儿歌精选", album.albumTitle);

        List<AudioBean> first = awaitValue(MusicResManager.getInstance().getAudioListByAlbum(album.albumUid, 1));
        List<AudioBean> second = awaitValue(MusicResManager.getInstance().getAudioListByAlbum(album.albumUid, 2));
        List<AudioBean> after = awaitValue(MusicResManager.getInstance().getAudioListByAlbum(album.albumUid, 3));

        // Traced page by page: page 1 holds 15 tracks and page 2 the remaining 2, 17 in all; page
        // 3 answers an empty list rather than null, so a caller can stop paging on size 0.
        assertEquals(15, first.size());
        assertEquals("小星星", first.get(0).name);
        assertEquals(2000, first.get(0).length);
        assertEquals(2, second.size());
        assertEquals(0, after.size());
    }
}
