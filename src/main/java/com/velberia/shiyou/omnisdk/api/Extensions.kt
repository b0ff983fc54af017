/*
 * Translates between the public API layer and the core and project layers of the SDK. Entity data
 * classes from the api package are rebuilt as their core counterparts by positional constructor
 * calls. The order type goes the other way, from core back to api, so payment results can be
 * handed to callers. Each api callback is wrapped in an anonymous object that implements the
 * matching core or project interface, and each wrapper method forwards its arguments unchanged.
 * Because of the JvmName annotation, Java code reaches these functions as static methods of
 * ExtensionsKt, with the receiver as the first argument.
 */
@file:JvmName("ExtensionsKt")

package com.velberia.shiyou.omnisdk.api

import com.velberia.shiyou.omnisdk.api.entity.Order
import com.velberia.shiyou.omnisdk.core.callback.inner.AdLoadCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.AdShowCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback
import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.entity.ShareImageType
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.core.entity.ShareType
import com.velberia.shiyou.omnisdk.project.callback.BindAccountCallback
import com.velberia.shiyou.omnisdk.project.callback.ExitCallback
import com.velberia.shiyou.omnisdk.project.callback.LoginCallback
import com.velberia.shiyou.omnisdk.project.callback.PayCallback
import com.velberia.shiyou.omnisdk.project.callback.SwitchAccountCallback

/**
 * Declared on a nullable receiver, so a null core order yields null rather than throwing; a
 * non-null order keeps only its orderId and extJson.
 */
fun com.velberia.shiyou.omnisdk.core.entity.Order?.convert() = this?.let {
    Order(it.orderId, it.extJson)
}

/**
 * Arguments are passed by position, so they must stay in the same order as the core Product
 * constructor's parameters; swapping two fields of the same type would compile and silently
 * exchange values.
 */
fun com.velberia.shiyou.omnisdk.api.entity.Product.convert() = Product(
    productId,
    productName,
    productDesc,
    productPrice,
    payAmount,
    currency,
    serverId,
    roleId,
    gameTradeNo,
    gameCallbackUrl,
    extJson
)

/**
 * The two enum fields are mapped by their own convert functions below; the remaining fields are
 * copied as they are.
 */
fun com.velberia.shiyou.omnisdk.api.entity.ShareParam.convert() = ShareParam(
    type.convert(),
    title,
    description,
    link,
    imageType.convert(),
    imageUri
)

/**
 * This when is used as an expression without an else branch, so it must cover every api constant;
 * adding a constant to the api enum fails compilation until it is mapped here.
 */
fun com.velberia.shiyou.omnisdk.api.entity.ShareType.convert() = when (this) {
    com.velberia.shiyou.omnisdk.api.entity.ShareType.LINK -> ShareType.LINK
    com.velberia.shiyou.omnisdk.api.entity.ShareType.GROUP_LINK -> ShareType.GROUP_LINK
    com.velberia.shiyou.omnisdk.api.entity.ShareType.IMAGE -> ShareType.IMAGE
}

fun com.velberia.shiyou.omnisdk.api.entity.ShareImageType.convert() = when (this) {
    com.velberia.shiyou.omnisdk.api.entity.ShareImageType.LOCAL -> ShareImageType.LOCAL
    com.velberia.shiyou.omnisdk.api.entity.ShareImageType.NETWORK -> ShareImageType.NETWORK
    com.velberia.shiyou.omnisdk.api.entity.ShareImageType.SCREENSHOT -> ShareImageType.SCREENSHOT
    com.velberia.shiyou.omnisdk.api.entity.ShareImageType.NO -> ShareImageType.NO
}

/**
 * The same positional rule as Product applies: all 23 values must follow the core PayInfo
 * constructor's parameter order.
 */
fun com.velberia.shiyou.omnisdk.api.entity.PayInfo.convert() = PayInfo(
    uid,
    productId,
    productName,
    productDesc,
    productUnit,
    productUnitPrice,
    productQuantity,
    totalAmount,
    payAmount,
    currencyName,
    roleId,
    roleName,
    roleLevel,
    roleVipLevel,
    serverId,
    zoneId,
    partyName,
    virtualCurrencyBalance,
    customInfo,
    gameTradeNo,
    gameCallbackUrl,
    additionalParams,
    platTradeNo
)

/**
 * These 18 values are also positional, and roleLevel comes before roleName, so a reorder in either
 * class must be mirrored here.
 */
fun com.velberia.shiyou.omnisdk.api.entity.RoleInfo.convert() = RoleInfo(
    uid,
    roleId,
    roleLevel,
    roleName,
    roleType,
    roleVipLevel,
    roleFigure,
    roleCreateTime,
    serverId,
    serverName,
    zoneId,
    zoneName,
    accountAgeInGame,
    ageInGame,
    balance,
    gender,
    partyName,
    ext
)

