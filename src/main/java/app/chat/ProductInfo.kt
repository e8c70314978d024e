/*
 * Parses a product card from JSON into a ProductInfo whose private constructor can only be reached
 * through create. fromJson copies each key as a string, with missing ones read as empty text, and
 * create accepts the result only when product_id is not blank.
 */
package app.chat

import org.json.JSONObject

class ProductInfo private constructor(
    val serviceUrl: String,
    val targetUrl: String,
    val productTitle: String,
    val productId: String,
    val productIdDesc: String,
    val productPrice: String,
    val productPriceDesc: String,
    val productIconUrl: String,
    val copyBtnShow: Boolean,
    val copyBtnText: String,
    val viewBtnText: String,
) {
    companion object {

        fun create(
            serviceUrl: String,
            targetUrl: String,
            productTitle: String,
            productId: String,
            productIdDesc: String,
            productPrice: String,
            productPriceDesc: String,
            productIconUrl: String,
            copyBtnShow: Boolean,
            copyBtnText: String,
            viewBtnText: String
        ): ProductInfo? {
            // productId is the only field validated; every other string may be empty, including
            // the URLs and button texts.
            if (productId.isBlank()) {
                return null
            }
            return ProductInfo(
                serviceUrl,
                targetUrl,
                productTitle,
                productId,
                productIdDesc,
                productPrice,
                productPriceDesc,
                productIconUrl,
                copyBtnShow,
                copyBtnText,
                viewBtnText
            )
        }

        fun fromJson(jsonObj: JSONObject): ProductInfo? {
            // optString returns "" for a missing key, so absent fields never make this method
            // fail; only a blank product_id makes the result null.
            val targetUrl = jsonObj.optString("product_url")
            val serviceUrl = jsonObj.optString("product_service_url")
            val productTitle = jsonObj.optString("product_title")
            val productId = jsonObj.optString("product_id")
            val productIdDesc = jsonObj.optString("product_id_desc")
            val productPrice = jsonObj.optString("product_price")
            val productPriceDesc = jsonObj.optString("product_price_desc")
            val productIconUrl = jsonObj.optString("product_icon_url")
            // Defaults to true when the key is missing or cannot be read as a boolean, so the copy
            // button is shown unless the JSON turns it off.
            val copyBtnShow = jsonObj.optBoolean("product_copy_show", true)
            val copyBtnText = jsonObj.optString("product_copy_text")
            val viewBtnText = jsonObj.optString("product_view_text")
            return create(
                serviceUrl = serviceUrl,
                targetUrl = targetUrl,
                productTitle = productTitle,
                productId = productId,
                productIdDesc = productIdDesc,
                productPrice = productPrice,
                productPriceDesc = productPriceDesc,
                productIconUrl = productIconUrl,
                copyBtnShow = copyBtnShow,
                copyBtnText = copyBtnText,
                viewBtnText = viewBtnText
            )
        }
    }
}
