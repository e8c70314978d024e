package product.api

import com.fenreto.feature.support.network.response.ProductCartListExpression
import com.fenreto.feature.support.network.response.ProductDetailExpression
import com.fenreto.feature.support.network.response.ProductFavoriteListExpression
import com.fenreto.feature.support.network.response.ProductOrderedListExpression
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The user's products: cart, saved and ordered, and one product's detail. Paths start with a
 * slash, so they resolve from the host root.
 */
interface ProductApi {
    // the whole cart, grouped by shop
    @GET("/api/v1/cart")
    fun getCartProducts(): Call<ProductCartListExpression>

    // one page (from 1) of saved products
    @GET("/api/v1/favorites")
    fun getSavedProducts(@Query("page") page: String): Call<ProductFavoriteListExpression>

    // one page of ordered products; a null page id asks for the first page
    @GET("/api/v1/products/ordered")
    fun getOrderedProducts(@Query("next_page_id") nextPageId: String?): Call<ProductOrderedListExpression>

    // one product by its id
    @GET("/api/v1/products/{product_id}")
    fun getDetail(@Path("product_id") productId: String): Call<ProductDetailExpression>
}
