/*
 * Runs the loyalty home screen, switching between a login/signup panel for anonymous users and a
 * card panel showing banked dollars, a points-progress card and redeem/earn buttons for logged-in
 * users. Balance data moves from a network request in performFetchOperation through
 * setPostCheckingData and setCardView(BalanceDetails) into the application singleton, shared
 * preferences and the views. Resume, login and check-in paths reuse performResumeAction to redraw
 * from whatever balance is cached. The redeem button is dimmed whenever banked rewards are below
 * 1. A beacon manager, created lazily, ranges the current card's region while in-store
 * notifications are on.
 */
package com.galberia.continental;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fentenia.sdk.Beacon;
import com.fentenia.sdk.BeaconManager;
import com.fentenia.sdk.RangingListener;
import com.fentenia.sdk.Region;
import com.fentenia.sdk.ServiceReadyCallback;
import com.galberia.BaseAuthenticationActivity;
import com.galberia.HomePointBasedActivity;
import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.continental.utilities.Utils;
import com.galberia.continental.views.CardView;
import com.galberia.continental.views.CustomHelplerBottomBar;
import com.galberia.models.BalanceDetails;
import com.galberia.models.BottomBarTab;
import com.galberia.models.Card;
import com.galberia.models.DrawerRecord;
import com.galberia.models.User;
import com.galberia.recreated.util.HelperBottomBar;
import com.galberia.requests.BalanceRequest;
import com.galberia.requests.CustomVolleyError;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.services.Serializer;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This activity is the Home screen of redeem model. This screen has Credits
 * amount and redeem points, bottom Bar and Pun button to redeem and earn
 * respectively.
 */
public class CustomHomeActivity extends HomePointBasedActivity implements View.OnClickListener {
	/**
	 * Minimum banked rewards, in dollars, needed before confirmRedeem opens the redemption screen.
	 */
	public static final int REDEEM_LIMIT = 1;
	public static Boolean isNewRedeemDone = false;
	/**
	 * Shared-preference key for a boolean that onGalberiaFBSignUpSuccess reads once and then
	 * clears.
	 */
	public static String fromFbSignup = "from_fb_signup";
	/**
	 * Shared-preference key for the in-store notification switch; readers default it to true, so
	 * tracking is on unless false was stored.
	 */
	public static String IN_STORE_NOTIFICATIONS_STATUS = "IN_STORE_NOTIFICATIONS_STATUS";
	Button btnHomeScreen_B_SignUp, btnHomeScreen_B_LogIn, btnHomeScreen_B_GalberiaEarn, btnHomeScreen_B_GalberiaRedeem;

	private GoogleApiClient client;
	private TextView tvCredits;
	private LinearLayout llFbutton, llCardLayout, llFBLayout;
	protected LayoutInflater mInflater;
	protected BalanceRequest<BalanceDetails> mBalanceRequest;
	protected ImageView iv;
	protected TextView tv;
	private TextView tvPointsEarned;
	/**
	 * Holds the first beacon from the most recent non-empty ranging result; reset to null when
	 * tracking stops.
	 */
	private Beacon beacon = null;

	private BeaconManager iBeaconManager;
	/**
	 * Built when the activity instance is constructed, so the current card must already be set
	 * then; the region matches the card's beacon UUID and business id.
	 */
	private Region ALL_BEACONS_REGION = new Region("Galberia", GalberiaApplication.getAppliation().getCurrentCard().getBeaconUuid(),
							GalberiaApplication.getAppliation().getCurrentCard().getBusinessId(), null);
	private DeviceResourceHandler mDeviceResourceHandler;
	CardView cardView;
	boolean isNewSignUp;

