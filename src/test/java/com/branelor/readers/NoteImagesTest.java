package com.branelor.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.branelor.App;
import com.branelor.R;
import com.branelor.SCActivity;
import com.branelor.modules.scnotes.util.DialogHelper;
import com.branelor.modules.scnotes.util.NoteImages;
import com.branelor.modules.scnotes.util.StorageDirs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NoteImagesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private File dir;

    @Before
    public void setUp() throws Exception {
        App.ensureInitialized(context);
        dir = new File(StorageDirs.getImagesDir("score-7"));
    }

    private File image(String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        return file;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveBitmapWritesAJpegIntoTheFolder() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        assertTrue(NoteImages.saveBitmap(bitmap, dir.getPath(), "photo.jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        byte[] jpeg = Files.readAllBytes(new File(dir, "photo.jpg").toPath());
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(40, options.outWidth);
    }

    @Test
    public void deleteImageAndDeleteNoteImagesRemoveTheNamedImages() throws Exception {
        File single = image("single.jpg");
        File first = image("first.jpg");
        File second = image("second.jpg");
        File kept = image("kept.jpg");
        NoteImages.deleteImage("single.jpg", "score-7");
        NoteImages.deleteNoteImages("{\"Note\":[{\"type\":\"image\",\"path\":\"first.jpg\"},"
                + "{\"type\":\"text\",\"path\":\"kept.jpg\"},{\"type\":\"image\",\"path\":\"second.jpg\"}]}", "score-7");
        assertFalse(single.exists());
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void deleteNoteImagesStopsAtMalformedJson() throws Exception {
        File before = image("before.jpg");
        File after = image("after.jpg");
        NoteImages.deleteNoteImages("{\"Note\":[{\"type\":\"image\",\"path\":\"before.jpg\"},{\"type\":\"image\"},"
                + "{\"type\":\"image\",\"path\":\"after.jpg\"}]}", "score-7");
        NoteImages.deleteNoteImages("{\"Note\": [", "score-7");
        assertFalse(before.exists());
        assertTrue(after.exists());
    }

    @Test
    public void getFileUriIsAContentUriOfTheRegisteredProvider() throws Exception {
        File file = image("shared.jpg");
        Uri uri = NoteImages.getFileUri(file, context);
        assertEquals("content", uri.getScheme());
        assertEquals("com.branelor.SCNotesFileProvider", uri.getAuthority());
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("shared.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void finishDialogShowsMessageWithAppNameAndFinishesOnDismiss() {
        SCActivity activity = Robolectric.buildActivity(SCActivity.class).setup().get();
        DialogHelper.FinishDialogFragment.newInstance(true, R.string.esignature_transaction_message)
                .show(activity.getSupportFragmentManager(), "permissionDialog");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.esignature_transaction_message, activity.getString(R.string.app_name)),
                shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
