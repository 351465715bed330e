package com.galberia.models;

/**
 * Gson result of the user profile lookup. The app reads no field of it.
 */
public class UserProfileLookupDetails {
}
