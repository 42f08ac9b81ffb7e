/*
 * Describes one camera product as read from JSON, extending the goods model with camera-specific
 * metadata, preview images, feature flags and version bounds. Each property declared with val
 * carries a SerializedName key, so JSON names such as preview_size or is_support_live map onto the
 * camelCase properties. The price, subscription and goods parameters at the end are not stored by
 * this class. They are forwarded unchanged to the GoodsInfo constructor, so that parent type alone
 * decides how they are kept and exposed. Every parameter is nullable with a null default, so any
 * key missing from the payload stays null rather than failing.
 */
package com.welrinix.camera.network.model.camera

import com.google.gson.annotations.SerializedName
import com.welrinix.camera.network.model.goods.GoodsInfo
import com.welrinix.camera.network.model.goods.GoodsTag

/**
 * The GoodsInfo arguments are passed by position, so their order must match the parent
 * constructor's parameter order exactly; swapping two with the same type, such as priceText and
 * priceSummary, would still compile but store each value in the wrong field. Because this is a
 * plain class rather than a data class, it has no generated copy().
 */
class CameraGoods(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("code") val code: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("schema") val schema: String? = null,
    @SerializedName("summary") val summary: String? = null,
    @SerializedName("icon") val icon: String? = null,
    @SerializedName("previews") val previews: List<String>? = null,
    @SerializedName("preview_size") val previewSize: Float? = null,
    @SerializedName("background") val background: String? = null,
    @SerializedName("resource") val resource: String? = null,
    @SerializedName("version") val version: Int? = null,
    @SerializedName("free_type") val freeType: String? = null,
    @SerializedName("min_version") val minVersion: Int? = null,
    @SerializedName("max_version") val maxVersion: Int? = null,
    @SerializedName("client") val client: String? = null,
    @SerializedName("is_polaroid") val isPolaroid: Boolean? = null,

    @SerializedName("is_support_live") val isSupportLive: Boolean? = null,
    @SerializedName("is_support_market_unlock") val isSupportMarketUnlock: Boolean? = null,
    @SerializedName("is_support_shown_market") val isSupportShownMarket: Boolean? = null,
    @SerializedName("is_support_time_watermark") val isSupportTimeWatermark: Boolean? = null,
    @SerializedName("is_support_auto_crop") val isSupportAutoCrop: Boolean? = null,
    @SerializedName("scale_type") val scaleType: String? = null,
    @SerializedName("support_scale_type") val supportScaleType: List<String>? = null,
    @SerializedName("category") val category: List<GoodsTag>? = null,
    @SerializedName("tags") val tags: List<GoodsTag>? = null,
    @SerializedName("trial_times") val trialTimes: Int? = null,
    @SerializedName("tips") val tips: String? = null,
    @SerializedName("preview_v2") val previewV2: List<PreviewDiffImage>? = null,
    @SerializedName("trial_period") val trialPeriod: String? = null,
    @SerializedName("parent") val parent: String? = null,
    @SerializedName("extra") val extra: String? = null,
    @SerializedName("compact_code") val compactCode: String? = null,
    @SerializedName("goods_code") val goodsCode: String? = null,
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
    price,
    priceText,
    priceSummary,
    originPrice,
    originPriceText,
    originPriceSummary,
    firstPrice,
    firstPriceText,
    firstPriceSummary,
    subscribe,
    subscribeSummary,
    thirdGoodsId,
    goodsName,
    goodsSummary,
    goodsId,
    payWay,
    group,
    goodsTag,
    displayIndex
)
