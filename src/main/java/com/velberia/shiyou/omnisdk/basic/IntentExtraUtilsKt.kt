/*
 * Extension functions that let an Intent call the IntentExtraUtils getters directly as
 * getSafe…Extra methods, passing itself as the intent. Defaults, exception catching and logging
 * all come from IntentExtraUtils.
 */
package com.velberia.shiyou.omnisdk.basic

import android.content.Intent
import android.os.Parcelable

/**
 * For Avoid Override Exception by intent.get...
 */

fun Intent.getSafeStringExtra(
    name: String,
    defaultValue: String
) : String {
    return IntentExtraUtils.getStringExtra(this, name, defaultValue)
}

fun Intent.getSafeBooleanExtra(
    name: String,
    defaultValue: Boolean
) : Boolean {
    return IntentExtraUtils.getBooleanExtra(this, name, defaultValue)
}

fun Intent.getSafeIntExtra(
    name: String,
    defaultValue: Int
) : Int {
    return IntentExtraUtils.getIntExtra(this, name, defaultValue)
}

fun Intent.getSafeLongExtra(
    name: String,
    defaultValue: Long
) : Long {
    return IntentExtraUtils.getLongExtra(this, name, defaultValue)
}

fun Intent.getSafeFloatExtra(
    name: String,
    defaultValue: Float
) : Float {
    return IntentExtraUtils.getFloatExtra(this, name, defaultValue)
}

fun <T : Parcelable> Intent.getSafeParcelableExtra(
    name: String
) : T? {
    // The caller must give an expected type so T can be inferred, for example by assigning the
    // result to a variable of a nullable Parcelable type.
    return IntentExtraUtils.getParcelableExtra(this, name)
}
