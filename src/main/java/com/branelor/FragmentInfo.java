package com.branelor;

import android.os.Bundle;

/** A fragment to show: its class name and arguments. */
public class FragmentInfo {
    private final String className;
    private final Bundle args;

    public FragmentInfo(String className, Bundle args) {
        this.className = className;
        // The bundle is kept as given, not copied.
        this.args = args;
    }

    public String getClassName() {
        return className;
    }

    public Bundle getArgs() {
        return args;
    }
}
