/*
 * Records a defendant check-in by capturing a camera photo and a recent location, then sending
 * both to one of two back ends. The photo path runs from a tap on the photo view through the
 * camera permission check and a camera intent that writes to a fixed file, then to PhotoLoadTask,
 * which decodes it off the main thread. The location path starts when the fragment becomes active,
 * gated by the location permission, and keeps the most accurate recent fix until one is accurate
 * enough or a 20-second timeout fires. Photo, photo time and location are copied into a retained
 * CheckInStateFragment in onDestroy and read back in onCreate, so they survive recreation. The
 * check-in button runs freshness and validity checks before CheckInTask uploads the photo as
 * Base64 JPEG.
 */
package com.branelor.modules.bonds;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.branelor.App;
import com.branelor.R;
import com.branelor.SCFragment;
import com.branelor.api.HttpResponseException;
import com.branelor.location.LocationHelper;
import com.branelor.location.LocationProvider;
import com.branelor.modules.bonds.model.BBLocation;
import com.branelor.modules.bonds.model.CheckIn;
import com.branelor.modules.scnotes.util.DialogHelper;
import com.branelor.modules.scnotes.util.NoteImages;
import com.branelor.util.DateUtils;
import com.branelor.util.DialogUtils;
import com.branelor.util.ImageUtils;
import com.branelor.util.PermissionUtil;
import com.branelor.util.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * The photo, photoTime, hasLocation and location fields are mirrored in CheckInStateFragment and
 * survive recreation; the view references are set again by each onCreateView.
 */
public class DefendantCheckInFragment extends SCFragment {

    private ImageView photoView;
    private View contentView;
    private View progressView;

    /**
     * Set only by showLocationAddress or restored from the retained state, and nothing in this
     * class sets it back to false; once true, later less accurate fixes also refresh the displayed
     * address.
     */
    private boolean hasLocation = false;

    /**
     * Null when no ARG_CHECK_IN_ID argument is given; that selects the unscheduled title and is
     * passed as null to the back end's check-in call.
     */
    private String checkInId;

    /**
     * Fixed path checkin.jpg in the app's external files directory, set in onAttach; each capture
     * overwrites it, because the camera app writes to it through the URI built in capturePhoto.
     */
    private File photoFile;

    private Bitmap photo;
    /**
     * Wall-clock milliseconds when decoding finished, not when the shutter fired; submitCheckIn
     * measures the photo's age from this value.
     */
    private long photoTime;

    private LocationProvider locationProvider;
    /**
     * Best fix so far; a new fix replaces it only if the new fix is at most 5 seconds old and its
     * accuracy radius is no more than 0.5 m larger than this one's.
     */
    private Location location;
    /**
     * Counts every fix delivered while not submitting, including fixes that are then discarded as
     * stale.
     */
    private int locationUpdates;

    private LocationHelper locationHelper;
    private View locationProgress;
    private TextView locationText;

    /**
     * Single-thread scheduler that runs only the location timeout; onCreate sets it to drop
     * delayed tasks on shutdown, so a pending timeout never runs after onDestroy.
     */
    private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    /**
     * Non-null while a timeout is pending; both the timeout runnable and cancelLocationTimeout set
     * it back to null.
     */
    private ScheduledFuture<?> timeoutFuture = null;

    /**
     * Retained headless fragment that onCreate finds, or adds, under the tag
     * defendant-checkin-state; it carries the photo and location across recreation.
     */
    private CheckInStateFragment checkInState;

    /**
     * Set while a check-in request runs. Meanwhile, location callbacks no longer change the
     * location being sent.
     */
    private boolean submitting = false;
    /**
     * True from the moment showLocationAddress asks the helper for an address until the helper
     * answers with a String or the 1.5-second fallback shows raw coordinates; if the helper
     * answers first, the fallback leaves the label alone.
     */
    private boolean waitingForLocation = false;
    /**
     * Saved across recreation so the permission request is not repeated while its dialog or result
     * is still pending. A granted request clears it.
     */
    private boolean permissionRequested = false;

