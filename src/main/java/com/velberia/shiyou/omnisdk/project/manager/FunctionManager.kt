/*
 * Keeps SDK housekeeping tasks behind one shared instance. It records the installed SDK versions
 * in preferences, schedules and cancels background payment workers, and loads a country code list
 * for some platforms. It also carries over device id and login data left by a legacy install.
 * Several of these tasks launch their own IO coroutines and return before that work finishes, so
 * callers cannot wait on the results.
 */
package com.velberia.shiyou.omnisdk.project.manager

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.velberia.shiyou.omnisdk.basic.DeviceUtils
import com.velberia.shiyou.omnisdk.basic.KotlinReflect
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.getDeviceId
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import com.velberia.shiyou.omnisdk.basic.setCountryCodeList
import com.velberia.shiyou.omnisdk.basic.setDeviceId
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION
import com.velberia.shiyou.omnisdk.core.db.sdkDatabase
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.manager.InitManager
import com.velberia.shiyou.omnisdk.core.service.SDKApiService
import com.velberia.shiyou.omnisdk.project.getFirstInstalled
import com.velberia.shiyou.omnisdk.project.getLastVersion
import com.velberia.shiyou.omnisdk.project.setFirstInstalled
import com.velberia.shiyou.omnisdk.project.setLastVersion
import com.velberia.shiyou.omnisdk.project.setPerVersion
import com.velberia.shiyou.omnisdk.project.entity.CountryCode
import com.velberia.shiyou.omnisdk.project.worker.ConsumeWorker
import com.velberia.shiyou.omnisdk.project.worker.PayTradeWorker
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 功能性辅助 - 用于特定版本的某些功能处理
 *
 */
class FunctionManager private constructor() {

    /**
     * The nested object creates the single instance on first access and guards it with the JVM
     * class-initialisation lock; the private constructor blocks any other instance.
     */
    private object SingletonHolder {
        val holder = FunctionManager()
    }

    /**
     * The same unique name is used by startWorker to enqueue and by cancelWorker to cancel, so
     * both always act on the same periodic job.
     */
    private val workName = "OmniPayTradeWorker"

    companion object {
        private const val TAG = "OmniFunctionManager# "

        /**
         * 单例
         * 获取实例 `instance`
         */
        val instance: FunctionManager = SingletonHolder.holder
    }

    /**
     * 记录SDK基本信息
     */
    fun sdkBaseInfo(context: Context) {
        // 首次安装版本
        val firstVersion = SharePreferenceUtils.getFirstInstalled()
        // Only the first call that finds no stored value writes it, so this keeps the version of
        // the earliest run.
        if (firstVersion.isEmpty()) {
            SharePreferenceUtils.setFirstInstalled(SDK_VERSION)
        }

        // 上次记录的版本
        val lastVersion = SharePreferenceUtils.getLastVersion()
        // 保存上次版本记录
        if (lastVersion.isEmpty() || lastVersion != SDK_VERSION) {
            // When the version changes, the old last version becomes the previous version before
            // it is overwritten. From A to B this stores previous = A and last = B. On a first run
            // the stored previous version is the empty value read here.
            SharePreferenceUtils.setPerVersion(lastVersion)
        }
        // 更新为本次版本
        if (lastVersion != SDK_VERSION) {
            SharePreferenceUtils.setLastVersion(SDK_VERSION)
        }
    }

    /**
     * Each call replaces any pending periodic PayTradeWorker and restarts its 15-minute cycle
     * after a 60-second delay. Each call also adds a new unnamed ConsumeWorker, so repeated calls
     * queue several of them.
     */
    fun startWorker(context: Context) {
        val request = PeriodicWorkRequest.Builder(
            PayTradeWorker::class.java,
            15,
            TimeUnit.MINUTES
        )
            .setInitialDelay(60, TimeUnit.SECONDS)
            .build()

        // 该消耗状态允许重试
        val consume = OneTimeWorkRequest.Builder(ConsumeWorker::class.java)
            .setInitialDelay(90, TimeUnit.SECONDS)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
            .build()
        // REPLACE cancels an existing job under workName and enqueues this request in its place.
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(
                workName,
                ExistingPeriodicWorkPolicy.REPLACE,
                request
            )

        // The consume request has no unique name, so cancelWorker does not stop it. Backoff starts
        // at 10 seconds and doubles, and it applies only when the worker asks to retry.
        WorkManager.getInstance(context)
            .enqueue(consume)

        LogUtils.debugI(TAG, "start PayTradeWorker")
    }

    fun cancelWorker(context: Context) {
        // Only the periodic job under workName is cancelled; a ConsumeWorker already enqueued
        // keeps its schedule.
        WorkManager.getInstance(context).cancelUniqueWork(workName)
        LogUtils.debugI(TAG, "cancel PayTradeWorker")
    }

    fun loadCountryCode() {
        // 发送国家代码列表请求
        // 判断当前区域
        when (InitManager.instance.supportPlatform) {
            SupportPlatform.OMNI_EN, SupportPlatform.SG -> {
                // The request runs in a new unscoped coroutine, so this method returns at once. A
                // null response skips the write and leaves any saved list in place.
                CoroutineScope(Dispatchers.IO).launch {
                    SDKApiService.getChannelConfigParams<CountryCode>(emptyMap())?.run {
                        LogUtils.debugI(TAG, "loadCountryCode: $this")
                        // A response with no country codes stores an empty string, which replaces
                        // any list saved earlier.
                        SharePreferenceUtils.setCountryCodeList(
                            codeData?.countryCode?.toJson() ?: ""
                        )
                        LogUtils.debugD(TAG, "loadCountryCode: ${codeData?.countryCode}")
                    }
                }
            }
            else -> {
                LogUtils.debugI(TAG, "country-code: do nothing")
            }
        }
    }

