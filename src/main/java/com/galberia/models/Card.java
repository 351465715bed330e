/*
 * Holds one business's loyalty-card settings, filled by Gson from the JSON keys named in each
 * @SerializedName and also carried through Java serialization. Most members only store and return
 * values; a few derive them: three image getters prefix relative paths, getVisitPeriod scales its
 * stored number, getValidationType maps text to an enum, getNumberOfCardsToShow counts card pages
 * from check-ins, and getGameScoreSharingMessage fills a placeholder. The static getCardBasedOnKey
 * sends a Volley request, through CardAccountsRequest, that parses into a list of Card. Unless
 * told to force a fresh request, it first answers the listener with the application's current
 * card. It shares state with the application's current-card holder and with the request queue from
 * MyVolley.
 */
package com.galberia.models;

import android.content.Context;
import android.webkit.URLUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.requests.CardAccountsRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * Implementing Serializable means every non-transient field below goes into the Java serialized
 * form, including the lists and maps of nested model types, so those nested types must also be
 * serializable or writing a Card fails with NotSerializableException.
 */
public class Card extends BusinessObject implements Serializable {

    /**
     * Java serialization compares this value when reading a stored Card, so changing it makes
     * previously serialized Cards fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 2371327222170864216L;

    /**
     * getValidationType is the only mapping from the stored text into this enum shown here, and it
     * yields QR_CODE, IMAGE, CODE or OTHERS; nothing in this class produces BAR_CODE or iBEACON.
     */
    public enum ValidationType{QR_CODE, BAR_CODE,
        IMAGE, CODE,
        iBEACON, OTHERS}

    /**
     * Primitive int, so it reads 0 when the key is absent; it is separate from redemptionMark, and
     * this class never combines the two.
     */
    @SerializedName("display_redemption_mark")
    private int displayRedemptionMark;

    @SerializedName("gift_card_minimum_transaction_amount")
    private int giftCardMinimumTransactionAmount;

    public String getBusinessTimezone() {
        return businessTimezone;
    }

    /**
     * Kept as the raw string from the response; nothing here parses it into a time zone.
     */
    @SerializedName("business_timezone")
    private String businessTimezone;

    public boolean isEnablePromotionalCoupons() {
        return enablePromotionalCoupons;
    }

    public void setEnablePromotionalCoupons(boolean enablePromotionalCoupons) {
        this.enablePromotionalCoupons = enablePromotionalCoupons;
    }

    @SerializedName("enable_promotional_coupons")
    private boolean enablePromotionalCoupons;

    @SerializedName("require_passcode_for_gift_card")
    private boolean requirePasscodeForGiftCard;

    /**
     * A String rather than a boolean, so callers must interpret the text themselves; there is no
     * setter, so only deserialization or reflection fills it.
     */
    @SerializedName("decrease_badge_count_when_offer_read")
    private String decreaseBadgeCountWhenOfferRead;

    public String getDecreaseBadgeCountWhenOfferRead() {
        return decreaseBadgeCountWhenOfferRead;
    }

    /**
     * Raw text from the response; getValidationType converts it on every call, and
     * setValidationType stores text without checking it.
     */
    @SerializedName("validation_type")
    private String validationType;

    /**
     * The amount stays a String, so any numeric comparison needs parsing by the caller, and an
     * absent key leaves it null.
     */
    @SerializedName("min_checkin_amount")
    private String min_checkin_amt;

    /**
     * Like the other list fields except games, this starts null and stays null when the key is
     * missing, so callers must check before iterating.
     */
    @SerializedName("menu_categories")
    private ArrayList<MenuCategory> menuCategories;

    /**
     * A Boolean wrapper, so it can be null when the key is absent; unboxing it in an if statement
     * then throws NullPointerException.
     */
    @SerializedName("login_required")
    private Boolean isLoginRequired;

    /**
     * Primitive boolean, so an absent key reads as false rather than null.
     */
    @SerializedName("has_slot_machine_game")
    private boolean isSlotMachineGameEnabled;

    @SerializedName("gaming_levels")
    private ArrayList<GamingLevel> gamingLevels;

    @SerializedName("facebook_signup")
    private String facebook_signup;

    /**
     * Gson builds this from a JSON object whose values are themselves objects of string pairs: the
     * outer key selects an inner map of string keys to string values.
     */
    @SerializedName("menu_details")
    private Map<String, Map<String, String>> menuDetails;

    @SerializedName("has_scratch_game")
    private boolean isScratchMatchGameEnabled;

    @SerializedName("marketing_info")
    private String marketingInfo;

    @SerializedName("content_language")
    private String contentLanguage;

    /**
     * The key name is plural but the value is a single String; any list format inside it is left
     * to the caller.
     */
    @SerializedName("mindbody_site_ids")
    private String mindbodySiteId;

    @SerializedName("mindbody_password")
    private String mindbodyPassword;

    @SerializedName("mindbody_user")
    private String mindbodyUser;

    public String getMindbodySiteId() {
        return mindbodySiteId;
    }

    public String getMindbodyPassword() {
        return mindbodyPassword;
    }

    public String getMindbodyUser() {
        return mindbodyUser;
    }

    public String getRedemption_expiry() {
        return redemption_expiry;
    }

    public void setRedemption_expiry(String redemption_expiry) {
        this.redemption_expiry = redemption_expiry;
    }

    /**
     * Stored as text with no date parsing here; the setter replaces it as given.
     */
    @SerializedName("redemption_expiry")
    private String redemption_expiry;

    @SerializedName("external_analytics_provider")
    private String externalAnalyticsProvider;

    public String getExternalAnalyticsProvider() {
        return externalAnalyticsProvider;
    }

