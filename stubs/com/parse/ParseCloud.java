// Stand-in for the Parse cloud behind the Parse Android SDK: an in-process store of saved
// objects (a copy each, by class and objectId) and saved files (their bytes), kept for the
// process. The SDK's callbacks run on the main looper, after the call returns.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class ParseCloud {

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final String DIGITS = "0123456789";
	private static final Random random = new Random();

	// class name -> objectId -> saved fields
	private static final Map<String, Map<String, Map<String, Object>>> objects =
			new HashMap<String, Map<String, Map<String, Object>>>();
	// file url -> bytes
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private ParseCloud() {
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * Ten letters and digits, the first a letter, e.g. "kQ3x9ZbT1a".
	 */
	static synchronized String newId() {
		StringBuilder id = new StringBuilder();
		id.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
		String chars = LETTERS + DIGITS;
		while (id.length() < 10)
			id.append(chars.charAt(random.nextInt(chars.length())));
		return id.toString();
	}

	/**
	 * Stores a copy of the fields under objectId (a new id when it is null or unknown) and
	 * returns the id. A file among the fields is saved too and kept as a reference.
	 */
	static synchronized String save(String className, String objectId, Map<String, Object> fields) {
		Map<String, Map<String, Object>> saved = objects.get(className);
		if (saved == null) {
			saved = new LinkedHashMap<String, Map<String, Object>>();
			objects.put(className, saved);
		}
		// An objectId the store doesn't have gets a new one here, while the Parse cloud answers an
		// update of an unknown object with error 101.
		if (objectId == null || !saved.containsKey(objectId))
			objectId = newId();
		Map<String, Object> copy = new HashMap<String, Object>();
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			Object value = field.getValue();
			if (value instanceof ParseFile)
				value = ((ParseFile) value).reference();
			copy.put(field.getKey(), value);
		}
		saved.put(objectId, copy);
		return objectId;
	}

	/**
	 * New objects for the saved ones of the class whose fields equal every constraint
	 * ("objectId" is matched against the id), in the order they were first saved.
	 */
	static synchronized List<ParseObject> find(String className, Map<String, Object> constraints) {
		List<ParseObject> found = new ArrayList<ParseObject>();
		Map<String, Map<String, Object>> saved = objects.get(className);
		if (saved == null)
			return found;
		// Every match is returned; the Parse cloud caps a query at 100 results unless a limit is
		// set.
		for (Map.Entry<String, Map<String, Object>> record : saved.entrySet()) {
			boolean matches = true;
			for (Map.Entry<String, Object> constraint : constraints.entrySet()) {
				Object value = "objectId".equals(constraint.getKey()) ? record.getKey()
						: record.getValue().get(constraint.getKey());
				if (value == null ? constraint.getValue() != null : !value.equals(constraint.getValue()))
					matches = false;
			}
			if (matches) {
				ParseObject object = "_User".equals(className) ? new ParseUser() : new ParseObject(className);
				object.load(record.getKey(), record.getValue());
				found.add(object);
			}
		}
		return found;
	}

	static synchronized String saveFile(String name, byte[] data) {
		String url = newId() + "-" + name;
		files.put(url, data.clone());
		return url;
	}

	static synchronized byte[] file(String url) {
		return files.get(url);
	}
}
