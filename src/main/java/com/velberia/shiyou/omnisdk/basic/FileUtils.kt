/*
 * Reads, writes, copies and deletes files with okio, and on bad input or an I/O error it logs and
 * returns an empty result or nothing instead of throwing. Path-string overloads reject an empty
 * path and then call their File overloads. Before any write or copy, the destination goes through
 * validCanWrite, which creates a missing file. Stream-to-file copies go through okioWriteAll,
 * which closes both ends. Readers decode UTF-8 and return an empty string when the source is
 * rejected or the read fails.
 */
package com.velberia.shiyou.omnisdk.basic

import android.content.Context
import android.text.TextUtils
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Properties
import okio.BufferedSink
import okio.BufferedSource
import okio.buffer
import okio.sink
import okio.source

object FileUtils {
    /**
     * Passed as the first argument to every LogUtils call in this object.
     */
    private const val TAG: String = "FileUtils# "

    const val LOG_STRING_EMPTY: String = "String is empty"
    const val LOG_FILE_NO_VALID: String = "File is no valid"
    private const val LOG_FILE_NO_VALID_OR_WRITE: String = "File is no valid or can not write"


    /**
     * True for directories as well as files; an empty path returns false without touching the
     * filesystem.
     */
    fun isExists(path: String): Boolean {
        return !TextUtils.isEmpty(path) && File(path).exists()
    }

    /**
     * 文件是否合法
     */
    fun isFileValid(path: String): Boolean {
        if (TextUtils.isEmpty(path)) {
            return false
        }

        return isFileValid(File(path))
    }

    /**
     * 文件是否合法
     */
    fun isFileValid(file: File): Boolean = file.run {
        // A zero-length file fails this check, so readFile and copyFile(File, File) treat an empty
        // existing file like a missing one; directories fail on isFile.
        return@run exists() && isFile && length() > 0 && canRead()
    }

    /**
     * 文件是否可写
     */
    private fun validCanWrite(file: File): Boolean {
        // A missing file is created here, so a rejected or failed write can still leave an empty
        // file behind. If the parent directory is missing, createNewFile throws; the error is
        // logged and isFile below then returns false.
        if (!file.exists()) {
            try {
                return file.createNewFile()
            } catch (e: IOException) {
                LogUtils.debugD(TAG, e.toString())
            } catch (e: Exception) {
                LogUtils.debugD(TAG, e.toString())
            }
        }

        // Reached when the path already exists, or its creation threw; a directory at the path is
        // refused.
        if (!file.isFile) {
            return false
        }

        return file.canWrite()
    }

    /**
     * 创建文件夹
     */
    fun mkdirs(path: String): Boolean {
        if (TextUtils.isEmpty(path)) {
            LogUtils.debugD(TAG, LOG_STRING_EMPTY)
            return false
        }

        // With delete false, a plain file already at this path is kept and the result is false.
        return mkdirs(File(path), false)
    }

    /**
     * There are three outcomes: an existing directory gives true, and a missing path is created
     * with its parents. A plain file at the path is replaced only when delete is true.
     */
    fun mkdirs(path: File, delete: Boolean = false): Boolean {
        if (path.isDirectory) {
            return true
        }

        if (!path.exists()) {
            return path.mkdirs()
        }

        // The file must be removed first, because mkdirs cannot turn an existing file into a
        // directory.
        if (delete) {
            if (!path.delete()) {
                return false
            }

            return path.mkdirs()
        }

        return false
    }

    /**
     * 读取文件
     */
    fun readFile(file: File): String {
        if (!isFileValid(file)) {
            LogUtils.debugD(TAG, LOG_FILE_NO_VALID)
            return ""
        }

        // An exception leaves this empty, the same value returned for an invalid file.
        var result = ""

        try {
            // use closes the source even when the read throws.
            result = file.source().buffer().use { source -> source.readUtf8() }
        } catch (e: IOException) {
            LogUtils.debugD(TAG, e.toString())
        } catch (e: Exception) {
            LogUtils.debugD(TAG, e.toString())
        }

        return result
    }

    /**
     * 读取输入流
     */
    fun readFile(inputStream: InputStream): String {
        // Closing the okio source also closes the caller's stream, so the stream cannot be read
        // again after this call.
        var result = ""

        try {
            result = inputStream.source().buffer().use { source -> source.readUtf8() }
        } catch (e: IOException) {
            LogUtils.debugD(TAG, e.toString())
        } catch (e: Exception) {
            LogUtils.debugD(TAG, e.toString())
        }

        return result
    }