    public void setExternalAnalyticsProvider(String externalAnalyticsProvider) {
        this.externalAnalyticsProvider = externalAnalyticsProvider;
    }

    /**
     * Returns the list the card holds, not a copy, so a caller's edits change this Card and its
     * serialized state; the other list getters behave the same way.
     */
    public ArrayList<ProfileFields> getArrPrfileFields() {
        return arrPrfileFields;
    }

    public void setArrPrfileFields(ArrayList<ProfileFields> arrPrfileFields) {
        this.arrPrfileFields = arrPrfileFields;
    }

    @SerializedName("profile_fields")
    private ArrayList<ProfileFields> arrPrfileFields;

    public ArrayList<CardDesigns> getArrCardDesigns() {
        return arrCardDesigns;
    }

    public void setArrCardDesigns(ArrayList<CardDesigns> arrCardDesigns) {
        this.arrCardDesigns = arrCardDesigns;
    }

    @SerializedName("card_designs")
    private ArrayList<CardDesigns> arrCardDesigns;

    public boolean isSlotMachineGameEnabled() {
        return isSlotMachineGameEnabled;
    }

    public void setSlotMachineGameEnabled(boolean isSlotMachineGameEnabled) {
        this.isSlotMachineGameEnabled = isSlotMachineGameEnabled;
    }

    public String getFacebook_signup() {
        return facebook_signup;
    }

    public void setFacebook_signup(String facebook_signup) {
        this.facebook_signup = facebook_signup;
    }

    public float getMaxRedemptionAmount() {
        return maxRedemptionAmount;
    }

    public void setMaxRedemptionAmount(float maxRedemptionAmount) {
        this.maxRedemptionAmount = maxRedemptionAmount;
    }

    /**
     * A float, so amounts with fractions survive, unlike giftCardMinimumTransactionAmount, which
     * is an int.
     */
    @SerializedName("max_redemption_amount")
    private float maxRedemptionAmount;

    @SerializedName("game_disclaimer")
    private String gameDisclaimer;

    public String getGameDisclaimer() {
        return gameDisclaimer;
    }

    public void setGameDisclaimer(String gameDisclaimer) {
        this.gameDisclaimer = gameDisclaimer;
    }

    public ArrayList<MenuCategory> getMenuCategories() {
        return menuCategories;
    }

    public void setMenuCategories(ArrayList<MenuCategory> menuCategories) {
        this.menuCategories = menuCategories;
    }

    public ArrayList<GamingLevel> getGamingLevels() {
        return gamingLevels;
    }

    public void setGamingLevels(ArrayList<GamingLevel> gamingLevels) {
        this.gamingLevels = gamingLevels;
    }

    public Map<String, Map<String, String>> getMenuDetails() {
        return menuDetails;
    }

    public void setMenuDetails(Map<String, Map<String, String>> menuDetails) {
        this.menuDetails = menuDetails;
    }

    @SerializedName("terms_and_conditions_url")
    private String termsAndConditionsUrl;

    public String getTermsAndConditionsUrl() {
        return termsAndConditionsUrl;
    }

    public void setTermsAndConditionsUrl(String termsAndConditionsUrl) {
        this.termsAndConditionsUrl = termsAndConditionsUrl;
    }

    public String getGamesRulesUrl() {
        return gamesRulesUrl;
    }

    public void setGamesRulesUrl(String gamesRulesUrl) {
        this.gamesRulesUrl = gamesRulesUrl;
    }

    @SerializedName("games_rules_url")
    private String gamesRulesUrl;

    public boolean isEnableGiftCards() {
        return enableGiftCards;
    }

    public void setEnableGiftCards(boolean enableGiftCards) {
        this.enableGiftCards = enableGiftCards;
    }

    @SerializedName("enable_gift_cards")
    private boolean enableGiftCards;

    @SerializedName("invite_friend_header_message")
    private String inviteFriendHeaderMessage;

    public String getInviteFriendHeaderMessage() {
        return inviteFriendHeaderMessage;
    }

    public void setInviteFriendHeaderMessage(String inviteFriendHeaderMessage) {
        this.inviteFriendHeaderMessage = inviteFriendHeaderMessage;
    }

    /**
     * This group of strings is filled only from the response or through the setters that exist;
     * uberClientId and oloProviderKey have getters but no setters.
     */
    @SerializedName("uber_client_id")
    private String uberClientId;

    @SerializedName("nu_order_requester_id")
    private String nuOrderRequesterId;

    @SerializedName("nu_order_passcode")
    private String nuOrderPasscode;

    @SerializedName("nu_order_subscriber_id")
    private String nuOrderSubscriberId;

    @SerializedName("nu_order_base_url")
    private String nuOrderBaseUrl;

    @SerializedName("nutrition_url")
    private String nutritionUrl;

    @SerializedName("catering_url")
    private String cateringUrl;

    @SerializedName("careers_url")
    private String careersUrl;

    @SerializedName("nu_order_license_code")
    private String nuOrderLicenseCode;

    @SerializedName("olo_api_key_android")
    private String olo_api_key_android;

    @SerializedName("olo_provider_key")
    private String oloProviderKey;

    @SerializedName("faq_url")
    private String faq_url;

    public String getNuOrderBaseUrl() {
        return nuOrderBaseUrl;
    }

    public String getNuOrderLicenseCode() {
        return nuOrderLicenseCode;
    }

    public String getNuOrderRequesterId() {
        return nuOrderRequesterId;
    }

    public String getNuOrderPasscode() {
        return nuOrderPasscode;
    }

