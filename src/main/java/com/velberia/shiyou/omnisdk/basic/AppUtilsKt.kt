package com.velberia.shiyou.omnisdk.basic

import android.content.Context

/**
 * @brief 获取应用程序的名称
 */
fun Context.getAppName() = AppUtils.getAppName(this)

/**
 * @brief 是否已安装指定应用
 */
fun Context.checkAppInstalled(packageName: String) = AppUtils.checkAppInstalled(this, packageName)

/**
 * @brief 获取应用程序的版本号码
 */
fun Context.getAppVersionCode(packageName: String) = AppUtils.getAppVersionCode(this, packageName)

/**
 * @brief 获取应用程序的版本名称
 */
fun Context.getAppVersionName(packageName: String) = AppUtils.getAppVersionName(this, packageName)
