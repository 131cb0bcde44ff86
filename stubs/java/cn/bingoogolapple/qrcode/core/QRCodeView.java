// Stand-in for BGAQRCode 1.1.x cn.bingoogolapple.qrcode.core.QRCodeView (startCamera, stopCamera, stopSpot, startSpotAndShowRect under the shrunk names c, d, f, h the callers use).
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Scanner view: opens the camera ({@link StandInCamera}), and while spotting decodes each frame the
 * camera sees (on the main thread), telling the delegate the first text found; then it stops
 * spotting until spotting is started again. A camera that can't be opened is reported to the
 * delegate.
 */
public abstract class QRCodeView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint boxPaint = new Paint();
    private Delegate delegate;
    private boolean cameraOpen;
    private boolean spotting;
    private boolean rectShown;
    private StandInCamera.Frame lastScanned;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.GREEN);
        boxPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** startCamera: opens the back camera, or tells the delegate it could not. */
    public void c() {
        if (cameraOpen) return;
        if (!StandInCamera.open(this)) {
            if (delegate != null) delegate.onScanQRCodeOpenCameraError();
            return;
        }
        cameraOpen = true;
    }

    /** stopCamera: stops spotting, hides the box and releases the camera. */
    public void d() {
        f();
        rectShown = false;
        invalidate();
        if (cameraOpen) {
            cameraOpen = false;
            StandInCamera.close(this);
        }
    }

    /** stopSpot: stops decoding frames. */
    public void f() {
        spotting = false;
    }

    /** startSpotAndShowRect: shows the scan box and decodes the frames the open camera sees. */
    public void h() {
        rectShown = true;
        invalidate();
        spotting = true;
        lastScanned = null;
        frameArrived();
    }

    /** Decodes a frame's luminance plane; null when it holds no code. */
    protected abstract String decode(byte[] luminance, int width, int height);

    void frameArrived() {
        main.post(this::scan);
    }

    private void scan() {
        if (!cameraOpen || !spotting) return;
        StandInCamera.Frame frame = StandInCamera.frame();
        if (frame == null || frame == lastScanned) return;
        lastScanned = frame;
        String text = decode(frame.luminance, frame.width, frame.height);
        if (text != null && !text.isEmpty()) {
            spotting = false;
            if (delegate != null) delegate.onScanQRCodeSuccess(text);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (rectShown) {
            float side = Math.min(getWidth(), getHeight()) * 0.6f;
            float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, boxPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        d();
        super.onDetachedFromWindow();
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