    public String getNuOrderSubscriberId() {
        return nuOrderSubscriberId;
    }

    public void setNuOrderBaseUrl(String nuOrderBaseUrl) {
        this.nuOrderBaseUrl = nuOrderBaseUrl;
    }

    public String getNutritionUrl() {
        return nutritionUrl;
    }

    public void setNutritionUrl(String nutritionUrl) {
        this.nutritionUrl = nutritionUrl;
    }

    public String getCateringUrl() {
        return cateringUrl;
    }

    public void setCateringUrl(String cateringUrl) {
        this.cateringUrl = cateringUrl;
    }

    public String getCareersUrl() {
        return careersUrl;
    }

    public void setCareersUrl(String careersUrl) {
        this.careersUrl = careersUrl;
    }

    public void setNuOrderLicenseCode(String nuOrderLicenseCode) {
        this.nuOrderLicenseCode = nuOrderLicenseCode;
    }

    public void setNuOrderRequesterId(String nuOrderRequesterId) {
        this.nuOrderRequesterId = nuOrderRequesterId;
    }

    public void setNuOrderPasscode(String nuOrderPasscode) {
        this.nuOrderPasscode = nuOrderPasscode;
    }

    public void setNuOrderSubscriberId(String nuOrderSubscriberId) {
        this.nuOrderSubscriberId = nuOrderSubscriberId;
    }

    public String getOloApiKeyAndroid() {
        return olo_api_key_android;
    }

    public void setOloApiKeyAndroid(String olo_api_key_android) {
        this.olo_api_key_android = olo_api_key_android;
    }

    public String getOloProviderKey() {
        return oloProviderKey;
    }

    public String getUberClientId() {
        return uberClientId;
    }

    public int getFacebookInviteesLimit() {
        return facebook_invitees_limit;
    }

    /**
     * Primitive int, so a missing key gives a limit of 0.
     */
    @SerializedName("facebook_invitees_limit")
    private int facebook_invitees_limit;

    /**
     * Gson reads a JSON array of strings into this array; it stays null when the key is absent,
     * and the getter hands out the same array instance.
     */
    @SerializedName("facebook_permissions")
    private String[] fbPermission;

    public String[] getFbPermission() {
        return fbPermission;
    }

    public void setFbPermission(String[] fbPermission) {
        this.fbPermission = fbPermission;
    }

    /**
     * Returns the stored number multiplied by 3600000, for example 2 gives 7200000.0; the setter
     * stores its argument unscaled, so passing the getter's result back multiplies it a second
     * time.
     */
    public double getVisitPeriod() {
        return visitPeriod*3600000;
    }

    public void setVisitPeriod(double visitPeriod) {
        this.visitPeriod = visitPeriod;
    }

    @SerializedName("visit_period")
    private double visitPeriod;

    /**
     * Null when absent; only games starts with a non-null value.
     */
    @SerializedName("redeemables")
    private ArrayList<RedeemableItem> redeemables;

    /**
     * Public and starting as an empty list when a Card is constructed, so it can be read directly
     * without getGames; setGames or a direct assignment can still replace it, including with null.
     */
    @SerializedName("games")
    public ArrayList<GameItem> games = new ArrayList<GameItem>();

    public ArrayList<RedeemableItem> getRedeemables() {
        return redeemables;
    }

    public void setRedeemables(ArrayList<RedeemableItem> redeemables) {
        this.redeemables = redeemables;
    }

    public ArrayList<GameItem> getGames() {
        return games;
    }

    public void setGames(ArrayList<GameItem> games) {
        this.games = games;
    }

    public PaymentCredentialItem getPaymentCredential() {
        return paymentCredential;
    }

    public void setPaymentCredential(PaymentCredentialItem paymentCredential) {
        this.paymentCredential = paymentCredential;
    }

    /**
     * Nested object from payment_credential, deserialized into PaymentCredentialItem; null when
     * absent.
     */
    @SerializedName("payment_credential")
    private PaymentCredentialItem paymentCredential;

    @SerializedName("invite_friend_message")
    private String invite_friend_message;

    public void setInvitationMessage(String invite_friend_message){
        this.invite_friend_message = invite_friend_message;
    }

    public String getInvitationMessage(){
        return invite_friend_message;
    }

    public String getOloBaseUrl() {
        return oloBaseUrl;
    }

    @SerializedName("olo_base_url")
    private String oloBaseUrl;

    @SerializedName("pos_scanner_type")
    private String posScannerType;

    /**
     * Getter and setter names differ in case (getPOSScannerType versus setPosScannerType), which
     * matters for any code that finds accessors by name.
     */
    public String getPOSScannerType(){
        return posScannerType;
    }

    public void setPosScannerType(String posScannerType) {
        this.posScannerType = posScannerType;
    }

    /**
     * Comparisons ignore case and run in order: "QRCode" gives QR_CODE, "Image" gives IMAGE, the
     * literal text "validation_type" gives CODE, and anything else, such as "barcode", gives
     * OTHERS. The stored string must be non-null, because equalsIgnoreCase is called on it and a
     * null value throws NullPointerException.
     */
    public ValidationType getValidationType() {
        return validationType.equalsIgnoreCase("qrcode") ? ValidationType.QR_CODE
                : validationType.equalsIgnoreCase("image") ? ValidationType.IMAGE
                : validationType.equalsIgnoreCase("validation_type") ? ValidationType.CODE
                : ValidationType.OTHERS;
    }

    public void setValidationType(String validationType) {
        this.validationType = validationType;
    }

    /**
     * The JSON key is "id"; getCardId and setCardId read and write it as an int, so an absent id
     * reads as 0.
     */
    @SerializedName("id")
    private int cardId;

