/*
 * Converts between JSON text and objects of a given reflective Type, using one Moshi instance
 * built with no custom adapters, so it handles only types Moshi supports by default.
 */
package com.fenreto.lib.dataStorage.imp

import com.fenreto.lib.dataStorage.api.Parser
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/**
 * A parser using Moshi.
 */
internal class JsonParser : Parser {

    private val mMoshi = buildParser()

    private fun buildParser(): Moshi {
        val builder = Moshi.Builder()
        return builder.build()
    }

    override fun <T> fromString(content: String, type: Type): T? {
        return try {
            val adapter = mMoshi.adapter<T>(type)
            adapter?.fromJson(content)
        } catch (e: Exception) {
            null
        }

    }

    override fun <T> toString(o: T?, type: Type): String? {
        if (o == null) return ""
        val adapter = mMoshi.adapter<T>(type)
        return adapter?.toJson(o)
    }
}
