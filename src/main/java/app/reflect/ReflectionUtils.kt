/*
 * Wraps class lookup, public method lookup and method invocation so that failures come back as
 * null instead of exceptions. Expected misses are swallowed silently: a missing class, a missing
 * method, an access error or an invocation error. Any other throwable is sent to CrashReporter
 * under this object's class. Once CrashReporter reports this class as already reported, every call
 * returns null without trying.
 */
package app.reflect

import app.crash.CrashReporter
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object ReflectionUtils {
    /**
     * 返回 Class 或 null
     * 加载类
     */
    @JvmStatic
    fun loadClass(fullName: String): Class<*>? {
        if (CrashReporter.isReported(ReflectionUtils::class.java))
            return null
        var clazz: Class<*>? = null
        try {
            clazz = Class.forName(fullName)
        } catch (ignored: ClassNotFoundException) {
        } catch (e: Throwable) {
            CrashReporter.reportCrash(e, ReflectionUtils::class.java)
        }

        return clazz
    }

    /**
     * 返回 Method
     * 要调用的方法
     */
    @JvmStatic
    fun findMethod(clazz: Class<*>,
                   methodName: String,
                   vararg parameterTypes: Class<*>): Method? {
        if (CrashReporter.isReported(ReflectionUtils::class.java))
            return null
        var method: Method? = null
        try {
            try {
                // getMethod finds public methods only, including inherited ones.
                method = clazz.getMethod(methodName, *parameterTypes)
            } catch (ignored: NoSuchMethodException) {
            }

        } catch (e: Throwable) {
            CrashReporter.reportCrash(e, ReflectionUtils::class.java)
        }

        return method
    }

    /**
     * 返回方法调用的结果
     * 调用方法
     */
    @JvmStatic
    fun invokeMethod(
            clazz: Class<*>,
            method: Method,
            instance: Any?,
            vararg args: Any?): Any? {

        if (CrashReporter.isReported(ReflectionUtils::class.java))
            return null
        var result: Any? = null
        try {
            // Casting first makes an instance of the wrong type throw ClassCastException, which is
            // reported rather than ignored. A null instance passes through for static methods.
            val ins = if (instance != null) clazz.cast(instance) else instance
            try {
                result = method.invoke(ins, *args)
            } catch (ignored: IllegalAccessException) {
            } catch (ignored: InvocationTargetException) {
            }

        } catch (e: Throwable) {
            CrashReporter.reportCrash(e, ReflectionUtils::class.java)
        }

        return result
    }
}
