package com.fenreto.feature.support.network.response

import ng.l_2
import ng.o_2
import ng.t_2
import ng.w_2
import ng.z_2
import sh.p_2

class ProductOrderedDataListJsonAdapter(
    moshi: w_2
) : l_2<ProductOrderedDataList>() {
    /**
     * The order here must match the when branches 0 to 2 in fromJson.
     */
    private val options: o_2.a_2 = o_2.a_2.a(
        "tracking_page_uuid",
        "next_page_id",
        "items"
    )

    private val stringAdapter: l_2<String?> = moshi.d(
        String::class.java, p_2.f, "tracking_page_uuid"
    )

    private val productOrderedDataArrayAdapter: l_2<List<ProductOrderedData>> = moshi.d(
        z_2.e(
            List::class.java,
            ProductOrderedData::class.java
        ), p_2.f, "items"
    )

    /**
     * Nothing is required here. A missing key leaves its property null, and a repeated key keeps
     * its last value.
     */
    override fun fromJson(reader: o_2): ProductOrderedDataList {
        var trackingPageUuid: String? = null
        var nextPageId: String? = null
        var items: List<ProductOrderedData>? = null
        reader.b()
        while (reader.f()) {
            when (reader.r(options)) {
                -1 -> {
                    reader.v()
                    reader.C()
                }
                0 -> trackingPageUuid = stringAdapter.fromJson(reader)
                1 -> nextPageId = stringAdapter.fromJson(reader)
                2 -> items = productOrderedDataArrayAdapter.fromJson(reader)
            }
        }
        reader.d()
        return ProductOrderedDataList(
            tracking_page_uuid = trackingPageUuid,
            next_page_id = nextPageId,
            items = items
        )
    }

    /**
     * A null value always throws, so it must be wrapped as the message says to write null.
     */
    override fun toJson(writer: t_2, value: ProductOrderedDataList?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All three keys are always written, in options order.
        writer.b()
        writer.g("tracking_page_uuid")
        stringAdapter.toJson(writer, value.tracking_page_uuid)
        writer.g("next_page_id")
        stringAdapter.toJson(writer, value.next_page_id)
        writer.g("items")
        productOrderedDataArrayAdapter.toJson(writer, value.items)
        writer.e()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ProductOrderedDataList)"
    }
}
