package com.galberia.models;

import java.io.Serializable;

/**
 * Result of an HttpClient call made by HttpServiceInteractor: the body (or an error text), the
 * status code of a failed call and whether the call succeeded. A call counts as successful until
 * a failure is recorded.
 */
public class HTTPMessenger implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean successStatus = true;
	private String responseString;
	private int httpStatusCode;

	public boolean getSuccessStatus() {
		return successStatus;
	}

	public void setSuucessStatus(boolean successStatus) {
		this.successStatus = successStatus;
	}

	public String getResponseString() {
		return responseString;
	}

	public void setResponseString(String responseString) {
		this.responseString = responseString;
	}

	public void setHttpStatusCode(int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}
}
