/*
 * Validates account form input and returns a ResponseCode pair, where ResponseCode.succeeded means
 * the value passed. Each check tests for blank input first, so empty or whitespace-only text gets
 * the empty code instead of a format or length error. The length limits differ by check:
 * registration allows 6 to 18 characters, login allows 4 to 30, and codes need at least 4.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import com.velberia.shiyou.omnisdk.plugin.account.ResponseCode
import java.util.regex.Pattern

internal object DataUtil {

    fun checkEmail(email: String): Pair<Int, String> {
        // The whole string must match: word characters, plus signs and hyphens with optional dot
        // parts, then @, then a domain of word characters and hyphens with at least one dot part.
        val pattern = Pattern.compile("([\\w+-])+(\\.[\\w+-]+)*@([\\w-])+((\\.[\\w-]+)+)")
        val matcher = pattern.matcher(email)
        // The matcher is only evaluated at matches(), so a blank string such as " " returns
        // emailEmpty before the pattern is tried.
        if (email.isBlank()) {
            return ResponseCode.emailEmpty
        }
        if (!matcher.matches()) {
            return ResponseCode.emailFormatError
        }
        return ResponseCode.succeeded
    }

    fun checkRegisterPassword(password: String): Pair<Int, String> {
        return when {
            password.isBlank() -> {
                ResponseCode.passwordEmpty
            }
            // Length counts every character, including spaces. So "abc12" (5) is too short, and 6
            // through 18 inclusive succeed.
            password.length < 6 -> {
                ResponseCode.passwordTooShortError
            }
            password.length > 18 -> {
                ResponseCode.passwordTooLongError
            }
            else -> {
                ResponseCode.succeeded
            }
        }
    }

    fun checkLoginPassword(password: String): Pair<Int, String> {
        return when {
            password.isBlank() -> {
                ResponseCode.passwordEmpty
            }
            // A 5-character password passes this check but would fail checkRegisterPassword.
            password.length < 4 -> {
                ResponseCode.passwordTooShortError
            }
            password.length > 30 -> {
                ResponseCode.passwordTooLongError
            }
            else -> {
                ResponseCode.succeeded
            }
        }
    }

    fun checkVerificationCode(code: String): Pair<Int, String> {
        return when {
            code.isBlank() -> {
                ResponseCode.codeEmpty
            }
            // Codes shorter than 4 return the same codeEmpty as blank input, and there is no upper
            // length limit.
            code.length < 4 -> {
                ResponseCode.codeEmpty
            }
            else -> {
                ResponseCode.succeeded
            }
        }
    }

}
