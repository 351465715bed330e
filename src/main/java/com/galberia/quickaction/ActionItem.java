package com.galberia.quickaction;

import android.content.Context;

import com.galberia.R;
import com.galberia.models.CheckinDetails;
import com.galberia.utilities.DateUtility;

/**
 * One line of a punch card popup: the punch-hole number and the check-in that filled it.
 */
public class ActionItem {

    private final int mIndex;
    private final CheckinDetails mCheckinDetail;

    public ActionItem(int index, CheckinDetails checkinDetail) {
        mIndex = index;
        mCheckinDetail = checkinDetail;
    }

    /**
     * "#n", then the check-in's location and date where known, one per line.
     */
    String getTitle(Context context) {
        StringBuilder title = new StringBuilder("#").append(mIndex + 1);
        if (mCheckinDetail != null) {
            String location = mCheckinDetail.getLocationName();
            if (location != null && location.trim().length() > 0 && !location.equals("null")) {
                title.append('\n').append(location.trim());
            }
            String createdAt = mCheckinDetail.getCreatedAt();
            if (createdAt != null && createdAt.length() > 0) {
                String date = createdAt;
                try {
                    date = new DateUtility(context).convertDate(context, createdAt,
                            context.getString(R.string.date_UserNotificationFormat));
                } catch (Exception e) {
                    // An unknown date format is shown as sent.
                }
                title.append('\n').append(date);
            }
        }
        return title.toString();
    }
}
