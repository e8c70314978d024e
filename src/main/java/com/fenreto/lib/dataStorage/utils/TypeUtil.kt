/*
 * Derives a java.lang.reflect.Type for a runtime value so that generic containers can be described
 * to Moshi's Types factory. getType tests for List, then Set, then Map, and otherwise returns the
 * value's own class. For containers, the element type comes from one sample element (or, for maps,
 * one entry). It falls back to Any when the container is empty or the sample is null. The result
 * is built by newParameterizedType, which turns Kotlin classes into Java classes before handing
 * them to Types.
 */
package com.fenreto.lib.dataStorage.utils

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.ArrayList
import kotlin.reflect.KClass
import com.squareup.moshi.Types

class TypeUtil {

    companion object {

        /**
         * List is tested before Set, so a value implementing both is described as a List; a String
         * or plain object falls through to its runtime class.
         */
        fun getType(value : Any) : Type {
            return when {
                isList(value) -> {
                    getListAndElementType(value)
                }

                isSet(value) -> {
                    getSetAndElementType(value)
                }

                isMap(value) -> {
                    getMapAndElementType(value)
                }

                else -> {
                    getElementType(value)
                }
            }
        }

        /**
         * The test is on the runtime class, so any java.util.List implementation matches,
         * including the classes behind Kotlin list literals.
         */
        fun isList(value: Any): Boolean {
            return List::class.java.isAssignableFrom(value::class.java)
        }

        fun isSet(value: Any): Boolean {
            return Set::class.java.isAssignableFrom(value::class.java)
        }

        fun isMap(value: Any): Boolean {
            return Map::class.java.isAssignableFrom(value::class.java)
        }

        fun getElementType(value: Any): Type {
            return value.javaClass
        }

        /**
         * Only the first element decides the type: listOf("a", 1) gives List<String>, and a list
         * whose first element is null gives List<Object> even when later elements are not null.
         */
        private fun getListAndElementType(value: Any): ParameterizedType {
            value as List<*>

            if (value.isEmpty()) {
                return newParameterizedType(List::class, Any::class)
            }

            val firstObject = value.firstOrNull()

            return if (firstObject != null) {
                newParameterizedType(List::class, firstObject::class)
            } else {
                newParameterizedType(List::class, Any::class)
            }
        }

        private fun getSetAndElementType(value: Any): ParameterizedType {
            value as Set<*>

            if (value.isEmpty()) {
                return newParameterizedType(Set::class, Any::class)
            }

            val firstObject = if (value is List<*>) {
                (value as? List<*>)?.firstOrNull()
            } else {
                value.firstOrNull()
            }

            return if (firstObject != null) {
                newParameterizedType(Set::class, firstObject::class)
            } else {
                newParameterizedType(Set::class, Any::class)
            }
        }

        private fun getMapAndElementType(value: Any): ParameterizedType {
            value as Map<*, *>

            if (value.isEmpty()) {
                return newParameterizedType(Map::class, Any::class, Any::class)
            }
            var firstObject: Map.Entry<*, *>? = null
            // The loop visits every entry and keeps the last one whose key and value are both
            // non-null, so mapOf("a" to null, "b" to "x") gives Map<String, String>; with no such
            // entry both arguments become Object.
            value.entries.forEach {
                if (it.key != null && it.value != null) {
                    firstObject = it
                }
            }

            return if (firstObject != null) {
                newParameterizedType(Map::class, (firstObject?.key ?: Any())::class, (firstObject?.value ?: Any())::class)
            } else {
                newParameterizedType(Map::class, Any::class, Any::class)
            }
        }

        /**
         * require throws IllegalArgumentException when no type argument is passed; each KClass is
         * passed on as its Java class, so (List::class, String::class) becomes List<String>.
         */
        fun newParameterizedType(
            rawType: KClass<*>,
            vararg typeArguments: KClass<*>,
        ): ParameterizedType {

            require(typeArguments.isNotEmpty()) {
                "Missing type arguments for $rawType"
            }
            val types = ArrayList<Type>()
            for (i in typeArguments) {
                types.add(i.java)
            }
            val javaRawClass: Class<*> = rawType.java
            return Types.newParameterizedType(javaRawClass, *types.toTypedArray())
        }

        /**
         * Same check as above, but this takes Java Types directly and records an enclosing owner
         * type for nested generic classes.
         */
        fun newParameterizedTypeWithOwner(
            ownerType: Type,
            rawType: Type,
            vararg typeArguments: Type,
        ): ParameterizedType {
            require(typeArguments.isNotEmpty()) {
                "Missing type arguments for $rawType"
            }
            return Types.newParameterizedTypeWithOwner(ownerType, rawType, *typeArguments)
        }

    }


}
