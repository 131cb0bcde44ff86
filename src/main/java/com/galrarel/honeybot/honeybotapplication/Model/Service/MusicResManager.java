/*
 * Fetches music categories, album pages and track pages and hands each to an RxJava subscriber as
 * a list, or as null whenever anything fails. Each public getter returns a lazy Observable.
 * Subscribing to it first runs fetchToken, which reuses the token saved in SpUtils under TOKEN
 * until TOKEN_TIME_STAMP is over 7,000,000 ms old, and otherwise gets a new one through
 * fetchAuthorization and saves it. With a token, the getter builds an entity, runs the rxvolley
 * request chain on the io scheduler, parses the JSON reply into a raw bean and converts each
 * element with that bean type's change method. The list is observed on the Android main thread and
 * passed to the subscriber through one of the small callback classes, and errors in each chain are
 * logged and turned into null instead of onError.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Service;

import android.content.Context;
import android.util.Log;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.SpUtils;
import com.raldalix.common.utils.XJsonUtils;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AlbumBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AlbumRawTuringBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AudioBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AudioRawBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AuthorizationBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AuthorizationRawBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.CategoriesRawTuringBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.CategoryTuringBean;
import com.kymjs.rxvolley.a.d;
import com.kymjs.rxvolley.http.l;
import com.kymjs.rxvolley.http.m;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MusicResManager {

    /**
     * Volatile so that a manager built inside the lock in getInstance is seen fully constructed by
     * threads that read it without locking.
     */
    private static volatile MusicResManager instance;
    /**
     * Passed as the first argument to each LogUtils call in this class; fixed at true.
     */
    private final boolean enabled = true;
    private final String logTag = "MusicResManager";

    /**
     * Private, so getInstance is the only way to obtain a manager from outside this class.
     */
    private MusicResManager() {}
    /**
     * Double-checked locking: once instance is set, callers return it without taking the lock.
     * Threads that saw null re-read it under the class lock, so only the first one creates a
     * manager and the rest return that same one.
     */
    public static MusicResManager getInstance(){
        MusicResManager manager = instance;
        if (instance == null){
            synchronized (MusicResManager.class){
                manager = instance;
                if (instance == null){
                    manager = new MusicResManager();
                    instance = manager;
                }
            }
        }
        return manager;
    }

    public void init(Context c){

    }
    
    //region Token Function
    private Observable<String> fetchToken(){
        // Emits the token string the getters use: the saved one while its stamp is fresh,
        // otherwise a new one from fetchAuthorization, or null when no new one could be obtained.
        Log.v(logTag, "call getToken");
        // A missing stamp reads as 0, so the difference to the current time far exceeds 7,000,000
        // and the first call on a device always requests a token.
        final long oldStamp = SpUtils.getInstance().getLong("TOKEN_TIME_STAMP", 0L);
        final long curStamp = System.currentTimeMillis();
        // the saved token is treated as expired 7,000,000 ms after it was stored
        final boolean isTokenDisable = ( (curStamp - oldStamp) > 7000000L );
        // Worked example of the expiry rule: a stamp of 1,000,000 stays fresh through a current
        // time of 8,000,000 (a difference of exactly 7,000,000, which is not greater) and expires
        // from 8,000,001 on; 7,000,000 ms is 7,000 s, about 1 h 57 min.
        Log.v(logTag, "isTokenDisable:" + isTokenDisable + ",[" + oldStamp +"," + curStamp + "]");
        // isTokenDisable is fixed when fetchToken() runs, not when this Observable is subscribed.
        // The getters call fetchToken() inside their own call methods, so each of their
        // subscriptions decides anew.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                if (isTokenDisable){
                    // The refresh is subscribed on io and observed on the main thread, so the
                    // SpUtils writes and the onNext below run on the main thread.
                    fetchAuthorization()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<AuthorizationBean>() {
                                @Override
                                public void call(AuthorizationBean bean) {
                                    // A bean without an access token counts as failure: nothing is
                                    // saved, the old stamp stays, and the next fetchToken() call
                                    // tries to refresh again.
                                    if (bean != null && bean.getAccessToken() != null){
                                        Log.v(logTag, "in change");
                                        // Resetting the stamp to now keeps this token in use for
                                        // the next 7,000,000 ms; the token itself is saved right
                                        // after under TOKEN.
                                        SpUtils.getInstance().putLong("TOKEN_TIME_STAMP", System.currentTimeMillis());//refresh
                                        String token = bean.getAccessToken();
                                        SpUtils.getInstance().putString("TOKEN", token);     //save
                                        // Emitted only after both writes, so a fetchToken() call
                                        // made right afterwards finds a fresh stamp and reads this
                                        // same token back from SpUtils.
                                        subscriber.onNext(token);
                                    }
                                    else {
                                        subscriber.onNext(null);
                                    }
                                }
                            });
                }
                else{
                    Log.v(logTag, "sp token loaded");
                    // The saved token is emitted without a null check; each getter treats a null
                    // token like a failed refresh and emits null without sending a request.
                    subscriber.onNext(SpUtils.getInstance().getString("TOKEN"));
                }
            }
        });
    }

    /**
     * Asks for a new token with method=getToken and emits an AuthorizationBean built from
     * raw.body. It emits null when the response is null, response.a() is false, the parsed raw
     * bean is null, its status is not 200, or the chain errors.
     */
    private Observable<AuthorizationBean> fetchAuthorization(){
        d entity = new d();
        entity.b("method", "getToken");
        return new com.kymjs.rxvolley.a_2.a_3()
                .a("https://music-proxy.example/")
                .a(entity)
                .a(false)
                .a(new l() {
                    @Override
                    public void a(m obj) {}
                    @Override
                    public int a() {
                        return 0;
                    }
                })
                .b(5000).d(0)
                .a()
                .flatMap(response -> {
                    // A response is used only when it is non-null and response.a() returns true;
                    // otherwise null is emitted without parsing.
                    if (null != response && response.a()){
                        String json = new String(response.b);
                        AuthorizationRawBean raw = XJsonUtils.getInstance().getBean(json, AuthorizationRawBean.class);
                        // Only status 200 counts as success; fetchToken still checks that the
                        // resulting bean's access token is non-null.
                        if (raw != null && raw.status == 200){
                            AuthorizationBean bean = new AuthorizationBean(raw.body);
                            return Observable.just(bean);
                        }
                        else {
                            // Null rather than an error, so fetchToken handles a bad status and a
                            // bad response in the same way.
                            return Observable.just((AuthorizationBean) null);
                        }
                    }
                    else {
                        return Observable.just((AuthorizationBean) null);
                    }
                })
                .onErrorResumeNext(throwable -> {
                    // Any error in the chain, including one thrown while parsing, is logged and
                    // replaced by a single null item, so fetchToken gets null instead of onError.
                    LogUtils.e(enabled, logTag, "getAuthorization:" + throwable.getMessage());
                    return Observable.just((AuthorizationBean) null);
                });
    }
    //endregion

    //region Music List Related Function
    public Observable<List<CategoryTuringBean>> getCategoryList(){
        // Emits the category list. After fetchToken, a request with method=getCategory is made and
        // each raw.body element is converted with CategoryTuringBean.change, in order. A missing
        // token, a rejected or non-200 response, or any error reaches the subscriber as null.
        Log.v(logTag, "call getCategoryList");
        return Observable.create(new Observable.OnSubscribe<List<CategoryTuringBean>>() {
            @Override
            public void call(final Subscriber<? super List<CategoryTuringBean>> subscriber) {
                // fetchToken() is called here, inside call, so every subscription to the returned
                // Observable checks token freshness again and may trigger a refresh.
                fetchToken()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String token) {
                                // Without a token no request is sent, and null is passed on
                                // as for a failed request.
                                if (token != null){
                                    // Here the token goes into the entity as access_token, whereas
                                    // the other getters append it to the request address.
                                    d entity = new d();
                                    entity.b("method", "getCategory");
                                    entity.b("access_token", token);

                                    new com.kymjs.rxvolley.a_2.a_3()
                                            .a("https://music-proxy.example/")
                                            .a(false)
                                            .a(new l() {
                                                @Override
                                                public void a(m obj) {}
                                                @Override
                                                public int a() {
                                                    return 0;
                                                }})
                                            .b(5000).d(0)
                                            .a(entity)
                                            .a()
                                            .flatMap(response -> {
                                                // Same acceptance rule as fetchAuthorization: the
                                                // response must be non-null and response.a() must
                                                // return true.
                                                if (null != response && response.a()){
                                                    String json = new String(response.b);
                                                    // The raw reply is logged in full before parsing,
                                                    // which shows exactly what was received when parsing
                                                    // yields null.
                                                    LogUtils.i(enabled, logTag, "getCategoryList:" + json);

                                                    CategoriesRawTuringBean raw = XJsonUtils.getInstance().getBean(json, CategoriesRawTuringBean.class);
                                                    // Status must be 200 even when the JSON parsed; any
                                                    // other status yields null.
                                                    if (raw!=null && raw.status==200){
                                                        List<CategoryTuringBean> list = new ArrayList<>();
                                                        // Keeps the server's order. An empty raw.body gives
                                                        // an empty list, not null, so subscribers can tell
                                                        // an empty result from a failure. A null raw.body
                                                        // throws here, and onErrorResumeNext below turns
                                                        // that into null.
                                                        for (int i=0;i<raw.body.size();i++){
                                                            CategoryTuringBean bean = CategoryTuringBean.change(raw.body.get(i));
                                                            list.add(bean);
                                                        }
                                                        // Cast to Object so every branch emits the same
                                                        // type; CategoryListCallback casts it back to List
                                                        // for the subscriber.
                                                        return Observable.just((Object) list);
                                                    }
                                                    else {
                                                        return Observable.just((Object) null);
                                                    }
                                                }
                                                else {
                                                    return Observable.just((Object) null);
                                                }
                                            })
                                            .onErrorResumeNext(throwable -> {
                                                // Request and parsing errors are logged and become
                                                // one null item, so the subscriber gets null instead
                                                // of onError.
                                                LogUtils.e(enabled, logTag, "getCategoryList:" + throwable.getMessage());
                                                return Observable.just((Object) null);
                                            })
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(CategoryListCallback.of(subscriber));
                                }
                                else {
                                    subscriber.onNext(null);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Emits one page of an album's tracks, asking for 15 per page, as AudioBean objects converted
     * in order from raw.body.content. A missing token, a rejected or non-200 response, or any
     * error gives null instead.
     */
    public Observable<List<AudioBean>> getAudioListByAlbum(final long albumId, final int pageNo){
        Log.v(logTag, "call getAudioList");
        return Observable.create(new Observable.OnSubscribe<List<AudioBean>>() {
            @Override
            public void call(final Subscriber<? super List<AudioBean>> subscriber) {
                fetchToken()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String token) {
                                if (token != null){
                                    d entity = new d();
                                    entity.a("content-type", "application/json");
                                    // The JSON is built by concatenation, with the numbers
                                    // inserted as decimal text; albumId 42 and pageNo 0 give
                                    // {"size":15,"page":0,"direction":"asc","scope":"PUBLIC","albumId":42}.
                                    entity.a("{" +
                                        "\"size\":" + 15 + "," +
                                        "\"page\":" + pageNo + "," +
                                                                "\"direction\":\"asc\"," +
                                                                "\"scope\":\"PUBLIC\"," +
                                                                "\"albumId\":" + albumId +
                                                            "}");

                                    // The token is concatenated onto the address as the
                                    // access_token query value, as in the other album and track
                                    // getters.
                                    new com.kymjs.rxvolley.a_2.a_3()
                                            .a("https://iot-ai.tuling123.com/open/audio/list?access_token="+ token)
                                            .a(1)
                                            .a(false)
                                            .a(new l() {
                                                @Override
                                                public void a(m obj) {}
                                                @Override
                                                public int a() {
                                                    return 0;
                                                }
                                            })
                                            .b(5000).d(1)
                                            .a(entity)
                                            .a()
                                            .flatMap(response -> {
                                                if (null != response && response.a()){
                                                    String json = new String(response.b);
                                                    LogUtils.i(enabled, logTag, "getAudioList:" + json);

                                                    AudioRawBean raw = XJsonUtils.getInstance().getBean(json, AudioRawBean.class);
                                                    if (raw!=null && raw.status==200){
                                                        List<AudioBean> list = new ArrayList<>();
                                                        // Tracks sit under raw.body.content rather than
                                                        // directly under raw.body as in the category reply;
                                                        // a null body or content throws and ends as null
                                                        // through onErrorResumeNext.
                                                        for (int i=0;i<raw.body.content.size();i++){
                                                            AudioBean bean = AudioBean.change(raw.body.content.get(i));
                                                            list.add(bean);
                                                        }
                                                        // Empty content gives an empty list;
                                                        // AudioListCallback casts this Object back to List.
                                                        return Observable.just((Object) list);
                                                    }
                                                    else {
                                                        return Observable.just((Object) null);
                                                    }
                                                }
                                                else {
                                                    return Observable.just((Object) null);
                                                }
                                            })
                                            .onErrorResumeNext(throwable -> {
                                                // Logged under the getAudioList label, the same
                                                // label getAudiosByTitle uses.
                                                LogUtils.e(enabled, logTag, "getAudioList:" + throwable.getMessage());
                                                return Observable.just((Object) null);
                                            })
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(AudioListCallback.of(subscriber));
                                }
                                else {
                                    subscriber.onNext(null);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Emits one page of albums whose categoryParentId is categoryId, asking for 10 per page with
     * direction asc and scope PUBLIC. Items of raw.body.content become AlbumBean objects in order,
     * and any failure gives null.
     */
    public Observable<List<AlbumBean>> getAlbumsByCategory(final long categoryId, final int pageNo){
        Log.v(logTag, "call getAlbumListWithCategory");
        return Observable.create(new Observable.OnSubscribe<List<AlbumBean>>() {
            @Override
            public void call(final Subscriber<? super List<AlbumBean>> subscriber) {
                fetchToken()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String token) {
                                if (token != null){
                                    d entity = new d();
                                    entity.a("content-type", "application/json");
                                    // With categoryId 7 and pageNo 2 the body is
                                    // {"size":10,"page":2,"direction":"asc","scope":"PUBLIC","categoryParentId":7}.
                                    entity.a("{" +
                                            "\"size\":" + 10 + "," +
                                            "\"page\":" + pageNo + "," +
                                            "\"direction\":\"asc\"," +
                                            "\"scope\":\"PUBLIC\"," +
                                            "\"categoryParentId\":" + categoryId +
                                            "}");

                                    // Same address as getAlbumsByTitle; the two requests differ in
                                    // the filter field of the body and in where the page size
                                    // comes from.
                                    new com.kymjs.rxvolley.a_2.a_3()
                                            .a("https://iot-ai.tuling123.com/open/album/list?access_token=" + token)
                                            .a(1)
                                            .a(entity)
                                            .a(false)   //cache
                                            .b(5000)    //timeout
                                            .a(new l() {
                                                @Override
                                                public void a(m obj) {}
                                                @Override
                                                public int a() {
                                                    return 0;
                                                }
                                            })
                                            .d(1)
                                            .a(entity)
                                            .a()
                                            .flatMap(response -> {
                                                if (null != response && response.a()){
                                                    String json = new String(response.b);
                                                    LogUtils.i(enabled, logTag, "getAlbumListWithCategory:" + json);

                                                    // AlbumRawTuringBean is shared with getTopAlbums and
                                                    // getAlbumsByTitle, so a change to its shape affects
                                                    // all three methods.
                                                    AlbumRawTuringBean raw = XJsonUtils.getInstance().getBean(json, AlbumRawTuringBean.class);
                                                    if (null != raw && raw.status == 200){
                                                        List<AlbumBean> list = new ArrayList<>();
                                                        // A null body or content throws here and is turned
                                                        // into null by onErrorResumeNext; an empty content
                                                        // list gives an empty list.
                                                        for (int i=0;i<raw.body.content.size();i++){
                                                            AlbumBean bean = AlbumBean.change(raw.body.content.get(i));
                                                            list.add(bean);
                                                        }
                                                        return Observable.just((Object) list);
                                                    }
                                                    else {
                                                        return Observable.just((Object) null);
                                                    }
                                                }
                                                else {
                                                    return Observable.just((Object) null);
                                                }
                                            })
                                            .onErrorResumeNext(throwable -> {
                                                // Errors become a null item for
                                                // AlbumCategoryCallback, which forwards it to the
                                                // subscriber unchanged.
                                                LogUtils.e(enabled, logTag, "getAlbumListWithCategory:" + throwable.getMessage());
                                                return Observable.just((Object) null);
                                            })
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(AlbumCategoryCallback.of(subscriber));
                                }
                                else {
                                    subscriber.onNext(null);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Emits one page of albums for the given type and size, parsed and converted as in
     * getAlbumsByCategory but requested from a different address. The body carries only size, page
     * and type, without direction or scope.
     */
    public Observable<List<AlbumBean>> getTopAlbums(final String type, final int size, final int pageNo){
        return Observable.create(new Observable.OnSubscribe<List<AlbumBean>>() {
            @Override
            public void call(final Subscriber<? super List<AlbumBean>> subscriber) {
                fetchToken()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String token) {
                                if (token != null){
                                    d entity = new d();
                                    entity.a("content-type", "application/json");
                                    // JSONObject.quote wraps type in double quotes and escapes
                                    // quotes, backslashes and control characters, so the body
                                    // stays valid JSON; type new, size 20 and pageNo 1 give
                                    // {"size":20,"page":1,"type":"new"}.
                                    entity.a("{" +
                                            "\"size\":" + size + "," +
                                            "\"page\":" + pageNo + "," +
                                            "\"type\":" + JSONObject.quote(type) +
                                            "}");

                                    new com.kymjs.rxvolley.a_2.a_3()
                                            .a("https://iot-ai.tuling123.com/open/album/top?access_token=" + token)
                                            .a(1)
                                            .a(entity)
                                            .a(false)   //cache
                                            .b(5000)    //timeout
                                            .a(new l() {
                                                @Override
                                                public void a(m obj) {}
                                                @Override
                                                public int a() {
                                                    return 0;
                                                }
                                            })
                                            .d(1)
                                            .a(entity)
                                            .a()
                                            .flatMap(response -> {
                                                if (null != response && response.a()){
                                                    String json = new String(response.b);
                                                    LogUtils.i(enabled, logTag, "getAlbumListWithAlbumId:" + json);

                                                    AlbumRawTuringBean raw = XJsonUtils.getInstance().getBean(json, AlbumRawTuringBean.class);
                                                    // A status other than 200 gives null even when the
                                                    // reply parsed into a bean.
                                                    if (null != raw && raw.status == 200){
                                                        List<AlbumBean> list = new ArrayList<>();
                                                        for (int i=0;i<raw.body.content.size();i++){
                                                            AlbumBean bean = AlbumBean.change(raw.body.content.get(i));
                                                            list.add(bean);
                                                        }
                                                        // AlbumTopCallback casts this Object back to List
                                                        // before handing it to the subscriber.
                                                        return Observable.just((Object) list);
                                                    }
                                                    else {
                                                        return Observable.just((Object) null);
                                                    }
                                                }
                                                else {
                                                    return Observable.just((Object) null);
                                                }
                                            })
                                            .onErrorResumeNext(throwable -> {
                                                LogUtils.e(enabled, logTag, "getAlbumListWithCategory:" + throwable.getMessage());
                                                return Observable.just((Object) null);
                                            })
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(AlbumTopCallback.of(subscriber));
                                }
                                else {
                                    subscriber.onNext(null);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Emits one page of albums requested with a title field, using the same address and
     * AlbumRawTuringBean parsing as getAlbumsByCategory. Unlike that method, the page size comes
     * from the caller and title replaces categoryParentId.
     */
    public Observable<List<AlbumBean>> getAlbumsByTitle(final String title, final int size, final int pageNo){
        return  Observable.create(new Observable.OnSubscribe<List<AlbumBean>>() {
            @Override
            public void call(final Subscriber<? super List<AlbumBean>> subscriber) {
                fetchToken()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String token) {
                                if (token != null){
                                    d entity = new d();
                                    entity.a("content-type", "application/json");
                                    // title is quoted with JSONObject.quote as in getTopAlbums;
                                    // title Rain, size 5 and pageNo 0 give
                                    // {"size":5,"page":0,"direction":"asc","scope":"PUBLIC","title":"Rain"}.
                                    entity.a("{" +
                                            "\"size\":" + size + "," +
                                            "\"page\":" + pageNo + "," +
                                            "\"direction\":\"asc\"," +
                                            "\"scope\":\"PUBLIC\"," +
                                            "\"title\":" + JSONObject.quote(title) +
                                            "}");

                                    new com.kymjs.rxvolley.a_2.a_3()
                                            .a("https://iot-ai.tuling123.com/open/album/list?access_token=" + token)
                                            .a(1)
                                            .a(entity)
                                            .a(false)   //cache
                                            .b(5000)    //timeout
                                            .a(new l() {
                                                @Override
                                                public void a(m obj) {}
                                                @Override
                                                public int a() {
                                                    return 0;
                                                }
                                            })
                                            .d(1)
                                            .a(entity)
                                            .a()
                                            .flatMap(response -> {
                                                if (null != response && response.a()){
                                                    String json = new String(response.b);
                                                    LogUtils.i(enabled, logTag, "getAlbumListWithAlbumId:" + json);

                                                    AlbumRawTuringBean raw = XJsonUtils.getInstance().getBean(json, AlbumRawTuringBean.class);
                                                    if (null != raw && raw.status == 200){
                                                        List<AlbumBean> list = new ArrayList<>();
                                                        // Conversion keeps the server's order; a null body
                                                        // or content throws and becomes null through
                                                        // onErrorResumeNext.
                                                        for (int i=0;i<raw.body.content.size();i++){
                                                            AlbumBean bean = AlbumBean.change(raw.body.content.get(i));
                                                            list.add(bean);
                                                        }
                                                        return Observable.just((Object) list);
                                                    }
                                                    else {
                                                        return Observable.just((Object) null);
                                                    }
                                                }
                                                else {
                                                    return Observable.just((Object) null);
                                                }
                                            })
                                            .onErrorResumeNext(throwable -> {
                                                LogUtils.e(enabled, logTag, "getAlbumListWithCategory:" + throwable.getMessage());
                                                return Observable.just((Object) null);
                                            })
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(AlbumTitleCallback.of(subscriber));
                                }
                                else {
                                    // No token: no request is made and the subscriber receives
                                    // null.
                                    subscriber.onNext(null);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Emits one page of tracks requested by title, with the same address and AudioRawBean parsing
     * as getAudioListByAlbum. The caller chooses the size, and a quoted title field replaces
     * albumId and the fixed 15.
     */
    public Observable<List<AudioBean>> getAudiosByTitle(final String title, final int size, final int pageNo){
        return Observable.create(new Observable.OnSubscribe<List<AudioBean>>() {
            @Override
            public void call(final Subscriber<? super List<AudioBean>> subscriber) {
                fetchToken()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String token) {
                                if (token != null){
                                    d entity = new d();
                                    entity.a("content-type", "application/json");
                                    // With title Rain, size 10 and pageNo 3 the body is
                                    // {"size":10,"page":3,"direction":"asc","scope":"PUBLIC","title":"Rain"};
                                    // quote escapes any quotes in the title.
                                    entity.a("{" +
                                            "\"size\":" + size + "," +
                                            "\"page\":" + pageNo + "," +
                                            "\"direction\":\"asc\"," +
                                            "\"scope\":\"PUBLIC\"," +
                                            "\"title\":" + JSONObject.quote(title) +
                                            "}");

                                    new com.kymjs.rxvolley.a_2.a_3()
                                            .a("https://iot-ai.tuling123.com/open/audio/list?access_token=" + token)
                                            .a(1)
                                            .a(entity)
                                            .a(false)   //cache
                                            .b(5000)    //timeout
                                            .a(new l() {
                                                @Override
                                                public void a(m obj) {}
                                                @Override
                                                public int a() {
                                                    return 0;
                                                }
                                            })
                                            .d(1)
                                            .a(entity)
                                            .a()
                                            .flatMap(response -> {
                                                if (null != response && response.a()){
                                                    String json = new String(response.b);
                                                    LogUtils.i(enabled, logTag, "getAudioList:" + json);

                                                    AudioRawBean raw = XJsonUtils.getInstance().getBean(json, AudioRawBean.class);
                                                    // Only status 200 yields a list; other statuses give
                                                    // null.
                                                    if (raw!=null && raw.status==200){
                                                        List<AudioBean> list = new ArrayList<>();
                                                        // Converted in server order by AudioBean.change;
                                                        // empty content gives an empty list rather than
                                                        // null.
                                                        for (int i=0;i<raw.body.content.size();i++){
                                                            AudioBean bean = AudioBean.change(raw.body.content.get(i));
                                                            list.add(bean);
                                                        }
                                                        // AudioTitleCallback casts this Object back to List
                                                        // for the subscriber.
                                                        return Observable.just((Object) list);
                                                    }
                                                    else {
                                                        return Observable.just((Object) null);
                                                    }
                                                }
                                                else {
                                                    return Observable.just((Object) null);
                                                }
                                            })
                                            .onErrorResumeNext(throwable -> {
                                                LogUtils.e(enabled, logTag, "getAudioList:" + throwable.getMessage());
                                                return Observable.just((Object) null);
                                            })
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(AudioTitleCallback.of(subscriber));
                                }
                                else {
                                    // Null token: no request is sent and the subscriber receives
                                    // null, just as for a failed request.
                                    subscriber.onNext(null);
                                }
                            }
                        });
            }
        });
    }
    //endregion
}
