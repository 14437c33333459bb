// Stand-in for the camera device behind CameraView (com.otaliastudios:cameraview 2.7.2, the real
// library, is used as is). Where no camera can be reached (Robolectric, an emulator without one),
// it plays the device's part of a capture: the JPEG it is given reaches the view's listeners as the
// picture the device took, through the view's own dispatch.
package com.otaliastudios.cameraview;

import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.PictureFormat;

public class CameraDeviceStandIn {

    public static void deliverPicture(CameraView cameraView, byte[] jpeg) {
        PictureResult.Stub stub = new PictureResult.Stub();
        stub.data = jpeg;
        stub.format = PictureFormat.JPEG;
        // Always BACK, whatever facing the view is set to.
        stub.facing = Facing.BACK;
        cameraView.mCameraCallbacks.dispatchOnPictureTaken(stub);
    }
}
