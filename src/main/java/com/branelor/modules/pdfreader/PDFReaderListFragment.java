/*
 * Shows a PDF file in a PDFView and keeps the page being read across recreation of the fragment.
 * The file comes from the fragment arguments, either as a bundled file name resolved through
 * App.getResourceFilePath or as a full path. The static factories build the FragmentInfo carrying
 * those arguments. onCreateView reads them, restores currentPage from saved state and configures
 * and loads the view. The viewer then reports page changes back through onPageChanged, and
 * onSaveInstanceState writes currentPage out for the next onCreateView.
 */
package com.branelor.modules.pdfreader;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.branelor.App;
import com.branelor.BundleFactory;
import com.branelor.FragmentInfo;
import com.branelor.ParamsSource;
import com.branelor.R;
import com.branelor.SCFragment;
import com.branelor.util.FileNameUtils;
import com.branelor.util.StringUtils;

import java.io.File;

public class PDFReaderListFragment extends SCFragment implements OnPageErrorListener, OnPageChangeListener {
    private static final String TAG = PDFReaderListFragment.class.getSimpleName();

    private static final String STATE_CURRENT_PAGE = "STATE_CURRENT_PAGE";

    /**
     * Page last reported by the viewer; it is used as the default page when the view is built and
     * is what gets saved on recreation.
     */
    private int currentPage = 0;

    public static FragmentInfo getFragmentInfo(ParamsSource ps) {
        Bundle args = BundleFactory.fromParams(ps);

        String className = PDFReaderListFragment.class.getName();
        return new FragmentInfo(className, args);
    }

    /**
     * Builds arguments from a path alone; the title is the file name with its extension removed by
     * FileNameUtils.
     */
    public static FragmentInfo getFragmentInfo(String pathToFile) {
        Bundle args = BundleFactory.create();
        args.putString("pdffilefullpath", pathToFile);

        String fileName = FileNameUtils.getFileName(pathToFile);
        args.putString("title", FileNameUtils.removeExtension(fileName));

        String className = PDFReaderListFragment.class.getName();
        return new FragmentInfo(className, args);
    }

    @Override
    public void onPageError(int page, Throwable t) {
        Log.e(TAG, "onPageError: page" + page, t);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Called by the viewer, since this fragment is registered as its page-change listener
        // below.
        this.currentPage = page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pdfreader_list_fragment, container, false);
        PDFView pdfView = (PDFView) view.findViewById(R.id.pdfView);

        String pdffile = params().getString("pdffile");
        String pdffilefullpath = params().getString("pdffilefullpath");

        // Restored before the viewer is configured so that defaultPage reopens the page that was
        // showing before recreation.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt(STATE_CURRENT_PAGE, 0);
        }

        // A bundled file name takes precedence over a full path
        if (!StringUtils.isEmpty(pdffile)) {
            pdffilefullpath = App.getResourceFilePath(pdffile);
        } else if (StringUtils.isEmpty(pdffilefullpath)) {
            // An empty path is normalised to null so the check below skips loading and an empty
            // view is returned.
            pdffilefullpath = null;
        }

        if (pdffilefullpath != null) {
            // Taking getPath of the parsed Uri accepts both a plain path and a file: URI, since
            // both yield the same filesystem path.
            Uri uriToFile = Uri.parse(pdffilefullpath);
            if (uriToFile.getPath() != null) {
                PDFView.Configurator configurator = pdfView.fromFile(new File(uriToFile.getPath()));
                configurator.defaultPage(currentPage);
                configurator.onPageChange(this);
                configurator.enableAnnotationRendering(true);
                configurator.scrollHandle(new DefaultScrollHandle(getContext()));
                configurator.spacing(10);
                configurator.onPageError(this);
                configurator.load();
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before calling super so the page is part of the state bundle handed back to
        // onCreateView.
        outState.putInt(STATE_CURRENT_PAGE, currentPage);
        super.onSaveInstanceState(outState);
    }
}
