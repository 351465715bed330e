package com.galberia.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.models.Card;
import com.galberia.services.DeviceId;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helpers shared by the whole app: request headers, URLs and signatures, server error texts,
 * dates and numbers, dialogs, keyboard, media files, sharing and fonts. Methods without a Context
 * argument read the application through GalberiaApplication.getAppliation().
 */
public class Util {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * Production servers that the S3 uploads file under "Production". This app has one
	 * production server, BASE_PRODUCTION_API, so all three name it.
	 */
	public static final String production_url = getProductionApi();
	public static final String sch_production_url = production_url;
	public static final String sfsoup_production_url = production_url;

	/**
	 * Share targets the share screens know how to address, matched as parts of package names.
	 */
	private static final String[] SHARE_PACKAGES = { "com.facebook.orca", "mms", "android.gm", "android.email",
			"whatsapp", "hike", "com.twitter.android" };

	/**
	 * The share screen has six slots.
	 */
	private static final int MAX_SHARE_TARGETS = 6;

	private static final Map<FontFamily, Typeface> TYPEFACES = new HashMap<FontFamily, Typeface>();

	public enum FontFamily {
		APPLICATION_FONT("fonts/application_font.ttf");

		private final String assetPath;

		FontFamily(String assetPath) {
			this.assetPath = assetPath;
		}
	}

	private static String getProductionApi() {
		GalberiaApplication application = GalberiaApplication.getAppliation();
		return application != null ? application.getString(R.string.BASE_PRODUCTION_API) : null;
	}

	/**
	 * Directory for the files CacheOnApp writes, created when missing.
	 */
	public String getStorageLocation(Context context) {
		File directory = CacheDirectory.getDiskCacheDir(context, "ServerCache");
		directory.mkdirs();
		return directory.getPath();
	}

	// ------------------------------------------------------------------ network and requests

	public static boolean hasInternetAccess(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
		return network != null && network.isConnected();
	}

	/**
	 * The app's headers as a new mutable map, followed by the given headers, if any, so callers can
	 * add Authorization and the like.
	 */
	public static Map<String, String> addAnalyticHeader(Map<String, String> headers) {
		Map<String, String> result = getAppHeaders();
		if (headers != null)
			result.putAll(headers);
		return result;
	}

