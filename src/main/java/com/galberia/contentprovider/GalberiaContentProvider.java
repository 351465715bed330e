/*
 * Lets another app read the cached server address or replace it, with a key passed as the
 * selection argument. query and update both check that key first, then accept only the exact URI
 * built by BackDoorConstants. A failed check or any other URI throws
 * UnsupportedOperationException. The server value is Base64 in both directions and is kept in
 * CacheOnApp under SP_CACHE_SERVER. A successful update logs the current user out.
 */
package com.galberia.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Base64;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.services.CacheOnApp;
import com.galberia.services.DeviceResourceHandler;

public class GalberiaContentProvider extends ContentProvider {

    private DeviceResourceHandler mDevResManager;
    private GalberiaApplication mAppState;
    /**
     * Set in onCreate; query and update read its URI, so they need onCreate to have run.
     */
    private BackDoorConstants constants = null;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public boolean onCreate() {
        mDevResManager = new DeviceResourceHandler(getContext());
        mAppState = (GalberiaApplication) getContext().getApplicationContext();

        constants = new BackDoorConstants(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String keyHash, String[] selectionArgs, String sortOrder) {

        MatrixCursor result = new MatrixCursor(BackDoorConstants.CONTENT_COLS);
        // The selection argument carries the Base64 key, not a SQL clause, and is checked before
        // the URI is looked at.
        if (!checkKeyHash(keyHash)) {
            throw new UnsupportedOperationException("Not Authorized");
        }
        // The match is exact, so the same URI with an added path segment or query is rejected.
        if (Uri.parse(constants.getProviderServer()).equals(uri)) {
            queryServer(result);
        } else {
            throw new UnsupportedOperationException("Not yet implemented");
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String keyHash, String[] selectionArgs) {
        if (!checkKeyHash(keyHash)) {
            throw new UnsupportedOperationException("Not Authorized");
        }
        if (Uri.parse(constants.getProviderServer()).equals(uri)) {
            updateServer(values);
        } else {
            throw new UnsupportedOperationException("Not yet implemented");
        }
        // Always reports 0 rows, even when the server was replaced.
        return 0;
    }

    private void queryServer(MatrixCursor result) {
        final String currSvr = getCurrentServer();
        String encodeSvr = encode(currSvr);
        // The app_id column is always 0. The server column is Base64 with Base64.DEFAULT, which
        // ends in a newline: "abc" becomes "YWJj\n".
        result.addRow(new Object[]{0, encodeSvr});
    }

    private void updateServer(ContentValues values) {
        // The caller must put the Base64 server under the CONTENT_DATA_TO_SEND key. The value is
        // decoded, cached, and then the user is logged out.
        String server = values.getAsString(BackDoorConstants.CONTENT_DATA_TO_SEND);
        server = decode(server);
        cacheServer(server);
        //Direct Logout
        mAppState.logout(null);
    }


    private String getCurrentServer() {
        String server = null;
        try {
            // If the fetch throws, the app configs are loaded again and the fetch is retried once.
            // An exception on the retry reaches the caller.
            server = (String) CacheOnApp.getInstance().fetch(BackDoorConstants.SP_CACHE_SERVER);
        } catch (Exception e) {
            e.printStackTrace();
            AppSpecificConstatnts.setGalberiaConfigs(getContext());
            server = (String) CacheOnApp.getInstance().fetch(BackDoorConstants.SP_CACHE_SERVER);
        }

        return server;
    }

    private void cacheServer(String server) {

        try {
            // A caching failure is rethrown as IllegalStateException, so updateServer stops before
            // the logout.
            CacheOnApp.getInstance().cache(server, BackDoorConstants.SP_CACHE_SERVER);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    private boolean checkKeyHash(String stringToVerify) {
        try {
            // A null or non-Base64 key throws here and is caught below, giving false.
            stringToVerify = decode(stringToVerify);
            String secret = getContext().getString(R.string.Backdoor_App_HashKey_Production);
            if (stringToVerify.equals(secret))
                return true;
            // The debug key is taken by a testing build only.
            secret = getContext().getString(R.string.Backdoor_App_HashKey_Debug);
            // The debug key is accepted only while the isTesting boolean resource is true.
            if (getContext().getResources().getBoolean(R.bool.isTesting) && stringToVerify.equals(secret))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String encode(String string) {
        // getBytes and new String use the platform default charset.
        return Base64.encodeToString(string.getBytes(), Base64.DEFAULT);
    }

    private String decode(String string) {
        return new String(Base64.decode(string, Base64.DEFAULT));
    }

}
