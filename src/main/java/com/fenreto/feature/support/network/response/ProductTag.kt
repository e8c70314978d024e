/*
 * A tag with an id, a name and a color, all nullable; the class is Java-serializable.
 */
package com.fenreto.feature.support.network.response

import java.io.Serializable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProductTag(
    val id: Long?,
    val name: String?,
    val color: String?
) : Serializable
