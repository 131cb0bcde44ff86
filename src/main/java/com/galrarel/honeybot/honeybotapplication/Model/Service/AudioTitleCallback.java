/*
 * Forwards getAudiosByTitle's result to a subscriber: call casts the item to List and calls
 * onNext, and a non-List item would throw ClassCastException there.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Service;

import rx.functions.Action1;
import rx.Subscriber;

import java.util.List;

final class AudioTitleCallback implements Action1 {

    private final Subscriber subscriber;

    private AudioTitleCallback(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    static Action1 of(Subscriber subscriber){
        return new AudioTitleCallback(subscriber);
    }

    @Override
    public void call(Object result) {
        subscriber.onNext((List) result);
    }
}
