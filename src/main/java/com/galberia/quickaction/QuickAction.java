package com.galberia.quickaction;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A small popup under an anchor view listing its action items. A touch outside closes it.
 */
public class QuickAction {

    private final Context mContext;
    private final ArrayList<ActionItem> mItems = new ArrayList<ActionItem>();

    public QuickAction(Context context) {
        mContext = context;
    }

    public void addActionItem(ActionItem item) {
        mItems.add(item);
    }

    public void show(View anchor) {
        float density = mContext.getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);

        LinearLayout list = new LinearLayout(mContext);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xEE333333);
        background.setCornerRadius(6 * density);
        list.setBackgroundDrawable(background);

        for (ActionItem item : mItems) {
            TextView text = new TextView(mContext);
            text.setTextColor(0xFFFFFFFF);
            text.setText(item.getTitle(mContext));
            list.addView(text);
        }

        PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is what lets a touch outside dismiss the window.
        popup.setBackgroundDrawable(new GradientDrawable());
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }
}
