/*
 * Form-input checks that return booleans rather than throwing: blank fields and strings, name,
 * email and phone formats, and date rules. The date checks print parse errors and fall back to a
 * fixed result.
 */
package com.galberia.services;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;

import com.galberia.utilities.DateUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {

	/**
	 * Returns true as soon as any field is empty after trimming or its text equals its hint, for
	 * example hint "Email" with text "Email". Passing no fields gives false.
	 */
	public Boolean isEditTextEmpty(EditText... inputs) {
		for (EditText input : inputs) {
			String value = input.getText().toString().trim();
			
			String hint = "";
			if(input.getHint()!=null){
				hint = input.getHint().toString();
			}		
			if (value == null || value.length() == 0) {
				return true;
			}
			if(value.compareTo(hint) == 0){
				return true;
			}
		}
		return false;
	}
	/**
	 * No trimming here, so " " counts as filled.
	 */
	public Boolean isStringsNullEmpty(String... inputs) {
		for (String input : inputs) {
			if (input == null || input.length() == 0) {
				return true;
			}
		}
		return false;
	}
	
	public static Boolean isValidName(String name){
		// Allows only letters of any script, whitespace, apostrophes, periods and hyphens, with at
		// least one character. For example, "Ann-Marie O'Hara" passes and "R2" fails; name must be
		// non-null.
		String in="^[\\p{L}\\s'.-]+$";
		Pattern p = Pattern.compile(in);

		Matcher m = p.matcher(name);

		return m.matches();

	}

	public static Boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static Boolean isValidPhoneNumber(String phoneNumber){
		return android.util.Patterns.PHONE.matcher(phoneNumber).matches();
	}

	public static boolean isFutureDate(String userDate){
		Date d = new Date();

		// Formatting today and reparsing it drops the time of day, so a date equal to today is not
		// in the future. An unparseable date returns false.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String currentDate = formatter.format(d);

		try {
			Date userDateFuture = formatter.parse(userDate);
			Date currentDateFuture = formatter.parse(currentDate);

			if(userDateFuture.after(currentDateFuture)){
				return true;
			}
		}  catch (ParseException e)
		{
			e.printStackTrace();
		}

		return false;
	}

	public static boolean isAnniversaryGreaterThanBirthday(Context mContext,String AnniversaryDate,String Birthday,
			String formater ){
		DateUtility DU=new DateUtility(mContext);
		try {
			// Returns true when either date is empty or on any exception, such as a null argument
			// or a failed conversion. Only an anniversary on or before the birthday returns false.
			if(!AnniversaryDate.equalsIgnoreCase("")&&!Birthday.equalsIgnoreCase("")){
				String	AnniversaryDate2=DU.convertDate(mContext, AnniversaryDate, formater);
				String Birthday2=DU.convertDate(mContext, Birthday, formater);
				Date dtAnniversaryDate=DU.convertDateStringIntoDateObject(mContext, AnniversaryDate2);
				Date dtBirthday=DU.convertDateStringIntoDateObject(mContext, Birthday2);
				int TempData=dtAnniversaryDate.compareTo(dtBirthday);
				if(TempData<=0){
					return false;
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}
}
