/*
 * Product record from an ordered-products response, with every field nullable so that partial JSON
 * still parses. It also implements UserInfo, and each UserInfo getter returns a value taken from
 * one of these fields.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonClass
import userinfo.UserInfo

@JsonClass(generateAdapter = true)
data class ProductOrderedData(
    val tracking_labels: String?,
    val deal_id: String?,
    val code: String?,
    val current_price: Long?,
    val cost_price: Long?,
    val title: String?,
    val status: Long?,
    val cover_image: String?,
    val stock: Long?,
    val source: Long?,
    val favorite: Boolean?,
    val favorite_time: Long?,
    val tags: List<ProductTag>?,
    val best_price: Long?,
    val best_price_expire_time: Long?,
    val free_shipping: Boolean?,
    val best_voucher_id: Long?,
    val best_voucher_instance_id: Long?,
    val category_ids: Array<Long>?,
    val shop: ProductShopData?
) : UserInfo {
    override fun getId(): Long? {
        return best_price;
    }

    override fun getCreateTime(): Long? {
        return best_price_expire_time
    }

    override fun getUpdateTime(): Long? {
        return cost_price
    }

    override fun getDeleteTime(): Long? {
        return current_price
    }

    override fun getAvatarUrl(): String? {
        return title
    }

    override fun getNickname(): String? {
        return cover_image
    }

    override fun getPhone(): String? {
        return code
    }

    /**
     * True only when status is exactly 1 and stock is zero or below. A missing stock counts as 0,
     * so status 1 with stock null gives true, while status 2 with stock 0 gives false.
     */
    override fun isSoldOut(): Boolean? {
        return status == 1L && (stock ?: 0L) <= 0
    }

    /**
     * A null status is treated as -1, so the result is false rather than null; status 3 gives true
     * and status 0 gives false.
     */
    override fun isVip(): Boolean? {
        return (status ?: -1L) > 0
    }

    override fun isVerified(): Boolean? {
        return free_shipping
    }
}
