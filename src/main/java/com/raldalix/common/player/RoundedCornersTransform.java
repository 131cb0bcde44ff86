/*
 * Rounds the corners of album covers for Glide: the constructor converts the dp radius to pixels
 * once, and transform centre-crops the source to the full target size and draws it through a
 * clamped shader as a rounded rectangle on a new ARGB_8888 bitmap.
 */
package com.raldalix.common.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.raldalix.common.utils.DensityUtils;

/**
 * Glide transformation: centre-crops to the target size and rounds the corners (album covers).
 */
public class RoundedCornersTransform extends BitmapTransformation {

    /**
     * Fixed at construction and appended to getId, so instances with different radii get different
     * cache keys.
     */
    private final int radiusPx;

    /**
     * @param radiusDp corner radius in dp
     */
    public RoundedCornersTransform(Context context, int radiusDp) {
        super(context);
        this.radiusPx = DensityUtils.dp2px(context, radiusDp);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888), toTransform, outWidth, outHeight);
        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The rectangle covers the whole output, so each corner becomes a quarter circle of
        // radiusPx; a radius of 0 gives plain square corners.
        new Canvas(result).drawRoundRect(new RectF(0, 0, outWidth, outHeight), radiusPx, radiusPx, paint);
        // As in the circle crop, the intermediate is returned to the pool or recycled only when
        // centerCrop produced a new bitmap.
        if (cropped != toTransform && !pool.put(cropped)) {
            cropped.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        return "com.raldalix.common.player.RoundedCornersTransform" + radiusPx;
    }
}
