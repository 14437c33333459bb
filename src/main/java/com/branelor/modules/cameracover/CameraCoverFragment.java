/*
 * Manages a page's list of saved cover images and the two ways of making new ones. The saved file
 * paths live in `SharedPreferences`, in a file named after the page id, stored as one `|`-joined
 * string. They are shown in a `RecyclerView` through `CoverListAdapter`, whose delete and share
 * callbacks land here. The take-picture button offers gallery or camera. Each choice first checks
 * its runtime permission (request 32 for storage, 31 for camera) and resumes in
 * `onRequestPermissionsResult` once granted. The camera starts `CameraCoverActivity` directly
 * (1001). A gallery pick (1003) is copied into the cover directory on a worker thread and then
 * opened in `CameraCoverActivity` (1002). Returned paths are appended to the adapter, `coverPaths`
 * and the preferences.
 */
package com.branelor.modules.cameracover;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.branelor.App;
import com.branelor.FragmentInfo;
import com.branelor.R;
import com.branelor.SCFragment;
import com.branelor.SCPage;
import com.branelor.modules.scnotes.util.DialogHelper;
import com.branelor.util.DialogUtils;
import com.branelor.util.FileNameUtils;
import com.branelor.util.ImageUtils;
import com.branelor.util.MessageUtils;
import com.branelor.util.PermissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CameraCoverFragment extends SCFragment implements CoverListAdapter.CoverActionListener {

    /**
     * Replaced by the `PAGE_ID` argument in `setupCoverList`. It names the preferences file and is
     * the key used to look up the page's configuration in `onShareRequested`.
     */
    private String pageId = "pageId";
    /**
     * Paths of saved results, built by `loadCoversFromPrefs`. Index i here is adapter position i,
     * because every add and remove touches both at the same position.
     */
    private ArrayList<String> coverPaths;
    private CoverListAdapter coverAdapter;
    private RequestManager requestManager;
    /**
     * Forwarded to the share fragment; stays `""` unless the `EMAIL_TO_SEND` argument is present.
     */
    private String emailToSend = "";
    private View rootView = null;
    /**
     * Cover templates forwarded to `CameraCoverActivity` as `EXTRA_CAMERA_COVERS_ARRAY`. They are
     * separate from `coverPaths`, which holds finished images.
     */
    private ArrayList<String> coverArray = new ArrayList<>();

    /**
     * When the storage permission is missing, it requests it and returns; request code 32 in
     * `onRequestPermissionsResult` then opens the gallery. Without runtime permissions, or with no
     * activity, it opens the gallery at once.
     */
    private void ensureStoragePermission() {
        if (DialogHelper.supportsRuntimePermissions() && getActivity() != null) {
            boolean hasStoragePermission = ContextCompat.checkSelfPermission(
                getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED;

            if (!hasStoragePermission) {
                PermissionUtil.requestPermission(this, 32,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    new int[]{
                        R.string.cameracover_permission_read_storage_rational,
                        R.string.cameracover_permission_read_storage_toast
                    });
                return;
            }
        }

        openGallery();
    }

    private void loadCoversFromPrefs() {
        if (getActivity() != null) {
            SharedPreferences prefs = getActivity().getSharedPreferences(pageId, Context.MODE_PRIVATE);
            // A missing key yields `""`. Splitting that gives one empty element, which the length
            // check drops, so the list ends up empty.
            String coverList = prefs.getString("COVERS_LIST_KEY", "");

            // Split the string by the "|" delimiter
            String[] coverListArray = coverList.split("\\|");
            coverPaths = new ArrayList<>();

            for (String coverItem : coverListArray) {
                // Skips empty entries such as those from `""` or from adjacent delimiters in
                // `"a||b"`.
                if (coverItem.length() > 0) {
                    coverPaths.add(coverItem);
                }
            }
        }
    }

    private void saveCoversToPrefs() {
        if (getActivity() != null) {
            StringBuilder sb = new StringBuilder();

            // Append each cover to the StringBuilder
            for (int i = 0; i < coverPaths.size(); i++) {
                sb.append(coverPaths.get(i)).append("|");
            }

            SharedPreferences prefs = getActivity().getSharedPreferences(pageId, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("COVERS_LIST_KEY", sb.toString());
            // `apply()` writes in the background, so callers continue without waiting for the
            // disk.
            editor.apply();
        }
    }

    /**
     * Returns true only when a permission request was started, meaning the caller must stop and
     * wait for the callback. It returns false when the permission is already granted, when the
     * platform has no runtime permissions, or when the fragment is detached.
     */
    private boolean requestCameraPermissionIfNeeded() {
        if (!DialogHelper.supportsRuntimePermissions() || getActivity() == null) {
            return false;
        }

        boolean hasCameraPermission = ContextCompat.checkSelfPermission(
            getActivity(),
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED;

        if (!hasCameraPermission) {
            PermissionUtil.requestPermission(this, 31,
                Manifest.permission.CAMERA,
                new int[]{
                    R.string.cameracover_permission_rational,
                    R.string.cameracover_permission_required_toast
                });
        }

        return !hasCameraPermission;
    }

    /**
     * Safe to call from the worker thread in `onActivityResult` because it posts to the UI thread.
     * It does nothing once the fragment has lost its activity.
     */
    private void showLoadError() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageUtils.showMessage(activity, R.string.common_error_with_message);
                }
            });
        }
    }

    /**
     * The `which` index follows the order items are added: 0 is gallery and 1 is camera.
     */
    private void showSourceChooser() {
        if (getContext() != null) {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_item);
            arrayAdapter.add(getString(R.string.photoeffect_button_gallery));
            arrayAdapter.add(getString(R.string.photoeffect_button_camera));
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
            builderSingle.setTitle(R.string.photoeffect_button_choose_photo);
            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        ensureStoragePermission();
                    } else if (which == 1) {
                        openCamera();
                    }
                }
            });
            builderSingle.show();
        }
    }

    private void openGallery() {
        // Picks from the external image collection. The result returns under code 1003.
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(pickIntent, 1003);
    }

    /**
     * Needs `rootView` to be inflated already, which `onCreateView` ensures by calling this right
     * after inflating.
     */
    protected void setupCoverList() {

        Bundle data = getArguments();
        if (data != null) {
            ArrayList<String> coverPathsArray = data.getStringArrayList("EXTRA_CAMERA_COVERS_ARRAY");
            if (coverPathsArray != null) {
                coverArray = coverPathsArray;
            }
            String passedEmail = data.getString("EMAIL_TO_SEND");
            if (passedEmail != null) {
                emailToSend = passedEmail;
            }
            // Read before `loadCoversFromPrefs` below, since the preferences file is named by this
            // value.
            pageId = data.getString("PAGE_ID");
        }

        loadCoversFromPrefs();

        RecyclerView mRecyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setHasFixedSize(true);
        if (getContext() != null) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
            mRecyclerView.addItemDecoration(dividerItemDecoration);
        }
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        Button takePictureButton = rootView.findViewById(R.id.take_picture_button);

        // Create the data set
        ArrayList<HashMap<String, String>> items = new ArrayList<>();
        for (int i = 0; i < coverPaths.size(); i++) {
            String path = coverPaths.get(i);
            HashMap<String, String> m = new HashMap<>();
            m.put("title", new File(path).getName());
            m.put("imagePath", path);
            items.add(m);
        }

        // Create the adapter and set it into the RecyclerView
        coverAdapter = new CoverListAdapter(items, requestManager, this);
        mRecyclerView.setAdapter(coverAdapter);

        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSourceChooser();
            }
        });
    }
    
    protected void openCamera() {
        // Stops while a request is pending. The callback for code 31 calls `openCamera` again
        // after a grant.
        if (requestCameraPermissionIfNeeded()) {
            return;
        }

        Context context = App.getAppContext();
        // On devices without the camera feature, an info dialog is shown instead of the activity.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(getActivity(), CameraCoverActivity.class);
            intent.putStringArrayListExtra("EXTRA_CAMERA_COVERS_ARRAY", coverArray);
            // The saved path comes back in `onActivityResult` under code 1001.
            startActivityForResult(intent, 1001);
        } else {
            DialogUtils.showMessageDialog(
                getActivity(), R.string.cameracover_info,
                R.string.cameracover_no_camera        
            );
        }
    }

    /**
     * Removes the same position from the adapter and `coverPaths`, keeping them aligned, then
     * rewrites the stored list.
     */
    public void removeCover(int position) {
        coverAdapter.removeItem(position);
        coverPaths.remove(position);
        saveCoversToPrefs();
    }

    @Override
    public void onDeleteRequested(final int position) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.cameracover_delete_prompt_message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Map<String, String> item = coverAdapter.getItem(position);
                        String path = item.get("imagePath");
                        File f = new File(path);
                        // The entry is removed when the file was deleted or was already missing.
                        // If deletion fails, the list and preferences stay unchanged.
                        if (!f.exists() || f.delete()) {
                            removeCover(position);
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onShareRequested(final int position) {
        Bundle args = new Bundle();
        // A new list is passed so that the share fragment gets the paths as they are now,
        // independent of later edits here.
        args.putStringArrayList("COVERS_ARRAY_IDENTIFIER", new ArrayList<String>(coverPaths));
        args.putInt("COVERS_INITIAL_INDEX_IDENTIFIER", position);
        args.putString("EMAIL_TO_SEND", emailToSend);

        // Sharing is allowed unless the page's `allowSharingAndroid` parameter equals `"no"`,
        // ignoring case. For example, absent gives true, `"No"` gives false and `"yes"` gives
        // true.
        SCPage page = App.appConfig.getPages().get(pageId);
        args.putBoolean(
            "allowSharingAndroid",
            !page.getParameters().containsKey("allowSharingAndroid")
                || !page.getParameters().get("allowSharingAndroid").equalsIgnoreCase("no")
        );

        App.showFragment(
            new FragmentInfo(CoverShareFragment.class.getName(), args),
            this
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1001 (camera) and 1002 (gallery plus cover) both return from `CameraCoverActivity`
            // with an `IMAGE_PATH` extra. A cancel, missing data or missing path adds nothing.
            case 1001:
            case 1002:
                if (resultCode != Activity.RESULT_OK || data == null) {
                    break;
                }
                String imagePath = data.getStringExtra("IMAGE_PATH");
                if (imagePath == null) {
                    break;
                }

                HashMap<String, String> newItem = new HashMap<>();
                newItem.put("title", new File(imagePath).getName());
                newItem.put("imagePath", imagePath);

                // Appended to the adapter, the list and the preferences together, so positions
                // stay aligned.
                coverAdapter.addItem(newItem);
                coverPaths.add(imagePath);
                saveCoversToPrefs();
                break;
            case 1003:
                // The gallery pick from `openGallery`; a cancelled pick is ignored.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                // Turns the picked content URI into a file path; when that is `null`, an error is
                // shown and nothing starts.
                String imagePathFromGallery = FileNameUtils.getPathFromUri(getContext(), data.getData());
                if (imagePathFromGallery == null) {
                    MessageUtils.showMessage(getActivity(), R.string.common_error_with_message);
                    break;
                }
                // Glide's blocking `get()` and the file write run on a worker thread, and every UI
                // step from here is posted back to the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String path = null;
                        Bitmap bitmap = null;
                        try {
                            // Any decode failure is caught and logged, leaving `bitmap` `null` and
                            // leading to the error below.
                            bitmap = requestManager.asBitmap()
                                    .load(imagePathFromGallery)
                                    .submit()
                                    .get();
                        } catch (Exception e) {
                            Log.e("CameraCoverFragment", "decode image from path:", e);
                        }
                        boolean success = false;
                        if (bitmap != null) {
                            File dir = new File(CoverFiles.directory);
                            if (dir.exists() || dir.mkdirs()) {
                                path = CoverFiles.newFilePath(CoverFiles.directory);
                                // Copies the picked image into the cover directory as a JPEG under
                                // a fresh name. `success` reflects whether the write worked.
                                success = ImageUtils.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, path);
                            } else {
                                showLoadError();
                                return;
                            }
                        } else {
                            showLoadError();
                            return;
                        }
                        if (success) {
                            final String copyPath = path;
                            // Started on the main thread, and only while the fragment is still
                            // attached.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the launch if the fragment was detached while the copy
                                    // ran.
                                    if (isAdded()) {
                                        Intent cameraIntent = new Intent(getActivity(), CameraCoverActivity.class);
                                        cameraIntent.putStringArrayListExtra("EXTRA_CAMERA_COVERS_ARRAY", coverArray);
                                        cameraIntent.putExtra("EXTRA_IMAGE_GALLERY_IMAGE", copyPath);
                                        // The combined result returns under code 1002 and is
                                        // stored like a camera result.
                                        startActivityForResult(cameraIntent, 1002);
                                    }
                                }
                            });
                        } else {
                            showLoadError();
                        }
                    }
                }).start();
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before `setupCoverList` because the adapter receives it. It is tied to this
        // fragment's lifecycle.
        requestManager = Glide.with(this);
        rootView = inflater.inflate(R.layout.camera_cover_activity, container, false);
        setupCoverList();
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        String[] permissions,
        int[] grantResults
    ) {
        switch (requestCode) {
            // Camera permission: a grant shows a toast and retries `openCamera`. A denial shows a
            // dialog after a 400 ms delay, only if an activity is still attached.
            case 31:
                if (PermissionUtil.isGranted(permissions, grantResults,
                        Manifest.permission.CAMERA)) {
                    Toast.makeText(getActivity(), R.string.common_permission_granted, Toast.LENGTH_SHORT)
                            .show();
                    openCamera();
                } else {
                    new Handler(Looper.myLooper())
                            .postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        DialogHelper.FinishDialogFragment.newInstance(false,
                                                        R.string.cameracover_permission_denied)
                                                .show(getActivity().getSupportFragmentManager(), "permissionDialog");
                                    }
                                }
                            }, 400);
                }
                break;
            // Storage permission follows the same pattern as the camera case, opening the gallery
            // on a grant.
            case 32:
                if (PermissionUtil.isGranted(permissions, grantResults,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Toast.makeText(getActivity(), R.string.common_permission_granted, Toast.LENGTH_SHORT)
                            .show();
                    openGallery();
                } else {
                    new Handler(Looper.myLooper())
                            .postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        DialogHelper.FinishDialogFragment.newInstance(false,
                                                        R.string.cameracover_permission_read_storage_denied)
                                                .show(getActivity().getSupportFragmentManager(), "permissionDialog");
                                    }
                                }
                            }, 400);
                }
                break;
        }
    }
}
