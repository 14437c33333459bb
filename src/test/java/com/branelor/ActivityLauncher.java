package com.branelor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branelor.stubs.server.AppServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start command (README): not a test (its name doesn't end in Test). It starts
 * the stand-in servers on free local ports, points the settings at them, starts
 * AppStarterActivity under Robolectric with native graphics, prints the texts on the first screen
 * and writes a PNG of its window (-Dlaunch.out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityLauncher {
    @Test
    public void launch() throws Exception {
        App.ensureInitialized(RuntimeEnvironment.getApplication());
        // Port 0 lets the server pick a free port; both host names are set before the activity is
        // built, so its requests reach it.
        App.serverHostName = App.publisherServerHostName = "127.0.0.1:" + AppServer.start(0);
        // The base URLs go into the config before start, so every service the app calls uses the
        // local server.
        App.appConfig.json.put("captiraBaseUrl", "http://" + App.serverHostName + "/captira/")
                .put("osaBaseUrl", "http://" + App.serverHostName + "/osa/");
        AppStarterActivity activity = Robolectric.buildActivity(AppStarterActivity.class).setup().get();
        // Work posted to the main looper runs here, before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Title: " + activity.getTitle());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("launch.out", "target/screenshots/main.png"));
        // The output folder is created when it is missing.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot " + out.getAbsolutePath() + " (" + out.length() + " bytes)");
        // The server is only stopped when every step before this one succeeds.
        AppServer.stop();
    }

    private static void printTexts(View view) {
        // Invisible views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
