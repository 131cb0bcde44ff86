// Stand-in for com.hyphenate.media.EMLocalSurfaceView of the Hyphenate call API: the preview of
// this phone's own camera in a call (inflated from the layout). The stand-in has no phone camera,
// so it stays black.
package com.hyphenate.media;

import android.content.Context;
import android.util.AttributeSet;

public class EMLocalSurfaceView extends EMCallSurfaceView {
    public EMLocalSurfaceView(Context context) {
        super(context);
    }

    public EMLocalSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
