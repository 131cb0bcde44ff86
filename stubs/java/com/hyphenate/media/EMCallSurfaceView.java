// Stand-in for com.hyphenate.media.EMCallSurfaceView of the Hyphenate call API: a view that shows
// one side's video. The stand-in draws the latest frame of its source (set by
// EMCallManager.setSurfaceView) scaled to fit, or black when there is none.
package com.hyphenate.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class EMCallSurfaceView extends View {

    /** Where the frames come from. */
    public interface FrameSource {
        Bitmap frame();
    }

    private volatile FrameSource source;
    private final Rect target = new Rect();

    public EMCallSurfaceView(Context context) {
        super(context);
    }

    public EMCallSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrameSource(FrameSource source) {
        this.source = source;
        refresh();
    }

    /** The frame shown now, or null. */
    public Bitmap currentFrame() {
        FrameSource s = source;
        return s == null ? null : s.frame();
    }

    /** Redraws with the source's latest frame; safe from any thread. */
    public void refresh() {
        postInvalidate();
    }

    /** Stops showing frames. */
    public void release() {
        source = null;
        refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        Bitmap frame = currentFrame();
        if (frame == null || frame.getWidth() == 0 || frame.getHeight() == 0)
            return;
        float scale = Math.min(getWidth() / (float) frame.getWidth(), getHeight() / (float) frame.getHeight());
        int w = Math.round(frame.getWidth() * scale), h = Math.round(frame.getHeight() * scale);
        int left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        target.set(left, top, left + w, top + h);
        canvas.drawBitmap(frame, null, target, null);
    }
}
