/*
 * Holds shared string and int constants plus two helpers. getModelItem scans the current card's
 * redeemable items for the loyalty redemption with the highest point value and returns its points
 * and name as an Item; removeDotAndComma cuts a reward string at its first separator.
 */
package com.galberia.continental.utilities;

import android.text.TextUtils;

import com.galberia.application.GalberiaApplication;
import com.galberia.models.RedeemableItem;

import java.util.ArrayList;

public class Utils {

    public static final int Galberia_Redirect_Manual_To_Display_CODE = 2025;
    public static final String SHOW_INVITE_CODE = "SHOW_INVITE_CODE";
    public static String IS_USER_MIGRATED = "is_user_migrated";
    public static String CARD_NUMBER = "card_number";
    public static String REDEEM_FROM_REWARD = "REDEEM_FROM_REWARD";
    public static String IN_STORE_NOTIFICATIONS_STATUS = "IN_STORE_NOTIFICATIONS_STATUS";

    /**
     * Only items whose applicable-as-loyalty-redemption flag is true and whose max points parse as
     * a number count; points are truncated to int, e.g. "150.9" gives 150. The strict < keeps the
     * first item on a tie. With no qualifying item the result is Item(0, ""), and unparseable
     * values are printed and skipped.
     */
    public static Item getModelItem(){
        ArrayList<RedeemableItem> lstRedeemableItems = GalberiaApplication.getAppliation().getCurrentCard().getRedeemables();
        int maxPoints = 0;
        String name = "";
        for(RedeemableItem redeemableItem:lstRedeemableItems){
            String tempMaxPoints = redeemableItem.getMaxPoints();
            if(!TextUtils.isEmpty(tempMaxPoints)){
                try {
                    Double parsedPoints = Double.parseDouble(tempMaxPoints);
                    int tempMaxPoint = parsedPoints.intValue();
                    if(redeemableItem.getApplicableAsLoyaltyRedemption() != null && redeemableItem.getApplicableAsLoyaltyRedemption()){
                        if(maxPoints < tempMaxPoint){
                            maxPoints = tempMaxPoint;
                            name = redeemableItem.getName();
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        }
        return new Item(maxPoints,name);
    }

    public static class Item{
        int maxValue;
        String name;

        public Item(int maxValue,String name){
            this.maxValue = maxValue;
            this.name = name;
        }

        public int getMaxValue(){
            return maxValue;
        }
        public String getName(){
            return name;
        }
    }

    /**
     * Cuts at the first '.' if one exists, otherwise at the first ','; e.g. "1,250.00" becomes
     * "1,250" and "12,5" becomes "12". The argument must be non-null.
     */
    static public String removeDotAndComma(String reward_string){
        String temp_reward_string;

        if(reward_string.contains(".")){
            temp_reward_string = reward_string.substring(0,reward_string.indexOf("."));
        }else if(reward_string.contains(",")){
            temp_reward_string = reward_string.substring(0,reward_string.indexOf(","));
        }else{
            temp_reward_string = reward_string;
        }

        return temp_reward_string;
    }

}
