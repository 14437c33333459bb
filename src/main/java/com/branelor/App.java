/*
 * Loads the bundled JSON config once into static fields that every activity and page reads, then
 * serves page resources from the assets and turns page ids and URLs into activity launches.
 * ensureInitialized must run before any other member, since appContext and appConfig start out
 * null; SCActivity.onCreate calls it. A page opens through processUrl or showPage, then
 * pageArguments, createFragmentIntent and start, which pass the fragment class name and argument
 * bundle to SCActivity as intent extras. A page closes by finishing the activity that hosts it,
 * and the reflection helpers find and call public no-argument methods by name.
 */
package com.branelor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.branelor.util.StreamUtil;
import com.branelor.util.UriUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

/**
 * The app's shared state: the bundled config (assets/app_config.json), the settings read from it,
 * page resources (assets/resources/) and the opening and closing of pages.
 */
public class App {
    public static final String CONFIG_FILE = "app_config.json";
    public static final String RESOURCES_DIR = "resources";
    /**
     * createFragmentIntent stores the fragment class name and its argument bundle under these
     * extra keys, and SCActivity reads them back.
     */
    public static final String EXTRA_FRAGMENT_CLASS = "fragment_class";
    public static final String EXTRA_FRAGMENT_ARGS = "fragment_args";

    /**
     * Null until ensureInitialized succeeds; once it is set, later calls return early.
     */
    public static AppConfig appConfig;
    /**
     * Each setting is copied once from a top-level key of the config; a missing string key reads
     * as an empty string, not null, and a missing boolean as false.
     */
    public static String appId;
    public static String appOwnerId;
    public static String publisherId;
    public static String publisherServerHostName;
    public static String serverHostName;
    public static String appVersion;
    public static String apiUser;
    public static boolean orientationLocked;
    public static boolean isDynamicLinkEnabled;
    public static boolean isDynamicLinkBlocked;

    /**
     * Holds the application context rather than the activity passed in, so keeping it in a static
     * field does not keep an activity alive.
     */
    private static Context appContext;

    /** Reads the bundled config once; later calls keep what was read. */
    public static synchronized void ensureInitialized(Context context) {
        // The method is synchronized, so two activities starting at once read the file only once.
        if (appConfig != null) {
            return;
        }
        // If reading fails below, appContext stays set but appConfig stays null, so the next call
        // tries again.
        appContext = context.getApplicationContext();
        try (InputStream in = appContext.getAssets().open(CONFIG_FILE)) {
            appConfig = new AppConfig(new JSONObject(StreamUtil.readString(in)));
        } catch (IOException | JSONException e) {
            // A missing or malformed config is fatal, since no page can be found without it.
            throw new IllegalStateException("Can't read " + CONFIG_FILE, e);
        }
        JSONObject json = appConfig.json;
        appId = json.optString("appId");
        appOwnerId = json.optString("appOwnerId");
        publisherId = json.optString("publisherId");
        publisherServerHostName = json.optString("publisherServerHostName");
        serverHostName = json.optString("serverHostName");
        appVersion = json.optString("appVersion");
        apiUser = json.optString("apiUser");
        orientationLocked = json.optBoolean("orientationLocked");
        isDynamicLinkEnabled = json.optBoolean("dynamicLinkEnabled");
        isDynamicLinkBlocked = json.optBoolean("dynamicLinkBlocked");
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Resources getAppResources() {
        return appContext.getResources();
    }

    public static String getExternalStoragePath() {
        // getExternalFilesDir returns null when shared storage is unavailable, and then the
        // internal files directory is used.
        File dir = appContext.getExternalFilesDir(null);
        return (dir != null ? dir : appContext.getFilesDir()).getAbsolutePath();
    }

    public static String getProtectedStoragePath() {
        return appContext.getFilesDir().getAbsolutePath();
    }

    /**
     * The same prefix that getResourceStream and getResourceUrl add, relative to the assets root.
     */
    public static String getRelativePath() {
        return RESOURCES_DIR + "/";
    }

    /** A page resource as a stream, or null when the app holds none of that name. */
    public static InputStream getResourceStream(String name) {
        try {
            return appContext.getAssets().open(RESOURCES_DIR + "/" + name);
        } catch (IOException e) {
            // A missing asset raises an IOException, which becomes null here; callers test for
            // null.
            return null;
        }
    }

    public static String getResourceUrl(String name) {
        return "file:///android_asset/" + RESOURCES_DIR + "/" + name;
    }

    /** A page resource copied to a file of its own; null when there is no such resource. */
    public static String getResourceFilePath(String name) {
        // The copy keeps the same relative path under filesDir, so a second call finds the file
        // and returns it without copying again; an existing file is never refreshed.
        File file = new File(appContext.getFilesDir(), RESOURCES_DIR + "/" + name);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        InputStream in = getResourceStream(name);
        if (in == null) {
            return null;
        }
        // Creates the parent folders for names with subfolders; the result isn't checked, and a
        // failure shows up as an IOException from FileOutputStream.
        file.getParentFile().mkdirs();
        // Declaring input = in puts the already opened stream under try-with-resources, so both
        // streams close even when the copy fails.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            StreamUtil.copy(input, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            // The partial copy is deleted; otherwise the exists() check above would return a
            // truncated file on the next call.
            file.delete();
            return null;
        }
    }

