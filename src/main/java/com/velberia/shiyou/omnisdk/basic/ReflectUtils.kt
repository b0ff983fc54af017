package com.velberia.shiyou.omnisdk.basic

import java.lang.reflect.Method

/**
 * Small reflection wrapper: reflect a class by name or an object, build a new instance with the
 * no-argument constructor, call a method by name and read back the wrapped value with get().
 */
class ReflectUtils private constructor(private val type: Class<*>, private val obj: Any?) {

    companion object {
        /**
         * Throws ClassNotFoundException for an unknown class name.
         */
        fun reflect(className: String): ReflectUtils {
            val clazz = Class.forName(className)
            // The receiver is the Class object itself, so only static methods can be called until
            // newInstance.
            return ReflectUtils(clazz, clazz)
        }

        fun reflect(obj: Any): ReflectUtils {
            return ReflectUtils(obj.javaClass, obj)
        }
    }

    /**
     * A new instance of the wrapped class, built with its no-argument constructor.
     */
    fun newInstance(): ReflectUtils {
        val constructor = type.getDeclaredConstructor()
        // Lets a private no-argument constructor be used.
        constructor.isAccessible = true
        return ReflectUtils(type, constructor.newInstance())
    }

    /**
     * Calls the public or declared method with this name whose parameter count and types fit the
     * arguments; the wrapper then holds the return value (or the same object for a void method).
     */
    fun method(name: String, vararg args: Any?): ReflectUtils {
        val method = findMethod(name, args)
        method.isAccessible = true
        val result = method.invoke(obj, *args)
        // A null return keeps the previous type, so a chained call searches that class.
        return if (method.returnType == Void.TYPE) this else ReflectUtils(result?.javaClass ?: type, result)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(): T = obj as T

    private fun findMethod(name: String, args: Array<out Any?>): Method {
        // methods holds public ones including inherited; declaredMethods adds this class's private
        // ones. The first match wins, so public methods come first.
        val candidates = type.methods.toList() + type.declaredMethods.toList()
        return candidates.firstOrNull { m ->
            m.name == name && m.parameterTypes.size == args.size &&
                m.parameterTypes.indices.all { i -> args[i] == null || wrap(m.parameterTypes[i]).isInstance(args[i]) }
        } ?: throw NoSuchMethodException("${type.name}.$name")
    }

    private fun wrap(clazz: Class<*>): Class<*> {
        // int becomes Integer, so a boxed Int argument passes isInstance.
        return if (clazz.isPrimitive) clazz.kotlin.javaObjectType else clazz
    }
}
