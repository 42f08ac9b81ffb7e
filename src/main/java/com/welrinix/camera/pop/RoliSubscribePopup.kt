/*
 * Shows the membership purchase sheet. createContentView builds the binding, onAfterShow shows a
 * loading message and starts the goods load, and the user then picks a goods row and a pay way.
 * LoadGoodsContinuation fills items and goodsRows and calls back into updateGoodsSelection,
 * renderPayWays, showLoadingText and refreshLayout, which all share the selection fields. After
 * payment, onPayResult starts PaymentCheckContinuation, which polls checkOrderStatus and, once the
 * order is paid, runs callback and closes the popup. renderPayWays, showLoadingText and
 * refreshLayout return early while binding is null.
 */
package com.welrinix.camera.pop

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.BaseActivity
import app.common.ToastHelper
import ui.binding.ScrollPanelBinding
import cdp.platform.core.socials.SocialsPlatform
import cdp.platform.core.socials.model.PayState
import androidx.viewbinding.ViewBindings
import com.bramelio.plugin.api.BramelioPlugin
import com.welrinix.camera.R
import com.welrinix.camera.network.model.goods.MembershipGoods
import com.welrinix.camera.network.model.order.PayResponse
import com.welrinix.camera.user.RoliSubscriptionSync
import com.welrinix.camera.user.UserManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import net.ralmero.DisplayUtils
import widget.GradientStrokeDrawable

