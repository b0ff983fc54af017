/*
 * Collects extra crash evidence: for an OutOfMemoryError it writes every live thread's name, state
 * and stack frames to threads.log in the writer's root directory, and debug builds may also write
 * a heap dump. init must run before runCollector, since the debug branch reads the stored Context.
 * Any failure during collection is caught and printed, so the crash handler keeps going.
 */
package com.velberia.shiyou.omnisdk.project.crash.collector

import android.content.Context
import android.os.Debug
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

class ThreadStackInfoCollector : ICrashCollector() {

    private val tag = "ThreadStackInfoCollector"
    /**
     * Set before the dump starts, so at most one heap dump is attempted per collector instance,
     * even if that attempt fails.
     */
    private var hasDumpHprof: Boolean = false
    private lateinit var mContext: Context

    override fun init(context: Context) {
        mContext = context
    }

    override fun runCollector(thread: Thread, exception: Any, printWriter: FilePrintWriter) {
        try {
            if (exception is OutOfMemoryError) {
                val threadLog = printWriter.rootDirectory + "threads.log"
                // In rw mode, writing begins at offset 0, and use closes the file even when
                // dumping throws.
                RandomAccessFile(threadLog, "rw").use { raf ->
                    if (threadLog.isNotEmpty()) {
                        dumpAllThread(raf)
                    }
                }
            }

            if (DEBUG_MODE) {
                // In debug builds a "trigger_crash" marker file also forces a heap dump
                var triggerCrash = false
                try {
                    val fileDir = mContext.filesDir
                    triggerCrash = File(fileDir.absolutePath + File.separator + "trigger_crash").exists()
                } catch (ignored: Throwable) {
                }
                if (triggerCrash || exception is OutOfMemoryError) {
                    // Goes through dumpHprof, so only the first qualifying crash produces
                    // heap.hprof.
                    dumpHprof(printWriter.rootDirectory + "heap.hprof")
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private fun dumpHprof(hprofName: String) {
        try {
            if (!hasDumpHprof) {
                hasDumpHprof = true
                Debug.dumpHprofData(hprofName)
            }
        } catch (e: IOException) {
        }
    }

    private fun dumpAllThread(raf: RandomAccessFile?) {
        try {
            val activeCount = Thread.activeCount()
            if (activeCount > 0 && raf != null) {
                val runningThreads = arrayOfNulls<Thread>(activeCount)
                // enumerate may fill fewer slots than activeCount, which leaves trailing nulls
                // that the loop skips.
                Thread.enumerate(runningThreads)

                for (i in 0 until activeCount) {
                    val t = runningThreads[i]
                    if (t != null) {
                        // Each thread gets a header such as >>>>>> n:main s:RUNNABLE, followed by
                        // one line per stack frame.
                        var line = ">>>>>> n:${t.name} s:${t.state}\n"
                        raf.write(line.toByteArray())
                        for (ste in t.stackTrace) {
                            line = ste.toString() + "\n"
                            raf.write(line.toByteArray())
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

}
