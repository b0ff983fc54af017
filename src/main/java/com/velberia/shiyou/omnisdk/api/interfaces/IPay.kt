/*
 * Declares one payment entry point whose outcome for a Product arrives through PayCallback, not a
 * return value.
 */
package com.velberia.shiyou.omnisdk.api.interfaces

import android.app.Activity

import com.velberia.shiyou.omnisdk.api.callback.PayCallback
import com.velberia.shiyou.omnisdk.api.entity.Product

interface IPay {

    /**
     * 支付
     */
    fun pay(activity: Activity, product: Product, callback: PayCallback)

}
