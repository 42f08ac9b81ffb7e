/*
 * Describes one purchasable item as read from snake_case JSON keys, with every field nullable and
 * defaulting to null, so a missing key simply leaves it unset. Prices come in three tiers
 * (current, origin and first), each as a number plus display text and a summary. Alongside them
 * sit subscription data, identifiers, accepted pay ways, a group, an optional styled tag and a
 * display index.
 */
package com.welrinix.camera.network.model.goods

import com.google.gson.annotations.SerializedName

/**
 * Kept open so MembershipGoods can add its own fields and pass the shared ones up through this
 * constructor.
 */
open class GoodsInfo(
    @SerializedName("price")
    val price: Int? = null,
    @SerializedName("price_text")
    val priceText: String? = null,
    @SerializedName("price_summary")
    val priceSummary: String? = null,
    @SerializedName("origin_price")
    val originPrice: Int? = null,
    @SerializedName("origin_price_text")
    val originPriceText: String? = null,
    @SerializedName("origin_price_summary")
    val originPriceSummary: String? = null,
    @SerializedName("first_price")
    val firstPrice: Int? = null,
    @SerializedName("first_price_text")
    val firstPriceText: String? = null,
    @SerializedName("first_price_summary")
    val firstPriceSummary: String? = null,
    @SerializedName("subscribe")
    val subscribe: Int? = null,
    @SerializedName("subscribe_summary")
    val subscribeSummary: String? = null,
    @SerializedName("third_goods_id")
    val thirdGoodsId: String? = null,
    @SerializedName("goods_name")
    val goodsName: String? = null,
    @SerializedName("goods_summary")
    val goodsSummary: String? = null,
    @SerializedName("goods_id")
    val goodsId: String? = null,
    @SerializedName("pay_way")
    val payWay: List<String>? = null,
    @SerializedName("group")
    val group: String? = null,
    @SerializedName("goods_tag")
    val goodsTag: GoodsTag? = null,
    @SerializedName("display_index")
    val displayIndex: Int? = null
)
