package com.branelor.previewer.download;

/** Result of ResourcesSizeTask: "ok", or the error text to show. */
public interface ResourcesSizeCallback {
    /**
     * Compare with "ok"; any other text is meant for the user.
     */
    void onResourcesSizeResult(String result);
}
