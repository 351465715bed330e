/*
 * Stores small values and server responses on the device. Check-in times, strings, integers and
 * booleans go through the application's device resource handler as shared preferences, keyed by
 * caller-supplied names. Larger strings can instead be written as Java-serialized objects to files
 * named by the key under SERVER_CACHE_DIRECTORY. Callers use the shared instance and read a value
 * back with the fetch method that matches how it was stored.
 */
package com.galberia.services;

import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheOnApp {
	private static CacheOnApp mCacheServerResponse = null;

	public static CacheOnApp getInstance() {
		if (mCacheServerResponse == null)
			mCacheServerResponse = new CacheOnApp();

		return mCacheServerResponse;
	}
	public synchronized void cacheCheckinTime(){
		// The key is a fixed prefix plus the current user's id, so each user keeps their own last
		// check-in time in epoch milliseconds.
		GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref("SP_CHECK_MULTIPLECHECKINS"+GalberiaApplication.getAppliation().getCurrentUser().getUserId(), Long.valueOf(System.currentTimeMillis()));
	}
	public synchronized long fetchCheckinTime(){
		// Returns -1 when no time is stored, or when the lookup throws, for example because there
		// is no current user.
		long time = -1;
		
		try {
			time = GalberiaApplication.getAppliation().getDeviceResourceHandler().getLongFromSharedPref("SP_CHECK_MULTIPLECHECKINS"+GalberiaApplication.getAppliation().getCurrentUser().getUserId(), -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	public synchronized void cache(String response, String name) {
		GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref(name, response);
	}
	
	public void cache(int response, String name) {
		GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref(name, Integer.valueOf(response));
	}
	
	public synchronized void cache(boolean response, String name) {
		GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref(name, response);
	}
	
	/**
	 * An absent key reads as false here, and as 0 in fetchInteger.
	 */
	public synchronized Boolean fetchBoolean(String name) {
		return GalberiaApplication.getAppliation().getDeviceResourceHandler().getBooleanFromSharedPref(name, false);
	}
	
	public synchronized int fetchInteger(String name) {
		return GalberiaApplication.getAppliation().getDeviceResourceHandler().getIntegerFromSharedPref(name, 0);
	}

	public synchronized boolean cacheInFile(String response, String name) {
		boolean result = false;
		// Replaces any existing file content with a new serialized stream. Returns true only when
		// writeObject succeeded and close did not throw.
		File listFile = new File(AppSpecificConstatnts.SERVER_CACHE_DIRECTORY, name);
		if(!listFile.exists()){
			try {
				listFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try{
			ObjectOutputStream savedos = new ObjectOutputStream(new FileOutputStream(listFile));
			boolean written = false;
			try {
				savedos.writeObject(response);
				written = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			savedos.close();
			result = written;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public synchronized String fetch(String name) {
		return GalberiaApplication.getAppliation().getDeviceResourceHandler().getDataFromSharedPref(name);
	}
	
	public synchronized String fetchFromFIle(String name) {
		// Stays null when the file is missing, is empty, does not hold a String, or cannot be
		// read.
		String data =null;
		File listFile = new File(AppSpecificConstatnts.SERVER_CACHE_DIRECTORY, name);
		try {
			if(listFile.exists()){
				try {
					FileInputStream fins = new FileInputStream(listFile);
					ObjectInputStream oins;
					try {
						oins = new ObjectInputStream(fins);
					} catch (IOException e) {
						// Closes the file stream if the serialization header cannot be read. An
						// empty file throws EOFException here, which the catch below handles.
						fins.close();
						throw e;
					}
					try {
						data = (String) oins.readObject();
					} catch (Exception e) {
						e.printStackTrace();
					}
					oins.close();
				} catch (EOFException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