	/**
	 * The same headers as addAnalyticHeader, as pairs for HttpClient requests.
	 */
	public static List<NameValuePair> getApiHeader(List<NameValuePair> headers) {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> header : getAppHeaders().entrySet())
			result.add(new BasicNameValuePair(header.getKey(), header.getValue()));
		if (headers != null)
			result.addAll(headers);
		return result;
	}

	/**
	 * Build, version, api version (only when it differs from the checker value), app key, model,
	 * device id, os, user agent and locale, under the header names from resources.
	 */
	private static Map<String, String> getAppHeaders() {
		Context context = GalberiaApplication.getAppliation();
		Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put(context.getString(R.string.API_HEADER_KEY_build), getVersionCode() + "");
		headers.put(context.getString(R.string.API_HEADER_KEY_version), getVersionName());
		if (!context.getString(R.string.API_HEADER_version).equals(context.getString(R.string.API_HEADER_CHECKER_version)))
			headers.put(context.getString(R.string.API_HEADER_KEY_api_version), context.getString(R.string.API_HEADER_version));
		headers.put(context.getString(R.string.API_HEADER_KEY_galberia_app_key), context.getString(R.string.http_header_value));
		headers.put(context.getString(R.string.API_HEADER_KEY_model), Build.MANUFACTURER + " " + Build.MODEL);
		headers.put(context.getString(R.string.API_HEADER_KEY_device_id), DeviceId.getId(context));
		headers.put(context.getString(R.string.API_HEADER_KEY_os), "Android " + Build.VERSION.RELEASE);
		headers.put(context.getString(R.string.API_HEADER_KEY_user_agent), getUserAgent());
		headers.put(context.getString(R.string.API_HEADER_KEY_accept_language),
				context.getResources().getConfiguration().locale + "");
		return headers;
	}

	/**
	 * Appends the pairs as a URL-encoded query: ("a","x y") on "/p" gives "/p?a=x+y", and on
	 * "/p?b=1" gives "/p?b=1&a=x+y". No pairs leave the URL as it is.
	 */
	public static String getUrlWithParams(String url, List<NameValuePair> params) {
		if (params == null || params.isEmpty())
			return url;
		return url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
	}

	/**
	 * Lower-case hex HMAC-SHA256 of the URL (path and query) followed by the body, keyed with the
	 * app key (R.string.http_header_value).
	 */
	public static String getXPCHSignature(String url, String body) throws InvalidKeyException, NoSuchAlgorithmException {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(GalberiaApplication.getAppliation().getString(R.string.http_header_value).getBytes(UTF_8),
				"HmacSHA256"));
		byte[] digest = mac.doFinal((url + body).getBytes(UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest)
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	/**
	 * The body of the response: the error stream for a status of 400 or more, else the input
	 * stream. Null without a connection, a body or on a read failure.
	 */
	public static String readInputStreamToString(HttpURLConnection connection) {
		if (connection == null)
			return null;
		try {
			InputStream stream = connection.getResponseCode() >= 400 ? connection.getErrorStream()
					: connection.getInputStream();
			if (stream == null)
				return null;
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, UTF_8));
			try {
				StringBuilder text = new StringBuilder();
				char[] buffer = new char[4096];
				int read;
				while ((read = reader.read(buffer)) != -1)
					text.append(buffer, 0, read);
				return text.toString();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The message of a server error: the first element of a JSON array such as ["Invalid code"],
	 * otherwise the text as it is.
	 */
	public static String getErrorMsg(String responseBody) {
		if (responseBody == null)
			return null;
		try {
			JSONArray messages = new JSONArray(responseBody.trim());
			if (messages.length() > 0)
				return messages.getString(0);
		} catch (JSONException e) {
			// not an array, shown as it is
		}
		return responseBody;
	}

	/**
	 * The text without JSON brackets, braces and quotes: ["Card expired"] gives Card expired.
	 */
	public static String removeMessageBraces(String message) {
		if (message == null)
			return null;
		return message.replaceAll("[\\[\\]{}\"]", "").trim();
	}

	public static int getVersionCode() {
		Context context = GalberiaApplication.getAppliation();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getVersionName() {
		Context context = GalberiaApplication.getAppliation();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * App package and version with the platform and device, e.g.
	 * "com.galberia/1.0 (Android 14; Google Pixel)".
	 */
	public static String getUserAgent() {
		return GalberiaApplication.getAppliation().getPackageName() + "/" + getVersionName() + " (Android "
				+ Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + ")";
	}

	// ------------------------------------------------------------------ environment

	/**
	 * True when the server in use is the app's production server, or its development server in a
	 * testing build (R.bool.isTesting). Any other server, such as one set through the back door,
	 * is not valid.
	 */
	public static boolean isValidEnvironment(Context context) {
		String baseApi = AppSpecificConstatnts.getBaseApi();
		if (baseApi == null)
			return false;
		if (baseApi.equals(context.getString(R.string.BASE_PRODUCTION_API)))
			return true;
		// A testing build accepts its development host on any port.
		android.net.Uri base = android.net.Uri.parse(baseApi);
		android.net.Uri dev = android.net.Uri.parse(context.getString(R.string.BASE_DEVELOPMENT_API));
		return context.getResources().getBoolean(R.bool.isTesting)
				&& dev.getScheme().equals(base.getScheme()) && dev.getHost().equals(base.getHost());
	}

	/**
	 * A dialog that cannot be dismissed except by OK, which closes the screen.
	 */
	public static void showInvalidProductionEndPointDialog(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.str_Error))
				.setMessage("This build is not connected to the production server.")
				.setCancelable(false)
				.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (context instanceof Activity)
							((Activity) context).finish();
					}
				}).show();
	}

	// ------------------------------------------------------------------ dialogs and support

	public static void showAlert(Context context, String message) {
		showAlert(context, null, message);
	}

	public static void showAlert(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * A dialog that only its two buttons, or the key listener, can close.
	 */
	public static void showAlert(Context context, String title, String message, String positiveLabel,
			String negativeLabel, DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative,
			DialogInterface.OnKeyListener onKey) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(positiveLabel, onPositive)
				.setNegativeButton(negativeLabel, onNegative)
				.setOnKeyListener(onKey)
				.show();
	}

	/**
	 * Shows a failure of the screen's task. OK closes the screen; "need help" closes it and opens a
	 * mail to support.
	 */
	public static void showNeedHelpDialog(final Context context, String message) {
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.str_Error))
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.str_Ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((Activity) context).finish();
					}
				})
				.setNegativeButton(context.getString(R.string.str_need_help), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((Activity) context).finish();
						startEmailActivity(context);
					}
				}).show();
	}

	/**
	 * Opens a mail to the support address of the current card.
	 */
	public static void startEmailActivity(Context context) {
		Card card = GalberiaApplication.getAppliation().getCurrentCard();
		String address = card != null && card.getSupportEmailAddress() != null ? card.getSupportEmailAddress() : "";
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// ------------------------------------------------------------------ keyboard

	public static void hideKeypad(Context context, View view) {
		if (view == null)
			return;
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeypad(Context context, View view) {
		if (view == null)
			return;
		view.requestFocus();
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	// ------------------------------------------------------------------ text, dates and numbers

	public static boolean isEmptyString(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * Parses the date with the format in the given time zone. A date that does not match throws
	 * IllegalArgumentException, so callers can try another format.
	 */
	public static Date convertDateStringToDateObject(String format, String date, String timeZone) {
		SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
		if (timeZone != null)
			parser.setTimeZone(TimeZone.getTimeZone(timeZone));
		try {
			return parser.parse(date);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Formats the date in the device's time zone.
	 */
	public static String convertDateObjToDateString(String format, Date date) {
		return new SimpleDateFormat(format, Locale.US).format(date);
	}

	/**
	 * A date in any of the app's input formats (R.array.date_input_formats) shown in
	 * R.string.dateStringFormat; anything else comes back unchanged.
	 */
	public static String getFormattedDate(String date) {
		Context context = GalberiaApplication.getAppliation();
		DateUtility dateUtility = new DateUtility(context);
		if (dateUtility.getFormat(date) == null)
			return date;
		return dateUtility.convertDate(context, date, context.getString(R.string.dateStringFormat));
	}

	/**
	 * Half-up to two decimals: 2.345 gives 2.35.
	 */
	public static double roundOffDecimalValueUpto2digits(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * An amount with two decimals: 5.5 gives "5.50".
	 */
	public static String convertDoubleToString(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	public static int convertDpToPixel(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Distance in miles, rounded to two decimals, as the store lists show it.
	 */
	public static double distanceBetweenTwoPoints(LatLng from, LatLng to) {
		float[] metres = new float[1];
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, metres);
		return roundOffDecimalValueUpto2digits(metres[0] / 1609.344);
	}

	/**
	 * Any non-blank code is valid, except that a receipt barcode (validation type BAR_CODE) must
	 * be all digits.
	 */
	public static boolean isValidBarcode(String code) {
		if (isEmptyString(code))
			return false;
		if (GalberiaApplication.getAppliation().getValidationType() == Card.ValidationType.BAR_CODE)
			return code.trim().matches("\\d+");
		return true;
	}

	/**
	 * The Facebook read permissions the current card asks for.
	 */
	public static String[] getfbPermission() {
		return GalberiaApplication.getAppliation().getCurrentCard().getFbPermission();
	}

	// ------------------------------------------------------------------ media

	/**
	 * The file path behind a file or media store URI, or null when it has none.
	 */
	public static String getPathFromContentUri(Context context, Uri uri) {
		if (uri == null)
			return null;
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null,
					null);
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * The one file the feedback camera writes for the type, "img" or "video", so the same call
	 * finds it again after the capture. Video names start with "VID", which the feedback screen
	 * looks for.
	 */
	public static File getOutputMediaFile(Context context, String type) {
		boolean video = "video".equals(type);
		File directory = context.getExternalFilesDir(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
		if (directory == null)
			directory = context.getFilesDir();
		directory.mkdirs();
		return new File(directory, video ? "VID_feedback.mp4" : "IMG_feedback.jpg");
	}

	/**
	 * The image at the URI, scaled down by powers of two to a thumbnail of about 140 pixels.
	 */
	public static Bitmap decodeUri(Uri uri, Context context) throws FileNotFoundException {
		final int requiredSize = 140;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		InputStream input = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(input, null, bounds);
		} finally {
			closeStream(input);
		}
		int scale = 1;
		while (bounds.outWidth / (scale * 2) >= requiredSize && bounds.outHeight / (scale * 2) >= requiredSize)
			scale *= 2;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		input = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(input, null, options);
		} finally {
			closeStream(input);
		}
	}

	private static void closeStream(InputStream stream) {
		if (stream == null)
			return;
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A copy of the bitmap with its corners rounded by the given radius in pixels.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	// ------------------------------------------------------------------ sharing

	/**
	 * The apps that take the share intent and that the share screens can address (Messenger,
	 * messaging, Gmail, Email, WhatsApp, Hike, Twitter), at most six.
	 */
	public static List<ResolveInfo> ShareContentList(Context context, Intent shareIntent) {
		List<ResolveInfo> targets = new ArrayList<ResolveInfo>();
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(shareIntent, 0)) {
			for (String shareable : SHARE_PACKAGES) {
				if (info.activityInfo.packageName.contains(shareable)) {
					targets.add(info);
					break;
				}
			}
			if (targets.size() == MAX_SHARE_TARGETS)
				break;
		}
		return targets;
	}

	/**
	 * Lists the apps; the one picked gets the subject and message as a plain-text share.
	 */
	public static void ShowShareDialog(final Context context, final List<ResolveInfo> targets, final String subject,
			final String message) {
		if (targets == null || targets.isEmpty()) {
			Toast.makeText(context, context.getString(R.string.str_UnableToShare), Toast.LENGTH_SHORT).show();
			return;
		}
		final PackageManager packageManager = context.getPackageManager();
		CharSequence[] labels = new CharSequence[targets.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = targets.get(i).loadLabel(packageManager);
		new AlertDialog.Builder(context).setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ResolveInfo target = targets.get(which);
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setClassName(target.activityInfo.packageName, target.activityInfo.name);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, subject);
				share.putExtra(Intent.EXTRA_TEXT, message);
				context.startActivity(share);
			}
		}).show();
	}

	// ------------------------------------------------------------------ fonts

	public static void setFonts(Context context, View view, FontFamily fontFamily) {
		setFonts(context, view, fontFamily, false);
	}

	/**
	 * Sets the family's typeface on a text view, keeping its bold or italic style; with recursive,
	 * on every text view inside a view group as well.
	 */
	public static void setFonts(Context context, View view, FontFamily fontFamily, boolean recursive) {
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			Typeface current = textView.getTypeface();
			textView.setTypeface(getTypeface(context, fontFamily), current != null ? current.getStyle() : Typeface.NORMAL);
		} else if (recursive && view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				setFonts(context, group.getChildAt(i), fontFamily, true);
		}
	}

	private static synchronized Typeface getTypeface(Context context, FontFamily fontFamily) {
		Typeface typeface = TYPEFACES.get(fontFamily);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), fontFamily.assetPath);
			TYPEFACES.put(fontFamily, typeface);
		}
		return typeface;
	}
}