    public String getDeclaimer() {
        return declaimer;
    }

    public void setDeclaimer(String declaimer) {
        this.declaimer = declaimer;
    }

    @SerializedName("disclaimer")
    private String declaimer;

    public String getMinCheckinAmt() {
        return min_checkin_amt;
    }

    public void setMincheckinAmt(String min_checkin_amt) {
        this.min_checkin_amt = min_checkin_amt;
    }

    /**
     * Stores the URL exactly as received; the getter, not the setter, decides whether to add the
     * resource prefix.
     */
    @SerializedName("marketing_image_url")
    private String marketingImageURL;

    /**
     * An http or https URL, as accepted by isNetworkUrl, is returned as is. A missing URL comes
     * back as null. Anything else is treated as a relative path and gets the resource prefix. The
     * setter stores the raw value, so reading and writing back adds the prefix only once per read.
     */
    public String getMarketingImageURL() {
        if (marketingImageURL == null) {
            return null;
        }
        return URLUtil.isNetworkUrl(marketingImageURL) ? marketingImageURL
                : AppSpecificConstatnts.getResourcePrefix() + marketingImageURL;
    }

    public void setMarketingImageURL(String marketingImageURL) {
        this.marketingImageURL = marketingImageURL;
    }



    /**
     * Returns the wrapper as stored, so null means the key was missing; callers testing it
     * directly as a condition must guard against that null first.
     */
    public Boolean isLoginRequired() {
        return isLoginRequired;
    }

    public void setLoginRequiredInfo(Boolean isLoginRequired) {
        this.isLoginRequired = isLoginRequired;
    }

    /**
     * Same null rule as isLoginRequired: unset means null, not false.
     */
    public Boolean hasRedemptionCountdown() {
        return hasRedemptionCountdown;
    }

    public void setRedemptionCountdownInfo(Boolean hasRedemptionCcountdown) {
        this.hasRedemptionCountdown = hasRedemptionCcountdown;
    }



    /**
     * Boolean wrapper, so unlike the primitive flags it has three states: true, false or null when
     * absent.
     */
    @SerializedName("well_designed_card")
    private Boolean isCardWellDesigned;

    @SerializedName("has_redemption_countdown")
    private Boolean hasRedemptionCountdown;

    /**
     * Returns the well_designed_card field from card object
     */
    public Boolean isCardWellDesigned() {
        return isCardWellDesigned;
    }

    public void setCardDesignInfo(Boolean isCardWellDesigned) {
        this.isCardWellDesigned = isCardWellDesigned;
    }

    /**
     * Server time as a string with no parsing; the long cardLastUpdatedOn further down is a
     * separate field and is not derived from this one.
     */
    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * Returns updated_at field from card object
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @SerializedName("referred_punch_color")
    private String referedGalberiaColor;

    public String getReferedGalberiaColor() {
        return referedGalberiaColor;
    }

    public void setReferedGalberiaColor(String referedGalberiaColor) {
        this.referedGalberiaColor = referedGalberiaColor;
    }

    @SerializedName("refer_friend_message")
    private String referFriendMessage;

    public String getReferFriendMessage() {
        return referFriendMessage;
    }

    public void setReferFriendMessage(String referFriendMessage) {
        this.referFriendMessage = referFriendMessage;
    }

    /**
     * The field names say promo code, but the values come from the share_invite_code keys; the
     * message has only a getter, while the title and description also have setters.
     */
    @SerializedName("share_invite_code_message")
    private String sharePromoCodeMessage;

    public String getSharePromoCodeMessage() {
        return sharePromoCodeMessage;
    }

    @SerializedName("share_invite_code_title")
    private String sharePromoCodeTitle;
    @SerializedName("share_invite_code_description")
    private String shareInviteCodeDescription;

    public String getSharePromoCodeTitle() {
        return sharePromoCodeTitle;
    }

    public void setSharePromoCodeTitle(String sharePromoCodeTitle) {
        this.sharePromoCodeTitle = sharePromoCodeTitle;
    }

    public String getShareInviteCodeDescription() {
        return shareInviteCodeDescription;
    }

    public void setShareInviteCodeDescription(String shareInviteCodeDescription) {
        this.shareInviteCodeDescription = shareInviteCodeDescription;
    }

    /**
     * Color kept as a string; this class does no color parsing or validation.
     */
    @SerializedName("disclaimer_color")
    private String declaimerColor;

    public String getDeclaimerColor() {
        return declaimerColor;
    }

    public void setDeclaimerColor(String declaimerColor) {
        this.declaimerColor = declaimerColor;
    }

    @SerializedName("app_disclaimer")
    private String appDisclaimer;

    public String getAppDisclaimer() {
        return appDisclaimer;
    }

    public void setAppDisclaimer(String appDisclaimer) {
        this.appDisclaimer = appDisclaimer;
    }

    /**
     * Returns the card ID
     */
    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    /**
     * Primitive int, 0 when absent; the unit of the radius is not fixed anywhere in this class.
     */
    @SerializedName("max_store_distance_radius")
    private int maxStoreDistanceRadius;

    public int getMaxStoreDistanceRadius() {
        return maxStoreDistanceRadius;
    }

    public void setMaxStoreDistanceRadius(int maxStoreDistanceRadius) {
        this.maxStoreDistanceRadius = maxStoreDistanceRadius;
    }

    public String getMarketingInfo() {
        return marketingInfo;
    }

    public void setMarketingInfo(String marketingInfo) {
        this.marketingInfo = marketingInfo;
    }

    public String getContentLanguage() {
        return contentLanguage;
    }

