package com.velberia.shiyou.omnisdk.core.manager

import android.app.Application
import com.google.gson.Gson
import com.velberia.shiyou.omnisdk.basic.ApplicationCache
import com.velberia.shiyou.omnisdk.basic.FileUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.SDKConfigInfo
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Starts the SDK core from assets/project_config.json: config and properties into SDKInfo, the
 * support platform, then the plugins and channels it lists, which then get onApplicationCreate.
 */
class InitManager private constructor() {

    companion object {
        private const val TAG = "InitManager# "
        private const val CONFIG_FILE = "project_config.json"

        @JvmField
        val instance: InitManager = SingletonHolder.holder

        @JvmStatic
        fun getInstance(): InitManager = instance
    }

    private object SingletonHolder {
        val holder = InitManager()
    }

    /**
     * Layout of project_config.json.
     */
    private data class ProjectConfig(
        val config: SDKConfigInfo,
        val properties: Map<String, String>?,
        val platform: SupportPlatform,
        val plugins: List<PluginEntity>?,
        val channels: List<ChannelEntity>?,
    )

    private lateinit var platform: SupportPlatform

    /**
     * Throws UninitializedPropertyAccessException until the init job has read the config.
     */
    val supportPlatform: SupportPlatform
        get() = platform

    /**
     * The application context is cached at once; the config is read and the plugins and channels
     * are loaded on the IO dispatcher by the returned job. A missing or malformed config is logged
     * and leaves the SDK uninitialised.
     */
    fun init(application: Application): Job {
        // Cached before the job starts, so the application context is there at once, before the
        // config has loaded.
        ApplicationCache.getInstance().init(application)
        // Each call launches its own job on a new scope; calling init twice reads and loads
        // everything twice.
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                val json = FileUtils.readFileFromAssets(application, CONFIG_FILE)
                // Gson fills these fields without honouring Kotlin nullability, so a key missing
                // from the file arrives as null despite the type.
                val projectConfig = Gson().fromJson(json, ProjectConfig::class.java)
                // An absent properties block becomes an empty map, not a failure.
                SDKInfo.loadConfig(projectConfig.config, projectConfig.properties ?: emptyMap())
                // Copied only after loadConfig, since SDKInfo.isDebug throws before the config is
                // loaded.
                DEBUG_MODE = SDKInfo.isDebug
                // Set only after the config loads; if an earlier step throws, supportPlatform
                // keeps throwing.
                platform = projectConfig.platform
                LogUtils.debugD(TAG, "supportPlatform: $platform")
                // Plugins are loaded before channels, and both before any onApplicationCreate call
                // below.
                PluginManager.instance.load(projectConfig.plugins ?: emptyList())
                ChannelManager.getInstance().load(projectConfig.channels ?: emptyList())
                // These calls run on the IO dispatcher, not the main thread; the order is general
                // plugins, data reporting, then the channel.
                for (plugin in PluginManager.instance.generalPlugins) plugin.onApplicationCreate(application)
                DataReportManager.instance.onApplicationCreate(application)
                // With no channel loaded, this call is skipped.
                ChannelManager.getInstance().channel?.onApplicationCreate(application)
            } catch (e: Exception) {
                // One catch covers every step, so a failure in any step skips all the steps after
                // it.
                LogUtils.e(TAG, "init failed, check assets/$CONFIG_FILE: $e")
            }
        }
    }
}
