// Stand-in for the Facebook Android SDK 3 WebDialog (com.facebook.widget.WebDialog): no web
// page is shown; the "apprequests" dialog completes at once on the main looper, with a new
// request id when the session is open and a FacebookException otherwise.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		private final Session session;
		private final String action;
		private OnCompleteListener listener;

		/**
		 * The context and parameters are ignored here, while the SDK builds its dialog page from
		 * them.
		 */
		public Builder(Context context, Session session, String action, Bundle parameters) {
			this.session = session;
			this.action = action;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, action, listener);
		}
	}

	private final Session session;
	private final String action;
	private final OnCompleteListener listener;

	private WebDialog(Session session, String action, OnCompleteListener listener) {
		this.session = session;
		this.action = action;
		this.listener = listener;
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (!"apprequests".equals(action)) {
					listener.onComplete(null, new FacebookException("unknown dialog " + action));
				} else if (session == null || !session.isOpened()) {
					listener.onComplete(null, new FacebookException("the session is not open"));
				} else {
					Bundle values = new Bundle();
					values.putString("request", UUID.randomUUID().toString().replace("-", ""));
					listener.onComplete(values, null);
				}
			}
		});
	}
}
