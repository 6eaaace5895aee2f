// Stand-in for the Parse Android SDK entry point (com.parse.Parse): initialize names the app
// to the in-process backend (ParseCloud); saves, queries, pushes and sign-in fail before it.
package com.parse;

import android.content.Context;

public class Parse {

	private static String applicationId;

	public static void initialize(Context context, String applicationId, String clientKey) {
		// The context and client key are ignored; no credentials are checked.
		Parse.applicationId = applicationId;
	}

	/**
	 * The error a call gets while Parse is not initialized, else null.
	 */
	static ParseException check() {
		if (applicationId == null)
			return new ParseException(ParseException.OTHER_CAUSE, "Parse is not initialized");
		return null;
	}
}
