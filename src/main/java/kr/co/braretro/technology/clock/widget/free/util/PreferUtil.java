/*
 * Wraps SharedPreferences with one read and one write per value type. Each takes the file name and
 * the key, so callers never hold an editor. Files open in MODE_PRIVATE. Each write uses commit, so
 * it has reached the disk before the call returns, and a read right after sees the new value. A
 * read throws ClassCastException when the key already holds a value of another type.
 */
package kr.co.braretro.technology.clock.widget.free.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed reads and writes of one key in a named preferences file.
 */
public class PreferUtil {

    /**
     * The platform hands back the same instance for a given name within the process, so the
     * repeated lookups share one in-memory copy.
     */
    private static SharedPreferences prefs(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * defValue is returned only when the key is absent.
     */
    public static boolean read(Context context, String prefsName, String key, boolean defValue) {
        return prefs(context, prefsName).getBoolean(key, defValue);
    }

    public static int read(Context context, String prefsName, String key, int defValue) {
        return prefs(context, prefsName).getInt(key, defValue);
    }

    public static float read(Context context, String prefsName, String key, float defValue) {
        return prefs(context, prefsName).getFloat(key, defValue);
    }

    public static long read(Context context, String prefsName, String key, long defValue) {
        return prefs(context, prefsName).getLong(key, defValue);
    }

    public static String read(Context context, String prefsName, String key, String defValue) {
        return prefs(context, prefsName).getString(key, defValue);
    }

    public static void write(Context context, String prefsName, String key, boolean value) {
        // commit writes synchronously, so a call on the main thread waits for the disk.
        prefs(context, prefsName).edit().putBoolean(key, value).commit();
    }

    public static void write(Context context, String prefsName, String key, int value) {
        prefs(context, prefsName).edit().putInt(key, value).commit();
    }

    public static void write(Context context, String prefsName, String key, float value) {
        prefs(context, prefsName).edit().putFloat(key, value).commit();
    }

    public static void write(Context context, String prefsName, String key, long value) {
        prefs(context, prefsName).edit().putLong(key, value).commit();
    }

    public static void write(Context context, String prefsName, String key, String value) {
        prefs(context, prefsName).edit().putString(key, value).commit();
    }
}
