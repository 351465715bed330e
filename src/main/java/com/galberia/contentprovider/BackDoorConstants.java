/*
 * Builds the content URI that the server-switching provider answers on, from the app's package
 * name, and holds the column names and cache keys that the provider and its callers share.
 */
package com.galberia.contentprovider;

import android.content.Context;

public class BackDoorConstants {

    public static final String PROVIDER_AUTHORITY_SERVER_SUFIX = "/server";
    public static final String PROVIDER_AUTHORITY_SUFIX = ".contentprovider";


    public static final String SP_CACHE_SERVER = "SP_CACHE_SERVER";
    public static final String SP_CACHE_IS_SERVER_SAVED = "SP_CACHE_IS_SERVER_SAVED";
    static final String CONTENT_DATA_TO_SEND = "CONTENT_SERVER";
    private static final String COLS_APP_ID = "app_id";
    private static final String COLS_SERVER = "server";
    /**
     * Column order of every row the provider returns: the app id first, then the server.
     */
    final static String[] CONTENT_COLS = new String[]{COLS_APP_ID, COLS_SERVER};
    private final String SCHEME = "content://";
    private String PROVIDER_SERVER = null;

    public BackDoorConstants(Context context) {
        final String packageName = context.getApplicationContext().getPackageName();
        final String providerAuthority = packageName + PROVIDER_AUTHORITY_SUFIX;
        PROVIDER_SERVER = SCHEME + providerAuthority + PROVIDER_AUTHORITY_SERVER_SUFIX;
    }

    /**
     * @return the PROVIDER_SERVER
     */
    public String getProviderServer() {
        return PROVIDER_SERVER;
    }


}
