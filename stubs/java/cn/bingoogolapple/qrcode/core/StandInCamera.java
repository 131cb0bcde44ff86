// Stand-in for the device camera that BGAQRCode's QRCodeView opens (not a class of the library): frames are handed in by a test or a stand-in.
package cn.bingoogolapple.qrcode.core;

import android.graphics.Bitmap;

/**
 * The one back camera. {@link #show} puts a picture in front of it (a Bitmap, or a grey/Y-plane
 * frame as a camera preview gives); the view that has the camera open decodes it while it spots.
 * {@link #setAvailable(boolean) setAvailable(false)} makes opening the camera fail, as with no
 * camera, no permission or a camera in use.
 */
public final class StandInCamera {
    private static boolean available = true;
    private static Frame scene;
    private static QRCodeView holder;

    private StandInCamera() {
    }

    public static synchronized void setAvailable(boolean canOpen) {
        available = canOpen;
    }

    /** Shows a picture to the camera (null: nothing in view). */
    public static void show(Bitmap picture) {
        if (picture == null) {
            show(null, 0, 0);
            return;
        }
        int w = picture.getWidth(), h = picture.getHeight();
        int[] argb = new int[w * h];
        picture.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] y = new byte[w * h];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            y[i] = (byte) ((((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000);
        }
        show(y, w, h);
    }

    /** Shows a frame given as its luminance (Y) plane, width * height bytes, row by row. */
    public static void show(byte[] luminance, int width, int height) {
        if (luminance != null && luminance.length < width * height) throw new IllegalArgumentException("frame too small");
        QRCodeView viewer;
        synchronized (StandInCamera.class) {
            scene = luminance == null ? null : new Frame(luminance.clone(), width, height);
            viewer = holder;
        }
        if (viewer != null) viewer.frameArrived();
    }

    /** Back to a free, working camera with nothing in view. */
    public static synchronized void reset() {
        available = true;
        scene = null;
        holder = null;
    }

    static synchronized boolean open(QRCodeView view) {
        if (!available || (holder != null && holder != view)) return false;
        holder = view;
        return true;
    }

    static synchronized void close(QRCodeView view) {
        if (holder == view) holder = null;
    }

    static synchronized Frame frame() {
        return scene;
    }

    static final class Frame {
        final byte[] luminance;
        final int width;
        final int height;

        Frame(byte[] luminance, int width, int height) {
            this.luminance = luminance;
            this.width = width;
            this.height = height;
        }
    }
}
