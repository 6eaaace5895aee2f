/*
 * Tests the reminder flow end to end. ReminderPageSet fills a form (date, time, caller,
 * recording), a saved reminder becomes a ReminderListTable row plus an alarm, and that alarm's
 * intent starts IncomeCall with the reminder's caller and recording file. ReminderPageInit lists
 * the rows, rebuilt on resume, with play, edit and delete buttons; edits rewrite the same row and
 * reschedule its alarm, and deleting a row cancels it. Tests seed rows with fixed ids so that the
 * alarm's request code can be matched against the row id.
 */
package galreno.icallme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/** The contacts provider as the picker sees it: contact 7, "Mom", one phone, no photo. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String path = uri.getPath();
			if (path.startsWith("/data/phones")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				c.addRow(new Object[] { "0912345678" });
				return c;
			}
			// The phones check must come first, because "/data/phones" also starts with "/data".
			if (path.startsWith("/data")) return new MatrixCursor(new String[] { "_id" });
			MatrixCursor c = new MatrixCursor(new String[] { "_id", ContactsContract.Contacts.DISPLAY_NAME });
			c.addRow(new Object[] { 7, "Mom" });
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Taps row position of a laid-out list, as a finger would. */
	private static void tapRow(ListView list, int position) {
		// Idling first lays out the list so that getChildAt(position) finds the row, assuming the
		// list sits at its top.
		ShadowLooper.idleMainLooper();
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static void tapRowButton(ListView list, int position, int button) {
		tapRow(list, position);
		list.getChildAt(position).findViewById(button).performClick();
	}

	private static AlertDialog setDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static ScheduledAlarm alarm() {
		Context app = RuntimeEnvironment.getApplication();
		// The next scheduled alarm, or null once it has been cancelled.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	/** The alarm keeps the seconds of the moment of saving, so it falls within the minute set. */
	private static void assertAlarmAt(int year, int month, int day, int hour, int minute) {
		Calendar at = Calendar.getInstance();
		at.set(year, month, day, hour, minute, 0);
		at.set(Calendar.MILLISECOND, 0);
		// Compares whole minutes: an alarm at 09:05:37 and the expected 09:05:00 both divide down
		// to the same minute count.
		assertEquals(at.getTimeInMillis() / 60000, alarm().getTriggerAtMs() / 60000);
	}

	private static SQLiteDatabase seedTwoRows() {
		SQLiteDatabase db = new ListDataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// The nine values follow the table's column order. From row() these include _EVENTNAME,
		// _WHO, _WHOTYPE and _FILENAME. "Mom" is seeded with _WHOTYPE "0" and the custom caller
		// "aloha" with "1".
		String sql = "insert into ReminderListTable values(?,?,?,?,?,?,?,?,?)";
		// Ids 5 and 9 are fixed explicitly so that later checks can compare the alarm's request
		// code with the row id.
		db.execSQL(sql, new Object[] { 5, "Dentist", "Fri,03,07,2031", "09:05", "Mom", "0", "0912345678", "null", "a.3gp" });
		db.execSQL(sql, new Object[] { 9, "Gym", "Tue,04,01,2031", "18:30", "aloha", "1", "Private number", "null", "b.3gp" });
		return db;
	}

	private static long count(SQLiteDatabase db) {
		return db.compileStatement("select count(*) from ReminderListTable").simpleQueryForLong();
	}

	@Test
	public void reminderFromMainPageRingsAtItsTimeWithItsCallerAndRecording() throws Exception {
		// Registered under the contacts authority, so the picker's follow-up queries reach the
		// fake provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// launch() ends with main_page3 showing, so the reminder icon can be found.
		MainPage main = LaunchTest.launch();
		main.findViewById(R.id.main_page_reminder_icon).performClick();
		ActivityController<ReminderPageInit> init =
				Robolectric.buildActivity(ReminderPageInit.class, shadowOf(main).getNextStartedActivity()).setup();

		// no reminder yet: the empty page, a tap on it adds one
		init.get().findViewById(R.id.reminder_page_init_layout).performClick();
		ReminderPageSet set = Robolectric.buildActivity(ReminderPageSet.class,
				shadowOf(init.get()).getNextStartedActivity()).setup().get();
		((EditText) set.findViewById(R.id.reminder_page_set_event_name)).setText("Dentist");
		ListView form = set.findViewById(R.id.reminder_page_set_listview);

		tapRow(form, 0);
		((DatePicker) setDialog().findViewById(R.id.nPicker)).updateDate(2031, Calendar.MARCH, 7);
		setDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tapRow(form, 1);
		TimePicker time = setDialog().findViewById(R.id.nPicker);
		time.setHour(9);
		time.setMinute(5);
		setDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The friend button in the caller row starts the contact picker for a result.
		form.getChildAt(2).findViewById(R.id.list_view_type2_friend).performClick();
		Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));

		tapRow(form, 3);
		// The recording row starts RecordingPage with type 1. Its result names the file, "r.3gp".
		Intent record = shadowOf(set).getNextStartedActivityForResult().intent;
		assertEquals(RecordingPage.class.getName(), record.getComponent().getClassName());
		assertEquals(1, record.getIntExtra("type", -1));
		shadowOf(set).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("name", "r.3gp"));

		// the keyboard shrinks the list to its first row and gives the room back: the choices stay
		int bottom = form.getBottom();
		// Shrinking the list to one pixel and restoring it discards and rebuilds the rows. Saving
		// afterwards shows that the choices survive outside the row views.
		form.layout(form.getLeft(), form.getTop(), form.getRight(), form.getTop() + 1);
		form.layout(form.getLeft(), form.getTop(), form.getRight(), bottom);
		set.findViewById(R.id.reminder_make_a_call_button).performClick();
		assertTrue(set.isFinishing());

		// back on the list page, rebuilt on resume
		init.pause().resume();
		ListView list = init.get().findViewById(R.id.reminder_page_ListView);
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getCount());
		assertEquals("Dentist", ((TextView) list.getChildAt(0).findViewById(R.id.list_view_type6_name)).getText().toString());
		// The second line of the row joins the date and time with a space.
		assertEquals("Fri,03,07,2031 09:05",
				((TextView) list.getChildAt(0).findViewById(R.id.list_view_type6_number)).getText().toString());

		// at that date and time the phone rings with the contact and the reminder's recording
		assertAlarmAt(2031, Calendar.MARCH, 7, 9, 5);
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm().operation).getSavedIntent().getComponent().getClassName());
		// Firing the alarm runs AlarmReceiver, which starts IncomeCall from the application
		// context.
		alarm().operation.send();
		ShadowLooper.idleMainLooper();
		Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// the host's default ringtone
		Context app = RuntimeEnvironment.getApplication();
		// The default ringtone is given a length so that IncomeCall's player can prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		IncomeCall call = Robolectric.buildActivity(IncomeCall.class, ring).setup().get();
		assertEquals(1, call.type);
		assertEquals(1, call.page);
		assertEquals("Mom", call.name);
		assertEquals("0912345678", call.number);
		// The recording's name is resolved under external storage in /iCallMe/ReminderRecord/.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/iCallMe/ReminderRecord/r.3gp",
				call.voiceFilePath);
	}

	/** Resumes the list and opens its row at position with the edit button. */
	private static ReminderPageSet edit(ActivityController<ReminderPageInit> init, int position) {
		// The pause and resume reload the list before the edit button (item3) is pressed on the
		// row at this position.
		init.pause().resume();
		tapRowButton((ListView) init.get().findViewById(R.id.reminder_page_ListView), position, R.id.list_view_type6_item3);
		Intent edit = shadowOf(init.get()).getNextStartedActivity();
		assertEquals(1, edit.getIntExtra("type", -1));
		return Robolectric.buildActivity(ReminderPageSet.class, edit).setup().get();
	}

	private static String row(SQLiteDatabase db, int id) {
		// Joining the four columns with '|' lets one string check them all. simpleQueryForString
		// throws SQLiteDoneException if no row has this id.
		return db.compileStatement("select _EVENTNAME||'|'||_WHO||'|'||_WHOTYPE||'|'||_FILENAME from ReminderListTable where _ID="
				+ id).simpleQueryForString();
	}

	@Test
	public void editUpdatesItsRowUnderItsIdAndTheAlarmFollowsEachSaveAndTheDelete() {
		SQLiteDatabase db = seedTwoRows();
		// A custom caller, "Boss", is added for the second edit to pick.
		db.execSQL("insert into CustomListTable values(null,?,?,?)", new Object[] { null, "Boss", "0987654321" });
		ActivityController<ReminderPageInit> init = Robolectric.buildActivity(ReminderPageInit.class).setup();

		// the form opens with the row's fields
		ReminderPageSet set = edit(init, 1);
		EditText name = set.findViewById(R.id.reminder_page_set_event_name);
		assertEquals("Gym", name.getText().toString());
		ListView form = set.findViewById(R.id.reminder_page_set_listview);
		ShadowLooper.idleMainLooper();
		assertEquals("Tue,04,01,2031", ((TextView) form.getChildAt(0).findViewById(R.id.list_view_type3_text)).getText().toString());
		assertEquals("18:30", ((TextView) form.getChildAt(1).findViewById(R.id.list_view_type1_text1)).getText().toString());
		assertEquals("aloha", ((TextView) form.getChildAt(2).findViewById(R.id.list_view_type2_text)).getText().toString());
		name.setText("Gym at six");
		set.findViewById(R.id.reminder_make_a_call_button).performClick();

		// the same row changes and keeps its recording, none is added; the alarm's request code is the id
		assertEquals(2, count(db));
		assertEquals("Gym at six|aloha|1|b.3gp", row(db, 9));
		// The pending alarm's request code equals the row id, 9.
		assertEquals(9, shadowOf(alarm().operation).getRequestCode());
		assertAlarmAt(2031, Calendar.APRIL, 1, 18, 30);

		// a second edit takes a caller from the custom list: the pending alarm rings with that one
		set = edit(init, 1);
		form = set.findViewById(R.id.reminder_page_set_listview);
		ShadowLooper.idleMainLooper();
		// The custom button opens the custom caller list. Pressing item1 on row 0 picks "Boss".
		form.getChildAt(2).findViewById(R.id.list_view_type2_custom).performClick();
		tapRowButton((ListView) set.findViewById(R.id.custom_page1_ListView), 0, R.id.list_view_type4_item1);
		set.findViewById(R.id.reminder_make_a_call_button).performClick();
		assertEquals("Gym at six|Boss|1|b.3gp", row(db, 9));
		// The rescheduled alarm's saved intent carries the new caller's name and the kept file
		// name.
		Intent ring = shadowOf(alarm().operation).getSavedIntent();
		assertEquals("Boss", ring.getStringExtra("name"));
		assertEquals("b.3gp", ring.getStringExtra("voiceFileName"));

		// deleting the reminder cancels its alarm
		init.pause().resume();
		// Deleting row 1, the one with id 9, leaves one row and no pending alarm.
		tapRowButton((ListView) init.get().findViewById(R.id.reminder_page_ListView), 1, R.id.list_view_type6_item2);
		assertEquals(1, count(db));
		assertNull(alarm());
	}

	@Test
	public void rowPlaysItsRecordingAndDeletingTheLastRowBringsBackTheEmptyPage() {
		SQLiteDatabase db = seedTwoRows();
		String recording = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iCallMe/ReminderRecord/b.3gp";
		// The recording path is given a length so that the row's player can prepare and start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ReminderPageInit init = Robolectric.buildActivity(ReminderPageInit.class).setup().get();
		ListView list = init.findViewById(R.id.reminder_page_ListView);

		tapRowButton(list, 1, R.id.list_view_type6_item4);
		// The page keeps its player in the mediaPlayer field, which is read by reflection.
		MediaPlayer player = ReflectionHelpers.getField(init, "mediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		// a second tap releases the playing one before the next plays
		tapRowButton(list, 1, R.id.list_view_type6_item4);
		// The second tap releases that player, leaving it in END, before another one plays.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		// delete removes the tapped row, the other stays listed
		tapRowButton(list, 1, R.id.list_view_type6_item2);
		Cursor left = db.rawQuery("select _ID from ReminderListTable", null);
		assertEquals(1, left.getCount());
		left.moveToFirst();
		assertEquals(5, left.getInt(0));
		left.close();
		assertEquals(1, list.getCount());

		// Deleting the last row brings back the empty page's layout.
		tapRowButton(list, 0, R.id.list_view_type6_item2);
		assertEquals(0, count(db));
		assertNotNull(init.findViewById(R.id.reminder_page_init_layout));
	}
}
