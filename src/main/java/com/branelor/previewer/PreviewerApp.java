package com.branelor.previewer;

/**
 * An app shown in the previewer: its id on the app server and the size of its resources.
 */
public class PreviewerApp {
    private final String appId;
    /**
     * -1 marks an unknown size, since 0 is a valid one.
     */
    private long resourcesSize = -1;

    public PreviewerApp(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /** The size in bytes; -1 until it is known. */
    public long getResourcesSize() {
        return resourcesSize;
    }

    public void setResourcesSize(long resourcesSize) {
        this.resourcesSize = resourcesSize;
    }
}
