package com.branelor;

/** A navigation item of the config: the page it opens, with its title and icon. */
public class ConfigItem {
    /**
     * From the page's "name", else the page id plus ".html".
     */
    private final String name;
    private final String title;
    private final String iconPath;
    /**
     * The key of the page in AppConfig.getPages().
     */
    private final String navigateToPageId;

    public ConfigItem(String name, String title, String iconPath, String navigateToPageId) {
        this.name = name;
        this.title = title;
        this.iconPath = iconPath;
        this.navigateToPageId = navigateToPageId;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getNavigateToPageId() {
        return navigateToPageId;
    }
}
