/*
 * Runs background and UI work for RoliSubscribePopup through the popup's fields. Id 0 re-reads the
 * subscription for the popup's goods and returns that result. Id 1 downloads the goods list and
 * rebuilds the goods rows and pay ways. Any other id refreshes a pending order. The popup launches
 * ids 1 and 2 on its host's lifecycleScope, so the view updates after each withContext run back on
 * that scope's main dispatcher. The owner's items, goodsRows, selectedGoods and binding are read
 * and rewritten here.
 */
package com.welrinix.camera.pop

import android.widget.LinearLayout
import android.view.LayoutInflater
import com.mt.net.helper.getShowMessage
import com.welrinix.camera.R
import com.welrinix.camera.user.RoliSubscriptionSync
import com.welrinix.camera.user.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ralmero.DisplayUtils
import viewbinding.ItemRoliSubscribeGoodsBinding

// Three suspend tasks of the subscribe popup share this class, picked by switchId.
internal class LoadGoodsContinuation(
    private val owner: RoliSubscribePopup,
    private val switchId: Int
) {
    /**
     * Returns the refresh result for id 0, which PaymentCheckContinuation casts to Boolean, and
     * Unit for every other id.
     */
    suspend fun run(): Any {
        return when (switchId) {
            0 -> {
                // Goods handed to the popup take priority; the row the user picked is used only
                // when none was handed in.
                val goods = owner.goods ?: owner.selectedGoods
                val localInfo = UserManager.subscriptionInfo()
                RoliSubscriptionSync.refreshUserInfoAfterSubscription(goods, localInfo)
            }

            1 -> {
                val context = owner.activity
                val apiResponse = withContext(Dispatchers.IO) { RoliAccountCoroutine.fetchMembershipGoods() }
                if (apiResponse.isSuccess) {
                    // A null data list counts as empty. Rows are built in list order, so sorting
                    // by displayIndex fixes the order on screen.
                    val list = apiResponse.data.orEmpty()
                        .sortedBy { it.displayIndex }

                    val goodsRows = owner.goodsRows
                    val items = owner.items
                    val binding = owner.binding
                    // With no binding, the fetched list is discarded and items keep their old
                    // contents.
                    if (binding != null) {
                        val footerText = binding.footerText
                        val headerLayout = binding.headerLayout

                        // items and goodsRows are refilled in the same pass, so each row holds the
                        // goods at the same index.
                        items.clear()
                        items.addAll(list)

                        goodsRows.clear()

                        headerLayout.removeAllViews()

                        if (items.isNotEmpty()) {
                            // The default pick is the second item, or else the last one. With
                            // three items index 1 is chosen; with one item, getOrNull(1) is null
                            // and last() gives item 0.
                            owner.selectedGoods = items.getOrNull(1) ?: items.last()

                            items.forEachIndexed { index, goods ->
                                val itemBinding = ItemRoliSubscribeGoodsBinding
                                    .inflate(LayoutInflater.from(context), headerLayout, false)
                                val view = itemBinding.root
                                itemBinding.goodsTitleText.text = goods.name.orEmpty()
                                itemBinding.goodsSummaryText.text = goods.subscribeSummary.orEmpty()
                                itemBinding.goodsPriceText.text = goods.priceText.orEmpty()
                                itemBinding.goodsPeriodText.text = goods.priceSummary.orEmpty()
                                // A tap restyles every row and rebuilds the pay ways for the new
                                // goods. The current pay way stays selected if the new goods still
                                // offer it. The layout is then refreshed.
                                view.setOnClickListener {
                                    owner.selectedGoods = goods
                                    owner.updateGoodsSelection()
                                    owner.renderPayWays(RoliSubscribePopup.payWayOptions(owner.selectedGoods))
                                    owner.refreshLayout()
                                }
                                goodsRows.add(GoodsRowHolder(goods, itemBinding))

                                val params = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    DisplayUtils.dpToPx(context, 80)
                                ).apply {
                                    // Rows are 80dp tall with a 10dp gap, and the first row has no
                                    // top margin, so three rows take 80*3 + 10*2 = 260dp.
                                    topMargin = if (index == 0) 0 else DisplayUtils.dpToPx(context, 10)
                                }
                                headerLayout.addView(view, params)
                            }
                            // Full opacity marks the footer as active; the empty case below dims
                            // it to 0.45.
                            footerText.alpha = 1f
                            owner.updateGoodsSelection()
                            owner.renderPayWays(RoliSubscribePopup.payWayOptions(owner.selectedGoods))
                            owner.refreshLayout()
                        } else {
                            // An empty list swaps the rows for a message and passes no pay ways,
                            // which also clears selectedPayWay.
                            val emptyText = context.getString(R.string.subscribe_empty_goods)
                            owner.showLoadingText(emptyText)
                            footerText.alpha = 0.45f
                            owner.renderPayWays(emptyList())
                            owner.refreshLayout()
                        }
                    }
                    // Runs on every success path; refreshLayout returns at once when binding is
                    // null.
                    owner.refreshLayout()
                } else {
                    val fallbackText = context.getString(R.string.subscribe_load_failed)
                    // The response supplies the message when it can, with the load-failed text as
                    // the fallback.
                    owner.showLoadingText(apiResponse.getShowMessage(fallbackText))
                    owner.refreshLayout()
                }
                Unit
            }

            else -> {
                // The popup's callback runs only when the refresh reports true; false leaves the
                // popup as it is.
                val created = withContext(Dispatchers.IO) { RoliAccountCoroutine.refreshPendingOrder() }
                if (created) {
                    owner.callback()
                }
                Unit
            }
        }
    }
}
