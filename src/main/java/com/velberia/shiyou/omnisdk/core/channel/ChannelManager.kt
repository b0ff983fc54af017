package com.velberia.shiyou.omnisdk.core.channel

import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.ReflectUtils
import com.velberia.shiyou.omnisdk.core.manager.ChannelEntity

/**
 * Process-wide singleton that holds the channel instances created by reflection.
 */
class ChannelManager private constructor() {

    /**
     * LinkedHashMap keeps the load order, so values.first() is the first channel that loaded.
     */
    private val channelMap: MutableMap<String, Channel> = LinkedHashMap()
    /**
     * Set only when exactly one channel loaded, otherwise it stays null. The getter's JVM name
     * keeps it apart from getChannel().
     */
    @get:JvmName("channel")
    var channel: Channel? = null
        private set

    companion object {

        private const val TAG = "ChannelManager# "
        @JvmField
        val instance: ChannelManager = SingletonHolder.holder

        fun getInstance(): ChannelManager = instance

    }

    /**
     * The holder object is initialized lazily and thread-safely by the JVM on first access.
     */
    private object SingletonHolder {
        val holder = ChannelManager()
    }

    /**
     * 加载渠道
     *
     * @param channelEntity
     * 渠道插件映射对应加载渠道 SDK
     */
    internal fun load(channelEntity: List<ChannelEntity>) {
        for (entity in channelEntity) {
            // With no class_name, the class is built from channel_name, for example "foo" gives
            // com.velberia.shiyou.omnisdk.channel.foo.OmniChannel.
            val className: String = if (entity.class_name.isNullOrEmpty()) {
                "com.velberia.shiyou.omnisdk.channel.${entity.channel_name}.OmniChannel"
            } else {
                entity.class_name
            }
            try {
                val reflect: ReflectUtils = ReflectUtils.reflect(className)
                // Needs a public no-argument constructor, and the class must extend Channel or the
                // cast throws.
                val channel: Channel = reflect.newInstance().get()
                // If two entries share a channel_name, the later one replaces the earlier.
                channelMap[entity.channel_name] = channel
            } catch (e: ClassNotFoundException) {
                // A missing or failing channel is logged and skipped, so the other entries still
                // load.
                LogUtils.e(TAG, e.toString())
            } catch (e: Exception) {
                LogUtils.e(TAG, e.toString())
            }
        }
        // With zero or several channels, getChannel() returns null.
        if (channelMap.size == 1) {
            channel = channelMap.values.first()
        }
        LogUtils.debugD(TAG, "channel size ${channelMap.size}")
    }

    /**
     * Only be one channel alone
     * @see .getChannel
     */
    @Deprecated("Only be one channel alone", ReplaceWith("getChannel()"))
    fun getAllChannel(): Map<String, Channel> = channelMap

    /**
     * Only be one channel alone
     * @see .getChannel
     *
     * @param channelName
     * 根据启动 App 时的配置信息
     * @return 渠道
     */
    @Deprecated("Only be one channel alone", ReplaceWith("getChannel()"))
    fun getChannel(channelName: String): Channel? = channelMap[channelName]

    /**
     * Null unless load produced exactly one channel.
     */
    fun getChannel(): Channel? = channel

}
