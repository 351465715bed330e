/*
 * Maps a card-token response through Gson and sends the request that asks for such a token.
 * getHeartlandToken calls convertCardToJson to build the nested card object, adds the fixed object
 * and token_type values, wraps the body in a HeartlandTokenRequest and adds it to the shared
 * Volley queue from MyVolley. The method returns as soon as the request is queued, and the outcome
 * arrives only through the two listeners. The getters and setters serve the parsed response, whose
 * card part keeps only the number.
 */
package com.galberia.models;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.requests.HeartlandTokenRequest;

import java.io.Serializable;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartlandToken implements Serializable {

    /**
     * Keys of the top-level request body; the Param_CARD_* keys below name the fields inside the
     * nested card object.
     */
    private final static String Param_OBJECT = "object";
    private final static String Param_TOKEN_TYPE = "token_type";
    private final static String Param_CARD = "card";
    private final static String Param_CARD_NUMBER = "number";
    private final static String Param_CARD_EXP_MONTH = "exp_month";
    private final static String Param_CARD_EXP_YEAR = "exp_year";
    private final static String Param_CARD_CVC = "cvc";


    @Expose
    @SerializedName("object")
    private String object;

    @Expose
    @SerializedName("token_value")
    private String tokenValue;

    @Expose
    @SerializedName("token_type")
    private String tokenType;

    @Expose
    @SerializedName("token_expire")
    private String tokenExpire;

    @Expose
    @SerializedName("card")
    private HeartlandCard card;


    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getTokenValue() {
        return tokenValue;
    }

    public void setTokenValue(String tokenValue) {
        this.tokenValue = tokenValue;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getTokenExpire() {
        return tokenExpire;
    }

    public void setTokenExpire(String tokenExpire) {
        this.tokenExpire = tokenExpire;
    }

    public HeartlandCard getCard() {
        return card;
    }

    public void setCard(HeartlandCard card) {
        this.card = card;
    }

    /**
     * Builds the body {card:{number, exp_month, exp_year, cvc}, object:"token", token_type:"supt"}
     * and queues it; the returned request is the same instance already added to the queue.
     */
    public static HeartlandTokenRequest getHeartlandToken(String cardNumber, String expMonth, String expYear, String cvc, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) throws JSONException {

        String object = "token";
        String tokenType = "supt";

        RequestQueue mRequestQueue = MyVolley.getRequestQueue();
        // The anonymous TypeToken subclass captures JSONObject as a reflective Type, which is
        // handed to the request as the expected response type.
        Type responseType = new TypeToken<JSONObject>(){}.getType();
        JSONObject inputParams = new JSONObject();
        // A null from any card argument leaves that key out, because org.json's put with a null
        // value removes the key instead of storing null.
        inputParams.put(Param_CARD, convertCardToJson(cardNumber, expMonth, expYear, cvc));
        inputParams.put(Param_OBJECT, object);
        inputParams.put(Param_TOKEN_TYPE, tokenType);

        HeartlandTokenRequest mHeartlandTokenRequest = new HeartlandTokenRequest(inputParams, responseType, responseListener, errorListener);
        // Adding to the queue is what starts the network call; building the request alone sends
        // nothing.
        mRequestQueue.add(mHeartlandTokenRequest);
        return mHeartlandTokenRequest;
    }

    /**
     * The four values are copied as strings with no format checks, so a month such as "7" or "07"
     * is sent exactly as given.
     */
    public static JSONObject convertCardToJson(String cardNumber, String expMonth, String expYear, String cvc) throws JSONException {
        JSONObject toCard = new JSONObject();
        toCard.put(Param_CARD_NUMBER, cardNumber);
        toCard.put(Param_CARD_EXP_MONTH, expMonth);
        toCard.put(Param_CARD_EXP_YEAR, expYear);
        toCard.put(Param_CARD_CVC, cvc);
        return toCard;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing HeartlandToken.
     */
    public class HeartlandCard implements Serializable {

        @Expose
        @SerializedName("number")
        private String number;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }

}
