/*
 * Converts ProductFavoriteData to and from a JSON object whose keys are the snake_case forms of
 * its twenty properties. Adapters are obtained from Moshi once per adapter instance and are shared
 * across properties of the same type. One Long adapter serves every Long field, and one nullable
 * String adapter serves code, title and cover_image. fromJson gathers each key into a local, then
 * checks the two required properties, tracking_labels and category_ids, before calling the
 * constructor. toJson emits all twenty keys in the order of the options table.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProductFavoriteDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProductFavoriteData>() {

    /**
     * The position in this list equals the index selectName returns, so the numbers in fromJson's
     * when must follow this order; for example, 18 is category_ids and 19 is exist_sku.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "tracking_labels", "deal_id", "code", "current_price", "cost_price", "title", "status",
        "cover_image", "stock", "source", "favorite", "favorite_time", "tags", "best_price",
        "best_price_expire_time", "free_shipping", "best_voucher_id", "best_voucher_instance_id",
        "category_ids", "exist_sku"
    )

    /**
     * Only trackingLabels uses this non-null String adapter; the nullable String fields go through
     * codeAdapter below.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "tracking_labels"
    )

    /**
     * Asking for Long's boxed type gives a nullable adapter, so a JSON null becomes a null
     * property rather than an error.
     */
    private val longAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(), "deal_id"
    )

    private val codeAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "code"
    )

    /**
     * Shared by favorite, free_shipping and exist_sku.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(), "favorite"
    )

    /**
     * Types.newParameterizedType builds List<ProductTag>, so Moshi resolves the element adapter
     * for the tag objects.
     */
    private val tagsAdapter: JsonAdapter<List<ProductTag>?> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            ProductTag::class.java
        ),
        emptySet(), "tags"
    )

    /**
     * The resolved adapter reads a JSON array of numbers into List<Long>; fromJson treats the list
     * itself as required.
     */
    private val categoryIdsAdapter: JsonAdapter<List<Long>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            Long::class.javaObjectType
        ),
        emptySet(), "category_ids"
    )


    /**
     * Expects the reader at the start of an object. Every local starts null and is filled when its
     * key appears, so a key repeated later in the object overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): ProductFavoriteData {
        reader.beginObject()
        var trackingLabels: String? = null
        var dealId: Long? = null
        var code: String? = null
        var currentPrice: Long? = null
        var costPrice: Long? = null
        var title: String? = null
        var status: Long? = null
        var coverImage: String? = null
        var stock: Long? = null
        var source: Long? = null
        var favorite: Boolean? = null
        var favoriteTime: Long? = null
        var tags: List<ProductTag>? = null
        var bestPrice: Long? = null
        var bestPriceExpireTime: Long? = null
        var freeShipping: Boolean? = null
        var bestVoucherId: Long? = null
        var bestVoucherInstanceId: Long? = null
        var categoryIds: List<Long>? = null
        var existSku: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present but null tracking_labels fails here with a JsonDataException naming
                // the key; an absent one fails after the loop instead.
                0 -> trackingLabels = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("tracking_labels", "tracking_labels", reader)

                1 -> dealId = longAdapter.fromJson(reader)
                2 -> code = codeAdapter.fromJson(reader)
                3 -> currentPrice = longAdapter.fromJson(reader)
                4 -> costPrice = longAdapter.fromJson(reader)
                5 -> title = codeAdapter.fromJson(reader)
                6 -> status = longAdapter.fromJson(reader)
                7 -> coverImage = codeAdapter.fromJson(reader)
                8 -> stock = longAdapter.fromJson(reader)
                9 -> source = longAdapter.fromJson(reader)
                10 -> favorite = booleanAdapter.fromJson(reader)
                11 -> favoriteTime = longAdapter.fromJson(reader)
                12 -> tags = tagsAdapter.fromJson(reader)
                13 -> bestPrice = longAdapter.fromJson(reader)
                14 -> bestPriceExpireTime = longAdapter.fromJson(reader)
                15 -> freeShipping = booleanAdapter.fromJson(reader)
                16 -> bestVoucherId = longAdapter.fromJson(reader)
                17 -> bestVoucherInstanceId = longAdapter.fromJson(reader)
                // This uses the same two-stage check as tracking_labels: an explicit null throws
                // now, and a missing key throws at construction. An empty array passes and gives
                // an empty list.
                18 -> categoryIds = categoryIdsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("category_ids", "category_ids", reader)

                19 -> existSku = booleanAdapter.fromJson(reader)
                else -> {
                    // Unknown keys are skipped whole, including nested objects or arrays, so extra
                    // fields do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only tracking_labels and category_ids can fail here; every other property accepts a
        // missing key as null.
        return ProductFavoriteData(
            trackingLabels = trackingLabels ?: throw
                    Util.missingProperty("tracking_labels", "tracking_labels", reader),
            dealId = dealId,
            code = code,
            currentPrice = currentPrice,
            costPrice = costPrice,
            title = title,
            status = status,
            coverImage = coverImage,
            stock = stock,
            source = source,
            favorite = favorite,
            favoriteTime = favoriteTime,
            tags = tags,
            bestPrice = bestPrice,
            bestPriceExpireTime = bestPriceExpireTime,
            freeShipping = freeShipping,
            bestVoucherId = bestVoucherId,
            bestVoucherInstanceId = bestVoucherInstanceId,
            categoryIds = categoryIds ?: throw
                    Util.missingProperty("category_ids", "category_ids", reader),
            existSku = existSku
        )
    }

    override fun toJson(writer: JsonWriter, value: ProductFavoriteData?) {
        // Refuses a null value; callers that want null output must wrap the adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null properties are handed to their adapters as null, so whether those keys appear in
        // the output depends on the writer's null-serialization setting.
        writer.beginObject()
        writer.name("tracking_labels")
        stringAdapter.toJson(writer, value?.trackingLabels)
        writer.name("deal_id")
        longAdapter.toJson(writer, value?.dealId)
        writer.name("code")
        codeAdapter.toJson(writer, value?.code)
        writer.name("current_price")
        longAdapter.toJson(writer, value?.currentPrice)
        writer.name("cost_price")
        longAdapter.toJson(writer, value?.costPrice)
        writer.name("title")
        codeAdapter.toJson(writer, value?.title)
        writer.name("status")
        longAdapter.toJson(writer, value?.status)
        writer.name("cover_image")
        codeAdapter.toJson(writer, value?.coverImage)
        writer.name("stock")
        longAdapter.toJson(writer, value?.stock)
        writer.name("source")
        longAdapter.toJson(writer, value?.source)
        writer.name("favorite")
        booleanAdapter.toJson(writer, value?.favorite)
        writer.name("favorite_time")
        longAdapter.toJson(writer, value?.favoriteTime)
        writer.name("tags")
        tagsAdapter.toJson(writer, value?.tags)
        writer.name("best_price")
        longAdapter.toJson(writer, value?.bestPrice)
        writer.name("best_price_expire_time")
        longAdapter.toJson(writer, value?.bestPriceExpireTime)
        writer.name("free_shipping")
        booleanAdapter.toJson(writer, value?.freeShipping)
        writer.name("best_voucher_id")
        longAdapter.toJson(writer, value?.bestVoucherId)
        writer.name("best_voucher_instance_id")
        longAdapter.toJson(writer, value?.bestVoucherInstanceId)
        writer.name("category_ids")
        categoryIdsAdapter.toJson(writer, value?.categoryIds)
        writer.name("exist_sku")
        booleanAdapter.toJson(writer, value?.existSku)
        writer.endObject()
    }


    /**
     * Returns "GeneratedJsonAdapter(ProductFavoriteData)"; 51 is only the builder's initial
     * capacity.
     */
    override fun toString(): String {
        return buildString(51) {
            append("GeneratedJsonAdapter")
            append('(')
            append("ProductFavoriteData")
            append(')')
        }
    }
}
