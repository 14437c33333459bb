package com.branelor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Decodes the image at the largest power-of-two sample size that keeps it at least the
     * requested size, in RGB_565 when lowMemory is set.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight, boolean lowMemory) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled; no pixels are
        // loaded.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: 4000x3000 with a 1000x1000 request: a sample size of 2 gives 2000x1500, and 4
        // would give 1000x750, so 2 is kept.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha.
        options.inPreferredConfig = lowMemory ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Turns the bitmap upright as the EXIF orientation of its file says. */
    public static Bitmap applyOrientation(String path, Bitmap bitmap) {
        int rotation;
        try {
            rotation = new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            // When the EXIF data can't be read, the bitmap is returned unturned.
            return bitmap;
        }
        return rotate(bitmap, rotation);
    }

    /** The bitmap turned clockwise by the given degrees; the bitmap itself for 0. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A new bitmap is returned, filtered; at 90 or 270 degrees its width and height are
        // swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 90 applies to JPEG; PNG is lossless and ignores it. Returns false when
            // compress fails or the file can't be written.
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
