/*
 * Shows the current user's redemptions in a pull-to-refresh list, fetched through a Volley request
 * that carries the app's auth token. A fetch runs on create, on each pull, and on resume while the
 * static isNewRedemptionDone flag is set. On success the progress dialog and any pull animation
 * end, and the screen either shows the empty-text view or rebuilds the adapter from a reordered
 * copy of the list. That order puts redeemable codes first, then processed codes newest-first by
 * update time, then expired ones. Tapping a redeemable row stores it on the current user and opens
 * the post-animation screen.
 */
package com.galberia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galberia.adaptor.RedemptionListAdapter;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.RedeemInfo;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.RedemptionListRequest;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RedemptionListActivity extends Activity{

	protected Context mContext;
    protected RedemptionListAdapter mListAdapter = null;
    protected PullToRefreshListView mRedemptionsList = null;
    /**
     * Set by the first pull and never cleared here, so after any pull every later fetch result
     * also calls onRefreshComplete.
     */
    protected Boolean isPullToRefresh = false;
    protected ProgressDialog mProgressDialog = null;
    /**
     * Static so another screen can ask for a reload: onResume refetches while it is true, and each
     * fetch resets it to false as soon as the request is queued.
     */
    public static Boolean isNewRedemptionDone = false;

    protected TextView tvNoRedemption;
    protected Button mRedeemBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redemption_list);
        performDefaultAction();
    }


    //To set pars from List
    protected void performDefaultAction() {
        // mContext must be set before the refresh listener, the click listener and the first fetch
        // use it.
        mContext 	 	 = this;
        tvNoRedemption   = (TextView)findViewById(R.id.tvNoRedeptionText);
        mRedemptionsList = (PullToRefreshListView) findViewById(R.id.redemptionsList);
        mRedemptionsList.setRefreshingLabel(mContext.getString(R.string.fetching_redemptions_list));
        mRedemptionsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullToRefresh = true;
                mRedemptionsList.isRefreshing();
                // A pull passes false, so the list's own refreshing label is shown in place of the
                // modal progress dialog.
                getRedemptionsList(false);
            }
        });
        mRedemptionsList.getRefreshableView();
        mRedemptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The click position is reduced by one before indexing the adapter, so row
                // position 1 maps to adapter item 0. Only rows whose status matches the redeemable
                // string, ignoring case, react to a tap.
                if(mListAdapter.getItem(position-1).getCodeStatus().equalsIgnoreCase(getString(R.string.redemption_redeemable))){
                    // The chosen item is stored on the current user and is also sent as an intent
                    // extra to the next screen.
                    GalberiaApplication.getAppliation().getCurrentUser().setRedeemInfo(mListAdapter.getItem(position-1));
                    startPostAnimationActivity(mListAdapter.getItem(position-1));
                }
            }
        });
        // The first load shows a blocking progress dialog.
        getRedemptionsList(true);
    }

    protected void getRedemptionsList(Boolean showLoader) {
        if(showLoader){
            showProgressDialog("",getString(R.string.fetching_redemptions_list),false);
        }
        Response.Listener<ArrayList<RedeemInfo>> onSuccess = new Response.Listener<ArrayList<RedeemInfo>>() {
            @Override
            public void onResponse(ArrayList<RedeemInfo> redemptionList) {
                updateViewsOnSuccess(redemptionList);
            }

        };

        // On failure the dialog and any pull animation are ended before the message from
        // CustomVolleyError is shown in an OK-only alert.
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                dismissProgressDialog();
                if(isPullToRefresh){
                    mRedemptionsList.onRefreshComplete();
                }
                showAlertDialog(RedemptionListActivity.this, null, new CustomVolleyError(arg0).getErrorMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        };

        getRedemptionsList(mContext, onSuccess, onError);
        isNewRedemptionDone = false;
    }

    protected void updateViewsOnSuccess(ArrayList<RedeemInfo> redemptionList){
        dismissProgressDialog();
        if(isPullToRefresh){
            mRedemptionsList.onRefreshComplete();
        }
        // An empty response hides the list and shows the no-redemption text. The previous adapter
        // stays attached but is not visible.
        if(redemptionList.size() > 0){
            mRedemptionsList.setVisibility(View.VISIBLE);
            tvNoRedemption.setVisibility(View.GONE);
            // The server order is reversed first, and sortListInSpecificOrder keeps that reversed
            // order within the redeemable and expired groups. For example, server order A,B,C, all
            // redeemable, is shown as C,B,A.
            Collections.reverse(redemptionList);
            // The grouped result is copied into a fresh list that the new adapter receives.
            ArrayList<RedeemInfo> redemptionList1 = new ArrayList<>(sortListInSpecificOrder(redemptionList));
            mListAdapter = new RedemptionListAdapter(redemptionList1,mContext);
            mRedemptionsList.setAdapter(mListAdapter);
        }else{
            mRedemptionsList.setVisibility(View.GONE);
            tvNoRedemption.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new list in three passes over the input: redeemable items, then processed items
     * sorted newest first by update time, then expired items. Status matching ignores case, and
     * any item whose status matches none of the three strings is left out of the result.
     */
    protected ArrayList<RedeemInfo> sortListInSpecificOrder(ArrayList<RedeemInfo> redemptionList) {
        ArrayList<RedeemInfo> newRedemptionList = new ArrayList<RedeemInfo>();
        int i;
        //first add redeemable ones
        for (i = 0; i < redemptionList.size(); i++) {
            if (redemptionList.get(i).getCodeStatus().equalsIgnoreCase(getString(R.string.redemption_redeemable))) {
                newRedemptionList.add(redemptionList.get(i));
            }
        }

        //create temp and sort data in Reverse order and add them
        ArrayList<RedeemInfo> processedList = new ArrayList<RedeemInfo>();
        for (i = 0; i < redemptionList.size(); i++) {
            if (redemptionList.get(i).getCodeStatus().equalsIgnoreCase(getString(R.string.redemption_processed))) {
                processedList.add(redemptionList.get(i));
            }
        }

        // The comparator parses updatedAt with the first date format. If any parse or comparison
        // throws, the whole sort is redone with the second format and the exception is printed.
        try{
            Collections.sort(processedList, new Comparator<RedeemInfo>() {
                @Override
                public int compare(RedeemInfo o1, RedeemInfo o2) {
                    return Util.convertDateStringToDateObject(mContext.getString(R.string.dateFormat1), o1.getUpdatedAt(), mContext.getString(R.string.timeZoneDefault)).compareTo(
                            Util.convertDateStringToDateObject(mContext.getString(R.string.dateFormat1), o2.getUpdatedAt(), mContext.getString(R.string.timeZoneDefault)));
                }
            });
        }catch (Exception e){
            //fall back to the second date format
            Collections.sort(processedList, new Comparator<RedeemInfo>() {
                @Override
                public int compare(RedeemInfo o1, RedeemInfo o2) {
                    return Util.convertDateStringToDateObject(mContext.getString(R.string.dateFormat2), o1.getUpdatedAt(), mContext.getString(R.string.timeZoneDefault)).compareTo(
                            Util.convertDateStringToDateObject(mContext.getString(R.string.dateFormat2), o2.getUpdatedAt(), mContext.getString(R.string.timeZoneDefault)));
                }
            });
            e.printStackTrace();
        }
        // The sort is ascending by date, so reversing puts the newest processed item first. For
        // example, updates dated the 1st, 5th and 3rd end up ordered 5th, 3rd, 1st.
        Collections.reverse(processedList);

        //now add processed
        for (i = 0; i < processedList.size(); i++) {
            // Every entry here already matched the processed status when it was collected, so this
            // check keeps all of them.
            if (processedList.get(i).getCodeStatus().equalsIgnoreCase(getString(R.string.redemption_processed))) {
                newRedemptionList.add(processedList.get(i));
            }
        }

        //now add expired ones
        for (i = 0; i < redemptionList.size(); i++) {
            if (redemptionList.get(i).getCodeStatus().equalsIgnoreCase(getString(R.string.redemption_expired))) {
                newRedemptionList.add(redemptionList.get(i));
            }
        }
        return newRedemptionList;
    }

    /**
     * Queues a high-priority request built with the app's auth token. The mContext parameter
     * shadows the field. The TypeToken captures the generic ArrayList<RedeemInfo> type, which
     * erasure would otherwise hide, so the response can be parsed into that list.
     */
    protected void getRedemptionsList(Context mContext,
                                      Response.Listener<ArrayList<RedeemInfo>> onSuccess,
                                      Response.ErrorListener onError) {
        //call to service
        RequestQueue queue = MyVolley.getRequestQueue();
        Type type = new TypeToken<ArrayList<RedeemInfo>>() {}.getType();
        RedemptionListRequest<ArrayList<RedeemInfo>> lRequest = new RedemptionListRequest<ArrayList<RedeemInfo>>(
                mContext,
                true,
                GalberiaApplication.getAppliation().getAuthToken(),
                type,
                onSuccess,
                onError,
                Request.Priority.HIGH);
        queue.add(lRequest);
    }

    protected void startPostAnimationActivity(RedeemInfo redeemInfo){
        // Opens the post-animation screen through an action string from resources, flagged as
        // coming from the redemption list and carrying the chosen item.
        Intent lCheckInIntent = new Intent(mContext.getString(R.string.INTENT_REDEEM_POST_ANIMATION));
        lCheckInIntent.putExtra(getString(R.string.INTENT_Extra_isFromRedemptionList), true);
        lCheckInIntent.putExtra(getString(R.string.INTENT_Extra_RedeemInfo), redeemInfo);
        mContext.startActivity(lCheckInIntent);
    }

    /**
     * Forces the soft keyboard open using mRedeemBtn's window token, so mRedeemBtn must be
     * assigned before this is called.
     */
    public void showKeypad(){
        InputMethodManager inputMgr = (InputMethodManager) mContext.getSystemService
                (Context.INPUT_METHOD_SERVICE);
        inputMgr.toggleSoftInputFromWindow(mRedeemBtn.getApplicationWindowToken(),
                InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isNewRedemptionDone){//reload the list after a new redemption
            getRedemptionsList(true);
        }
    }

    protected void dismissProgressDialog(){
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any open dialog is closed first, so mProgressDialog always refers to the last one shown. A
     * failure to show is printed, not thrown.
     */
    protected void showProgressDialog(String title,String message,boolean dismissable){
        dismissProgressDialog();
        try {
            mProgressDialog = ProgressDialog.show(this, title, message, true,dismissable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a non-cancelable alert with a single OK button. A null listener is replaced by one
     * that only dismisses the dialog.
     */
    protected static void showAlertDialog(Activity ctx, String title, String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        if (onClickListener == null) {
            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        // The key listener consumes every key, including Back. Together with setCancelable(false),
        // this leaves the OK button as the only way to close the dialog.
        alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(ctx.getString(R.string.ok), onClickListener);
        alertBuilder.create().show();
    }
}
