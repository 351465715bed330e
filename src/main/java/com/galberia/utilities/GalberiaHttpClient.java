package com.galberia.utilities;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Builds the Apache HttpClient used by HttpServiceInteractor and, on old devices, by Volley.
 * Callers set their own parameters (timeouts) on it.
 */
@SuppressWarnings("deprecation")
public class GalberiaHttpClient {

	public HttpClient getHttpClient() {
		return new DefaultHttpClient();
	}
}
