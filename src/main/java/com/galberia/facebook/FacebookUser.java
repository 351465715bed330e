package com.galberia.facebook;

import java.io.Serializable;

/**
 * The Facebook profile handed from the Facebook sign-in to sign-up, linking and feedback. Its
 * password is derived from the Facebook id for the account the app creates.
 */
public class FacebookUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String email;
    private String firstName;
    private String lastName;
    private String birthday;
    private String userId;
    private String fbAccessToken;
    private String password;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * The birthday as yyyy/MM/dd, or null.
     */
    public String getBirthDay() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFbAccessToken() {
        return fbAccessToken;
    }

    public void setFbAccessToken(String fbAccessToken) {
        this.fbAccessToken = fbAccessToken;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
