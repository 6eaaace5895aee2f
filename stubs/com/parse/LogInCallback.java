// Stand-in for the Parse Android SDK LogInCallback (com.parse.LogInCallback): the user signed
// in, or the error.
package com.parse;

public interface LogInCallback {
	void done(ParseUser user, ParseException e);
}
