package com.fenreto.lib.dataStorage.api

import java.lang.reflect.Type

/**
 * Unlike Converter, toString takes the value's Type as well, so generic values can be written with
 * their full type.
 */
interface Parser {
    /**
     * 自定义方式实现对象到字符串的转换
     * （注意：请在方法的实现中自己处理异常）
     *
     * @param value 待转换的对象
     * @param type 类型
     * @return      转换后的字符串
     */
    fun <T> toString(value: T?, type: Type): String?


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
