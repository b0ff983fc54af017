/*
 * Collects crash folders from internal and external app storage, zips each one, and uploads the
 * archives in one request under a cross-process lock, so only one process handles a batch.
 * uploadCrashFile drives the flow: it scans both crash_omni roots, calls zipAll for each child,
 * and keeps only archives whose folder passes isValidCrashFolder. It then merges fixed fields into
 * the caller's params and hands everything to runUpload. runUpload deletes both roots after a code
 * of 0; otherwise it prunes old or non-timestamp entries and leftover zips. createCrashTimeFolder
 * makes the folders this scan later picks up.
 */
package com.velberia.shiyou.omnisdk.project.crash

import android.content.Context
import com.velberia.shiyou.omnisdk.basic.FileUtils
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION
import com.velberia.shiyou.omnisdk.basic.network.interceptor.GzipRequestInterceptor
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.service.SDKApiService
import com.velberia.shiyou.omnisdk.project.crash.utils.ProcessLock
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * 崩溃日志检查-打包-上传
 */
class CrashCheckUpload(
    private val context: Context
) {
    companion object {
        private const val TAG = "CrashCheckUpload"
        const val CRASH_FOLDER = "crash_omni"

        /**
         * 崩溃目录最长保留时间：超过1个月的目录在上传失败时清理
         */
        private const val MAX_CRASH_DIR_EXIST_TIME = 30 * 24 * 60 * 60 * 1000L

    }

    /**
     * 2,097,152 bytes; zipFiles also uses five times this, 10,485,760 bytes, as the hprof limit.
     */
    private val fileSizeLimit = 1024 * 1024 * 2 // 2M

    private val bufferSize = 1024 * 3 // 缓冲区大小3k

    private fun getDataCrashDir(): String {
        return "${context.filesDir.path}${File.separator}$CRASH_FOLDER${File.separator}"
    }

    private fun getExternalCrashDir(): String {
        // If getExternalFilesDir returns null, the template inserts the text "null", which
        // createCrashTimeFolder checks for.
        return "${context.getExternalFilesDir(null)?.path}${File.separator}$CRASH_FOLDER${File.separator}"
    }

    @Synchronized
    fun uploadCrashFile(params: Map<String, Any>): Int{
        // TODO support cancel
        return runBlocking {
            val processLock = ProcessLock(context, "crash_upload", true)
            try {
                // When the lock is not obtained, the method returns -1 without scanning or
                // uploading.
                if (processLock.tryLock(1, 0, false)) {//意味着对于多进程，哪个进程拿到锁，那个进程就会负责打包上传
                    val crashFileList: MutableList<String> = ArrayList()
                    val crashZipDirList: MutableList<File> = ArrayList()
                    crashZipDirList.add(File(getDataCrashDir()))
                    crashZipDirList.add(File(getExternalCrashDir()))
                    // walk().maxDepth(1) yields the root itself plus its direct children, so
                    // filtering by the root's name leaves only the children. Both plain files and
                    // folders are passed to zipAll.
                    crashZipDirList.forEach { crashZipDir ->
                        val rootName = crashZipDir.name//根目录名，用于过滤掉自身
                        //返回文件深度为1的所有文件数组序列，不包括自身crash_omni/
                        crashZipDir.walk().maxDepth(1).filter { it.name != rootName }.forEach { crashTimeDir ->
                            // 创建压缩文件
                            val saveZipFile = File(crashTimeDir.absolutePath + ".zip")
                            // 压缩文件
                            zipAll(crashTimeDir.path, saveZipFile.path)
                            // Every child gets a zip attempt, but only folders containing
                            // crash_report with a numeric name and a non-empty zip are sent. Other
                            // zips stay on disk until a failed upload clears them.
                            if (isValidCrashFolder(File(crashTimeDir.path)) && saveZipFile.exists() && saveZipFile.length() > 0) {
                                crashFileList.add(saveZipFile.path)
                            }
                        }
                    }
                    val defaultParams = LinkedHashMap<String, Any>()
                    // Caller params are copied first, so version, product and debug override any
                    // caller keys with the same names.
                    defaultParams.putAll(params)
                    defaultParams["version"] = SDK_VERSION
                    defaultParams["product"] = "omni"
                    defaultParams["debug"] = DEBUG_MODE
                    runUpload(crashFileList, defaultParams, crashZipDirList)
                } else {
                    -1
                }
            } catch (e: Exception) {
                e.printDebugStackTrace()
                -1
            } finally {
                processLock.freeLock()
            }
        }
    }

    // 上传崩溃压缩包，成功则删除崩溃目录，失败则清理过期文件
    private suspend fun runUpload(crashFileList: MutableList<String>, defaultParams: Map<String, Any>, crashZipDirList: MutableList<File>): Int = withContext(Dispatchers.IO) {
        val result = SDKApiService.uploadCrash<SGResult<Any>>(
            crashFileList,
            defaultParams,
            listOf(GzipRequestInterceptor())
        )
        if (result != null && result.code == 0) {
            // Success removes both whole roots, including folders that were not valid and so not
            // uploaded.
            crashZipDirList.forEach { crashZipDir ->
                FileUtils.deleteFileOrDir(crashZipDir)
            }
        } else {
            // 清除过期文件以及删掉没用的压缩包
            crashZipDirList.forEach { crashZipDir ->
                val rootName = crashZipDir.name
                // cleanOldCrashDirectory deletes any entry whose name is not a number. This
                // includes "12345.zip", so the zip check below covers zips that survive it.
                crashZipDir.walk().maxDepth(1).filter { it.name != rootName }.forEach { crashTimeDir ->
                    cleanOldCrashDirectory(crashTimeDir)
                    // 如果是zip包直接删除
                    if (crashTimeDir.extension == "zip") {
                        FileUtils.deleteFileOrDir(crashTimeDir)
                    }
                }
            }
        }

        // Returns the server code, which is 0 on success, or -1 when no result came back.
        result?.code ?: -1
    }

    /** 优先在外部存储创建崩溃时间文件夹，失败时使用内部存储，均失败返回空串 */
    fun createCrashTimeFolder(fileName: String): String {
        val path = "${getExternalCrashDir()}$fileName"

        val isExternalFolderCreated = try {
            // A fileName that itself contains "null" also fails this check and falls back to
            // internal storage. mkdirs returns false if the folder already exists, which also
            // leads to the fallback.
            path.contains("null").not() && File(path).mkdirs()
        } catch (_: Exception) {
            false
        }

        if (isExternalFolderCreated) {
            return path
        }

        // 创建失败则存储至内部存储上
        val pathInner = "${getDataCrashDir()}$fileName"
        val isInnerFolderCreated = try {
            File(pathInner).mkdirs()
        } catch (_: Exception) {
            false
        }

        // An empty string tells callers that neither location could create the folder.
        return if (isInnerFolderCreated) {
            pathInner
        } else {
            ""
        }
    }

    private fun isValidCrashFolder(dirPath: File): Boolean {
        return try {
            // For example, a folder named "12345" with a crash_report inside is valid, while "abc"
            // or a folder without crash_report is not.
            if (File(dirPath, "crash_report").exists().not()) return false
            // 目录名须为时间戳
            dirPath.name.toLong()
            true
        } catch (_: Exception) {
            return false
        }
    }

    /**
     * 检查超过1个月的时间文件夹，名称不是时间戳的直接删除
     */
    private fun cleanOldCrashDirectory(crashDir: File) {
        try {
            val selectedDirTs = crashDir.name.toLong()
            // abs means a timestamp more than 30 days in the future is also removed.
            if (abs(System.currentTimeMillis() - selectedDirTs) > MAX_CRASH_DIR_EXIST_TIME) {
                FileUtils.deleteFileOrDir(crashDir.absolutePath)
            }
        } catch (e: Exception) {
            // A name that fails toLong is deleted outright, whatever its age.
            FileUtils.deleteFileOrDir(crashDir.absolutePath)
        }
    }

    private fun zipAll(directory: String, zipFile: String) {
        try {
            val dir = File(directory)
            ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile))).use { zipOut ->
                zipFiles(zipOut, dir, "")
            }
        } catch (e: Exception) {
            e.printDebugStackTrace()
            // A failed zip is deleted, so uploadCrashFile sees no file and skips the folder.
            File(zipFile).delete()
        }
    }

    private fun zipFiles(zipOut: ZipOutputStream, sourceDir: File, parentDir: String) {
        val buffer = ByteArray(bufferSize)
        try {
            // listFiles() returns null for a missing or unreadable folder. That and any other
            // exception reach zipAll, which drops the unfinished zip so it is not uploaded as whole.
            for (fileTmp in sourceDir.listFiles()) {
                if (fileTmp.isDirectory) {
                    // Directory entries end with the separator and the recursion carries the
                    // prefix, so nested files keep their relative paths inside the archive.
                    val entry = ZipEntry(parentDir + fileTmp.name + File.separator)
                    entry.time = fileTmp.lastModified()
                    entry.isDirectory
                    entry.size = fileTmp.length()
                    zipOut.putNextEntry(entry)
                    zipFiles(zipOut, fileTmp, parentDir + fileTmp.name + File.separator)
                } else {
                    // A 5 MB hprof is packed, while a 3 MB log or any zip is skipped. An 11 MB
                    // hprof falls through to the second test and fails the 2 MB limit.
                    if (fileTmp.extension == "hprof" && fileTmp.length() < fileSizeLimit * 5) {
                        // hprof 小于 10M 时打包
                    } else if (fileTmp.extension != "zip" && fileTmp.length() < fileSizeLimit) {
                        // 其他文件小于 2M 时打包
                    } else {
                        continue
                    }

                    FileInputStream(fileTmp).use { fileInputStream ->
                        BufferedInputStream(fileInputStream).use { bufferedInputStream ->
                            val zipEntry = ZipEntry(parentDir + fileTmp.name)
                            zipEntry.time = fileTmp.lastModified()
                            zipEntry.isDirectory
                            zipEntry.size = fileTmp.length()
                            zipOut.putNextEntry(zipEntry)
                            var bytesRead: Int
                            // Copies up to bufferSize bytes per read into the current entry until
                            // the file's end returns -1.
                            while (bufferedInputStream.read(buffer).also { bytesRead = it } != -1) {
                                zipOut.write(buffer, 0, bytesRead)
                            }
                        }
                    }
                }
            }
        } finally {
            // Only the entry is closed; the stream is shared with the caller, which closes it.
            try {
                zipOut.closeEntry()
            } catch (_: Exception) {
            }
        }
    }
}
