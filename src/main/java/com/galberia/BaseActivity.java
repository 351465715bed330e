/*
 * Base screen for the app's activities that wraps each content layout in a shared frame with an
 * optional drawer and a footer bar of three tabs: store locator, rewards, and news and offers.
 * Both setContentView overloads route through setScreenViewContent, which inflates the child
 * layout into the frame and asks addBottomBar for the footer; subclasses override addBottomBar,
 * getXmlLayout or setDrawer to change the frame. While the screen is resumed, a push-notification
 * receiver is registered, and each broadcast runs the onReceiveNotification hook and then
 * refreshes the badge. A helper also resets stored location choices before opening the store list
 * for check-in or redemption.
 */
package com.galberia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.BottomBarTab;
import com.galberia.models.User;
import com.galberia.recreated.util.HelperBottomBar;

public abstract class BaseActivity extends BaseAuthenticationActivity {

    /**
     * TAG starts as this literal and is replaced in onCreate by the runtime class name, so
     * subclass logs carry their own name.
     */
    protected String TAG = "BaseActivity";
    protected GalberiaApplication mAppState;
    protected View bottomBar;
    protected HelperBottomBar helperBottomBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if the application object is not a
        // GalberiaApplication.
        mAppState = (GalberiaApplication) getApplicationContext();
        try {
            TAG = this.getClass().getName();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This receiver is registered in onResume and unregistered in onPause, so broadcasts arrive
     * only while the screen is in the foreground.
     */
    protected BroadcastReceiver mReceiverNotification = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            onReceiveNotification(context, intent);
            setBadgeCounter();
        }
    };

    /**
     * Empty hook; subclasses override it to react to a push broadcast before the badge is
     * refreshed.
     */
    protected void onReceiveNotification(Context context, Intent intent) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The badge is refreshed on every resume, so counts that changed while the receiver was
        // unregistered are shown.
        setBadgeCounter();
        try {
            registerReceiver(mReceiverNotification, new IntentFilter(Constants.RECEIVER_PUSH_NOTIFICATION_INTENT_FILTER));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example when registration failed in onResume; the exception is
            // caught and printed.
            unregisterReceiver(mReceiverNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        setScreenViewContent(layoutResID, false);
    }

    public void setContentView(int layoutResID, boolean enableDrawer) {
        setScreenViewContent(layoutResID, enableDrawer);
    }

    private void setScreenViewContent(int layoutResID, boolean enableDrawer) {
        // The outer frame is set first so that llParentContent and llParentFooter exist for the
        // lookups below; the child layout is then inflated and attached into llParentContent.
        super.setContentView(getXmlLayout(enableDrawer));
        LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) this.findViewById(R.id.llParentContent), true);
        // A null result hides the footer; otherwise the bar is added at full width with its own
        // wrapped height.
        bottomBar = addBottomBar();
        LinearLayout lnfooter;
        if (bottomBar != null) {
            lnfooter = (LinearLayout) this.findViewById(R.id.llParentFooter);
            lnfooter.setVisibility(View.VISIBLE);
            lnfooter.addView(bottomBar, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            this.findViewById(R.id.llParentFooter).setVisibility(View.GONE);
        }
        // setDrawer runs last, once the drawer frame and content are in place; the base
        // implementation does nothing.
        if (enableDrawer)
            setDrawer();
    }

    protected void setDrawer() {

    }

    protected int getXmlLayout(boolean enableDrawer) {
        return enableDrawer ? R.layout.activity_base_with_drawer : R.layout.activity_base;
    }

    protected View addBottomBar() {
        // Tabs are added in the order store locator, rewards, then news and offers.
        // helperBottomBar is kept so that setBadgeCounter can update the bar later.
        helperBottomBar = new HelperBottomBar(this);
        helperBottomBar.addTab(bottomBarRecordStoreLocator());
        helperBottomBar.addTab(bottomBarRecordRewards());
        helperBottomBar.addTab(bottomBarRecordNewsAndOffers());
        return helperBottomBar.drawBottomBar(getBarType());
    }

    protected void setBadgeCounter() {
        try {
            // Any exception is printed and ignored, including the one raised when addBottomBar was
            // overridden without creating helperBottomBar.
            helperBottomBar.setBadgeCount(User.fetchBadgeCount(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected HelperBottomBar.BarType getBarType() {
        return HelperBottomBar.BarType.Image_Background;
    }

    /**
     * Each tab builder follows one pattern: on the screen the tab belongs to, the tab is active
     * and has no click handler; elsewhere it is inactive and its handler opens that screen. For
     * example, a BaseNewsActivity gets an active news tab with a null listener.
     */
    protected BottomBarTab bottomBarRecordNewsAndOffers() {
        HelperBottomBar.OnBottomBarClick onBottomBarClick = null;
        boolean isActive = true;
        if (!(this instanceof BaseNewsActivity)) {
            isActive = false;
            onBottomBarClick = new HelperBottomBar.OnBottomBarClick() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(getString(R.string.INTENT_NEWS_OFFERS));
                    // Before news opens, the read-mark event type is saved as the via-app string
                    // in shared preferences.
                    GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref(Constants.SHARED_PREF_READ_MARK_EVENT_TYPE, getResources().getString(R.string.str_read_via_app));
                    // REORDER_TO_FRONT brings an existing news activity forward instead of
                    // stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            };
        }

        BottomBarTab bbt = new BottomBarTab(R.drawable.tabbar_news_offers, getString(R.string.str_bottombar_news), onBottomBarClick, isActive);
        // The news tab is flagged and seeded with the stored badge count; if that fetch throws, no
        // count is set here.
        bbt.setNewsTab(true);
        try {
            bbt.setBadgeCount(User.fetchBadgeCount(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bbt;
    }

    protected BottomBarTab bottomBarRecordRewards() {
        HelperBottomBar.OnBottomBarClick onBottomBarClick = null;
        boolean isActive = true;
        if (!(this instanceof BaseRewardsActivity)) {
            isActive = false;
            onBottomBarClick = new HelperBottomBar.OnBottomBarClick() {
                @Override
                public void onClick() {
                    // Rewards opens the intent that launcherOnAuthFail names, with CLEAR_TOP, so
                    // if that activity is already in the task the activities above it are closed.
                    Intent intent = new Intent(launcherOnAuthFail());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            };
        }
        BottomBarTab bbt = new BottomBarTab(R.drawable.tabbar_rewards, getString(R.string.str_bottombar_rewards), onBottomBarClick, isActive);
        return bbt;
    }

    protected BottomBarTab bottomBarRecordStoreLocator() {
        HelperBottomBar.OnBottomBarClick onBottomBarClick = null;
        boolean isActive = true;
        if (!(this instanceof MapStoresActivity)) {
            isActive = false;
            onBottomBarClick = new HelperBottomBar.OnBottomBarClick() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(getString(R.string.INTENT_STORE_LOCATOR));
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            };
        }
        BottomBarTab bbt = new BottomBarTab(R.drawable.tabbar_store_locator, getString(R.string.str_bottombar_storelocator), onBottomBarClick, isActive);
        return bbt;
    }

    /**
     * Selects the request code that the store list is started with.
     */
    protected enum CardAction {
        CHECKIN, REDEEM
    }

    protected void startLocationSelectorActivity(CardAction action) {
        Intent storeIntent = new Intent(getString(R.string.INTENT_STORE_LIST));
        // CLEAR_TOP drops screens above an existing store list, and NO_HISTORY keeps the list off
        // the back stack once the user leaves it.
        storeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        storeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        // Before the list opens, the previous selection in the current_user preferences is reset
        // (null strings, -1 for the id and both coordinates), so an earlier choice is not read
        // back. commit writes synchronously, so the reset is stored before the list starts.
        SharedPreferences sp = getSharedPreferences("current_user", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(getString(R.string.selectd_location), null);
        edit.putInt(getString(R.string.location_id), -1);
        edit.putFloat(getString(R.string.lattitude), -1);
        edit.putFloat(getString(R.string.longitude), -1);
        edit.putString(getString(R.string.validation_type), null);
        edit.commit();
        // CHECKIN and REDEEM differ only in request code, which lets the result handler tell the
        // two flows apart.
        switch (action) {
            case CHECKIN:

                startActivityForResult(storeIntent, Constants.ActivityResultCode_LAUNCH_LOCATIONBASED_ACTIVITY_REQUEST_CODE_FOR_GALBERIA);
                break;

            case REDEEM:

                startActivityForResult(storeIntent, Constants.ActivityResultCode_LAUNCH_LOCATIONBASED_ACTIVITY_REQUEST_CODE_FOR_REDEMPTION);
                break;
        }
    }

    @Override
    protected BaseAuthenticationActivity.InviteType getInviteFrinedType(BaseAuthenticationActivity.InviteType inviteType) {
        return InviteType.FB_MESSENGER;
    }
}