    /**
     * 兼容处理旧版本覆盖安装（未卸载）时遗留的本地数据
     * @return false：已迁移旧的设备号；true：已检查过或未迁移设备号
     */
    fun migrateLegacyData(context: Context): Boolean {
        // Once the flag is set, every later call returns true and reads no legacy data.
        val hasChecked = SharePreferenceUtils.getBoolean(legacyDataCheckedKey, false)
        if (hasChecked) {
            return true
        }
        var isNotExistDeviceId = true
        try {
            // A legacy device id is copied only when no current id exists, and only then does the
            // method return false.
            if (SharePreferenceUtils.getDeviceId().isBlank()) {
                val legacyData = SGLegacyDataManager.readDeviceId(context)
                if (!legacyData.isNullOrBlank()) {
                    LogUtils.debugI(TAG, "migrating the legacy device id => $legacyData")
                    SharePreferenceUtils.setDeviceId(legacyData)
                    isNotExistDeviceId = false
                }
            }
            val isAutoLogin = SGLegacyDataManager.isAutoLogin(context)
            val uid = SGLegacyDataManager.readUid(context)
            val tokenId = SGLegacyDataManager.readTokenId(context)
            val expiredTime = SGLegacyDataManager.readTokenExTime(context)
            val loginType = SGLegacyDataManager.getLastLoginType(context)

            // A user is migrated only when auto-login was on and uid, token and expiry are present
            // with a non-negative login type. Otherwise only the legacy data removal below runs.
            if (isAutoLogin && !uid.isNullOrBlank() && !tokenId.isNullOrBlank() && !expiredTime.isNullOrBlank() && loginType >= 0) {
                // The fallback is the current epoch time in seconds, so a token whose expiry
                // cannot be parsed counts as expiring now.
                val tokenExTimeLong = try {
                    expiredTime.toLong()
                } catch (e: Exception) {
                    // 解析失败时以当前时间作为过期时间
                    printDebugStackTrace(e)
                    (System.currentTimeMillis()) / 1000
                }

                try {
                    // 存入新数据库
                    val user = User(
                        authUserId = uid,
                        type = loginType,
                        isLatest = true,
                        tokenId = tokenId,
                        tokenExpireTimestamp = tokenExTimeLong
                    )
                    LogUtils.debugI(TAG, "migrating the legacy user => $user")
                    // 异步存入
                    CoroutineScope(Dispatchers.IO).launch {
                        val userDao = sdkDatabase(context).userDao()
                        if (userDao.getUser(user.authUserId) == null) {
                            // 不存在即新增
                            userDao.insert(user)
                        }
                    }
                } catch (e: Exception) {
                    printDebugStackTrace(e)
                    // Returning here skips removal and the checked flag, so the next call tries
                    // the migration again.
                    return isNotExistDeviceId
                }
            } else {
                LogUtils.debugI(TAG, "no legacy user data found locally")
            }
        } catch (e: Exception) {
            printDebugStackTrace(e)
            return isNotExistDeviceId
        }
        try {
            // 强制移除
            SGLegacyDataManager.removeUserData(context)
            // The flag is written only after removeUserData succeeds. If removal throws, the next
            // call migrates again.
            SharePreferenceUtils.putBoolean(legacyDataCheckedKey, true)
        } catch (e: Exception) {
            printDebugStackTrace(e)
        }

        return isNotExistDeviceId
    }

    /**
     * Preference key for the boolean set at the end of migrateLegacyData.
     */
    private val legacyDataCheckedKey = "omni_sdk_legacy_data_is_checked_key"

    /**
     * 获取Device Id
     */
    fun fetchDeviceId(context: Context) {
        // 优先获取Google AID作为设备号，获取失败时在本地生成设备号
        CoroutineScope(Dispatchers.IO).launch {
            // OMNI_CN and XG keep this value as true, so they never generate a local id here.
            var isSuccess = true
            when (InitManager.instance.supportPlatform) {
                SupportPlatform.OMNI_EN, SupportPlatform.SG -> {
                    // A non-blank existing device id is kept; only without one is the Google AID
                    // fetched, and a local id generated below when that fails.
                    isSuccess = if (SharePreferenceUtils.getDeviceId().isBlank()) getGoogleAID(context) else true
                }
                SupportPlatform.OMNI_CN, SupportPlatform.XG-> {
                    // 不做处理
                }
            }
            // A local id is written only when the reflective fetch returned false or threw.
            if (isSuccess.not()) {
                LogUtils.debugI(TAG, "generate the device id locally")
                SharePreferenceUtils.setDeviceId(DeviceUtils.getDeviceId(context))
            }
        }
    }

    /**
     * 获取Google_AID
     */
    private suspend fun getGoogleAID(context: Context): Boolean {
        // Any failure returns false, including a missing plugin class, a reflection error or a
        // result that is not a Boolean, and fetchDeviceId then generates a local id.
        var isSuccess = false
        try {
            LogUtils.debugI(TAG, "getGoogleAID start...")
            // 通过反射调用插件获取Google AID
            isSuccess = KotlinReflect.callSuspend(
                "com.velberia.shiyou.omnisdk.plugin.account.utils.GoogleAIdUtil",
                "fetchId",
                arrayOf(context)
            ) as Boolean
            LogUtils.debugI(TAG, "result: $isSuccess")
        } catch (e: Exception) {
            printDebugStackTrace(e)
        }
        return isSuccess
    }
}
