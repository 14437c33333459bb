/*
 * Holds the settings of one page as a mutable bean: an id fixed at construction, plus display,
 * navigation, content, parameter and list settings, many with defaults. Most members read or write
 * a single field. The only derived reads are getMode and getColumns, which turn to the shared
 * App.appConfig when mode is "inherited", so their result can change without touching this object.
 * Lists, maps and bundles are handed out and taken in by reference, so callers that change a
 * returned collection change the page's own state. Some containers start empty, some start null,
 * and classes and extras are created on first use.
 */
package com.branelor;

import android.os.Bundle;

import com.branelor.modules.feedback.Field;
import com.branelor.modules.feedback.LocationModel;
import com.branelor.modules.magazinestore.MagazineInfo;
import com.branelor.modules.mosaic.ImgMetadata;
import com.branelor.modules.order.OrderConfigInfo;
import com.branelor.modules.videolist.OpenPdfOptions;
import com.branelor.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Each page's identity is the pageId given to the constructor. No setter writes pageId, so it
 * cannot change after construction; all other state is freely mutable and has no synchronization.
 */
public class SCPage {
    /**
     * Fields without an initializer start at Java defaults (false, 0 or null) until a setter runs,
     * so getters such as getTitle, getUrl or getTags return null on a fresh page.
     */
    private boolean visible;
    private int depth;
    private String status;
    private int gap;
    private boolean required;
    private String tag;
    private String mode;
    private String source;
    private int columnHint;
    private String header;
    private String footer;
    private String caption;
    private String javascript;
    private String hostName;
    private String css;
    private String contentUrl;
    /**
     * Public and null until a caller assigns it directly; no accessor in this class touches it.
     */
    public ArrayList<LocationModel> locations;
    private String layoutStyle;
    private String mimeType;
    private boolean unlocked;
    private boolean reversed;
    private String titleHint;
    private boolean scrollable;
    private OrderConfigInfo orderConfig;
    private int selectionIndex;
    private boolean enabled;
    private boolean pinned;
    private ArrayList<String> options;
    private Bundle extras;
    private ArrayList<Integer> indices;
    private String queryString;
    private boolean dirty;
    private String redirectUrl;
    private String nextUrl;
    private String prevLabel;
    private ArrayList<String> classes;
    private String title;
    private boolean dataReady;
    private String template;
    private String summary;
    private String url;
    private String pageType;
    private String footerText;
    private String key;
    private String layoutName;
    private String message;
    private String outputPath;
    private String location;
    private String hint;
    private String sourceTitle;
    private String modeName;
    private String fileName;
    private String navLabel;
    private ArrayList<String> tags;
    private String prefix;
    private String iconUrl;
    private String suffix;
    private String jsonData;
    private boolean tabbed;
    private boolean hasSearch;
    /**
     * Public and null until assigned directly, like locations; nothing here creates the list.
     */
    public ArrayList<ImgMetadata> images;
    private String zoneName;
    private String note;
    private String pageId = "";
    private String module = null;
    /**
     * Defaults to "html"; matchesType and toString both read this value, so a fresh page matches
     * "html" until setType changes it.
     */
    private String type = "html";
    /**
     * Starts as "native" rather than null, so getRenderMode has a value even if setRenderMode is
     * never called.
     */
    private String renderMode = "native";
    /**
     * Unlike the other flags, active and showTitle start true, so a page is active and shows its
     * title unless turned off.
     */
    private boolean active = true;
    /**
     * Public and also returned by getFields; setFields swaps in a new list, after which this field
     * and getFields both see the new one.
     */
    public ArrayList<Field> fields = new ArrayList<>();
    private ArrayList<HashMap<String, String>> rows = new ArrayList<>();
    private boolean loading = false;
    private boolean editable = false;
    private boolean locked = false;
    private boolean clickable = false;
    private boolean selected = false;
    /**
     * Created once with no setter; callers fill it through the Bundle returned by getStyle.
     */
    private Bundle style = new Bundle();
    private HashMap<String, String> parameters = new HashMap<>();
    private HashMap<String, String> customParameters = new HashMap<>();
    private HashMap<String, String> queryParameters = new HashMap<>();
    private ArrayList<HashMap<String, String>> paramList = new ArrayList<>();
    private int index = 0;
    /**
     * Public, starts empty and has no accessor here; callers add to it directly.
     */
    public ArrayList<Map<String, String>> entries = new ArrayList<>();
    /**
     * Default limit of 500 until setMaxSize changes it; nothing in this class enforces it on any
     * list.
     */
    private int maxSize = 500;
    private int pageCount = 0;
    private String sortKey = "";
    private String alias = "";
    private String baseTitle = "";
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> stylesheets = new ArrayList<>();
    private String headerText = "";
    private String footerHtml = "";
    private String searchText = "";
    private boolean autoPlay = false;
    private boolean fullscreen = false;
    private boolean animated = false;
    private boolean reloadable = false;
    private String background = "";
    private String orientation = "vertical";
    private String placeholder = "";
    /**
     * Starts as an empty array rather than null, so callers can loop over getKeywords safely until
     * setKeywords is given null.
     */
    private String[] keywords = new String[0];
    private String description = "";
    private String subtitle = "";
    private ArrayList<MagazineInfo> issues = new ArrayList<>();
    private ArrayList<HashMap<String, String>> extraRows = new ArrayList<>();
    private boolean initialized = false;
    private boolean expanded = false;
    /**
     * Read through shouldInvertColorConversion rather than an is-prefixed getter.
     */
    private boolean invertColorConversion = false;
    private boolean showTitle = true;
    /**
     * Starts as a fresh options object, so getPdfOptions is non-null until setPdfOptions is passed
     * null.
     */
    private OpenPdfOptions pdfOptions = new OpenPdfOptions();

