package com.galberia.services;

import android.content.Context;

import java.util.UUID;

/**
 * A random id made on first use and kept in the preferences, so it names this install of the app
 * until its data is cleared.
 */
public class DeviceId {

	private static final String KEY_DEVICE_ID = "DEVICE_ID";

	public static synchronized String getId(Context context) {
		DeviceResourceHandler preferences = new DeviceResourceHandler(context);
		String id = preferences.getDataFromSharedPref(KEY_DEVICE_ID);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.addToSharedPref(KEY_DEVICE_ID, id);
		}
		return id;
	}
}