	/**
	 * Each broadcast re-evaluates whether beacon ranging should run.
	 */
	private BroadcastReceiver mBeaconDetected = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			processIbeacon();

		}
	};

	/**
	 * The tutorial dialog is shown only when nobody is logged in; view binding runs after
	 * super.onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyApplication.getMyApplication().getCurrentUser() == null) {
			TutorialDialogFragment dialogFragment = new TutorialDialogFragment();
			dialogFragment.show(getSupportFragmentManager(), TutorialDialogFragment.class.getName());
		}
		performDefaultAction();
	}

	private void performDefaultAction() {

		cardView = (CardView) findViewById(R.id.mycard);
		// Clears the points card to 0 of 1 before any balance is known.
		resetCard();
		tvCredits = (TextView) findViewById(R.id.tvCredits);
		tvPointsEarned = (TextView) findViewById(R.id.tv_points_earned);
		btnHomeScreen_B_SignUp = ((Button) findViewById(R.id.HomeScreen_B_SignUp));
		btnHomeScreen_B_LogIn = ((Button) findViewById(R.id.HomeScreen_B_LogIn));

		btnHomeScreen_B_GalberiaEarn = ((Button) findViewById(R.id.HomeScreen_B_GalberiaEarn));
		btnHomeScreen_B_GalberiaRedeem = ((Button) findViewById(R.id.HomeScreen_B_GalberiaRedeem));

		btnHomeScreen_B_SignUp.setOnClickListener(this);
		btnHomeScreen_B_LogIn.setOnClickListener(this);
		btnHomeScreen_B_GalberiaEarn.setOnClickListener(this);
		btnHomeScreen_B_GalberiaRedeem.setOnClickListener(this);

		llCardLayout = ((LinearLayout) findViewById(R.id.llCardLayout));
		llFBLayout = ((LinearLayout) findViewById(R.id.llFBLayout));
		llFbutton = ((LinearLayout) findViewById(R.id.FBSignUp));
		llFbutton.setOnClickListener(this);
		// Fills the card texts that come from the current card, not from the balance.
		setCardView();

	}

	/**
	 * Re-applies the card texts whenever the base class resets the view.
	 */
	@Override
	protected void reSetView() {
		super.reSetView();
		setCardView();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (MyApplication.getMyApplication().getCurrentUser() != null) {
			try {
				// If balance details are not loaded yet, the call on null throws into the catch
				// and the button keeps its alpha.
				if (MyApplication.getMyApplication().getBalanceDetails().getBankedRewards() < REDEEM_LIMIT) {
					disableRedeemButton();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Logged-in users see the card panel and bottom bar; others see the login/signup
			// panel.
			visibleCardLayout();
		} else {
			hideCardLayout();

		}
	}

	private void visibleCardLayout() {
		llCardLayout.setVisibility(View.VISIBLE);
		llFBLayout.setVisibility(View.GONE);
		bottomBar.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.textview_home_screen_title)).setText(getString(R.string.str_homescreen_title));
	}

	private void hideCardLayout() {
		llCardLayout.setVisibility(View.GONE);
		llFBLayout.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.GONE);
		((TextView) findViewById(R.id.textview_home_screen_title)).setText("Login or Signup");
	}

	/**
	 * Only dims the button; clicks still reach confirmRedeem, which re-checks the balance.
	 */
	private void disableRedeemButton() {
		btnHomeScreen_B_GalberiaRedeem.setAlpha(0.5F);
	}

	private void enableRedeemButton() {
		btnHomeScreen_B_GalberiaRedeem.setAlpha(1.0F);
	}

	@Override
	protected HelperBottomBar.BarType getBarType() {
		return HelperBottomBar.BarType.Images_WithText;
	}

	@Override
	protected void performFetchOperation(boolean showLoader) {
		// Offline, a running pull-to-refresh is ended and a crouton is shown. No loader appears
		// and no request is sent.
		if (!Util.hasInternetAccess(this)) {
			if (isPullToRefresh) {
				mPullRefreshScrollView.onRefreshComplete();
			}
			isPullToRefresh = false;
			CroutonUtility.showCustomCroutonView(this);
		} else {
			if (showLoader) {
				showProgressDialog(null, getString(R.string.str_FetchingData), false);
			}
			// Without a user, no request is sent, and the loader started above is not dismissed on
			// this path.
			if (MyApplication.getMyApplication().getCurrentUser() != null) {
				Response.Listener<BalanceDetails> onSuccess = new Response.Listener<BalanceDetails>() {
					@Override
					public void onResponse(BalanceDetails balance) {
						// Success goes through setPostCheckingData, which ends pull-to-refresh
						// before the views are redrawn.
						setPostCheckingData(balance);
					}
				};
				Response.ErrorListener onError = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						if (isPullToRefresh) {
							mPullRefreshScrollView.onRefreshComplete();
						}
						isPullToRefresh = false;
						try {
							// Authorization failures are left to isAuthorizationFailure; any other
							// error shows its message in a dialog that only dismisses itself.
							if (!isAuthorizationFailure(error, true)) {
								showAlertDialog(CustomHomeActivity.this,
										null,new CustomVolleyError(error).getErrorMessage(), new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
																int which) {
												dialog.dismiss();
											}
										});
							}
						} catch (Exception e) {/*Do Nothing*/}
					}
				};
				// The request is kept so onDestroy can cancel it.
				mBalanceRequest = BalanceDetails.getBalance(getApplicationContext(), onSuccess, onError);
			} else {
				if (isPullToRefresh) {
					mPullRefreshScrollView.onRefreshComplete();
				}
				Toast.makeText(this, getString(R.string.not_logged_in), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Ends a running pull-to-refresh and clears its flag, then redraws from the new balance.
	 */
	public void setPostCheckingData(BalanceDetails balance) {
		if (isPullToRefresh) {
			mPullRefreshScrollView.onRefreshComplete();
		}
		isPullToRefresh = false;
		setCardView(balance);
	}

	/**
	 * The balance is stored in the singleton before it is read back for display, then serialized
	 * under "current_balance" so later launches have a copy.
	 */
	private void setCardView(BalanceDetails balance) {
		dismissProgressDialog();
		if (isPullToRefresh) {
			mPullRefreshScrollView.onRefreshComplete();
		}
		MyApplication.getMyApplication().setBalanceDetails(balance);
		// Banked rewards are formatted with two decimals, e.g. 12.5 becomes "$12.50"; total point
		// credits are truncated to int.
		setBalanceAndPoints("$" + formatStringTwoDecimal(MyApplication.getMyApplication().getBalanceDetails().getBankedRewards()),
							(int) MyApplication.getMyApplication().getBalanceDetails().getTotalPointCredits());

		MyApplication.getMyApplication()
					.getDeviceResourceHandler()
					.addToSharedPref("current_balance", Serializer.serialize(balance));
		/****************** IF check for Enable and Disable Redeem Button ************/
		if (MyApplication.getMyApplication().getBalanceDetails().getBankedRewards() < 1) {
			// The literal 1 equals REDEEM_LIMIT: below it the button is dimmed, otherwise restored
			// to full alpha.
			disableRedeemButton();
		} else {
			enableRedeemButton();
		}
	}

	/**
	 * The reward string is shown in the available-balance text, and the card's progress is redrawn
	 * from the points and the redemption mark.
	 */
	private void setBalanceAndPoints(String rewardString, int points) {
		// Strings already holding a decimal point are used as is; "$0" is shown as "$0.00".
		if (rewardString.contains(".")) {
			tvCredits.setText(getString(R.string.str_available_balance, rewardString));
		} else {
			tvCredits.setText(getString(R.string.str_available_balance, rewardString + ".00"));
		}

		// misc1 is rendered as HTML into the business-description view, overwriting what
		// setCardView() put there.
		String Disclaimer = GalberiaApplication.getAppliation().getCurrentCard().getMisc1();
		String earning_disc = GalberiaApplication.getAppliation().getCurrentCard().getDeclaimer();

		((TextView) findViewById(R.id.tvDescription)).setText("PURCHASES EARN POINTS!");
		((TextView) findViewById(R.id.txtBusinessDesc)).setText(Html.fromHtml(Disclaimer));
		((TextView) findViewById(R.id.tvDisclaimer)).setText(earning_disc);

		// Points beyond whole redemption cycles fill the bar, e.g. 1250 points with a mark of 500
		// leaves 250.
		double modvalue = points % GalberiaApplication.getAppliation().getCurrentCard().getRedemptionMark();
		fillCard(modvalue);
		// Card drawing uses the points balance, not the total credits passed in; any failure is
		// only logged.
		try {
			cardView.setCardView(GalberiaApplication.getAppliation().getBalanceDetails().getPointsBalance(),
								GalberiaApplication.getAppliation().getCurrentCard().getRedemptionMark());
		} catch (Exception e) {
			Log.w("", "Error at card==" + e);
		}
	}

	/**
	 * Shows progress as "earned/mark", e.g. 250 with a mark of 1000 gives "250/1,000" since the
	 * mark uses US grouping.
	 */
	private void fillCard(double pointsToFillBar) {
		// The value is rounded to a whole number first, so parseInt never sees a decimal point.
		int pointAfterRound = Integer.parseInt(decimalFormat(pointsToFillBar));
		tvPointsEarned.setText(Utils.removeDotAndComma(String.valueOf(pointAfterRound)) + "/" + NumberFormat.getNumberInstance(Locale.US).format(
					GalberiaApplication.getAppliation().getCurrentCard().getRedemptionMark()));
	}

	/**
	 * Pattern "0" rounds to a whole number with DecimalFormat's default half-even mode, e.g. 2.5
	 * gives "2" and 3.5 gives "4".
	 */
	@SuppressLint("NewApi")
	public String decimalFormat(double point) {

		DecimalFormat decimalFormat = new DecimalFormat("0");
		return decimalFormat.format(point);
	}

	/**
	 * Always gives two decimals with a dot separator regardless of device locale, e.g. 7 becomes
	 * "7.00".
	 */
	private String formatStringTwoDecimal(Double num) {
		String string = "0.00";
		DecimalFormat format = new DecimalFormat(string, DecimalFormatSymbols.getInstance(Locale.US));
		return format.format(num);
	}

	/**
	 * Redraws from the cached balance; a fresh fetch with a loader happens only when the check-in
	 * state is marked dirty.
	 */
	@Override
	protected void performResumeAction() {

		if (MyApplication.getMyApplication().getCurrentUser() != null) {
			visibleCardLayout();
			// The fetch is asynchronous, so the cached balance below is drawn first and replaced
			// when the response arrives.
			if (GalberiaApplication.getAppliation().isCheckinDirty()) {
				if (MyApplication.getMyApplication().getCurrentUser() != null) {
					performFetchOperation(true);

				} else {
					setBalanceAndPoints("$0", 0);
				}
			}
		} else {
			hideCardLayout();
		}

		// A cached balance draws the reward text, progress card and redeem-button state.
		if (MyApplication.getMyApplication().getBalanceDetails() != null) {
			setBalanceAndPoints(
								"$"
										+ formatStringTwoDecimal(MyApplication.getMyApplication()
																				.getBalanceDetails()
																				.getBankedRewards()),
								(int) MyApplication.getMyApplication().getBalanceDetails().getTotalPointCredits());

			try {
				if (MyApplication.getMyApplication().getBalanceDetails().getBankedRewards() < 1) {
					disableRedeemButton();
				} else {
					enableRedeemButton();
				}
			} catch (Exception e) {/*Do Nothing*/}

		} else {
			// Without a cached balance, zeros are drawn and a logged-in user's redeem button is
			// dimmed.
			setBalanceAndPoints("$0.00", 0);
			if (MyApplication.getMyApplication().getCurrentUser() != null) {
				try {
					if (MyApplication.getMyApplication().getBalanceDetails() == null
							|| MyApplication.getMyApplication().getBalanceDetails().getBankedRewards() < 1) {
						disableRedeemButton();
					}
				} catch (Exception e) {/*Do Nothing*/}
			}

		}
	}

	/* Intent to Open Zxing Bar Code Scan Library */
	protected void startScan() {
		// Barcode scanning runs only when checkForMultiplePunchhes allows it; otherwise an
		// explanatory dialog is shown.
		if (checkForMultiplePunchhes()) {
			// The validation type is recorded before the scanner starts, so the scan result can be
			// handled as a barcode check-in.
			MyApplication.getMyApplication().setValidationType(Card.ValidationType.BAR_CODE);
			Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
			intentScan.putExtra("SCREEN_TAG", getString(R.string.zxing_scan_screen_msg));
			intentScan.setClassName(this, "com.galberia.CustomCaptureActivity");
			startActivityForResult(intentScan, Constants.SCAN_REQUEST_CODE);
		} else {
			// The OK button's empty listener relies on the dialog closing itself on click.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.str_rewards));
			builder.setMessage(getString(R.string.galberia_message_MultilpeCheckin));
			builder.setCancelable(true);
			builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/* Cancel the pending balance request before destroying */
	@Override
	protected void onDestroy() {
		// Cancelling the pending request stops Volley from delivering callbacks that would touch
		// this destroyed activity's views.
		if (mBalanceRequest != null) {
			mBalanceRequest.cancel();
		}
		super.onDestroy();
	}

	/* Reset Data while logout from application */
	@Override
	protected void processLogoutClick() {
		// After the base logout, cached balance and card progress are cleared and the login panel
		// is shown.
		super.processLogoutClick();
		tvCredits.setText("$0");
		MyApplication.getMyApplication().setBalanceDetails(null);
		resetCard();
		hideCardLayout();
	}

	/* Go to Redeem Activity or disable redeem button according to banked rewards */
	@Override
	protected void confirmRedeem() {
		// With no balance details loaded yet, the button is disabled instead.
		if (MyApplication.getMyApplication().getBalanceDetails() != null
				&& MyApplication.getMyApplication().getBalanceDetails().getBankedRewards() >= REDEEM_LIMIT) {
			// The banked rewards value is passed to the redemption screen as "redeemablePoint".
			Intent newRedemptionIntent = new Intent(CustomHomeActivity.this, CreateNewRedemptionActivity.class);
			newRedemptionIntent.putExtra("redeemablePoint", MyApplication.getMyApplication()
																			.getBalanceDetails()
																			.getBankedRewards());
			startActivity(newRedemptionIntent);
		} else {
			disableRedeemButton();
		}
	}

	@Override
	protected boolean finishOnAuthFail() {
		return false;
	}

	/* Click Event For Facebook Login and Earn Tab (P) */
	@Override
	public void onClick(View v) {
		// Routes the home buttons: earn opens the QR display for a result, redeem goes through
		// confirmRedeem, and login and signup open the same login intent told apart by the "From"
		// extra.
		switch(v.getId()){
		case R.id.HomeScreen_B_GalberiaEarn:
			// Request code 30 identifies the result coming back from the QR display screen.
			startActivityForResult(new Intent(this, QRDisplayCodeActivity.class), 30);
			break;
		case R.id.HomeScreen_B_GalberiaRedeem:
			confirmRedeem();
			break;
		case R.id.FBSignUp:
			signupWithFB();
			break;
		case R.id.HomeScreen_B_LogIn:
			Intent intent = new Intent(getString(R.string.INTENT_LOGIN));
			intent.putExtra("From", "LogIn");
			startActivity(intent);
			break;
		case R.id.HomeScreen_B_SignUp:
			Intent intent1 = new Intent(getString(R.string.INTENT_LOGIN));
			intent1.putExtra("From", "SignUp");
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	/**
	 * The loader is shown before the Facebook login starts.
	 */
	protected void signupWithFB() {
		showProgressDialog(null, getString(R.string.str_FetchingData), false);
		// The listener is set before loginWithFacebook so the result reaches
		// onGalberiaFBSignUpSuccess or an error dialog.
		mGalberiaLogin.setOnLoginFinishListener(new GalberiaLogin.OnLoginPerformed() {

			@Override
			public void onLoginSuccess(User user) {
				onGalberiaFBSignUpSuccess(user);
			}

			@Override
			public void onLoginFailure(String errorMsg) {
				showInfoDialog(getString(R.string.str_Error), errorMsg);
			}
		});
		loginWithFacebook();
	}

	/**
	 * Each resume redraws the balance views and rebuilds the drawer, since its items depend on
	 * whether a user is logged in.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try
		  {
			// A null balance throws into the empty catch, leaving the button as it was.
			if (MyApplication.getMyApplication().getBalanceDetails().getBankedRewards() < 1) {
					disableRedeemButton();
		    }
	 	}
		catch(Exception e){
		   }

		performResumeAction();
		setDrawerContent();
	}

	/* Show Description, Bonus Points Information and other custom card data */
	private void setCardView() {

		// Fills the description and bonus texts from the current card; null or empty card strings
		// leave those views unchanged.
		TextView txtBusinessDesc = (TextView) findViewById(R.id.txtBusinessDesc);
		TextView txtBusinessDescript = (TextView) findViewById(R.id.tv_receive);

		TextView txtBonusPoints = (TextView) findViewById(R.id.txtBonusPoints);

		String Declaimer = GalberiaApplication.getAppliation().getCurrentCard().getDeclaimer();
		String businessDescript = GalberiaApplication.getAppliation().getCurrentCard().getBusinessDescription();
		if (Declaimer != null && !(Declaimer.equals(""))) {

			txtBusinessDesc.setText(Declaimer);
		}
		if (businessDescript != null && !(businessDescript.equals(""))) {

			// Bold tags in the business description are turned into orange font tags, so
			// highlighted words show in the theme colour rather than bold.
			String s = "<font color='#ef5a29'>";

			String HtmlText = businessDescript.replace("<b>", s);
			String hhtml = HtmlText.replace("</b>", "</font>");
			txtBusinessDescript.setText(Html.fromHtml(hhtml));
		}

		GalberiaApplication.getAppliation().getCurrentCard().getFacebook_signup();
		// The bonus text always ends up visible, even when misc2 is empty.
		txtBonusPoints.setVisibility(View.GONE);
		txtBonusPoints.setText(Html.fromHtml(GalberiaApplication.getAppliation().getCurrentCard().getMisc2()));
		txtBonusPoints.setVisibility(View.VISIBLE);

	}

	/**
	 * Returns the text between the first literal occurrence of pattern1 and the nearest following
	 * pattern2, e.g. "a[x]b[y]" with "[" and "]" gives "x"; returns "" when there is no match.
	 */
	public String getStringBetweenTwoStrings(String text, String pattern1, String pattern2) {
		// Pattern.quote makes both delimiters literal; the lazy group stops at the first closing
		// delimiter and does not cross line breaks.
		Pattern p = Pattern.compile(Pattern.quote(pattern1) + "(.*?)" + Pattern.quote(pattern2));
		Matcher m = p.matcher(text);
		// The loop body returns at once, so only the first match is used.
		while (m.find()) {
			return m.group(1);
		}
		return "";
	}

	/* Setup Menu Items for Drawer Layout */
	@Override
	protected ArrayList<DrawerRecord> getDrawerRecord() {
		// Builds the drawer in a fixed order: invite (flag and user), tutorial, edit profile
		// (user), account history (flag and user), terms, help, then signup/login or logout. A
		// logged-out user gets four items; a logged-in user with both flags gets seven.
		ArrayList<DrawerRecord> drawerRecords = new ArrayList<DrawerRecord>();
		if (getResources().getBoolean(R.bool.doShowInviteCode)
				&& GalberiaApplication.getAppliation().getCurrentUser() != null) {
			drawerRecords.add(drawerRecordInviteFriends());
		}

		drawerRecords.add(drawerRecordTutorial());
		if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
			drawerRecords.add(drawerRecordEditProfile());
		}
		if (getResources().getBoolean(R.bool.doShowAccountHistory)
				&& GalberiaApplication.getAppliation().getCurrentUser() != null) {
			drawerRecords.add(drawerRecordAccountHistory());
		}
		drawerRecords.add(drawerRecordInfoScreen());

		drawerRecords.add(drawerRecordNeedHelp());
		if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
			drawerRecords.add(drawerRecordSignupLogin());
		} else {
			drawerRecords.add(drawerRecordLogout());
		}
		return drawerRecords;

	}

	/**
	 * The tutorial item opens the same dialog fragment that onCreate shows to anonymous users.
	 */
	protected DrawerRecord drawerRecordTutorial() {
		return new DrawerRecord(getString(R.string.str_tutorial), R.drawable.tutorial_icon, false,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TutorialDialogFragment dialogFragment = new TutorialDialogFragment();
						dialogFragment.show(getSupportFragmentManager(), TutorialDialogFragment.class.getName());
					}
				});
	}

	/**
	 * Marks the result as OK, then redraws the home views and rebuilds the drawer for the now
	 * logged-in user.
	 */
	private void launchHomeActivity() {
		setResult(RESULT_OK);
		performResumeAction();
		setDrawerContent();
	}

	/**
	 * Logs an analytics event for the terms item before opening the info screen.
	 */
	@Override
	protected DrawerRecord drawerRecordInfoScreen() {
		return new DrawerRecord(getString(R.string.str_terms_condition), R.drawable.info_icon, false,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytic.sendEvent(getString(R.string.ga_Screen_Info), getString(R.string.ga_event_ViewInfo),
											getString(R.string.ga_event_ViewInfo), getString(R.string.ga_action_ViewInfo), null);
						startActivity(new Intent(getString(R.string.INTENT_INFO)));

					}

				});
	}

	/**
	 * CLEAR_TOP removes activities above an existing invite-code screen, and this home activity
	 * finishes.
	 */
	public void launchInviteCodeActivity() {
		Intent intent = new Intent(getString(R.string.INTENT_INVITE_CODE));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	/**
	 * Progress 0 out of a mark of 1.0 draws an empty card.
	 */
	private void resetCard(){
		if(cardView != null){
			cardView.setCardView(0d, 1.0d);
		}
	}

	/* Open Update Screen for Editing Profile Data */
	@Override
	protected void onGalberiaFBSignUpSuccess(User user) {
		// A user lacking email, first name or last name is flagged in shared preferences and sent
		// to the Facebook details editor first.
		if (isNotExistLogin()) {
			GalberiaApplication.getAppliation().getDeviceResourceHandler()
						.addToSharedPref(Constants.SHARED_PREF_CHECK_FOR_CURRENT_USER, getResources().getString(R.string.str_galberia_user_login));
			startActivity(new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));
		} else {
			// For complete profiles, the sign-up flag stored under fromFbSignup decides where a
			// new Facebook user goes.
			isNewSignUp = user.isNewFacebookSignUp();
			DeviceResourceHandler mDev = new DeviceResourceHandler(getApplicationContext());
			// The flag is read and then cleared so it applies to this single sign-up only.
			boolean fromVerify = mDev.getBooleanFromSharedPref(fromFbSignup, false);
			mDev.clearSharedPref(fromFbSignup);
			// New sign-ups not coming from verification go to the invite-code screen, which
			// finishes this activity; every other case refreshes home in place.
			if (isNewSignUp) {
				if (fromVerify)
					launchHomeActivity();
				else
					launchInviteCodeActivity();
			} else {
				launchHomeActivity();
			}
		}
	}

	/**
	 * Opens transaction details only when POS check-in is enabled, a user is logged in, a
	 * transaction push was received and the user is authorized; every other case refreshes home.
	 */
	@Override
	protected void checkForPendingCheckins() {
		try {
			if (getResources().getBoolean(R.bool.pos_checkin_enabled) && GalberiaApplication.getAppliation().getCurrentUser() != null) {
				DeviceResourceHandler mDeviceResourceHandler = new DeviceResourceHandler(this);
				if (mDeviceResourceHandler.getBooleanFromSharedPref(Constants.SHARED_PREF_IS_TRANSACTION_PUSH_RECEIVED, false)
						&& checkIfUserAuthorized(mDeviceResourceHandler)) {
					startActivity(new Intent(getString(R.string.INTENT_TRANSACTION_DETAILS)));
				} else {
					performResumeAction();
				}
			} else {
				performResumeAction();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The requested invite type is ignored; the share popup is always used.
	 */
	@Override
	protected BaseAuthenticationActivity.InviteType getInviteFrinedType(BaseAuthenticationActivity.InviteType inviteType) {
		return BaseAuthenticationActivity.InviteType.SHARE_POPUP;
	}

	/**
	 * Ranging starts while notifications are on and a beacon is reported in range; otherwise it
	 * stops and the held beacon is dropped.
	 */
	private void processIbeacon() {
		if (isBeaconTrackingInplace()) {
			connectBeaconManager();
		} else {

			disconnectBeaconManager();
			beacon = null;
		}
	}

	private void disconnectBeaconManager() {
		// Errors here, including a manager that was never created, are printed and ignored.
		try {
			iBeaconManager.stopRanging(ALL_BEACONS_REGION);
			iBeaconManager.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Lazily creates the resource handler and beacon manager, then connects while notifications
	 * are on and Bluetooth is not disabled in the app.
	 */
	private void connectBeaconManager() {
		if (mDeviceResourceHandler == null) {
			mDeviceResourceHandler = new DeviceResourceHandler(this);
		}
		if (mDeviceResourceHandler.getBooleanFromSharedPref(IN_STORE_NOTIFICATIONS_STATUS, true)
				&& !GalberiaApplication.getAppliation().isBluetoothDisabled()) {
			// The manager and its listener are created once and reused on later connects.
			if (iBeaconManager == null) {
				iBeaconManager = new BeaconManager(this);
				// Sets scan period and wait in milliseconds: 5000 and 25000 in the background,
				// 5000 and 1000 in the foreground.
				iBeaconManager.setBackgroundScanPeriod(TimeUnit.SECONDS.toMillis(5), TimeUnit.SECONDS.toMillis(25));
				iBeaconManager.setForegroundScanPeriod(TimeUnit.SECONDS.toMillis(5), TimeUnit.SECONDS.toMillis(1));

				iBeaconManager.setRangingListener(new RangingListener() {

					@Override
					public void onBeaconsDiscovered(Region region, List beacons) {
						// Empty or null results keep the previously held beacon.
						if (beacons != null && beacons.size() > 0) {
							beacon = (Beacon) beacons.get(0);
						}

					}
				});
			}

			// Connects only on devices with Bluetooth that is switched on; ranging starts once the
			// service reports ready.
			if (iBeaconManager.hasBluetooth() && iBeaconManager.isBluetoothEnabled()) {
				iBeaconManager.connect(new ServiceReadyCallback() {
					@Override
					public void onServiceReady() {
						iBeaconManager.startRangingAndDiscoverDevice(ALL_BEACONS_REGION);
					}
				});
			}
		}
	}

	/**
	 * Depends on mDeviceResourceHandler having been created by connectBeaconManager.
	 */
	protected boolean isBeaconTrackingInplace() {
		return mDeviceResourceHandler.getBooleanFromSharedPref(IN_STORE_NOTIFICATIONS_STATUS, true)
				&& GalberiaApplication.getAppliation().isIBeaconInrange();
	}

	/**
	 * The promo-code item opens its screen and closes the drawer only when online; otherwise a
	 * short toast is shown and the drawer stays open.
	 */
	@Override
	protected DrawerRecord drawerCouponCodeActivity() {
		return new DrawerRecord(getString(R.string.str_promo_code), R.drawable.coupon_icon, false, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.hasInternetAccess(CustomHomeActivity.this)) {
					startCouponCodeActivity();
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				} else {
					Toast.makeText(CustomHomeActivity.this, getString(R.string.no_network_access), Toast.LENGTH_SHORT)
						.show();
				}
			}
		});
	}
	 /**
	  * The signup/login item only closes the drawer, leaving the login panel on the home screen.
	  */
	 @Override
	  protected DrawerRecord drawerRecordSignupLogin(){
    	 return new DrawerRecord(getString(R.string.str_LoginSignup),R.drawable.logout_icon, false, new View.OnClickListener(){
		 	@Override
		 	public void onClick(View v){
		 		mDrawerLayout.closeDrawer(Gravity.LEFT);
		 	}
		 });
	  }
	 /* Checks whether the current user is missing an email, first name or last name */
	 protected boolean isNotExistLogin(){
	    	// Returns true when the presentable email, first name or last name is null or empty.
	    	User user = GalberiaApplication.getAppliation().getCurrentUser();
	    	if(User.getPresentableEmail(user)== null || User.getPresentableEmail(user).isEmpty() || user.getFirstName() == null || user.getFirstName().isEmpty() || user.getLastName() == null || user.getLastName().isEmpty()){
	    		return true;
	    	}
	    	return false;
	    }
	 
	 /* Initialize Tab items of Custom bottom bar (rewards tab and News Offers tab) */
	 @Override
	  protected View addBottomBar(){
		  // The custom bottom bar gets two tabs, rewards then news and offers, drawn in the
		  // image-with-text style from getBarType.
		  helperBottomBar =  new CustomHelplerBottomBar(this);
		  helperBottomBar.addTab(bottomBarRecordRewards());
		  helperBottomBar.addTab(bottomBarRecordNewsAndOffers());
		  return helperBottomBar.drawBottomBar(getBarType());
	  } 

	 /* Define custom arguments needs to display in rewards tab item of bottom bar */
    @Override
    protected BottomBarTab bottomBarRecordRewards() {
        // The rewards tab has no click handler and starts selected.
        return new BottomBarTab(R.drawable.rewards_unsel,R.drawable.rewards_sel,
        		getResources().getColor(R.color.app_theme_color_second), getString(R.string.str_bottombar_rewards), null, true);
    }
    
    /* Custom configuration for Empty tab */
    protected BottomBarTab bottomBarEmptyTab(){
    	// Every colour argument is the app background colour.
    	return new BottomBarTab(R.color.app_background_color ,R.color.app_background_color ,R.color.app_background_color,
    			getString(R.string.str_bottombar_empty), null,true);
    }
    /* Define custom arguments needs to display in News and Offers tab item of bottom bar */
    @Override
    protected BottomBarTab bottomBarRecordNewsAndOffers() {
    	
    	// REORDER_TO_FRONT brings an existing news screen forward instead of stacking a new one.
    	HelperBottomBar.OnBottomBarClick onBottomBarClick = new HelperBottomBar.OnBottomBarClick() {
    		@Override
    		public void onClick() {
    			Intent intent = new Intent(getString(R.string.INTENT_NEWS_OFFERS));
    			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    			startActivity(intent);
    		}
    	};
    	
        BottomBarTab bbt = new BottomBarTab(R.drawable.news_unsel, getString(R.string.str_news_n_offers),onBottomBarClick , false);
        bbt.setNewsTab(true);
        
        // A failure fetching the badge count is printed and the tab is returned without a badge
        // count set.
        try {
            bbt.setBadgeCount(User.fetchBadgeCount(CustomHomeActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bbt;
    }
}
