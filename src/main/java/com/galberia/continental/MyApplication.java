/*
 * Application subclass that stores itself in a static field during onCreate, so getMyApplication
 * returns null before then. It loads the app's bold regular typeface from assets once, using a
 * file name from a string resource. It also holds migrated user details in memory for other
 * screens to set and read.
 */
package com.galberia.continental;

import android.graphics.Typeface;

import com.galberia.application.GalberiaApplication;
import com.galberia.continental.modals.CustomUserMigrationLookupDetails;

public class MyApplication extends GalberiaApplication {
    private static MyApplication myApplication = null;
    private Typeface appRegularfont = null;
    private CustomUserMigrationLookupDetails migratedUserDetail;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the font is loaded, so the static accessor is available even if
        // loading the typeface fails.
        MyApplication.setMyApplication(this);
        appRegularfont = Typeface.createFromAsset(getAssets(),
                getApplicationContext().getString(R.string.font_regular_bold));
    }

    public Typeface getAppTypefase() {
        return appRegularfont;
    }

    public static MyApplication getMyApplication() {
        return myApplication;
    }

    public static void setMyApplication(MyApplication myApplication) {
        MyApplication.myApplication = myApplication;
    }

    public void setMigratedUserDetail(CustomUserMigrationLookupDetails userDetail) {
        this.migratedUserDetail = userDetail;
    }
    public CustomUserMigrationLookupDetails getMigratedUserDetail() {
        return migratedUserDetail;
    }
}
