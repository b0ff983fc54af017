/*
 * Appends behaviour-tracking log lines to named files in a logs_omni folder under the app's
 * external files directory. saveBehaviorLog drops empty strings and otherwise calls
 * writeBehaviorLog, which creates the folder and the file when they are missing and appends the
 * line; any Exception raised along the way is caught and dropped.
 */
package com.velberia.shiyou.omnisdk.project.utils

import android.content.Context
import com.velberia.shiyou.omnisdk.basic.FileUtils
import java.io.File

/**
 * 埋点日志
 */
object BehaviorLogUtils {

    private const val TAG = "BehaviorLogUtils"

    private fun getLogDir(context: Context): String {
        return "${context.getExternalFilesDir(null)?.path}${File.separator}logs_omni"
    }

    fun saveBehaviorLog(context: Context, logName: String, logString: String) {
        if (logString.isNotEmpty())
            writeBehaviorLog(context, logName, logString)
    }

    fun writeBehaviorLog(context: Context, logName: String, logString: String) {
        val logDir = getLogDir(context)
        try {
            FileUtils.mkdirs(logDir)

            val logFile = File(logDir + File.separator + logName)

            if (!logFile.exists()) {
                logFile.createNewFile()
            }
            // Each call ends its text with CRLF, so writing "a" and then "b" leaves "a\r\nb\r\n"
            // in the file.
            val newLogString = logString + "\r\n"
            FileUtils.writeFile(newLogString, logFile, true)

        } catch (e: Exception) {
        }
    }
}
