/*
 * Sets up ParseFacebookUtils with the Facebook app id read from string resources.
 */
package galreno.icallme.startup;

import android.content.Context;

import com.parse.ParseFacebookUtils;

import galreno.icallme.R;

/**
 * Sets going the Facebook sign-in that ParseFacebookUtils uses.
 */
public class StartupInitializer {

	public static void initialize(Context context) {
		ParseFacebookUtils.initialize(context.getString(R.string.facebook_app_id));
	}
}
