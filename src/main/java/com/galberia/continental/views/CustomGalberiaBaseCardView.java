/*
 * Builds the card's punch grid: getGalberiaCardView inflates view_card, places one button per
 * required punch across two rows, and ends by filling the minimum check-in text through
 * setMinCheckinAmount, which reads mView and so needs the inflation done first. Card data is read
 * from the application's current card on each call.
 */
package com.galberia.continental.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberia.application.GalberiaApplication;
import com.galberia.continental.R;
import com.galberia.views.GalberiaBaseCardView;

public class CustomGalberiaBaseCardView extends GalberiaBaseCardView {

    private static final float BTN_WEIGHT = 1.0f / 4;

    private static final int PADDING_BW_BUTTONS_DIP = 0;

    private int mBtnPadding = -1;

    private Context mContext;

    private LinearLayout mParentFirstRow;
    private LinearLayout mParentSecondRow;

    public CustomGalberiaBaseCardView(Context context) {
        super(context);
        mContext=context;

    }
    
    @Override
    public void setMinCheckinAmount() {

        // Does nothing if the layout lacks this TextView; text that is null, empty or the literal
        // "null" is skipped, leaving the layout's own text.
        TextView minCheckinAmt = (TextView) mView.findViewById(R.id.textview_min_checkin_amount);
        if (null != minCheckinAmt) {
            String strMinCheckinAmount = GalberiaApplication.getAppliation().getCurrentCard().getDeclaimer();
            if (null != strMinCheckinAmount && strMinCheckinAmount.length() != 0 && !strMinCheckinAmount.equals("null")) {
                minCheckinAmt.setText(strMinCheckinAmount);
            }
        }
    }

    @Override
    public View getGalberiaCardView(int countPunches) {
        mView = mInflater.inflate(R.layout.view_card, mEmptyView, false);
        mParentFirstRow = (LinearLayout) mView
                .findViewById(R.id.Card_ll_GalberiaFirstRow);
        mParentSecondRow = (LinearLayout) mView
                .findViewById(R.id.Card_ll_lGalberiaSecondRow);

        // 0.4 dp rounded to whole pixels, e.g. density 3.0 gives Math.round(1.2) = 1.
        mBtnPadding = Math.round(0.4f * mContext.getResources().getDisplayMetrics().density);
        // first row holds the larger half of the required punches
        int k = (GalberiaApplication.getAppliation().getCurrentCard().getRequiredPunches()/2) +
                (GalberiaApplication.getAppliation().getCurrentCard().getRequiredPunches()%2);
        // k is the ceiling of required/2: with 7 required punches k = 3 + 1 = 4, so buttons 0-3 go
        // in the first row and 4-6 in the second.
        float btnWeight = 1.0f / k;
        int i = 0;
        // Earned punches get icon_default; the loop runs to countPunches, so a count above the
        // required total still adds icons to the second row.
        for (; i < countPunches; i++) {
            if (i<k){
                mParentFirstRow.addView(new CustomGalberiaBaseBtnView(mContext, btnWeight, i, R.drawable.icon_default, mBtnPadding));
            }else {
                mParentSecondRow.addView(new CustomGalberiaBaseBtnView(mContext, btnWeight, i, R.drawable.icon_default, mBtnPadding));
            }

        }

        // Remaining slots up to the required total get the empty circle_btn image; when
        // countPunches already meets the total nothing is added.
        for (i = countPunches; i < GalberiaApplication.getAppliation().getCurrentCard().getRequiredPunches(); i++) {
            if (i<k){
                mParentFirstRow.addView(new CustomGalberiaBaseBtnView(mContext, btnWeight, i, R.drawable.circle_btn, mBtnPadding));
            }else {
                mParentSecondRow.addView(new CustomGalberiaBaseBtnView(mContext, btnWeight, i, R.drawable.circle_btn, mBtnPadding));
            }
        }

        setMinCheckinAmount();
        return mView;
    }
}