    public void setContentLanguage(String contentLanguage) {
        this.contentLanguage = contentLanguage;
    }

    @SerializedName("marketing_title")
    private String marketingTitle;

    public String getMarketingTitle() {
        return marketingTitle;
    }

    public void setMarketingTitle(String marketingTitle) {
        this.marketingTitle = marketingTitle;
    }

    @SerializedName("marketing_message")
    private String marketingMessage;

    public String getMarketingMessage() {
        return marketingMessage;
    }

    public void setMarketingMessage(String marketingMessage) {
        this.marketingMessage = marketingMessage;
    }

    @SerializedName("marketing_link")
    private String marketingLink;

    public String getMarketingLink() {
        return marketingLink;
    }

    public void setMarketingLink(String marketingLink) {
        this.marketingLink = marketingLink;
    }

    @SerializedName("business_id")
    private int businessId;

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    /**
     * Read from the JSON key "name", not from a key mentioning business.
     */
    @SerializedName("name")
    private String businessName;

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    /**
     * Primitive int from redemption_mark, 0 when absent.
     */
    @SerializedName("redemption_mark")
    private int redemptionMark;


    public int getRedemptionMark() {
        return redemptionMark;
    }

    public void setRedemptionMark(int redemptionMark) {
        this.redemptionMark = redemptionMark;
    }

    public int getGiftCardMinimumTransactionAmount() {
        return giftCardMinimumTransactionAmount;
    }

    public void setGiftCardMinimumTransactionAmount(int giftCardMinimumTransactionAmount) {
        this.giftCardMinimumTransactionAmount = giftCardMinimumTransactionAmount;
    }

    public boolean isRequirePasscodeForGiftCard() {
        return requirePasscodeForGiftCard;
    }

    public void setRequirePasscodeForGiftCard(boolean requirePasscodeForGiftCard) {
        this.requirePasscodeForGiftCard = requirePasscodeForGiftCard;
    }


    public int getDisplayRedemptionMark() {
        return displayRedemptionMark;
    }

    public void setDisplayRedemptionMark(int displayRedemptionMark) {
        this.displayRedemptionMark = displayRedemptionMark;
    }

    @SerializedName("description")
    private String businessDescription;

    public String getBusinessDescription() {
        return businessDescription;
    }

    public void setBusinessDescription(String businessDescription) {
        this.businessDescription = businessDescription;
    }


    @SerializedName("base_redeemable_name")
    private String baseRedeemableName;

    public String getBaseRedeemableName() {
        return baseRedeemableName;
    }

    public void setBaseRedeemableName(String baseRedeemableName) {
        this.baseRedeemableName = baseRedeemableName;
    }

    @SerializedName("base_redeemable_description")
    private String baseRedeemableDescription;

    public String getBaseRedeemableDescription() {
        return baseRedeemableDescription;
    }

    public void setBaseRedeemableDescription(String baseRedeemableDescription) {
        this.baseRedeemableDescription = baseRedeemableDescription;
    }

    @SerializedName("base_redeemable_image")
    private String baseRedeemableImage;

    public String getBaseRedeemableImage() {
        return baseRedeemableImage;
    }

    public void setBaseRedeemableImage(String baseRedeemableImage) {
        this.baseRedeemableImage = baseRedeemableImage;
    }

    @SerializedName("promo_offer")
    private String promoOffer;

    public String getPromoOffer() {
        return promoOffer;
    }

    public void setPromoOffer(String promoOffer) {
        this.promoOffer = promoOffer;
    }

    /**
     * The first two row counts come from named JSON keys; nothing in this class relates them to
     * requiredPunches.
     */
    @SerializedName("punches_on_first_row")
    private int punchesOnFirstRow;

    public int getPunchesOnFirstRow() {
        return punchesOnFirstRow;
    }

    public void setPunchesOnFirstRow(int punchesOnFirstRow) {
        this.punchesOnFirstRow = punchesOnFirstRow;
    }

    @SerializedName("punches_on_second_row")
    private int punchesOnSecondRow;

    public int getPunchesOnSecondRow() {
        return punchesOnSecondRow;
    }

    public void setPunchesOnSecondRow(int punchesOnSecondRow) {
        this.punchesOnSecondRow = punchesOnSecondRow;
    }

    private int punchesOnThirdRow;

    public int getPunchesOnThirdRow() {
        return punchesOnThirdRow;
    }

    public void setPunchesOnThirdRow(int punchesOnThirdRow) {
        this.punchesOnThirdRow = punchesOnThirdRow;
    }

    private int punchesOnForthRow;

    public int getPunchesOnForthRow() {
        return punchesOnForthRow;
    }

    public void setPunchesOnForthRow(int punchesOnForthRow) {
        this.punchesOnForthRow = punchesOnForthRow;
    }

    /**
     * Drives getNumberOfCardsToShow, which replaces 0 with 5 punches per card.
     */
    @SerializedName("required_punches")
    private int requiredPunches;

    public int getRequiredPunches() {
        return requiredPunches;
    }

    public void setRequiredPunches(int requiredPunches) {
        this.requiredPunches = requiredPunches;
    }

    private boolean supressFields;

    public boolean isSupressFields() {
        return supressFields;
    }

    public void setSupressFields(boolean supressFields) {
        this.supressFields = supressFields;
    }

    /**
     * Stores the raw value; the resource prefix is applied only when reading through
     * getBackgroundUrl.
     */
    @SerializedName("background_url")
    private String backgroundUrl;

