/*
 * Drives the bonds screens inside SCActivity: the registration page reached through App.showPage,
 * and the check-in fragment opened with a check-in id argument. Helpers act for the user and the
 * system. They type a registration code, answer permission requests by returning results to the
 * activity, act as the camera by writing a JPEG where the capture intent points, and push fixes
 * through the shadow LocationManager. After each action the main looper is idled so posted work
 * settles. Only then do tests check toasts, dialogs, visibility, finishing state and server
 * records.
 */
package com.branelor.modules.bonds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.branelor.App;
import com.branelor.FragmentInfo;
import com.branelor.R;
import com.branelor.SCActivity;
import com.branelor.modules.bonds.model.BBLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BondsPageTest extends BondsTestBase {

    // FileProvider keeps the first test's storage paths
    @Before
    public void forgetFileProviderPaths() throws Exception {
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
    }

    /**
     * Holds the controller from the latest start(), replaced on each call; tests use it to pause,
     * resume or recreate that activity.
     */
    private ActivityController<SCActivity> controller;

    /**
     * setup() takes the activity to resumed, then idle() lets posted work run before the caller
     * inspects views.
     */
    private SCActivity start(Intent intent) {
        controller = Robolectric.buildActivity(SCActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private SCActivity openBondsPage() {
        // showPage starts the activity from the application, so the intent is read from the
        // application's shadow.
        App.showPage("bonds", null);
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private SCActivity openCheckIn(String checkInId) {
        Bundle args = new Bundle();
        // A null id is stored as is; tests that open a check-in without an id pass null.
        args.putString("ARG_CHECK_IN_ID", checkInId);
        return start(App.createFragmentIntent(new FragmentInfo(DefendantCheckInFragment.class.getName(), args), context));
    }

    private static void register(Activity page, String code) {
        ((EditText) page.findViewById(R.id.registration_code)).setText(code);
        // The idle afterwards lets the inline request finish and its toast or navigation appear.
        page.findViewById(R.id.register).performClick();
        idle();
    }

    // plays the system's permission dialog: answers the request screen the activity started
    private static void answerPermissions(Activity activity, boolean grant) {
        // The activity's permission request shows up as an intent started for result, whose extras
        // list the requested names.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting in the application shadow too keeps later permission checks in line with the
        // result delivered.
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        // Returns one result per requested name, in the form the system's permission screen uses.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }

    // plays the camera app: a JPEG at the requested output
    private static void takePhoto(Activity activity) throws Exception {
        // The first tap asks for a permission; only the tap after granting starts the capture
        // intent.
        activity.findViewById(R.id.photo).performClick();
        answerPermissions(activity, true);
        activity.findViewById(R.id.photo).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The output URI points at checkin.jpg in the external files directory, the file written
        // below.
        assertEquals("content://com.branelor.SCNotesFileProvider/external_files/checkin.jpg",
                String.valueOf(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(null), "checkin.jpg"))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Null data is enough, because the image is read from the output file, not from the
        // result.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
    }

    private void simulateFix() {
        // Same coordinates as the server-side records the tests look for.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix("network", 40.5, -74.25));
        idle();
    }

    private static String dialogMessage() {
        // Reads the android.R.id.message view of the latest dialog shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void assertDialog(int message) {
        assertEquals(context.getString(message), dialogMessage());
    }

    private void assertToast(int message) {
        assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerWithCaptiraStartsTheHeartbeatAndMovesOn() throws Exception {
        SCActivity page = openBondsPage();
        // A blank code is rejected before any request; the next code is refused by the server and
        // leaves the client unregistered.
        register(page, "  ");
        assertToast(R.string.bonds_error_registration_code);
        register(page, "HB-0000-XX");
        assertToast(R.string.common_internal_server_error);
        assertFalse(CaptiraApiClient.getInstance(context).isRegistered());

        // Surrounding spaces are trimmed, so the key registers.
        register(page, " " + KEY + " ");
        // Registration adds an instant-location push topic and schedules the heartbeat alarm.
        assertTrue(get("/api/push/devices").contains("\"OSABB.instantLocation\":[\""));
        assertNotNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertEquals(View.VISIBLE, page.findViewById(R.id.bonds_check_in).getVisibility());
        // A rebuilt client still reports registered, so the registration was stored.
        resetClients();
        assertTrue(CaptiraApiClient.getInstance(context).isRegistered());
    }

    @Test
    public void theDemoKeyRegistersTheDemoAccount() throws Exception {
        SCActivity page = openBondsPage();
        // "demo" registers the demo account; later check-in and location records carry person id
        // 2.
        register(page, "demo");
        page.findViewById(R.id.bonds_check_in).performClick();
        idle();
        // The check-in button starts a new activity whose fragment gets the account's check-in id.
        SCActivity checkIn = start(shadowOf(page).getNextStartedActivity());
        assertEquals("CI-20002", checkIn.getCurrentFragment().getArguments().getString("ARG_CHECK_IN_ID"));
        BBLocation location = new BBLocation(fix("network", 40.5, -74.25));
        assertTrue(CaptiraApiClient.getInstance(context).checkIn("CI-20002", location, "/9j/4AAQ"));
        assertTrue(CaptiraApiClient.getInstance(context).storeLocations(Collections.singletonList(location)));
        String records = get("/captira/records");
        assertTrue(records.contains("{\"personId\":\"2\",\"scheduledCheckinId\":\"CI-20002\""));
        assertTrue(records.contains("{\"personId\":\"2\",\"Location\":\"40.5, -74.25\""));
    }

    @Test
    public void osaRefusalsShowTheirMessagesAndTheFormStaysUsable() throws Exception {
        // OSA mode makes the page register with the other backend.
        App.appConfig.json.put("bondsOsaMode", true);
        SCActivity page = openBondsPage();
        register(page, "OSA-0000");
        assertToast(R.string.bonds_osa_api_invalid_registration_code);
        // After a refused code the register button is enabled again.
        assertTrue(page.findViewById(R.id.register).isEnabled());

        register(page, "OSA-7731");
        assertTrue(OsaApi.getInstance(context).isRegistered());

        // Stored state and the singleton are cleared and ANDROID_ID changes, so the same code
        // registers again from another device id and the server refuses it.
        context.getSharedPreferences("OSA_API_STATE", Context.MODE_PRIVATE).edit().clear().commit();
        resetClients();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "another-phone");
        register(openBondsPage(), "OSA-7731");
        assertToast(R.string.bonds_osa_api_invalid_external_device_id);
    }

    @Test
    public void checkInWithAFreshPhotoAndFixIsSentAndCloses() throws Exception {
        CaptiraApiClient.getInstance(context).registerDevice(KEY);
        SCActivity page = openBondsPage();
        page.findViewById(R.id.bonds_check_in).performClick();
        idle();
        SCActivity checkIn = start(shadowOf(page).getNextStartedActivity());
        // Grants the permission the check-in screen asks for on start.
        answerPermissions(checkIn, true);
        TextView locationText = checkIn.findViewById(R.id.location);
        simulateFix();
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "12 Harbour Street");
        // The Geocoder is taken from the fragment's location helper by reflection and given one
        // address; after two seconds of looper time the next fix is shown as that address line.
        Object helper = valueOf(checkIn.getCurrentFragment(), "locationHelper");
        shadowOf((Geocoder) valueOf(helper, "geocoder")).setFromLocation(Collections.singletonList(address));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        simulateFix();
        assertEquals("12 Harbour Street", locationText.getText().toString());

        takePhoto(checkIn);
        // With a fresh photo and fix the check-in succeeds, shows the success toast and finishes;
        // the server records it under the registered key's check-in id.
        checkIn.findViewById(R.id.check_in).performClick();
        idle();
        assertToast(R.string.bonds_record_check_in_success);
        assertTrue(checkIn.isFinishing());
        assertTrue(get("/captira/records").contains("\"scheduledCheckinId\":\"CI-88412\",\"location\":\"40.5, -74.25\""));
    }

    @Test
    public void checkInChecksRunInOrderAndARefusedCheckInStays() throws Exception {
        CaptiraApiClient.getInstance(context).registerDevice(KEY);
        SCActivity checkIn = openCheckIn("CI-00001");
        answerPermissions(checkIn, true);
        View send = checkIn.findViewById(R.id.check_in);
        Object fragment = checkIn.getCurrentFragment();

        // Each tap reports only the first failing check, in this order: photo, location, photo
        // age, location age, mock location.
        send.performClick();
        assertDialog(R.string.bonds_record_check_in_no_photo);
        takePhoto(checkIn);
        send.performClick();
        assertDialog(R.string.bonds_record_check_in_no_location);
        Field photoTime = field(fragment.getClass(), "photoTime");
        // A photo taken 6 × 60 × 1000 ms, six minutes, ago fails the age check; resetting it to
        // now passes.
        photoTime.set(fragment, System.currentTimeMillis() - 6 * 60 * 1000);
        send.performClick();
        assertDialog(R.string.bonds_record_check_in_photo_too_old);
        photoTime.set(fragment, System.currentTimeMillis());

        simulateFix();
        // After 1.5 seconds the fix shows as plain coordinates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("40.5, -74.25", ((TextView) checkIn.findViewById(R.id.location)).getText().toString());
        Location location = (Location) valueOf(fragment, "location");
        // A fix 61 seconds old is too old; reset to now, the mock flag then gives the
        // invalid-location dialog.
        location.setTime(System.currentTimeMillis() - 61 * 1000);
        send.performClick();
        assertDialog(R.string.bonds_record_check_in_location_too_old);
        location.setTime(System.currentTimeMillis());
        location.setMock(true);
        send.performClick();
        assertDialog(R.string.bonds_location_invalid);
        location.setMock(false);

        // Every check passes but the server refuses CI-00001, so the failure dialog shows and the
        // form stays open and visible.
        send.performClick();
        idle();
        assertDialog(R.string.bonds_record_check_in_failed);
        assertFalse(checkIn.isFinishing());
        assertEquals(View.VISIBLE, checkIn.findViewById(R.id.content).getVisibility());

        // a retry a minute later takes a new fix
        location.setTime(System.currentTimeMillis() - 61 * 1000);
        simulateFix();
        // The stale fix is replaced, so the fragment now holds a different Location object.
        assertNotSame(location, valueOf(fragment, "location"));
        send.performClick();
        idle();
        assertDialog(R.string.bonds_record_check_in_failed);
    }

    @Test
    public void aResumedOrRecreatedCheckInKeepsOneLocationListener() {
        // With no id the screen still starts location updates once permission is granted.
        openCheckIn(null);
        answerPermissions(controller.get(), true);
        controller.pause().resume();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The pause and resume must not add a second listener.
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        // After recreate, the new activity's fragment still receives fixes and shows them.
        controller.recreate();
        idle();
        simulateFix();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("40.5, -74.25", ((TextView) controller.get().findViewById(R.id.location)).getText().toString());
    }

    @Test
    public void deniedLocationPermissionShowsTheDialogNamingTheApp() {
        SCActivity checkIn = openCheckIn(null);
        answerPermissions(checkIn, false);
        // The denied-permission dialog appears only after a short delay, so the looper runs 400 ms
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The message is formatted with the app name.
        assertEquals(context.getString(R.string.bonds_permission_location_denied, context.getString(R.string.app_name)), dialogMessage());
    }
}
