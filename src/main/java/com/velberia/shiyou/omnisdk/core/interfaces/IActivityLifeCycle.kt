/*
 * Activity callbacks as hooks that take the activity first, followed by Android's own arguments,
 * so one implementation can serve any activity. The Bundle in onCreate and the Intents in
 * onNewIntent and onActivityResult may be null; the other bundles are non-null.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent

/**
 * Activity 生命周期及返回结果、权限、按键回调
 */
interface IActivityLifeCycle {

    /**
     * savedInstanceState is null on a fresh launch, as in Android's own onCreate.
     */
    fun onCreate(activity: Activity, savedInstanceState: Bundle?)

    fun onStart(activity: Activity)

    fun onRestart(activity: Activity)

    fun onResume(activity: Activity)

    fun onPause(activity: Activity)

    fun onStop(activity: Activity)

    fun onDestroy(activity: Activity)

    fun onNewIntent(activity: Activity, intent: Intent?)

    fun onSaveInstanceState(activity: Activity, outState: Bundle)

    fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle)

    fun onConfigurationChanged(activity: Activity, newConfig: Configuration)

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray)

    fun onBackPressed(activity: Activity)

    /**
     * @return true 表示按键已被处理
     */
    fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean
}
