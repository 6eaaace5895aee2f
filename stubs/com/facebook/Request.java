// Stand-in for the Facebook Android SDK 3 Request (com.facebook.Request): the Graph "me" and
// "my friends" requests, answered locally. "me" is the account the session signed in; the
// friends come from the system property "facebook.friends" ("id:name,id:name"), read each time
// the request runs. A session that is not open gets an authentication error.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final GraphUserCallback userCallback;
	private final GraphUserListCallback listCallback;

	private Request(Session session, GraphUserCallback userCallback, GraphUserListCallback listCallback) {
		this.session = session;
		this.userCallback = userCallback;
		this.listCallback = listCallback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback, null);
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, null, callback);
	}

	/**
	 * The answer comes on the main looper, after this returns.
	 */
	public void executeAsync() {
		// Nothing is returned here, while the SDK's executeAsync returns the RequestAsyncTask that
		// runs the request.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (session == null || !session.isOpened()) {
					Response response = new Response(new FacebookRequestError(
							FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION,
							"the session is not open"));
					if (userCallback != null)
						userCallback.onCompleted(null, response);
					else
						listCallback.onCompleted(null, response);
				} else if (userCallback != null) {
					userCallback.onCompleted(session.getUser(), new Response(null));
				} else {
					List<GraphUser> friends = new ArrayList<GraphUser>();
					String setting = System.getProperty("facebook.friends");
					if (setting != null) {
						for (String entry : setting.split(",")) {
							GraphUser friend = parseUser(entry);
							if (friend != null)
								friends.add(friend);
						}
					}
					listCallback.onCompleted(friends, new Response(null));
				}
			}
		});
	}

	/**
	 * "id:name" to a user; the name defaults to the id. Null or blank gives null.
	 */
	static GraphUser parseUser(String entry) {
		if (entry == null || entry.trim().length() == 0)
			return null;
		String[] parts = entry.split(":", 2);
		String id = parts[0].trim();
		String name = parts.length > 1 ? parts[1].trim() : id;
		return new GraphUser(id, name);
	}
}
