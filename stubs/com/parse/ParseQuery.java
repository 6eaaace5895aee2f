// Stand-in for the Parse Android SDK ParseQuery (com.parse.ParseQuery): finds the saved objects
// of a class in the in-process backend (ParseCloud) whose fields equal the values asked.
package com.parse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseQuery<T extends ParseObject> {

	private final String className;
	private final Map<String, Object> constraints = new HashMap<String, Object>();

	public ParseQuery(String className) {
		this.className = className;
	}

	public ParseQuery<T> whereEqualTo(String key, Object value) {
		constraints.put(key, value);
		return this;
	}

	/**
	 * Calls back on the main looper with the objects found (an empty list when nothing matches),
	 * or with null and a ParseException.
	 */
	public void findInBackground(final FindCallback<T> callback) {
		ParseCloud.post(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				ParseException e = Parse.check();
				if (e != null) {
					callback.done(null, e);
					return;
				}
				callback.done((List<T>) ParseCloud.find(className, constraints), null);
			}
		});
	}
}
