/*
 * Adapts an ImageView into an RxJava Action1 that casts each emitted value to a Bitmap and shows
 * it. Any non-Bitmap value throws ClassCastException in call.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.graphics.Bitmap;
import android.widget.ImageView;

import rx.functions.Action1;

final class BitmapTarget implements Action1 {
    private final ImageView imageView;

    private BitmapTarget(ImageView imgVideo) {
        super();
        this.imageView = imgVideo;
    }

    static Action1 forView(ImageView imgVideo) {
        return new BitmapTarget(imgVideo);
    }


    @Override
    public void call(Object resource) {
        imageView.setImageBitmap((Bitmap) resource);
    }
}
