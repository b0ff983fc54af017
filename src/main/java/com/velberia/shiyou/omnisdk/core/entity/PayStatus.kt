package com.velberia.shiyou.omnisdk.core.entity

/**
 * State of a stored PayTrade; the ordinal is what PayTrade.payStatus holds in the database.
 * NOTIFY: paid with the channel, the server still has to be notified.
 */
enum class PayStatus {
    /**
     * Stored by ordinal, so new states go after NOTIFY and existing ones must not be reordered.
     */
    NOTIFY
}
