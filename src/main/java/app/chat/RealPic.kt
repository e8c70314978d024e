/*
 * Holds a real-picture product card as ten strings and rebuilds it from a message's JSON.
 */
package app.chat

import org.json.JSONObject

/**
 * The real-picture product card of a chat message: each id with its label, the view button text
 * and link, and the product image. fromJson reads the keys Message2.toJson writes.
 */
class RealPic(
    val title: String,
    val viewBtn: String,
    val targetUrl: String,
    val imageUrl: String,
    val productId: String,
    val productDesc: String,
    val orderId: String,
    val orderDesc: String,
    val resellerId: String,
    val resellerDesc: String
) {
    companion object {
        /**
         * optString yields an empty string for a missing or null key, so every field is non-null
         * and a card stored without a key reads back as empty instead of failing.
         */
        fun fromJson(json: JSONObject): RealPic = RealPic(
            json.optString("real_pic_title"),
            json.optString("real_pic_view_btn"),
            json.optString("real_pic_target_url"),
            json.optString("real_pic_image_url"),
            json.optString("real_pic_product_id"),
            json.optString("real_pic_product_desc"),
            json.optString("real_pic_order_id"),
            json.optString("real_pic_order_desc"),
            json.optString("real_pic_reseller_id"),
            json.optString("real_pic_reseller_desc")
        )
    }
}
