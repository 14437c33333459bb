package com.branelor.modules.cameracover;

import android.graphics.Bitmap;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;

/** Combines a taken picture with the cover the pager shows. */
class CoverCameraListener extends CameraListener {
    private final CameraCoverActivity activity;

    CoverCameraListener(CameraCoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(final PictureResult result) {
        // The cover is loaded first; the picture data waits for it.
        activity.loadCoverBitmap(new CameraCoverActivity.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // Picture and cover are put together on the UI thread.
                activity.runOnUiThread(new CaptureResultRunnable(activity, result.getData(), bitmap));
            }
        });
    }
}
