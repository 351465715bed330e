/*
 * Sends HTTP requests from the Android app over two client stacks. The Apache HttpClient methods
 * (GET and form POST) build a fresh client with a socket timeout and add headers from
 * Util.getApiHeader. They hand the response to handleApiResponse, which reads the body through
 * generateString and returns an HTTPMessenger holding the body text, status code and success flag;
 * failures inside the request become localized message strings rather than exceptions. The
 * HttpURLConnection methods (form POST, JSON POST, form PUT) set app, device and locale headers
 * from string resources, write the body, and return the connection for the caller to read.
 * Creating an instance requires a non-blank http_header_value string resource.
 */
package com.galberia.services;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.HTTPMessenger;
import com.galberia.utilities.GalberiaHttpClient;
import com.galberia.utilities.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation silences deprecation warnings for the org.apache.http classes used below; the
 * class keeps no per-request state, only the shared timeout field.
 */
@SuppressWarnings("deprecation")
public class HttpServiceInteractor {

	/**
	 * Socket read timeout in milliseconds (35000 = 35 seconds), used only by the Apache client
	 * methods; the HttpURLConnection methods take their own timeout argument instead.
	 */
	private int timeoutSocket = 35000;

	/**
	 * Fails fast with a NullPointerException when the http_header_value resource is null or only
	 * whitespace; for example "  " trims to "" and throws, so no instance is created without that
	 * value.
	 */
	public HttpServiceInteractor() {
		String httpHeader = GalberiaApplication.getAppliation().getString(
				R.string.http_header_value);
		if (httpHeader == null || httpHeader.trim().equals(""))
			throw new NullPointerException(
					"Galberia says : Please specify HTTP_HEADER_VALUE for Application in AppSpecificConstatnts file");

	}

