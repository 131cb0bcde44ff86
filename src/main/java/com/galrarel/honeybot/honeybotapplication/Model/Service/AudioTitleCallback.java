package com.galrarel.honeybot.honeybotapplication.Model.Service;

import b.c.b_2;
import b.i_2;

import java.util.List;

/**
 * Forwards audio title search results as a List; a null failure result passes through.
 */
final class AudioTitleCallback implements b_2 {

    private final i_2 subscriber;

    private AudioTitleCallback(i_2 subscriber) {
        this.subscriber = subscriber;
    }

    static b_2 of(i_2 subscriber){
        return new AudioTitleCallback(subscriber);
    }

    @Override
    public void a(Object result) {
        subscriber.b((List) result);
    }
}
