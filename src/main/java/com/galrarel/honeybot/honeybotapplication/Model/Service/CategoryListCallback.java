/*
 * Hands getCategoryList's result to a subscriber: call casts its Object argument to List and calls
 * onNext for each item it receives, null included.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Service;

import rx.functions.Action1;
import rx.Subscriber;

import java.util.List;

final class CategoryListCallback implements Action1 {
    private final Subscriber subscriber;

    private CategoryListCallback(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    static Action1 of(Subscriber subscriber){
        return new CategoryListCallback(subscriber);
    }

    @Override
    public void call(Object result) {
        subscriber.onNext((List)result);
    }
}
