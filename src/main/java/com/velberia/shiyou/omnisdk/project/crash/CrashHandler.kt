/*
 * Replaces the process-wide uncaught exception handler with a singleton that drops a few known
 * exceptions, passes others to the previously installed handler, or writes a crash report and then
 * kills the process. On a crash, handleException makes a timestamped folder through
 * CrashCheckUpload, prunes older folders, and starts a CollectorThread that runs the four
 * collectors added at construction, in order, into one writer. The crashing thread then waits,
 * launches UploadActivity and ends the process. initCrash must run once to install the handler and
 * start the 300 ms window in which crashes kill the process with no report; UploadActivity later
 * calls checkUploadCrashFile to send the saved folders.
 */
package com.velberia.shiyou.omnisdk.project.crash

import android.content.Context
import android.content.Intent
import android.util.Log
import com.velberia.shiyou.omnisdk.basic.ActivityUtils
import com.velberia.shiyou.omnisdk.basic.ApplicationCache
import com.velberia.shiyou.omnisdk.basic.FileUtils
import com.velberia.shiyou.omnisdk.basic.PlatformUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.project.crash.collector.BaseInfoCollector
import com.velberia.shiyou.omnisdk.project.crash.collector.ICrashCollector
import com.velberia.shiyou.omnisdk.project.crash.collector.ObjectInfoCollector
import com.velberia.shiyou.omnisdk.project.crash.collector.StackInfoCollector
import com.velberia.shiyou.omnisdk.project.crash.collector.ThreadStackInfoCollector
import java.io.File
import java.util.concurrent.TimeoutException

