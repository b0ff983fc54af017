/*
 * Core copy of the share-image sources, with the same entries as the api enum.
 */
package com.velberia.shiyou.omnisdk.core.entity

/**
 * 分享图片来源；NO 表示没有图片
 */
enum class ShareImageType {
    LOCAL, NETWORK, SCREENSHOT, NO
}