	/**
	 * Any exception escaping retrieveFeeds is printed and swallowed, so this returns null in that
	 * case and callers must check for it.
	 */
	public HTTPMessenger getDataFromServer(String url) {
		HTTPMessenger httpMessenger = null;
		try {
			httpMessenger = retrieveFeeds(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpMessenger;
	}

	/**
	 * The list is a mutable ArrayList because retrieveFeeds(String, List) appends the API headers
	 * to it with addAll.
	 */
	public HTTPMessenger getDataFromServer(String url, String header) {
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("Authorization", header));

		
		HTTPMessenger httpMessenger = null;
		try {
			httpMessenger = retrieveFeeds(url, nameValuePair);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpMessenger;
	}

	/**
	 * Client and params are built before the try block, so an exception there reaches the caller;
	 * failures during the request itself are turned into messenger fields instead.
	 */
	public HTTPMessenger retrieveFeeds(String URL)
			throws IllegalArgumentException, IOException {

		HttpGet httpGet = null;
		HTTPMessenger httpMessenger = new HTTPMessenger();
		
		// A new client is built for every call; the cast throws ClassCastException if
		// getHttpClient returns anything other than a DefaultHttpClient.
		DefaultHttpClient httpClient = (DefaultHttpClient) (new GalberiaHttpClient())
				.getHttpClient();

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		// setParams swaps in this fresh parameter set, so the only setting applied is the socket
		// timeout; no connection timeout is set here.
		httpClient.setParams(httpParameters);

		try {
			httpGet = new HttpGet(URL);
			
			List<NameValuePair> headers = Util.getApiHeader(null);
			for (NameValuePair nameValuePair : headers) {
				httpGet.addHeader(nameValuePair.getName(),
						nameValuePair.getValue());
			}
			HttpResponse response = httpClient.execute(httpGet);
			// handleApiResponse fills and returns the same messenger instance that the catch
			// blocks below would otherwise fill.
			httpMessenger = handleApiResponse(URL, httpMessenger, response);
		} catch (UnknownHostException e) {
			httpMessenger.setSuucessStatus(false);
			httpMessenger.setResponseString(GalberiaApplication.getAppliation()
					.getString(R.string.no_network_access));
		} catch (Exception e) {
			httpMessenger.setSuucessStatus(false);
			httpMessenger.setResponseString(GalberiaApplication.getAppliation()
					.getString(R.string.str_TechnicalIssue));
		} finally {
			// Aborting releases the connection; on success the body has already been read fully
			// into a string, so nothing the caller needs is lost.
			if (httpGet != null)
				httpGet.abort();
		}
		return httpMessenger;

	}

	/**
	 * Unlike the one-argument overload, this never throws: every failure, including setup, ends as
	 * a messenger with success set to false.
	 */
	public HTTPMessenger retrieveFeeds(String URL,
			List<NameValuePair> headerNameValuePair) {
		HttpGet httpGet = null;
		HTTPMessenger httpMessenger = new HTTPMessenger();
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		DefaultHttpClient httpClient = (DefaultHttpClient) (new GalberiaHttpClient())
				.getHttpClient();
		httpClient.setParams(httpParameters);

		try {
			
			httpGet = new HttpGet(URL);
			// A null header list becomes an empty one, so only the API headers are sent.
			if (headerNameValuePair == null) {
				headerNameValuePair = new ArrayList<NameValuePair>();
			}
			// This mutates the caller's list: reusing one list across calls adds the API headers
			// again each time, and an unmodifiable list throws here, which the general catch turns
			// into the technical-issue message.
			headerNameValuePair.addAll(Util.getApiHeader(null));
			// Caller headers are added before the API headers; addHeader appends rather than
			// replaces, so a name present in both is sent twice.
			for (NameValuePair nameValuePair : headerNameValuePair) {
				httpGet.addHeader(nameValuePair.getName(),
						nameValuePair.getValue());
			}
			HttpResponse response = httpClient.execute(httpGet);

			httpMessenger = handleApiResponse(URL, httpMessenger, response);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			httpMessenger.setSuucessStatus(false);
			httpMessenger.setResponseString(GalberiaApplication.getAppliation()
					.getString(R.string.no_network_access));
		} catch (Exception e) {
			e.printStackTrace();
			httpMessenger.setSuucessStatus(false);
			httpMessenger.setResponseString(GalberiaApplication.getAppliation()
					.getString(R.string.str_TechnicalIssue));
		} finally {
			if (httpGet != null)
				httpGet.abort();
		}
		return httpMessenger;

	}

	/**
	 * Sends the pairs as a UTF-8 URL-encoded form body with the Apache client and maps the outcome
	 * onto an HTTPMessenger the same way as the GET methods.
	 */
	public HTTPMessenger retrieveFeedsViaPost(String URL,
			List<NameValuePair> nameValuePair, String headerValue) {

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		DefaultHttpClient httpClient = (DefaultHttpClient) (new GalberiaHttpClient())
				.getHttpClient();
		httpClient.setParams(httpParameters);
		HttpPost httppost = null;
		HTTPMessenger httpMessenger = new HTTPMessenger();
		try {
			httppost = new HttpPost(URL);
			// Authorization is sent only for a non-blank value; for example " " trims to length 0,
			// so no header is added.
			if (headerValue != null && headerValue.trim().length() != 0)
				httppost.addHeader("Authorization", headerValue);
			List<NameValuePair> headers = Util.getApiHeader(null);
			for (NameValuePair nameValuePairHeader : headers) {
				httppost.addHeader(nameValuePairHeader.getName(),
						nameValuePairHeader.getValue());
			}
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));

			HttpResponse response = httpClient.execute(httppost);

			httpMessenger = handleApiResponse(URL, httpMessenger, response);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			httpMessenger.setSuucessStatus(false);
			httpMessenger.setResponseString(GalberiaApplication.getAppliation()
					.getString(R.string.no_network_access));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			httpMessenger.setSuucessStatus(false);
			httpMessenger.setResponseString(GalberiaApplication.getAppliation()
					.getString(R.string.str_TechnicalIssue));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			httpMessenger.setSuucessStatus(false);
			httpMessenger.setResponseString(GalberiaApplication.getAppliation()
					.getString(R.string.str_TechnicalIssue));
		} catch (Exception e) {
			e.printStackTrace();
			httpMessenger.setSuucessStatus(false);
			httpMessenger.setResponseString(GalberiaApplication.getAppliation()
					.getString(R.string.str_TechnicalIssue));
		} finally {
			if (httppost != null)
				httppost.abort();
		}
		return httpMessenger;

	}

