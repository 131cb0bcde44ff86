/*
 * Lazily created single-instance wrapper around one SharedPreferences file and a single Editor.
 * init must run before any get, put or remove, because until then both fields are null and those
 * calls throw NullPointerException. Each put and remove reuses the shared editor and calls apply,
 * so the change is visible to readers at once while the disk write happens in the background.
 */
package com.raldalix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * ShareReference相关的工具类
 */
public class SpUtils {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static SpUtils instance = null;

    private SpUtils() {}

    /**
     * 取sp的==对象
     */
    public static SpUtils getInstance() {
        // The lock covers the check and the assignment, so concurrent first calls still create
        // only one instance.
        synchronized (SpUtils.class) {
            if(instance == null) {
                instance = new SpUtils();
            }
        }

        return instance;
    }

    /**
     * 获取sp中对应key的string值
     */
    public String getString(String key) {
        // Returns null when the key is absent.
        return getString(key, null);
    }

    /**
     * 初始化sp的属性名
     */
    public void init(Context context, String prefsName) {
        // MODE_PRIVATE limits the file to this app; calling init again switches every later call
        // to the newly named file.
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.apply();

    }

    /**
     * 存储int数据
     */
    public void putInt(String key, int value) {
        // Writes through the shared editor and applies at once, so each put persists without a
        // separate commit step.
        editor.putInt(key, value).apply();
    }

    /**
     * 存储long数据
     */
    public void putLong(String key, long value) {
        editor.putLong(key, value).apply();
    }

    /**
     * 存储string
     */
    public void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    /**
     * 存储boolean
     */
    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    /**
     * 通过key取存储的int值
     */
    public int getInt(String key, int value) {
        // The second argument is the default returned when the key is absent; a key stored with
        // another type makes SharedPreferences throw ClassCastException.
        return preferences.getInt(key, value);
    }

    /**
     * 通过key取存储的long值
     */
    public long getLong(String key, long value) {
        return preferences.getLong(key, value);
    }

    /**
     * 通过key取存储的string值
     */
    public String getString(String key, String value) {
        return preferences.getString(key, value);
    }

    /**
     * 通过key取存储的boolean值
     */
    public boolean getBoolean(String key, boolean value) {
        return preferences.getBoolean(key, value);
    }

    /**
     * 通过key删除保存的数据
     */
    public void remove(String key) {
        // Removing an absent key has no effect.
        editor.remove(key).apply();
    }
}
