/*
 * Nested subclasses that give CircleCropTransform and RoundedCornersTransform second names; each
 * only passes its arguments to the top-level class and inherits its getId key.
 */
package com.raldalix.common.player;

import android.content.Context;

/**
 * Nested second names of CircleCropTransform and RoundedCornersTransform.
 */
public final class ImageTransforms {

    /**
     * The private constructor keeps this class a namespace only.
     */
    private ImageTransforms() {
    }

    public static class CircleCropTransform extends com.raldalix.common.player.CircleCropTransform {
        public CircleCropTransform(Context context) {
            super(context);
        }
    }

    public static class RoundedCornersTransform extends com.raldalix.common.player.RoundedCornersTransform {
        public RoundedCornersTransform(Context context, int radiusDp) {
            super(context, radiusDp);
        }
    }
}
