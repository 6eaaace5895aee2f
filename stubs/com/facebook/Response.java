// Stand-in for the Facebook Android SDK 3 Response (com.facebook.Response): what a Request
// answers, here only its error.
package com.facebook;

public class Response {

	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
