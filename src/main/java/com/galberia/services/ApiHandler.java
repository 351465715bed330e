/*
 * Builds the full server URLs the app calls, one getter per endpoint, by appending a path constant
 * from AppSpecificConstatnts to a base address. Most getters use getBaseApi() as the base. Two
 * getters take their base from the payment credential of the application's current card instead.
 * The referral getter builds on the check-ins URL, and the survey-responses getter returns its
 * constant with no base at all. Callers reach every getter through the lazily created shared
 * instance.
 */
package com.galberia.services;

import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;

public class ApiHandler {
	/**
	 * Shared instance, created on first use. The class keeps no other state, so each result
	 * depends only on AppSpecificConstatnts and, for the two payment getters, on the current card.
	 */
	private static ApiHandler mApiHandler = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ApiHandler getInstance(){
		if(mApiHandler==null) 		mApiHandler = new ApiHandler();
		
		return mApiHandler;
	}
	
	public String getApiCardMetadata(){
		// Like the getters that follow it, this joins getBaseApi() and a path constant when it is
		// called, so it uses whatever base is in effect at that moment. No separator is added
		// between the two parts.
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Card_Metadata;
	}
	public String getApiUser(){
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User;
	}
    public String getApiAsyncUser(){
        return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Async_User;
    }

	public String getApiUserConnectWithFacebook() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User_ConnectWithFacebook;
	}
	
	public String getApiUserSignIn(){
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User_SignIn;
	}

	public String getApiUserUpdate(){
		// Appends the SignIn_Update constant, not the plain SignIn path used by getApiUserSignIn.
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User_SignIn_Update;
	}
	
	public String getGameAchievementApi(){
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_GameAchievement;
	}

	public String getApiUserSighUp() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User_SignUp;
	}
	public String getApiUserForgotPassword() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User_ForgotPassword;
	}
	public String getApiUserCheckins() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User_Checkins;
	}
	public String getApiUserFeedback() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Feedback;
	}
	
	public String getApiUserBalance() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User_Balance;
	}
	
	public String getApiStoreLocator() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Locations_list;
	}

	public String getApiUserNotifications() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User_Notifications;
	}
	
	public String getApiUserNotificationsAndRewards() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User_Notifications_And_Rewards;
	}

	public String getApiRedemptionsCreate() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Redemptions_create;
	}

	public String getApiReferFriend(String checkinId) {
		// Extends the check-ins URL rather than the base. With a check-in id of "42", the result
		// is the check-ins URL, then "/42", then the referral suffix constant. A null id is
		// inserted as the text "null".
		return getApiUserCheckins() + "/" + checkinId + AppSpecificConstatnts.API_Refferal_friends;
	}

	public String getApiVersion() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Get_Version;
	}

	public String getApiSurvey() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Survey;
	}
	
	public String getApiSurveyDetails() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Survey_Details;
	}
	
	public String getApiMigration() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Migration;
	}
	
	public String getApiMigrationUpdateAccount(){
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Migration_Update_Account;
	}

	public String getApiSurveyResponses() {
		// Returns the path constant on its own, with no getBaseApi() prefix, unlike the other
		// getters here.
		return AppSpecificConstatnts.API_survey_response;
	}
	
	public String getApiUserProfileLookup(){
		return  AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User_Profile_Lookup;
	}
	
	public String getApiUserMigrationLookup(){
		return  AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User_Migration_Lookup;
	}

	public String getApiBraintreeToken(){
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Braintree_Token;
	}
	
	public String getApiPaymentNonceUpdate(){
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Payment_Nonce;
	}

	public String getApiMigrationLookup() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Migration_Lookup;
	}

    public String getApiListGiftCards() {
        return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_List_Of_Gift_Cards;
    }

    public String getApiPurchaseGiftCard() {
        return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Purchase_Gift_Card;
    }

    public String getApiAddExistingCard() {
        return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Add_Existing_Card;
    }

    public String getApiReloadCard() {
        return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Reload_A_Card;
    }

    public String getApiShareCard() {
        return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Share_A_Card;
    }

    public String getApiTransferCard() {
        return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Transfer_A_Card;
    }

    public String getApiRevokeCard() {
        return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Revoke_Sharing_Of_A_Card;
    }

    public String getApiCardHistory() {
        return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Card_History;
    }

    public String getApiBalanceGiftCard() {
        return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Balance_Gift_Card;
    }

	public String getApiGiftAGiftCard() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Gift_A_Gift_Card;
	}

	public String getApiAddPayeezyCard(){
		// Takes its base from the current card's payment credential endpoint instead of
		// getBaseApi(). It therefore needs a current card that has a payment credential, or the
		// chained getters throw NullPointerException.
		return GalberiaApplication.getAppliation().getCurrentCard().getPaymentCredential().getApiEndPoint() + AppSpecificConstatnts.API_Add_Payeezy_Card;
	}

	public String getApiHeartlandToken(){
		// Returns that same credential endpoint unchanged, with no suffix appended.
		return GalberiaApplication.getAppliation().getCurrentCard().getPaymentCredential().getApiEndPoint();
	}
	public String getApiCouponCode() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Coupon_Code;
	}

	public String getApiPasscodeGenerate() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Passcode_Generate;
	}

	public String getApiPasscodeForgot() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Passcode_Forgot;
	}
	public String getApiFetchAccountBalance() {
		return AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_Fetch_Account_Balance;
	}
}
