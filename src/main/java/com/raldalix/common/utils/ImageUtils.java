/*
 * Bitmap helpers covering decoding from resources, files and video frames, scaling, adding a
 * border and saving to a file. isEmpty is the shared guard: scaleBitmap, saveBitmap and addBorder
 * return null or false at once for a null bitmap or one with zero width or height. The methods
 * that take recycle free the source only after the new bitmap or the file output has been
 * produced.
 */
package com.raldalix.common.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 和图片相关的工具类，bitmap
 */
public class ImageUtils {

    /**
     * 把资源文件转为bitmap
     */
    public static Bitmap decodeResource(Resources res, int id) {
        // A null Resources yields null instead of a decode attempt.
        return res == null ? null : BitmapFactory.decodeResource(res, id);
    }

    /**
     * 对bitmap进行缩放
     */
    public static Bitmap scaleBitmap(Bitmap src, int dstWidth, int dstHeight) {
        return scaleBitmap(src, dstWidth, dstHeight, false);
    }

    /**
     * * 指定参数创建一个新的bitmap
     */
    public static Bitmap scaleBitmap(Bitmap src, int dstWidth, int dstHeight, boolean recycle) {
        if (isEmpty(src)) return null;
        // The final true turns on filtering, which smooths the result when scaling.
        Bitmap ret = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
        // Recycling happens only after the scaled copy exists, and the isRecycled check skips a
        // bitmap that was already freed.
        if (recycle && !src.isRecycled()) src.recycle();
        return ret;
    }

    /**
     * 把本地文件解析成bitmap
     */
    public static Bitmap decodeFile(String filePath) {
        // Null or empty paths return null without touching the file system.
        return StringUtils.isEmpty(filePath) ? null : BitmapFactory.decodeFile(filePath);
    }

    /**
     * 获取视频在指定时间（秒）处的帧
     */
    public static Bitmap getVideoFrame(String videoPath, long frameTime){
        // Stays null when the source cannot be opened or no frame is found, so callers must check
        // for null.
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据文件路径设置数据源
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // The overload with a header map is used from API 14 on, and the plain path
                // overload is used below that.
                retriever.setDataSource(videoPath, new HashMap<String, String>());
            }else {
                retriever.setDataSource(videoPath);
            }
            //获得指定时间处的帧，参数单位为微秒
            bitmap = retriever.getFrameAtTime(frameTime * 1000 * 1000);
        }catch (RuntimeException ex) {
            ExceptionLogger.log(ex, "ImageUtils");
        } finally {
            try {
                // Runs on success and on failure so the retriever's native resources are released;
                // errors from release itself are only logged.
                retriever.release();
            } catch (Exception ex) {
                ExceptionLogger.log(ex, "ImageUtils");
            }
        }
        return bitmap;
    }

    /**
     * 判断bitmap是否为空，空是指为null或宽高为0
     */
    private static boolean isEmpty(Bitmap src) {
        return src == null || src.getWidth() == 0 || src.getHeight() == 0;
    }

    /**
     * 把bitmap转化成file文件
     * @param recycle bitmap是否需要回收
     */
    public static boolean saveBitmap(Bitmap src, File file, Bitmap.CompressFormat format, boolean recycle) {
        // Returns false before opening a stream if the bitmap is empty or the file cannot be
        // created.
        if (isEmpty(src) || !FileUtils.createOrExistsFile(file)) return false;
        System.out.println(src.getWidth() + ", " + src.getHeight());
        BufferedOutputStream os = null;
        boolean ret = false;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 100 is the maximum for lossy formats and is ignored by lossless ones such as
            // PNG; ret holds compress's own success flag.
            ret = src.compress(format, 100, os);
            if (recycle && !src.isRecycled()) src.recycle();
        } catch (IOException e) {
            ExceptionLogger.log(e, "ImageUtils");
        } finally {
            // Closes the stream on every path, including after an IOException.
            FileUtils.closeQuietly(os);
        }
        return ret;
    }

    /**
     * 把bitmap转化成文件
     */
    public static boolean saveBitmap(Bitmap src, String filePath, Bitmap.CompressFormat format) {
        return saveBitmap(src, FileUtils.getFileByPath(filePath), format, false);
    }

    /**
     * 给bitmap添加边框
     * @param borderWidth 边框宽度
     * @param borderColor 边框颜色
     * @param recycle bitmap是否需要回收
     */
    public static Bitmap addBorder(Bitmap src, int borderWidth, int borderColor, boolean recycle) {
        if (isEmpty(src)) return null;
        // The doubled width adds one border on each side: with borderWidth 5, a 100×80 source
        // gives a 110×90 result.
        int s = borderWidth << 1;
        int newWidth = src.getWidth() + s;
        int newHeight = src.getHeight() + s;
        Bitmap ret = Bitmap.createBitmap(newWidth, newHeight, src.getConfig());
        Canvas canvas = new Canvas(ret);
        Rect rect = new Rect(0, 0, newWidth, newHeight);
        Paint paint = new Paint();
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke is centred on the rectangle edge, so half of this doubled width (5 px for
        // borderWidth 5) falls outside the canvas and the visible band equals borderWidth.
        paint.setStrokeWidth(borderWidth << 1);
        canvas.drawRect(rect, paint);
        // Drawing the source at (borderWidth, borderWidth) covers the inner half of the stroke and
        // leaves only the band around the edge visible.
        canvas.drawBitmap(src, borderWidth, borderWidth, null);
        if (recycle && !src.isRecycled()) src.recycle();
        return ret;
    }
}
