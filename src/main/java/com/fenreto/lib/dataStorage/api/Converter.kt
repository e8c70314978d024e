package com.fenreto.lib.dataStorage.api

import com.fenreto.lib.dataStorage.data.DataInfo

import java.lang.reflect.Type

/**
 * Implementations must catch their own exceptions, and toString must not return an empty string.
 */
interface Converter {
    /**
     * 自定义方式实现对象到字符串的转换
     * （注意：请在方法的实现中自己处理异常）
     *
     * @param value 待转换的对象
     * @return      转换后的字符串,不可以为空字符串！！
     */
    fun toString(value: Any): String?

    /**
     * 自定义方式实现字符串到对象的转换
     * （注意：请在方法的实现中自己处理异常）
     *
     * @param value 待转换的字符串
     * @param info  类型信息
     * @return      转换后的对象
     */
    fun <T> fromString(value: String?, info: DataInfo?): T?

    /**
     * 自定义方式实现字符串到对象的转换
     * （注意：请在方法的实现中自己处理异常）
     *
     * @param value 待转换的字符串
     * @param type  类型信息
     * @return      转换后的对象
     */
    fun <T> fromString(value: String, type: Type): T?

}
