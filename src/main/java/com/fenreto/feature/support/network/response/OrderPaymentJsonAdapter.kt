/*
 * Converts OrderPayment to and from a JSON object with the snake_case keys expired_time, paid_at
 * and sub_payment_url. Reading matches each key against a prebuilt options table and hands the
 * value to a shared Long or String adapter. The data class is built only once the object closes.
 * Writing emits all three keys in fixed order and leaves null handling to those delegate adapters
 * and the writer.
 */
package com.fenreto.feature.support.network.response

import java.util.Objects
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class OrderPaymentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OrderPayment>() {

    /**
     * selectName returns the position in this table, so the order must match the when branches in
     * fromJson: 0 expired_time, 1 paid_at, 2 sub_payment_url.
     */
    val options: JsonReader.Options = JsonReader.Options.of("expired_time", "paid_at", "sub_payment_url")

    /**
     * javaObjectType asks for boxed java.lang.Long so a JSON null can be held; one adapter serves
     * both timestamps.
     */
    val longAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "expired_time")

    val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "sub_payment_url")

    override fun toString(): String = "GeneratedJsonAdapter(OrderPayment)"

    override fun fromJson(reader: JsonReader): OrderPayment? {
        reader.beginObject()
        var expiredTime: Long? = null
        var paidAt: Long? = null
        var subPaymentUrl: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unlisted key must have both its name and value skipped so the reader sits
                    // at the next key.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> expiredTime = longAdapter.fromJson(reader)
                1 -> paidAt = longAdapter.fromJson(reader)
                2 -> subPaymentUrl = stringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Keys absent from the JSON stay null, e.g. {"paid_at": 5} gives expiredTime null, paidAt
        // 5, subPaymentUrl null.
        return OrderPayment(expiredTime = expiredTime, paidAt = paidAt, subPaymentUrl = subPaymentUrl)
    }

    override fun toJson(writer: JsonWriter, value: OrderPayment?) {
        // A null OrderPayment throws here; callers wanting null output wrap this adapter with
        // nullSafe().
        val value_ = Objects.requireNonNull(value, "value_ was null! Wrap in .nullSafe() to write nullable values.")!!
        writer.beginObject()
        writer.name("expired_time")
        longAdapter.toJson(writer, value_.expiredTime)
        writer.name("paid_at")
        longAdapter.toJson(writer, value_.paidAt)
        writer.name("sub_payment_url")
        stringAdapter.toJson(writer, value_.subPaymentUrl)
        writer.endObject()
    }
}
