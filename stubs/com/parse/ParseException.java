// Stand-in for the Parse Android SDK ParseException (com.parse.ParseException): a failed call
// with its code.
package com.parse;

public class ParseException extends Exception {

	public static final int OTHER_CAUSE = -1;
	public static final int OBJECT_NOT_FOUND = 101;

	private final int code;

	public ParseException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
