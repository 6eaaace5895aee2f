/*
 * Handles Parse push broadcasts on the "Download" channel. The push data's objectId is looked up
 * in the UploadPic class in the background. If the stored facebookId appears in the record's
 * recipient field, the record's picture and recording are saved to the external
 * iCallMe/WhoCallYou/Data folder and a row is added to WhoCallYouListTable. An RTC_WAKEUP alarm is
 * then set to broadcast to AlarmReceiver at the record's event date and time. onReceive keeps the
 * context in a field because the query callback runs later and needs it for the database, file and
 * alarm work, and writeFile does both file writes.
 */
package galreno.icallme;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCustomReceiver extends BroadcastReceiver {
	/**
	 * Read from the iCallMeData preferences in onReceive, with "aaaaaaaaaa" used when none is
	 * stored, and matched against the record's sendToWhoId inside the query callback.
	 */
	private String facebookId;
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		if (context == null)
			return;
		if (intent == null)
			return;
		// Pushes on any other channel are ignored, so com.parse.Data is parsed only for the
		// Download channel.
		if (!"Download".equals(intent.getExtras().getString("com.parse.Channel")))
			return;
		try {
			// A malformed payload throws JSONException, caught at the end of onReceive, so no
			// query is started; optString gives an empty string for a missing key.
			JSONObject json = new JSONObject(intent.getExtras().getString(
					"com.parse.Data"));
			final String objectId = json.optString("objectId");
			final String action = json.optString("action");
			final String channel = intent.getExtras().getString(
					"com.parse.Channel");
			SharedPreferences mPreFacebook = context.getSharedPreferences(
					"iCallMeData", 0);
			facebookId = mPreFacebook.getString("facebookId", "aaaaaaaaaa");
			Log.i("action", action);
			Log.i("channel", channel);
			Log.i("objectId", objectId);
			Log.i("facebookId", facebookId);
			ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(
					"UploadPic");
			query.whereEqualTo("objectId", objectId);
			// findInBackground returns at once and done runs later, so onReceive has already
			// returned before any file, row or alarm is created.
			query.findInBackground(new FindCallback<ParseObject>() {

				@Override
				public void done(List<ParseObject> objects, ParseException e) {
					// A null or empty result, which includes a failed query, only logs; when
					// several records match, only the first is used.
					if (objects != null && !objects.isEmpty()) {
						Log.i("debug", "objects!=null");
						String sendToWho = objects.get(0).getString(
								"sendToWhoId");
						// This is a substring test, so a recipient field holding several ids
						// matches when the user's id appears anywhere in it.
						if (sendToWho.contains(facebookId)) {
							Log.i("debug", "contain");
							ParseFile PicFile = (ParseFile) objects.get(0).get(
									"PicFile");
							ParseFile RecFile = (ParseFile) objects.get(0).get(
									"RecFile");
							String PicName = objects.get(0).getString("PicName");
							String RecName = objects.get(0).getString("RecName");
							String sendByWhoId = objects.get(0).getString(
									"sendByWhoId");
							// The static field keeps the sender of the most recently accepted push
							// for the rest of the app.
							PageData.sendByWhoId = sendByWhoId;
							String sendByWhoName = objects.get(0).getString(
									"sendByWhoName");
							String eventDate = objects.get(0).getString(
									"eventDate");
							String eventTime = objects.get(0).getString(
									"eventTime");
							String fakeName = objects.get(0).getString(
									"fakeName");
							String fakeNumber = objects.get(0).getString(
									"fakeNumber");

							File dirpic = new File(Environment
									.getExternalStorageDirectory()
									+ "/iCallMe/WhoCallYou/Data/");
							// The folder must exist before writeFile opens a stream in it.
							if (!dirpic.exists()) {
								dirpic.mkdirs();
							}

							File picFile = new File(Environment
									.getExternalStorageDirectory()
									+ "/iCallMe/WhoCallYou/Data/" + PicName);

							SQLiteDatabase db = new ListDataBaseHelper(mContext)
									.getWritableDatabase();

							// The first null lets SQLite assign the row id, 'non' and 'inCome' are
							// fixed values, and the nine ? are filled in order from queryArgs,
							// with sendByWhoName used twice.
							String QUERY = "insert into WhoCallYouListTable values(null,?,'non',?,?,?,?,?,'inCome',?,?,?)";
							Object[] queryArgs = new Object[] { sendByWhoName,
									eventDate, eventTime, fakeName, fakeNumber,
									picFile.toString(), RecName, sendByWhoId,
									sendByWhoName };
							// Both files are written before the insert, so a failed download or a
							// rejected file name leaves no row and sets no alarm.
							try {
								writeFile(PicFile.getData(), PicName);
								writeFile(RecFile.getData(), RecName);
								Log.i("debug", "writeFile");
								db.execSQL(QUERY, queryArgs);

								// Code to get max rowid from current table
								String sql = "SELECT COUNT(*) FROM WhoCallYouListTable";
								// The row count is used as an offset, so 5 rows give LIMIT 4, 1,
								// which returns the last row in table order; that row's _ID
								// becomes the alarm stamp.
								long count = db.compileStatement(sql)
										.simpleQueryForLong();
								Cursor mCursor = db
										.rawQuery(
												"SELECT * FROM WhoCallYouListTable LIMIT "
														+ (count - 1) + ", 1",
												null);
								mCursor.moveToFirst();
								int stamp = mCursor.getInt(mCursor
										.getColumnIndex("_ID"));
								mCursor.close();
								System.out.println("stamp !!!!!!!!= " + stamp);

								// Code to set the Alarm
								String[] dateS = eventDate.split(",");
								String[] timeS = eventTime.split(":");

								// Seconds and milliseconds are not set, so they keep the current
								// clock values.
								Calendar c = Calendar.getInstance();
								// One is subtracted from the month because Calendar months count
								// from 0.
								c.set(Integer.valueOf(dateS[3]),
										Integer.valueOf(dateS[1]) - 1,
										Integer.valueOf(dateS[2]),
										Integer.valueOf(timeS[0]),
										Integer.valueOf(timeS[1]));
								Intent intent = new Intent(mContext,
										AlarmReceiver.class);
								Bundle bundle = new Bundle();
								bundle.putString("name", fakeName);
								System.out.println("name is " + fakeName);
								bundle.putString("number", fakeNumber);
								bundle.putString("picUri", picFile.toString());
								bundle.putString("voiceFileName", RecName);
								intent.putExtras(bundle);
								// Type 3 tells this alarm's intent apart from the instant call
								// that OnPowerPress starts with type 2.
								intent.putExtra("type", 3);
								// The request code stamp + 1000, so _ID 7 gives 1007, makes each
								// row's PendingIntent distinct, so a later alarm does not replace
								// an earlier one.
								PendingIntent sender = PendingIntent
										.getBroadcast(mContext, stamp + 1000,
												intent, 0);
								System.out.println("!!!!!!!!!!!!!!!!!!"
										+ c.getTimeInMillis());
								java.sql.Date ee = new java.sql.Date(
										c.getTimeInMillis());
								System.out.println("Date:" + ee);
								System.out.println("!!!!!!!!!!!!!!!!!!"
										+ System.currentTimeMillis());
								java.sql.Date ee1 = new java.sql.Date(
										System.currentTimeMillis());
								System.out.println("Date:" + ee1);
								AlarmManager am = (AlarmManager) mContext
										.getSystemService(Context.ALARM_SERVICE);
								// RTC_WAKEUP takes wall-clock milliseconds and wakes the device
								// when the alarm fires.
								am.set(AlarmManager.RTC_WAKEUP,
										c.getTimeInMillis(), sender);
							} catch (IOException e1) {
								e1.printStackTrace();
								Log.e("IOException: ", e1.getMessage(), e1);
							} catch (ParseException e1) {
								e1.printStackTrace();
								Log.e("ParseException: ", e1.getMessage(), e1);
							} finally {
								// The database is closed in every case, including after an
								// exception from a write, the insert or the alarm setup.
								db.close();
							}

						} else {
							Log.i("debug", "no contain");
						}
					} else {
						Log.i("debug", "object=null");
					}
				}

			});

		} catch (JSONException e) {
			Log.e("JSONException: ", e.getMessage(), e);
		}
	}

	/**
	 * Creates or overwrites fileName in the data folder. The canonical-path check resolves ".."
	 * and links, so a name such as "../x" falls outside base and is rejected with an IOException
	 * before anything is opened.
	 */
	public void writeFile(byte[] data, String fileName) throws IOException {
		String root = Environment.getExternalStorageDirectory().toString()
				+ "/iCallMe/WhoCallYou/Data/";

		File base = new File(root);
		File target = new File(base, fileName);
		if (!target.getCanonicalPath().startsWith(
				base.getCanonicalPath() + File.separator)) {
			throw new IOException("Invalid file name: " + fileName);
		}

		FileOutputStream out = new FileOutputStream(target);
		try {
			out.write(data);
		} finally {
			// The stream is closed even if write throws.
			out.close();
		}
	}
}
