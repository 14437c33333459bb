package com.branelor.modules.cameracover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverSaveTaskTest {
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    private final Bitmap overlay = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(overlay).drawRect(0, 0, 10, 5, blue);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private static int save(File output, byte[] jpeg, String imagePath, Bitmap cover) {
        final int[] result = {0};
        CoverSaveTask task = new CoverSaveTask(output.getPath(), jpeg, imagePath, cover, 20, 40);
        task.setListener(new CoverSaveTask.Listener() {
            @Override
            public void onComplete(int code) {
                result[0] = code;
            }

            @Override
            public void onStart() {
            }
        });
        task.execute();
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    private static void assertCombined(File output) {
        Bitmap saved = BitmapFactory.decodeFile(output.getPath());
        assertEquals(20, saved.getWidth());
        assertEquals(40, saved.getHeight());
        int top = saved.getPixel(10, 8);
        int bottom = saved.getPixel(10, 32);
        assertTrue(Color.blue(top) > 200 && Color.red(top) < 60);
        assertTrue(Color.red(bottom) > 200 && Color.blue(bottom) < 60);
    }

    @Test
    public void drawsTheCameraJpegOrTheImageFileWithTheCoverOnTopAtTheGivenSize() throws Exception {
        byte[] photo = CameraCoverTest.jpeg(Color.RED, 64, 48);
        File fromCamera = new File(dir, "camera.jpg");
        assertEquals(Activity.RESULT_OK, save(fromCamera, photo, null, overlay));
        assertCombined(fromCamera);

        File picked = new File(dir, "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(photo);
        }
        File fromGallery = new File(dir, "gallery.jpg");
        assertEquals(Activity.RESULT_OK, save(fromGallery, null, picked.getPath(), overlay));
        assertCombined(fromGallery);
    }

    @Test
    public void anUnreadablePhotoOrAnUnwritableOutputFails() {
        File output = new File(dir, "never.jpg");
        assertEquals(CoverSaveTask.SAVE_FAILED, save(output, "not a jpeg".getBytes(), null, overlay));
        assertFalse(output.exists());
        File unwritable = new File(dir, "missing/cover.jpg");
        assertEquals(CoverSaveTask.SAVE_FAILED, save(unwritable, CameraCoverTest.jpeg(Color.RED, 8, 8), null, overlay));
    }
}
