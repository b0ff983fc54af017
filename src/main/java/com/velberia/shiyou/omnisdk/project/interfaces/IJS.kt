package com.velberia.shiyou.omnisdk.project.interfaces

/**
 * JavaScript 功能接口
 */
interface IJS {

    /**
     * JS 打开页面
     */
    fun startActivity(strJson: String)

    /**
     * JS调用安卓的内容复制粘贴板
     */
    fun toCopy(content: String)

    /**
     * JS 获取CP参数
     */
    fun getCpParams(): String

    /**
     * JS 获取渠道参数
     */
    fun getChannelParams(): String

    /**
     * JS 获取设备参数
     */
    fun getDeviceInfo(): String

    /**
     * JS 登出
     */
    fun logout(): Boolean

    /**
     * JS 关闭网页
     */
    fun closeWeb()
}
