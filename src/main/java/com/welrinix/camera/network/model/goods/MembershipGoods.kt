/*
 * Membership product that adds a name, a summary, a VIP day count and a VIP level to the shared
 * goods fields, and forwards every other argument unchanged to GoodsInfo.
 */
package com.welrinix.camera.network.model.goods

import com.google.gson.annotations.SerializedName

/**
 * The forwarded parameters have no annotations here, because Gson reads the inherited GoodsInfo
 * fields and takes their keys from there. The keys "name" and "summary" must stay distinct from
 * the parent's keys, since Gson rejects a hierarchy that declares the same JSON name twice. The
 * super call is positional, so its argument order must match GoodsInfo's constructor.
 */
class MembershipGoods(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("summary")
    val summary: String? = null,
    @SerializedName("vip_days")
    val vipDays: Int? = null,
    @SerializedName("vip_level")
    val vipLevel: Int? = null,
    price: Int? = null,
    priceText: String? = null,
    priceSummary: String? = null,
    originPrice: Int? = null,
    originPriceText: String? = null,
    originPriceSummary: String? = null,
    firstPrice: Int? = null,
    firstPriceText: String? = null,
    firstPriceSummary: String? = null,
    subscribe: Int? = null,
    subscribeSummary: String? = null,
    thirdGoodsId: String? = null,
    goodsName: String? = null,
    goodsSummary: String? = null,
    goodsId: String? = null,
    payWay: List<String>? = null,
    group: String? = null,
    goodsTag: GoodsTag? = null,
    displayIndex: Int? = null
) : GoodsInfo(
    price, priceText, priceSummary, originPrice, originPriceText, originPriceSummary,
    firstPrice, firstPriceText, firstPriceSummary, subscribe, subscribeSummary,
    thirdGoodsId, goodsName, goodsSummary, goodsId, payWay, group, goodsTag, displayIndex
)
