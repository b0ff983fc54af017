/*
 * Plugs Google Play payment into the general plugin system. The lifecycle hooks create and close
 * the shared GooglePayApi, and pay and payApi route to its purchase flow and its owned-purchase
 * check.
 */
package com.velberia.shiyou.omnisdk.plugin.googlepay

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.velberia.shiyou.omnisdk.core.callback.inner.PayCallback
import com.velberia.shiyou.omnisdk.core.config.PluginFunctionName
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.plugin.GeneralPlugin

class OmniPlugin : GeneralPlugin() {

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        GooglePayApi.instance.init(activity)
    }

    override fun onDestroy(activity: Activity) {
        super.onDestroy(activity)
        GooglePayApi.instance.destroy()
    }

    /**
     * Only the PAY function is claimed; isMethodSupported refuses every method name.
     */
    override fun isSupported(functionName: String): Boolean {
        return functionName == PluginFunctionName.PAY.name
    }

    override fun isMethodSupported(methodName: String): Boolean {
        return false
    }

    override fun pay(activity: Activity, product: Product, order: Order, callback: PayCallback) {
        // The product id is used as the Play SKU to look up, and the order id is carried into the
        // purchase.
        GooglePayApi.instance.pay(activity, product.productId, order.orderId, callback)
    }

    override fun payApi(context: Context, callback: PayCallback) {
        GooglePayApi.instance.checkOwnedProducts(callback)
    }
}
