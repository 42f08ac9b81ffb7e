/*
 * Holds one goods row: title, summary, price and period texts inside a LinearLayout. inflate
 * builds the row against an optional parent and adds it only when asked. bind checks the four
 * TextViews in that order and throws a NullPointerException naming the first one that is absent.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrinix.camera.R;

/** View binding of item_roli_subscribe_goods, one goods row of the subscribe popup. */
public final class ItemRoliSubscribeGoodsBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final TextView goodsTitleText;
    @NonNull
    public final TextView goodsSummaryText;
    @NonNull
    public final TextView goodsPriceText;
    @NonNull
    public final TextView goodsPeriodText;

    public ItemRoliSubscribeGoodsBinding(@NonNull LinearLayout rootView, @NonNull TextView goodsTitleText,
            @NonNull TextView goodsSummaryText, @NonNull TextView goodsPriceText,
            @NonNull TextView goodsPeriodText) {
        this.rootView = rootView;
        this.goodsTitleText = goodsTitleText;
        this.goodsSummaryText = goodsSummaryText;
        this.goodsPriceText = goodsPriceText;
        this.goodsPeriodText = goodsPeriodText;
    }

    /**
     * getRoot returns LinearLayout rather than View, so callers can use its members without a
     * cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRoliSubscribeGoodsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attach false keeps the parent's LayoutParams on the row while leaving it detached. With
        // attachToParent true the parent must be non-null, and the row is added as its last child.
        View root = inflater.inflate(R.layout.item_roli_subscribe_goods, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemRoliSubscribeGoodsBinding bind(@NonNull View rootView) {
        // id always holds the id of the lookup in progress, so the throw below names it. If title
        // and summary are found but price is not, the message names goodsPriceText and
        // goodsPeriodText is never searched.
        int id = R.id.goodsTitleText;
        TextView title = ViewBindings.findChildViewById(rootView, id);
        if (title != null) {
            id = R.id.goodsSummaryText;
            TextView summary = ViewBindings.findChildViewById(rootView, id);
            if (summary != null) {
                id = R.id.goodsPriceText;
                TextView price = ViewBindings.findChildViewById(rootView, id);
                if (price != null) {
                    id = R.id.goodsPeriodText;
                    TextView period = ViewBindings.findChildViewById(rootView, id);
                    if (period != null) {
                        return new ItemRoliSubscribeGoodsBinding((LinearLayout) rootView, title, summary, price, period);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
