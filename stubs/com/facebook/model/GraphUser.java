// Stand-in for the Facebook Android SDK 3 GraphUser (com.facebook.model.GraphUser): a Graph
// user with its id and name; other properties are absent.
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A class built from an id and a name here; in the SDK GraphUser is an interface over GraphObject.
 */
public class GraphUser {

	private final Map<String, Object> properties = new HashMap<String, Object>();

	public GraphUser(String id, String name) {
		properties.put("id", id);
		properties.put("name", name);
	}

	public String getId() {
		return (String) properties.get("id");
	}

	public String getName() {
		return (String) properties.get("name");
	}

	public Object getProperty(String propertyName) {
		return properties.get(propertyName);
	}
}
