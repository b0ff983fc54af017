package com.velberia.shiyou.omnisdk.core.entity

/**
 * Backend platform the SDK is configured for ("platform" in project_config.json, by entry name).
 * OMNI_EN and SG share one request/response convention, OMNI_CN and XG the other.
 */
enum class SupportPlatform {
    /**
     * Gson matches these by entry name, so renaming one breaks existing project_config.json files.
     */
    OMNI_EN,
    SG,
    OMNI_CN,
    XG
}
