/*
 * Handles three clicks on the subscribe popup, chosen by kind. Kind 0 checks the agreement box,
 * then the login, then for a non-blank goods id and a pay way; if all pass, it shows a loading
 * dialog and launches RoliPaySubmitCoroutine.submit in the host's lifecycle scope. Kind 1 flips
 * agreementChecked and mirrors it on the binding's icon. Any other kind opens the VIP service
 * agreement page.
 */
package com.welrinix.camera.pop;

import android.content.Context;
import android.view.View;

import app.BaseActivity;
import com.welrinix.camera.R;
import com.welrinix.camera.network.model.goods.MembershipGoods;
import com.welrinix.camera.user.UserManager;
import app.common.ToastHelper;
import com.welrinix.camera.web.WebViewActivity;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import ui.binding.ScrollPanelBinding;

public final class SubscribeClickListener implements View.OnClickListener {
    public final int kind;

    public final RoliSubscribePopup owner;

    public SubscribeClickListener(RoliSubscribePopup owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        RoliSubscribePopup owner = this.owner;
        switch (kind) {
            case 0: {
                // 提交订阅：校验协议、登录状态、商品与支付方式后创建订单
                BaseActivity<?> host = owner.getHost();
                Context context = owner.activity;
                // Goods and pay way are read once, at click time, so the coroutine submits exactly
                // this pair even if the selection changes later.
                MembershipGoods goods = owner.selectedGoods;
                RoliSubscribePopup.PayWayOption payWay = owner.selectedPayWay;
                // Each failed check shows one bottom toast and stops. Because of this order, a
                // missing agreement is reported even to a user who is not logged in.
                if (!owner.agreementChecked) {
                    ToastHelper.showBottomToast(context.getString(R.string.subscribe_agreement_required));
                } else if (!UserManager.INSTANCE.isLoggedIn()) {
                    ToastHelper.showBottomToast(context.getString(R.string.subscribe_login_required));
                } else {
                    String goodsId;
                    if (goods != null) {
                        goodsId = goods.getGoodsId();
                    } else {
                        goodsId = null;
                    }
                    // A null or blank goods id, or no pay way, blocks the order.
                    if (goodsId != null && !StringsKt.isBlank(goodsId) && payWay != null) {
                        String loadingText = context.getString(R.string.subscribe_creating_order);
                        host.showLoading(loadingText, false, false);
                        // Bound to the host's lifecycle scope, so the submit coroutine is
                        // cancelled when the host is destroyed. Nothing in this listener hides the
                        // loading dialog.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(host), EmptyCoroutineContext.INSTANCE,
                                CoroutineStart.DEFAULT,
                                (scope, continuation) -> RoliPaySubmitCoroutine.INSTANCE.submit(owner, payWay, goods, continuation));
                    } else {
                        String message;
                        // A missing pay way wins: when both goods and pay way are missing, the
                        // user sees the pay-way message and not subscribe_select_goods.
                        if (payWay == null) {
                            message = "\u5f53\u524d\u5546\u54c1\u672a\u914d\u7f6e\u53ef\u7528\u652f\u4ed8\u65b9\u5f0f";
                        } else {
                            message = context.getString(R.string.subscribe_select_goods);
                        }
                        ToastHelper.showBottomToast(message);
                    }
                }
                return;
            }
            case 1: {
                // 切换协议勾选状态
                boolean checked = owner.agreementChecked ^= true;
                ScrollPanelBinding binding = owner.binding;
                // With no binding, only the flag changes.
                if (binding != null) {
                    binding.itemIcon.setSelected(checked);
                }
                return;
            }
            default: {
                Context context = owner.activity;
                // The page title comes from a string resource, and the page address is fixed.
                String title = context.getString(R.string.subscribe_vip_agreement);
                WebViewActivity.start(context, "https://app-site.example/vip-service-agreement.html", title);
                return;
            }
        }
    }
}