	/**
	 * Stores the body on the messenger whatever the status is. For 200 or 201 with a body it
	 * leaves the status code and success flag at the values the messenger already holds. For 200
	 * or 201 with no entity it records the status and marks failure. For any other status, such as
	 * 404, it logs a warning, stores 404, marks failure and keeps the error body.
	 */
	private HTTPMessenger handleApiResponse(String URL,
			HTTPMessenger httpMessenger, HttpResponse response) {
		int status = 0;
		String responseString = null;
		try {
			// status
			status = response.getStatusLine().getStatusCode();

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				// generateString returns "" rather than null for an empty body, so the null check
				// below fires only when the response carries no entity at all.
				responseString = generateString(instream);
			}
			// Set before the status check so that error responses still give the caller the
			// server's body text.
			httpMessenger.setResponseString(responseString);
			if (status == 200 || status == 201) { // Success
				if (responseString == null) {
					httpMessenger.setHttpStatusCode(status);
					httpMessenger.setSuucessStatus(false);
				}
			} else {
				Log.w(getClass().getSimpleName(), "Error " + status
						+ " for URL " + URL);
				httpMessenger.setHttpStatusCode(status);
				httpMessenger.setSuucessStatus(false);
			}
		} catch (UnknownHostException e) {
			httpMessenger.setSuucessStatus(false);
			httpMessenger.setResponseString(GalberiaApplication.getAppliation()
					.getString(R.string.no_network_access));
		} catch (Exception e) {
			httpMessenger.setSuucessStatus(false);
			httpMessenger.setResponseString(GalberiaApplication.getAppliation()
					.getString(R.string.str_TechnicalIssue));
		}
		return httpMessenger;
	}

	/**
	 * Writes a URL-encoded form body and returns the connection after connect(); the caller reads
	 * the response and disconnects. A malformed URL returns null because conn is not yet assigned.
	 * An IOException after opening returns a partly set-up connection, so a non-null result does
	 * not prove the body was sent. Runtime exceptions are not caught.
	 */
	public HttpURLConnection retrieveFeedsViaPost(Context context, String URL,
			List<NameValuePair> nameValuePair, String headerValue,
			int CONNECTION_TIMEOUT) {
		HttpURLConnection conn = null;
		OutputStream os = null;
		try {
			URL url = new URL(URL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty(context
					.getString(R.string.API_HEADER_KEY_build) + "",
					Util.getVersionCode() + "");
			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_version),
					Util.getVersionName());

			// The API version header is sent only when the two version resources differ; when they
			// are equal it is left out.
			if (!context.getString(R.string.API_HEADER_version).equals(
					context.getString(R.string.API_HEADER_CHECKER_version))) {
				conn.setRequestProperty(context
						.getString(R.string.API_HEADER_KEY_api_version), context.getString(R.string.API_HEADER_version));
			}

			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_galberia_app_key),
					context.getString(R.string.http_header_value));
			// Model is manufacturer and model joined by a space, and the OS header reads like
			// "Android 13".
			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_model),
					Build.MANUFACTURER + " " + Build.MODEL);
			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_device_id),
					DeviceId.getId(GalberiaApplication.getAppliation()));
			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_os),
					"Android " + Build.VERSION.RELEASE);
			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_user_agent),
					Util.getUserAgent());

			// Locale.toString gives forms like "en_US" with an underscore, which is sent as-is in
			// the accept-language header; the value is also logged at error level.
			if(GalberiaApplication.getAppliation().getApplicationContext() != null){
				Locale appLocale = GalberiaApplication
						.getAppliation()
						.getApplicationContext()
						.getResources()
						.getConfiguration().locale;
				Log.e("appLocale : ", "-" + appLocale);
				
				conn.setRequestProperty(
						context.getString(R.string.API_HEADER_KEY_accept_language),
						appLocale + "");
			}

			// setRequestProperty replaces any earlier value for the same key, so Authorization is
			// sent at most once.
			if (headerValue != null && headerValue.trim().length() != 0)
				conn.setRequestProperty("Authorization", headerValue);

			conn.setUseCaches(false);
			conn.setAllowUserInteraction(false);
			// Connect and read timeouts share one millisecond value; for HttpURLConnection, 0
			// means wait without limit.
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setReadTimeout(CONNECTION_TIMEOUT);

			// Create the form content

			os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			// getQuery encodes every name and value, so the body has the form name=value pairs
			// joined by '&'.
			writer.write(getQuery(nameValuePair));
			
			writer.flush();
			writer.close();
			os.close();
			// getOutputStream already opened the connection, so this connect call has no further
			// effect; the request completes when the caller reads the response.
			conn.connect();
		} catch (MalformedURLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
		return conn;
	}

	/**
	 * Sends the pairs as a JSON object instead of a form. Malformed json text throws
	 * JSONException, which is printed, and the opened connection is returned with no body written.
	 * A null pair list throws a NullPointerException that is not caught.
	 */
	public HttpURLConnection retrieveFeedsViaPost(Context context, String URL,
			List<NameValuePair> nameValuePair, String headerValue, String json,
			int CONNECTION_TIMEOUT) {
		HttpURLConnection conn = null;
		OutputStream os = null;
		try {
			URL url = new URL(URL);
			conn = (HttpURLConnection) url.openConnection();
			
			conn.setRequestMethod("POST");
			conn.setRequestProperty(context
					.getString(R.string.API_HEADER_KEY_build) + "",
					Util.getVersionCode() + "");
			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_version),
					Util.getVersionName());

			if (!context.getString(R.string.API_HEADER_version).equals(
					context.getString(R.string.API_HEADER_CHECKER_version))) {
				conn.setRequestProperty(context
						.getString(R.string.API_HEADER_KEY_api_version), context.getString(R.string.API_HEADER_version));
			}

			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_galberia_app_key),
					context.getString(R.string.http_header_value));
			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_model),
					Build.MANUFACTURER + " " + Build.MODEL);
			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_device_id),
					DeviceId.getId(GalberiaApplication.getAppliation()));
			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_os),
					"Android " + Build.VERSION.RELEASE);
			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_user_agent),
					Util.getUserAgent());

			// Unlike the form variants, Authorization is set before the locale header; the order
			// of these distinct keys does not change the result.
			if (headerValue != null && headerValue.trim().length() != 0)
				conn.setRequestProperty("Authorization", headerValue);
			
			if(GalberiaApplication.getAppliation().getApplicationContext() != null){
				Locale appLocale = GalberiaApplication
						.getAppliation()
						.getApplicationContext()
						.getResources()
						.getConfiguration().locale;
				Log.e("appLocale : ", "-" + appLocale);				
				conn.setRequestProperty(
						context.getString(R.string.API_HEADER_KEY_accept_language),
						appLocale + "");
			}

			JSONObject jsonObject = new JSONObject();
			// put overwrites duplicate names, so the last value wins, whereas getQuery keeps every
			// pair.
			for (NameValuePair namevaluePair : nameValuePair) {
				jsonObject.put(namevaluePair.getName(),
						namevaluePair.getValue());
			}
			// With pairs [("a","1")] and json {"x":2}, the body becomes an object such as
			// {"a":"1","additional_properties":{"x":2}}.
			if (json != null) {
				jsonObject.put("additional_properties", new JSONObject(json));
			}
			String urlParameters = jsonObject.toString();
			
			conn.setUseCaches(false);
			conn.setAllowUserInteraction(false);
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			// doInput is not set here, but HttpURLConnection defaults it to true, so the response
			// can still be read.
			conn.setDoOutput(true);

			conn.setReadTimeout(CONNECTION_TIMEOUT);

			// Create the form content

			os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(urlParameters);
			writer.flush();
			writer.close();
			os.close();
			conn.connect();
		} catch (MalformedURLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return conn;
	}

	/**
	 * Same flow as the form POST that takes a Context, but with the PUT method; the return value
	 * and failure cases match.
	 */
	public HttpURLConnection retrieveFeedsViaPut(Context context, String URL,
			List<NameValuePair> nameValuePair, String headerValue,
			int CONNECTION_TIMEOUT) {
		HttpURLConnection conn = null;
		OutputStream os = null;
		try {
			URL url = new URL(URL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("PUT");
			conn.setRequestProperty(context
					.getString(R.string.API_HEADER_KEY_build) + "",
					Util.getVersionCode() + "");
			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_version),
					Util.getVersionName());

			if (!context.getString(R.string.API_HEADER_version).equals(
					context.getString(R.string.API_HEADER_CHECKER_version))) {
				conn.setRequestProperty(context
						.getString(R.string.API_HEADER_KEY_api_version), context.getString(R.string.API_HEADER_version));
			}

			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_galberia_app_key),
					context.getString(R.string.http_header_value));
			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_model),
					Build.MANUFACTURER + " " + Build.MODEL);
			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_device_id),
					DeviceId.getId(GalberiaApplication.getAppliation()));
			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_os),
					"Android " + Build.VERSION.RELEASE);
			
			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_user_agent),
					Util.getUserAgent());

			if(GalberiaApplication.getAppliation().getApplicationContext() != null){
				Locale appLocale = GalberiaApplication
						.getAppliation()
						.getApplicationContext()
						.getResources()
						.getConfiguration().locale;
				Log.e("appLocale : ", "-" + appLocale);
				
				conn.setRequestProperty(
						context.getString(R.string.API_HEADER_KEY_accept_language),
						appLocale + "");
			}
			
			if (headerValue != null && headerValue.trim().length() != 0)
				conn.setRequestProperty("Authorization", headerValue);

			conn.setUseCaches(false);
			conn.setAllowUserInteraction(false);
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setReadTimeout(CONNECTION_TIMEOUT);

			// Create the form content

			os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(getQuery(nameValuePair));
			writer.flush();
			writer.close();
			os.close();
			conn.connect();
		} catch (MalformedURLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
		return conn;
	}

	/**
	 * Uses the application context instead of a passed one; if that context is null, the first
	 * getString call throws a NullPointerException that is not caught here.
	 */
	public HttpURLConnection retrieveFeedsViaPut(String URL,
			List<NameValuePair> nameValuePair, String headerValue,
			int CONNECTION_TIMEOUT) {
		HttpURLConnection conn = null;
		OutputStream os = null;
		try {
			Context context = GalberiaApplication.getAppliation()
					.getApplicationContext();
			URL url = new URL(URL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("PUT");
			conn.setRequestProperty(context
					.getString(R.string.API_HEADER_KEY_build) + "",
					Util.getVersionCode() + "");
			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_version),
					Util.getVersionName());

			if (!context.getString(R.string.API_HEADER_version).equals(
					context.getString(R.string.API_HEADER_CHECKER_version))) {
				conn.setRequestProperty(context
						.getString(R.string.API_HEADER_KEY_api_version), context.getString(R.string.API_HEADER_version));
			}

			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_galberia_app_key),
					context.getString(R.string.http_header_value));
			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_model),
					Build.MANUFACTURER + " " + Build.MODEL);
			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_device_id),
					DeviceId.getId(GalberiaApplication.getAppliation()));
			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_os),
					"Android " + Build.VERSION.RELEASE);
			conn.setRequestProperty(
					context.getString(R.string.API_HEADER_KEY_user_agent),
					Util.getUserAgent());

			if(GalberiaApplication.getAppliation().getApplicationContext() != null){
				Locale appLocale = GalberiaApplication
						.getAppliation()
						.getApplicationContext()
						.getResources()
						.getConfiguration().locale;
				Log.e("appLocale : ", "-" + appLocale);
				
				conn.setRequestProperty(
						context.getString(R.string.API_HEADER_KEY_accept_language),
						appLocale + "");
			}
			
			if (headerValue != null && headerValue.trim().length() != 0)
				conn.setRequestProperty("Authorization", headerValue);

			conn.setUseCaches(false);
			conn.setAllowUserInteraction(false);
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setReadTimeout(CONNECTION_TIMEOUT);

			// Create the form content

			os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(getQuery(nameValuePair));
			writer.flush();
			writer.close();
			os.close();
			conn.connect();
		} catch (MalformedURLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
		return conn;

	}

	/**
	 * Reads line by line and appends "\n" after each line, so "ok" becomes "ok\n" and CRLF endings
	 * become "\n". The reader uses the platform default charset. On a read error the text read so
	 * far is returned, and an empty stream gives "".
	 */
	private String generateString(InputStream stream) {

		InputStreamReader reader = new InputStreamReader(stream);
		BufferedReader buffer = new BufferedReader(reader);
		StringBuilder sb = new StringBuilder();

		try {
			String cur;

			while ((cur = buffer.readLine()) != null) {
				sb.append(cur + "\n");
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// The stream is closed here, so the entity content cannot be read a second time.
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Joins pairs with '&', encoding names and values as UTF-8 with URLEncoder, so spaces become
	 * '+'; for example [("q","a b"),("n","1")] gives "q=a+b&n=1", and an empty list gives "".
	 */
	private String getQuery(List<NameValuePair> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (NameValuePair pair : params) {
			// The flag puts a separator before every pair except the first, so the result has no
			// leading or trailing '&'.
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}

}
