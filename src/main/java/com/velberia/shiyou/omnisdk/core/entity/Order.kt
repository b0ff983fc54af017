package com.velberia.shiyou.omnisdk.core.entity

/**
 * Both fields are non-null strings; extJson is held as raw text, not parsed.
 */
data class Order(val orderId: String, val extJson:String) {

}
