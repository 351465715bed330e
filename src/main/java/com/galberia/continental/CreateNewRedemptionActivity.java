/*
 * Lets the user enter an amount of banked rewards to redeem and runs the redemption after a
 * confirmation dialog. The amount is prefilled with the smaller of the balance and the card
 * maximum. A TextWatcher undoes edits that give more than two decimals, a lone "0" or more than
 * that default. The button also checks the amount against REDEEM_LIMIT. On OK, executeRedeemTask
 * sends mPointsToRedeem and the inherited redeem ids. Success stores the RedeemInfo on the current
 * user and opens the post-redeem screen. Failure shows a dialog whose second button depends on the
 * error code.
 */
package com.galberia.continental;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberia.application.GalberiaApplication;
import com.galberia.base.GalberiaRedeemAnimationPointBased;
import com.galberia.constants.Constants;
import com.galberia.models.RedeemInfo;
import com.galberia.services.Dialogs;
import com.galberia.utilities.CardGalberiaUtility;
import com.galberia.utilities.Util;

import java.text.DecimalFormat;

public class CreateNewRedemptionActivity extends GalberiaRedeemAnimationPointBased {
    /**
     * Static, so all instances share it, and each onCreate sets it again. A card maximum of 0 is
     * replaced by the banked rewards rounded to two places.
     */
    public static float REDEEM_LIMIT;
    private TextView mEditTextRedeemBalance;
    private Button mRedeemBtn;
    /**
     * Default amount as a string; the text watcher uses it as the upper bound for typed amounts.
     */
    private String availableBalance = "";
    private Dialogs mDialog;
    private String rewardString = "";
    private Context mContext;
    private Boolean mIsFromList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redeem_popup);
        mContext = this;

        TextView textTitle = (TextView) findViewById(R.id.TextRedeem);

        // DecimalFormat follows the default locale, so the balance may be shown with a comma as
        // separator.
        textTitle.setText(Html.fromHtml(this.getString(R.string.str_redeem_lable1, ""+ formatStringTwoDecimal(Double.valueOf(MyApplication.getMyApplication().getBalanceDetails().getBankedRewards())))));

        REDEEM_LIMIT = MyApplication.getMyApplication().getCurrentCard().getMaxRedemptionAmount();
        rewardString = Double.toString(MyApplication.getMyApplication().getBalanceDetails().getBankedRewards());

        if (REDEEM_LIMIT == 0)
            REDEEM_LIMIT = (float) Util.roundOffDecimalValueUpto2digits(MyApplication.getMyApplication().getBalanceDetails().getBankedRewards());

        mRedeemBtn = (Button) findViewById(R.id.btnRedeem);
        mRedeemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Util.hideKeypad(getApplicationContext(), view);

                // Empty text or a lone "." does nothing.
                if (mEditTextRedeemBalance.getText().length() > 0 && !mEditTextRedeemBalance.getText().toString().equals(".")) {

                    // Commas become dots, so a locale-formatted default such as "12,50" parses as
                    // 12.5.
                    final Float totalPointsToRedeem = Float.parseFloat(mEditTextRedeemBalance.getText().toString().replace(',', '.'));

                    // Zero or anything above REDEEM_LIMIT is ignored with no message.
                    if (totalPointsToRedeem != 0 && !((totalPointsToRedeem > REDEEM_LIMIT))) {

                        // Sets the inherited mPointsToRedeem, with the currency sign stripped;
                        // executeRedeemTask later sends this value.
                        mPointsToRedeem = Double.parseDouble(mEditTextRedeemBalance.getText().toString().replace(getResources().getString(R.string.currencySign), "").replace(',', '.').trim());

                        // The Float goes through its string form, so 12.5f becomes the Double 12.5
                        // rather than a widened binary value.
                        confirmRedeem(Double.parseDouble(totalPointsToRedeem + ""));
                    }
                }
            }
        });

        // Must be assigned before the three calls below, which all use it; the click listener
        // reads it only when clicked.
        mEditTextRedeemBalance = (TextView) findViewById(R.id.editTextRedemptionAmount);
        // The default is set before the watcher is added, so filling it in does not go through the
        // revert checks.
        setDeafultRedeemAmount();
        callKeyboardOnTouch();
        callTextWatcher();
    }

    @Override
    protected void performDefaultAction() {

    }

    @Override
    protected void processCheckin() {

    }

    protected void confirmRedeem(Double totalPointsToRedeem) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.redeem_bal_confirm_msg, totalPointsToRedeem) + "")
                .setCancelable(false)
                .setTitle(getString(R.string.str_redeem))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        executeRedeemTask();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void executeRedeemTask() {

        // Depends on mPointsToRedeem from the button click; mRedeemableId, mRewardId and isReward
        // are inherited.
        mGalberiaUtility.startRedeemProcess(mPointsToRedeem, mRedeemableId, mRewardId, isReward,
                new CardGalberiaUtility.OnRedeemCompleted() {

                    @Override
                    public void hasRedeemSucceeded(RedeemInfo currentRedeem) {

                        GalberiaApplication.getAppliation().getCurrentUser().setRedeemInfo(currentRedeem);

                        startPostRedeemActivity();
                    }

                    @Override
                    public void hasRedeemFailed(int statusCode, String message) {

                        showNeedHelpDialog(CreateNewRedemptionActivity.this, message, statusCode);
                    }
                });
    }

    /**
     * The context must be an Activity, since both buttons cast it and finish it after dismissing
     * the dialog.
     */
    public static void showNeedHelpDialog(final Context context,
                                          String errorMessage, final int errorCode) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_redemption_failure);
        dialog.setTitle(context.getString(R.string.str_Message));
        dialog.setCancelable(false);

        Button btnOK = (Button) dialog.findViewById(R.id.redemption_btn_ok);
        Button btnHelp = (Button) dialog.findViewById(R.id.redemption_btn_help);

        // When the redemption code already exists, the second button reads "View Codes" and opens
        // account history; otherwise it reads "Need Help?" and starts an email.
        if (errorCode == Constants.HTTP_ERRORCODE_REDUMPTIONCODE_EXISTS) {
            btnHelp.setText("View Codes");
        } else {
            btnHelp.setText("Need Help?");
        }

        TextView errorMsgTextView = (TextView) dialog.findViewById(R.id.redemption_tv_errormsg);
        errorMsgTextView.setText(errorMessage);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((Activity) context).finish();
            }
        });

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (errorCode == Constants.HTTP_ERRORCODE_REDUMPTIONCODE_EXISTS) {
                    ((Activity) context).startActivity(new Intent(context.getString(R.string.INTENT_ACCOUNT_HISTORY)));
                } else {
                    Util.startEmailActivity(context);
                }

                ((Activity) context).finish();
            }
        });

        dialog.show();
    }

    @Override
    protected void startPostRedeemActivity() {
        Intent intent = new Intent(getString(R.string.INTENT_REDEEM_POST_ANIMATION));
        startActivity(intent);
        // Finishing removes the entry screen, so going back from the post-redeem screen does not
        // return here.
        finish();
    }

    private void setDeafultRedeemAmount() {
        try {
            if (MyApplication.getMyApplication().getBalanceDetails() != null) {
                // Shows the default formatted to two decimals, while availableBalance keeps the
                // unformatted string used for the upper-bound check.
                String value = getDefaultRedeemValue(REDEEM_LIMIT + "", rewardString);
                mEditTextRedeemBalance.setText(formatStringTwoDecimal(Double.valueOf(Double.parseDouble(value))));

                // The casts need the layout's editTextRedemptionAmount view to be an EditText.
                availableBalance = getDefaultRedeemValue(REDEEM_LIMIT + "", rewardString);
                ((EditText) mEditTextRedeemBalance).setSelection(mEditTextRedeemBalance.getText().toString().length());
            }
        } catch (Exception e) {
        }
    }

    private void callKeyboardOnTouch() {
        try {
            LinearLayout layoutAmount = (LinearLayout) findViewById(R.id.layout_amount);

            // Touching the amount row focuses the field, puts the cursor at the end and toggles
            // the soft keyboard. Returning false lets the touch go on to other handlers.
            layoutAmount.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mEditTextRedeemBalance.setFocusable(true);
                    if (mEditTextRedeemBalance.getText() != null)
                        ((EditText) mEditTextRedeemBalance).setSelection(mEditTextRedeemBalance.getText().length());
                    else
                        ((EditText) mEditTextRedeemBalance).setSelection(0);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    return false;
                }
            });

        } catch (Exception e) {
        }
    }

    private void callTextWatcher() {
        mEditTextRedeemBalance.addTextChangedListener(new TextWatcher() {
            // beforeTxt is captured before each change and is the text restored when an edit is
            // rejected.
            String beforeTxt;
            String afterTxt;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mytext = mEditTextRedeemBalance.getText() + "";
                try {
                    if (!mytext.equalsIgnoreCase("")) {
                        if (availableBalance != null) {

                            // reject more than two decimal places, a lone "0" or an amount above the balance
                            if (mytext.contains(".") && mytext.substring(mytext.indexOf(".") + 1, mytext.length()) != null &&
                                    mytext.substring(mytext.indexOf(".") + 1, mytext.length()).length() > 2) {
                                // Example: typing "12.345" over "12.34" finds 3 decimals and
                                // restores "12.34", with the cursor at 4.
                                mEditTextRedeemBalance.setText(beforeTxt + "");
                                ((EditText) mEditTextRedeemBalance).setSelection(beforeTxt.length() - 1);
                            } else if (mytext.equalsIgnoreCase("0")) {
                                mEditTextRedeemBalance.setText(beforeTxt + "");
                                ((EditText) mEditTextRedeemBalance).setSelection(beforeTxt.length() - 1);
                            } else if (Float.parseFloat(mytext.toString()) > Float.parseFloat(availableBalance)) {
                                mEditTextRedeemBalance.setText(beforeTxt + "");
                                ((EditText) mEditTextRedeemBalance).setSelection(beforeTxt.length() - 1);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.w("", "error in redeem==" + e);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeTxt = mEditTextRedeemBalance.getText() + "";
            }

            @Override
            public void afterTextChanged(Editable s) {
                afterTxt = mEditTextRedeemBalance.getText() + "";
            }
        });
    }

    /**
     * Returns the smaller of the available balance and REDEEM_LIMIT, without ".0" when it is
     * whole. Balance "75.0" with a limit of 50 gives "50"; balance "12.5" gives "12.5".
     */
    public String getDefaultRedeemValue(String maxRedeemVal, String availBalance) {

        String strValue = "";
        Float availBal = Float.parseFloat(availBalance + "");

        if (availBal <= REDEEM_LIMIT) {
            strValue = availBal + "";
        } else {
            strValue = REDEEM_LIMIT + "";
        }
        availBal = Float.parseFloat(strValue + "");

        // drop the fraction when the value is a whole number
        String numBeforeDecimal = strValue.substring(0, strValue.indexOf("."));
        if ((availBal - Float.parseFloat(numBeforeDecimal)) != 0)
            numBeforeDecimal = strValue;
        return numBeforeDecimal;

    }

    private String formatStringTwoDecimal(Double num) {
        // Example: 12.5 gives "12.50", and 3 gives "3.00".
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(num);
    }

}