/**
 * Each call builds a new wrapper, so converting the same callback twice gives two distinct
 * instances. this@convert names the wrapped api callback; an unqualified call would resolve to the
 * wrapper's own method and recurse.
 */
fun com.velberia.shiyou.omnisdk.api.callback.LoginCallback.convert() = object : LoginCallback {
    override fun onSuccess() {
        this@convert.onSuccess()
    }

    override fun onFailure(responseCode: Pair<Int, String>) {
        this@convert.onFailure(responseCode)
    }

    override fun onCancel() {
        this@convert.onCancel()
    }
}

fun com.velberia.shiyou.omnisdk.api.callback.SwitchAccountCallback.convert() = object : SwitchAccountCallback {
    override fun onSuccess() {
        this@convert.onSuccess()
    }

    override fun onFailure(responseCode: Pair<Int, String>) {
        this@convert.onFailure(responseCode)
    }

    override fun onCancel() {
        this@convert.onCancel()
    }
}

fun com.velberia.shiyou.omnisdk.api.callback.BindAccountCallback.convert() = object : BindAccountCallback {
    override fun onSuccess() {
        this@convert.onSuccess()
    }

    override fun onFailure(responseCode: Pair<Int, String>) {
        this@convert.onFailure(responseCode)
    }

    override fun onCancel() {
        this@convert.onCancel()
    }
}

fun com.velberia.shiyou.omnisdk.api.callback.PayCallback.convert() = object : PayCallback {
    override fun onSuccess(
        order: com.velberia.shiyou.omnisdk.core.entity.Order,
        codeMsg: Pair<Pair<Int, String>, Pair<Int, String>>
    ) {
        // The incoming order is non-null, but convert is declared on a nullable receiver and
        // returns a nullable type, so the assertion narrows the result back for the api onSuccess.
        this@convert.onSuccess(order.convert()!!, codeMsg)
    }

    override fun onFailure(
        order: com.velberia.shiyou.omnisdk.core.entity.Order?,
        codeMsg: Pair<Pair<Int, String>, Pair<Int, String>?>
    ) {
        // On failure the order may be absent and the second code pair may be null; both pass
        // through, and a null order stays null.
        this@convert.onFailure(order.convert(), codeMsg)
    }

    override fun onCancel() {
        this@convert.onCancel()
    }
}

fun com.velberia.shiyou.omnisdk.api.callback.ResponseCallback.convert() = object : ResponseCallback {
    override fun onSuccess() {
        this@convert.onSuccess()
    }

    override fun onFailure(responseCode: Pair<Int, String>) {
        this@convert.onFailure(responseCode)
    }
}

/**
 * The result arrives as a raw JSON string and is forwarded without parsing.
 */
fun com.velberia.shiyou.omnisdk.api.callback.ResultCallback.convert() = object : ResultCallback {
    override fun onSuccess(resultJson: String) {
        this@convert.onSuccess(resultJson)
    }

    override fun onFailure(responseCode: Pair<Int, String>) {
        this@convert.onFailure(responseCode)
    }
}

fun com.velberia.shiyou.omnisdk.api.callback.ExitCallback.convert() = object : ExitCallback {
    override fun onExit() {
        this@convert.onExit()
    }
}

fun com.velberia.shiyou.omnisdk.api.callback.AdLoadCallback.convert() = object : AdLoadCallback {

    override fun onLoadSucceed(adId: String, adSource: String) {
        this@convert.onLoadSucceed(adId, adSource)
    }

    override fun onLoadFailed(adId: String, responseCode: Pair<Int, String>) {
        this@convert.onLoadFailed(adId, responseCode)
    }

}

/**
 * All six display events, including reward and leave-activity, are forwarded one to one with
 * identical arguments; an abstract method added to the core interface must be implemented here
 * too, or this object will not compile.
 */
fun com.velberia.shiyou.omnisdk.api.callback.AdShowCallback.convert() = object : AdShowCallback {
    override fun onShownSucceed(adId: String, adSource: String) {
        this@convert.onShownSucceed(adId, adSource)
    }

    override fun onShowFailed(adId: String, responseCode: Pair<Int, String>) {
        this@convert.onShowFailed(adId, responseCode)
    }

    override fun onClicked(adId: String, adSource: String) {
        this@convert.onClicked(adId, adSource)
    }

    override fun onClosed(adId: String, adSource: String) {
        this@convert.onClosed(adId, adSource)
    }

    override fun onHaveRewarded(adId: String, adSource: String, type: String) {
        this@convert.onHaveRewarded(adId, adSource, type)
    }

    override fun onLeaveActivity(adId: String, adSource: String) {
        this@convert.onLeaveActivity(adId, adSource)
    }

}
