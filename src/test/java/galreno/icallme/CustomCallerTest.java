/*
 * Robolectric tests that drive FakeCallPage's custom-caller drawer and RecordingPage through taps
 * and touches. The caller test checks after every change that the CustomListTable rows, in _ID
 * order, agree with the shown list, then that "use" puts the caller into the alarm's intent. The
 * recording tests shadow MediaRecorder with Mic to feed meter levels and force failures, and read
 * the page's recorder and start time by reflection. They check the timer, the 20-second stop, the
 * result handed back and each type's storage folder.
 */
package galreno.icallme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/** Custom callers in FakeCallPage's drawers (add, edit, cancel, delete, use) and RecordingPage's rules. */
@RunWith(RobolectricTestRunner.class)
public class CustomCallerTest {
	/**
	 * Picture URI given to callers saved without a picture. assertCallers leaves it out of its
	 * strings, so only other pictures appear there.
	 */
	private static final String DEFAULT_PICTURE = "android.resource://galreno.icallme/2130837570";

	/** The microphone: the loudest level since the last call, and the call that fails, are whatever the test sets. */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder {
		/**
		 * Static, so a test sets it before the recorder is polled and it holds until changed.
		 */
		static int level;
		/**
		 * Empty means nothing fails; "prepare" or "stop" makes that call throw.
		 */
		static String fails = "";

		@Implementation
		protected int getMaxAmplitude() {
			return level;
		}

		@Implementation
		protected void prepare() {
			if (fails.equals("prepare"))
				Mic.<RuntimeException>raise(new IOException("no storage"));
			super.prepare();
		}

		@Implementation
		protected void stop() {
			if (fails.equals("stop"))
				throw new RuntimeException("stop failed: no data yet");
			super.stop();
		}

		/**
		 * The cast to the inferred unchecked type E lets any Throwable be thrown without a throws
		 * clause. The cast is erased, so the original exception arrives unchanged.
		 */
		@SuppressWarnings("unchecked")
		private static <E extends Throwable> void raise(Throwable e) throws E {
			throw (E) e;
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void type(Activity page, String name, String number) {
		((EditText) page.findViewById(R.id.custom_page2_edit_name)).setText(name);
		((EditText) page.findViewById(R.id.custom_page2_edit_phone_number)).setText(number);
	}

	/** Taps the caller at position, then one of the buttons its row shows. */
	private static void item(ListView callers, int position, int button) {
		// Runs pending layout so the list has child views; getChildAt returns only rows that are
		// laid out.
		idleMainLooper();
		View row = callers.getChildAt(position);
		// The item click comes first, so that the row's buttons are there to click.
		callers.performItemClick(row, position, position);
		row.findViewById(button).performClick();
	}

	/** Checks the table (in its order) and the list both hold these "name number" callers with the default picture. */
	private static void assertCallers(Activity page, ListView callers, String expected) {
		SQLiteDatabase db = new ListDataBaseHelper(page).getReadableDatabase();
		Cursor c = db.rawQuery("select _NAME, _NUMBER, _PICURL from CustomListTable order by _ID", null);
		StringBuilder table = new StringBuilder();
		while (c.moveToNext())
			table.append(c.getString(0) + " " + c.getString(1) + (DEFAULT_PICTURE.equals(c.getString(2)) ? ";" : " " + c.getString(2) + ";"));
		c.close();
		db.close();
		// Lets the list redraw after the change before its rows are read.
		idleMainLooper();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < callers.getChildCount(); i++) {
			View row = callers.getChildAt(i);
			// The adapter's item at i is compared as that caller's picture.
			Object picture = callers.getAdapter().getItem(i);
			shown.append(text(row, R.id.list_view_type4_name) + " " + text(row, R.id.list_view_type4_number)
					+ (DEFAULT_PICTURE.equals(picture) ? ";" : " " + picture + ";"));
		}
		assertEquals(expected, table.toString());
		assertEquals(expected, shown.toString());
	}

	@Test
	public void customCallersAddEditCancelDeleteKeepTableAndListInStep() {
		// setup runs create, start and resume, so the page is fully shown.
		FakeCallPage page = Robolectric.buildActivity(FakeCallPage.class).setup().get();
		ListView callers = page.findViewById(R.id.custom_page1_ListView);
		View list = page.findViewById(R.id.custom_page1_layout);
		// The editor drawer is the parent of the included editor layout, so its visibility is
		// checked on that parent.
		View editor = (View) page.findViewById(R.id.include3).getParent();
		idleMainLooper();
		((ListView) page.findViewById(R.id.fake_call_page_listview)).getChildAt(1)
				.findViewById(R.id.list_view_type2_custom).performClick();
		// three callers added without a picture get the default one
		for (String caller : new String[] {"Ann 1", "Bob 2", "Cid 3"}) {
			// The bar's first option starts a new caller in the editor.
			page.findViewById(R.id.include2).findViewById(R.id.action_bar_option1_button).performClick();
			assertTrue(editor.isShown());
			type(page, caller.split(" ")[0], caller.split(" ")[1]);
			page.findViewById(R.id.custom_page2_done).performClick();
			assertFalse(editor.isShown());
		}
		assertCallers(page, callers, "Ann 1;Bob 2;Cid 3;");

		// edit opens the editor filled with the caller; cancel keeps it as it was
		item(callers, 1, R.id.list_view_type4_item3);
		assertEquals("Bob", ((EditText) page.findViewById(R.id.custom_page2_edit_name)).getText().toString());
		assertEquals("2", ((EditText) page.findViewById(R.id.custom_page2_edit_phone_number)).getText().toString());
		type(page, "Xen", "9");
		// Cancelling after typing must leave both the table and the list at their old values.
		page.findViewById(R.id.custom_page2_cancel).performClick();
		assertFalse(editor.isShown());
		assertTrue(list.isShown());
		assertCallers(page, callers, "Ann 1;Bob 2;Cid 3;");
		// done saves the change
		item(callers, 1, R.id.list_view_type4_item3);
		type(page, "Bea", "22");
		page.findViewById(R.id.custom_page2_done).performClick();
		assertCallers(page, callers, "Ann 1;Bea 22;Cid 3;");

		// delete the first: the later ones move up, and an edit of the last still hits its row
		item(callers, 0, R.id.list_view_type4_item2);
		assertCallers(page, callers, "Bea 22;Cid 3;");
		item(callers, 1, R.id.list_view_type4_item3);
		assertEquals("Cid", ((EditText) page.findViewById(R.id.custom_page2_edit_name)).getText().toString());
		type(page, "Cy", "33");
		page.findViewById(R.id.custom_page2_done).performClick();
		assertCallers(page, callers, "Bea 22;Cy 33;");
		item(callers, 1, R.id.list_view_type4_item2);
		assertCallers(page, callers, "Bea 22;");

		// "use" on a row makes it the caller that the alarm carries, default picture included
		item(callers, 0, R.id.list_view_type4_item1);
		assertFalse(list.isShown());
		// the drawer is closed, so back closes the page
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(list.isShown());
		assertTrue(page.isFinishing());
		// The button still works on the finishing page and sets the alarm with the chosen caller.
		page.findViewById(R.id.fake_call_make_a_call_button).performClick();
		// The alarm's pending intent keeps the intent it was made from, and its extras carry the
		// caller.
		Bundle sent = shadowOf(shadowOf(page.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation)
				.getSavedIntent().getExtras();
		assertEquals("Bea 22 " + DEFAULT_PICTURE, sent.getString("name") + " " + sent.getString("number") + " " + sent.getString("picUri"));
	}

	private static RecordingPage recordingPage(int type) {
		// The type extra picks what the recording is for, and so which folder it goes in.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordingPage.class).putExtra("type", type);
		return Robolectric.buildActivity(RecordingPage.class, intent).setup().get();
	}

	private static void mic(RecordingPage rec, int action) {
		// A touch at (5, 5), inside the mic button.
		rec.findViewById(R.id.recording_page_mic).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
	}

	private static ShadowMediaRecorder recorder(RecordingPage rec) {
		// The page's recorder is read from its mediaRecorder field so the test can follow its
		// state.
		return shadowOf((MediaRecorder) ReflectionHelpers.getField(rec, "mediaRecorder"));
	}

	@Test
	@Config(shadows = Mic.class)
	public void recordingMeterFollowsTheMicAndStopsAtTwentySeconds() {
		RecordingPage rec = recordingPage(0);
		SoundLevelView meter = rec.findViewById(R.id.volume);
		mic(rec, MotionEvent.ACTION_DOWN);
		ShadowMediaRecorder recorder = recorder(rec);
		// Each level set must reach the meter within 300 ms of looper time.
		for (int level : new int[] {2000, 800}) {
			Mic.level = level;
			idleMainLooper(300, TimeUnit.MILLISECONDS);
			assertEquals(level, (int) ReflectionHelpers.getField(meter, "mVol"));
		}
		// the timer reads the wall clock: 19 s in it still records, at 20 s it stops
		ReflectionHelpers.setField(rec, "startTime", System.currentTimeMillis() - 19000);
		idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("00:00:19", text(rec.getWindow().getDecorView(), R.id.recording_page_timer));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		ReflectionHelpers.setField(rec, "startTime", System.currentTimeMillis() - 20000);
		idleMainLooper(1, TimeUnit.SECONDS);
		// At 20 s the recorder is released and the timer text returns to zero.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertEquals("00:00:00", text(rec.getWindow().getDecorView(), R.id.recording_page_timer));
		// letting go later still hands the recording back
		mic(rec, MotionEvent.ACTION_UP);
		assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());
		assertNotNull(shadowOf(rec).getResultIntent().getStringExtra("name"));
	}

	@Test
	@Config(shadows = Mic.class)
	public void aRecordingThatFailsIsNotHandedBackAndTheMicCanBeHeldAgain() {
		// One run per failing call: a failed prepare on press, and a failed stop on release.
		for (String fails : new String[] {"prepare", "stop"}) {
			Mic.fails = fails;
			RecordingPage rec = recordingPage(0);
			mic(rec, MotionEvent.ACTION_DOWN);
			mic(rec, MotionEvent.ACTION_UP);
			// A failed recording neither closes the page nor sets a result intent.
			assertFalse(rec.isFinishing());
			assertNull(shadowOf(rec).getResultIntent());
			// Clearing the failure shows that the same page can record again and hand the result
			// back.
			Mic.fails = "";
			mic(rec, MotionEvent.ACTION_DOWN);
			mic(rec, MotionEvent.ACTION_UP);
			assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());
		}
	}

	@Test
	public void recordingGoesIntoItsTypesFolderAndReturnsItsFileName() {
		// Folders for types 0 to 3; types 2 and 3 share one.
		String[] folders = {"FakeCallRecord", "ReminderRecord", "WhoCallYouRecord", "WhoCallYouRecord"};
		for (int type = 0; type < 4; type++) {
			RecordingPage rec = recordingPage(type);
			mic(rec, MotionEvent.ACTION_DOWN);
			File file = new File(recorder(rec).getOutputPath());
			// The output file lies in iCallMe/<folder> under external storage, and that folder
			// exists once recording begins.
			assertEquals(new File(Environment.getExternalStorageDirectory(), "iCallMe/" + folders[type]), file.getParentFile());
			assertTrue(file.getParentFile().isDirectory());
			if (type == 3) continue; // a reply is uploaded, not handed back
			mic(rec, MotionEvent.ACTION_UP);
			assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());
			// The name handed back is the file name alone, ending in .3gp.
			assertTrue(file.getName().endsWith(".3gp"));
			assertEquals(file.getName(), shadowOf(rec).getResultIntent().getStringExtra("name"));
		}
	}
}
