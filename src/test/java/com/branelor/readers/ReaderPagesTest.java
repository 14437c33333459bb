package com.branelor.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import com.branelor.App;
import com.branelor.FragmentInfo;
import com.branelor.R;
import com.branelor.SCActivity;
import com.branelor.SCPage;
import com.branelor.modules.pdfreader.PDFReaderListFragment;
import com.branelor.scandocument.BitmapCache;
import com.branelor.scandocument.ScanDocumentImageFragment;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReaderPagesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        App.ensureInitialized(context);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private ActivityController<SCActivity> open(FragmentInfo info) {
        return Robolectric.buildActivity(SCActivity.class, App.createFragmentIntent(info, context)).setup();
    }

    private ActivityController<SCActivity> openPage(String pageId) {
        SCPage page = App.appConfig.getPages().get(pageId);
        return open(new FragmentInfo(page.getModule(), App.pageArguments(page)));
    }

    private static PDFView pdfView(ActivityController<SCActivity> controller) {
        return controller.get().findViewById(R.id.pdfView);
    }

    @Test
    public void pdfPageOpensBundledGuideReportsPageChangesAndKeepsThePageOnRecreation() {
        ActivityController<SCActivity> controller = openPage("guide");
        assertEquals("Reader guide", controller.get().getTitle().toString());
        PDFView view = pdfView(controller);
        assertEquals(2, view.getPageCount());
        assertEquals(0, view.getCurrentPage());

        view.performClick();
        assertEquals(1, view.getCurrentPage());
        controller.recreate();
        assertEquals(1, pdfView(controller).getCurrentPage());
        assertEquals(2, pdfView(controller).getPageCount());
    }

    @Test
    public void pdfFullPathIsOpenedWithTheFileNameWithoutExtensionAsTitle() throws Exception {
        File copy = new File(context.getCacheDir(), "Annual report.v2.pdf");
        Files.copy(new File(App.getResourceFilePath("guide.pdf")).toPath(), copy.toPath());
        ActivityController<SCActivity> controller = open(PDFReaderListFragment.getFragmentInfo(copy.getPath()));
        assertEquals("Annual report.v2", controller.get().getTitle().toString());
        assertEquals(2, pdfView(controller).getPageCount());
        assertEquals("readme", PDFReaderListFragment.getFragmentInfo("/sdcard/docs/readme").getArgs().getString("title"));
    }

    @Test
    public void pdfMissingOrBrokenFileDoesNotCrash() throws Exception {
        Bundle missing = new Bundle();
        missing.putString("pdffile", "no-such.pdf");
        assertEquals(0, pdfView(open(new FragmentInfo(PDFReaderListFragment.class.getName(), missing))).getPageCount());

        File notPdf = new File(context.getCacheDir(), "notes.pdf");
        try (FileOutputStream out = new FileOutputStream(notPdf)) {
            out.write("plain text, not a PDF".getBytes("UTF-8"));
        }
        ShadowLog.clear();
        ActivityController<SCActivity> controller = open(PDFReaderListFragment.getFragmentInfo(notPdf.getPath()));
        assertEquals(0, pdfView(controller).getPageCount());
        assertTrue(ShadowLog.getLogsForTag("PDFReaderListFragment").get(0).msg.startsWith("onPageError"));
        controller.pause().stop().destroy();
    }

    @Test
    public void scannedPageDecodesAt70PercentOfTheDisplayCachesItAndReportsTaps() {
        ActivityController<SCActivity> controller = openPage("scanned");
        ScanDocumentImageFragment fragment = (ScanDocumentImageFragment) controller.get().getCurrentFragment();
        BitmapCache cache = new BitmapCache(8 << 20);
        fragment.setImageCache(cache);
        List<ScanDocumentImageFragment> taps = new ArrayList<>();
        fragment.setListener(taps::add);
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);

        ImageView imageView = controller.get().findViewById(R.id.imageView);
        Bitmap shown = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // 1000x1400 placeholder, 320x470 display: 70% is 224x329, so it is sampled down by 4.
        assertEquals(250, shown.getWidth());
        assertEquals(350, shown.getHeight());
        assertSame(shown, cache.get(fragment.getImagePath()));
        imageView.performClick();
        assertEquals(1, taps.size());
    }

    @Test
    public void scannedPageWithoutPathShowsNothing() {
        ActivityController<SCActivity> controller = open(new FragmentInfo(ScanDocumentImageFragment.class.getName(), new Bundle()));
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        assertNull(((ImageView) controller.get().findViewById(R.id.imageView)).getDrawable());
    }
}
