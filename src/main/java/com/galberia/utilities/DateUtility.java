package com.galberia.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Seconds;

/**
 * Date parsing and comparison helpers. Input strings are matched against the formats in
 * R.array.date_input_formats.
 */
public class DateUtility {
	private final String[] formats;
	private Context context = null;

	public enum DateDifference {
		TODAY,TOMORROW, PASSED, WITHIN_WEEK,FAR,BLANCK,WITHIN_24HR
	}

	public DateUtility(Context c){
		context = c; 
		// Formats are read once here, and their array order decides which one getFormat picks.
		formats = context.getResources().getStringArray(R.array.date_input_formats);
	}

	/**
	 * This method is used to get the format of date entered
	 * @param dateString : date String for which format is required
	 */
	@SuppressLint("SimpleDateFormat") 
	public String getFormat(String dateString){
		// Returns the first format whose parse succeeds. SimpleDateFormat.parse accepts a matching
		// leading part and ignores trailing text, so more specific formats must come before
		// shorter ones in the array. Returns null for null or unmatched input.
		if (dateString != null){
			for (String _format : formats) {
				SimpleDateFormat sdf = new SimpleDateFormat(_format);
				try {

					sdf.parse(dateString);
					Log.e("Format", _format);
					return _format;

				} catch (ParseException e) {
					// not this format, try the next one
				}

			}
		}
		return null;
	}
	
	@SuppressLint("SimpleDateFormat")
	public String convertDate(Context context, String strToBeConverted, String dateOutputFromat){
		SimpleDateFormat formatdate = new SimpleDateFormat(dateOutputFromat);
		try{
			SimpleDateFormat formatInput = new SimpleDateFormat(getFormat(strToBeConverted));
			// Parsing uses the matched format in the device zone. On failure the input string is
			// returned unchanged.
			formatdate.setTimeZone(TimeZone.getDefault());
			Date date = formatInput.parse(strToBeConverted);
			strToBeConverted = formatdate.format(date);
		}
		catch(Exception e){

			e.printStackTrace();
		}
		return strToBeConverted;
	}
	
	/**
	 * FOR BIRTHDAY OFFERS ONLY
	 * @param context
	 * @param strToBeConverted
	 * @return
	 */
	public Date convertDateStringIntoDateObjectBirthdayOffer(Context context, String strToBeConverted){
		Date date = null;
		try{
			SimpleDateFormat formatInput = new SimpleDateFormat(getFormat(strToBeConverted));
			// Unlike convertDateStringIntoDateObject, this reads the string in the device's
			// default zone.
			formatInput.setTimeZone(TimeZone.getDefault());
			date = formatInput.parse(strToBeConverted);	
		}
		catch(Exception e){

			e.printStackTrace();
		}
		return date;
	}
	
	@SuppressLint("SimpleDateFormat")
	public Date convertDateStringIntoDateObject(Context context, String strToBeConverted){

		// Reads the string in the configured zone and returns null if parsing fails.
		Date date = null;
		TimeZone tz = TimeZone.getTimeZone(context.getResources().getString(R.string.timeZoneDefault));
		try{
			SimpleDateFormat formatInput = new SimpleDateFormat(getFormat(strToBeConverted));

			formatInput.setTimeZone(tz);
			date = formatInput.parse(strToBeConverted);	
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e("Error", e.toString());
		}
		return date;
	}
	
