package com.branelor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branelor.App;
import com.branelor.FragmentInfo;
import com.branelor.R;
import com.branelor.SCActivity;
import com.branelor.util.StreamUtil;
import com.branelor.widget.progress.ClassicProgressDialogFragment;
import com.branelor.widget.progress.MulticolorProgressDialogFragment;
import com.branelor.widget.progress.config.ProgressCalculator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ProgressWidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        App.appConfig = null;
        App.ensureInitialized(context);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T add(Class<T> type) {
        Bundle args = new Bundle();
        args.putString("title", "Downloading \"maps\"");
        Intent intent = App.createFragmentIntent(new FragmentInfo(type.getName(), args), context);
        return (T) Robolectric.buildActivity(SCActivity.class, intent).setup().get().getCurrentFragment();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int accentOf(ProgressBar bar) {
        LayerDrawable layers = (LayerDrawable) bar.getProgressDrawable();
        RotateDrawable ring = (RotateDrawable) layers.findDrawableByLayerId(R.id.progressCircleTest);
        return ((GradientDrawable) ring.getDrawable()).getColor().getDefaultColor();
    }

    private WebView loadedPage(Fragment fragment, int webViewId) throws Exception {
        WebView webView = fragment.getView().findViewById(webViewId);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(ProgressCalculator.INSTANCE.progressPagePath(), url);
        String page = StreamUtil.readString(context.getAssets().open(url.replace("file:///android_asset/", "")));
        for (String element : new String[] {"text_title", "files_number", "files_separator", "files_loaded"}) {
            assertTrue(element, page.contains("class=\"" + element + "\""));
        }
        return webView;
    }

    @Test
    public void classicShowsTitleCountValueAndPercentInTheThemeColours() {
        ClassicProgressDialogFragment fragment = add(ClassicProgressDialogFragment.class);
        View root = fragment.getView();
        fragment.setProgress(3);
        assertEquals("0", text(root, R.id.percentProgress));
        fragment.setMaxFiles(4);
        fragment.setProgress(1);
        assertEquals("Downloading \"maps\"", text(root, R.id.title));
        assertEquals("4 files", text(root, R.id.maxValue));
        assertEquals("1", text(root, R.id.progressValue));
        assertEquals("25", text(root, R.id.percentProgress));
        ProgressBar bar = root.findViewById(R.id.progressBar);
        assertEquals(25, bar.getProgress());
        assertEquals(View.VISIBLE, root.findViewById(R.id.percent).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.separator).getVisibility());
        assertEquals(Color.parseColor("#212121"), ((TextView) root.findViewById(R.id.maxValue)).getCurrentTextColor());
        assertEquals(Color.parseColor("#FFFFFF"), ((ColorDrawable) root.findViewById(R.id.clContainer).getBackground()).getColor());
        assertEquals(Color.parseColor("#FF5722"), accentOf(bar));
        fragment.setMaxFiles(0);
        fragment.setProgress(2);
        assertEquals("0", text(root, R.id.percentProgress));
    }

    @Test
    public void classicShownAsADialogShowsItsRingAndClosesOnDismiss() {
        ClassicProgressDialogFragment dialog = new ClassicProgressDialogFragment();
        dialog.showNow(add(ClassicProgressDialogFragment.class).getParentFragmentManager(), "progress");
        Dialog shown = dialog.getDialog();
        assertTrue(shown.isShowing());
        assertEquals(Color.parseColor("#FF5722"), accentOf(dialog.getView().findViewById(R.id.progressBar)));
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void classicHidesPercentAndCountsAndUsesDefaultColoursWhenTheThemeSaysSo() throws Exception {
        App.appConfig.json.put("progressTheme", new JSONObject("{options: {showPercent: false, showFileCount: false}}"));
        View root = add(ClassicProgressDialogFragment.class).getView();
        for (int id : new int[] {R.id.percentProgress, R.id.percent, R.id.progressValue, R.id.separator, R.id.maxValue}) {
            assertEquals(View.GONE, root.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.title).getVisibility());
        assertEquals(Color.BLACK, ((TextView) root.findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((ColorDrawable) root.findViewById(R.id.clContainer).getBackground()).getColor());
        assertEquals(Color.BLUE, accentOf(root.findViewById(R.id.progressBar)));
    }

    @Test
    public void multicolorLoadsThePageAndPushesTitleCountAndProgressIntoIt() throws Exception {
        MulticolorProgressDialogFragment fragment = add(MulticolorProgressDialogFragment.class);
        WebView view = loadedPage(fragment, R.id.webView);
        view.getWebViewClient().onPageFinished(view, ProgressCalculator.INSTANCE.progressPagePath());
        ShadowWebView webView = shadowOf(view);
        assertEquals("document.getElementsByClassName('text_title')[0].innerHTML = \"Downloading \\\"maps\\\"\";",
                webView.getLastEvaluatedJavascript());
        fragment.setMaxFiles(5);
        assertEquals(Integer.valueOf(5), fragment.getMaxValue());
        assertTrue(webView.getLastEvaluatedJavascript().startsWith("document.getElementsByClassName('files_number')[0].innerHTML = 5;"));
        fragment.setProgress(2);
        assertEquals("document.getElementsByClassName('files_loaded')[0].innerHTML = 2;", webView.getLastEvaluatedJavascript());
    }
}
