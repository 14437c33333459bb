/*
 * Posted to the UI thread by `capturePicture` in gallery mode, after the current cover bitmap has
 * loaded. A `null` bitmap or `null` path shows a message and re-enables the button. Otherwise it
 * saves the gallery image with the cover, sized to the displayed image view. The button stays
 * disabled on that path, because `saveCover` finishes the activity.
 */
package com.branelor.modules.cameracover;

import android.graphics.Bitmap;

import com.branelor.R;
import com.branelor.util.MessageUtils;

/**
 * Saves the gallery image combined with the loaded cover, or reports
 * why it can't be saved.
 */
class SaveCoverRunnable implements Runnable {    
    final CameraCoverActivity activity;
    final String path;
    final Bitmap bitmap;

    SaveCoverRunnable(CameraCoverActivity activity, String path, Bitmap bitmap) {
        this.activity = activity;
        this.path = path;
        this.bitmap = bitmap;
    }
        
    @Override
    public void run() {
        if (bitmap == null) {
            activity.takePictureButton.setEnabled(true);
            MessageUtils.showMessage(activity, R.string.cameracover_failed_to_load_cover);
        } else if (path == null) {
            activity.takePictureButton.setEnabled(true);
            MessageUtils.showMessage(activity, R.string.common_error_with_message);
        } else {
            // The raw data is `null` because the photo is read from the gallery file at `path`.
            activity.saveCover(
                null,
                path,
                bitmap, 
                activity.coverView.getWidth(),
                activity.coverView.getHeight()
            );
        }
    }    
}