    /**
     * Checks run in a fixed order, and the first failure shows its message and stops. The location
     * null check relies on hasLocation, which is only set after a location has been
     * assigned, so the order matters.
     */
    private void submitCheckIn() {
        // Age checks use wall-clock time. A photo fails once it is more than 1000 * 60 * 5 =
        // 300000 ms old, so one decoded 301 seconds ago is rejected and one decoded 299 seconds
        // ago passes. A location fails once its own fix time is more than 60000 ms in the past.
        if (photo == null) {
            // Show error message
            DialogUtils.showMessage(getActivity(), null, getString(R.string.bonds_record_check_in_no_photo));
        } else if ((System.currentTimeMillis() - photoTime) > (1000 * 60 * 5)) {
            // Photo is more than 5 minutes old
            DialogUtils.showMessage(getActivity(), null, getString(R.string.bonds_record_check_in_photo_too_old));
        } else if (!hasLocation) {
            // Show error message
            DialogUtils.showMessage(getActivity(), null, getString(R.string.bonds_record_check_in_no_location));
        } else if ((System.currentTimeMillis() - location.getTime()) > (1000 * 60)) {
            // Location timestamp is more than 1 minute apart from now
            DialogUtils.showMessage(getActivity(), null, getString(R.string.bonds_record_check_in_location_too_old));
        } else if (!BondsManager.isLocationValid(getActivity(), location)) {
            // The location falls outside what BondsManager.isLocationValid accepts. The dialog
            // offers no retry: both OK and cancel close the fragment.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.bonds_location_invalid);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    App.closeFragment(DefendantCheckInFragment.this);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    App.closeFragment(DefendantCheckInFragment.this);
                }
            });
            builder.show();
        } else {
            // Reached only with a non-null photo under 5 minutes old and a valid location under 1
            // minute old; CheckInTask reads photo, location and checkInId straight from this
            // fragment, not from parameters.
            new CheckInTask(this).execute();
        }
    }

    /**
     * Returns true when a request has just started, and the caller must not open the camera yet.
     * It returns false when the camera can be used, either because the permission is granted or
     * because the platform has no runtime permissions. The answer arrives in
     * onRequestPermissionsResult under code 101, and after granting, the user must tap the photo
     * again.
     */
    private boolean ensureCameraPermission() {
        if (DialogHelper.supportsRuntimePermissions()) {
            boolean granted = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

            if (!granted) {
                permissionRequested = true;
                PermissionUtil.requestPermission(this, 101,
                        Manifest.permission.CAMERA,
                        new int[] {R.string.bonds_permission_camera_rational, R.string.bonds_permission_camera_toast});
            }

            return !granted;
        } else {
            return false;
        }
    }

    /**
     * Same contract as ensureCameraPermission, for the location permission group under request
     * code 102; there a grant starts location updates directly.
     */
    private boolean ensureLocationPermission() {
        if (DialogHelper.supportsRuntimePermissions()) {
            boolean hasPermissions = PermissionUtil.hasPermissions(getContext(), PermissionUtil.getLocationPermissions());

            if (!hasPermissions) {
                permissionRequested = true;
                PermissionUtil.requestPermissions(this, 102,
                        PermissionUtil.getLocationPermissions(),
                        new int[] {R.string.bonds_permission_location_rational, R.string.bonds_permission_location_toast});
            }

            return !hasPermissions;
        } else {
            return false;
        }
    }

    /**
     * Swaps the content and progress views; both are assigned in onCreateView, so this must not
     * run before it.
     */
    private void showProgress(final boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        contentView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts turning the current location into display text. The LocationHelper is created once
     * and reused, and its String result replaces the label. A 1.5-second fallback shows raw
     * latitude and longitude if no answer has come. Callers must have assigned location first.
     */
    private void showLocationAddress() {
        if (getActivity() == null) {
            return;
        }

        hasLocation = true;

        if (locationHelper == null) {
            locationHelper = new LocationHelper(getActivity(), new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    // Null or non-String results are ignored, which leaves the label to the
                    // fallback.
                    if (result == null || !(result instanceof String)) {
                        return;
                    }
                    waitingForLocation = false;
                    locationText.setText((String)result);
                    locationProgress.setVisibility(View.INVISIBLE);
                }
            });
        }

        waitingForLocation = true;

        locationHelper.updateLocation(location);
        // The fallback checks getActivity again because the fragment may have been detached during
        // the 1500 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                if (waitingForLocation) {
                    // we didn't get a response from the location helper
                    // just show the lat/lng
                    waitingForLocation = false;
                    // For example, latitude 40.5 and longitude -73.9 are shown as "40.5, -73.9".
                    locationText.setText(location.getLatitude() + ", " + location.getLongitude());
                    locationProgress.setVisibility(View.INVISIBLE);
                }
            }
        }, 1500);
    }

    /**
     * Used when the 20-second timeout fires with no location at all; the provider keeps running,
     * so a later accurate fix can still replace this message.
     */
    private void showLocationFailed() {
        locationText.setText(R.string.bonds_record_check_in_locating_failed);
        locationProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * The camera app writes the full image to photoFile through the URI, so no bitmap comes back
     * in the result; onActivityResult with code 1001 then loads the file. If no camera app exists,
     * the fragment closes, because a check-in needs a photo.
     */
    private void capturePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, NoteImages.getFileUri(photoFile, getActivity()));

            startActivityForResult(intent, 1001);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.feature_cant_take_photos, Toast.LENGTH_LONG).show();
            App.closeFragment(this);
        }
    }

    /**
     * Headless fragment kept across configuration changes by setRetainInstance; the outer fragment
     * copies its state in during onDestroy and out during onCreate. Its own onDestroy runs only
     * when it is really discarded, and then it recycles the held bitmap.
     */
    public static class CheckInStateFragment extends Fragment {

        private Bitmap photo;
        private long photoTime;

        private boolean hasLocation;
        private Location location;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setRetainInstance(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            if (photo != null)
                photo.recycle();
        }

    }

    /**
     * Decodes photoFile off the main thread into the outer photo field, at the requested bounds of
     * 512 by 512, passes the result through ImageUtils.applyOrientation, and stamps photoTime on
     * success. It returns null when detached, which is ignored, "no_photo" when the file is
     * missing, "ok", or an error text. Any text other than "ok" is shown as a toast.
     */
    private class PhotoLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            if (getActivity() == null) {
                return null;
            }

            if (!photoFile.exists()) {
                return "no_photo";
            }

            // If decoding fails, photo becomes null, so any earlier photo is lost and
            // submitCheckIn will ask for a new one.
            photo = ImageUtils.decodeSampledBitmap(photoFile.getAbsolutePath(), 512, 512, false);

            if (photo != null) {
                photo = ImageUtils.applyOrientation(photoFile.getAbsolutePath(), photo);
            }

            if (photo != null) {
                photoTime = System.currentTimeMillis();
            }

            if (photo != null)
                return "ok";
            else
                return "Error converting photo";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (getActivity() == null) {
                return;
            }

            if (result != null) {
                if (result.equals("ok")) {
                    // success
                    showPhoto();
                } else {
                    // error, show message
                    Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Called after decoding and from onCreateView when a photo was restored, so a recreated view
     * shows the photo again.
     */
    public void showPhoto() {
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setImageBitmap(photo);
    }

    /**
     * Each time the fragment becomes active, location gathering restarts from scratch. It does not
     * restart while a permission request or the denial dialog (tag permissionDialog) is pending;
     * in that case onRequestPermissionsResult handles startup.
     */
    @Override
    public void onActiveChanged(boolean active) {
        super.onActiveChanged(active);

        if (active) {
            if (DialogHelper.supportsRuntimePermissions()) {
                if (permissionRequested ||
                        getActivity().getSupportFragmentManager().findFragmentByTag("permissionDialog") != null) {
                    return;
                }
                // True means a request has just started, so the label shows the permission text in
                // place of a spinner until the user answers.
                if (ensureLocationPermission()) {
                    locationText.setText(R.string.bonds_permission_location_toast);
                    locationProgress.setVisibility(View.GONE);
                    return;
                }
            }
            startLocationUpdates();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed capture leaves the current photo and its time unchanged.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // photo taken
            new PhotoLoadTask().execute();
        }
    }

    /**
     * photoFile is fixed here, before onCreate and before any camera intent; mkdirs does nothing
     * when the directory already exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        File photoDir = activity.getExternalFilesDir(null);
        photoDir.mkdirs();

        photoFile = new File(photoDir, "checkin.jpg");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);

        Bundle args = getArguments();
        if (args != null) {
            checkInId = args.getString("ARG_CHECK_IN_ID");
        }

        if (checkInId != null)
            setTitle(R.string.bonds_record_check_in_title);
        else
            setTitle(R.string.bonds_record_check_in_title_unscheduled);

        // Looks up the retained state fragment by tag. On first creation it is absent, so a new
        // one is added. After recreation it is present, so the saved photo and location are
        // restored before onCreateView reads them.
        FragmentManager fragmentManager = getFragmentManager();

        checkInState = (CheckInStateFragment) fragmentManager.findFragmentByTag("defendant-checkin-state");
        if (checkInState == null) {
            checkInState = new CheckInStateFragment();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(checkInState, "defendant-checkin-state");
            transaction.commit();
        } else {
            photo = checkInState.photo;
            photoTime = checkInState.photoTime;

            hasLocation = checkInState.hasLocation;
            location = checkInState.location;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bonds_defendant_checkin, container, false);

        photoView = (ImageView) view.findViewById(R.id.photo);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureCameraPermission())
                    capturePhoto();
            }
        });

        view.findViewById(R.id.check_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCheckIn();
            }
        });

        contentView = view.findViewById(R.id.content);
        progressView = view.findViewById(R.id.progress);

        locationProgress = view.findViewById(R.id.location_progress);
        locationText = (TextView) view.findViewById(R.id.location);

        // Redraws restored state: a held location triggers a fresh address lookup, and a held
        // photo is shown again.
        if (hasLocation)
            showLocationAddress();

        if (photo != null)
            showPhoto();

        // permissionRequested comes from the saved Bundle rather than from the retained fragment,
        // so it also survives when the process is recreated.
        if (savedInstanceState != null) {
            permissionRequested = savedInstanceState.getBoolean("KEY_PERMISSION_REQUESTED");
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Shutdown drops the pending location timeout; the state is then written to the retained
        // fragment for the next instance's onCreate.
        executor.shutdown();

        checkInState.photo = photo;
        checkInState.photoTime = photoTime;

        checkInState.hasLocation = hasLocation;
        checkInState.location = location;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The views go away here, and the location callbacks and the timeout both write to
        // locationText, so they are stopped now.
        stopLocationUpdates("onDestroy");
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // If either request is denied, a dialog appears after 400 ms under the tag
        // permissionDialog, which onActiveChanged checks; permissionRequested stays true, so no
        // new request is made. A grant clears the flag, but only the location grant starts updates
        // at once.
        if (requestCode == 101) {
            if (!PermissionUtil.isGranted(permissions, grantResults, Manifest.permission.CAMERA)) {
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.FinishDialogFragment dialog =
                                DialogHelper.FinishDialogFragment.newInstance(false, R.string.bonds_permission_camera_denied);
                        dialog.show(getActivity().getSupportFragmentManager(), "permissionDialog");
                    }
                }, 400);
            } else {
                permissionRequested = false;
                Toast.makeText(getActivity(), R.string.common_permission_granted, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 102) {
            if (!PermissionUtil.allGranted(permissions, grantResults, PermissionUtil.getLocationPermissions())) {
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.FinishDialogFragment dialog =
                                DialogHelper.FinishDialogFragment.newInstance(false, R.string.bonds_permission_location_denied);
                        dialog.show(getActivity().getSupportFragmentManager(), "permissionDialog");
                    }
                }, 400);

                locationText.setText(R.string.bonds_permission_location_toast);
                locationProgress.setVisibility(View.GONE);
            } else {
                permissionRequested = false;
                Toast.makeText(getActivity(), R.string.common_permission_granted, Toast.LENGTH_SHORT).show();

                startLocationUpdates();
            }
        }
    }

    /**
     * Replaces any pending timeout with a new one 20 seconds out, then hops to the UI thread. By
     * then location may hold a fix that was never accurate enough, and that fix is still shown as
     * the address.
     */
    private void startLocationTimeout() {
        cancelLocationTimeout();

        timeoutFuture = executor.schedule(new Runnable() {
            @Override
            public void run() {
                // Checked on both threads, because the fragment can detach between the scheduled
                // run and the UI-thread run.
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }

                        if (location != null) {
                            showLocationAddress();
                        } else {
                            showLocationFailed();
                        }

                        timeoutFuture = null;
                    }
                });
            }
        }, 20, TimeUnit.SECONDS);
    }

    /**
     * Restarts gathering from scratch: any running provider and timeout are stopped, a new
     * 20-second timeout begins, and a new provider is started with a 2000 ms interval and
     * setUseGps(false). The previous location is kept.
     */
    private void startLocationUpdates() {
        if (getActivity() == null) {
            return;
        }

        stopLocationUpdates("Restarted");
        startLocationTimeout();

        locationText.setText(R.string.bonds_record_check_in_waiting_for_location);
        locationProgress.setVisibility(View.VISIBLE);

        locationProvider = new LocationProvider(getActivity(), new LocationProvider.Listener(false) {
            @Override
            public void onLocation(Location newLocation) {
                super.onLocation(newLocation);

                if (getActivity() == null) {
                    return;
                }

                if (submitting) {
                    return;
                }

                locationUpdates++;

                // Fixes older than 5 seconds are dropped. This is stricter than submitCheckIn's
                // 1-minute limit, so a kept fix starts out fresh.
                if (System.currentTimeMillis() - newLocation.getTime() > 5000)
                    return;

                // Use the most accurate location we can find
                if (location == null || (newLocation.getAccuracy() <= location.getAccuracy() + 0.5f)) {
                    // We found a more accurate location
                    location = newLocation;

                    // The new fix was kept because its accuracy was within 0.5 m of the old fix's
                    // accuracy. From a 30 m fix, a 30.4 m fix is kept and a 31 m fix is not. At 20
                    // m or better, the address is shown and the timeout cancelled, but updates
                    // keep arriving and can refine it.
                    if (newLocation.getAccuracy() <= 20) {
                        // we have an accurate location: cancel the timeout and ask the helper to convert it to a physical address
                        showLocationAddress();

                        cancelLocationTimeout();
                    } else {
                        // we don't have an accurate location
                        if (hasLocation)
                            showLocationAddress();
                    }
                }
            }
        });

        locationProvider.setInterval(2000);
        locationProvider.setUseGps(false);
        locationProvider.start();
    }

    /**
     * cancel(false) does not interrupt a timeout that is already running; clearing the field makes
     * repeated calls harmless.
     */
    private void cancelLocationTimeout() {
        if (timeoutFuture != null) {
            timeoutFuture.cancel(false);
            timeoutFuture = null;
        }
    }

    /**
     * Stops the timeout and the provider and drops the provider reference, so startLocationUpdates
     * can create a fresh one; it does nothing more when no provider is running.
     */
    private void stopLocationUpdates(String from) {
        cancelLocationTimeout();

        if (locationProvider != null) {
            locationProvider.stop();
            locationProvider = null;
        }
    }

    /**
     * Uploads the current photo and location. performRequest runs off the main thread and returns
     * null when detached, or "ok" or "fail" from the back end's boolean; declared exceptions are
     * left to the ApiRequestTask base.
     */
    private class CheckInTask extends ApiRequestTask<String, Void, String> {

        public CheckInTask(Fragment fragment) {
            super(fragment);
        }

        @Override
        protected void showToast(String text) {
            // Errors appear as a dialog rather than a toast, so the user has to dismiss them.
            DialogUtils.showMessage(getActivity(), null, text);
        }

        @Override
        protected String performRequest(String... params) throws HttpResponseException, OsaApiException, IOException, JSONException {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return null;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Encodes the in-memory bitmap as JPEG at quality 90, not the original file, so the
            // upload uses the downsampled image.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, baos);

            byte[] jpeg = baos.toByteArray();

            boolean result;

            // BondsManager.isOsaMode picks the back end; both receive the same check-in id,
            // location and single-line Base64 JPEG.
            if (BondsManager.isOsaMode(activity)) {
                result = OsaApi.getInstance(activity).checkIn(checkInId,
                        new BBLocation(location), Base64.encodeToString(jpeg, Base64.NO_WRAP));
            } else {
                result = CaptiraApiClient.getInstance(activity).checkIn(checkInId,
                        new BBLocation(location), Base64.encodeToString(jpeg, Base64.NO_WRAP));
            }

            // After a successful check-in, if the current time is already past the stored
            // check-in's next date, that check-in is cleared, the last update date is set to new
            // Date(0), and the info is saved.
            if (result) {
                CheckIn newCheckIn = BondsManager.getCaptiraInfo(activity).getCheckIn();
                if (newCheckIn != null) {
                    Date now = new Date();
                    Date nextCheckInDate = newCheckIn.getNextCheckInDate();

                    if (DateUtils.isAfter(now, nextCheckInDate)) {
                        BondsManager.getCaptiraInfo(activity).setCheckIn(null);
                        BondsManager.getCaptiraInfo(activity).setLastUpdateDate(new Date(0));
                        BondsManager.saveCaptiraInfo(activity);
                    }
                }
            }

            return result ? "ok" : "fail";
        }

        @Override
        protected void onPreExecute() {
            // Location updates stop and submitting is set before the request runs, so the location
            // being sent cannot change while it is in flight; a failed request starts them again.
            stopLocationUpdates("Started check-in");

            showProgress(true);

            submitting = true;
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // On "ok" the fragment closes. On "fail" the form returns and location gathering
            // restarts, since onPreExecute stopped it. On null only the progress view is hidden.
            super.onPostExecute(result);

            if (getActivity() == null) {
                return;
            }

            if (result != null) {
                if (result.equals("ok")) {
                    Toast.makeText(getActivity(), R.string.bonds_record_check_in_success, Toast.LENGTH_SHORT).show();

                    App.closeFragment(DefendantCheckInFragment.this);
                } else {
                    showProgress(false);
                    submitting = false;
                    startLocationUpdates();

                    showToast(DefendantCheckInFragment.this.getString(R.string.bonds_record_check_in_failed));
                }
            } else {
                showProgress(false);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only permissionRequested; the photo and location travel through the retained
        // fragment instead.
        outState.putBoolean("KEY_PERMISSION_REQUESTED", permissionRequested);

        super.onSaveInstanceState(outState);
    }

}
