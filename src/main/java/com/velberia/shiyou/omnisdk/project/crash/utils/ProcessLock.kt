package com.velberia.shiyou.omnisdk.project.crash.utils

import android.content.Context
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

/**
 * Lock shared by all processes of the app, held on a lock file under filesDir named after
 * lockName. A file lock belongs to the whole process, so with threadLock the threads of one
 * process are also kept apart by an in-process lock of the same name.
 */
class ProcessLock(context: Context, lockName: String, threadLock: Boolean) {

    companion object {
        /**
         * Shared by every instance in the process, so all ProcessLocks with the same lockName use
         * one ReentrantLock. Entries are never removed.
         */
        private val threadLocks = ConcurrentHashMap<String, ReentrantLock>()
    }

    private val lockFile = File(context.filesDir, "$lockName.lock")
    private val threadMutex: ReentrantLock? =
        if (threadLock) threadLocks.getOrPut(lockName) { ReentrantLock() } else null
    private var channel: FileChannel? = null
    private var fileLock: FileLock? = null

    /**
     * Never blocks: makes up to tryTimes attempts, intervalMillis apart, and returns whether the
     * lock was taken. shared asks for a shared lock instead of an exclusive one.
     */
    fun tryLock(tryTimes: Int, intervalMillis: Long, shared: Boolean): Boolean {
        for (i in 0 until tryTimes) {
            // There is no sleep before the first attempt. With tryTimes 3 and intervalMillis 100
            // this sleeps at most 200 ms, and it makes no attempt when tryTimes is 0 or less.
            if (i > 0 && intervalMillis > 0) Thread.sleep(intervalMillis)
            // The in-process lock is taken before the file, so at most one thread per process
            // touches the file lock at a time.
            if (threadMutex != null && !threadMutex.tryLock()) continue
            var fileChannel: FileChannel? = null
            try {
                // Mode "rw" creates the lock file when it does not exist yet.
                fileChannel = RandomAccessFile(lockFile, "rw").channel
                // Null when another process holds the lock; an OverlappingFileLockException
                // when this process already does.
                val lock = fileChannel.tryLock(0L, Long.MAX_VALUE, shared)
                if (lock != null) {
                    channel = fileChannel
                    fileLock = lock
                    return true
                }
            } catch (e: Exception) {
                e.printDebugStackTrace()
            }
            // A failed attempt closes its channel and releases the thread lock, so the next
            // attempt starts clean.
            try {
                fileChannel?.close()
            } catch (_: Exception) {
            }
            // Reached only after threadMutex.tryLock succeeded, so this unlock always matches a
            // lock.
            threadMutex?.unlock()
        }
        return false
    }

    /**
     * Releases the lock if this instance holds it; safe to call when tryLock failed.
     */
    fun freeLock() {
        // fileLock is set only by a successful tryLock, so after a failure this returns at once.
        val lock = fileLock ?: return
        try {
            lock.release()
            channel?.close()
        } catch (e: Exception) {
            e.printDebugStackTrace()
        } finally {
            // Clearing these makes a second freeLock call return early.
            fileLock = null
            channel = null
            // Runs even when release throws. A ReentrantLock must be unlocked by the thread that
            // locked it, so freeLock belongs on the thread that called tryLock.
            threadMutex?.unlock()
        }
    }
}
