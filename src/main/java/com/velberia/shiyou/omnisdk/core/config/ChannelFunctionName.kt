/*
 * Enumerates NO, SINGLETON and INTEGRATED modes for pay, login and share.
 */
package com.velberia.shiyou.omnisdk.core.config

enum class ChannelFunctionName {
	NO_PAY, SINGLETON_PAY, INTEGRATED_PAY,
	NO_LOGIN, SINGLETON_LOGIN, INTEGRATED_LOGIN,
	NO_SHARE, SINGLETON_SHARE, INTEGRATED_SHARE
	;
}
