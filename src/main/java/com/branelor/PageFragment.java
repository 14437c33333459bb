package com.branelor;

/** A page shown by the app: it has a title and is told when it becomes active or inactive. */
public interface PageFragment {
    CharSequence getTitle();

    /**
     * Called with true on resume and false on pause, and only while the fragment is shown.
     */
    void onActiveChanged(boolean active);
}
