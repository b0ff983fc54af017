/*
 * Single payment entry point that charges a Product from an Activity and reports to a PayCallback.
 */
package com.velberia.shiyou.omnisdk.project.interfaces

import android.app.Activity
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.project.callback.PayCallback

/**
 * 支付接口
 */
interface IPay {

    fun pay(activity: Activity, product: Product, callback: PayCallback)

}
