/*
 * Converts ProductOrderedData to and from JSON using Moshi's streaming reader and writer. The
 * constructor resolves one adapter per value type from the given Moshi, and all fields of that
 * type share it. fromJson collects each recognised key into a nullable local, then passes all
 * twenty locals to the constructor by name once the object closes. toJson writes the same twenty
 * keys back in declaration order. No field is required, so an empty object {} yields an instance
 * whose properties are all null.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProductOrderedDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProductOrderedData>() {
    /**
     * The indexes 0 to 19 returned by selectName follow this list, and the when-branches in
     * fromJson depend on that order. Adding a key means appending it here and adding a matching
     * branch and constructor argument.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "tracking_labels",
            "deal_id",
            "code",
            "current_price",
            "cost_price",
            "title",
            "status",
            "cover_image",
            "stock",
            "source",
            "favorite",
            "favorite_time",
            "tags",
            "best_price",
            "best_price_expire_time",
            "free_shipping",
            "best_voucher_id",
            "best_voucher_instance_id",
            "category_ids",
            "shop"
        )

    /**
     * Shared by tracking_labels, deal_id, code, title and cover_image, since all five have the
     * same type and no qualifier annotations.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "tracking_labels"
        )

    /**
     * The boxed Long type is requested so that a JSON null comes back as null. The adapter serves
     * current_price, cost_price, status, stock, source, favorite_time, best_price,
     * best_price_expire_time, best_voucher_id and best_voucher_instance_id.
     */
    private val longAdapter: JsonAdapter<Long?> =
        moshi.adapter(
            Long::class.javaObjectType,
            emptySet(),
            "current_price"
        )

    /**
     * Boxed Boolean for the same reason; used for favorite and free_shipping.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(
            Boolean::class.javaObjectType,
            emptySet(),
            "favorite"
        )

    /**
     * Built from a parameterized List<ProductTag> type so that Moshi can pick the element adapter
     * for the tag objects.
     */
    private val productTagsAdapter: JsonAdapter<List<ProductTag>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                ProductTag::class.java
            ),
            emptySet(),
            "tags"
        )

    /**
     * Types.arrayOf over boxed Long gives a Long[] adapter, which matches Kotlin's Array<Long>
     * rather than LongArray.
     */
    private val longArrayAdapter: JsonAdapter<Array<Long>?> =
        moshi.adapter(
            Types.arrayOf(
                Long::class.javaObjectType
            ),
            emptySet(),
            "category_ids"
        )

    private val productShopDataAdapter: JsonAdapter<ProductShopData?> =
        moshi.adapter(
            ProductShopData::class.java,
            emptySet(),
            "shop"
        )

    /**
     * Each local starts as null and is replaced only when its key appears, so absent keys and
     * explicit JSON nulls both end up as null properties.
     */
    override fun fromJson(reader: JsonReader): ProductOrderedData {
        var trackingLabels: String? = null
        var dealId: String? = null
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
        var categoryIds: Array<Long>? = null
        var shop: ProductShopData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unrecognised key returns -1 and its whole value is skipped, nested objects
            // included. For example, {"id":5,"stock":3} keeps only stock = 3. A repeated key keeps
            // the last value read.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> trackingLabels = stringAdapter.fromJson(reader)
                1 -> dealId = stringAdapter.fromJson(reader)
                2 -> code = stringAdapter.fromJson(reader)
                3 -> currentPrice = longAdapter.fromJson(reader)
                4 -> costPrice = longAdapter.fromJson(reader)
                5 -> title = stringAdapter.fromJson(reader)
                6 -> status = longAdapter.fromJson(reader)
                7 -> coverImage = stringAdapter.fromJson(reader)
                8 -> stock = longAdapter.fromJson(reader)
                9 -> source = longAdapter.fromJson(reader)
                10 -> favorite = booleanAdapter.fromJson(reader)
                11 -> favoriteTime = longAdapter.fromJson(reader)
                12 -> tags = productTagsAdapter.fromJson(reader)
                13 -> bestPrice = longAdapter.fromJson(reader)
                14 -> bestPriceExpireTime = longAdapter.fromJson(reader)
                15 -> freeShipping = booleanAdapter.fromJson(reader)
                16 -> bestVoucherId = longAdapter.fromJson(reader)
                17 -> bestVoucherInstanceId = longAdapter.fromJson(reader)
                18 -> categoryIds = longArrayAdapter.fromJson(reader)
                19 -> shop = productShopDataAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Named arguments tie each snake_case property to its camelCase local, so the mapping does
        // not depend on the order of the constructor parameters.
        return ProductOrderedData(
            tracking_labels = trackingLabels,
            deal_id = dealId,
            code = code,
            current_price = currentPrice,
            cost_price = costPrice,
            title = title,
            status = status,
            cover_image = coverImage,
            stock = stock,
            source = source,
            favorite = favorite,
            favorite_time = favoriteTime,
            tags = tags,
            best_price = bestPrice,
            best_price_expire_time = bestPriceExpireTime,
            free_shipping = freeShipping,
            best_voucher_id = bestVoucherId,
            best_voucher_instance_id = bestVoucherInstanceId,
            category_ids = categoryIds,
            shop = shop
        )
    }

    /**
     * Rejects a null value up front, because this adapter cannot encode null on its own.
     */
    override fun toJson(writer: JsonWriter, value: ProductOrderedData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the options table. Whether null properties appear
        // as explicit nulls depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("tracking_labels")
        stringAdapter.toJson(writer, value.tracking_labels)
        writer.name("deal_id")
        stringAdapter.toJson(writer, value.deal_id)
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.name("current_price")
        longAdapter.toJson(writer, value.current_price)
        writer.name("cost_price")
        longAdapter.toJson(writer, value.cost_price)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("status")
        longAdapter.toJson(writer, value.status)
        writer.name("cover_image")
        stringAdapter.toJson(writer, value.cover_image)
        writer.name("stock")
        longAdapter.toJson(writer, value.stock)
        writer.name("source")
        longAdapter.toJson(writer, value.source)
        writer.name("favorite")
        booleanAdapter.toJson(writer, value.favorite)
        writer.name("favorite_time")
        longAdapter.toJson(writer, value.favorite_time)
        writer.name("tags")
        productTagsAdapter.toJson(writer, value.tags)
        writer.name("best_price")
        longAdapter.toJson(writer, value.best_price)
        writer.name("best_price_expire_time")
        longAdapter.toJson(writer, value.best_price_expire_time)
        writer.name("free_shipping")
        booleanAdapter.toJson(writer, value.free_shipping)
        writer.name("best_voucher_id")
        longAdapter.toJson(writer, value.best_voucher_id)
        writer.name("best_voucher_instance_id")
        longAdapter.toJson(writer, value.best_voucher_instance_id)
        writer.name("category_ids")
        longArrayAdapter.toJson(writer, value.category_ids)
        writer.name("shop")
        productShopDataAdapter.toJson(writer, value.shop)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ProductOrderedData)"
    }
}