    /**
     * 读取assets目录下的文件
     */
    fun readFileFromAssets(context: Context, assetFileName: String): String {
        // Checked before context.assets is touched.
        if (!ActivityUtils.checkNotNull(context)) {
            LogUtils.debugD(TAG, ActivityUtils.LOG_CONTEXT_NULL)
            return ""
        }

        if (TextUtils.isEmpty(assetFileName)) {
            LogUtils.debugD(TAG, LOG_STRING_EMPTY)
            return ""
        }

        var result = ""

        try {
            // A missing asset makes open throw, which is caught, so the result stays empty.
            result = context.assets.open(assetFileName).source().buffer().use { source -> source.readUtf8() }
        } catch (e: IOException) {
            LogUtils.debugD(TAG, e.toString())
        } catch (e: Exception) {
            LogUtils.debugD(TAG, e.toString())
        }

        return result
    }

    /**
     * 读取assets目录下的properties文件
     */
    fun readPropertiesFromAssets(context: Context, assetFileName: String): Properties {
        if (!ActivityUtils.checkNotNull(context, true)) {
            LogUtils.debugD(TAG, ActivityUtils.LOG_CONTEXT_NULL)
            return Properties()
        }
        if (TextUtils.isEmpty(assetFileName)) {
            LogUtils.debugE(TAG, "Asset file name can't be null ");
            return Properties()
        }

        // Every exit returns a Properties object, empty when the context or the name is rejected,
        // so callers can query it without a null check.
        val properties = Properties()

        try {
            // Properties.load(InputStream) decodes the file as ISO 8859-1, not UTF-8. On failure,
            // any keys read before the error are kept and returned. use closes the asset stream.
            context.assets.open(assetFileName).use { properties.load(it) }
        } catch (e: IOException) {
            LogUtils.debugD(TAG, e.toString())
        } catch (e: Exception) {
            LogUtils.debugD(TAG, e.toString())
        }

        return properties
    }

    /**
     * 写文件
     */
    fun writeFile(content: String, destPath: String, append: Boolean = false) {
        if (TextUtils.isEmpty(destPath)) {
            LogUtils.debugD(TAG, LOG_STRING_EMPTY)
            return
        }

        writeFile(content, File(destPath), append)
    }

    fun writeFile(content: String, destFile: File, append: Boolean = false) {
        // Empty content returns before validCanWrite, so no destination file is created for it.
        if (TextUtils.isEmpty(content)) {
            LogUtils.debugD(TAG, LOG_STRING_EMPTY)
            return
        }

        if (!validCanWrite(destFile)) {
            LogUtils.debugD(TAG, LOG_FILE_NO_VALID_OR_WRITE)
            return
        }

        try {
            // With append false, the sink truncates the existing file before writing. use closes
            // the sink even when the write throws.
            destFile.sink(append).buffer().use { sink -> sink.writeUtf8(content) }
        } catch (e: IOException) {
            LogUtils.debugD(TAG, e.toString())
        } catch (e: Exception) {
            LogUtils.debugD(TAG, e.toString())
        }
    }

    /**
     * 写文件
     */
    fun writeFile(inputStream: InputStream, destFile: File, append: Boolean = false) {
        if (!validCanWrite(destFile)) {
            LogUtils.debugD(TAG, LOG_FILE_NO_VALID_OR_WRITE)
            return
        }

        // The sink is opened outside any try block, so an error opening the file reaches the
        // caller. Errors during the copy are logged inside okioWriteAll.
        okioWriteAll(inputStream.source().buffer(), destFile.sink(append).buffer())
    }

    /**
     * 写文件
     */
    fun writeFile(bytes: ByteArray, destFile: File, append: Boolean = false) {
        if (!validCanWrite(destFile)) {
            LogUtils.debugD(TAG, LOG_FILE_NO_VALID_OR_WRITE)
            return
        }

        try {
            // An empty array with append false still truncates the file. For example, a 10-byte
            // file becomes 0 bytes.
            destFile.sink(append).buffer().use { sink -> sink.write(bytes) }
        } catch (e: IOException) {
            LogUtils.debugD(TAG, e.toString())
        } catch (e: Exception) {
            LogUtils.debugD(TAG, e.toString())
        }
    }

