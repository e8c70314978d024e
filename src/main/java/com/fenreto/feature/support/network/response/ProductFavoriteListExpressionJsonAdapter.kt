package com.fenreto.feature.support.network.response

import ng.l_2
import ng.o_2
import ng.t_2
import ng.w_2
import og.c_2
import sh.p_2

class ProductFavoriteListExpressionJsonAdapter(
    moshi: w_2
) : l_2<ProductFavoriteListExpression>() {

    /**
     * Each name's position here is the index its when branch in fromJson matches, so keep the two
     * in step.
     */
    private val options: o_2.a_2 = o_2.a_2.a("code", "success", "msg", "data")

    private val codeAdapter: l_2<Int> = moshi.d(Int::class.java, p_2.f, "code")

    private val booleanAdapter: l_2<Boolean?> = moshi.d(
        Boolean::class.javaObjectType,
        p_2.f,
        "success"
    )

    private val stringAdapter: l_2<String?> = moshi.d(
        String::class.java,
        p_2.f,
        "msg"
    )

    private val productFavoriteDataListAdapter: l_2<ProductFavoriteDataList?> =
        moshi.d(
            ProductFavoriteDataList::class.java,
            p_2.f,
            "data"
        )

    override fun fromJson(reader: o_2): ProductFavoriteListExpression {
        var code: Int? = null
        var success: Boolean? = null
        var msg: String? = null
        var data: ProductFavoriteDataList? = null
        reader.b()
        while (reader.f()) {
            when (reader.r(options)) {
                -1 -> {
                    reader.v()
                    reader.C()
                }
                // A code key present with a null value throws at once.
                0 -> code = codeAdapter.fromJson(reader)
                    ?: throw c_2.l("code", "code", reader)
                1 -> success = booleanAdapter.fromJson(reader)
                2 -> msg = stringAdapter.fromJson(reader)
                3 -> data = productFavoriteDataListAdapter.fromJson(reader)
            }
        }
        reader.d()
        // An absent code key throws after the whole object is read. The other three stay null when
        // absent.
        if (code == null) {
            throw c_2.f("code", "code", reader)
        }
        return ProductFavoriteListExpression(code, success, msg, data)
    }

    /**
     * A null value always throws, and writing one needs the wrapping the message names.
     */
    override fun toJson(writer: t_2, value: ProductFavoriteListExpression?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.b()
        writer.g("code")
        codeAdapter.toJson(writer, value.code)
        writer.g("success")
        booleanAdapter.toJson(writer, value.success)
        writer.g("msg")
        stringAdapter.toJson(writer, value.msg)
        writer.g("data")
        productFavoriteDataListAdapter.toJson(writer, value.data)
        writer.e()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ProductFavoriteListExpression)"
    }
}
