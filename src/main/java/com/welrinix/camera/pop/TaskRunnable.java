/*
 * Runs one of two deferred tasks chosen by kind, taking first and second as untyped inputs. Kind 0
 * sizes a subscription popup to its content: it limits the scroll view's height to the space left
 * under the popup's maximum after the footer and content, then gives the drag layout the resulting
 * total. Any other kind handles a payment error by clearing the pending order and showing the
 * error text in a toast.
 */
package com.welrinix.camera.pop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welrinix.camera.network.model.order.PayResponse;
import com.welrinix.camera.user.RoliSubscriptionSync;

import ui.binding.ScrollPanelBinding;
import net.ralmero.DisplayUtils;
import kotlin.text.StringsKt;
import app.common.ToastHelper;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public TaskRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ScrollPanelBinding binding = (ScrollPanelBinding) this.first;
                RoliSubscribePopup popup = (RoliSubscribePopup) this.second;
                View view = binding.scrollView;
                int width = view.getWidth();
                Integer measuredWidth = width;
                // Nothing to size until the scroll view has been laid out
                if (width <= 0) {
                    measuredWidth = null;
                }
                if (measuredWidth != null) {
                    int widthValue = measuredWidth.intValue();
                    int maxHeight = popup.getMaxHeight();
                    int measuredHeight = binding.footerText.getMeasuredHeight() + binding.contentLayout.getMeasuredHeight();
                    // The space left for the scroll view is the maximum height minus the footer
                    // and content heights, floored at 120dp.
                    int scrollHeight = maxHeight - measuredHeight;
                    int minScrollHeight = DisplayUtils.dpToPx(popup.activity, 120);
                    if (scrollHeight < minScrollHeight) {
                        scrollHeight = minScrollHeight;
                    }
                    // Measuring at the exact current width with an unspecified height yields the
                    // full content height, which caps the space so that short content gets no
                    // extra room. Example: maxHeight 1600, footer plus content 600 and content 700
                    // give a scroll height of 700 and a total of 1300. If footer plus content were
                    // 1550, the floor keeps 360px (120dp at density 3), the total of 1910 exceeds
                    // 1600, and maxHeight is kept.
                    view.measure(View.MeasureSpec.makeMeasureSpec(widthValue, 1073741824), View.MeasureSpec.makeMeasureSpec(0, 0));
                    int contentHeight = view.getMeasuredHeight();
                    if (contentHeight <= scrollHeight) {
                        scrollHeight = contentHeight;
                    }
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // The layout params are reassigned only when the height actually changes.
                    if (layoutParams.height != scrollHeight) {
                        layoutParams.height = scrollHeight;
                        view.setLayoutParams(layoutParams);
                    }
                    int totalHeight = measuredHeight + scrollHeight;
                    if (totalHeight <= maxHeight) {
                        maxHeight = totalHeight;
                    }
                    DragDismissLayout dragDismissLayout = popup.dragLayout;
                    // The drag layout is resized only when it exists and holds FrameLayout params.
                    // Its first child is set to match its parent so that it follows the new
                    // height.
                    if (dragDismissLayout != null) {
                        ViewGroup.LayoutParams dragParams = dragDismissLayout.getLayoutParams();
                        FrameLayout.LayoutParams frameParams = dragParams instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) dragParams : null;
                        if (frameParams != null) {
                            if (frameParams.height != maxHeight) {
                                frameParams.height = maxHeight;
                                dragDismissLayout.setLayoutParams(frameParams);
                            }
                            View childAt = dragDismissLayout.getChildAt(0);
                            if (childAt != null) {
                                ViewGroup.LayoutParams childParams = childAt.getLayoutParams();
                                if (childParams.height != -1) {
                                    childParams.height = -1;
                                    childAt.setLayoutParams(childParams);
                                }
                            }
                            dragDismissLayout.requestLayout();
                        }
                    }
                }
                return;
            default:
                PayResponse payResponse = (PayResponse) this.first;
                Throwable error = (Throwable) this.second;
                // The trade number is null when there is no response, and that null is what
                // clearPendingOrder receives.
                RoliSubscriptionSync.INSTANCE.clearPendingOrder(payResponse != null ? payResponse.getTradeNo() : null);
                String message = error != null ? error.getMessage() : null;
                // A null or blank error message is replaced with a fixed default text.
                if (message == null || StringsKt.isBlank(message)) {
                    message = "交易异常";
                }
                ToastHelper.showBottomToast(message);
                return;
        }
    }
}
