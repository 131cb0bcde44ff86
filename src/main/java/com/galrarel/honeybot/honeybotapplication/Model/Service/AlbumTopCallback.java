/*
 * Bridges getTopAlbums' result to a subscriber: call casts it to List and passes it straight to
 * onNext, so failures arrive as null, since null casts without error.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Service;

import rx.functions.Action1;
import rx.Subscriber;

import java.util.List;

final class AlbumTopCallback implements Action1 {

    private final Subscriber subscriber;

    private AlbumTopCallback(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    static Action1 of(Subscriber subscriber){
        return new AlbumTopCallback(subscriber);
    }

    @Override
    public void call(Object result) {
        subscriber.onNext((List) result);
    }
}
