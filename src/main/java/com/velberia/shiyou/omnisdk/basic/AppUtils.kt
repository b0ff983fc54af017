/*
 * Wraps PackageManager, EasyPermissions and Environment queries for version info, the app name,
 * installed-app and share-target lookups, and runtime permissions. Most lookups first check the
 * context with ActivityUtils.checkNotNull and catch exceptions, logging through LogUtils and
 * returning an empty string, false or null instead. getAppVersionName and getAppVersionCode share
 * the private getPackageInfo lookup.
 */
package com.velberia.shiyou.omnisdk.basic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Environment
import android.text.TextUtils
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION
import pub.devrel.easypermissions.EasyPermissions

/**
 * @brief APP相关的工具扩展
 */
object AppUtils {
    private const val TAG = "AppUtils# "

    val sdkVersion: String
        get() {
            // Each read logs the value before returning the build constant.
            LogUtils.debugD(TAG, "getSDKVersion: $SDK_VERSION")
            return SDK_VERSION
        }

    fun getAppVersionName(context: Context, packageName: String): String {
        val packageInfo = getPackageInfo(context, packageName)

        packageInfo?.let {
            LogUtils.debugD(TAG, "getAppVersionName: ${it.versionName}")

            return it.versionName
        }

        return ""
    }

    fun getAppVersionCode(context: Context, packageName: String): String {
        val packageInfo = getPackageInfo(context, packageName)

        packageInfo?.let {
            LogUtils.debugD(TAG, "getAppVersionCode packageInfo: $it")

            // When PlatformUtils.is28OrHigher() is true, the long version code is used; otherwise
            // the int versionCode is used. Either way the number comes back as a string, and an
            // unknown package gives an empty string.
            return if (PlatformUtils.is28OrHigher()) {
                packageInfo.longVersionCode.toString()
            } else {
                packageInfo.versionCode.toString()
            }
        }

        return ""
    }

    fun getAppName(context: Context): String {
        var appName = ""
        // Only when the check fails does it go straight to the app_name string resource.
        if (!ActivityUtils.checkNotNull(context)) {
            appName = RIdUtils.getString(context, "app_name")

            return appName
        }

        try {
            val packageManager = context.packageManager
            if (packageManager != null) {
                // Reads the label of the calling app's own package, taken from the context.
                val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
                if (applicationInfo != null) {
                    LogUtils.debugD(TAG, "getAppName applicationInfo: $applicationInfo")
                    appName = applicationInfo.loadLabel(packageManager).toString()

                    return appName
                }
            }
            // A null PackageManager or ApplicationInfo returns an empty string, whereas an
            // exception falls through to the app_name resource below.
            return ""
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.debugD(TAG, e.toString())
        } catch (e: Exception) {
            LogUtils.debugD(TAG, e.toString())
        }

        appName = RIdUtils.getString(context, "app_name")
        return appName
    }

