/*
 * Builds and fills the navigation drawer for activities that extend this base. setDrawer looks up
 * the drawer layout, fills it through setDrawerContent, then adds a shadow and a listener.
 * setDrawerContent shows the current user's avatar, name and email, or guest text, plus version
 * details and a menu list. getDrawerRecord builds that list from resource flags and login state,
 * and each DrawerRecord holds a click listener that starts an activity or a helper. Logout goes
 * through a confirmation dialog to processLogoutClick, which either takes the auth-fail path or
 * redraws the drawer.
 */
package com.galberia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galberia.adaptor.AdaptorDrawerMenu;
import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.models.DrawerRecord;
import com.galberia.models.User;
import com.galberia.services.CacheOnApp;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;
import com.galberia.views.CustomFBProfilePictureView;

import java.util.ArrayList;

public abstract class BaseDrawerActivity extends BaseActivity
{
	/**
	 * Stays null until setDrawer(listener) looks it up; openDrawerMenu checks for null before
	 * using it.
	 */
	protected DrawerLayout mDrawerLayout = null;
	/**
	 * Recreated on every setDrawerContent call through setAdapterForBaseDrawer, so a subclass that
	 * overrides that method picks the adapter.
	 */
	protected AdaptorDrawerMenu adapterMenu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mAppState = (GalberiaApplication) getApplicationContext();
	}

	@Override
	protected void setDrawer()
	{
		setDrawer(new DrawerLayout.DrawerListener()
		{
			@Override
			public void onDrawerStateChanged(int newState)
			{
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset)
			{
				// Keeps the drawer above the layout's other children while it is dragged;
				// requestLayout makes the new child order take effect.
				mDrawerLayout.bringChildToFront(drawerView);
				mDrawerLayout.requestLayout();
			}

			@Override
			public void onDrawerOpened(View drawerView)
			{
			}

			@Override
			public void onDrawerClosed(View drawerView)
			{
			}
		});
	}

	/**
	 * Subclasses may override this to use another edge; openDrawerMenu and the logout item both
	 * use this value, so opening and closing stay on the same side.
	 */
	protected int getDrawerGravity()
	{
		return Gravity.LEFT;
	}

	public void openDrawerMenu(View v)
	{
		try
		{
			// The keypad is hidden before the drawer opens; any exception in this method is
			// printed and swallowed, so a click cannot crash the screen.
			Util.hideKeypad(getApplicationContext(), v);

			if (mDrawerLayout != null)
			{
				Analytic.sendEvent(getString(R.string.ga_event_OpenDrawerMenu), getString(R.string.ga_event_OpenDrawerMenu)
						, getString(R.string.ga_event_OpenDrawerMenu), getString(R.string.ga_event_OpenDrawerMenu), null);
				mDrawerLayout.openDrawer(getDrawerGravity());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Redrawing here shows any login or profile change made in another activity while this one
		// was stopped.
		setDrawerContent();
	}

	protected void setDrawer(DrawerLayout.DrawerListener drawerListener)
	{
		// The layout must contain drawer_layout, or setDrawerShadow below throws a
		// NullPointerException.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		setDrawerContent();

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		// A null listener leaves whatever listener was set before in place.
		if (drawerListener != null)
			mDrawerLayout.setDrawerListener(drawerListener);
	}

	protected void setDrawerContent()
	{
		CustomFBProfilePictureView profilePictureView = (CustomFBProfilePictureView) findViewById(R.id.drawer_avatar);
		TextView tvUserName = (TextView) findViewById(R.id.drawer_username);
		TextView tvUserEmail = (TextView) findViewById(R.id.drawer_useremail);
		// All four views must exist in the layout; the method uses them without null checks.
		ListView mDrawerList = (ListView) findViewById(R.id.content_list);

		// The adapter is rebuilt on each call, so the menu always matches the current login state.
		setAdapterForBaseDrawer();
		mDrawerList.setAdapter(adapterMenu);

		setVirsionInfo((TextView) findViewById(R.id.drawer_version));

		// For a logged-in user the picture is set only when a Facebook id exists. A missing email
		// makes the row INVISIBLE, which keeps its space. A guest gets a cleared picture and a
		// GONE email row, which frees the space.
		if (GalberiaApplication.getAppliation().getCurrentUser() != null)
		{
			if (GalberiaApplication.getAppliation().getCurrentUser().getFbUserId() != null)
				profilePictureView
						.setProfileId(GalberiaApplication.getAppliation().getCurrentUser().getFbUserId());

			String userName = User.getCompleteUsername(GalberiaApplication.getAppliation().getCurrentUser());
			tvUserName.setText(userName);
			String email = User.getPresentableEmail(GalberiaApplication.getAppliation().getCurrentUser());

			if (email != null)
			{
				if (tvUserEmail.getVisibility() != View.VISIBLE)
					tvUserEmail.setVisibility(View.VISIBLE);
				tvUserEmail.setText(email);
			}
			else
				tvUserEmail.setVisibility(View.INVISIBLE);
		}
		else
		{
			profilePictureView.setProfileId(null);
			tvUserName.setText(getString(R.string.text_GuestUser));
			tvUserEmail.setVisibility(View.GONE);
		}
	}

	protected void setAdapterForBaseDrawer()
	{
		adapterMenu = new AdaptorDrawerMenu(this, getDrawerRecord());
	}

	protected void setVirsionInfo(TextView tvVersionInfo)
	{
		// If the package lookup throws, versionDetail stays null; on the production API the
		// TextView is then given null.
		String versionDetail = null;
		try
		{
			versionDetail = getText(R.string.version_Name)
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Non-production builds also show the server and build details
		if (!AppSpecificConstatnts.getBaseApi().equals(getString(R.string.BASE_PRODUCTION_API)))
		{
			try
			{
				String baseApi;
				// A null or false saved-server flag falls back to the development API string.
				Boolean isServerSaved = CacheOnApp.getInstance().fetchBoolean("SP_CACHE_IS_SERVER_SAVED");

				if (isServerSaved != null && isServerSaved)
				{
					baseApi = CacheOnApp.getInstance().fetch("SP_CACHE_SERVER");
				}
				else
				{
					baseApi = getResources().getString(R.string.BASE_DEVELOPMENT_API);
				}

				// Appends the base API, version code, version name and a fixed framework version,
				// each on its own line after the basic version text.
				versionDetail += "\n Points to: "
						+ baseApi + ",\n"
						+ "Version Code: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode
						+ ",\n" + "Version Name: "
						+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName
						+ ",\n" + "Framework Version : " + "1.8.1";
			}
			catch (Resources.NotFoundException e)
			{
				e.printStackTrace();
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}

		tvVersionInfo.setText(versionDetail);

	}

	protected ArrayList<DrawerRecord> getDrawerRecord()
	{
		// Items always come in this order: invite, coupon, edit profile, redemption history,
		// account history, info, need help, then login or logout. For example, a guest with
		// doShowInviteCode false gets invite, info, need help and login, four items.
		ArrayList<DrawerRecord> drawerRecords = new ArrayList<DrawerRecord>();

		// When doShowInviteCode is true the invite item needs a logged-in user; when it is false
		// the item is shown to everyone.
		if (getResources().getBoolean(R.bool.doShowInviteCode))
		{
			if (GalberiaApplication.getAppliation().getCurrentUser() != null)
				drawerRecords.add(drawerRecordInviteFriends());
		}
		else
			drawerRecords.add(drawerRecordInviteFriends());

		// The && short-circuits, so getCurrentCard is only called when a user is logged in.
		if (GalberiaApplication.getAppliation().getCurrentUser() != null
				&& GalberiaApplication.getAppliation().getCurrentCard().isEnablePromotionalCoupons())
			drawerRecords.add(drawerCouponCodeActivity());

		if (GalberiaApplication.getAppliation().getCurrentUser() != null)
			drawerRecords.add(drawerRecordEditProfile());

		if (getResources().getBoolean(R.bool.doShowRedemptionHistory)
				&& GalberiaApplication.getAppliation().getCurrentUser() != null)
			drawerRecords.add(drawerRecordRedemptionHistory());

		if (getResources().getBoolean(R.bool.doShowAccountHistory)
				&& GalberiaApplication.getAppliation().getCurrentUser() != null)
			drawerRecords.add(drawerRecordAccountHistory());

		drawerRecords.add(drawerRecordInfoScreen());

		drawerRecords.add(drawerRecordNeedHelp());

		// Exactly one of login or logout ends the list, chosen by whether a user is present.
		if (GalberiaApplication.getAppliation().getCurrentUser() == null)
			drawerRecords.add(drawerRecordSignupLogin());
		else
			drawerRecords.add(drawerRecordLogout());

		return drawerRecords;
	}

	protected DrawerRecord drawerRecordLogout()
	{
		return new DrawerRecord(getString(R.string.str_Logout), R.drawable.logout_icon, false, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				confirmLogout();
				// The dialog is shown first and the drawer closes behind it; the dialog's buttons
				// decide whether logout happens.
				mDrawerLayout.closeDrawer(getDrawerGravity());
			}
		});
	}

	protected DrawerRecord drawerRecordEditProfile()
	{
		return new DrawerRecord(getString(R.string.text_EditProfile), R.drawable.edit_profile, false, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Analytic.sendEvent(getString(R.string.ga_event_ProfileEdition)
						, getString(R.string.ga_event_ProfileEdition), getString(R.string.ga_event_ProfileEdition)
						, getString(R.string.ga_action_ProfileEdition), null);

				startEditProfile();
			}
		});
	}

	protected DrawerRecord drawerRecordSignupLogin()
	{
		return new DrawerRecord(getString(R.string.str_LoginSignup), R.drawable.login_icon, false, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The drawer closes before the login screen starts, so it is already shut when the
				// user comes back.
				mDrawerLayout.closeDrawer(getDrawerGravity());
				startLoginActivityForLoginOnly();
			}
		});
	}

	protected DrawerRecord drawerRecordInviteFriends()
	{
		return new DrawerRecord(getString(R.string.text_InviteFriends), R.drawable.invite_friends_icon, false, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startFacebookInvitaion();
			}
		});
	}

	protected DrawerRecord drawerRecordAccountHistory()
	{
		return new DrawerRecord(getString(R.string.str_account_history), R.drawable.account_history, false, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Analytic.sendEvent(getString(R.string.ga_screen_AccountHistory)
						, getString(R.string.ga_event_AccountHistory)
						, getString(R.string.ga_event_AccountHistory)
						, getString(R.string.ga_action_AccountHistory)
						, null);

				startActivity(new Intent(getString(R.string.INTENT_ACCOUNT_HISTORY)));
			}
		});
	}

	protected DrawerRecord drawerRecordInfoScreen()
	{
		return new DrawerRecord(getString(R.string.text_Info), R.drawable.info_icon, false, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Analytic.sendEvent(getString(R.string.ga_Screen_Info)
						, getString(R.string.ga_event_ViewInfo)
						, getString(R.string.ga_event_ViewInfo)
						, getString(R.string.ga_action_ViewInfo)
						, null);
				startActivity(new Intent(getString(R.string.INTENT_INFO)));
			}
		});
	}

	protected DrawerRecord drawerRecordNeedHelp()
	{
		return new DrawerRecord(getString(R.string.str_need_help), R.drawable.need_help_icon, false, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Analytic.sendEvent(getString(R.string.ga_Screen_Rewards), getString(R.string.ga_event_NeedHelp)
						, getString(R.string.ga_event_NeedHelp), getString(R.string.ga_action_NeedHelp), null);
				Util.startEmailActivity(BaseDrawerActivity.this);
			}
		});
	}

	protected DrawerRecord drawerRecordRedemptionHistory()
	{
		return new DrawerRecord(getString(R.string.str_RedemptionHistory), R.drawable.history_icon, false, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without network access only a short toast is shown and no activity starts.
				if (Util.hasInternetAccess(BaseDrawerActivity.this))
					startRedemptionHistoryActivity();
				else
					Toast.makeText(BaseDrawerActivity.this, getString(R.string.no_network_access), Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected DrawerRecord drawerCouponCodeActivity()
	{
		return new DrawerRecord(getString(R.string.str_promo_code), R.drawable.coupon_icon, false, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startCouponCodeActivity();
			}
		});
	}

	protected void startRedemptionHistoryActivity()
	{
		// Does nothing when no user is logged in.
		if (GalberiaApplication.getAppliation().getCurrentUser() != null)
		{
			Intent intentFbInvitation = new Intent(getString(R.string.INTENT_REDEMPTION_HISTORY));
			startActivity(intentFbInvitation);
		}
	}

	protected void startCouponCodeActivity()
	{
		// Same guard as the other start methods: a guest click is ignored.
		if (GalberiaApplication.getAppliation().getCurrentUser() != null)
		{
			Intent intentCouponCode = new Intent(getString(R.string.INTENT_COUPON_CODE));
			startActivity(intentCouponCode);
		}
	}

	protected void confirmLogout()
	{
		// Could listen onDismiss, onCancel in order to finish() up if need
		// be.
		String email = User.getPresentableEmail(GalberiaApplication.getAppliation().getCurrentUser());
		// Falls back to the full username when there is no presentable email, so the message reads
		// as the confirmation text, a space, the name and a question mark.
		if (email == null)
			email = User.getCompleteUsername(GalberiaApplication.getAppliation().getCurrentUser());
		new AlertDialog.Builder(this).setTitle(getString(R.string.str_Logout))
				.setMessage(getString(R.string.str_LogoutConfirmation) + " " + email + "?")
				.setNegativeButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.str_Ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// Logout runs only from OK; Cancel just dismisses the dialog.
						processLogoutClick();
					}
				}).show();
	}

	protected void processLogoutClick()
	{
		new GalberiaLogin(this).logout();
		// The badge counter is refreshed after logout. A subclass whose finishOnAuthFail is true
		// goes to performLaunchOnAuthFail; otherwise the drawer is redrawn in the guest state.
		setBadgeCounter();

		if (finishOnAuthFail())
			performLaunchOnAuthFail();
		else
			setDrawerContent();
	}

	protected void startEditProfile()
	{
		if (GalberiaApplication.getAppliation().getCurrentUser() != null)
		{
			Intent intentFbInvitation = new Intent(getString(R.string.INTENT_EDIT_PROFILE));
			startActivity(intentFbInvitation);
		}
	}

	/**
	 * Empty override: a drawer activity does no login check here.
	 */
	protected void checkLogin()
	{
	}
}
