// Stand-in for the Parse Android SDK ParseFacebookUtils (com.parse.ParseFacebookUtils), for the
// Facebook SDK 3 Session API: signs a ParseUser in through the Facebook stand-in's session.
package com.parse;

import android.app.Activity;

import com.facebook.Session;
import com.facebook.SessionState;

public class ParseFacebookUtils {

	private static String facebookAppId;
	private static Session session;

	public static void initialize(String appId) {
		facebookAppId = appId;
	}

	/**
	 * The session the current user signed in with; null when nobody is signed in.
	 */
	public static Session getSession() {
		return ParseUser.getCurrentUser() != null ? session : null;
	}

	/**
	 * Opens a Facebook session with the login UI; once it is open a new ParseUser becomes the
	 * current user. The callback runs on the main looper with the user, or with null and the
	 * error.
	 */
	public static void logIn(Activity activity, final LogInCallback callback) {
		ParseException error = Parse.check();
		if (error == null && facebookAppId == null)
			error = new ParseException(ParseException.OTHER_CAUSE, "ParseFacebookUtils is not initialized");
		if (error != null) {
			final ParseException e = error;
			ParseCloud.post(new Runnable() {
				public void run() {
					callback.done(null, e);
				}
			});
			return;
		}
		Session.openActiveSession(activity, true, new Session.StatusCallback() {
			public void call(Session opened, SessionState state, Exception exception) {
				if (state.isOpened()) {
					session = opened;
					// A new user each time, with no link to the Facebook account, while the SDK
					// signs in the user tied to that account or creates one.
					ParseUser user = new ParseUser();
					ParseUser.become(user);
					callback.done(user, null);
				} else {
					callback.done(null, new ParseException(ParseException.OTHER_CAUSE,
							exception != null ? exception.getMessage() : "Facebook sign-in failed"));
				}
			}
		});
	}
}
