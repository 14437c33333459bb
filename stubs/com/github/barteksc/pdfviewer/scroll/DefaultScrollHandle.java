// Stand-in for android-pdf-viewer's DefaultScrollHandle: a plain label with the current page number
// at the right edge of the PDFView (see PDFView.java).
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class DefaultScrollHandle extends TextView implements ScrollHandle {
    public DefaultScrollHandle(Context context) {
        // A label only; it cannot be dragged.
        super(context);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setPageNum(int pageNum) {
        setText(String.valueOf(pageNum));
    }
}
