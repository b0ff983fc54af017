/*
 * Extension accessors on SharePreferenceUtils that store and read three version strings under
 * private keys.
 */
package com.velberia.shiyou.omnisdk.project

import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils

internal const val TRANSSION = "transsion"

/**
 * 首次安装版本
 * */
private const val firstInstalled = "firstInstalled"


/**
 * 保存上个版本
 * */
private const val lastVersion = "lastVersion"

/**
 * 保存上次版本
 * */
private const val perVersion = "perVersion"

fun SharePreferenceUtils.setFirstInstalled(version: String) {
    putString(firstInstalled, version)
}

/**
 * Each getter defaults to an empty string, so an empty result can mean that nothing was stored or
 * that an empty version was stored.
 */
fun SharePreferenceUtils.getFirstInstalled() = getString(firstInstalled, "")

fun SharePreferenceUtils.setLastVersion(version: String) {
    putString(lastVersion, version)
}

fun SharePreferenceUtils.getLastVersion() = getString(lastVersion, "")

fun SharePreferenceUtils.setPerVersion(version: String) {
    putString(perVersion, version)
}

fun SharePreferenceUtils.getPerVersion() = getString(perVersion, "")
