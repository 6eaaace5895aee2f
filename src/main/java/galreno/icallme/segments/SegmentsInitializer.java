/*
 * Subscribes the device to Parse pushes on the "Download" channel, naming WhoCallYouPageInit as
 * the activity those notifications open.
 */
package galreno.icallme.segments;

import android.content.Context;

import com.parse.PushService;

import galreno.icallme.WhoCallYouPageInit;

/**
 * Subscribes this phone to the push channel "Download" that MyCustomReceiver listens on.
 */
public class SegmentsInitializer {

	public static void initialize(Context context) {
		PushService.subscribe(context, "Download", WhoCallYouPageInit.class);
	}
}
