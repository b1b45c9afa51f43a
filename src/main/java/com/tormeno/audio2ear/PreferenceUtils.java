/*
 * Static helpers that read and write typed values in one private SharedPreferences file named
 * "pref". The read and write helpers open it through the application context, so any Context
 * argument reaches the same file. Writers use commit and print any exception instead of throwing
 * it, and readers return the given default when the key is absent. Doubles are stored as floats,
 * so the double save and read helpers must be used as a pair.
 */
package com.tormeno.audio2ear;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    public static void SavePreferencesStringValue(String key, String value, Context context) {
        try {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor;
            editor = sp.edit();
            editor.putString(key, value);
            // commit writes synchronously and returns whether it succeeded; that result is ignored
            // here.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getStringPreferences(String key, String defaultValue, Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Returns defaultValue when the key is missing; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return sp.getString(key, defaultValue);
    }

    public static void SavePreferencesBooleanValue(String key, boolean value, Context context) {
        try {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor;
            editor = sp.edit();
            editor.putBoolean(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getBooleanPreferences(String key, boolean defaultValue, Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    public static void SavePreferencesDoubleValue(String key, double value, Context context) {
        try {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor;
            editor = sp.edit();
            // Narrowed to float. Example: 0.1 is stored as 0.1f and reads back through
            // getDoublePreferences as about 0.10000000149.
            editor.putFloat(key, (float) value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void SavePreferencesLongValue(String key, long value, Context context) {
        try {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor;
            editor = sp.edit();
            editor.putLong(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getLongPreferences(String key, long defaultValue, Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }

    public static double getDoublePreferences(String key, double defaultValue, Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Reads a float, so the key must have been written by SavePreferencesDoubleValue. A value
        // stored with another type throws ClassCastException.
        return sp.getFloat(key, (float) defaultValue);
    }


    public static void SavePreferencesIntegerValue(String key, int value, Context context) {
        try {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor;
            editor = sp.edit();
            editor.putInt(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every key in "pref", including the login and tutorial flags, in one synchronous
     * commit. Unlike the writers, it has no try/catch, and it uses the given context directly.
     */
    public static void clearSharedPreferences(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    public static int getIntegerPreferences(String key, int defaultValue, Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }
}
