/*
 * Starts Parse with the application id and client key read from string resources through the given
 * context.
 */
package galreno.icallme.data;

import android.content.Context;

import com.parse.Parse;

import galreno.icallme.R;

/**
 * Sets going the Parse backend that holds the Who Call You uploads.
 */
public class DataInitializer {

	public static void initialize(Context context) {
		Parse.initialize(context, context.getString(R.string.parse_application_id),
				context.getString(R.string.parse_client_key));
	}
}
