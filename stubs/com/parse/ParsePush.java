// Stand-in for the Parse Android SDK ParsePush (com.parse.ParsePush): a push sent through the
// in-process backend reaches the apps subscribed to its channel (PushService) as a broadcast
// whose action is the data's "action", with extras "com.parse.Channel" and "com.parse.Data"
// (the data JSON as a string).
package com.parse;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class ParsePush {

	private String channel;
	private JSONObject data;

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	/**
	 * Delivered on the main looper, after this returns.
	 */
	public void sendInBackground() {
		final String channel = this.channel;
		final String action = data.optString("action", null);
		final String json = data.toString();
		ParseCloud.post(new Runnable() {
			public void run() {
				if (Parse.check() != null)
					return;
				for (Context device : PushService.subscribers(channel)) {
					// With no "action" in the data this broadcasts an intent without an action,
					// while the SDK shows a notification instead.
					Intent intent = new Intent(action);
					intent.setPackage(device.getPackageName());
					intent.putExtra("com.parse.Channel", channel);
					intent.putExtra("com.parse.Data", json);
					device.sendBroadcast(intent);
				}
			}
		});
	}
}
