// Stand-in for android-pdf-viewer's page-error listener (see PDFView.java).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