    /**
     * 复制 assets目录下的文件
     */
    fun copyAssetsFile(context: Context, assetFileName: String, destFile: File) {
        // validCanWrite runs before the asset is opened. If the asset is missing, open on the last
        // line throws to the caller, and an empty destFile created here is left behind.
        if (TextUtils.isEmpty(assetFileName)) {
            LogUtils.debugD(TAG, LOG_STRING_EMPTY)
            return
        }

        if (!validCanWrite(destFile)) {
            LogUtils.debugD(TAG, LOG_FILE_NO_VALID_OR_WRITE)
            return
        }

        copyFile(context.assets.open(assetFileName), destFile)
    }

    /**
     * 复制文件
     */
    fun copyFile(srcFile: File, destFile: File) {
        // The source must be an existing, readable, non-empty regular file.
        if (!isFileValid(srcFile)) {
            LogUtils.debugD(TAG, LOG_FILE_NO_VALID)
            return
        }

        if (!validCanWrite(destFile)) {
            LogUtils.debugD(TAG, LOG_FILE_NO_VALID_OR_WRITE)
            return
        }

        // sink() with no argument overwrites the file; this overload has no append option.
        okioWriteAll(srcFile.source().buffer(), destFile.sink().buffer())
    }

    /**
     * 复制文件
     */
    fun copyFile(inputStream: InputStream, destFile: File, append: Boolean = false) {
        if (!validCanWrite(destFile)) {
            LogUtils.debugD(TAG, LOG_FILE_NO_VALID_OR_WRITE)
            return
        }

        okioWriteAll(inputStream.source().buffer(), destFile.sink(append).buffer())
    }

    /**
     * 删除文件或目录
     */
    fun deleteFileOrDir(path: String) {
        if (TextUtils.isEmpty(path)) {
            LogUtils.debugD(TAG, LOG_STRING_EMPTY)
            return
        }

        deleteFileOrDir(File(path))
    }

    /**
     * 删除文件或目录
     */
    fun deleteFileOrDir(file: File) {
        // A missing path is a quiet no-op.
        if (!file.exists()) {
            return
        }

        // Children are deleted depth-first, so a directory is empty when its own delete runs. A
        // null from listFiles skips the children, and deleting a non-empty directory then fails.
        // The result of delete is ignored.
        if (file.isDirectory) {
            val files = file.listFiles()
            if (files != null) {
                for (subFile in files) {
                    deleteFileOrDir(subFile)
                }
            }
        }

        file.delete()
    }

    @Deprecated("请使用 okio 实现一个数据流操作方法")
    fun close(closeable: Closeable?) {
        // A null argument is a no-op; the overloads for BufferedSource and BufferedSink below
        // follow the same pattern.
        if (closeable == null) {
            return
        }

        try {
            closeable.close()
        } catch (e: Exception) {
            LogUtils.debugD(TAG, e.toString())
        } catch (e: Throwable) {
            LogUtils.debugD(TAG, e.toString())
        } finally {
            try {
                closeable.close()
            } catch (e: Exception) {
            }
        }
    }

    fun close(closeable: BufferedSource?) {
        if (closeable == null) {
            return
        }

        try {
            closeable.close()
        } catch (e: Exception) {
            LogUtils.debugD(TAG, e.toString())
        } catch (e: Throwable) {
            LogUtils.debugD(TAG, e.toString())
        } finally {
            try {
                closeable.close()
            } catch (e: Exception) {
            }
        }
    }

    fun close(closeable: BufferedSink?) {
        if (closeable == null) {
            return
        }

        try {
            closeable.close()
        } catch (e: Exception) {
            LogUtils.debugD(TAG, e.toString())
        } catch (e: Throwable) {
            LogUtils.debugD(TAG, e.toString())
        } finally {
            try {
                closeable.close()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * copy file
     */
    private fun okioWriteAll(source: BufferedSource, sink: BufferedSink) {
        // The nested use blocks close the sink and then the source, even if writeAll throws.
        // Errors are caught inside, so callers return normally after a failed copy.
        source.use { bufferedSource ->
            sink.use { bufferedSink ->
                try {
                    // Reads the source until it is exhausted; the returned byte count is ignored.
                    bufferedSink.writeAll(bufferedSource)
                    // 关闭流
                    close(bufferedSource)
                    close(bufferedSink)
                } catch (e: IOException) {
                    LogUtils.debugD(TAG, e.toString())
                } catch (e: Exception) {
                    LogUtils.debugD(TAG, e.toString())
                }
            }
        }
    }
}
