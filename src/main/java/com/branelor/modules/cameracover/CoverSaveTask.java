/*
 * Runs the compositing off the main thread as an AsyncTask. onPreExecute and onPostExecute call
 * the optional listener on the main thread, before and after doInBackground, which returns the
 * result code. setListener must be called before execute for onStart to be seen. The width and
 * height fix the output size, and both the photo and the overlay are stretched to fill it.
 */
package com.branelor.modules.cameracover;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;

import androidx.exifinterface.media.ExifInterface;

import com.branelor.util.ImageUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Draws the photo (the camera JPEG, or the image file when there is no JPEG) with the cover
 * overlay on top, both scaled to the given size, and writes the result as a JPEG to the output
 * path. Reports Activity.RESULT_OK, SAVE_FAILED or OUT_OF_MEMORY.
 */
class CoverSaveTask extends AsyncTask<Void, Void, Integer> {
    /**
     * These codes differ from Activity.RESULT_OK, which is -1, so all three results can be told
     * apart.
     */
    static final int SAVE_FAILED = 1;
    static final int OUT_OF_MEMORY = 2;

    interface Listener {
        void onComplete(int result);

        void onStart();
    }

    private final String outputPath;
    private final byte[] imageRawData;
    private final String coverImagePath;
    private final Bitmap overlayImage;
    private final int width;
    private final int height;
    /**
     * Unlike the other fields this is not final, so it can be set after construction; while it is
     * null, start and result are dropped.
     */
    private Listener listener;

    CoverSaveTask(String outputPath, byte[] imageRawData, String coverImagePath, Bitmap overlayImage, int width, int height) {
        this.outputPath = outputPath;
        this.imageRawData = imageRawData;
        this.coverImagePath = coverImagePath;
        this.overlayImage = overlayImage;
        this.width = width;
        this.height = height;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // Both decoders return null for data they cannot read, which is reported as
            // SAVE_FAILED just below.
            Bitmap photo = imageRawData != null
                    ? BitmapFactory.decodeByteArray(imageRawData, 0, imageRawData.length)
                    : BitmapFactory.decodeFile(coverImagePath);
            if (photo == null) {
                return SAVE_FAILED;
            }
            // Only the camera bytes are checked for EXIF here; a photo decoded from coverImagePath
            // is drawn as it is.
            if (imageRawData != null) {
                // Turns the camera JPEG upright as its EXIF orientation says.
                photo = ImageUtils.rotate(photo,
                        new ExifInterface(new ByteArrayInputStream(imageRawData)).getRotationDegrees());
            }
            Bitmap combined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(combined);
            // Both draws use this rect with a null source rect, so each whole bitmap is scaled to
            // width x height; a 4000x3000 photo drawn into 1080x1920 is squeezed, not cropped.
            Rect bounds = new Rect(0, 0, width, height);
            canvas.drawBitmap(photo, null, bounds, null);
            canvas.drawBitmap(overlayImage, null, bounds, null);
            return ImageUtils.saveBitmap(combined, Bitmap.CompressFormat.JPEG, outputPath) ? Activity.RESULT_OK : SAVE_FAILED;
        } catch (OutOfMemoryError e) {
            return OUT_OF_MEMORY;
        } catch (IllegalArgumentException | IOException e) {
            return SAVE_FAILED;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onComplete(result);
        }
    }
}
