/*
 * Builds one received, unread SMS row from a sender, a text and a date, then inserts it into the
 * inbox through the content resolver.
 */
package galreno.icallme;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.Calendar;

/**
 * Puts a text into the phone's SMS inbox as received from number at the given date and time.
 * The month is 1-based, as the date rows show it.
 */
public class FakeTextSend {

	public static void Send(Context context, String number, String body, int year, int month,
			int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Calendar months count from 0, so month 3 becomes 2. Seconds are set to 0.
		c.set(year, month - 1, day, hour, minute, 0);
		// Calendar.getInstance starts from the current moment, so without this its milliseconds
		// would stay in the stored date.
		c.set(Calendar.MILLISECOND, 0);

		ContentValues values = new ContentValues();
		values.put("address", number);
		values.put("body", body);
		values.put("date", c.getTimeInMillis());
		values.put("read", 0);
		values.put("type", 1);
		context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
	}
}
