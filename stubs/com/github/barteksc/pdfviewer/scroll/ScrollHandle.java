// Stand-in for android-pdf-viewer's scroll handle (see PDFView.java).
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
    void setPageNum(int pageNum);
}
