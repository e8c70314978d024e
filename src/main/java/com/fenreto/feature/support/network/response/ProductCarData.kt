package com.fenreto.feature.support.network.response

import android.text.TextUtils
import com.squareup.moshi.JsonClass
import userinfo.UserInfo

/**
 * Every field is nullable, so a cart item with absent or null keys still parses.
 */
@JsonClass(generateAdapter = true)
data class ProductCarData(
	@get:JvmName("getProductId") val id: Long?,
	val code: String?,
	val title: String?,
	val cover_image: String?,
	val cost_price: Long?,
	val current_price: Long?,
	val status: Long?,
	val stock: Long?,
	val category_ids: Array<Long>?,
	val total_amount: Long?,
	val sku: ProductCartSku?,
	val cart_time: Long?,
	var best_price: Long?,
	val best_price_expire_time: Long?,
	val free_shipping: Boolean?,
	val best_voucher_id: Long?,
	val best_voucher_instance_id: Long?,
	val shop_data: ProductShopData?
) : UserInfo {

	override fun getId(): Long? = best_price

	// Prefers the SKU image, falls back to the product cover.
	override fun getNickname(): String? = if (TextUtils.isEmpty(sku?.image)) {
		cover_image
	} else {
		sku?.image
	}

	override fun getPhone() = code

	override fun getAvatarUrl() = title

	override fun getCreateTime(): Long? = best_price_expire_time

	override fun getDeleteTime(): Long? = current_price

	override fun getUpdateTime(): Long? = cost_price

	override fun isVerified() = free_shipping

	/**
	 * A null status counts as -1 and gives false; only positive values such as 1 or 2 give true.
	 */
	override fun isVip() = (status ?: -1L) > 0

	// True only for status 1 with no stock left.
	override fun isSoldOut(): Boolean = status == 1L && (stock ?: 0L) <= 0

	// Items are compared by their product code.
	override fun equals(other: Any?): Boolean {
		// A ProductCarData also matches the UserInfo branch first, and its phone getter returns
		// code, so either path compares codes.
		return when(other){
			is UserInfo -> other.getPhone() == this.code
			is ProductCarData -> other.code == this.code
			else -> super.equals(other)
		}
	}

	// Hashes by product code to stay consistent with equals.
	override fun hashCode(): Int = code?.hashCode() ?: 0
}