    /**
     * Same rule as getMarketingImageURL: http or https URLs pass through, a missing URL comes back
     * as null, and any other value is prefixed with the resource prefix.
     */
    public String getBackgroundUrl() {
        if (backgroundUrl == null) {
            return null;
        }
        return URLUtil.isNetworkUrl(backgroundUrl) ? backgroundUrl
                : AppSpecificConstatnts.getResourcePrefix() + backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    /**
     * Unlike the marketing image, background and punch getters, getLogoUrl returns the stored
     * value without adding the resource prefix, so relative paths stay relative.
     */
    @SerializedName("logo_url")
    private String logoUrl;

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    @SerializedName("punch_url")
    private String punchUrl;

    /**
     * Uses the same rule as the other prefixed getters: null gives null, a network URL is returned
     * unchanged, and any other value, such as a relative path, gets
     * AppSpecificConstatnts.getResourcePrefix() put before it.
     */
    public String getPunchUrl() {
        if (punchUrl == null) {
            return null;
        }
        return URLUtil.isNetworkUrl(punchUrl) ? punchUrl
                : AppSpecificConstatnts.getResourcePrefix() + punchUrl;
    }

    public void setPunchUrl(String punchUrl) {
        this.punchUrl = punchUrl;
    }

    /**
     * Returned exactly as stored; no prefixing is applied to this URL.
     */
    @SerializedName("menus_url")
    private String menuUrl;


    public String getMenuUrl() {
        return menuUrl;
    }

    public void setMenuUrl(String menuUrl) {
        this.menuUrl = menuUrl;
    }

    @SerializedName("order_now_url")
    private String order_now_url;

    public void setOrderNowUrl(String order_now_url) {
        this.order_now_url = order_now_url;
    }

    public String getOrderNowUrl() {
        return order_now_url;
    }

    /**
     * Has a getter only, so its value comes from deserialization.
     */
    @SerializedName("order_url_for_sso")
    private String order_url_for_sso;

    public String getOrderUrlForSSO() {
        return order_url_for_sso;
    }

    public String getFaqUrl() {
        return faq_url;
    }

    public void setFaqUrl(String faq_url) {
        this.faq_url = faq_url;
    }

    @SerializedName("background_color")
    private String backgroundColor;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }


    private String redeemCardMsg;

    public String getRedeemCardMsg() {
        return redeemCardMsg;
    }

    public void setRedeemCardMsg(String redeemCardMsg) {
        this.redeemCardMsg = redeemCardMsg;
    }

    private String redeemCardImageUrl;

    public String getRedeemCardImageUrl() {
        return redeemCardImageUrl;
    }

    public void setRedeemCardImageUrl(String redeemCardImageUrl) {
        this.redeemCardImageUrl = redeemCardImageUrl;
    }

    private String redeemTotalTime;

    public String getRedeemTotalTime() {
        return redeemTotalTime;
    }

    public void setRedeemTotalTime(String redeemTotalTime) {
        this.redeemTotalTime = redeemTotalTime;
    }



    /**
     * List of MembershipLevel from membership_levels; null when the key is missing.
     */
    @SerializedName("membership_levels")
    private ArrayList<MembershipLevel> arrListMembershipLevel;

    public ArrayList<MembershipLevel> getArrListMembershipLevel() {
        return arrListMembershipLevel;
    }

    public void setArrListMembershipLevel(ArrayList<MembershipLevel> arrListMembershipLevel) {
        this.arrListMembershipLevel = arrListMembershipLevel;
    }

    /**
     * Convenience overload that passes forceFreshRequest as false, so a card already held by the
     * application answers the listener before the network request is sent.
     */
    public static CardAccountsRequest<ArrayList<Card>> getCardBasedOnKey(Context con,
                                                                         Response.Listener<ArrayList<Card>> listener, Response.ErrorListener errorListener) {

        return getCardBasedOnKey(con, listener, errorListener, false);
    }

    /**
     * Always builds and queues a new CardAccountsRequest whose response parses into
     * ArrayList<Card>. When forceFreshRequest is false and the application has a current card, the
     * listener gets a one-element list with that card synchronously, before this method returns,
     * and is then dropped from the network request. With forceFreshRequest true, the current card
     * is ignored and only the request answers.
     */
    public static CardAccountsRequest<ArrayList<Card>> getCardBasedOnKey(Context con,
                                                                         Response.Listener<ArrayList<Card>> listener, Response.ErrorListener errorListener, boolean forceFreshRequest) {

        // Both parts must hold to use the cached card: a forced refresh or a missing current card
        // skips straight to the network request with the original listener.
        if (!forceFreshRequest && GalberiaApplication.getAppliation().getCurrentCard() != null) {
            ArrayList<Card> card = new ArrayList<Card>();
            card.add(GalberiaApplication.getAppliation().getCurrentCard());
            // A null listener gets no callback, but the request below is still queued, with null
            // as its listener.
            if (listener != null) listener
                    .onResponse(card);

            // the listener has already been answered with the current card
            listener = null;
        }

        // The shared queue from MyVolley is used rather than a new one, so this request joins the
        // others already queued there.
        RequestQueue queue = MyVolley.getRequestQueue();

        // The anonymous TypeToken subclass keeps the full generic type ArrayList<Card>, which
        // erasure would otherwise reduce to a raw ArrayList, so the request can parse into Card
        // objects.
        Type type = new TypeToken<ArrayList<Card>>() {
        }.getType();

        // The final argument is true exactly when the listener is null here, either because the
        // caller passed null or because the cached card already answered it; errorListener is
        // passed through unchanged in both paths.
        CardAccountsRequest<ArrayList<Card>> lRequest = new CardAccountsRequest<ArrayList<Card>>(con,
                true, type, listener, errorListener, Request.Priority.NORMAL, listener == null ? true : false);

        // Adding to the queue is what starts the request; its response arrives later through the
        // listener, not from this method.
        queue.add(lRequest);

        // The returned object is the same Request that was queued, so callers can keep it, for
        // example to call cancel() on it.
        return (lRequest);


    }

