/*
 * Builds state codes paired with error strings. Each Code entry owns a base range and a string-key
 * prefix. Invoking an entry adds moduleId*100 and the code value to the base, then looks up the
 * text through getErrorString using that prefix. The object's properties are getters, so each
 * access recomputes the pair instead of caching it.
 */
package com.velberia.shiyou.omnisdk.core.config

import com.velberia.shiyou.omnisdk.basic.getErrorString

object OmniResponseCode {

	enum class Code(private val base: Int,private val prefix:String) {
		CODE(	     0,		"omni_state_code"),
		ACCOUNT_CODE(100000,"omni_state_account_code"),
		PAY_CODE(	 200000,"omni_state_pay_code"),
		SOCIAL_CODE( 300000,"omni_state_social_code"),
		AD_CODE(	 400000,"omni_state_ad_code")
		;//这个专门处理广告

		/**
		 * A code stays inside its category's 100000 block only while moduleId*100 + codeValue is
		 * under 100000; larger values spill into the next base, e.g. ACCOUNT_CODE(10, 1000) gives
		 * 200010, which lies in the PAY_CODE range.
		 */
		operator fun invoke(codeValue: Int, moduleId: Int = 0): Pair<Int, String> {
			//example: base + moduleId*100 + codeValue, e.g. 100000+1*100+1 => stateCode=100101
			val stateCode = base + moduleId * 100 + codeValue

			val error =stateCode.getErrorString(prefix)
			return Pair(stateCode, error)
		}
	}


	/**
	 * Every property here relies on the default moduleId of 0, so each state code is the base plus
	 * the listed value, e.g. payFailed is 200000+50 = 200050.
	 */
	val success: Pair<Int, String>
		get() = Code.CODE(0)
	val networkError: Pair<Int, String>
		get() = Code.CODE(400)
	val unknownError: Pair<Int, String>
		get() = Code.CODE(500)
	val methodNoSupport: Pair<Int, String>//有方法中的channelname没有实现
		get() = Code.CODE(501)


	val loginFailed: Pair<Int, String>
		get() = Code.ACCOUNT_CODE(10)
	val loginNoPlugin: Pair<Int, String>
		get() = Code.ACCOUNT_CODE(11)
	val logoutFailed: Pair<Int, String>
		get() = Code.ACCOUNT_CODE(20)



	val paySuccess: Pair<Int, String>
		get() = Code.PAY_CODE(0)
	val payConsumeSuccess: Pair<Int, String>
		get() = Code.PAY_CODE(1)
	val payNotifyServiceFailed: Pair<Int, String>
		get() = Code.PAY_CODE(2)
	val payProcessing: Pair<Int, String>
		get() = Code.PAY_CODE(3)

	val payCancel: Pair<Int, String>
		get() = Code.PAY_CODE(10)
	val payNoPlugin: Pair<Int, String>
		get() = Code.PAY_CODE(40)
	val payFailed: Pair<Int, String>
		get() = Code.PAY_CODE(50)

	val payInitFailed: Pair<Int, String>
		get() = Code.PAY_CODE(51)
	val payNoSupport: Pair<Int, String>
		get() = Code.PAY_CODE(52)

	val payCreateOrderFailed: Pair<Int, String>
		get() = Code.PAY_CODE(53)
	val payOwned: Pair<Int, String>
		get() = Code.PAY_CODE(54)
	val payErrorUnknown: Pair<Int, String>
		get() = Code.PAY_CODE(55)

	val paySignVerificationError: Pair<Int, String>
		get() = Code.PAY_CODE(60)
	val payFailedProductNoSupport: Pair<Int, String>
		get() = Code.PAY_CODE(80)
	val payFailedNoProduct: Pair<Int, String>
		get() = Code.PAY_CODE(81)




	val shareFailed: Pair<Int, String>
		get() = Code.SOCIAL_CODE(10)
	val shareTypeError: Pair<Int, String>
		get() = Code.SOCIAL_CODE(11)


	/**
	 * AD_CODE starts at 400000, so adFailedToLoadError is 400010 and adShownError is 400020.
	 */
	val adFailedToLoadError: Pair<Int, String>
		get() = Code.AD_CODE(10)
	val adShownError: Pair<Int, String>
		get() = Code.AD_CODE(20)

}
