package com.velberia.shiyou.omnisdk.project.crash.collector

import android.content.Context
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter

/**
 * One section of a crash report. CrashHandler calls init once when it is installed, then
 * runCollector on its collector thread with the writer shared by all collectors of that crash.
 */
abstract class ICrashCollector {

    /**
     * The default does nothing, so collectors that need no Context need not override it.
     */
    open fun init(context: Context) {}

    /**
     * exception is typed Any because an object other than a Throwable may be reported; check its
     * type before use.
     */
    abstract fun runCollector(thread: Thread, exception: Any, printWriter: FilePrintWriter)

    /**
     * Appends to the crash_report file inside one crash folder. rootDirectory ends with a
     * separator, so collectors can add their own file names (threads.log, heap.hprof) to it.
     */
    class FilePrintWriter(rootDir: String) :
        PrintWriter(FileWriter(File(rootDir, "crash_report"), true)) {
        // "/data/crash" becomes "/data/crash/", and a path already ending in a separator is kept
        // unchanged.
        val rootDirectory: String =
            if (rootDir.endsWith(File.separator)) rootDir else rootDir + File.separator
    }
}
