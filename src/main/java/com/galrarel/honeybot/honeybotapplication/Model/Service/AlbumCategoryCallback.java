/*
 * Turns getAlbumsByCategory's album result into an Action1 for a subscriber: call casts the Object
 * to List and passes it to onNext, so a null from a failed request arrives as null.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Service;

import rx.functions.Action1;
import rx.Subscriber;

import java.util.List;

final class AlbumCategoryCallback implements Action1 {

    private final Subscriber subscriber;
    private  AlbumCategoryCallback(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    static Action1 of(Subscriber subscriber){
        return new AlbumCategoryCallback(subscriber);
    }

    @Override
    public void call(Object result) {
        subscriber.onNext((List) result);
    }
}
