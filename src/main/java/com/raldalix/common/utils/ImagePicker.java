package com.raldalix.common.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks an image from the gallery and crops it to a file. openPicker starts the pick; the
 * activity passes every onActivityResult to handleResult. The pick result starts a crop that
 * writes outputPath and comes back with request code REQUEST_CROP (3); that result returns the
 * cropped Bitmap. When no crop activity exists, the picked image is centre-cropped and scaled
 * here, and REQUEST_CROP is delivered to the activity all the same.
 */
public class ImagePicker {

    public static final int REQUEST_PICK = 1;
    public static final int REQUEST_CROP = 3;

    public static void openPicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    /**
     * @param source     picture source; 0 is the gallery, the only one
     * @param scale      let the crop scale up small pictures
     * @param outputPath file the cropped JPEG is written to
     * @return the cropped picture for REQUEST_CROP, else null
     */
    public static Bitmap handleResult(Activity activity, int requestCode, int source, Intent data,
                                      int aspectX, int aspectY, int outputX, int outputY,
                                      boolean scale, String outputPath) {
        if (requestCode == REQUEST_PICK) {
            if (data != null && data.getData() != null) {
                startCrop(activity, data.getData(), aspectX, aspectY, outputX, outputY, scale, outputPath);
            }
            return null;
        }
        if (requestCode == REQUEST_CROP) {
            return BitmapFactory.decodeFile(outputPath);
        }
        return null;
    }

    private static void startCrop(Activity activity, Uri picked, int aspectX, int aspectY, int outputX, int outputY,
                                  boolean scale, String outputPath) {
        FileUtils.createOrExistsFile(new File(outputPath));
        Intent crop = new Intent("com.android.camera.action.CROP");
        crop.setDataAndType(picked, "image/*");
        crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        crop.putExtra("crop", "true");
        crop.putExtra("aspectX", aspectX);
        crop.putExtra("aspectY", aspectY);
        crop.putExtra("outputX", outputX);
        crop.putExtra("outputY", outputY);
        crop.putExtra("scale", scale);
        crop.putExtra("scaleUpIfNeeded", scale);
        crop.putExtra("return-data", false);
        crop.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
        crop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        if (crop.resolveActivity(activity.getPackageManager()) != null) {
            try {
                activity.startActivityForResult(crop, REQUEST_CROP);
                return;
            } catch (RuntimeException e) {
                ExceptionLogger.log(e, "ImagePicker");
            }
        }
        if (cropHere(activity, picked, aspectX, aspectY, outputX, outputY, outputPath)) {
            deliverCropResult(activity);
        }
    }

    /**
     * Centre-crops the picture to aspectX:aspectY, scales it to outputX x outputY and writes it.
     */
    private static boolean cropHere(Activity activity, Uri picked, int aspectX, int aspectY, int outputX, int outputY,
                                    String outputPath) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(picked);
            Bitmap source = BitmapFactory.decodeStream(in);
            if (source == null) return false;
            int width = source.getWidth(), height = source.getHeight();
            int cropWidth = width, cropHeight = width * aspectY / aspectX;
            if (cropHeight > height) {
                cropHeight = height;
                cropWidth = height * aspectX / aspectY;
            }
            Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
            out = new FileOutputStream(outputPath);
            return scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException | RuntimeException e) {
            ExceptionLogger.log(e, "ImagePicker");
            return false;
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
        }
    }

    private static void deliverCropResult(Activity activity) {
        int flags = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
        try {
            activity.createPendingResult(REQUEST_CROP, new Intent(), flags).send(Activity.RESULT_OK);
        } catch (PendingIntent.CanceledException e) {
            ExceptionLogger.log(e, "ImagePicker");
        }
    }
}