class CrashHandler private constructor(private val context: Context) :
    Thread.UncaughtExceptionHandler {
    /**
     * Built from the cached application context when getInstance first constructs the singleton;
     * it both creates the per-crash folders and uploads them.
     */
    private val crashUpload = CrashCheckUpload(ApplicationCache.getInstance().applicationContext)

    /**
     * The handler installed before initCrash, kept so the emDefault branch can pass crashes on to
     * it.
     */
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null
    private var mCreateTime: Long = 0
    /**
     * CrashCollector runs these in insertion order; the init block at the end fills it once.
     */
    private val crashCollector: MutableList<ICrashCollector> = ArrayList()

    companion object {
        private const val TAG = "CrashHandler"
        // Cached singleton; only the context from the first getInstance call is used.
        private var instance: CrashHandler? = null

        /**
         * 获取实例
         */
        @Synchronized
        fun getInstance(context: Context): CrashHandler? {
            if (instance == null) {
                // Keeps the application context, so the singleton does not hold on to an Activity.
                instance = CrashHandler(context.applicationContext)
            }
            return instance
        }
    }

    /**
     * 初始化
     */
    fun initCrash() {
        // Read before replacing, so the previous handler stays reachable for the emDefault branch.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
        // One try wraps the whole loop, so a collector whose init throws stops the init of every
        // collector after it.
        try {
            for (collector in crashCollector) {
                collector.init(context)
            }
        } catch (_: Throwable) {
        }
        // Stamped after installation; a crash 250 ms after this kills the process with no report,
        // one at 300 ms or later goes on to the checks below.
        mCreateTime = System.currentTimeMillis()
    }

    enum class ExceptionAction {
        //使用默认处理
        emDefault,

        //忽略，跳过
        emSkip,

        //收集
        emCollector,
    }


    /**
     * Runs on the crashing thread: an early kill, three silent returns, then one ExceptionAction
     * branch followed by a kill.
     */
    override fun uncaughtException(thread: Thread, ex: Throwable) {
        // start time less than 300ms
        if (System.currentTimeMillis() - mCreateTime < 300) {
            // kill current process
            android.os.Process.killProcess(android.os.Process.myPid())
            return
        }

        // skip IllegalArgumentException raised from input method
        if (ex is IllegalArgumentException) {
            val message = ex.message
            if (!message.isNullOrEmpty() && message.contains(".inputmethod")) {
                // Returning here swallows the exception: the previous handler is not called and no
                // kill happens.
                return
            }
        }

        // skip TimeoutException raised from ThreadedRenderer.finalize()
        if (ex is TimeoutException) {
            val message = ex.message
            // Only skipped when PlatformUtils.is22OrHigher() holds; otherwise it is collected like
            // any other crash.
            if (PlatformUtils.is22OrHigher()) {
                if (!message.isNullOrEmpty() && message.contains("android.view.ThreadedRenderer.finalize()")) {
                    return
                }
            }
        }
        Log.e(TAG, ex.message ?: "null")
        // Null only when building the CollectorThread threw, and then nothing below runs.
        val collectorThread = handleException(thread, ex)
        if (collectorThread != null) {
            when (collectorThread.collectorType) {
                ExceptionAction.emDefault -> {
                    // With no previous handler, emDefault falls through to the kill below.
                    if (mDefaultHandler != null) {
                        mDefaultHandler?.uncaughtException(thread, ex)
                        return
                    }
                }
                ExceptionAction.emCollector -> {
                    try {
                        if (ex is OutOfMemoryError) {
                            // in OOM case, wait for the collector thread until it finishes or times out
                            collectorThread.join(2000000)
                        } else {
                            // Other exceptions get a fixed 20 second sleep rather than a join,
                            // whether or not the collectors finish sooner.
                            Thread.sleep(20000)
                        }
                    } catch (ignored: InterruptedException) {
                    }
                    // The context is the application context, so FLAG_ACTIVITY_NEW_TASK is needed
                    // to start an Activity from it.
                    val intent = Intent(context, UploadActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    ActivityUtils.startActivity(context, intent)
                }
                else -> {}
            }
            // Reached for every non-null result except an emDefault passed to the previous
            // handler, emSkip included.
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    /**
     * check upload crash file
     */
    fun checkUploadCrashFile(params: Map<String, Any>): Int {
        // The crash folders are packed and sent by crashUpload; its 0 is what UploadActivity reads
        // as success.
        if (DEBUG_MODE) {
            Log.i(
                TAG,
                "crash file dir: data/data/${context.packageName}/files/crash_omni, " +
                        "or sdcard/Android/data/${context.packageName}/files/crash_omni "
            )
        }
        return crashUpload.uploadCrashFile(params)
    }

    /**
     * Returns a started thread typed emCollector on the normal path, and an unstarted one typed
     * emDefault when thread or ex is null or the crash folder can't be made.
     */
    private fun handleException(thread: Thread?, ex: Any?): CollectorThread? {
        var collectorThread: CollectorThread? = null
        try {
            collectorThread = CollectorThread(thread, ex)
            // If an exception escapes before the next setType, the thread is returned as emSkip,
            // which uncaughtException follows only with a kill.
            collectorThread.setType(ExceptionAction.emSkip)
            if (thread == null || ex == null) {
                collectorThread.setType(ExceptionAction.emDefault)
                return collectorThread
            }

            printCauseStackTrace(ex)

            // Set before the folder is made, so if createCrashTimeFolder throws, the thread is
            // returned unstarted but still typed emCollector.
            collectorThread.setType(ExceptionAction.emCollector)
            val crashTimeFolder =
                crashUpload.createCrashTimeFolder(System.currentTimeMillis().toString())
            // An empty path means the folder could not be made, so there is nowhere to write;
            // the crash then takes the default handling.
            if (crashTimeFolder.isEmpty()) return collectorThread.apply { setType(ExceptionAction.emDefault) }
            // The new folder already exists when its siblings are listed, so it counts: with 7
            // entries the other 6 are deleted, with 6 nothing is.
            checkCrashFolder(crashTimeFolder)
            collectorThread.setRootDir(crashTimeFolder)
            // Collectors write on this background thread while uncaughtException waits on the
            // crashing thread.
            collectorThread.start()
        } catch (ignored: Exception) {
        }
        return collectorThread
    }


    // when more than 6 crash folders exist, delete all except the current one
    private fun checkCrashFolder(path: String) {
        val fileCurrent = File(path)
        val parentFile = fileCurrent.parentFile
        if (parentFile != null && parentFile.isDirectory) {
            // listFiles returns null on an I/O error, which leaves every folder in place.
            val files = parentFile.listFiles()
            if (files != null && files.size > 6) {
                for (file in files) {
                    if (file.absolutePath != fileCurrent.absolutePath) {
                        FileUtils.deleteFileOrDir(file.absolutePath)
                    }
                }
            }
        }
    }

    //-------------------------------private method-------------------------------
    /**
     * print the stack trace of a throwable and its causes, or log a string message
     */
    private fun printCauseStackTrace(obj: Any?) {
        Log.e(TAG, "----------Crash Handler Print Begin----------")
        if (obj != null) {
            if (obj is Throwable) {
                // Walks the cause chain, printing each throwable; it stops at a null cause or when
                // the chain leads back to obj.
                var cause: Throwable = obj
                if (cause.stackTrace != null) {
                    try {
                        do {
                            cause.printStackTrace()
                            cause = cause.cause ?: break
                        } while (cause !== obj)
                    } catch (e: Exception) {
                        Log.e(TAG, "stack trace exception:", e)
                    }
                }
            } else if (obj is String && obj.isNotEmpty()) {
                Log.e(TAG, "printCauseStackTrace: $obj")
            }
        }
        Log.e(TAG, "----------Crash Handler Print End----------")
    }

    inner class CollectorThread(
        private val thread: Thread?,
        private val ex: Any?
    ) :
        Thread() {
        /**
         * Read by uncaughtException after handleException returns, to choose the branch.
         */
        var collectorType: ExceptionAction? = null
            private set
        var collectorRootDir: String? = null
            private set

        override fun run() {
            // Without a root dir no writer is created and nothing is written.
            val fileRootDir = collectorRootDir?.run {
                ICrashCollector.FilePrintWriter(this)
            } ?: return
            // Each collector has its own try, so one failure does not skip the rest, and the flush
            // in finally keeps what was written so far.
            crashCollector.forEach {
                try {
                    // The non-null assertions hold because handleException starts the thread only
                    // after checking thread and ex.
                    it.runCollector(thread!!, ex!!, fileRootDir)
                } catch (e: Throwable) {
                    e.printStackTrace()
                } finally {
                    fileRootDir.flush()
                }
            }
            // Closed only once every collector has run.
            fileRootDir.close()
        }

        fun setType(ex: ExceptionAction) {
            collectorType = ex
        }

        fun setRootDir(dir: String) {
            collectorRootDir = dir
        }
    }

    /**
     * Runs after crashCollector is initialized above; the order of these adds is the order in
     * which sections are written to the report.
     */
    init {
        crashCollector.add(BaseInfoCollector())
        crashCollector.add(ObjectInfoCollector())
        crashCollector.add(StackInfoCollector())
        crashCollector.add(ThreadStackInfoCollector())
    }
}
