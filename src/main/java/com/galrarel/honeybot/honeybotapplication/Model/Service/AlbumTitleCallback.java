/*
 * Forwards getAlbumsByTitle's result to a subscriber: call casts the Object to List and hands it
 * to onNext, where a null from a failed request stays null.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Service;

import rx.functions.Action1;
import rx.Subscriber;

import java.util.List;

final class AlbumTitleCallback implements Action1 {

    private final Subscriber subscriber;

    private AlbumTitleCallback(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    static Action1 of(Subscriber subscriber){
        return new AlbumTitleCallback(subscriber);
    }

    @Override
    public void call(Object result) {
        subscriber.onNext((List) result);
    }
}
