/*
 * Turns server JSON text into model objects, mostly through Gson, using a TypeToken for list
 * types. Where a list sits inside the first element of an array, org.json reaches into the nested
 * field first. Location lists get a second step that turns a packed coordinate string into LatLong
 * points. Error responses are flattened into one readable message. Some methods catch parse
 * failures and return null, while the Gson-only ones let Gson's exceptions reach the caller.
 */
package com.galberia.services;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galberia.models.BalanceDetails;
import com.galberia.models.BusinessLocation;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemInfo;
import com.galberia.models.RedeemableItem;
import com.galberia.models.User;
import com.galberia.models.UserNotification;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
    /**
     * Deserializes a JSON array of cards. Gson returns null for null or empty input.
     */
    public static ArrayList<Card> ParseBusinessCard(String inputStr) {  
        Type collectionType = new TypeToken<ArrayList<Card>>(){}.getType();
        return new Gson().fromJson(inputStr, collectionType);
    }
	public static ArrayList<RedeemableItem> getRedeemableItemsWithCard(String inputStr) {
		JSONArray jsonArray;
		if(inputStr==null)return null;
		try {
			jsonArray = new JSONArray(inputStr);// just taking one card
			// The redeemables value is read back as its JSON text and parsed twice: once to check
			// that it is non-empty, then by Gson. An empty outer array or a missing field raises
			// JSONException, and the method returns null.
			String cards = jsonArray.getJSONObject(0).getString(
					"redeemables");
			JSONArray redeemblesArray = new JSONArray(cards);
			if(redeemblesArray.length() == 0)
			{return null;}
			
			Type collectionType = new TypeToken<ArrayList<RedeemableItem>>() {
			}.getType();
			return new Gson().fromJson(cards, collectionType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Returns the user that Gson builds, or null when resp is null or empty.
	 */
	public static User getLogindUser(final String resp) {
		User user = null;
		try {
			Gson gson  = new Gson();
			user = gson.fromJson(resp,User.class);
		} catch (Exception e) {
			e.printStackTrace();
			user.setCreationStatus(false);
		}

		return user;
	}
	
	/**
	 * Any parse failure is swallowed, and the method returns null.
	 */
	public static ArrayList<User> getRefferedUsers(final String resp) {
		ArrayList<User> users = null;
		try {
			Gson gson  = new Gson();
			Type listType = new TypeToken<ArrayList<User>>() {}.getType();
            users = gson.fromJson(resp, listType);
		} catch (Exception e) {
			
		}

		return users;
	}
	
	/**
	 * Returns the text of the error field when it is present. Otherwise, for an errors object, it
	 * joins each key with the quoted text inside that key's value. For {"errors":{"email":["is
	 * taken"]}} the value text ["is taken"] becomes is taken, giving email is taken. Null input
	 * returns null, and so does an object with neither field.
	 */
	public static String parseErrorMSg(String resp) {
		
		String msg= null;
		String errorKey = "";
		if (resp != null) {
			try {
				JSONObject jsonObj = new JSONObject(resp);
				if (jsonObj.has("error")) {
					msg = jsonObj.getString("error");
				}
				else if(jsonObj.has("errors")){
					JSONObject newJsonObject = jsonObj.getJSONObject("errors");
					Iterator<?> iterator = newJsonObject.keys();
					
					while(iterator.hasNext())
					{
				        String key = iterator.next().toString();
				        String value = newJsonObject.getString(key);
				         value = getStringBetweenQuotes(value);
				        // Each pair goes in front of the earlier ones, so the keys end up in
				        // reverse iteration order, each followed by ", ".
				        errorKey=key + " " + value+", " +errorKey ;
					}
					if (errorKey.length() > 0) {
						// Drops the last two characters, the trailing comma and space.
						msg = errorKey.substring(0,  errorKey.length() -2);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// not an error object: hand back the raw response
				msg = resp;
			}
		}
		return msg;
	}
	
	/**
	 * Returns the contents of the last double-quoted run in value, or null if there is none. For
	 * "a","b" it returns b.
	 */
	public static String getStringBetweenQuotes(String value)
	{
		Pattern p = Pattern.compile("\"([^\"]*)\""); 
		Matcher m = p.matcher(value);
		String stringInQuotes = null;
		while (m.find()) {
		    stringInQuotes = m.group(1);
		}
		
		return stringInQuotes;
	}
	
	/**
	 * Reverses the parsed list in place. If Gson returns null, reverse throws and the method
	 * returns null.
	 */
	public static ArrayList<CheckinDetails> getCheckins(String inputStr) {
		ArrayList<CheckinDetails> arrCheckins = null;
		try {
            Type listType = new TypeToken<ArrayList<CheckinDetails>>() {}.getType();
            arrCheckins = new Gson().fromJson(inputStr, listType);
            Collections.reverse(arrCheckins);
		} catch (Exception e) {
			e.printStackTrace();
			arrCheckins = null;
		}
        return arrCheckins;
	}
	/**
	 * Parses the locations value of the first array element. A JSONException returns null, and a
	 * successful parse goes on to refactorLatLong.
	 */
	public static ArrayList<BusinessLocation> getLocations(String inputStr) {
        ArrayList<BusinessLocation> arrListLocations = null;
		if (inputStr != null) {
			try {
				JSONArray jsonArray = new JSONArray(inputStr);
				String locations = jsonArray.getJSONObject(0).getString("locations");
				Type collectionType = new TypeToken<ArrayList<BusinessLocation>>() {}.getType();
                arrListLocations = (ArrayList<BusinessLocation>) new Gson().fromJson(locations, collectionType);  
               return refactorLatLong(arrListLocations);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arrListLocations;
	}
    /**
     * Splits each location's delivery coordinate string into pairs at the commas, and each pair
     * into latitude and longitude at the colon. The resulting LatLong points become that
     * location's polygon array. For "1.5:2.5,3:4" it stores two points, (1.5, 2.5) and (3, 4). A
     * malformed pair stops processing for that location and all later ones, but the list is still
     * returned.
     */
    public static  ArrayList<BusinessLocation> refactorLatLong(
            ArrayList<BusinessLocation> arrListLocations) {
        try {
            for (int i = 0; i < arrListLocations.size(); i++) {
                ArrayList<BusinessLocation.LatLong> arrDeliveryCordinatesList = new ArrayList<BusinessLocation.LatLong>();
                if(arrListLocations.get(i) != null  && arrListLocations.get(i).getLocationExtra()!=null && arrListLocations.get(i).getLocationExtra().getDeliveryCoordinates()!=null){   
                String coordinates = arrListLocations.get(i).getLocationExtra().getDeliveryCoordinates();
                if (coordinates != null && coordinates.length() > 0) {
                    String[] pairseprator = coordinates.split(",");
                    for (int j = 0; j < pairseprator.length; j++) {
                        String[] latlngSeprator = pairseprator[j].split(":");
                        // LatLong is an inner class, so each point is created on the location that
                        // owns it.
                        BusinessLocation.LatLong point = arrListLocations.get(i).new LatLong();
                        point.setLatitude(Double.parseDouble(latlngSeprator[0]));
                        point.setLongitude(Double.parseDouble(latlngSeprator[1]));
                        arrDeliveryCordinatesList.add(point);
                    }
                    arrListLocations.get(i).getLocationExtra().setPolygonArray(arrDeliveryCordinatesList);
                }
            }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrListLocations;
    }
	public static ArrayList<UserNotification> getNewsOffers(String inputStr) {
        Type listType = new TypeToken<ArrayList<UserNotification>>() {}.getType();
        return (ArrayList<UserNotification>) new Gson().fromJson(inputStr, listType);
	}

	public static CheckinDetails getCheckin(String inputStr) {
		CheckinDetails checkinDetails = null;
		if (inputStr != null) {
            checkinDetails = new Gson().fromJson(inputStr, CheckinDetails.class);
		}
		return checkinDetails;
	}
	public static RedeemInfo getRedeemInfo(String inputJsonStr) {
        RedeemInfo redeemInfo = null;
		if (inputJsonStr != null) {
			redeemInfo = new Gson().fromJson(inputJsonStr, RedeemInfo.class);
		}
		return redeemInfo;
	}

	/**
	 * Unlike getCheckin and getRedeemInfo, this method has no null check. Gson returns null for
	 * null input.
	 */
	public static BalanceDetails getBalance(String outputStr) {
        return new Gson().fromJson(outputStr, BalanceDetails.class);
	}
	public static ArrayList<RedeemInfo> getRedemptionsList(String inputJsonStr) {
		Type collectionType = new TypeToken<ArrayList<RedeemInfo>>() {
		}.getType();
        return new Gson().fromJson(inputJsonStr, collectionType);
    }

}
