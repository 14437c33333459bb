package com.branelor;

import java.util.Map;

/** Something that holds a page's parameters. */
public interface ParamsSource {
    /**
     * BundleFactory.fromParams copies these into a Bundle as strings.
     */
    Map<String, String> getParameters();
}
