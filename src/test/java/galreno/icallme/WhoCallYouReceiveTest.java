/*
 * Exercises the receiving side end to end. The test saves UploadPic objects through Parse and
 * pushes their objectId on a channel. It then checks the files under the external WhoCallYou/Data
 * folder, the rows of WhoCallYouListTable and the alarms AlarmManager holds. Every helper that
 * starts asynchronous work ends with idle(), so queued main-looper tasks finish before the
 * assertions. The alarm is fired by hand through its PendingIntent, and IncomeCall and then
 * RecordingPage are built from the intents each one started. The reply is then located through the
 * objectId carried by the last broadcast.
 */
package galreno.icallme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Who Call You on the friend's phone: the push on "Download" stores the call and sets its alarm,
 * the alarm rings IncomeCall type 3, and the recall page records and sends a reply.
 */
@RunWith(RobolectricTestRunner.class)
public class WhoCallYouReceiveTest {

	/**
	 * Distinct contents so the downloaded picture and recording can each be compared byte for byte
	 * with what was uploaded.
	 */
	private static final byte[] PIC = { 1, 2, 3 };
	private static final byte[] REC = { 4, 5, 6, 7 };

	private Application app;
	/**
	 * Folder path, with a trailing slash, where received pictures and recordings are expected to
	 * be written.
	 */
	private String data;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Marks this phone as user 222. Uploads listing 222 among their recipients are for this
		// phone; those for 333 are not.
		app.getSharedPreferences("iCallMeData", 0).edit().putString("facebookId", "222")
				.putString("facebookName", "Bob").commit();
		// PageData.sendByWhoId is static and survives from one test to the next, so it is cleared
		// to keep an earlier reply target from leaking in.
		PageData.sendByWhoId = null;
		// MainPage starts Parse and subscribes this phone to "Download".
		Robolectric.buildActivity(MainPage.class).setup();
		data = Environment.getExternalStorageDirectory() + "/iCallMe/WhoCallYou/Data/";
	}

	@Test
	public void pushRingsAtItsTimeAndTheRecallIsSentBack() throws Exception {
		// The recipients are a comma-and-space list, "111, 222", in which this phone's id appears
		// second; the sender is 111.
		push("Download", upload("111, 222", "Mon,03,07,2040", "09:05"));

		assertArrayEquals(PIC, Files.readAllBytes(new File(data + "p.jpg").toPath()));
		assertArrayEquals(REC, Files.readAllBytes(new File(data + "r.3gp").toPath()));
		// Besides counting, rows() checks that every row is an incoming call from 111 with
		// recording r.3gp.
		assertEquals(1, rows());
		List<ScheduledAlarm> alarms = alarms();
		assertEquals(1, alarms.size());

		// The alarm rings the call with the received caller and recording.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(data + "r.3gp"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// a phone on silent: the host has no default ringtone
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
				.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// Sends the alarm's PendingIntent directly instead of waiting for the 2040 trigger time;
		// idle() then lets the receiver start the ringing activity.
		alarms.get(0).operation.send();
		idle();
		Intent ring = shadowOf(app).getNextStartedActivity();
		assertEquals(IncomeCall.class.getName(), ring.getComponent().getClassName());
		// The ringing screen is started with type 3, the same type the second test passes to
		// RecordingPage for a reply.
		assertEquals(3, ring.getIntExtra("type", 0));
		IncomeCall call = Robolectric.buildActivity(IncomeCall.class, ring).setup().get();
		assertEquals(data + "r.3gp", call.voiceFilePath);

		// slide the left handle to answer, end the call, then "recall" on the recall page
		View slider = ((ViewGroup) call.findViewById(R.id.lockerOverlay)).getChildAt(0);
		// The drag starts at x = 1 and ends at width − 1, so it crosses almost the slider's whole
		// width, which the test expects to answer the call.
		touch(slider, MotionEvent.ACTION_DOWN, 1);
		touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() - 1);
		call.findViewById(R.id.samsung_2_exit).performClick();
		call.findViewById(R.id.recall_page_recall).performClick();
		// Pressing recall both finishes the ringing activity and starts RecordingPage, checked
		// next.
		assertTrue(call.isFinishing());
		Intent recall = shadowOf(call).getNextStartedActivity();
		assertEquals(RecordingPage.class.getName(), recall.getComponent().getClassName());

		RecordingPage page = Robolectric.buildActivity(RecordingPage.class, recall).setup().get();
		View mic = page.findViewById(R.id.recording_page_mic);
		// Holding the mic down creates the recorder, so its output path is known. The test then
		// writes the two bytes {9, 8} to that file as the recorded audio.
		touch(mic, MotionEvent.ACTION_DOWN, 0);
		ShadowMediaRecorder recorder = shadowOf(
				(android.media.MediaRecorder) ReflectionHelpers.getField(page, "mediaRecorder"));
		FileOutputStream out = new FileOutputStream(recorder.getOutputPath());
		out.write(new byte[] { 9, 8 });
		out.close();
		// Releasing the mic ends the recording and sends the reply; idle() lets the upload and
		// push complete before the page is checked.
		touch(mic, MotionEvent.ACTION_UP, 0);
		idle();
		assertTrue(page.isFinishing());

		// The reply goes back to the original sender 111 from this phone 222. It carries exactly
		// the written bytes and some non-empty picture.
		ParseObject reply = find(lastPushedId());
		assertEquals("111", reply.getString("sendToWhoId"));
		assertEquals("222", reply.getString("sendByWhoId"));
		assertArrayEquals(new byte[] { 9, 8 }, ((ParseFile) reply.get("RecFile")).getData());
		assertTrue(((ParseFile) reply.get("PicFile")).getData().length > 0);
	}

	@Test
	public void recallWithAnUnreadablePhotoSendsTheBundledPicture() throws Exception {
		// No incoming call happens in this test, so the reply target is set directly on PageData.
		PageData.sendByWhoId = "111";
		new File(data).mkdirs();
		// Writes plain text where the user's photo is expected, so any attempt to decode it as an
		// image fails.
		Files.write(new File(data + "myFacebookPhoto.jpg").toPath(), "no photo".getBytes());
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no image decodes to null
		Intent recall = new Intent(app, RecordingPage.class).putExtra("type", 3);
		RecordingPage page = Robolectric.buildActivity(RecordingPage.class, recall).setup().get();
		View mic = page.findViewById(R.id.recording_page_mic);
		touch(mic, MotionEvent.ACTION_DOWN, 0);
		Files.write(new File(shadowOf((android.media.MediaRecorder) ReflectionHelpers.getField(page,
				"mediaRecorder")).getOutputPath()).toPath(), REC);
		touch(mic, MotionEvent.ACTION_UP, 0);
		idle();
		assertTrue(page.isFinishing());
		// Even though the user's photo cannot be decoded, the uploaded PicFile is not empty.
		assertTrue(((ParseFile) find(lastPushedId()).get("PicFile")).getData().length > 0);
	}

	@Test
	public void playingAnotherCallReleasesThePlayerOfTheFirst() throws Exception {
		// Two calls from the same sender one minute apart give two list rows, both naming the same
		// recording r.3gp.
		push("Download", upload("222", "Mon,03,07,2040", "09:05"));
		push("Download", upload("222", "Mon,03,07,2040", "09:06"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(data + "r.3gp"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		WhoCallYouPageInit page = openPage();
		MediaPlayer first = play(page, 0);
		MediaPlayer second = play(page, 1);
		// Starting the second call's player must have released the first, which moves the first
		// player's shadow state to END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).getState());
	}

	/** The list of calls, opened by a signed-in user. */
	private WhoCallYouPageInit openPage() throws Exception {
		// With the photo file already present, the page queues no photo download, as the send test
		// shows for later visits.
		new File(data + "myFacebookPhoto.jpg").createNewFile();
		// ParseUser.become is reached through reflection with a fresh ParseUser, so the page sees
		// a signed-in user while it is created. The user is logged out again right after setup.
		ReflectionHelpers.callStaticMethod(ParseUser.class, "become",
				ClassParameter.from(ParseUser.class, ReflectionHelpers.callConstructor(ParseUser.class)));
		WhoCallYouPageInit page = Robolectric.buildActivity(WhoCallYouPageInit.class).setup().get();
		ParseUser.logOut();
		idle();
		return page;
	}

	/** Taps the call at position in the list, then its play button; the player it made. */
	private static MediaPlayer play(WhoCallYouPageInit page, int position) {
		ListView list = page.findViewById(R.id.whocallyou_page_ListView);
		idle();
		// The row must be selected before its play button is clicked. The player is then read from
		// the page's private mediaPlayer field.
		list.performItemClick(list.getChildAt(position), position, position);
		list.getChildAt(position).findViewById(R.id.list_view_type9_item4).performClick();
		return ReflectionHelpers.getField(page, "mediaPlayer");
	}

	@Test
	public void otherChannelsAndOtherRecipientsAreIgnored() throws Exception {
		// One push per rejected case: a channel other than Download, a recipient 333 that is not
		// this phone's 222, and an objectId "gone" that matches no saved UploadPic.
		push("Other", upload("222", "Mon,03,07,2040", "09:05"));
		push("Download", upload("333", "Mon,03,07,2040", "09:05"));
		push("Download", "gone");

		// None of the three stores a row, sets an alarm or downloads the picture.
		assertEquals(0, rows());
		assertEquals(0, alarms().size());
		assertFalse(new File(data + "p.jpg").exists());
	}

	@Test
	public void alarmIsAtTheEventTimeWithTheRowIdPlus1000() throws Exception {
		// Rows get ids 1 and 2 in order, so the request codes are 1001 and 1002. The date reads
		// weekday,month,day,year: "Mon,03,07,2040" is 7 March 2040, and Calendar.MARCH is 2
		// because months count from zero.
		push("Download", upload("222", "Mon,03,07,2040", "09:05"));
		push("Download", upload("222", "Thu,12,31,2099", "23:59"));

		List<ScheduledAlarm> alarms = alarms();
		assertEquals(2, alarms.size());
		assertAlarm(alarms.get(0), 1001, 2040, Calendar.MARCH, 7, 9, 5);
		assertAlarm(alarms.get(1), 1002, 2099, Calendar.DECEMBER, 31, 23, 59);

		// deleting the first call cancels its alarm, the other's stays
		ListView list = openPage().findViewById(R.id.whocallyou_page_ListView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// item2 on the selected first row deletes that call. Only the alarm with request code 1002
		// should then remain.
		list.getChildAt(0).findViewById(R.id.list_view_type9_item2).performClick();
		assertEquals(1, rows());
		assertEquals(1, alarms().size());
		assertEquals(1002, shadowOf(alarms().get(0).operation).getRequestCode());
	}

	private void assertAlarm(ScheduledAlarm alarm, int requestCode, int year, int month, int day,
			int hour, int minute) {
		// RTC_WAKEUP means triggerAtTime is wall-clock milliseconds.
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(requestCode, shadowOf(alarm.operation).getRequestCode());
		// The fields are read in the default time zone, so the check passes only if the alarm time
		// was computed in that zone too.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(year, c.get(Calendar.YEAR));
		assertEquals(month, c.get(Calendar.MONTH));
		assertEquals(day, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(hour, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, c.get(Calendar.MINUTE));
	}

	/** Saves an UploadPic from "111" through the Parse stand-in and returns its objectId. */
	private String upload(String sendToWhoId, String eventDate, String eventTime) {
		ParseObject upload = new ParseObject("UploadPic");
		upload.put("sendToWhoId", sendToWhoId);
		upload.put("sendByWhoId", "111");
		upload.put("sendByWhoName", "Alice");
		upload.put("eventDate", eventDate);
		upload.put("eventTime", eventTime);
		upload.put("fakeName", "Boss");
		upload.put("fakeNumber", "0912");
		upload.put("PicName", "p.jpg");
		upload.put("PicFile", new ParseFile("p.jpg", PIC));
		upload.put("RecName", "r.3gp");
		upload.put("RecFile", new ParseFile("r.3gp", REC));
		// idle() lets the background save finish, so an objectId has been assigned before it is
		// returned.
		upload.saveInBackground();
		idle();
		return upload.getObjectId();
	}

	/** On "Download" through ParsePush; any other channel as the broadcast a push makes. */
	private void push(String channel, String objectId) throws Exception {
		// The JSON carries the action the app listens for and the objectId of the UploadPic to
		// fetch.
		JSONObject json = new JSONObject().put("action", "galreno.icallme.UPDATE_STATUS")
				.put("objectId", objectId);
		if ("Download".equals(channel)) {
			ParsePush push = new ParsePush();
			push.setChannel(channel);
			push.setData(json);
			push.sendInBackground();
		} else {
			// Builds by hand the broadcast a push produces, with the channel and JSON data extras.
			// setPackage limits delivery to this app's receivers.
			Intent intent = new Intent("galreno.icallme.UPDATE_STATUS").setPackage(app.getPackageName());
			intent.putExtra("com.parse.Channel", channel);
			intent.putExtra("com.parse.Data", json.toString());
			app.sendBroadcast(intent);
		}
		idle();
	}

	private String lastPushedId() throws Exception {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Takes the most recent broadcast as the reply push. It asserts the action, then reads
		// objectId out of the com.parse.Data JSON.
		Intent last = sent.get(sent.size() - 1);
		assertEquals("galreno.icallme.UPDATE_STATUS", last.getAction());
		return new JSONObject(last.getStringExtra("com.parse.Data")).getString("objectId");
	}

	private ParseObject find(String objectId) {
		final List<ParseObject> found = new ArrayList<ParseObject>();
		// The callback collects the matches and idle() runs it. Exactly one match is then
		// required, so a missing or duplicated object fails the test.
		new ParseQuery<ParseObject>("UploadPic").whereEqualTo("objectId", objectId)
				.findInBackground(new FindCallback<ParseObject>() {
					public void done(List<ParseObject> objects, ParseException e) {
						found.addAll(objects);
					}
				});
		idle();
		assertEquals(1, found.size());
		return found.get(0);
	}

	private int rows() {
		SQLiteDatabase db = new ListDataBaseHelper(app).getReadableDatabase();
		// Reads every row of the table, so any stray row with another call type, sender or
		// recording fails the test.
		Cursor c = db.rawQuery("SELECT _CALLTYPE, _FBID, _RECORDNAME FROM WhoCallYouListTable", null);
		int n = c.getCount();
		while (c.moveToNext()) {
			assertEquals("inCome", c.getString(0));
			assertEquals("111", c.getString(1));
			assertEquals("r.3gp", c.getString(2));
		}
		c.close();
		db.close();
		return n;
	}

	private List<ScheduledAlarm> alarms() {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		return shadowOf(am).getScheduledAlarms();
	}

	private static void touch(View view, int action, float x) {
		// Down time and event time are 0, y is fixed at 10 and there is no meta state; only the
		// action and x vary.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}

	private static void idle() {
		// Idles five passes, because a task run in one pass can post further work that a single
		// pass would leave queued.
		for (int i = 0; i < 5; i++)
			shadowOf(Looper.getMainLooper()).idle();
	}
}
