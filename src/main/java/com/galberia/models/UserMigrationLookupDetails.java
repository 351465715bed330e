package com.galberia.models;

/**
 * Gson result of the user migration lookup. The app reads no field of the base lookup;
 * continental.modals.CustomUserMigrationLookupDetails adds the ones it needs.
 */
public class UserMigrationLookupDetails {
}
