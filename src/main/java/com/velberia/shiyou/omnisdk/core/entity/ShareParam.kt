/*
 * Holds content to share; the secondary constructors set type to LINK or IMAGE so callers pass
 * only the fields that kind uses.
 */
package com.velberia.shiyou.omnisdk.core.entity

data class ShareParam(
    val type: ShareType,
    val title: String = "",
    val description: String = "",
    val link: String = "",
    val imageType: ShareImageType = ShareImageType.NO,
    var imageUri: String = ""
) {

    /**
     * A link share keeps imageType at NO and imageUri empty.
     */
    constructor(
        title: String,
        description: String,
        link: String
    ) : this(type = ShareType.LINK, title = title, description = description, link = link)

    /**
     * An image share leaves link empty.
     */
    constructor(
        title: String,
        description: String,
        imageType: ShareImageType,
        imageUri: String
    ) : this(
        type = ShareType.IMAGE,
        title = title,
        description = description,
        imageType = imageType,
        imageUri = imageUri
    )
}
