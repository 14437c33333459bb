/*
 * Drives the cover page end to end under Robolectric. It seeds covers in a preferences list and a
 * covers directory, opens the page through App.showPage, then steps through the Gallery-or-Camera
 * chooser, the capture activity, deletion, sharing and denied permissions. The helpers chain
 * together: chooseSource returns the intent the page started, capture builds CameraCoverActivity
 * from that intent, waits for it to finish and hands its result back to the page, and assertFramed
 * checks the image that was written. Each test gets a freshly initialised app config and a covers
 * directory under external storage, and AsyncTask work runs inline.
 */
package com.branelor.modules.cameracover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.branelor.App;
import com.branelor.R;
import com.branelor.SCActivity;
import com.branelor.modules.scnotes.util.DialogHelper;
import com.otaliastudios.cameraview.CameraDeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraCoverTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The static config is nulled before ensureInitialized, so whatever an earlier test left
        // in that field is not reused.
        App.appConfig = null;
        App.ensureInitialized(context);
        // This is reset before every test because one test later points the directory elsewhere to
        // force a failed save.
        CoverFiles.directory = App.getExternalStoragePath() + "/covers";
        // With Runnable::run as the executor, each AsyncTask's background work runs at once on the
        // calling thread instead of on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // This puts back the default AsyncTask executor, and Glide is torn down so the next test
        // starts with a fresh Glide instance.
        ShadowPausedAsyncTask.reset();
        Glide.tearDown();
    }

    /**
     * Builds a solid-colour image of the given size and encodes it as JPEG at quality 95. For
     * example, jpeg(Color.RED, 64, 48) gives a 64×48 all-red JPEG. JPEG is lossy, so decoded
     * pixels only come close to the colour, which is why near() allows a margin.
     */
    static byte[] jpeg(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * Polls up to 500 times with a 20 ms sleep each time, about 10 seconds in all. The main looper
     * is idled on each pass so posted callbacks and results get to run. The final assert fails the
     * test if the condition never came true.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Two covers saved before, listed in the page's preferences. */
    private String[] savedCovers() throws IOException {
        File dir = new File(CoverFiles.directory);
        dir.mkdirs();
        String[] paths = {new File(dir, "first.jpg").getPath(), new File(dir, "second.jpg").getPath()};
        for (String path : paths) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(jpeg(Color.GREEN, 30, 40));
            }
        }
        // The list stores every path followed by "|", so two covers give "first|second|" with full
        // paths. commit writes synchronously, so the page reads the list when it opens.
        context.getSharedPreferences("covers", Context.MODE_PRIVATE).edit()
                .putString("COVERS_LIST_KEY", paths[0] + "|" + paths[1] + "|").commit();
        return paths;
    }

    private SCActivity openPage() {
        // showPage starts an activity from the application context, and the test builds SCActivity
        // from that started intent. Clearing the started activities afterwards means later lookups
        // only see intents caused by the test's own clicks.
        App.showPage("covers", null);
        SCActivity page = Robolectric.buildActivity(SCActivity.class, shadowOf(context).getNextStartedActivity())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(page).clearNextStartedActivities();
        return page;
    }

    private static RecyclerView list(Activity page) {
        return page.findViewById(R.id.recycler_view);
    }

    private static View row(Activity page, int position, int id) {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so this only
        // reaches rows that are currently bound.
        return list(page).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Presses the page's button and picks Gallery (0) or Camera (1); returns the screen it opens. */
    private static Intent chooseSource(SCActivity page, int which) {
        // The button opens a list dialog, and clickOnItem picks an entry by index. The result is
        // null when nothing was started for a result, for example when a permission request was
        // made instead.
        page.findViewById(R.id.take_picture_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    private static Intent capture(SCActivity page, Intent screen, byte[] photo) throws InterruptedException {
        // Whichever screen started it, the capture activity is expected to show a two-page cover
        // pager.
        CameraCoverActivity activity = Robolectric.buildActivity(CameraCoverActivity.class, screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.cover_view_pager)).getAdapter().getCount());
        activity.takePictureButton.performClick();
        // The take-picture button is disabled as soon as it is pressed, so a second press cannot
        // start a second capture.
        assertFalse(activity.takePictureButton.isEnabled());
        // For a camera capture the JPEG bytes are delivered to the activity's camera view. On the
        // gallery path no picture is delivered; instead the cover surface must already be visible.
        if (photo != null) {
            CameraDeviceStandIn.deliverPicture(activity.cameraView, photo);
        } else {
            assertEquals(View.VISIBLE, activity.findViewById(R.id.cover_surface).getVisibility());
        }
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Passing the result back with receiveResult lets the page's result handling run, which is
        // what adds the new cover to its list.
        shadowOf(page).receiveResult(screen, Activity.RESULT_OK, result);
        return result;
    }

    /** The saved image: the photo's colour inside the first cover's pink frame. */
    private static void assertFramed(String saved, int photo) {
        Bitmap combined = BitmapFactory.decodeFile(saved);
        // A pixel near the corner must match the frame colour, and the centre pixel must match the
        // photo colour.
        assertTrue(near(combined.getPixel(2, 2), Color.parseColor("#E91E63")));
        assertTrue(near(combined.getPixel(combined.getWidth() / 2, combined.getHeight() / 2), photo));
    }

    /**
     * Adds up the absolute red, green and blue differences and ignores alpha. For example, (250,
     * 5, 5) against pure red gives 5+5+5 = 15, which passes; the sum must stay under 40.
     */
    private static boolean near(int color, int expected) {
        return Math.abs(Color.red(color) - Color.red(expected)) + Math.abs(Color.green(color) - Color.green(expected))
                + Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
    }

    @Test
    public void pageListsTheSavedCoversAndOffersGalleryOrCamera() throws IOException {
        savedCovers();
        SCActivity page = openPage();
        // Both entries from the preference list become rows, and a row's title is the file name,
        // the last part of the stored path.
        assertEquals(2, list(page).getAdapter().getItemCount());
        assertEquals("second.jpg", ((TextView) row(page, 1, R.id.cover_title)).getText().toString());
        page.findViewById(R.id.take_picture_button).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.photoeffect_button_gallery), chooser.getListView().getItemAtPosition(0));
        assertEquals(context.getString(R.string.photoeffect_button_camera), chooser.getListView().getItemAtPosition(1));
    }

    @Test
    public void cameraPictureIsSavedWithTheCoverAndListedAndAFailedSaveIsReported() throws Exception {
        // With the camera permission and feature in place, picking Camera goes straight to the
        // capture activity instead of asking for permission.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        SCActivity page = openPage();
        Intent camera = chooseSource(page, 1);
        assertEquals(CameraCoverActivity.class.getName(), camera.getComponent().getClassName());

        String saved = capture(page, camera, jpeg(Color.RED, 64, 48)).getStringExtra("IMAGE_PATH");
        assertFramed(saved, Color.RED);
        // Reopening the page shows the same path as its first row, so the new cover was stored and
        // not only held in the open page's adapter.
        assertEquals(1, list(page).getAdapter().getItemCount());
        assertEquals(saved, ((CoverListAdapter) list(openPage()).getAdapter()).getItem(0).get("imagePath"));

        // The new directory would sit inside the saved image, which is a regular file, so it
        // cannot be created and the next save must fail with the save-failed toast.
        CoverFiles.directory = new File(saved, "covers").getPath();
        CameraCoverActivity again = Robolectric.buildActivity(CameraCoverActivity.class, chooseSource(page, 1)).setup().get();
        again.takePictureButton.performClick();
        CameraDeviceStandIn.deliverPicture(again.cameraView, jpeg(Color.RED, 64, 48));
        String failed = context.getString(R.string.cameracover_save_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void galleryPickIsCopiedCombinedAndListedAndAnUnreadablePickIsReported() throws Exception {
        // Granting storage access lets the Gallery choice start ACTION_PICK instead of asking for
        // permission.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SCActivity page = openPage();
        Intent pick = chooseSource(page, 0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver returns the blue JPEG whenever the page opens the picked
        // URI.
        shadowOf(context.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(jpeg(Color.BLUE, 48, 64)));
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked image is copied before the capture screen is started, so the test waits until
        // the page has started an activity for a result.
        waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        Intent combine = shadowOf(page).getNextStartedActivityForResult().intent;
        String copy = combine.getStringExtra("EXTRA_IMAGE_GALLERY_IMAGE");
        // The copy is written inside the covers directory, and its path travels to the capture
        // screen as an extra.
        assertTrue(copy.startsWith(CoverFiles.directory));

        // A null photo takes the gallery branch of capture, because the image was already supplied
        // through the extra.
        String saved = capture(page, combine, null).getStringExtra("IMAGE_PATH");
        assertFramed(saved, Color.BLUE);
        assertEquals(saved, ((CoverListAdapter) list(page).getAdapter()).getItem(0).get("imagePath"));

        // A plain text file passed as the picked URI cannot be decoded as an image, and the page
        // must show the generic error toast.
        File notAnImage = new File(context.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notAnImage)) {
            out.write("not an image".getBytes());
        }
        shadowOf(page).receiveResult(chooseSource(page, 0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAnImage)));
        String error = context.getString(R.string.common_error_with_message);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deleteAsksAndRemovesTheCoverAndShareSendsIt() throws Exception {
        String[] covers = savedCovers();
        SCActivity page = openPage();
        // The first delete is answered with the negative button, which must leave both covers in
        // place.
        row(page, 0, R.id.cover_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list(page).getAdapter().getItemCount());
        row(page, 0, R.id.cover_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming deletes the file from disk and rewrites the preference list to just the
        // remaining path with its trailing "|".
        assertFalse(new File(covers[0]).exists());
        assertEquals(1, list(page).getAdapter().getItemCount());
        assertEquals(covers[1] + "|", context.getSharedPreferences("covers", Context.MODE_PRIVATE)
                .getString("COVERS_LIST_KEY", null));

        shadowOf(Looper.getMainLooper()).idle();
        // Share opens CoverShareFragment in its own SCActivity, and its share button starts a
        // chooser that wraps an ACTION_SEND intent.
        row(page, 0, R.id.cover_share).performClick();
        Intent shareScreen = shadowOf(page).getNextStartedActivity();
        assertEquals(CoverShareFragment.class.getName(), shareScreen.getStringExtra(App.EXTRA_FRAGMENT_CLASS));
        SCActivity share = Robolectric.buildActivity(SCActivity.class, shareScreen).setup().get();
        share.findViewById(R.id.cover_share_button).performClick();
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"covers@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream sent is the only cover left after the delete.
        assertEquals("second.jpg", stream.getLastPathSegment());
    }

    @Test
    public void deniedCameraOrStoragePermissionShowsTheDeniedDialog() {
        SCActivity page = openPage();
        // No permissions are granted in this test. The loop tries Camera (which = 1) and then
        // Gallery (which = 0); asked[1 - which] maps 1 to CAMERA and 0 to READ_EXTERNAL_STORAGE.
        String[][] asked = {{Manifest.permission.CAMERA}, {Manifest.permission.READ_EXTERNAL_STORAGE}};
        for (int which = 1; which >= 0; which--) {
            chooseSource(page, which);
            ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
            assertArrayEquals(asked[1 - which], request.requestedPermissions);
            page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
            // Moving the main looper clock ahead 400 ms runs callbacks posted with a delay up to
            // that long before the test looks up the dialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            DialogFragment denied = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("permissionDialog");
            assertTrue(denied instanceof DialogHelper.FinishDialogFragment);
            // The dialog is dismissed and the looper idled, so the second pass finds the dialog it
            // causes itself and not the one left from the first pass.
            denied.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
