/*
 * Reads and writes typed values in one private SharedPreferences file named by PREFS_NAME, so
 * every caller's keys share a single namespace. Each save method opens an editor and commits with
 * apply; each get returns the stored value or the given default. Song lists are stored as one Gson
 * JSON string and parsed back through a TypeToken for ArrayList<Song>.
 */
package com.ms.musicplayer.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class SharedPrefs {
    /**
     * Renaming this points every reader and writer at a different, empty preferences file.
     */
    public static final String PREFS_NAME = "com.widefide.musicPlayer";

    public static void saveString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory copy at once and writes to disk in the background, without
        // reporting failures; a get right after already sees the new value.
        editor.apply();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Reading a key that was saved with another type throws ClassCastException instead of
        // returning defValue.
        return sharedPreferences.getString(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defValue);
    }

    /**
     * Both boolean methods take a boxed Boolean, so a null value or defValue throws a
     * NullPointerException when it is unboxed.
     */
    public static void saveBoolean(Context context, String key, Boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, Boolean defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static void saveLong(Context context, String key, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, defValue);
    }


    public static void saveArraylist(Context context, String key, ArrayList<Song> value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson=new Gson();
        // The whole list becomes one JSON string, so a long list is stored as one large preference
        // entry.
        String jsonString=gson.toJson(value);
        editor.putString(key, jsonString);
        editor.apply();
    }

    public static ArrayList<Song> getArraylist(Context context, String key, ArrayList<Song> defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Gson gson=new Gson();
        String jsonString= sharedPreferences.getString(key,null);
        // Gson returns null for a null string, so a missing key yields defValue here.
        ArrayList<Song> list = gson.fromJson(jsonString, new TypeToken<ArrayList<Song>>(){}.getType());
        return list != null ? list : defValue;
    }
}