	/**
	 * This method is used to get the date difference in days
	 * @param strDate (String date)
	 * @return days
	 */
	@SuppressLint("SimpleDateFormat")
	public long getDateDifferenceInDays(String strDate){
		
		// Returns 0 for null or unparseable input as well as for under one whole day, so 0 does
		// not mean the same day.
		if(strDate!=null){
		try{

			SimpleDateFormat formatInput = new SimpleDateFormat(getFormat(strDate));
			TimeZone tz = TimeZone.getTimeZone(context.getString(R.string.timeZoneDefault));
			formatInput.setTimeZone(tz);

			Date date =formatInput.parse(strDate);
			Date currentDate = new Date();

			DateTime dt1 = new DateTime(currentDate);
			DateTime dt2 = new DateTime(date);
			return Days.daysBetween(dt1, dt2).getDays();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		}
		return 0;
	}	

	/** This function is responsible for calculating day count between two dates.
	 * @param startDate
	 * @param endDate
	 */
	public long daysBetween(Date startDate, Date endDate) {
		DateTime dt1 = new DateTime(startDate);
		DateTime dt2 = new DateTime(endDate);
		Log.i("", Days.daysBetween(dt1, dt2).getDays() + " days, ");
		Log.i("", Hours.hoursBetween(dt1, dt2).getHours() % 24 + " hours, ");
		Log.i("", Minutes.minutesBetween(dt1, dt2).getMinutes() % 60 + " minutes, ");
		Log.i("", Seconds.secondsBetween(dt1, dt2).getSeconds() % 60 + " seconds.");
		long largestUnit=0;
		// Joda counts whole 24-hour periods, while checkDayDifference counts calendar-day
		// boundaries. For example, 23:00 today to 01:00 tomorrow gives 0 from Joda but 1 calendar
		// day, so 1 is returned.
		largestUnit = Days.daysBetween(dt1, dt2).getDays();
		
		// if date difference is one day but not 24 hour then make the answer as one.
		if(checkDayDifference(startDate, endDate)==1){
			largestUnit=1;
		}
		// same day count, but the end date already passed
		else if (largestUnit == 0) {
			// An end less than a day before the start still gives 0 whole days. For example, 10:00
			// to 09:30 gives hours 0 but minutes -30, so -1 is returned.
			if (Hours.hoursBetween(dt1, dt2).getHours() % 24 < 0)
				largestUnit = -1;
			else if (Minutes.minutesBetween(dt1, dt2).getMinutes() % 60 < 0)
				largestUnit = -1;
			else if (Seconds.secondsBetween(dt1, dt2).getSeconds() % 60 < 0)
				largestUnit = -1;
		}

		return largestUnit;

	}

	/** This function is responsible for calculating exact days between the current date and end date
	 * 
	 * @param endDate
	 * @return long
	 */

	public long exactDaysBetween(Date endDate)
	{
		long difference=0;

		// Formatting to dd-MM-yyyy and parsing back removes the time of day. Any time three
		// calendar days ahead therefore gives 3.
		SimpleDateFormat fmtOut = new SimpleDateFormat( "dd-MM-yyyy" );
		String expDate=fmtOut.format(endDate);

		Date currentDate=new Date();
		String currDate=fmtOut.format(currentDate);


		try {
			difference=fmtOut.parse(expDate).getTime()-fmtOut.parse(currDate).getTime();
		} 
		catch (Exception e) {

			e.printStackTrace();
		}

		return Math.round(difference / (24.0 * 60 * 60 * 1000));
	}


	/** This function is responsible for calculating hour count between two dates.
	 * @param startDate
	 * @param endDate
	 */
	public long hoursBetween(Date startDate, Date endDate) {
		long difference = endDate.getTime()-startDate.getTime();
		// Any negative difference gives -1. Otherwise the result is truncated, so 90 minutes gives
		// 1.
		if(difference<0) return -1;
		long hours = difference / 1000 / 60 / 60;
		return hours;
	}

	/**
	 * This method is responsible for getting days difference between date
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public long checkDayDifference(Date startDate, Date endDate){

		Calendar sDate = getDatePart(startDate);
		Calendar eDate = getDatePart(endDate);
		long daysBetween = 0;
		// Both sides are cut to midnight, so this counts calendar days. It gives 0 when the end is
		// on or before the start.
		while (sDate.before(eDate)) {
			sDate.add(Calendar.DAY_OF_MONTH, 1);
			daysBetween++;
		}
		return daysBetween;
	}
	/**
	 * Resets the hours, mins, secs and millis. It means only date part remains.
	 * @param date
	 * @return
	 */
	protected Calendar getDatePart(Date date){
		// Uses the default time zone, so "midnight" is device-local.
		Calendar cal = Calendar.getInstance();  // get calendar instance
		cal.setTime(date);                      // set cal to date

		cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
		cal.set(Calendar.MINUTE, 0);                 // set minute in hour
		cal.set(Calendar.SECOND, 0);                 // set second in minute
		cal.set(Calendar.MILLISECOND, 0);            // set millis in second

		return cal;                              // return the date part
	}


	/** This function is responsible for conversion of date for setting offer expiry date on screen
	 * @param context
	 * @param expiryDate
	 * @param outputFormat
	 * @return
	 */
	public String setExpiryDateOnScreen(Context context, String expiryDate, String outputFormat){
		
		if(context.getResources().getBoolean(R.bool.enableBusinesTimezoneForOfferExpiry)){
			try{

				SimpleDateFormat formatInput = new SimpleDateFormat(context.getString(R.string.dateFormat2));
				SimpleDateFormat formatdate = new SimpleDateFormat(outputFormat);
				try{

					// This parse uses the device zone. The business offset is then added. For
					// example, "+05:30" gives 5*3,600,000 + 30*60,000 = 19,800,000 ms added, and
					// "-05:30" subtracts that. The offset must contain ':'. Any exception leaves
					// expiryDate unchanged.
					Date date = formatInput.parse(expiryDate);

					// business timezone offset in the form "+hh:mm" or "-hh:mm"
					String inputString = GalberiaApplication.getAppliation().getCurrentCard().getBusinessTimezone();
					String offsetOperator = Character.toString(inputString.charAt(0));     		
					String substringString = inputString.substring(1, inputString.indexOf(':'));
					String substringString1 = inputString.substring(inputString.indexOf(':')+1, inputString.length());
					int hrs = Integer.parseInt(substringString);
					int min = Integer.parseInt(substringString1);
					long hrIn = hrs;
					hrIn = hrIn * 60 * 60 *1000;
					long minIn = min;
					minIn = minIn * 60 * 1000;
					long milliseconds = hrIn + minIn;
					
					if(offsetOperator.equals("+"))
						date.setTime(date.getTime()+ milliseconds);
					else
						date.setTime(date.getTime() - milliseconds);
					
					expiryDate =  formatdate.format(date);	
					
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
		else{
			try{
				TimeZone tz = TimeZone.getTimeZone(context.getString(R.string.timeZoneDefault));
				SimpleDateFormat formatInput = new SimpleDateFormat(context.getString(R.string.dateFormat1));
				formatInput.setTimeZone(tz);
				SimpleDateFormat formatdate = new SimpleDateFormat(outputFormat);
				formatdate.setTimeZone(TimeZone.getDefault());
				try{
					// Tries dateFormat1, then dateFormat2, both read in the configured zone and
					// shown in the device zone. If both fail, the input string is returned as
					// given.
					Date date = formatInput.parse(expiryDate);
					expiryDate =  formatdate.format(date);

				}
				catch(Exception e1){
					try{
						SimpleDateFormat formatInput1 = new SimpleDateFormat(context.getString(R.string.dateFormat2));
						formatInput1.setTimeZone(tz);
						Date date = formatInput1.parse(expiryDate);
						expiryDate =  formatdate.format(date);
					}
					catch(ParseException e2){
						e2.printStackTrace();
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}

		}

		return expiryDate;
	}

	/** This function is responsible for conversion of date for setting start date on screen
	 * @param startDate
	 * @param outputFormat
	 * @return
	 */
	public String setStartDateOnScreen(String startDate, String outputFormat){

		try{
			TimeZone tz = TimeZone.getTimeZone(context.getString(R.string.timeZoneDefault));
			SimpleDateFormat formatInput = new SimpleDateFormat(context.getString(R.string.dateFormat1));
			formatInput.setTimeZone(tz);
			SimpleDateFormat formatdate = new SimpleDateFormat(outputFormat);
			formatdate.setTimeZone(TimeZone.getDefault());
			try{
				// Same two-format fallback as the expiry branch. On failure the input string is
				// returned unchanged.
				Date date = formatInput.parse(startDate);
				startDate =  formatdate.format(date);

			}
			catch(Exception e1){
				try{
					SimpleDateFormat formatInput1 = new SimpleDateFormat(context.getString(R.string.dateFormat2));
					formatInput1.setTimeZone(tz);
					Date date = formatInput1.parse(startDate);
					startDate =  formatdate.format(date);
				}
				catch(ParseException e2){
					e2.printStackTrace();
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return startDate;
	}

	/** This function is responsible for checking future dates
	 * @param context
	 * @param startDate
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean isFutureDate(Context context, String startDate) {

		TimeZone tz = TimeZone.getTimeZone(context.getString(R.string.timeZoneDefault));
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.dateFormat2));
		dateFormat.setTimeZone(tz);

		boolean futureFlag = false;
		try{
			Date date = dateFormat.parse(startDate);
			Date currentDate = new Date();
			// Only a strictly later instant is future. Equal or unparseable dates give false.
			if(date.after(currentDate)){
				futureFlag = true;
			}
			else if (date.before(currentDate)){
				futureFlag = false;
			}
			else if (date.equals(currentDate)){
				futureFlag = false;
			}
		}
		catch(ParseException e){e.printStackTrace();}
		return futureFlag;
	}

	/**
	 * THIS METHOD IS RESPONSIBLE TO RETURN THE DATE DIFFERENCE LIKE TODAY, WITHIN 24 HOURS, WITHIN A WEEK, FAR, PASSED AND BLANK
	 * @param context
	 * @param strToBeConverted
	 * @return
	 */
	public DateDifference getExpiryDateDifference(Context context, String strToBeConverted){

		if (strToBeConverted != null) {
			try {
				
				SimpleDateFormat formatInput = new SimpleDateFormat(getFormat(strToBeConverted));

				TimeZone tz = TimeZone.getTimeZone(context.getString(R.string.timeZoneDefault));

				formatInput.setTimeZone(tz);
				Date date  = formatInput.parse(strToBeConverted);

				Date currentDate = new Date();
				// The TODAY check comes first. A date later today is TODAY even if it is under 24
				// hours away. Expiry at 08:00 tomorrow with now at 22:00 gives days 1 and hours
				// 10, so WITHIN_24HR. Days 1-6 give WITHIN_WEEK, 7 or more give FAR, and null or
				// unparseable input gives BLANCK.
				long days = daysBetween(currentDate,date); // difference in number of days
				long hours = hoursBetween(currentDate,date);
				if (days == 0)
					return DateDifference.TODAY;
				else if (days < 0) {
					return DateDifference.PASSED;
				} else {
					if((days - 6) <= 0 && hours < 24){
						return DateDifference.WITHIN_24HR;
					}
					else if((days - 6) <= 0){
						return DateDifference.WITHIN_WEEK;
					}
					else{
						return DateDifference.FAR;
					}
				}

			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}


		return DateDifference.BLANCK;
	}
}
