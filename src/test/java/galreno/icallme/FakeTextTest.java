/*
 * Robolectric tests drive FakeTextPage through its four form rows (date, time, contact, text), the
 * saved-text drawer and the make-a-text button, then read what reached the SMS inbox from the
 * shadow content resolver's recorded inserts. Each test seeds FakeTextListTable before launch() so
 * the page finds those texts when it starts. A fake contacts provider, registered before every
 * test, answers the lookups that follow the contact picker. The helpers idle the main looper
 * around clicks so that rows are laid out and posted work has run before anything is asserted.
 */
package galreno.icallme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FakeTextTest {

	/** Contacts: contact 7 "Ann" with a number, contact 8 "Bob" without one. */
	public static class Contacts7 extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String sel, String[] a, String o) {
			if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
				MatrixCursor c = new MatrixCursor(new String[] { Phone.NUMBER });
				// The selection is compared as an exact string with no selection args, so contact
				// 7 gets its number only when the page builds its query in exactly this form.
				if ("contact_id = 7".equals(sel))
					c.addRow(new Object[] { "0912345678" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME });
			long id = Long.parseLong(uri.getLastPathSegment());
			c.addRow(new Object[] { id, id == 7 ? "Ann" : "Bob" });
			return c;
		}
		/**
		 * The write and type methods are inert stubs, because these tests only read contacts.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void contacts() {
		// "com.android.contacts" is the contacts authority, so both Contacts.CONTENT_URI and
		// Phone.CONTENT_URI are routed to Contacts7.
		Robolectric.setupContentProvider(Contacts7.class, "com.android.contacts");
		// The tracker is a static field, so it is reset here before every test rather than carried
		// over from an earlier one.
		GoogleAnalysis.tracker = null;
	}

	private static void saveTexts(String... texts) {
		// Inserting a null id lets SQLite assign increasing row ids, so the texts keep their
		// argument order. This must run before launch(), because the page reads the table when it
		// starts.
		SQLiteDatabase db = new ListDataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		for (String t : texts)
			db.execSQL("insert into FakeTextListTable values(null,?)", new Object[] { t });
		db.close();
	}

	private static FakeTextPage launch() {
		// A MAIN/LAUNCHER intent starts the page the way the home screen would.
		Intent intent = Intent.makeMainActivity(
				new ComponentName(RuntimeEnvironment.getApplication(), FakeTextPage.class));
		FakeTextPage page = Robolectric.buildActivity(FakeTextPage.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return page;
	}

	private static void clickRow(ListView list, int position) {
		// The first idle lays out the list so getChildAt returns real rows. The child index equals
		// the position only while the list is scrolled to its top.
		ShadowLooper.idleMainLooper();
		list.performItemClick(list.getChildAt(position), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** Taps a saved text, then its Use (item1), Delete (item2) or Edit (item3) button. */
	private static void savedText(FakeTextPage page, int position, int button) {
		ListView list = (ListView) page.findViewById(R.id.fake_text_list_ListView);
		// The row is built fresh from the adapter instead of taken from the screen, so button
		// clicks reach the page only through the listeners the adapter attaches while building the
		// row.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		row.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void pickContact(FakeTextPage page, long id) {
		// Position 2 of the form is the contact row. Tapping it must start ACTION_PICK on
		// Contacts.CONTENT_URI, which is checked next.
		clickRow((ListView) page.findViewById(R.id.fake_text_page_listview), 2);
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(Contacts.CONTENT_URI, pick.getData());
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "" + id)));
	}

	private static TextView rowText(FakeTextPage page, int position) {
		ListView list = (ListView) page.findViewById(R.id.fake_text_page_listview);
		// The time row (position 1) shows its value in a type1 layout, while the date, contact and
		// text rows use type3, so this helper serves positions 0 to 3.
		return (TextView) list.getChildAt(position).findViewById(
				position == 1 ? R.id.list_view_type1_text1 : R.id.list_view_type3_text);
	}

	private static List<ContentValues> inbox(Activity page) {
		List<ContentValues> sent = new ArrayList<ContentValues>();
		// Every insert is required to target the inbox URI, so any other write made by the page
		// fails the test. The values are returned in insertion order.
		for (ShadowContentResolver.InsertStatement s : shadowOf(page.getContentResolver()).getInsertStatements()) {
			assertEquals(Uri.parse("content://sms/inbox"), s.getUri());
			sent.add(s.getContentValues());
		}
		return sent;
	}

	private static long millis(int year, int month0, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the seconds and milliseconds, so for example millis(2024, MARCH, 7, 7, 5)
		// is exactly 07:05:00.000 local time and can be compared with the stored date for
		// equality.
		c.clear();
		c.set(year, month0, day, hour, minute);
		return c.getTimeInMillis();
	}

	@Test
	public void makeATextPutsTheChosenTextInTheInboxFromTheContactAtTheSetTime() {
		saveTexts("See you at the station\nat five");
		FakeTextPage page = launch();
		ListView rows = (ListView) page.findViewById(R.id.fake_text_page_listview);

		clickRow(rows, 0);
		AlertDialog dateDialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dateDialog.findViewById(R.id.nPicker)).updateDate(2024, 2, 7);
		dateDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Thu,03,07,2024", rowText(page, 0).getText().toString());

		clickRow(rows, 1);
		AlertDialog timeDialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker time = (TimePicker) timeDialog.findViewById(R.id.nPicker);
		// Hour 7 and minute 5 are shown zero-padded as "07:05".
		time.setHour(7);
		time.setMinute(5);
		timeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("07:05", rowText(page, 1).getText().toString());

		pickContact(page, 7);
		assertEquals("Ann", rowText(page, 2).getText().toString());

		clickRow(rows, 3);
		// Tapping row 3 opens the saved-text drawer, and pressing Use on a text closes it again.
		assertTrue(page.findViewById(R.id.fake_text_list_layout).isShown());
		savedText(page, 0, R.id.list_view_type7_item1);
		assertFalse(page.findViewById(R.id.fake_text_list_layout).isShown());
		// the whole saved text is used, not the list's preview
		assertEquals("See you at the station\nat five", rowText(page, 3).getText().toString());

		page.findViewById(R.id.fake_text_make_a_text_button).performClick();
		List<ContentValues> sent = inbox(page);
		assertEquals(1, sent.size());
		assertEquals("0912345678", sent.get(0).getAsString("address"));
		assertEquals("See you at the station\nat five", sent.get(0).getAsString("body"));
		// The stored date joins the picked day with the picked time, 7 March 2024 at 07:05.
		assertEquals(millis(2024, Calendar.MARCH, 7, 7, 5), (long) sent.get(0).getAsLong("date"));
		// After a successful send the page finishes itself.
		assertTrue(page.isFinishing());
	}

	@Test
	@Config(qualifiers = "+land")
	public void choicesOutliveTheirRowsScrollingAwayAndBack() {
		saveTexts("hello");
		FakeTextPage page = launch();
		ListView rows = (ListView) page.findViewById(R.id.fake_text_page_listview);
		pickContact(page, 7);
		clickRow(rows, 3);
		savedText(page, 0, R.id.list_view_type7_item1);

		// the landscape list is short and scrolls: rows scrolled past are made anew
		rows.scrollListBy(rows.getHeight());
		rows.scrollListBy(-rows.getHeight());
		ShadowLooper.idleMainLooper();
		assertEquals(0, rows.getFirstVisiblePosition());
		assertEquals("Ann", rowText(page, 2).getText().toString());
		page.findViewById(R.id.fake_text_make_a_text_button).performClick();
		assertEquals("hello", inbox(page).get(0).getAsString("body"));
	}

	@Test
	public void sendPutsAReceivedTextInTheInboxAtThatMinuteWithA1BasedMonth() {
		// A bare Activity serves as the context, so the check covers Send independently of
		// FakeTextPage.
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		// The month is passed 1-based, so 1 becomes Calendar.JANUARY. 23:59 on the 31st checks
		// that the time does not roll over into the next day.
		FakeTextSend.Send(page, "555", "hi", 2023, 1, 31, 23, 59);
		ContentValues v = inbox(page).get(0);
		assertEquals("555", v.getAsString("address"));
		assertEquals("hi", v.getAsString("body"));
		assertEquals(millis(2023, Calendar.JANUARY, 31, 23, 59), (long) v.getAsLong("date"));
		// Type 1 marks a received message in the SMS provider's columns, and read 0 leaves it
		// unread.
		assertEquals(1, (int) v.getAsInteger("type"));
		assertEquals(0, (int) v.getAsInteger("read"));
	}

	@Test
	public void withoutAContactMakeATextShowsTheErrorAndSendsNothing() {
		// No texts are seeded, so only the contact check can stop the send.
		FakeTextPage page = launch();
		page.findViewById(R.id.fake_text_make_a_text_button).performClick();
		assertEquals(page.getString(R.string.error_message1),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// a contact without a number is refused and still counts as none
		pickContact(page, 8);
		assertEquals(page.getString(R.string.error_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(page.getString(R.string.who), rowText(page, 2).getText().toString());
		page.findViewById(R.id.fake_text_make_a_text_button).performClick();
		assertEquals(page.getString(R.string.error_message1),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(inbox(page).isEmpty());
		assertFalse(page.isFinishing());

		// with a contact and no text picked, the body is empty
		pickContact(page, 7);
		page.findViewById(R.id.fake_text_make_a_text_button).performClick();
		assertEquals("", inbox(page).get(0).getAsString("body"));
	}

	private static void assertInStep(FakeTextPage page, String... texts) {
		// Compares the table with the drawer's adapter row by row. Adapter items are previews, so
		// this passes only for texts the list shows without shortening, like the short ones used
		// here.
		SQLiteDatabase db = new ListDataBaseHelper(page).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT _TEXT_CONTENT FROM FakeTextListTable", null);
		ListAdapter list = ((ListView) page.findViewById(R.id.fake_text_list_ListView)).getAdapter();
		assertEquals(texts.length, c.getCount());
		assertEquals(texts.length, list.getCount());
		for (int i = 0; c.moveToNext(); i++) {
			assertEquals(texts[i], c.getString(0));
			assertEquals(texts[i], list.getItem(i));
		}
		c.close();
	}

	@Test
	public void savedTextsAddEditDeleteKeepTableAndListInStep() {
		// The first text shows as "abcdefghi...": its first nine characters followed by "...".
		// "short" is shown unchanged.
		saveTexts("abcdefghijkl\nsecond line", "short");
		FakeTextPage page = launch();
		ListAdapter list = ((ListView) page.findViewById(R.id.fake_text_list_ListView)).getAdapter();
		assertEquals("abcdefghi...", list.getItem(0));
		assertEquals("short", list.getItem(1));
		EditText editor = (EditText) page.findViewById(R.id.fake_text_create_content);

		// edit: the editor holds the whole stored text
		savedText(page, 0, R.id.list_view_type7_item3);
		assertTrue(editor.isShown());
		assertEquals("abcdefghijkl\nsecond line", editor.getText().toString());
		editor.setText("edited");
		page.findViewById(R.id.fake_text_create_done).performClick();
		assertFalse(editor.isShown());
		assertInStep(page, "edited", "short");

		// add through the plus button
		page.findViewById(R.id.fake_text_list_include).findViewById(R.id.action_bar_option1_button).performClick();
		assertEquals("", editor.getText().toString());
		editor.setText("new one");
		page.findViewById(R.id.fake_text_create_done).performClick();
		assertInStep(page, "edited", "short", "new one");

		// delete the middle one; the last then edits as the second
		savedText(page, 1, R.id.list_view_type7_item2);
		assertInStep(page, "edited", "new one");
		savedText(page, 1, R.id.list_view_type7_item3);
		assertEquals("new one", editor.getText().toString());
		editor.setText("last");
		page.findViewById(R.id.fake_text_create_done).performClick();
		assertInStep(page, "edited", "last");

		// after "use" the drawer is closed, so back closes the page
		clickRow((ListView) page.findViewById(R.id.fake_text_page_listview), 3);
		savedText(page, 0, R.id.list_view_type7_item1);
		// Once Use has closed the drawer, Back is not consumed by the drawer and finishes the
		// page.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(page.findViewById(R.id.fake_text_list_layout).isShown());
		assertTrue(page.isFinishing());
	}
}
