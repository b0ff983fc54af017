package com.velberia.shiyou.omnisdk.plugin.account.vm

import androidx.lifecycle.ViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Base of the account view models: requests run in the scope handed in by ViewModelFactory, and
 * the job of the latest request is kept so the processing dialog can cancel it.
 */
open class BaseViewModel(val coroutineScope: CoroutineScope) : ViewModel() {

    /**
     * 用于打印log的TAG名字
     */
    val TAG: String = javaClass.simpleName

    /**
     * Only the most recently set job is held, so an earlier job can no longer be cancelled from
     * here.
     */
    private var currentJob: Job? = null

    /**
     * Keeps the job of the operation just launched; the previous one is no longer tracked.
     */
    fun setJob(job: Job) {
        currentJob = job
    }

    /**
     * 取消当前的操作
     */
    fun cancelOperation() {
        // Does nothing when no job has been set. Cancelling a job that has already completed has
        // no effect.
        currentJob?.cancel()
    }
}
