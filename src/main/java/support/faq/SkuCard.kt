/*
 * Builds product cards for FAQ steps, either from a UserInfo record through fromProduct or from
 * given fields through create. Both fill adminUrl themselves, picking the test or production admin
 * host by AppContextHolder.isTest() and keying it on the product code. Both return null instead of
 * throwing.
 */
package support.faq

import appcontext.AppContextHolder
import userinfo.UserInfo

class SkuCard(
    val name: String,
    /** Product code label, e.g. "Kode produk:" */
    val codeLabel: String,
    val code: String,

    /** Currency unit, e.g. "Rp" */
    val currency: String,

    val price: String,
    val selected: Boolean,
    /** Copy button text */
    val copyLabel: String,
    /** View text label */
    val viewLabel: String,
    /** Customer-facing product detail page URL */
    val detailUrl: String,
    val skuUrl: String,
    /** Admin product management link */
    val adminUrl: String
) {
    companion object {
        /**
         * Maps UserInfo getters onto card fields: the avatar URL becomes name, the phone becomes
         * code and keys the detail and admin links, the nickname becomes skuUrl, and the update
         * time becomes price. Fixed labels fill the rest, and selected starts false.
         */
        fun fromProduct(product: UserInfo?): SkuCard? = try {
            // The price groups the update time's digits in threes from the right with dots:
            // 1234567 reverses to 7654321, chunks to 765, 432 and 1, then joins and reverses back
            // to 1.234.567.
            SkuCard(
                product!!.getAvatarUrl()!!,
                "Kode produk:",//codeLabel,
                product.getPhone()!!,//code
                "Rp",//currency
                "${product.getUpdateTime()}".reversed().chunked(3).joinToString(".").reversed(),
                false,
                "salin",//salin
                "lihat",//view
                "${AppContextHolder.baseUrl()}/webapp/detail/${product.getPhone()!!}?from=faq&page_params=faq",
                product.getNickname()!!,
                if (AppContextHolder.isTest()) "https://test.admin.store.example/#/sku/list?product_code=${product.getPhone()}"
                else "https://admin.store.example/#/sku/list?product_code=${product.getPhone()}",
            )
        } catch (e: Throwable) {
            // Any null getter hits a !! check, and the exception ends up here as a null card.
            null
        }

        /**
         * Copies every given field unchanged and derives only adminUrl, from code.
         */
        fun create(
            name: String,
            codeLabel: String,
            code: String,
            currency: String,
            price: String,
            selected: Boolean,
            copyLabel: String,
            viewLabel: String,
            detailUrl: String,
            skuUrl: String,
        ): SkuCard? = try {
            SkuCard(
                name,
                codeLabel,
                code,
                currency,
                price,
                selected,
                copyLabel,
                viewLabel,
                detailUrl,
                skuUrl,
                if (AppContextHolder.isTest()) "https://test.admin.store.example/#/sku/list?product_code=${code}"
                else "https://admin.store.example/#/sku/list?product_code=${code}",
            )
        } catch (e: Throwable) {
            null
        }
    }
}
