/*
 * Holds a nullable list of country code strings, serializable for transfer.
 */
package com.velberia.shiyou.omnisdk.project.entity

import java.io.Serializable

data class CodeData (
        val countryCode: List<String>?
): Serializable
