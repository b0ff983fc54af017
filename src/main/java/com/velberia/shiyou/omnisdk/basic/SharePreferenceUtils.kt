/*
 * Reads and writes SharedPreferences in private mode, opening the named file on every call. Calls
 * default to SDK_DEFAULT_SP_FILE_NAME, except remove, clear, contains and getAll, which require a
 * name. Each write method opens an editor, stages one or more values and commits them with apply,
 * which updates memory at once and writes to disk in the background. The context is taken from
 * ApplicationCache once, when the object is first used.
 */
package com.velberia.shiyou.omnisdk.basic

import android.content.Context
import android.content.SharedPreferences

/**
 * File name of the SDK's own SharedPreferences, used when a call names no other file.
 */
const val SDK_DEFAULT_SP_FILE_NAME = "omni_sdk_preferences"

object SharePreferenceUtils {

    /**
     * Evaluated at object initialization, so ApplicationCache must already hold the application
     * context before any method here is first called.
     */
    private val context = ApplicationCache.getInstance().applicationContext

    fun getPreferences(xmlFileName: String): SharedPreferences {
        return context.getSharedPreferences(xmlFileName, Context.MODE_PRIVATE)
    }

    fun putString(key: String, value: String, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME) {
        val preference = getPreferences(xmlFileName)
        val editor = preference.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun getString(key: String, defaultValue: String, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME): String {
        val preference = getPreferences(xmlFileName)
        // The elvis only guards the platform-typed return; an absent key yields defaultValue.
        return preference.getString(key, defaultValue) ?: ""
    }

    /**
     * Because the vararg follows a defaulted file name, callers must write args = ... by name to
     * use the default file; a first positional Pair cannot bind to xmlFileName.
     */
    fun puts(xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME, vararg args: Pair<String, *>) {
        val editor = getPreferences(xmlFileName).edit()
        args.forEach {
            // Values of any other type, null included, are dropped silently, e.g. puts("f", "a" to
            // 1, "b" to 2.0) stores only a.
            when (it.second) {
                is String -> {
                    editor.putString(it.first, it.second as String)
                }
                is Int -> {
                    editor.putInt(it.first, it.second as Int)
                }
                is Long -> {
                    editor.putLong(it.first, it.second as Long)
                }
                is Float -> {
                    editor.putFloat(it.first, it.second as Float)
                }
                is Boolean -> {
                    editor.putBoolean(it.first, it.second as Boolean)
                }
            }
        }
        // One apply for all pairs, so they land in the file together.
        editor.apply()
    }

    fun putStringSet(key: String, value: Set<String>, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME) {
        val preference = getPreferences(xmlFileName)
        val editor = preference.edit()
        editor.putStringSet(key, value)
        editor.apply()
    }

    /**
     * value is the fallback returned when the key is absent, not something stored.
     */
    fun getStringSet(key: String, value: Set<String>, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME): Set<String>? {
        val preference = getPreferences(xmlFileName)
        return preference.getStringSet(key, value)
    }

    fun putInt(key: String, value: Int, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME) {
        val preference = getPreferences(xmlFileName)
        val editor = preference.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    /**
     * A key stored under another type makes this throw ClassCastException instead of returning
     * defValue.
     */
    fun getInt(key: String, defValue: Int, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME): Int {
        val preference = getPreferences(xmlFileName)
        return preference.getInt(key, defValue)
    }

    fun putLong(key: String, value: Long, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME) {
        val preference = getPreferences(xmlFileName)
        val editor = preference.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun getLong(key: String, defValue: Long, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME): Long {
        val preference = getPreferences(xmlFileName)
        return preference.getLong(key, defValue)
    }

    fun putFloat(key: String, value: Float, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME) {
        val preference = getPreferences(xmlFileName)
        val editor = preference.edit()
        editor.putFloat(key, value)
        editor.apply()
    }

    fun getFloat(key: String, defValue: Float, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME): Float {
        val preference = getPreferences(xmlFileName)
        return preference.getFloat(key, defValue)
    }

    fun putBoolean(key: String, value: Boolean, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME) {
        val preference = getPreferences(xmlFileName)
        val editor = preference.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun getBoolean(key: String, defValue: Boolean, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME): Boolean {
        val preference = getPreferences(xmlFileName)
        return preference.getBoolean(key, defValue)
    }

    fun remove(key: String, xmlFileName: String) {
        val preference = getPreferences(xmlFileName)
        val editor = preference.edit()
        editor.remove(key)
        editor.apply()
    }

    /**
     * Removes every key in the named file.
     */
    fun clear(xmlFileName: String) {
        val preference = getPreferences(xmlFileName)
        val editor = preference.edit()
        editor.clear()
        editor.apply()
    }

    fun contains(key: String, xmlFileName: String): Boolean {
        return getPreferences(xmlFileName).contains(key)
    }

    /**
     * Values keep their stored types, so callers must check each one's type before use.
     */
    fun getAll(xmlFileName: String): Map<String, *> {
        return getPreferences(xmlFileName).all
    }

}
