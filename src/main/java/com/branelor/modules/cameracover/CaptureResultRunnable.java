/*
 * Runs after a camera capture. It re-enables the take-picture button, then either reports that no
 * cover bitmap was loaded or hands the raw capture bytes and the cover bitmap to `saveCover`,
 * sized to the camera preview, and closes the camera.
 */
package com.branelor.modules.cameracover;

import android.graphics.Bitmap;

import com.branelor.R;
import com.branelor.util.MessageUtils;

/**  
 * Task to handle the result of a capture.
 */
class CaptureResultRunnable implements Runnable {
    final CameraCoverActivity activity;
    final byte[] data;
    final Bitmap bitmap;

    CaptureResultRunnable(CameraCoverActivity activity, byte[] data, Bitmap bitmap) {
        this.activity = activity;
        this.data = data;
        this.bitmap = bitmap;
    }
    
    @Override
    public void run() {
        // Enabled before the branch, so the user can retry after a failed cover load.
        activity.takePictureButton.setEnabled(true);
        if (bitmap == null) {
            MessageUtils.showMessage(activity, R.string.cameracover_failed_to_load_cover);
        } else {
            // A `null` cover image path tells `saveCover` that the photo comes from the raw bytes
            // rather than a file.
            activity.saveCover(
                data,
                null,
                bitmap,
                activity.cameraView.getWidth(),
                activity.cameraView.getHeight()
            );
            activity.cameraView.close();
        }
    }
}
