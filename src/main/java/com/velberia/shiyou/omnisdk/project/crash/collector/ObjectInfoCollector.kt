package com.velberia.shiyou.omnisdk.project.crash.collector

/**
 * Writes what crashed: the thread, and the thrown object's class and message, or the object itself
 * when something other than a Throwable was reported.
 */
class ObjectInfoCollector : ICrashCollector() {

    override fun runCollector(thread: Thread, exception: Any, printWriter: FilePrintWriter) {
        printWriter.println("---------- object info ----------")
        // The state is read at collection time, for example "thread: main (id 2, RUNNABLE)".
        printWriter.println("thread: ${thread.name} (id ${thread.id}, ${thread.state})")
        if (exception is Throwable) {
            printWriter.println("exception: ${exception.javaClass.name}")
            // A Throwable without a message prints "message: null".
            printWriter.println("message: ${exception.message}")
        } else {
            printWriter.println("object: $exception")
        }
    }
}
