/*
 * Holds build constants plus DEBUG_MODE, a runtime switch that HttpClient reads to turn on request
 * logging.
 */
package com.velberia.shiyou.omnisdk.basic.build

const val DEBUG = false
var DEBUG_MODE = false

const val SDK_VERSION = "1.0.5.2352"

var SDK_NAME = "Omni"
