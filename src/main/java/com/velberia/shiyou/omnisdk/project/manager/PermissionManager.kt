/*
 * Checks and requests the storage and camera runtime permissions for an Activity, and routes the
 * permission result back through EasyPermissions. Each task method returns true at once when the
 * permission is held. Otherwise it starts a request under a fixed code (1002 for storage, 1001 for
 * camera) and returns false, so the caller must wait for the result. The host Activity must
 * forward its own permission result to onRequestPermissionsResult here. That method reports grants
 * and denials to the given callback, or offers the app settings dialog when there is no callback.
 */
package com.velberia.shiyou.omnisdk.project.manager

import android.Manifest
import android.app.Activity
import android.content.Context
import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.project.callback.PermissionCallback
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Runtime permission helper, called with an [Activity].
 *
 *  * Based on EasyPermissions SDK . @see [EasyPermissions]
 *  * @see [AppUtils].hasPermissions
 *  * @see [AppUtils].requestPermissions
 *
 */
object PermissionManager {
    private const val TAG = "PermissionManager# "

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, so holding it alone counts as storage access.
     */
    fun hasSdCardPermission(context: Context): Boolean {
        return AppUtils.hasPermissions(context, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    /**
     * The code in this annotation must equal the requestCode passed below, so EasyPermissions can
     * tie a later grant back to this method.
     */
    @AfterPermissionGranted(1002)
    fun sdCardTask(activity: Activity, requestRationale : String = "sdk_default" ): Boolean {
        return if (hasSdCardPermission(activity)) {
            true
        } else {
            // Asks for both READ and WRITE storage, while the check above looks only at WRITE;
            // requestRationale is passed through and defaults to "sdk_default".
            AppUtils.requestPermissions(
                activity, requestRationale,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                requestCode = 1002
            )
            // false means only that a request was started; the outcome arrives later through
            // onRequestPermissionsResult.
            false
        }
    }

    fun hasCameraPermission(context: Context): Boolean {
        return AppUtils.hasPermissions(context, arrayOf(Manifest.permission.CAMERA))
    }

    /**
     * As with the storage task, 1001 here and the requestCode in the request below must stay
     * equal.
     */
    @AfterPermissionGranted(1001)
    fun cameraTask(activity: Activity, requestRationale : String = "sdk_default" ): Boolean {
        return if (hasCameraPermission(activity)) {
            true
        } else {
            AppUtils.requestPermissions(
                activity, requestRationale,
                arrayOf(Manifest.permission.CAMERA),
                requestCode = 1001
            )
            false
        }
    }


    /* ----------------- Callback ----------------- */
    fun onRequestPermissionsResult(activity: Activity,
                                   requestCode: Int,
                                   permissions: Array<String>,
                                   grantResults: IntArray,
                                   rationaleAskStrings: Pair<String, String>? = null,
                                   callback: PermissionCallback? = null ) {
        // Wraps the raw result in an EasyPermissions callback object; its raw-result override is
        // left empty, so only the grant and deny hooks act.
        AppUtils.onRequestPermissionsResult(
            activity, requestCode, permissions, grantResults,
            object : EasyPermissions.PermissionCallbacks {
                override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

                }

                override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
                    LogUtils.d(TAG,  "onPermissionsGranted:$requestCode:${perms.size}")
                    callback?.onPermissionsGranted(requestCode, perms)
                }

                override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
                    LogUtils.d(TAG, "onPermissionsDenied:$requestCode:${perms.size}")
                    // With a callback, denials are handed to it and no dialog is shown; without
                    // one, a dialog appears only when some permission was denied permanently
                    // ("don't ask again").
                    if (callback == null) {
                        // Without a callback, send the user to the app settings when a permission is permanently denied
                        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
                            // rationaleAskStrings holds (title, rationale); when it is null the
                            // dialog keeps the library's default texts.
                            if (rationaleAskStrings == null) {
                                AppSettingsDialog.Builder(activity).build().show()
                            } else {
                                AppSettingsDialog.Builder(activity)
                                    .setTitle(rationaleAskStrings.first)
                                    .setRationale(rationaleAskStrings.second)
                                    .build().show()
                            }
                        }
                    }else{
                        callback.onPermissionsDenied(requestCode, perms)
                    }
                }
            })
    }


}
