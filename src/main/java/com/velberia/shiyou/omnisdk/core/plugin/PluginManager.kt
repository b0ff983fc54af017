/*
 * Loads plugin classes by reflection from PluginEntity records and files each instance by kind.
 * Every loaded plugin goes into a map keyed by plugin_name. GeneralPlugin instances go into a list
 * and, when qualified, into an account map; DataPlugin instances go into their own list. The
 * getters return the internal collections themselves, so results reflect any later load call.
 */
package com.velberia.shiyou.omnisdk.core.plugin

import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.ReflectUtils
import com.velberia.shiyou.omnisdk.core.manager.PluginEntity

class PluginManager private constructor() {

    /**
     * The JvmField instance and getInstance give the one object created in SingletonHolder, and
     * the private constructor allows no other.
     */
    companion object {
        @JvmField
        val instance: PluginManager = SingletonHolder.holder

        fun getInstance(): PluginManager = instance
        private const val TAG = "PluginManager# "
    }

    private object SingletonHolder {
        val holder = PluginManager()
    }

    private val _pluginMap = mutableMapOf<String, Plugin>() // 所有的插件都加到这里
    private val _dataPlugins = mutableListOf<DataPlugin>() // 数据收集插件集合
    private val _generalPlugins = mutableListOf<GeneralPlugin>() // 普通插件集合
    private val _accountPlugins = mutableMapOf<String, Pair<Int, GeneralPlugin>>() // 第三方账号插件集合  pluginName -> Pair<AccountType,Plugin>


    // 加载插件
    internal fun load(pluginEntity: List<PluginEntity>) {
        for (entity in pluginEntity) {
            var className = entity.class_name // 获取类名
            // With no class_name, a plugin_name of "foo" yields
            // com.velberia.shiyou.omnisdk.plugin.foo.OmniPlugin.
            if (className.isNullOrEmpty()) { //若不存在，则使用约定的类名
                className = "com.velberia.shiyou.omnisdk.plugin.${entity.plugin_name}.OmniPlugin"
            }
            // An exception while creating one entry is logged and skips only that entry, so later
            // entries still load.
            try {
                // 获取类对象
                val plugin = ReflectUtils.reflect(className).newInstance().get<Plugin>()
                // A repeated plugin_name replaces the earlier map entry, while the lists below
                // keep both instances.
                _pluginMap[entity.plugin_name] = plugin

                if (plugin is GeneralPlugin) {
                    _generalPlugins.add(plugin)
                    // An account_type of zero or less keeps the plugin out of the account map even
                    // when is_account is true.
                    if (entity.is_account && entity.account_type > 0) {
                        // 保存第三方账号组件
                        _accountPlugins[entity.plugin_name] = Pair(entity.account_type, plugin)
                    }
                }
                if (plugin is DataPlugin) {
                    _dataPlugins.add(plugin)
                }
            } catch (ex: ClassNotFoundException) {
                LogUtils.e(TAG, ex.toString())
            } catch (ex: Exception) {
                LogUtils.e(TAG, ex.toString())
            }
        }

        LogUtils.debugD(TAG, "plugin size " + _pluginMap.size)
    }

    fun getAllPlugin(): Map<String, Plugin> {
        return _pluginMap
    }

    fun getPlugin(pluginName: String): Plugin? {
        return _pluginMap[pluginName]
    }

    val dataPlugins: List<DataPlugin>
        get() = _dataPlugins

    val generalPlugins: List<GeneralPlugin>
        get() {
            LogUtils.debugI(TAG, "GeneralPlugin size " + _generalPlugins.size)
            return _generalPlugins
        }

    fun getAccountPlugins(): Map<String, Pair<Int, GeneralPlugin>> {
        return _accountPlugins
    }


}
