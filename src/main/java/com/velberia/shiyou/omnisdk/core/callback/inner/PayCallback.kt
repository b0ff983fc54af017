package com.velberia.shiyou.omnisdk.core.callback.inner

/**
 * Callback for payment; codeMsg pairs the order status with the channel status, each as a code and
 * message.
 */
interface PayCallback {

    /**
     * 成功
     *
     * @param codeMsg
     * [订单状态码, 状态描述] | [渠道状态码, 状态描述]
     * @param verifyService 校验服务
     */
    fun onSuccess(codeMsg: Pair<Pair<Int, String>, Pair<Int, String>>, verifyService: Boolean = false)

    /**
     * 支付结果详情
     *
     * @param payResponse
     * 响应信息
     * @param codeMsg
     * [订单状态码, 状态描述] | [渠道状态码, 状态描述]
     * @param verifyService
     * 校验服务
     */
    fun onResponseBody(payResponse: Map<String, Any>, codeMsg: Pair<Pair<Int, String>, Pair<Int, String>>, verifyService: Boolean = true)

    /**
     * 失败
     *
     * @param codeMsg
     * [订单状态码, 状态描述] | [渠道状态码, 状态描述]
     */
    fun onFailure(codeMsg: Pair<Pair<Int, String>, Pair<Int, String>>)

    /**
     * 取消支付
     */
    fun onCancel()
}
