/*
 * Calls a suspend member function, looked up by class name and function name, through Kotlin
 * reflection.
 */
package com.velberia.shiyou.omnisdk.basic

import kotlin.reflect.full.callSuspend
import kotlin.reflect.full.createInstance
import kotlin.reflect.full.declaredMemberFunctions

object KotlinReflect {

    /**
     * 利用反射调用类中suspend method
     *
     * @param className 传入类的className
     * @param method    需要调用的suspend method
     */
    suspend fun callSuspend(className: String, method: String, objects: Array<Any?>?): Any? {
        val clazz = Class.forName(className)
        val kClass = clazz.kotlin
        // Only functions declared in the class itself are searched. If there are overloads, the
        // first match is called whatever its parameters. createInstance needs a constructor that
        // can be called with no arguments, or it throws. No match returns null.
        val kFunctions = kClass.declaredMemberFunctions.filter { it.name == method }
        if (kFunctions.isNotEmpty()) {
            if (objects == null || objects.isEmpty()) {
                return kFunctions[0].callSuspend(kClass.createInstance())
            } else {
                return kFunctions[0].callSuspend(kClass.createInstance(), *objects)
            }
        }
        return null
    }
}
