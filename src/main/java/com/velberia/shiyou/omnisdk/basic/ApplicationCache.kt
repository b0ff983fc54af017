/*
 * Keeps one process-wide Context: init stores the Context it is given and applicationContext
 * returns it, so reading it before init throws UninitializedPropertyAccessException.
 */
package com.velberia.shiyou.omnisdk.basic

import android.content.Context

class ApplicationCache private constructor() {

    companion object {
        @JvmStatic
        fun getInstance(): ApplicationCache = SingletonHolder.holder
    }

    private object SingletonHolder {
        val holder = ApplicationCache()
    }

    private lateinit var mContext: Context

    /**
     * A later call replaces the stored Context.
     */
    fun init(context: Context) {
        mContext = context
    }

    val applicationContext: Context
        get() = mContext
}
