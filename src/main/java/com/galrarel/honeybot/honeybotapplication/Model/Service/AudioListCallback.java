/*
 * Passes getAudioListByAlbum's track list to a subscriber: call casts its Object argument to List
 * and calls onNext, so a failed request's null also reaches it.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Service;

import rx.functions.Action1;
import rx.Subscriber;

import java.util.List;

final class AudioListCallback implements Action1 {

    private final Subscriber subscriber;
    private AudioListCallback(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    static  Action1 of(Subscriber subscriber){
        return new AudioListCallback(subscriber);
    }

    @Override
    public void call(Object result) {
        subscriber.onNext((List)result);
    }
}
