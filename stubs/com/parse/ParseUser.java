// Stand-in for the Parse Android SDK ParseUser (com.parse.ParseUser): the signed-in user of this
// process, a ParseObject of class "_User". ParseFacebookUtils signs one in.
package com.parse;

public class ParseUser extends ParseObject {

	private static ParseUser currentUser;

	ParseUser() {
		super("_User");
	}

	/**
	 * Null until become is called; unlike the SDK, no user is restored from disk.
	 */
	public static ParseUser getCurrentUser() {
		return currentUser;
	}

	public static void logOut() {
		currentUser = null;
	}

	static void become(ParseUser user) {
		currentUser = user;
	}
}