    /**
     * @brief 查询是否安装应用
     * @param context 执行上下文
     * @param packageName 目标应用包名
     * @return 是否安装目标应用
     */
    fun checkAppInstalled(context: Context, packageName: String): Boolean {
        @Suppress("INACCESSIBLE_TYPE")
        fun isMatchPackage(info: PackageInfo): Boolean {
            val appPackageName = info.packageName
            // Matching ignores case, so com.Example.App matches com.example.app.
            if (appPackageName != null && packageName.equals(appPackageName, true)) {
                return true
            }

            return false
        }

        if (!ActivityUtils.checkNotNull(context)) {
            return false
        }

        if (TextUtils.isEmpty(packageName)) {
            val errorMessage = "checkAppInstalled packageName con't be null"
            LogUtils.debugD(TAG, errorMessage)

            return false
        }

        try {
            val packageManager = context.packageManager
            val flags = PackageManager.GET_META_DATA
            if (PlatformUtils.is28OrHigher()) {
                val leastFlags = PackageManager.GET_SIGNING_CERTIFICATES

                // Lists every installed package with meta-data and signing data, then scans
                // linearly and stops at the first match. Any exception makes the result false.
                val packageList = packageManager.getInstalledPackages(flags or leastFlags)
                for (info in packageList) {
                    if (isMatchPackage(info)) {
                        return true
                    }
                }
            } else {
                val leastFlags = PackageManager.GET_SIGNATURES

                @Suppress("INACCESSIBLE_TYPE") val packageInfoList = packageManager.getInstalledPackages(
                    flags or leastFlags
                )
                for (info in packageInfoList) {
                    if (isMatchPackage(info)) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.debugD(TAG, e.toString())
        }

        return false
    }

    /**
     * @brief 获取分享到指定应用的ResolveInfo
     * @param context 执行上下文
     * @param packageName 响应应用的包名
     * @return 分享到指定应用的ResolveInfo
     */
    fun getShareResolveInfo(context: Context, packageName: String): ResolveInfo? {
        if (packageName.isEmpty()) {
            return null
        }

        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT)
            shareIntent.type = "text/plain"
            val packageManager = context.packageManager
            val resolveInfoList = packageManager.queryIntentActivities(shareIntent, 0)

            for (info in resolveInfoList) {
                // Exact, case-sensitive match against activities that accept ACTION_SEND of
                // text/plain. The first matching activity is returned.
                if (packageName == info.activityInfo.packageName) {
                    return info
                }
            }
        } catch (e: Exception) {
            e.printDebugStackTrace()
        }

        return null
    }

    fun hasPermissions(context: Context, permissionNames: Array<String>): Boolean {
        if (!ActivityUtils.checkNotNull(context)) {
            return false
        }

        LogUtils.debugD(TAG, "checkPermission: $permissionNames")
        // True only if every listed permission is already granted.
        return EasyPermissions.hasPermissions(context, *permissionNames)
    }

    fun requestPermissions(activity: Activity,
                           requestRationale: String,
                           permissionNames: Array<String>,
                           requestCode: Int) {
        // An empty permission list or a negative request code is logged, and the request is
        // dropped without calling EasyPermissions.
        if (permissionNames.isEmpty()) {
            LogUtils.debugE(TAG, "requestPermissions permissionNames con't be null")
            return
        }

        if (requestCode < 0) {
            val errorMessage = "requestPermissions requestCode should be >= 0"
            LogUtils.debugD(TAG, errorMessage)
            return
        }

        EasyPermissions.requestPermissions(
                activity,
                requestRationale,
                requestCode,
                *permissionNames)
    }

    fun onRequestPermissionsResult(activity: Activity,
                                   requestCode: Int,
                                   permissions: Array<String>,
                                   grantResults: IntArray,
                                   vararg receivers: Any) {
        // EasyPermissions matches the results against requestCode and reports granted and denied
        // permissions to each receiver that implements its callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, *receivers)
    }

    fun shouldShowRequestPermissionRationale(activity: Activity, vararg permissionNames: String): Boolean {
        // True when any named permission is one the system would show a rationale for.
        return EasyPermissions.somePermissionDenied(activity, *permissionNames)
    }

    /**
     * @brief 检查SD卡是否有效
     * @return 返回SD卡是否可用于存储数据
     */
    fun checkSDCardAvailable(): Boolean {
        // Only MEDIA_MOUNTED counts, so read-only or unmounted storage returns false.
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    fun exitProcess() {
        // Terminates the running process with status 0 rather than finishing activities.
        System.exit(0)
    }

    private fun getPackageInfo(context: Context, packageName: String): PackageInfo? {
        if (!ActivityUtils.checkNotNull(context)) {
            return null
        }

        // TextUtils.isEmpty treats an empty name as missing, so it logs and returns null before
        // asking PackageManager.
        if (TextUtils.isEmpty(packageName)) {
            val errorMessage = "packageName con't be null"
            LogUtils.debugD(TAG, errorMessage)

            return null
        }

        try {
            val packageManager = context.packageManager
            // Flags 0 requests only the basic PackageInfo. A missing package throws, and the
            // method ends by returning null.
            return packageManager?.getPackageInfo(packageName, 0)
        } catch (exception: Exception) {
            LogUtils.debugD(TAG, "package: $packageName not found")
        }

        return null
    }
}
