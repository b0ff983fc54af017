package com.velberia.shiyou.omnisdk.basic

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * @brief 安全的启动一个Activity
 */
fun Activity.startSafeActivity(intent: Intent) = ActivityUtils.startActivity(this, intent)

/**
 * @brief 安全的启动一个Activity
 */
fun Context.startSafeActivity(intent: Intent) = ActivityUtils.startActivity(this, intent)

/**
 * @brief 安全的启动一个Activity，并等待相关Result
 */
fun Activity.startSafeActivityForResult(intent: Intent, requestCode: Int)
        = ActivityUtils.startActivityForResult(this, intent, requestCode)
