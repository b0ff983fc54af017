package com.velberia.shiyou.omnisdk.core.config

import com.google.gson.annotations.SerializedName

/**
 * Parsed with Gson; each field accepts the Sg key first and the Xg key as a fallback. Every
 * parameter has a default, so Kotlin generates the no-arg constructor Gson uses and a missing key
 * keeps its default.
 */
data class SDKConfigInfo(
	@SerializedName("debugMode")
	val debugMode:String = "false",
	@SerializedName(value = "SgBuildNumber",alternate =["XgBuildNumber"])
	val omniBuildNumber: String = "",//出包版本号
	@SerializedName(value = "SgAppId",alternate =["XgAppId"])
	val omniAppId: String = "",      //平台appid
	@SerializedName(value = "SgSafeApi",alternate =["XgSafeApi"])
	val omniHostDomain: String = "", //接入域名
	@SerializedName(value = "SgPlanId",alternate =["XgPlanId"])
	val omniPlanId: String = "",     //平台planid
	@SerializedName(value = "SgChannelId",alternate =["XgChannelId"])
	val omniChannelName: String = "",    //渠道
	@SerializedName(value = "SgChannelCode",alternate =["XgChannelCode"])
	val omniChannelId: String = "",   //渠道对应的id
	@SerializedName(value = "SgDataChannels",alternate =["XgDataChannels"])
	val omniDataChannels: String = "",          //数据上报渠道
	@SerializedName(value = "SgOrientation",alternate =["XgOrientation"])
	val omniOrientation: String="1",      //选择横竖屏,默认1

	@SerializedName("HwRequestPermission")
	val omniRequestPermission: String="true", //是否检查系统自带权限
	@SerializedName("HwMustPermission")
	val omniMustPermission: String="false",    //是否必须的授权,默认false
	@SerializedName("SgNotifyUrl")
	val omniNotifyUrl:String="",
)
