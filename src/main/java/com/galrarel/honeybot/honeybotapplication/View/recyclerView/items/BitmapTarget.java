package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.graphics.Bitmap;
import android.widget.ImageView;

import b.c.b_2;

/**
 * Sends each result to one ImageView. The delivered resource must be a Bitmap or the cast throws.
 */
final class BitmapTarget implements b_2 {
    private final ImageView imageView;

    private BitmapTarget(ImageView imgVideo) {
        super();
        this.imageView = imgVideo;
    }

    static b_2 forView(ImageView imgVideo) {
        return new BitmapTarget(imgVideo);
    }


    @Override
    public void a(Object resource) {
        imageView.setImageBitmap((Bitmap) resource);
    }
}
