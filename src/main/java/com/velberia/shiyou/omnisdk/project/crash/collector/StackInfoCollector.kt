package com.velberia.shiyou.omnisdk.project.crash.collector

/**
 * Writes the stack trace of the thrown Throwable, with its causes and suppressed exceptions.
 */
class StackInfoCollector : ICrashCollector() {

    override fun runCollector(thread: Thread, exception: Any, printWriter: FilePrintWriter) {
        printWriter.println("---------- stack info ----------")
        // For anything that is not a Throwable only the header is written; ObjectInfoCollector
        // records that object instead.
        if (exception is Throwable) {
            exception.printStackTrace(printWriter)
        }
    }
}
