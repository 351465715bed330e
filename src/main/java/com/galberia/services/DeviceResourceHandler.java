package com.galberia.services;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's state (current user, card, balance, tokens and flags) in the "current_user"
 * preferences, the same file the screens open directly, and converts dips to pixels for the
 * device's display.
 */
public class DeviceResourceHandler {

	private static final String PREFERENCES_NAME = "current_user";

	private final Context mContext;
	private final SharedPreferences mPreferences;

	public DeviceResourceHandler(Context context) {
		mContext = context;
		mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A null value removes the key.
	 */
	public void addToSharedPref(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public void addToSharedPref(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public void addToSharedPref(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}

	public void addToSharedPref(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	/**
	 * Null when the key is absent.
	 */
	public String getDataFromSharedPref(String key) {
		return mPreferences.getString(key, null);
	}

	public boolean getBooleanFromSharedPref(String key, boolean defaultValue) {
		return mPreferences.getBoolean(key, defaultValue);
	}

	public long getLongFromSharedPref(String key, long defaultValue) {
		return mPreferences.getLong(key, defaultValue);
	}

	public int getIntegerFromSharedPref(String key, int defaultValue) {
		return mPreferences.getInt(key, defaultValue);
	}

	public void clearSharedPref(String key) {
		mPreferences.edit().remove(key).commit();
	}

	/**
	 * Pixels for the given dips at the display's density, rounded: 60 dip is 120 px at density 2.
	 */
	public int convertDIPToPX(int dip) {
		return Math.round(dip * mContext.getResources().getDisplayMetrics().density);
	}
}