    public static Drawable loadDrawable(String name) {
        InputStream in = getResourceStream(name);
        return in == null ? null : Drawable.createFromStream(in, name);
    }

    /** Image paths of the config: page resources unless they are full URLs. */
    public static String resolveImageUrl(String path) {
        if (path == null || path.contains("://")) {
            return path;
        }
        return getResourceUrl(path);
    }

    /**
     * A URL whose file name is a page id opens that page; any other URL is handed to a viewer when
     * openExternal is set. Returns whether the URL was handled.
     */
    public static boolean processUrl(String url, Fragment source, boolean openExternal) {
        if (url == null) {
            return false;
        }
        // The extracted name is looked up as a page id, and a matching page wins over opening the
        // URL externally.
        String name = UriUtil.extractFileNameFrom(url);
        if (appConfig.getPages().containsKey(name)) {
            showPage(name, source);
            return true;
        }
        if (!openExternal) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        start(intent, source);
        return true;
    }

    /** The page's parameters, PAGE_ID and PAGE_STYLE, as its fragment's arguments. */
    public static Bundle pageArguments(SCPage page) {
        Bundle args = new Bundle();
        // Each parameter becomes a string argument, except a value that parses as a JSON array,
        // which becomes a string list: "[\"a\",\"b\"]" is stored as the list a, b.
        for (Map.Entry<String, String> parameter : page.getParameters().entrySet()) {
            ArrayList<String> list = toStringList(parameter.getValue());
            if (list != null) {
                args.putStringArrayList(parameter.getKey(), list);
            } else {
                args.putString(parameter.getKey(), parameter.getValue());
            }
        }
        // These are put after the parameters, so a parameter named PAGE_ID or PAGE_STYLE is
        // overwritten; FragmentEventDispatcher.getPage finds the page again by PAGE_ID.
        args.putString("PAGE_ID", page.getId());
        args.putBundle("PAGE_STYLE", page.getStyle());
        return args;
    }

    public static void showPage(String pageId, Fragment source) {
        SCPage page = appConfig.getPages().get(pageId);
        // An unknown id is logged and ignored rather than thrown, so a stale link or navigation
        // item does nothing.
        if (page == null) {
            Log.w("App", "No page " + pageId);
            return;
        }
        // The page's module is the fragment class name that SCActivity instantiates.
        showFragment(new FragmentInfo(page.getModule(), pageArguments(page)), source);
    }

    public static Intent createFragmentIntent(FragmentInfo info, Context context) {
        // Every page gets its own SCActivity, and the argument bundle travels as an extra.
        return new Intent(context, SCActivity.class)
                .putExtra(EXTRA_FRAGMENT_CLASS, info.getClassName())
                .putExtra(EXTRA_FRAGMENT_ARGS, info.getArgs());
    }

    public static void showFragment(FragmentInfo info, Fragment source) {
        // Uses the activity of an attached fragment when there is one, and otherwise the
        // application context, for example when no page is showing yet.
        start(createFragmentIntent(info, source != null && source.getActivity() != null ? source.getActivity() : appContext), source);
    }

    private static void start(Intent intent, Fragment source) {
        // Starting from the fragment keeps the new page in the caller's task; starting from the
        // application context needs FLAG_ACTIVITY_NEW_TASK, which Android requires outside an
        // activity.
        if (source != null && source.getActivity() != null) {
            source.startActivity(intent);
        } else {
            appContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Closes the page by finishing the activity that hosts it. */
    public static boolean closePage(Fragment fragment) {
        // A detached fragment has no activity, and false tells the caller that nothing was closed.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return false;
        }
        // Finishing the activity also removes its fragment, since each activity hosts one page.
        activity.finish();
        return true;
    }

    /**
     * Same as closePage, with the result dropped; finishFragment below does the same.
     */
    public static void closeFragment(Fragment fragment) {
        closePage(fragment);
    }

    public static void finishFragment(Fragment fragment) {
        closePage(fragment);
    }

    public static Method findMethod(String className, String methodName) {
        try {
            // getMethod with only a name finds public no-argument methods, inherited ones
            // included.
            return Class.forName(className).getMethod(methodName);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Log.d("App", "No " + className + "." + methodName, e);
            return null;
        }
    }

    /**
     * A static method is called with a null receiver. Null is returned for a void method, and also
     * when the method itself throws, because InvocationTargetException is a
     * ReflectiveOperationException and is logged here.
     */
    public static Object invokeMethod(Method method, Object receiver) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(receiver);
        } catch (ReflectiveOperationException e) {
            Log.w("App", "Can't call " + method.getName(), e);
            return null;
        }
    }

    /** A parameter given as a JSON array of strings in the config, as a list; null for any other value. */
    static ArrayList<String> toStringList(String value) {
        // The "[" test skips parsing for ordinary values; a value such as "[x" that starts with a
        // bracket but isn't valid JSON also gives null and stays a plain string argument.
        if (value == null || !value.startsWith("[")) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(value);
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