    /**
     * Locations list under the JSON key "locations"; null when absent, and the getter returns the
     * held list.
     */
    @SerializedName("locations")
    private ArrayList<BusinessLocation> businessLocation;

    public ArrayList<BusinessLocation> getBusinessLocation() {
        return businessLocation;
    }

    public void setBusinessLocation(ArrayList<BusinessLocation> businessLocation) {
        this.businessLocation = businessLocation;
    }

    @SerializedName("facebook_page")
    private String fbpage;

    public String getFbPage() {
        return fbpage;
    }

    public void setFbPage(String fb_page) {
        this.fbpage = fb_page;
    }

    @SerializedName("twitter_handle")
    private String twitter_handle;

    public String getTwitterHandle() {
        return twitter_handle;
    }

    public void setTwitterHandle(String twitter_h) {
        this.twitter_handle = twitter_h;
    }

    /**
     * The four misc fields are free-form strings; this class gives them no format or meaning.
     */
    @SerializedName("misc1")
    private String misc1;

    public String getMisc1() {
        return misc1;
    }

    public void setMisc1(String misc1) {
        this.misc1 = misc1;
    }

    @SerializedName("misc2")
    private String misc2;

    public String getMisc2() {
        return misc2;
    }

    public void setMisc2(String misc2) {
        this.misc2 = misc2;
    }

    @SerializedName("misc3")
    private String misc3;

    public String getMisc3() {
        return misc3;
    }

    public void setMisc3(String misc3) {
        this.misc3 = misc3;
    }

    @SerializedName("misc4")
    private String misc4;

    public String getMisc4() {
        return misc4;
    }

    public void setMisc4(String misc4) {
        this.misc4 = misc4;
    }

    @SerializedName("instagram_page_url")
    private String instagramPage;

    public String getInstagramPage() {
        return instagramPage;
    }

    public void setInstagramPage(String instagramPage) {
        this.instagramPage = instagramPage;
    }

    /**
     * Has a getter only; nothing here supplies a default when the key is missing, so it can be
     * null.
     */
    @SerializedName("checkin_verb")
    private String checkin_verb;

    public String getCheckinVerb() {
        return checkin_verb;
    }

    @SerializedName("facebook_gift_count")
    private int facebook_gift_count;

    public int getFbGiftCount() {
        return facebook_gift_count;
    }

    @SerializedName("galberia_signup_gift_count")
    private int galberia_signup_gift_count;

    public int getGalberiaSignupGiftCount() {
        return galberia_signup_gift_count;
    }

    @SerializedName("beacon_uuid")
    private String beaconUuid;

    public String getBeaconUuid() {
        return beaconUuid;
    }

    /**
     * Starts as true when a Card is constructed, so an unset value reads as true rather than null;
     * a response value or reflection can still overwrite it.
     */
    @SerializedName("migration_allowed")
    private Boolean migration_allowed = true;

    public Boolean isMirationAllowed() {
        return migration_allowed;
    }

    @SerializedName("reward_currency")
    private String reward_currency;

    public String getRewardCurrency() {
        return reward_currency;
    }

    /**
     * Same default-true rule as migration_allowed, read back through isBusinessPointsBased.
     */
    @SerializedName("points_based")
    private Boolean points_based = true;

    public Boolean isBusinessPointsBased() {
        return points_based;
    }

    /**
     * Counts how many cards are needed to hold the check-ins, rounding up, with a minimum of one.
     * Example: 12 check-ins with requiredPunches 5 gives 2 full cards plus a partial one, so 3; 10
     * check-ins gives exactly 2; a null or empty list gives 1.
     */
    public int getNumberOfCardsToShow(ArrayList<CheckinDetails> checkinDetails) {

        // Starts at 0 so that the minimum rule below can lift it to 1.
        int cardsCount = 0;
        try {
            int noOfPunches = getRequiredPunches();
            // Replacing 0 with 5 keeps the division and modulo below from throwing
            // ArithmeticException when the card has no required_punches value.
            if (noOfPunches == 0)
                noOfPunches = 5;
            int size = 0;
            // A null list is treated the same as an empty one, with size 0.
            if (checkinDetails != null)
                size = checkinDetails.size();
            // The remainder decides the rounding: 12 % 5 is 2, so 12 / 5 = 2 is increased by one
            // to 3; 10 % 5 is 0, so the quotient 2 is used as is.
            if (size % noOfPunches == 0) {
                cardsCount = size / noOfPunches;
            } else {
                cardsCount = (size / noOfPunches) + 1;
            }
            // Zero check-ins give 0 cards from the division, so the minimum of one card is
            // enforced here.
            if (cardsCount == 0)
                cardsCount = 1;
        } catch (Exception e) {
            // Any exception in the calculation is printed and the method falls back to one card
            // rather than propagating it.
            e.printStackTrace();
            try {
                cardsCount = 1;
            } catch (Exception ex) {

            }
        }
        return cardsCount;
    }

    /**
     * Primitive int from banked_reward_value, 0 when absent.
     */
    @SerializedName("banked_reward_value")
    private int banked_reward_value;

    public int getBankedRewardValue() {
        return banked_reward_value;
    }

    public void setBankedRewardValue(int banked_reward_value) {
        this.banked_reward_value = banked_reward_value;
    }


    public boolean isScratchMatchGameEnabled() {
        return isScratchMatchGameEnabled;
    }

