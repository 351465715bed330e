package com.galberia.utilities;

/**
 * Volley result that keeps the response body together with its HTTP status code.
 */
public class StatusCodeResult {

	public final String data;
	public final int statusCode;

	public StatusCodeResult(String data, int statusCode) {
		this.data = data;
		this.statusCode = statusCode;
	}
}
