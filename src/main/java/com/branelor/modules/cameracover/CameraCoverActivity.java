/*
 * Shows a full-screen camera preview or a gallery image with a swipeable set of cover images over
 * it, combines the current cover with the photo, and returns the saved file's path as the activity
 * result. The launch intent supplies the cover paths and, optionally, a gallery image path, and
 * that path sets `fromGallery`, which decides the mode. The button calls `capturePicture`. In
 * camera mode the shot goes to the registered `CoverCameraListener`. In gallery mode
 * `loadCoverBitmap` decodes the visible cover on a worker thread and passes it to
 * `SaveCoverRunnable` on the UI thread. `saveCover` runs `CoverSaveTask` behind a progress dialog
 * and finishes the activity once the task completes.
 */
package com.branelor.modules.cameracover;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.branelor.R;
import com.branelor.SCActivity;
import com.branelor.util.MessageUtils;
import com.branelor.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class CameraCoverActivity extends SCActivity {

    /**
     * Set from the `EXTRA_IMAGE_GALLERY_IMAGE` extra. The button handler passes it to
     * `capturePicture`, where it becomes the image path given to `SaveCoverRunnable`.
     */
    private String galleryImagePath;
    ImageView coverView;   
    CameraView cameraView;   
    /**
     * Registered with `cameraView` only in camera mode, so in gallery mode it never receives a
     * capture.
     */
    CameraListener cameraListener = new CoverCameraListener(this);
    /**
     * Disabled on each tap so that a second capture cannot start. `CaptureResultRunnable` and
     * `SaveCoverRunnable` enable it again.
     */
    FloatingActionButton takePictureButton = null;
    /**
     * Replaced by the intent's list when one is passed. The pager adapter reads it for its page
     * count and pages, and `loadCoverBitmap` indexes it by the current pager position.
     */
    private ArrayList<String> coverPaths = new ArrayList<>();
    private ViewPager coverPager;
    /**
     * Decode size passed to Glide's override in `loadCoverBitmap`. `onCreate` overwrites both
     * values with the pager's measured size.
     */
    private int coverWidth = 100;
    private int coverHeight = 100;
    private RequestManager glideRequests;
    /**
     * True only when a non-empty gallery image path arrived in the extras; it switches every
     * mode-specific branch.
     */
    private boolean fromGallery = false;

    /**
     * Invoked on the worker thread of `loadCoverBitmap`, with `null` when decoding failed, so
     * implementations must move any UI work to the main thread.
     */
    interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Saves the combined image using the {@link CoverSaveTask} class,
     * then provides appropriate feedback to the user and finally returns
     * the file path of the saved image as the activity result.
     */ 
    final void saveCover(byte[] imageRawData, String coverImagePath, Bitmap overlayImage, int width, int height) {
        // The cover directory is created on demand before a new file name is taken inside it.
        String path = CoverFiles.directory;
        File dir = new File(path);
        // `mkdirs` is tried only when the directory is missing. If it fails, a message is shown
        // and the activity stays open with no result change.
        if (!dir.exists() && !dir.mkdirs()) {            
            MessageUtils.showMessage(this, R.string.cameracover_save_failed);
        } else {
            // Final so that the completion listener can put it into the result intent.
            final String outputPath = CoverFiles.newFilePath(path);
            final ProgressDialog progressDialog = new ProgressDialog(CameraCoverActivity.this);
            progressDialog.setTitle("");
            progressDialog.setMessage(getResources().getString(R.string.cameracover_save_message));
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the dialog stays until `onComplete` dismisses it.
            progressDialog.setCancelable(false);
            CoverSaveTask task = new CoverSaveTask(outputPath, imageRawData, coverImagePath, overlayImage, width, height);
            task.setListener(new CoverSaveTask.Listener() {
                @Override
                public void onComplete(int result) {
                    progressDialog.dismiss();
                    // Save failure and out-of-memory each show their own message. Control then
                    // still reaches `finish()`, so the caller gets the `RESULT_CANCELED` set in
                    // `onCreate`.
                    if (result == CoverSaveTask.SAVE_FAILED) {
                        MessageUtils.showMessage(CameraCoverActivity.this, R.string.cameracover_save_failed);
                    } else if (result == CoverSaveTask.OUT_OF_MEMORY) {
                        MessageUtils.showMessage(CameraCoverActivity.this, R.string.cameracover_out_of_memory);
                    } else {
                        // Only the `RESULT_OK` outcome attaches the `IMAGE_PATH` extra, which
                        // `CameraCoverFragment.onActivityResult` reads.
                        if (result == RESULT_OK) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("IMAGE_PATH", outputPath);
                            setResult(RESULT_OK, returnIntent);
                        } else {
                            setResult(RESULT_CANCELED);
                        }

                    }
                    // Runs for every result code, so one save attempt always ends the activity.
                    finish();
                }

                @Override
                public void onStart() {
                    progressDialog.show();
                }
            });
            // The task calls `onStart` and then `onComplete`, which show and dismiss the dialog
            // around the save.
            task.execute();
        }
    }

    /**
     * Attempts to load the bitmap of the current cover that is being viewed in
     * the view pager
     * @param callback the callback to be called once the image has been loaded
     */
    final void loadCoverBitmap(final BitmapCallback callback) {
        // Uses the page the user is looking at now, so the cover saved matches the one displayed.
        int position = coverPager.getCurrentItem();
        final String path = coverPaths.get(position);
        // Glide's `FutureTarget.get()` blocks, so the decode runs on its own thread. The callback
        // also runs on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FutureTarget<Bitmap> futureTarget = glideRequests.asBitmap()
                        .apply(RequestOptions.overrideOf(coverWidth, coverHeight))
                        .load(CoverFiles.resolveCoverPath(path))
                        .submit();
                Bitmap bitmap = null;
                try {
                    bitmap = futureTarget.get();
                } catch (InterruptedException | ExecutionException e) {
                    // On interruption or decode failure the bitmap stays `null`, and the callback
                    // is still called so the caller can report it.
                    Log.e("CameraCoverActivity", "Decode bitmap", e);
                }
                if (callback != null) {
                    callback.onBitmapReady(bitmap);
                }
            }
        }).start();
    }

    private void lockOrientation() {
        // Keeps reverse portrait if the screen is in it now, and otherwise uses portrait. Either
        // way the orientation is fixed while the overlay is shown.
        if (NetworkUtils.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else {  
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The button click for taking a picture from the camera (or for combining
     * the gallery image with the selected cover)
     */
    private void capturePicture(final String path) {
        // Gallery mode posts to the UI thread because `onBitmapReady` arrives on a worker thread.
        // Camera mode only triggers the shot, and the result goes to the camera listener.
        if (fromGallery) {
            loadCoverBitmap(new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    runOnUiThread(new SaveCoverRunnable(CameraCoverActivity.this, path, bitmap));
                }
            });
        } else {
            cameraView.takePicture();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
         * Hide the title bar
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title window feature is requested above, before any content is set, which
        // `requestWindowFeature` requires.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        lockOrientation();
        setContentView(R.layout.camera_cover_overlay);
        cameraView = findViewById(R.id.camera);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        glideRequests = Glide.with(this);
        
        final Bundle data = getIntent().getExtras();
        if (data != null) {
            ArrayList<String> coverPathsArray = data.getStringArrayList("EXTRA_CAMERA_COVERS_ARRAY");
            if (coverPathsArray != null) {
                coverPaths = coverPathsArray;
            }
            galleryImagePath = data.getString("EXTRA_IMAGE_GALLERY_IMAGE");
            // `isEmpty` treats `null` and `""` alike, so either value leaves the activity in
            // camera mode.
            if (!TextUtils.isEmpty(galleryImagePath)) {
                fromGallery = true;
            }
        }
        
        coverPager = findViewById(R.id.cover_view_pager);
        takePictureButton = findViewById(R.id.take_picture_button);
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the capture starts, so a double tap cannot begin two saves.
                takePictureButton.setEnabled(false);
                capturePicture(galleryImagePath);
            }
        });
        ImageButton btnSwitch = findViewById(R.id.sc_switch_camera);
        // With only one camera there is nothing to toggle, so the switch button is hidden and gets
        // no listener.
        if (Camera.getNumberOfCameras() == 1) {
            btnSwitch.setVisibility(View.INVISIBLE);
        } else {
            btnSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cameraView.toggleFacing();
                }
            });
        }

        // Gallery mode hides the switch button even on multi-camera devices and shows the chosen
        // image. Camera mode binds the preview to this lifecycle and listens for captures.
        if (fromGallery) {
            btnSwitch.setVisibility(View.INVISIBLE);
            coverView = findViewById(R.id.cover_surface);
            glideRequests.load(galleryImagePath).into(coverView);
            coverView.setVisibility(View.VISIBLE);
        } else {
            // Bind the camera to this activity's lifecycle.
            cameraView.setLifecycleOwner(this);
            cameraView.addCameraListener(cameraListener);
            glideRequests.load(R.drawable.ic_cameracover_camera).into(takePictureButton);
        }

        // One `CoverPageFragment` per entry in `coverPaths`. Each raw path is resolved through
        // `CoverFiles` first, the same way `loadCoverBitmap` resolves it.
        coverPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return coverPaths.size();
            }

            @Override
            public Fragment getItem(int position) {
                return CoverPageFragment.newInstance(
                    CoverFiles.resolveCoverPath(coverPaths.get(position))
                );
            }
        });

        // Taken from the pager to size the cover decode in `loadCoverBitmap`.
        coverWidth = coverPager.getWidth();
        coverHeight = coverPager.getHeight();
        // Set default result to cancelled, in case the activity is closed
        setResult(RESULT_CANCELED);
    }
}
