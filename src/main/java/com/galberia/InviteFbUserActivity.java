/*
 * Lets the user pick Facebook friends and send them a Facebook app request. On create, a Volley
 * request sent with the user's auth token fetches an array of Facebook ids to leave out. The
 * user's Facebook friends are then requested, sorted by name on a background task and stripped of
 * those ids. The rest become UserFilterList rows in a searchable checkbox list. Done checks the
 * selection against an invitee limit, opens an apprequests web dialog and, on success, reports the
 * invitees to the backend. Load failures go to moveToNextActivity(false), and a session change to
 * opened restarts the load chain.
 */
package com.galberia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.facebook.FacebookDialogException;
import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galberia.adaptor.InviteFriendAdapter;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.UserFilterList;
import com.galberia.requests.GetFacebookIdRequest;
import com.galberia.requests.InviteFbFriendsRequest;
import com.galberia.requests.VolleyErrorHelper;
import com.galberia.utilities.CroutonUtility;
import com.galberia.utilities.Util;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InviteFbUserActivity extends ConfigCheckActivity {

	/**
	 * Friends request built by createNewRequest; it is sent only when the session is already open,
	 * otherwise the session callback rebuilds the chain.
	 */
	private Request request = null;

	/**
	 * Passes activity lifecycle events to the Facebook SDK; its status callback feeds
	 * onSessionStateChanged.
	 */
	private UiLifecycleHelper lifecycleHelper;
	/**
	 * The open apprequests dialog; its complete listener dismisses it and resets this to null.
	 */
	private WebDialog dialog;
	protected ProgressDialog mProgressDialog = null;
	/**
	 * Rows backing the list, rebuilt by getFilterListById; each row's selected flag lives here,
	 * and fillSelectedFriendsList reads it.
	 */
	protected ArrayList<UserFilterList> filterLists = new ArrayList<UserFilterList>();
	/**
	 * Friends from Facebook, sorted and pruned in place on the background task; the Done button
	 * acts only when this is non-null and non-empty.
	 */
	protected ArrayList<GraphUser> sortedUser;
	protected Context mContext;
	/**
	 * Ids parsed from the backend response; friends with these ids are dropped before the list is
	 * built, and a null array drops none.
	 */
	protected String[] fbId;
	protected ArrayList<String> selectedFriendsList;	//contains only the Facebook ids of the selected friends
	/**
	 * Invite cap used when the card's invitee limit is 0.
	 */
	protected final int FB_INVITE_MAX_LENGTH = 10;
	/**
	 * Set by updateOnGalberia after a dialog completes without error; it picks which alert
	 * showAlertOnInvitationSend shows.
	 */
	protected boolean isFbInviteSend = false;
	private InviteFriendAdapter mFriendsListAdapter;
	private ArrayList<UserFilterList> mSelectedFriendsObj;//contains only user objects with selected status as true
	private ListView mFriendsListView;

	/**
	 * Orders names case-insensitively and breaks ties case-sensitively, e.g. "Anna" vs "anna"
	 * compare equal first, then 'A' (65) < 'a' (97) puts "Anna" first.
	 */
	private static Comparator<GraphUser> ALPHABETICAL_ORDER = new Comparator<GraphUser>() {
		@Override
		public int compare(GraphUser user1, GraphUser user2) {
			int res = String.CASE_INSENSITIVE_ORDER.compare(user1.getName(), user2.getName());
			if (res == 0) {
				res = user1.getName().compareTo(user2.getName());
			}
			return res;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook_invitation);
		mContext = this;

		mFriendsListView = (ListView) findViewById(R.id.ReferFBFriend_lv_FBFriendsList);
		mFriendsListView.setTextFilterEnabled(true);
		mFriendsListView.requestFocus();
		selectedFriendsList = new ArrayList<String>();
		mSelectedFriendsObj = new ArrayList<UserFilterList>();
		// Each later load step shows the dialog again, and showProgressDialog dismisses the
		// previous one first, so only one is tracked.
		showProgressDialog("", getString(R.string.loading_wait_message), false);

		lifecycleHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
				onSessionStateChanged(session, state, exception);
			}
		});

		lifecycleHelper.onCreate(savedInstanceState);

		mFriendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Flips the row's checkbox state and writes the new value both to the row's model,
				// which fillSelectedFriendsList reads later, and to the checkbox itself.
				CheckBox select = (CheckBox) view.findViewById(R.id.Refer_cb_Select);

				Boolean checkflag = select.isChecked();

				UserFilterList temp = ((UserFilterList) parent.getAdapter().getItem(position));
				temp.setSelected(!checkflag);
				select.setChecked(!checkflag);

			}
		});

		setHeaderMessageFromCard();
		setEditTextListenerFbFriends();
		// Load order is: excluded ids, then the friends request, then the sort task, then the list
		// or the empty state.
		createRequestForFbId();	//requesting and processing work is started from here

	}
	/**
	 * Uses the current card's header text only if the layout has the view; null, blank or the
	 * literal "null" keeps the layout text. Any exception is printed and ignored.
	 */
	protected void setHeaderMessageFromCard(){
		try {
			if(findViewById(R.id.textview_invite_friend_header_msg) != null){
				String headerMessage = GalberiaApplication.getAppliation().getCurrentCard().getInviteFriendHeaderMessage();
				if(headerMessage != null &&  headerMessage.trim().length() != 0 && !headerMessage.equals("null")){
					((TextView)findViewById(R.id.textview_invite_friend_header_msg)).setText(headerMessage);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method used as a listener for the EditText Search for Invite Friend
	 * screen.
	 */
	protected void setEditTextListenerFbFriends() {
		((EditText) findViewById(R.id.InviteFBFriend_editText_search)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				runOnUiThread(new Runnable() {

					public void run() {
						try {
							// Empty search text restores the full list through setListAdapter; any
							// other text is passed to the adapter's filter.
							if (editable.toString().equals(""))
								setListAdapter(filterLists);
							else
								mFriendsListAdapter.getFilter().filter(editable.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			}
		});
	}

	protected void createNewRequest() {
		request = Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
			public void onCompleted(List<GraphUser> users, Response response) {
				// A null user list or a Graph error ends loading through
				// moveToNextActivity(false), which shows an alert, shows the empty state or
				// finishes.
				if (users == null || (response != null && response.getError() != null)) {
					moveToNextActivity(false);
					return;
				}
				onCompleteSuccess(users);
				
			}

			protected void onCompleteSuccess(List<GraphUser> users) {
				try {
					// Copies the SDK list so the sort and removals below work on a list this
					// activity owns.
					sortedUser = new ArrayList<GraphUser>(users);
					// An empty friend list skips the sort task and goes straight to
					// moveToNextActivity(false).
					if (sortedUser != null && sortedUser.size() > 0) {
						SortAsync asyncObject = new SortAsync();
						asyncObject.execute();
					} else {
						moveToNextActivity(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		Bundle params = new Bundle();
		// The picture and the name parts fill each row in getFilterListById.
		params.putString("fields", "first_name,last_name,name,picture,email");
		request.setParameters(params);

		// If the session is not open, ensureOpenSession starts opening it and returns false, so
		// nothing is sent here; once it opens, onSessionStateChanged reruns createRequestForFbId,
		// which builds a fresh friends request.
		if (ensureOpenSession()) {
			showProgressDialog("", getString(R.string.loading_wait_message), false);
			request.executeAsync();
		}
	}// end createNewReuest

	protected void createRequestForFbId() {
		Listener<String> onSucess = new Listener<String>() {

			@Override
			public void onResponse(String response) {

				// The response is a JSON array of strings, e.g. ["123","456"], parsed into fbId.
				Type type = new TypeToken<String[]>() {
				}.getType();
				fbId = new Gson().fromJson(response, type);
				// Friends are requested only after the ids arrive, so filtering in
				// getFilterListById sees them.
				createNewRequest();
			}
		};

		ErrorListener onError = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("onErrorResponse :- ", "" + VolleyErrorHelper.getMessage(error, InviteFbUserActivity.this));
				dismissProgressDialog();
				moveToNextActivity(false);
			}
		};
		showProgressDialog("", getString(R.string.loading_wait_message), false);
		RequestQueue qRequestQueue = MyVolley.getRequestQueue();
		GetFacebookIdRequest<String> getFacebookIdRequest = new GetFacebookIdRequest<String>(this, GalberiaApplication
				.getAppliation().getCurrentUser().getAuthToken(), onSucess, onError);
		qRequestQueue.add(getFacebookIdRequest);

	}

	/**
	 * Sorting and filtering run on a worker thread, and onPostExecute, on the UI thread, shows the
	 * list or the empty state; the Boolean result is always null and unused.
	 */
	class SortAsync extends AsyncTask<Object, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			// Sorting before removal keeps the remaining rows alphabetical, because removing items
			// preserves the order of the rest.
			Collections.sort(sortedUser, ALPHABETICAL_ORDER);
			getFilterListById(sortedUser);

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissProgressDialog();

			if (filterLists.size() == 0) {

				filterListsEmpty();

			} else {

				setListAdapter(filterLists);

			}

		}

	}

	/**
	 * For each excluded id, removes the first friend with that id (the break stops after one
	 * match), then rebuilds filterLists from the rest. Example: ids ["2"] and friends A(1), B(2),
	 * C(3) leave rows A and C. The argument is changed in place.
	 */
	protected void getFilterListById(ArrayList<GraphUser> sortedUser2) {
		if (fbId != null) {
			for (int outerIndex = 0; outerIndex < fbId.length; outerIndex++) {
				for (int innerIndex = 0; innerIndex < sortedUser2.size(); innerIndex++) {
					if (fbId[outerIndex].equals(sortedUser2.get(innerIndex).getId())) {
						sortedUser2.remove(innerIndex);
						break;
					}
				}
			}
		}
		Log.e(" sorted user ", "" + sortedUser2.size());
		// Cleared first so a repeated load does not duplicate rows.
		filterLists.clear();
		for (int i = 0; i < sortedUser2.size(); i++) {

			// The try covers one row, so a friend that throws is skipped and the others are still
			// listed.
			try {
				Log.e("sortedUser.get(i).getId()", sortedUser2.get(i).getId());

				UserFilterList temp = new UserFilterList();
				temp.setFbid(sortedUser2.get(i).getId());
				temp.setPicture(sortedUser2.get(i).getProperty("picture"));
				temp.setName(sortedUser2.get(i).getName());
				temp.setFname(sortedUser2.get(i).getFirstName());
				temp.setLname(sortedUser2.get(i).getLastName());
				filterLists.add(temp);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}

	}

	/**
	 * Empty state: shows the empty text, hides Done, disables search and hides the keyboard.
	 */
	protected void filterListsEmpty() {
		findViewById(R.id.tv_empty_list).setVisibility(View.VISIBLE);
		findViewById(R.id.ReferFBFriend_btn_Done).setVisibility(View.GONE);
		((EditText) findViewById(R.id.InviteFBFriend_editText_search)).setEnabled(false);
		Util.hideKeypad(InviteFbUserActivity.this, findViewById(R.id.InviteFBFriend_editText_search));

	}

	protected void setListAdapter(final ArrayList<UserFilterList> filterLists) {

		// The first non-empty list creates the adapter; later non-empty lists replace its data and
		// show the list view again. A null or empty list changes nothing.
		if (mFriendsListAdapter == null && filterLists != null && filterLists.size() > 0) {
			mFriendsListAdapter = new InviteFriendAdapter(filterLists, InviteFbUserActivity.this);
			mFriendsListView.setAdapter(mFriendsListAdapter);
		} else if (filterLists != null && filterLists.size() > 0) {
			mFriendsListAdapter.setArray(filterLists);

			findViewById(R.id.tv_empty_list).setVisibility(View.GONE);
			findViewById(R.id.ReferFBFriend_lv_FBFriendsList).setVisibility(View.VISIBLE);

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mFriendsListAdapter.notifyDataSetChanged();

				}
			});

		}
	}

	// fb lifecycle

	private boolean ensureOpenSession() {
		// Returns true only if the active session is already open; otherwise it starts opening one
		// (login UI allowed) and returns false, so callers must not use the session yet.
		boolean openSessionFlag = true;
		if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened()) {
			Log.v("FB SESSION", "fb session closed. Opening now...");
			Session.openActiveSession(this, true, new Session.StatusCallback() {

				// callback when session changes state
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					onSessionStateChanged(session, state, exception);
				}
			});
			openSessionFlag = false;
		} else {
			Log.v("FB SESSION", "fb session opened");
		}
		return openSessionFlag;
	}

	private void onSessionStateChanged(Session session, SessionState state, Exception exception) {
		// An opened state restarts the whole load from createRequestForFbId; any other state only
		// hides the progress dialog. Both the lifecycle helper and openActiveSession route here.
		if (state.isOpened()) {
			Log.v("FB SESSION", "fb session is opened now.");
			createRequestForFbId();
		} else {
			dismissProgressDialog();
		}
	}// end onSessionStateChanged

	@Override
	protected void onResume() {
		super.onResume();
		lifecycleHelper.onResume();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		lifecycleHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		lifecycleHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		lifecycleHelper.onDestroy();
		CroutonUtility.cancelAllCroutons();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes the result to the session so a login started by ensureOpenSession can complete.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * This methods decides what alert to show after invitation send on the
	 * basis of the points based flag of the card and whether an invitation was sent.
	 * 
	 * @param onSkip
	 *            true if the user skipped the invitation
	 */
	protected void showAlertOnInvitationSend(boolean onSkip) {
		
		// Four cases: if an invite was sent, one of two alerts is chosen by whether the card is
		// points-based. With no invite, a skip finishes. Otherwise an empty row list shows the
		// empty state, and any rows finish the activity.
		if(GalberiaApplication.getAppliation().getCurrentCard().isBusinessPointsBased() && isFbInviteSend){
			Util.showAlert(this, getString(R.string.str_fb_invitation_send_point_based));
		}else if(!GalberiaApplication.getAppliation().getCurrentCard().isBusinessPointsBased() && isFbInviteSend){
			Util.showAlert(this, getString(R.string.str_fb_invitation_send_galberia_based));
		}else{
			
			if(!onSkip){
				if(filterLists.size() == 0){
					filterListsEmpty();
				}else{
					finish();
				}
			}else{
				finish();
			}
			
		}
		
	}//end showAlertOnInvitationSend

	public void onClickHandler(View view) {
		int viewId = view.getId();
		if (viewId == R.id.ReferFBFriend_btn_Skip) {
			// Skip passes true, so with no invite sent the activity always finishes.
			skip(true);

		} else if (viewId == R.id.ReferFBFriend_btn_Done) {

			// Done does nothing until friends have loaded.
			if (sortedUser != null && sortedUser.size() > 0) {
				Util.hideKeypad(mContext, mFriendsListView);
				fillSelectedFriendsList();
				sendInvitation();
			}
		}

	}
	/**
	 * Rebuilds both selection lists from the row flags: Facebook ids go to selectedFriendsList and
	 * row objects to mSelectedFriendsObj.
	 */
	protected void fillSelectedFriendsList(){
		selectedFriendsList.clear();
		mSelectedFriendsObj.clear();
		for(int i =0;i<filterLists.size();i++){
			if(filterLists.get(i).isSelected()){
				mSelectedFriendsObj.add(filterLists.get(i));
				selectedFriendsList.add(filterLists.get(i).getFbid());
			}
		}
	}
	protected void sendInvitation() {
		// No selection shows an error. A non-zero card limit caps the count; a limit of 0 uses
		// FB_INVITE_MAX_LENGTH. Example: limit 5 with 6 selected shows "... 5 ..."; limit 0 with
		// 10 selected opens the dialog.
		if (selectedFriendsList.size() == 0) {
			CroutonUtility.showCroutonToast(this,Style.ALERT, getResources().getString(R.string.list_selection_error));
		} else if (GalberiaApplication.getAppliation().getCurrentCard().getFacebookInviteesLimit() != 0) {
			if (selectedFriendsList.size() > GalberiaApplication.getAppliation().getCurrentCard().getFacebookInviteesLimit()) {
				String maxInviteesLimitError = getString(R.string.text_InviteFriends_alert)+" "+GalberiaApplication.getAppliation().getCurrentCard().getFacebookInviteesLimit()+" "+getString(R.string.text__InviteFriends_alert_friends);
				CroutonUtility.showCroutonToast(this,Style.ALERT, maxInviteesLimitError);
			} else {
				startFbNotificationDialog();
			}
		} else if (GalberiaApplication.getAppliation().getCurrentCard().getFacebookInviteesLimit() == 0) {
			if (selectedFriendsList.size() > FB_INVITE_MAX_LENGTH) {
				String maxInviteesLimitError = getString(R.string.text_InviteFriends_alert)+" " + FB_INVITE_MAX_LENGTH +" " + getString(R.string.text__InviteFriends_alert_friends);
				CroutonUtility.showCroutonToast(this,Style.ALERT, maxInviteesLimitError);
			} else {
				startFbNotificationDialog();
			}
		}
	}
	
	protected void startFbNotificationDialog() {
		Bundle params = new Bundle();
		
		//set notification message from card object
		String msg = GalberiaApplication.getAppliation().getCurrentCard().getInvitationMessage();
		// A null or blank card message falls back to the string resource.
		if(msg == null || msg.trim().equals("")){
			msg = getResources().getString(R.string.facebook_invitation_notification_msg);
		}
		params.putString("message", msg);
		// Recipients are the selected ids joined by commas, e.g. "11,22".
		params.putString("to", TextUtils.join(",", selectedFriendsList));

		showDialogWithoutNotificationBar("apprequests", params);
		// The analytics event is sent when the dialog opens, before its outcome is known.
		Analytic.sendEvent(getString(R.string.ga_screen_InviteFriends), getString(R.string.ga_event_InviteFriends),
				getString(R.string.ga_event_InviteFriends), getString(R.string.ga_action_InviteFriends), null);
	}// end startFbNotificationDialog

	protected void showDialogWithoutNotificationBar(String action, Bundle params) {
		// The return value is ignored; the dialog is built with whatever session is active at this
		// point.
		ensureOpenSession();
		// Create a new WebDialog for the dialog being asked for.
		dialog = new WebDialog.Builder(mContext, Session.getActiveSession(), action, params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (dialog != null) {
							dialog.dismiss();
						}

						// A dialog error about a URL not found shows the no-network toast. No
						// error records the invites on the backend, shows a toast and calls
						// moveToNextActivity(false), which sees isFbInviteSend and shows the sent
						// alert. Any other error only dismisses the dialog.
						if (error instanceof FacebookDialogException
								&& error.getMessage().contains("Couldn't find the URL.")) {
							CroutonUtility.showCroutonToast(InviteFbUserActivity.this,Style.ALERT, getResources().getString(R.string.no_network_access));
						} else if (error == null) {
							updateOnGalberia(mContext, mSelectedFriendsObj);
							CroutonUtility.showCroutonToast(InviteFbUserActivity.this,Style.INFO, getResources().getString(R.string.fb_invite_sent));
							moveToNextActivity(false);
						}
						dialog = null;
					}
				}).build();
		
		// Not cancelable, so the dialog closes only through its complete listener.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		Window dialog_window = dialog.getWindow();
		// Full-screen flags hide the status bar over the dialog.
		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.show();

	}// end showDialogWithoutNotificationBar

	protected void moveToNextActivity(boolean isInviteAlertNeeded) {
		// Dismisses progress, then passes the skip flag to showAlertOnInvitationSend, which picks
		// the alert or exit.
		dismissProgressDialog();

		showAlertOnInvitationSend(isInviteAlertNeeded);
	}

	protected void updateOnGalberia(Context lContext, ArrayList<UserFilterList> lSelectedFriends) {
		// Set before the backend request is queued, so the alert follows the dialog's success
		// whatever the backend returns.
		isFbInviteSend = true;

		Listener<String> onSuccess = new Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Success marks check-in data dirty in the application; errors are only printed.
				GalberiaApplication.getAppliation().setCheckinDirty(true);
			}
		};

		ErrorListener onError = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		};

		RequestQueue queue = MyVolley.getRequestQueue();
		InviteFbFriendsRequest lRequest = new InviteFbFriendsRequest(mContext, lSelectedFriends, onSuccess, onError);
		queue.add(lRequest);
	}

	protected void skip(boolean inviteSendAlert) {
		moveToNextActivity(inviteSendAlert);
	}

	@Override
	protected void dismissProgressDialog() {
		try {
			// Exceptions from dismissing, e.g. when the window is gone, are printed and ignored.
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// end dismissProgressDialog

	@Override
	protected void showProgressDialog(String title, String msg, boolean isCancelable) {
		dismissProgressDialog();

		try {
			// Indeterminate dialog; a failure to show it is printed and ignored.
			mProgressDialog = ProgressDialog.show(mContext, title, msg, true, isCancelable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// end showProgressDialog

	/**
	 * This will return the boolean which indicates that this activity will
	 * finish or not if authentication failed.
	 * 
	 * @return finishCurrentActivity
	 */
	@Override
	protected boolean finishOnAuthFail() {
		return true;
	}// end finishOnAuthFail

}
