package com.galrarel.honeybot.honeybotapplication.Model.Service;

import b.c.b_2;
import b.i_2;

import java.util.List;

/**
 * Forwards category results to the subscriber as a List; a null result stays null.
 */
final class CategoryListCallback implements b_2 {
    private final i_2 subscriber;

    private CategoryListCallback(i_2 subscriber) {
        this.subscriber = subscriber;
    }

    static b_2 of(i_2 subscriber){
        return new CategoryListCallback(subscriber);
    }

    @Override
    public void a(Object result) {
        subscriber.b((List)result);
    }
}