class RoliSubscribePopup(
    val host: BaseActivity<*>,
    val callback: () -> Any,
) : BasePopup(host) {

    /**
     * Stays null until createContentView has found every required child view.
     */
    @JvmField
    var binding: ScrollPanelBinding? = null
    /**
     * Goods handed in for the purchase. The subscription refresh prefers it to selectedGoods, and
     * it is reset to null after a confirmed payment.
     */
    var goods: MembershipGoods? = null
    /**
     * The goods the user picked; rows compare their own goods against it with ==.
     */
    @JvmField
    var selectedGoods: MembershipGoods? = null
    /**
     * Filled by the goods load in displayIndex order, one row per item in goodsRows.
     * showLoadingText clears goodsRows but not items.
     */
    val items = ArrayList<MembershipGoods>()
    val goodsRows = ArrayList<GoodsRowHolder>()
    @JvmField
    var selectedPayWay: PayWayOption? = null
    /**
     * Starts true; createContentView copies it into the binding's selected state.
     */
    @JvmField
    var agreementChecked: Boolean = true
    /**
     * Built on first access with no locking, so it should be read from one thread only.
     */
    val pendingTask = lazy(LazyThreadSafetyMode.NONE) { LazyValueSupplier(0, this).invoke() as BramelioPlugin }

    override fun createContentView(): View {
        val view =
            activity.layoutInflater.inflate(
                R.layout.popup_roli_subscribe,
                null,
                false,
            )
        // 记录当前校验的控件 ID，缺失时用于报错
        var missingId = R.id.comparisonContainer
        // The do/while(false) with a labeled break acts as a jump. Each lookup sets missingId
        // before it runs, so the first null breaks out and the throw below names exactly that
        // view. Some views are only checked for presence and never kept.
        bind@ do {
            if ((ViewBindings.findChildViewById<View>(view, R.id.comparisonContainer) as ImageView?) == null) break@bind
            missingId = R.id.dragHandle
            val dragHandle = ViewBindings.findChildViewById<View>(view, R.id.dragHandle) ?: break@bind
            missingId = R.id.goodsContainer
            val goodsContainer = (ViewBindings.findChildViewById<View>(view, R.id.goodsContainer) as LinearLayout?) ?: break@bind
            missingId = R.id.loadingText
            val loadingText = (ViewBindings.findChildViewById<View>(view, R.id.loadingText) as TextView?) ?: break@bind
            missingId = R.id.payWaysContainer
            val payWaysContainer = (ViewBindings.findChildViewById<View>(view, R.id.payWaysContainer) as LinearLayout?) ?: break@bind
            missingId = R.id.subscribeAgreementCheck
            val agreementCheck = (ViewBindings.findChildViewById<View>(view, R.id.subscribeAgreementCheck) as ImageView?) ?: break@bind
            missingId = R.id.subscribeAgreementLink
            val agreementLink = (ViewBindings.findChildViewById<View>(view, R.id.subscribeAgreementLink) as TextView?) ?: break@bind
            missingId = R.id.subscribeAgreementPrefix
            if ((ViewBindings.findChildViewById<View>(view, R.id.subscribeAgreementPrefix) as TextView?) == null) break@bind
            missingId = R.id.subscribeAgreementRow
            val agreementRow = (ViewBindings.findChildViewById<View>(view, R.id.subscribeAgreementRow) as LinearLayout?) ?: break@bind
            missingId = R.id.subscribeBottomBar
            val bottomBar = (ViewBindings.findChildViewById<View>(view, R.id.subscribeBottomBar) as LinearLayout?) ?: break@bind
            // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
            val root = view as LinearLayout
            missingId = R.id.subscribeScrollContent
            if ((ViewBindings.findChildViewById<View>(view, R.id.subscribeScrollContent) as LinearLayout?) == null) break@bind
            missingId = R.id.subscribeScrollView
            val scrollView = (ViewBindings.findChildViewById<View>(view, R.id.subscribeScrollView) as ScrollView?) ?: break@bind
            missingId = R.id.subscribeTitleRow
            if ((ViewBindings.findChildViewById<View>(view, R.id.subscribeTitleRow) as LinearLayout?) == null) break@bind
            missingId = R.id.subscribeTopSafeArea
            val topSafeArea = (ViewBindings.findChildViewById<View>(view, R.id.subscribeTopSafeArea) as FrameLayout?) ?: break@bind
            missingId = R.id.unlockButton
            val unlockButton = (ViewBindings.findChildViewById<View>(view, R.id.unlockButton) as TextView?) ?: break@bind
            missingId = R.id.unlockTitleText
            if ((ViewBindings.findChildViewById<View>(view, R.id.unlockTitleText) as TextView?) == null) break@bind
            this.binding =
                ScrollPanelBinding(
                    root,
                    dragHandle,
                    goodsContainer,
                    loadingText,
                    payWaysContainer,
                    agreementCheck,
                    agreementLink,
                    agreementRow,
                    bottomBar,
                    scrollView,
                    topSafeArea,
                    unlockButton,
                )
            root.isClickable = true
            // Each of the three listeners is given its own id: 0, 1 or 2.
            unlockButton.setOnClickListener(SubscribeClickListener(this, 0))
            agreementRow.setOnClickListener(SubscribeClickListener(this, 1))
            agreementLink.setOnClickListener(SubscribeClickListener(this, 2))
            binding?.itemIcon?.isSelected = this.agreementChecked
            // Deferred until after the first layout pass. refreshLayout then posts its own task,
            // so that work runs one queue turn later still.
            root.post(
                object :
                    Runnable {
                    override fun run() {
                        refreshLayout()
                    }
                },
            )
            return root
        } while (false)
        // Reached only through a break, that is, when a lookup came back null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onAfterShow() {
        // Only signed-in users get the pending-order check (task 2).
        val loggedIn = UserManager.isLoggedIn()
        if (loggedIn) {
            this.host.lifecycleScope.launch {
                LoadGoodsContinuation(
                    this@RoliSubscribePopup,
                    2,
                ).run()
            }
        }
        // The loading text is shown before the goods load starts; that load later replaces it with
        // rows or an error.
        val string = activity.getString(R.string.subscribe_loading)
        showLoadingText(string)
        refreshLayout()
        this.host.lifecycleScope.launch {
            LoadGoodsContinuation(
                this@RoliSubscribePopup,
                1,
            ).run()
        }
    }

    fun getContentWidth(): Int {
        // -2 equals ViewGroup.LayoutParams.WRAP_CONTENT.
        return -2
    }

    override fun getContentHeight(): Int {
        val context = activity
        val availableHeight =
            context.resources.displayMetrics.heightPixels -
                    DisplayUtils.dpToPx(
                        context,
                        47,
                    )
        val minHeight =
            DisplayUtils.dpToPx(
                context,
                560,
            )
        // Example at 3px per dp: a 2400px screen gives 2400-141 = 2259, above the 1680 floor. A
        // 1600px screen gives 1459, so 1680 is used.
        if (availableHeight >= minHeight) {
            return availableHeight
        }
        return minHeight
    }

    // 最多等待 30 秒轮询订单，超时按未完成处理
    suspend fun checkOrderStatus(tradeNo: String): Boolean {
        // withTimeoutOrNull gives null after 30 s, and == true maps both null and false to false.
        return withTimeoutOrNull(30000L) { RoliOrderPollCoroutine.pollOrderPaid(tradeNo) } == true
    }

    fun onPayResult(state: PayState, response: PayResponse?) {
        val context = activity
        if (!state.success) {
            // A failure drops the pending order even when response or tradeNo is null.
            RoliSubscriptionSync.clearPendingOrder(response?.tradeNo)
            var msg = state.msg
            // A blank platform message falls back to the generic failure text.
            if (msg.isBlank()) {
                msg = context.getString(R.string.subscribe_pay_failed)
            }
            ToastHelper.showBottomToast(msg)
            return
        }
        val tradeNo = response?.tradeNo ?: ""
        // A success without a trade number can't be polled, so it is reported as a failure; the
        // pending order is not cleared here.
        if (tradeNo.isBlank()) {
            ToastHelper.showBottomToast(context.getString(R.string.subscribe_pay_failed))
            return
        }
        val string = context.getString(R.string.subscribe_checking_order)
        // PaymentCheckContinuation hides this loading when it finishes, whatever the outcome.
        host.showLoading(string, false, false)
        host.lifecycleScope.launch { PaymentCheckContinuation(this@RoliSubscribePopup, tradeNo).run() }
    }

    fun updateGoodsSelection() {
        for (row in goodsRows) {
            val rowGoods = row.item
            val itemBinding = row.binding
            val rowView: View = itemBinding.root
            // A row counts as selected when it holds the selected goods. Both styles use 20dp
            // corners.
            val selected = rowGoods == selectedGoods
            rowView.isSelected = selected
            val context = activity
            val drawable: Drawable =
                if (selected) {
                    GradientStrokeDrawable(
                        ContextCompat.getColor(context, R.color.white),
                        ContextCompat.getColor(context, R.color.bg3),
                        ContextCompat.getColor(context, R.color.bg1),
                        DisplayUtils.dpToPx(context, 1).toFloat(),
                        DisplayUtils.dpToPx(context, 20).toFloat(),
                    )
                } else {
                    DisplayUtils.roundedBackground(-2763040, DisplayUtils.dpToPx(context, 20))
                }
            rowView.background = drawable
            // Only the price colour depends on selection; the other three texts get the same
            // colours either way.
            itemBinding.goodsTitleText.setTextColor(ContextCompat.getColor(context, R.color.text1))
            itemBinding.goodsSummaryText.setTextColor(ContextCompat.getColor(context, R.color.text2))
            itemBinding.goodsPriceText.setTextColor(
                ContextCompat.getColor(context, if (selected) R.color.bg2 else R.color.black),
            )
            itemBinding.goodsPeriodText.setTextColor(ContextCompat.getColor(context, R.color.text2))
        }
    }

    fun renderPayWays(payWays: List<PayWayOption>) {
        // Nothing can be drawn before the binding exists.
        val binding = this.binding ?: return
        val container: ViewGroup = binding.itemLayout
        // Old pay-way views are removed first, so repeated calls don't stack options.
        container.removeAllViews()
        // With no options, the pay-way area is dimmed and the selected pay way is forgotten.
        if (payWays.isEmpty()) {
            this.selectedPayWay = null
            this.binding?.scrollView?.alpha = 0.45f
            return
        }
        // A pay way the new goods still offer stays selected. PayWayOption is a data class, so
        // this check compares all four fields.
        if (!payWays.contains(this.selectedPayWay)) {
            // 默认优先选中微信支付，没有则选第一个
            val wechat = payWays.firstOrNull { it.platform == SocialsPlatform.Wechat }
            this.selectedPayWay = wechat ?: payWays.first()
        }
        payWays.forEachIndexed { index, option ->
            val context = activity
            // A divider comes before every option except the first, so three options get two
            // dividers. Each divider is 1dp wide, full height, with 28dp on each side.
            if (index > 0) {
                val divider = View(context)
                divider.setBackgroundColor(436207616)
                val params = LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 1), -1)
                params.leftMargin = DisplayUtils.dpToPx(context, 28)
                params.rightMargin = DisplayUtils.dpToPx(context, 28)
                container.addView(divider, params)
            }
            val view = LayoutInflater.from(context).inflate(R.layout.item_roli_subscribe_pay_way, container, false)
            // Same missingId pattern as createContentView: the throw below names the first child
            // view not found.
            var missingId = R.id.payWayCheckImage
            val checkImage = ViewBindings.findChildViewById<ImageView>(view, R.id.payWayCheckImage)
            if (checkImage != null) {
                missingId = R.id.payWayIconImage
                val iconImage = ViewBindings.findChildViewById<ImageView>(view, R.id.payWayIconImage)
                if (iconImage != null) {
                    missingId = R.id.payWayLabelText
                    val labelText = ViewBindings.findChildViewById<TextView>(view, R.id.payWayLabelText)
                    if (labelText != null) {
                        val itemView: View = view as LinearLayout
                        iconImage.setImageResource(option.iconRes)
                        labelText.setText(option.label)
                        checkImage.isSelected = option == this.selectedPayWay
                        // Each option view gets its own listener bound to that option.
                        itemView.setOnClickListener(PayWayClickListener(0, this, option))
                        container.addView(itemView, LinearLayout.LayoutParams(-2, -1))
                        // Acts as continue, skipping the throw for this option.
                        return@forEachIndexed
                    }
                }
            }
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }
        // Dims the area only when no pay way is selected.
        this.binding?.scrollView?.alpha = if (this.selectedPayWay != null) 1.0f else 0.45f
    }

    fun showLoadingText(text: String) {
        val binding = this.binding ?: return
        val container: ViewGroup = binding.headerLayout
        val loadingText: TextView = binding.titleText
        // Rows are dropped along with their views, so updateGoodsSelection won't style detached
        // rows.
        goodsRows.clear()
        container.removeAllViews()
        loadingText.text = text
        loadingText.visibility = View.VISIBLE
        // The text view is the binding's own view. removeAllViews has detached it, so it can be
        // re-added as the container's only child, full width and 66dp tall.
        container.addView(loadingText, LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(activity, 66)))
    }

    fun refreshLayout() {
        val binding = this.binding ?: return
        // The task goes through the root's message queue, so it runs after the current task ends
        // and sees views added during it.
        binding.root.post(TaskRunnable(0, binding, this))
    }

    data class PayWayOption(
        val requestValue: String,
        val platform: SocialsPlatform,
        val label: String,
        val iconRes: Int
    ) {
        /**
         * True when requestValue, once trimmed, starts with "i-" in any case: " I-x" gives true
         * and "xi-" gives false.
         */
        val isSigning: Boolean
            get() = requestValue.toString().trim().startsWith("i-", ignoreCase = true)

        companion object
    }

    companion object {
        // 解析商品支持的支付方式，同一平台只保留一个
        fun payWayOptions(goods: MembershipGoods?): List<PayWayOption> {
            // Null goods or a null pay-way list give an empty list. Entries parsePayWay can't read
            // are dropped. distinctBy keeps the first option for each platform, so two Wechat
            // entries leave only the first.
            val payWay = goods?.payWay ?: emptyList()
            return payWay
                .mapNotNull { PayWayResolver.parsePayWay(it) }
                .distinctBy { it.platform }
        }
    }
}
