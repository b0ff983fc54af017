/*
 * Reads typed extras from an Intent and falls back to the caller's default, or null for
 * Parcelables, when the extra is missing or reading it throws. Any exception raised by the Intent
 * accessor is caught and logged as a warning with the getter's name. Each getter wraps exactly one
 * accessor in its own try/catch, so the getters share no state and need no call order.
 */
package com.velberia.shiyou.omnisdk.basic

import android.content.Intent
import android.os.Parcelable

/**
 * For Avoid Override Exception by intent.get...
 */
object IntentExtraUtils {

    private const val TAG = "IntentExtraUtils# "

    /**
     * getStringExtra
     */
    fun getStringExtra(
        intent: Intent,
        name: String,
        defaultValue: String
    ) : String {
        return  try {
            // getStringExtra gives null for an absent key, and the elvis operator turns that into
            // the default.
            intent.getStringExtra(name) ?: defaultValue
        } catch (e: Exception) {
            LogUtils.debugW(TAG, "getStringExtra$e")
            defaultValue
        }
    }

    /**
     * getBooleanExtra
     */
    fun getBooleanExtra(
        intent: Intent,
        name: String,
        defaultValue: Boolean
    ) : Boolean {
        return  try {
            // The Intent itself returns the default for a missing key. The catch handles
            // exceptions raised while the Intent reads its extras.
            intent.getBooleanExtra(name, defaultValue)
        } catch (e: Exception) {
            LogUtils.debugW(TAG, "getBooleanExtra$e")
            defaultValue
        }
    }

    /**
     * getIntExtra
     */
    fun getIntExtra(
        intent: Intent,
        name: String,
        defaultValue: Int
    ) : Int {
        return  try {
            intent.getIntExtra(name, defaultValue)
        } catch (e: Exception) {
            LogUtils.debugW(TAG, "getIntExtra$e")
            defaultValue
        }
    }

    /**
     * getLongExtra
     */
    fun getLongExtra(
        intent: Intent,
        name: String,
        defaultValue: Long
    ) : Long {
        return  try {
            intent.getLongExtra(name, defaultValue)
        } catch (e: Exception) {
            LogUtils.debugW(TAG, "getLongExtra$e")
            defaultValue
        }
    }

    /**
     * getFloatExtra
     */
    fun getFloatExtra(
        intent: Intent,
        name: String,
        defaultValue: Float
    ) : Float {
        return  try {
            intent.getFloatExtra(name, defaultValue)
        } catch (e: Exception) {
            LogUtils.debugW(TAG, "getFloatExtra$e")
            defaultValue
        }
    }

    /**
     * getParcelableExtra
     */
    fun <T : Parcelable> getParcelableExtra(
        intent: Intent,
        name: String,
    ) : T? {
        return  try {
            // T is inferred from the call site, and a missing key gives null.
            intent.getParcelableExtra(name)
        } catch (e: Exception) {
            LogUtils.debugW(TAG, "getParcelableExtra$e")
            null
        }
    }
}
