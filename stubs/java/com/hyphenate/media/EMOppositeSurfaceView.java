// Stand-in for com.hyphenate.media.EMOppositeSurfaceView of the Hyphenate call API: the other
// side's video in a call (inflated from the layout): the stand-in peer's camera frames once the
// call is accepted, black while the peer's video is paused or no call runs.
package com.hyphenate.media;

import android.content.Context;
import android.util.AttributeSet;

public class EMOppositeSurfaceView extends EMCallSurfaceView {
    public EMOppositeSurfaceView(Context context) {
        super(context);
    }

    public EMOppositeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
