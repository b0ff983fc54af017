/*
 * Wraps system time in formatted strings and Timestamps; both formatters use the English locale,
 * so month and day names don't follow the device language.
 */
package com.velberia.shiyou.omnisdk.basic

import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {

    private const val DEFAULT_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"

    fun getCurrentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    fun getTimeFormat(milliseconds: Long, pattern: String = DEFAULT_TIME_PATTERN): String {
        // Uses the device's zone, so the same milliseconds format differently across zones.
        val localDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(milliseconds), ZoneId.systemDefault())
        return DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).format(localDateTime)
    }

    fun getCurrentTimeToStamp(milliseconds: Long): Timestamp {
        return Timestamp(milliseconds)
    }

    fun timeToUTC(time: Long): String {
        // Fixed to UTC, e.g. 0 gives "Thu, 1 Jan 1970 00:00:00 UTC".
        val sdf = SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss zzz", Locale.ENGLISH)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(Date(time))
    }

}
