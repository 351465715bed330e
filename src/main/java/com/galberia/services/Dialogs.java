/*
 * Builds and shows Android dialogs for one Context. It covers single-choice drop-down lists, a
 * 12-hour time picker, and message boxes with an OK button and an optional Cancel button. The
 * drop-down and time-picker paths store the caller's listener in an instance field, and a shared
 * inner listener passes the user's choice to whichever listener was stored last. The message-box
 * variants take a DialogListner and call onOkListner with an empty string or onCancelListner, and
 * they skip a null listener. Building and showing run inside try/catch, so a failure prints a
 * stack trace and no dialog appears.
 */
package com.galberia.services;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

import com.galberia.R;

public class Dialogs {

	/**
	 * Each showDropDownDialog call sets this, and the shared dropDownItemClickListner reads it
	 * when an item is tapped. A later call therefore redirects taps from a list that is still
	 * open.
	 */
	private OnDropDownClickListner onDropDownClickListner;
	/**
	 * createDateTimeDialog sets this and mTimeSetListener reads it when the picker reports a time,
	 * so one Dialogs object serves one time listener at a time.
	 */
	private iTimeSetListner timeSetListner;
	private Context mContext;
	/**
	 * Receives the chosen time already formatted as hh:mm followed by AM or PM.
	 */
	public interface iTimeSetListner {
		public void onTimeSet(final String gotTime);
	}


	public Dialogs(final Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Turns the picker's 24-hour time into 12-hour text. 13:05 gives "01:05 PM" and 12:30 gives
	 * "12:30 PM". Hour 0 becomes 12, giving "12:07 AM".
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String am_pm = "AM";
			if( hourOfDay >= 12) {
				am_pm = "PM";
				if (hourOfDay > 12) {
					hourOfDay = hourOfDay - 12;
				}
			} else if (hourOfDay == 0) {
				hourOfDay = 12;
			}

            final String time = Dialogs.pad(hourOfDay) + ":" + Dialogs.pad(minute) + " " + am_pm;
			timeSetListner.onTimeSet(time);
		}
	};

	public enum DialogType {
		TIME_PICKER
	}


	
	/**
	 * Shows a titled single-choice list with the item at currentIndex checked at the start.
	 * Tapping an item reports its index and closes the list. Back or an outside tap can cancel the
	 * list, and no callback runs then.
	 */
	public void showDropDownDialog(final String[] arrItems, int currentIndex, final OnDropDownClickListner onDropDownClickListner){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			this.onDropDownClickListner = onDropDownClickListner;
			builder.setTitle(mContext.getString(R.string.str_Select));
			builder.setSingleChoiceItems(arrItems, currentIndex, dropDownItemClickListner);
			builder.setCancelable(true);
			AlertDialog dropDownDialog = builder.create();
			dropDownDialog.show();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private android.content.DialogInterface.OnClickListener dropDownItemClickListner = new android.content.DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				// which is the tapped index into arrItems. The listener runs before dismiss, so an
				// exception from the listener skips the dismiss.
				onDropDownClickListner.onDropDownItemClick(which);
				dialog.dismiss();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Adds one leading zero to values below 10, so 7 gives "07" and 42 gives "42".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	} 

	/**
	 * Returns a dialog that the caller must show itself, or null for any type without a case. The
	 * picker opens at 00:00 in 12-hour mode (last argument false) and reports through
	 * mTimeSetListener.
	 */
	public Dialog createDateTimeDialog(final DialogType dialogType, final iTimeSetListner onTimeSetListner) {
		Dialog dialog = null;
		switch (dialogType) {

		
			case TIME_PICKER:
				this.timeSetListner = onTimeSetListner;
				// The picker's result goes to mTimeSetListener, which formats it and forwards it
				// to the stored timeSetListner.
				dialog = new TimePickerDialog(mContext, mTimeSetListener, 0, 0,false);
				break;

			default:
				break;
		}
		return dialog;
	}
	
	public   interface OnDropDownClickListner{
		public void onDropDownItemClick(int position);
	}
	
	/**
	 * The OK label comes from resources, and Cancel is added only when showCancelBtn is true.
	 * showCancelBtn is unboxed, so a null value throws inside the try and no dialog appears.
	 */
	public void showDialog(final String title, final String msg, final Boolean showCancelBtn, final DialogListner dialogListner){
		try {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext); 
			alertBuilder.setTitle(title);
			alertBuilder.setMessage(msg);

			// The box closes only through its buttons, not through back or an outside tap.
			alertBuilder.setCancelable(false);
			alertBuilder.setPositiveButton(mContext.getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (dialogListner != null) {
						dialogListner.onOkListner("");
					}

				}
			});
			if (showCancelBtn) {
				alertBuilder.setNegativeButton(mContext.getString(R.string.str_Cancel), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (dialogListner != null) {
							dialogListner.onCancelListner();
						}

					}
				});
			}
			alertBuilder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Same as the previous overload, except that the caller supplies the OK label. The OK handler
	 * here only notifies the listener and does not call dismiss itself.
	 */
	public void showDialog(final String title, final String msg, final Boolean showCancelBtn,final String positiveBtnLabel, final DialogListner dialogListner) {
		try {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
			alertBuilder.setTitle(title);
			alertBuilder.setMessage(msg);

			alertBuilder.setCancelable(false);
			alertBuilder.setPositiveButton(positiveBtnLabel, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialogListner != null) {
						dialogListner.onOkListner("");
					}

				}
			});
			if (showCancelBtn) {
				alertBuilder.setNegativeButton(mContext.getString(R.string.str_Cancel), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (dialogListner != null) {
							dialogListner.onCancelListner();
						}

					}
				});
			}
			alertBuilder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The caller names both buttons, and NegativeBtnLabel is used only when showCancelBtn is true.
	 */
	public void showDialog(final String title, final String msg, final Boolean showCancelBtn,final String PositiveBtnLabel,final String NegativeBtnLabel, final DialogListner dialogListner) {
		try {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
			alertBuilder.setTitle(title);
			alertBuilder.setMessage(msg);

			alertBuilder.setCancelable(false);
			alertBuilder.setPositiveButton(PositiveBtnLabel, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialogListner != null) {
						dialogListner.onOkListner("");
					}

				}
			});
			if (showCancelBtn) {
				alertBuilder.setNegativeButton(NegativeBtnLabel, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (dialogListner != null) {
							dialogListner.onCancelListner();
						}

					}
				});
			}
			alertBuilder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Error box with a resource title and an OK button that has no handler, so pressing OK only
	 * closes the box.
	 */
	public void showDialog(final String msg){
		try {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext); 
			alertBuilder.setTitle(mContext.getString(R.string.str_Error));
			alertBuilder.setMessage(msg);
			alertBuilder.setCancelable(false);
			alertBuilder.setPositiveButton(mContext.getString(R.string.ok), null);
			alertBuilder.create().show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Takes the message first and the title second, which is the reverse of the other overloads.
	 */
	public void showDialog(final String msg, final String title){
		try {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
			alertBuilder.setTitle(title);
			alertBuilder.setMessage(msg);
			alertBuilder.setCancelable(false);
			alertBuilder.setPositiveButton(mContext.getString(R.string.ok), null);
			alertBuilder.create().show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * The dialogs in this class pass an empty string to onOkListner on every call.
	 */
	public static interface DialogListner{
		public void onOkListner(final String msg);
		public void onCancelListner();
		
	}
}
