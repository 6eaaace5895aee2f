// Stand-in for the Parse Android SDK ParseObject (com.parse.ParseObject): an object of a class
// with its fields, saved to the in-process backend (ParseCloud).
package com.parse;

import java.util.HashMap;
import java.util.Map;

public class ParseObject {

	private final String className;
	private final Map<String, Object> fields = new HashMap<String, Object>();
	private String objectId;

	public ParseObject(String className) {
		this.className = className;
	}

	public void put(String key, Object value) {
		fields.put(key, value);
	}

	public Object get(String key) {
		return fields.get(key);
	}

	public String getString(String key) {
		Object value = fields.get(key);
		return value instanceof String ? (String) value : null;
	}

	/**
	 * Null until the first save has completed.
	 */
	public String getObjectId() {
		return objectId;
	}

	public void saveInBackground() {
		saveInBackground(null);
	}

	/**
	 * Stores a copy of the fields (the first save gives the objectId), then calls back on the
	 * main looper.
	 */
	public void saveInBackground(final SaveCallback callback) {
		ParseCloud.post(new Runnable() {
			public void run() {
				ParseException e = Parse.check();
				if (e == null)
					objectId = ParseCloud.save(className, objectId, fields);
				if (callback != null)
					callback.done(e);
			}
		});
	}

	void load(String objectId, Map<String, Object> fields) {
		this.objectId = objectId;
		this.fields.putAll(fields);
	}
}
