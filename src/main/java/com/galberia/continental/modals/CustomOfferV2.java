/*
 * Wraps a UserNotificationV2 with an isSelected flag that starts false; the no-argument
 * constructor leaves the notification null.
 */
package com.galberia.continental.modals;

import com.galberia.models.UserNotificationV2;

public class CustomOfferV2 {
    public UserNotificationV2 userNotificationV2;
    public boolean isSelected = false;
    public CustomOfferV2() {

    }

    public CustomOfferV2(UserNotificationV2 userNotificationV2) {
        this.userNotificationV2 = userNotificationV2;
    }
}