    /**
     * Only the id is set here. A null argument is stored as is and replaces the "" initializer, so
     * toString would then print "null" for the id.
     */
    public SCPage(String pageId) {
        this.pageId = pageId;
    }

    public ArrayList<HashMap<String, String>> getParamList() {
        // Returns the live list that addParam appends to; changes a caller makes to it are seen by
        // the page.
        return paramList;
    }

    public String getCaption() {
        return caption;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public String getBaseTitle() {
        return baseTitle;
    }

    public int getDepth() {
        return depth;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getIndex() {
        return index;
    }

    public String getPageType() {
        return pageType;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void markInitialized() {
        // One-way: no method here resets initialized to false.
        initialized = true;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public String getHostName() {
        return hostName;
    }

    public boolean isLoading() {
        // Only setLoading changes this flag, which starts false.
        return loading;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCss(String css) {
        this.css = css;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isActive() {
        return active;
    }

    public void setBaseTitle(String baseTitle) {
        this.baseTitle = baseTitle;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getNote() {
        return note;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setZoomLevel(int zoomLevel) {}

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public String getRenderMode() {
        return renderMode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public String getModeName() {
        return modeName;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String[] getKeywords() {
        // Returns the stored array itself, so writing into it changes the page's keywords.
        return keywords;
    }

    public boolean isTabbed() {
        return tabbed;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public void setInvertColorConversion(boolean invertColorConversion) {
        this.invertColorConversion = invertColorConversion;
    }

    public int getMaxSize() {
        // Returns 500 unless setMaxSize was called.
        return maxSize;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public String getTemplate() {
        return template;
    }

    public boolean matchesType(String type) {
        // Compares the given name with this page's type. On a fresh page, matchesType("html") is
        // true and matchesType("pdf") is false.
        return StringUtils.isEqual(type, this.type);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<MagazineInfo> getIssues() {
        // Returns the live list, which starts empty and has no setter.
        return issues;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getSelectionIndex() {
        return selectionIndex;
    }

    /**
     * Only setDataReady changes this flag; nothing else in the class sets it.
     */
    public boolean isDataReady() {
        return dataReady;
    }

    public void setRenderMode(String renderMode) {
        this.renderMode = renderMode;
    }

    public void setParentId(String parentId) {}

    public ArrayList<String> getNames() {
        // The list that addName appends to, returned without copying.
        return names;
    }

    public boolean isRequired() {
        return required;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    // "inherited" takes the mode from the app-wide settings
    public String getMode() {
        // Null-safe because the literal is the receiver. With mode null the result is null; with
        // "grid" it is "grid"; only the exact string "inherited" defers to the app config.
        return "inherited".equals(mode) ? App.appConfig.getMode() : mode;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setKeywords(String[] keywords) {
        // Stores the array reference; passing null makes getKeywords return null.
        this.keywords = keywords;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // Column count is the hint plus one, kept between 3 and 11
    public int getColumns() {
        int columns;
        // The choice rests on mode, not on a separate column setting, so a page in "inherited"
        // mode also takes its column hint from App.appConfig and ignores its own columnHint.
        if ("inherited".equals(mode)) {
            columns = App.appConfig.getColumnHint();
        } else {
            columns = columnHint;
        }
        // Hints below 2, including zero and negatives, return 3 directly. A hint of 2 also ends at
        // 3 through the increment below, so 1 and 2 give the same result.
        if (columns < 2) {
            return 3;
        }
        // The test is strictly greater than 10, so a hint of 10 still reaches the increment and
        // gives 11, the same as 11 or 50 do here.
        if (columns > 10) {
            return 11;
        }
        // Only hints from 2 to 10 get here. For example, a hint of 4 becomes 5 columns and a hint
        // of 7 becomes 8.
        columns++;
        return columns;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setMaxSize(int maxSize) {
        // Stores any int, including zero or negatives; nothing here checks the range.
        this.maxSize = maxSize;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getLocation() {
        return location;
    }

    public boolean isInitialized() {
        // Reports whether markInitialized has been called on this page.
        return initialized;
    }

    public void setPathPrefix(String pathPrefix) {}

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLayoutStyle() {
        return layoutStyle;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setAutoSelect(boolean autoSelect) {}

    public OrderConfigInfo getOrderConfig() {
        return orderConfig;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setSelectionIndex(int selectionIndex) {
        this.selectionIndex = selectionIndex;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setName(String name) {}

    public OpenPdfOptions getPdfOptions() {
        return pdfOptions;
    }

    public boolean isReloadable() {
        return reloadable;
    }

    /**
     * This setter is package-private, so only classes in com.branelor can change the mode.
     * getMode and getColumns both treat the value "inherited" specially.
     */
    void setMode(String mode) {
        this.mode = mode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setColumnHint(int columnHint) {
        // Ignored by getColumns while mode is "inherited", which reads the app-wide hint instead.
        this.columnHint = columnHint;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public String getTitleHint() {
        return titleHint;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLayoutStyle(String layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public void addStylesheet(String stylesheet) {
        // Appends without checking for duplicates, so adding the same stylesheet twice lists it
        // twice in getStylesheets.
        stylesheets.add(stylesheet);
    }

    public ArrayList<String> getClasses() {
        // May be null; see addClass, which creates the list on first use.
        return classes;
    }

    public void setAnimated(String value) {
        // A null value leaves the current flag unchanged instead of clearing it.
        if (value != null) {
            // The comparison is exact and case-sensitive: "yes" sets true, while "Yes", "true" or
            // "" set false.
            animated = value.equals("yes");
        }
    }

    public void setOrderConfig(OrderConfigInfo orderConfig) {
        this.orderConfig = orderConfig;
    }

    /**
     * Changing the type changes what matchesType accepts and what toString prints.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void addParam(HashMap<String, String> param) {
        // Stores the map itself, not a copy, so later changes to the caller's map show up in
        // getParamList.
        paramList.add(param);
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setFragment(String fragment) {}

    public void setReloadable(boolean reloadable) {
        this.reloadable = reloadable;
    }

    public void addName(String name) {
        // Appends without checking for duplicates or nulls.
        names.add(name);
    }

    public String getPrefix() {
        return prefix;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setParameters(HashMap<String, String> parameters) {
        // Replaces the whole map reference; passing null makes getParameters return null from then
        // on.
        this.parameters = parameters;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void addClass(String className) {
        // The list is created on the first add, so getClasses returns null until addClass has been
        // called once.
        if (classes == null) {
            classes = new ArrayList<>();
        }
        classes.add(className);
    }

    public String getHeader() {
        return header;
    }

    public void setNavLabel(String navLabel) {
        this.navLabel = navLabel;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean shouldInvertColorConversion() {
        return invertColorConversion;
    }

    public void addExtraRow(HashMap<String, String> row) {
        // Stores the row map itself in the list returned by getExtraRows.
        extraRows.add(row);
    }

    public String getFooter() {
        return footer;
    }

    public void setFooterHtml(String footerHtml) {
        this.footerHtml = footerHtml;
    }

    public void setPdfOptions(OpenPdfOptions options) {
        // Replaces the default options object; a null argument is stored as is.
        pdfOptions = options;
    }

    public boolean hasSearch() {
        return hasSearch;
    }

    public ArrayList<HashMap<String, String>> getExtraRows() {
        return extraRows;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getHint() {
        return hint;
    }

    public String getTag() {
        return tag;
    }

    public void setHasSearch(boolean hasSearch) {
        this.hasSearch = hasSearch;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public HashMap<String, String> getCustomParameters() {
        // Returns the live map, so callers can add entries without going through
        // setCustomParameters.
        return customParameters;
    }

    public String getId() {
        // Returns the constructor argument, which no other method changes.
        return pageId;
    }

    public String getModule() {
        return module;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public HashMap<String, String> getQueryParameters() {
        // Returns the live map; setQueryParameters replaces it, so a reference taken earlier no
        // longer reflects the page after that call.
        return queryParameters;
    }

    public Bundle getStyle() {
        // Returns the single Bundle created with the page; there is no way to replace it.
        return style;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getSource() {
        return source;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTitleHint(String titleHint) {
        this.titleHint = titleHint;
    }

    public String getNavLabel() {
        return navLabel;
    }

    public String getPrevLabel() {
        return prevLabel;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setDataReady(boolean dataReady) {
        this.dataReady = dataReady;
    }

    public String getFooterHtml() {
        return footerHtml;
    }

    public String getStatus() {
        return status;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getFooterText() {
        return footerText;
    }

    public String getJavascript() {
        return javascript;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }

    public int getGap() {
        return gap;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setIndices(ArrayList<Integer> indices) {
        this.indices = indices;
    }

    public void setSelectionIncrement(int selectionIncrement) {}

    /**
     * Null until setOptions is called, unlike the collections created when the page is built.
     */
    public ArrayList<String> getOptions() {
        return options;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setBreadcrumb(String breadcrumb) {}

    public ArrayList<Integer> getIndices() {
        // Null until setIndices is called.
        return indices;
    }

    public ArrayList<HashMap<String, String>> getRows() {
        // No setter exists; rows are added only by changing the list this returns.
        return rows;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public ArrayList<String> getStylesheets() {
        // The list that addStylesheet appends to, starting empty.
        return stylesheets;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getCss() {
        return css;
    }

    public void setSourceTitle(String sourceTitle) {
        this.sourceTitle = sourceTitle;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public boolean isDirty() {
        return dirty;
    }

    public String getOrientation() {
        // Returns "vertical" unless setOrientation stored something else.
        return orientation;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setQueryParameters(HashMap<String, String> queryParameters) {
        // Replaces the map set at construction; a reference from an earlier getQueryParameters
        // call keeps pointing at the old map.
        this.queryParameters = queryParameters;
    }

    public String getSummary() {
        return summary;
    }

    public ArrayList<String> getTags() {
        // Null until setTags is called; callers should check before iterating.
        return tags;
    }

    public void setCustomParameters(HashMap<String, String> customParameters) {
        // Replaces the map reference; the previous map is no longer reachable through this page.
        this.customParameters = customParameters;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSourceTitle() {
        return sourceTitle;
    }

    public String getFileName() {
        return fileName;
    }

    public void setTabbed(boolean tabbed) {
        this.tabbed = tabbed;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getBackground() {
        // Starts as an empty string, not null.
        return background;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setPrevLabel(String prevLabel) {
        this.prevLabel = prevLabel;
    }

    @Override
    public String toString() {
        // Joins the id and type, giving for example "SCPage: home - html" for a fresh page built
        // with id "home".
        return "SCPage: " + pageId + " - " + type;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getUrl() {
        return url;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getAlias() {
        return alias;
    }

    public Bundle getExtras() {
        // The Bundle is created on the first call and reused after that, so the result is never
        // null and repeated calls return the same object.
        if (extras == null) {
            extras = new Bundle();
        }
        return extras;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSearchText() {
        // Starts as an empty string, not null.
        return searchText;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitleBar(String titleBar) {}

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public ArrayList<Field> getFields() {
        // Returns the same list as the public fields field.
        return fields;
    }

    public String getDescription() {
        return description;
    }

    public void setSubtext(String subtext) {}

    public void setJavascript(String javascript) {
        this.javascript = javascript;
    }

    public String getJsonData() {
        return jsonData;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setFields(ArrayList<Field> fields) {
        // Also replaces what the public fields field refers to; a null argument leaves both null.
        this.fields = fields;
    }

    public void setHintText(String hintText) {}

    public String getKey() {
        // Null until setKey is called.
        return key;
    }

    public String getMessage() {
        return message;
    }

    public void setBadge(String badge) {}

    public void setSelected(boolean selected) {
        // Starts false.
        this.selected = selected;
    }
}
