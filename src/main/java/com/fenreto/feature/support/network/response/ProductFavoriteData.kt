/*
 * Describes one favorited product as parsed from JSON. It exposes the product through the UserInfo
 * interface by mapping each getter onto a product field.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonClass
import userinfo.UserInfo

@JsonClass(generateAdapter = true)
data class ProductFavoriteData(
    /**
     * 跟踪标签
     */
    val trackingLabels: String,    
    /**
     * 优惠id
     */
    val dealId: Long?,    
    /**
     * 编号
     */
    val code: String?,    
    /**
     * 当前价格
     */
    val currentPrice: Long?,    
    /**
     * 成本价格
     */
    val costPrice: Long?,    
    /**
     * 标题
     */
    val title: String?,    
    /**
     * 状态
     */
    val status: Long?,    
    /**
     * 封面图片
     */
    val coverImage: String?,    
    /**
     * 库存
     */
    val stock: Long?,    
    /**
     * 来源
     */
    val source: Long?,    
    /**
     * 收藏
     */
    val favorite: Boolean?,    
    /**
     * 收藏时间
     */
    val favoriteTime: Long?,    
    /**
     * 标签
     */
    val tags: List<ProductTag>?,    
    /**
     * 最优价格
     */
    val bestPrice: Long?,    
    /**
     * 最优价格过期时间
     */
    val bestPriceExpireTime: Long?,    
    /**
     * 是否免邮
     */
    val freeShipping: Boolean?,    
    /**
     * 最优代金券id
     */
    val bestVoucherId: Long?,    
    /**
     * 最优代金券实例id
     */
    val bestVoucherInstanceId: Long?,
    /**
     * 类目id
     */
    val categoryIds: List<Long>,
    /**
     * 是否存在sku
     */
    val existSku: Boolean?
) : UserInfo {
    /**
     * Each getter returns a product field directly: create time is bestPriceExpireTime, update
     * time is costPrice, delete time is currentPrice, id is bestPrice, avatar is title, nickname
     * is coverImage, phone is code, and verified is freeShipping.
     */
    override fun getCreateTime(): Long? = bestPriceExpireTime

    override fun getUpdateTime(): Long? = costPrice

    override fun getDeleteTime(): Long? = currentPrice

    /**
     * True only when status is exactly 1 and stock is at most zero, with a null stock counted as
     * 0. Status 1 with stock 3 gives false.
     */
    override fun isSoldOut(): Boolean? = status == 1L && (stock ?: 0) <= 0

    override fun isVerified(): Boolean? = freeShipping

    /**
     * A null status becomes -1 and yields false; status 2 yields true and status 0 yields false.
     */
    override fun isVip(): Boolean? = (status ?: -1) > 0

    override fun getId(): Long? = bestPrice

    override fun getAvatarUrl(): String? = title

    override fun getNickname(): String? = coverImage

    override fun getPhone(): String? = code
}
