/*
 * Deprecated JavaScript-bridge methods; the annotations make every use compile with a warning that
 * points at a method declared in IJS.
 */
package com.velberia.shiyou.omnisdk.project.interfaces

/**
 * JavaScript Deprecated 功能接口
 */
@Deprecated(message = "Deprecated API")
interface IJSDeprecated {

    @Deprecated(message = "Deprecated interface", replaceWith = ReplaceWith("getCpParams()"))
    fun getCpCustomParams(): String

    @Deprecated(message = "Deprecated interface", replaceWith = ReplaceWith("getChannelParams()"))
    fun getSGAppInfo(): String

    /**
     * The suggested logout() takes no argument, so customParams has no counterpart in the
     * replacement.
     */
    @Deprecated(message = "Deprecated interface", replaceWith = ReplaceWith("logout()"))
    fun sgLogout(customParams: String): Boolean

    @Deprecated(message = "Deprecated interface", replaceWith = ReplaceWith("closeWeb()"))
    fun webClose()
}
