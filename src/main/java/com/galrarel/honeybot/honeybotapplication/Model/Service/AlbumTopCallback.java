package com.galrarel.honeybot.honeybotapplication.Model.Service;

import b.c.b_2;
import b.i_2;

import java.util.List;

/**
 * Forwards top album results to the subscriber as a List; null passes through unchanged.
 */
final class AlbumTopCallback implements b_2 {

    private final i_2 subscriber;

    private AlbumTopCallback(i_2 subscriber) {
        this.subscriber = subscriber;
    }

    static b_2 of(i_2 subscriber){
        return new AlbumTopCallback(subscriber);
    }

    @Override
    public void a(Object result) {
        subscriber.b((List) result);
    }
}
