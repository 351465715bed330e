/*
 * Lets the user pick one suggested friend to credit for a check-in, whose id arrives as the
 * CHECKIN_ID intent extra. On resume, while no response is held in json, it fetches the
 * suggestions, parses them and sorts them by full name. They fill a single-choice list that a
 * search box filters. The selected id lives in selectedFriendsId, which the adapter shares through
 * the IUsersListAdapter getter and setter. Done posts that id in an AsyncHandler task and goes
 * home on HTTP 200 or 201, otherwise it shows an alert; Skip, Back and an empty suggestion list
 * also lead home.
 */
package com.galberia;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.adaptor.ReferFriendListAdapter;
import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.galberia.services.AsyncHandler;
import com.galberia.services.Dialogs;
import com.galberia.services.JSONParser;
import com.galberia.utilities.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ReferFriendActivity extends ConfigCheckActivity implements View.OnClickListener, ReferFriendListAdapter.IUsersListAdapter {
    protected ReferFriendListAdapter mListAdapter;
    protected ArrayList<User> mSuggestedUsers;
    protected ListView mListViewUsersList;
    protected String json;
    protected String checking_id=null;
    /**
     * Orders by "first last" using String.compareTo, which is case-sensitive: "Ann Lee" sorts
     * before "ann Bo" because 'A' (65) is less than 'a' (97). A null name part appears as the text
     * "null".
     */
    private static Comparator<User> ALPHABETICAL_ORDER = new Comparator<User>() {
        public int compare(User user1, User  user2) {
            String name1 = user1.getFirstName()+" "+user1.getLastName();
            String name2 = user2.getFirstName()+" "+user2.getLastName();
            return name1.compareTo(name2);
        }
    };
    protected AsyncHandler handler=null;

    protected String selectedFriendsId;
    protected ProgressDialog pd ;
    protected Dialogs mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_friend);
        mDialog = new Dialogs(this);
        checking_id=getIntent().getStringExtra("CHECKIN_ID");
        mSuggestedUsers=new ArrayList<User>();
        mListViewUsersList = (ListView) findViewById(R.id.Refer_lv_friendlist);
        mListViewUsersList.setTextFilterEnabled(true);
        mListViewUsersList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // json is null on a fresh instance until a response is stored, so this block is skipped
        // and the list waits for the fetch started in onResume.
        if(json!=null) {
            mSuggestedUsers =JSONParser.getRefferedUsers(json);
            if (mSuggestedUsers == null || mSuggestedUsers
                    .size() == 0) {
                showInfoDialog();
            }else
                setListAdapter(mSuggestedUsers);
        }
        mListViewUsersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping a row toggles its checkbox. Checking records that row's user id and
                // unchecking sets it to null, so selectedFriendsId holds at most one id, from the
                // last row checked.
                CheckBox choosen=(CheckBox) view.findViewById(R.id.Refer_cb_Select);
                if(choosen.isChecked()==true){
                    choosen.setChecked(false);
                    selectedFriendsId = null;
                }else{
                    choosen.setChecked(true);
                    selectedFriendsId=((User)parent.getAdapter().getItem(position)).getUserId();
                }
                // Keeps the list visible and redraws it so the adapter can show the new selection.
                findViewById(R.id.tv_empty_list_refer).setVisibility(View.GONE);
                mListViewUsersList.setVisibility(View.VISIBLE);
                mListAdapter.notifyDataSetChanged();

            }
        });
        setReferMessageFromCard();
        searchFbFriends();

    }
    protected void setReferMessageFromCard(){
        try{
            //show the card's refer message in the header if one is set
            if(findViewById(R.id.refer_friend_message_tip)!=null){
                String headerMessage = GalberiaApplication.getAppliation().getCurrentCard().getReferFriendMessage();
                if(headerMessage != null && headerMessage.trim().length() !=0  && !headerMessage.equals("null")){
                    ((TextView)findViewById(R.id.refer_friend_message_tip)).setText(headerMessage);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //Search Fb friends.
    protected void searchFbFriends(){
        EditText text=(EditText) findViewById(R.id.ReferFBFriend_editText_search);
        text.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable arg0){
                Log.e("Line 157",""+arg0.toString());
                try{
                    // Non-empty text filters the current adapter, and clearing the box restores
                    // the full stored list. While no adapter exists yet, the filter call throws
                    // and is caught, so typing does nothing.
                    if (!arg0.toString().equals("")){
                        mListAdapter.getFilter().filter(arg0.toString());
                    }else{
                        setListAdapter(mSuggestedUsers);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * The first call creates the adapter with this activity as both context and selection
     * callback. Later calls swap its data, hide the empty-list text and redraw instead of creating
     * a new adapter.
     */
    protected void setListAdapter(ArrayList<User> sortedUser){
        if(mListAdapter==null){
            mListAdapter= new ReferFriendListAdapter(sortedUser, this, this);
            mListViewUsersList.setAdapter(mListAdapter);
        }else{
            mListAdapter.setArray(sortedUser);
            findViewById(R.id.tv_empty_list_refer).setVisibility(View.GONE);
            mListViewUsersList.setVisibility(View.VISIBLE);
            mListAdapter.notifyDataSetChanged();

        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // The fetch repeats on each resume until a response has been stored in json, so coming
        // back to the screen after a failed fetch tries again.
        if(json==null){
            performFetchFriendsOperation(checking_id);
        }
    }


    protected void performFetchFriendsOperation(String chekinId) {
        Response.Listener<String> onSuccess = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                // The raw response is kept in json, which stops later resumes from fetching again.
                json=response;
                mSuggestedUsers =JSONParser.getRefferedUsers(response);
                if(mSuggestedUsers!=null) Collections.sort(mSuggestedUsers, ALPHABETICAL_ORDER);

                //If no users are sugested from server, then go to Home .
                if(mSuggestedUsers!=null){
                    if(mSuggestedUsers.size()==0)
                        showInfoDialog();
                    else
                        setListAdapter(mSuggestedUsers);
                }
            }

        };

        // Errors only close the progress dialog and print the stack trace. json stays null, so the
        // next resume fetches again.
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                dismissProgressDialog();
                arg0.printStackTrace();
            }
        };

        showProgressDialog(null, getResources().getString(R.string.loading_wait_message) , false);
        CheckinDetails.getRefferalFriends(getApplicationContext(), chekinId, onSuccess, onError);
    }

    @Override
    public void onClick(View v) {
        // Done with a selection shows progress and sends it, and without one a short error toast
        // appears. Skip and any other clicked view go straight home.
        if (v.getId() == R.id.Refer_btn_Done) {
            if (selectedFriendsId != null) {
                showProgressDialog(null, getResources().getString(R.string.loading_wait_message), false);
                sendRefferalsToSelectedFriend(selectedFriendsId);
            } else {
                Toast.makeText(this,getResources().getString(R.string.list_selector_error_2), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.Refer_btn_Skip) {
            startHomeActivity();
        } else {
            startHomeActivity();
        }
    }


    private void sendRefferalsToSelectedFriend(String friendsId) {
        // Logs an analytics event before the referral request is made.
        Analytic.sendEvent(getString(R.string.ga_screen_WhoReferredYou), getString(R.string.ga_event_WhoReferredYou),
                getString(R.string.ga_event_WhoReferredYou), getString(R.string.ga_action_WhoReferredYou), null);
        final String finalFriendsId  = friendsId;
        AsyncHandler handler = new AsyncHandler(this, getResources().getString(R.string.loading_wait_message),true, new AsyncHandler.AsyncListner(){
            // These fields carry the background result to onPostExecute. responseCode starts at
            // -1, so a failed read is treated as an error.
            HttpURLConnection httpURLConnection = null;
            int responseCode = -1;
            String responseMessage = "";

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute() {
                dismissProgressDialog();
                //Result post operations
                if(httpURLConnection != null && (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED)){
                    startHomeActivity();

                }else if(httpURLConnection != null){
                    showAlertDialog(ReferFriendActivity.this, null, Util.getErrorMsg(responseMessage), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                }else{ // httpURLConnection == null
                    showAlertDialog(ReferFriendActivity.this, null, getString(R.string.str_TechnicalIssue), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void doBackgroundTask(Object[] params) {
                //Background Task
                httpURLConnection = CheckinDetails.updateCheckinsReferrals(ReferFriendActivity.this, checking_id, finalFriendsId);
                if (httpURLConnection == null) {
                    return;
                }
                try {
                    responseCode = httpURLConnection.getResponseCode();
                    responseMessage = Util.readInputStreamToString(httpURLConnection);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        handler.execute();
    }

    protected void startHomeActivity(){
        dismissProgressDialog();
        finish();
        // Finishes this screen and opens home by its action string. FLAG_ACTIVITY_CLEAR_TOP brings
        // an existing home instance forward and clears the activities above it in the task.
        Intent lDashBoardIntent = new Intent(getString(R.string.INTENT_HOME));
        lDashBoardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(lDashBoardIntent);
    }

    protected void showInfoDialog() {
        // The OK handler finishes this screen and goes home. Cancelling does nothing.
        mDialog.showDialog(getString(R.string.str_Message), getString(R.string.str_no_fri_found), false, new Dialogs.DialogListner() {
            @Override
            public void onOkListner(String inputValue) {
                finish();
                startHomeActivity();
            }

            @Override
            public void onCancelListner() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        startHomeActivity();
    }

    @Override
    public void dismissProgressDialog(){
        try {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showProgressDialog(String title,String message,boolean dismissable){
        dismissProgressDialog();
        try {
            pd = ProgressDialog.show(this, title, message, true,dismissable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean finishOnAuthFail() {
        return true;
    }

    /**
     * The adapter reads and writes the same selection through these two methods, so a choice made
     * inside the adapter is the id Done sends.
     */
    @Override
    public String getSelectedFriendsId() {
        return selectedFriendsId;
    }
    @Override
    public void setSelectedFriendsId(String id) {
        selectedFriendsId = id;
    }

}
