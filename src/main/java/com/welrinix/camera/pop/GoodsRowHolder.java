/*
 * Pairs a membership goods item with the row binding that shows it, in final fields, and gives the
 * pair value equality over both fields.
 */
package com.welrinix.camera.pop;

import com.welrinix.camera.network.model.goods.MembershipGoods;

import viewbinding.ItemRoliSubscribeGoodsBinding;

public final class GoodsRowHolder {
    public final MembershipGoods item;

    public final ItemRoliSubscribeGoodsBinding binding;

    public GoodsRowHolder(MembershipGoods item, ItemRoliSubscribeGoodsBinding binding) {
        this.item = item;
        this.binding = binding;
    }

    @Override
    public final boolean equals(Object obj) {
        // The same instance returns true before any field is compared. A null or foreign obj fails
        // the instanceof test and returns false.
        if (this != obj) {
            if (obj instanceof GoodsRowHolder) {
                GoodsRowHolder goodsRowHolder = (GoodsRowHolder) obj;
                if (!this.item.equals(goodsRowHolder.item) || !this.binding.equals(goodsRowHolder.binding)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier combination and agrees with equals. Both fields must be
        // non-null, or this method and equals throw.
        return (this.item.hashCode() * 31) + this.binding.hashCode();
    }

    @Override
    public final String toString() {
        return "GoodsRowHolder(item=" + this.item + ", binding=" + this.binding + ')';
    }
}
