/*
 * Describes one share request, either a link or an image, with secondary constructors that fix the
 * share type so callers pass only the matching fields.
 */
package com.velberia.shiyou.omnisdk.api.entity

data class ShareParam(val type: ShareType,
                      val title: String = "",
                      val description: String = "",
                      val link: String = "",
                      val imageType: ShareImageType = ShareImageType.NO,
                      var imageUri: String = "") {
    /**
     * Link share: type is LINK, imageType is NO and imageUri is empty.
     */
    constructor(
            title: String,
            description: String,
            link: String) : this(ShareType.LINK, title, description, link, ShareImageType.NO, "")

    constructor(
            title: String,
            description: String,
            imageType: ShareImageType,
            imageUri: String) : this(ShareType.IMAGE, title, description, "", imageType, imageUri)
}
