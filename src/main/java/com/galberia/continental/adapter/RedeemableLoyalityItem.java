/*
 * Holds a list of redeemable items together with a selected flag. Both fields are public and can
 * also be set through the setters, and the constructor stores the given list as the same object,
 * not a copy.
 */
package com.galberia.continental.adapter;

import com.galberia.models.RedeemableItem;

import java.util.ArrayList;

public class RedeemableLoyalityItem {

    public ArrayList<RedeemableItem> redeemableItems;
    public boolean isSelected;

    public ArrayList<RedeemableItem> getRedeemableItems() {
        return redeemableItems;
    }

    public void setRedeemableItems(ArrayList<RedeemableItem> redeemableItems) {
        this.redeemableItems = redeemableItems;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public RedeemableLoyalityItem(ArrayList<RedeemableItem> redeemableItems, boolean isSelected) {
        this.redeemableItems = redeemableItems;
        this.isSelected = isSelected;
    }
}
