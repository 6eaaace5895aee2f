// Stand-in for the Parse Android SDK PushService (com.parse.PushService): subscribes this app to
// a push channel of the in-process backend. One app (package) is one device: subscribing again
// replaces its earlier context.
package com.parse;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushService {

	// channel -> package name -> application context
	private static final Map<String, Map<String, Context>> channels = new HashMap<String, Map<String, Context>>();

	/**
	 * Ignores cls, which the SDK opens when a notification is tapped, and skips the SDK's check on
	 * channel names.
	 */
	public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		Map<String, Context> devices = channels.get(channel);
		if (devices == null) {
			devices = new LinkedHashMap<String, Context>();
			channels.put(channel, devices);
		}
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		devices.put(app.getPackageName(), app);
	}

	static synchronized List<Context> subscribers(String channel) {
		Map<String, Context> devices = channels.get(channel);
		return devices == null ? new ArrayList<Context>() : new ArrayList<Context>(devices.values());
	}
}
