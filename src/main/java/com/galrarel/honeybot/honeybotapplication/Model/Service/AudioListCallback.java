package com.galrarel.honeybot.honeybotapplication.Model.Service;

import b.c.b_2;
import b.i_2;

import java.util.List;

/**
 * Forwards a result to the subscriber as a List; a null result stays null.
 */
final class AudioListCallback implements b_2 {

    private final i_2 subscriber;
    private AudioListCallback(i_2 subscriber) {
        this.subscriber = subscriber;
    }

    static  b_2 of(i_2 subscriber){
        return new AudioListCallback(subscriber);
    }

    @Override
    public void a(Object result) {
        subscriber.b((List)result);
    }
}
