/*
 * Converts between stored strings and typed values by passing both directions to one JSON parser
 * per instance; the DataInfo overload decodes only when a key class is present and the data type
 * is '0', and returns null otherwise.
 */
package com.fenreto.lib.dataStorage.imp

import com.fenreto.lib.dataStorage.api.Converter
import com.fenreto.lib.dataStorage.api.Parser
import com.fenreto.lib.dataStorage.data.DataInfo
import com.fenreto.lib.dataStorage.utils.TypeUtil
import java.lang.reflect.Type

class DefaultConverter : Converter {
    private val mParser: Parser = JsonParser()
    override fun <T> fromString(string: String?, info: DataInfo?): T? {
        var result: Any? = null
        if (string != null && string.isNotEmpty() && info != null) {
            val type = info.keyClazz
            if (type != null) {
                // Any other dataType leaves result null, so the caller gets null instead of a
                // parse attempt.
                if (info.dataType == '0') {
                    result = fromString<T>(string, type)
                }
            }
        }
        return result as T?
    }

    override fun toString(value: Any): String? {
        // The type passed to the parser comes from TypeUtil applied to the runtime value.
        val type = TypeUtil.getType(value)
        return mParser.toString(value, type)
    }

    override fun <T> fromString(value: String, type: Type): T? {
        return mParser.fromString(value, type)
    }
}
