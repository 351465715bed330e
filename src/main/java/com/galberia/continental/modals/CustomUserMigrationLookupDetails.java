/*
 * Gson model that extends UserMigrationLookupDetails with five more fields, each bound by
 * @SerializedName to a snake_case JSON key of the same name. Every value, the subscription flags
 * included, is held as a String, so callers must read and convert the text themselves, and a key
 * absent from the JSON leaves its field null. The getters and setters only read and write the
 * fields and do no checking.
 */
package com.galberia.continental.modals;

import com.google.gson.annotations.SerializedName;
import com.galberia.models.UserMigrationLookupDetails;

public class CustomUserMigrationLookupDetails  extends UserMigrationLookupDetails {
    @SerializedName("membership_program_id")
    private String membership_program_id;
    @SerializedName("marketing_pn_subscription")
    private String marketing_pn_subscription;
    @SerializedName("marketing_email_subscription")
    private String marketing_email_subscription;
    @SerializedName("city")
    private String city;
    @SerializedName("state")
    private String state;

    public String getMembership_program_id() {
        return membership_program_id;
    }

    public void setMembership_program_id(String membership_program_id) {
        this.membership_program_id = membership_program_id;
    }

    public String getMarketing_pn_subscription() {
        return marketing_pn_subscription;
    }

    public void setMarketing_pn_subscription(String marketing_pn_subscription) {
        this.marketing_pn_subscription = marketing_pn_subscription;
    }

    public String getMarketing_email_subscription() {
        return marketing_email_subscription;
    }

    public void setMarketing_email_subscription(String marketing_email_subscription) {
        this.marketing_email_subscription = marketing_email_subscription;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