    public void setScratchMatchGameEnabled(boolean isScratchMatchGameEnabled) {
        this.isScratchMatchGameEnabled = isScratchMatchGameEnabled;
    }

    /**
     * A template in which the text from the first "{" to the first "}" is replaced by a score; the
     * raw template is only reachable through getGameScoreSharingMessage.
     */
    @SerializedName("game_score_sharing_message")
    private String gameScoreSharingMessage;

    public String getGameScoreSharingMessage(String game_score) {
        String game_scoring_m = null;
        if (gameScoreSharingMessage != null && gameScoreSharingMessage.length() > 0) {
            game_scoring_m = "";
            String str1 = "";
            String str2 = "";
            try {
                // With no "{" the index is -1 and substring throws; the exception is caught and
                // printed, and str1 stays empty.
                str1 = gameScoreSharingMessage.substring(0, gameScoreSharingMessage.indexOf("{"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // With no "}" the index becomes 0 after adding one, so str2 is the whole template;
                // without braces and with a score, the result is therefore the score followed by
                // the entire template.
                str2 = gameScoreSharingMessage.substring(gameScoreSharingMessage.indexOf("}") + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The split parts are used only when a non-empty score exists; otherwise the template
            // is returned as stored.
            if (game_score != null && game_score.length() > 0)
                game_scoring_m = str1 + game_score + str2;
            else
                game_scoring_m = gameScoreSharingMessage;
        }
        return game_scoring_m;
    }


    public void setGameScoreSharingMessage(String game_score_sharing_message) {
        this.gameScoreSharingMessage = game_score_sharing_message;
    }


    /**
     * Only one platform's code string is read here, from the android-specific key; this class does
     * not use the value itself.
     */
    @SerializedName("android_ga_code")
    private String gaCode;

    public String getGaCode() {
        return gaCode;
    }

    public void setGaCode(String ga_code) {
        this.gaCode = ga_code;
    }

    @SerializedName("support_email_address")
    private String supportEmailAddress;

    public String getSupportEmailAddress() {
        return supportEmailAddress;
    }

    public void setSupportEmailAddress(String supportEmailAddress) {
        this.supportEmailAddress = supportEmailAddress;
    }

    private long cardLastUpdatedOn = 0;

    public long getCardLastUpdatedOn() {
        return cardLastUpdatedOn;
    }

    public void setCardLastUpdatedOn(long cardLastUpdatedOn) {
        this.cardLastUpdatedOn = cardLastUpdatedOn;
    }


    @SerializedName("aws_bucket_name")
    private String awsBucketName;

    public String getAwsBucketName() {
        return awsBucketName;
    }

    public void setAwsBucketName(String aws_bucket_name) {
        this.awsBucketName = aws_bucket_name;
    }

    @SerializedName("aws_access_key_id")
    private String awsAccessKeyId;

    public String getAwsAccessKeyId() {
        return awsAccessKeyId;
    }

    public void setAwsAccessKeyId(String aws_access_key_id) {
        this.awsAccessKeyId = aws_access_key_id;
    }

    @SerializedName("aws_secret_access_key")
    private String awsSecretAccessKey;

    public String getAwsSecretAccessKey() {
        return awsSecretAccessKey;
    }

    public void setAwsSecretAccessKey(String aws_secret_access_key) {
        this.awsSecretAccessKey = aws_secret_access_key;
    }


    @SerializedName("android_newrelic_code")
    private String newrelicCode;

    public String getNewrelicCode() {
        return newrelicCode;
    }

    public void setNewrelicCode(String newrelicCode) {
        this.newrelicCode = newrelicCode;
    }

    /**
     * List of Challenge from challenges; null when absent, and the getter returns the held list.
     */
    @SerializedName("challenges")
    private ArrayList<Challenge> challenges;

    public ArrayList<Challenge> getChallenges() {
        return challenges;
    }

    public void setChallenges(ArrayList<Challenge> challenges) {
        this.challenges = challenges;
    }

    /**
     * List of MembershipProgram, separate from the membership_levels list above; this class does
     * not link the two.
     */
    @SerializedName("membership_programs")
    private ArrayList<MembershipProgram> arrListMembershipProgram;

    public ArrayList<MembershipProgram> getArrListMembershipProgram() {
        return arrListMembershipProgram;
    }

    public void setArrListMembershipProgram(ArrayList<MembershipProgram> arrListMembershipProgram) {
        this.arrListMembershipProgram = arrListMembershipProgram;
    }

    @SerializedName("upgrade_disclaimer")
    private String upgradeDisclaimer;

    public String getUpgradeDisclaimer() {
        return upgradeDisclaimer;
    }

    public void setUpgradeDisclaimer(String upgradeDisclaimer) {
        this.upgradeDisclaimer = upgradeDisclaimer;
    }

    @SerializedName("challenges_disclaimer")
    private String challengesDisclaimer;

    public String getChallengesDisclaimer() {
        return challengesDisclaimer;
    }

    public void setChallengesDisclaimer(String challengesDisclaimer) {
        this.challengesDisclaimer = challengesDisclaimer;
    }

    @SerializedName("privacy_url")
    private String privacyUrl;

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    /**
     * Separate from externalAnalyticsProvider near the top; both are plain strings, and nothing in
     * this class chooses between them.
     */
    @SerializedName("external_analytics_android")
    private String externalAnalyticsAndroid;

    public String getExternalAnalyticsAndroid() {
        return externalAnalyticsAndroid;
    }

    public void setExternalAnalyticsAndroid(String externalAnalyticsAndroid) {
        this.externalAnalyticsAndroid = externalAnalyticsAndroid;
    }
}
