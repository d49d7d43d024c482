/*
 * Stateless static helpers. saveData and getSaveData wrap one private preferences file, so every
 * key any screen saves shares one namespace and holds strings only. The other helpers format data
 * for logging, time zones and query strings, check whether a package is installed, and show
 * toasts.
 */
package com.belsalix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Small helpers shared by every screen: the app's saved data, toasts, logging as JSON, and
 * building request parameters.
 */
public class Utilities {

    /**
     * The single preferences file name. Changing it loses all saved data, including the login flag
     * and the saved user.
     */
    private static final String PREFS_NAME = "belsalix";

    /**
     * Logs obj as JSON at debug level. org.json objects are logged as their own text; anything
     * else goes through Gson.
     */
    public static void printJSON(String tag, Object obj) {
        // org.json types are logged as their own text, because Gson would serialise their internal
        // fields rather than the JSON they hold.
        if (obj instanceof JSONObject || obj instanceof JSONArray) {
            Log.d(tag, obj.toString());
        } else {
            Log.d(tag, new Gson().toJson(obj));
        }
    }

    public static void saveData(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply returns at once and writes to disk in the background. A getSaveData call right
        // afterwards still sees the new value.
        editor.apply();
    }

    /**
     * Returns null when nothing was saved under key.
     */
    public static String getSaveData(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Only the NameNotFoundException matters, since it signals that the package is absent.
            // The returned info is not used.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The device's current offset from GMT, daylight saving included, e.g. "GMT+05:30",
     * "GMT-03:00" or "GMT+00:00".
     */
    public static String getCurrentTimeZoneGMT() {
        // getOffset at the current instant includes daylight saving. Dividing by 60000 turns
        // milliseconds into minutes, so 19,800,000 ms becomes 330.
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        String sign = offsetMinutes < 0 ? "-" : "+";
        offsetMinutes = Math.abs(offsetMinutes);
        // Sign and magnitude are split so that negative offsets format correctly. For example,
        // -210 minutes gives "-", 3 and 30, which is "GMT-03:30".
        return String.format(Locale.US, "GMT%s%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /**
     * Builds a query string such as "?key=abc&user_id=7", keys and values URL-encoded as UTF-8.
     * An empty map gives "".
     */
    public static String getParams(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The first entry gets "?" and later ones get "&". The order follows HashMap
            // iteration, which is not insertion order.
            builder.append(builder.length() == 0 ? "?" : "&");
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            builder.append("=");
            builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return builder.toString();
    }
}
