package com.velberia.shiyou.omnisdk.core.config

/**
 * Functions a plugin can report through isSupported: login, pay and share.
 */
enum class PluginFunctionName {
	/**
	 * The semicolon after the last constant leaves room for members in the body.
	 */
	LOGIN, PAY, SHARE
	;
}
