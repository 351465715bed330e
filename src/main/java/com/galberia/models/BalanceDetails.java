/*
 * Holds a member's loyalty balance and profile as sent by the server, with Gson filling each field
 * from the JSON key named in its @SerializedName. Two static getBalance methods fetch it. The
 * deprecated one calls the HTTP interactor inside the caller's own call and parses the reply with
 * JSONParser. The other puts a BalanceRequest on the shared Volley queue, and the caller's
 * listener receives the result. Once the object is filled, getMembershipLevelDetailObject links
 * the member's level name to one entry of a MembershipLevel list that the caller supplies.
 * Implementing Serializable lets instances go through Java serialization as a whole.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.requests.BalanceRequest;
import com.galberia.services.ApiHandler;
import com.galberia.services.HttpServiceInteractor;
import com.galberia.services.JSONParser;
import com.galberia.utilities.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class BalanceDetails implements Serializable {

  /**
   * This value is fixed so that streams serialized with the same class layout still deserialize;
   * changing it makes them fail with InvalidClassException.
   */
  private static final long serialVersionUID = 6574130888428548417L;

  @com.google.gson.annotations.SerializedName("first_name")
  private String firstName;

  @com.google.gson.annotations.SerializedName("banked_reward_value")
  private int bankedRewardValue;

  @com.google.gson.annotations.SerializedName("last_name")
  private String lastName;

  @com.google.gson.annotations.SerializedName("birthday")
  private String birthday;

  @com.google.gson.annotations.SerializedName("email")
  private String email;

  /**
   * The JSON key and the field name differ here: "net_balance" fills totalCredits, so
   * getTotalCredits returns the net balance and not "total_credits".
   */
  @com.google.gson.annotations.SerializedName("net_balance")
  private double totalCredits;

  @com.google.gson.annotations.SerializedName("freebirds_old_program")
  private boolean isFreeBirdsOldProgram;

  /**
   * Likewise, "total_credits" lands in pointsEarned, so renaming either the key or the field
   * without the other breaks this mapping.
   */
  @com.google.gson.annotations.SerializedName("total_credits")
  private double pointsEarned;

  @com.google.gson.annotations.SerializedName("total_point_credits")
  private double totalPointCredits;

  @com.google.gson.annotations.SerializedName("banked_rewards")
  private double bankedRewards;

  @com.google.gson.annotations.SerializedName("pending_points")
  private double pendingPoints;

  /**
   * The redeemable visit count fills totalVisits. The lifetime count comes from "total_visits" and
   * goes into totalLifeTimeVisits below.
   */
  @com.google.gson.annotations.SerializedName("total_redeemable_visits")
  private int totalVisits;

  @com.google.gson.annotations.SerializedName("total_visits")
  private int totalLifeTimeVisits;

  @com.google.gson.annotations.SerializedName("initial_visits")
  private int initialVisits;

  @com.google.gson.annotations.SerializedName("points_balance")
  private double pointsBalance;

  @com.google.gson.annotations.SerializedName("membership_level")
  private String membershipLevel;

  @com.google.gson.annotations.SerializedName("membership_level_id")
  private int membershipLevelId;

  @com.google.gson.annotations.SerializedName("membership_program_id")
  private int membershipProgramId;

  @com.google.gson.annotations.SerializedName("expired_membership_level")
  private String expiredMembershipLevel;

  @com.google.gson.annotations.SerializedName("signup_anniversary_day")
  private String signUpAnniversaryDay;

  public int getMembershipLevelId() {
    return membershipLevelId;
  }

  public void setMembershipLevelId(int membershipLevelId) {
    this.membershipLevelId = membershipLevelId;
  }

  public int getMembershipProgramId() {
    return membershipProgramId;
  }

  public void setMembershipProgramId(int membershiProgramId) {
    this.membershipProgramId = membershiProgramId;
  }

  public int getBankedRewardValue() {
    return bankedRewardValue;
  }

  public void setBankedRewardValue(int bankedRewardValue) {
    this.bankedRewardValue = bankedRewardValue;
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

  public String getBirthday() {
    return birthday;
  }

  public void setBirthday(String birthday) {
    this.birthday = birthday;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getMembershipLevel() {
    return membershipLevel;
  }

  public String getSignUpAnniversaryDay() {
    return signUpAnniversaryDay;
  }

  public void setSignUpAnniversaryDay(String signUpAnniversaryDay) {
    this.signUpAnniversaryDay = signUpAnniversaryDay;
  }

  /**
   * Returns the list entry whose getLevel() equals membershipLevel, ignoring case; for example,
   * "gold" matches an entry whose level is "Gold". Returns null when the list is null, when
   * nothing matches, when the list holds no non-null entry, or when an exception is thrown during
   * the scan.
   */
  public MembershipLevel getMembershipLevelDetailObject(
      ArrayList<MembershipLevel> membershipLevelList) {
    if (membershipLevelList != null) {
      try {
        for (MembershipLevel ml : membershipLevelList) {
          if (membershipLevel != null) {
            // Match by level name
            if (ml != null && membershipLevel.equalsIgnoreCase(ml.getLevel())) {
              return ml;
            }
          } else if (ml != null) { // No level name: first non-null entry
            return ml;
          }
        }
      } catch (Exception ex) {
        // The exception is only logged, and control then falls through to the null return.
        ex.printStackTrace();
      }
    }
    return null;
  }

  public void setMembershipLevel(String membershipLevel) {
    this.membershipLevel = membershipLevel;
  }

  public String getExpiredMembershipLevel() {
    return expiredMembershipLevel;
  }

  public void setExpiredMembershipLevel(String expiredMembershipLevel) {
    this.expiredMembershipLevel = expiredMembershipLevel;
  }

  public double getPointsBalance() {
    return pointsBalance;
  }

  public void setPointsBalance(double pointsBalance) {
    this.pointsBalance = pointsBalance;
  }

  /**
   * Rounded again on read because Gson fills fields by reflection and bypasses setBankedRewards. A
   * parsed value reaches callers rounded to two decimals only through this getter.
   */
  public double getBankedRewards() {
    return Util.roundOffDecimalValueUpto2digits(bankedRewards);
  }

  /**
   * Stores the rounded value, so the getter later rounds a number that is already rounded.
   */
  public void setBankedRewards(double bankedRewards) {
    this.bankedRewards = Util.roundOffDecimalValueUpto2digits(bankedRewards);
  }

  public double getTotalCredits() {
    return totalCredits;
  }

  public void setTotalCredits(double totalCredits) {
    this.totalCredits = totalCredits;
  }

  public double getPointsEarned() {
    return pointsEarned;
  }

  public void setPointsEarned(double pointsEarned) {
    this.pointsEarned = pointsEarned;
  }

  public double getTotalPointCredits() {
    return totalPointCredits;
  }

  public void setTotalPointCredits(double totalPointCredits) {
    this.totalPointCredits = totalPointCredits;
  }

  public double getPendingPoints() {
    return pendingPoints;
  }

  public void setPendingPoints(double pendingPoints) {
    this.pendingPoints = pendingPoints;
  }

  public int getTotalVisits() {
    return totalVisits;
  }

  public void setTotalVisits(int totalVisits) {
    this.totalVisits = totalVisits;
  }

  public int getTotalLifeTimeVisits() {
    return totalLifeTimeVisits;
  }

  public void setTotalLifeTimeVisits(int totalLifeTimeVisits) {
    this.totalLifeTimeVisits = totalLifeTimeVisits;
  }

  public int getInitialVisits() {
    return initialVisits;
  }

  public void setInitialVisits(int initialVisits) {
    this.initialVisits = initialVisits;
  }

  /**
   * Returns the parsed result directly instead of through a callback. Returns null when
   * Util.hasInternetAccess reports no connection or when the response string is null or empty;
   * otherwise returns whatever JSONParser.getBalance yields.
   */
  @Deprecated
  public static BalanceDetails getBalance(Context con, String authToken) {
    String url = ApiHandler.getInstance().getApiUserBalance();

    if (Util.hasInternetAccess(con)) {
      HttpServiceInteractor httpIneractor = new HttpServiceInteractor();
      String jsonData = httpIneractor.getDataFromServer(url, authToken).getResponseString();
      if (jsonData != null && jsonData.length() != 0) {
        return JSONParser.getBalance(jsonData);
      }
    }

    return null;
  }

  public boolean isFreeBirdsOldProgram() {
    return isFreeBirdsOldProgram;
  }

  public void setFreeBirdsOldProgram(boolean freeBirdsOldProgram) {
    isFreeBirdsOldProgram = freeBirdsOldProgram;
  }

  /**
   * This variant returns right after queueing; BalanceRequest is handed listener and errorListener
   * for delivering the outcome. The returned object is the same request that was queued, so the
   * caller can keep it and later cancel it through Volley.
   */
  public static BalanceRequest<BalanceDetails> getBalance(
      Context con,
      Response.Listener<BalanceDetails> listener,
      Response.ErrorListener errorListener) {
    RequestQueue queue = MyVolley.getRequestQueue();
    // The anonymous TypeToken subclass captures BalanceDetails as a reflective Type, which is
    // passed to BalanceRequest together with the context.
    java.lang.reflect.Type type = new TypeToken<BalanceDetails>() {}.getType();

    // With HIGH priority, Volley takes this request ahead of NORMAL or LOW requests that are still
    // waiting in the queue.
    BalanceRequest<BalanceDetails> lRequest =
        new BalanceRequest<>(con, type, listener, errorListener, Request.Priority.HIGH);
    queue.add(lRequest);

    return lRequest;
  }
}
