/*
 * Robolectric tests for the fake-call flow, from the main page's icon through FakeCallPage, the
 * alarm it sets and the IncomeCall ringing and talking screens, plus SlidingTab on its own. setUp
 * makes every media clip last 4 s and collects each created player's shadow in players, so tests
 * can inspect the latest one. Helpers tap list rows, drag views, press dialog buttons, read the
 * alarm's delay and caller, and start IncomeCall for a chosen maker. talk fakes elapsed call time
 * by moving startTime back.
 */
package galreno.icallme;

import static org.junit.Assert.*;
import static android.view.MotionEvent.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.*;
import android.speech.SpeechRecognizer;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

/** Fake call: FakeCallPage, its custom callers, RecordingPage type 0, the alarm, IncomeCall. */
@RunWith(RobolectricTestRunner.class)
public class FakeCallTest {
	/**
	 * The positive button of an AlertDialog, used by press as OK.
	 */
	private static final int OK = DialogInterface.BUTTON_POSITIVE;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Filled in creation order by setUp's listener. Taking n = players.size() before an action
	 * makes players.get(n) the first player created after it.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		// every clip lasts 4 s; a file descriptor source is known by its offset in the package
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
		// Maps a file-descriptor source to "fd@" plus its offset, so a raw resource played by
		// descriptor can be compared by its offset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
	}

	/** The contacts app: contact 5 is Carol with the number the test sets; with 0911 she has a photo. */
	public static class Contacts extends ContentProvider {
		static String number;
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// Contact queries return the picked id as _id, with the name Carol.
			boolean contact = u.getPath().startsWith("/contacts/");
			MatrixCursor c = new MatrixCursor(contact ? new String[] {"_id", "display_name"} : new String[] {"data1"});
			if (contact) c.addRow(new Object[] {u.getLastPathSegment(), "Carol"});
			else if (number != null && (u.getPath().endsWith("phones") || number.equals("0911"))) c.addRow(new Object[] {number});
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static <T extends Activity> T start(Class<T> page, Intent intent) {
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	/**
	 * Idles first so rows exist, then returns the clicked row's view.
	 */
	private static View row(ListView list, int position) {
		idleMainLooper();
		list.performItemClick(list.getChildAt(position), position, position);
		return list.getChildAt(position);
	}

	private static String text(Object root, int id) {
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/**
	 * DOWN at from, then MOVE and UP at to, all at y = 5. When from equals to, this is a tap.
	 */
	private static void drag(View v, float from, float to) {
		for (int action : new int[] {ACTION_DOWN, ACTION_MOVE, ACTION_UP})
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == ACTION_DOWN ? from : to, 5, 0));
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Lets work posted by the button's handler run before the test looks.
		idleMainLooper();
	}

	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Row 0 opens the delay list dialog. item picks a choice, which the tests then confirm or
	 * cancel with press.
	 */
	private static AlertDialog timeDialog(ListView list, int item) {
		row(list, 0);
		AlertDialog dialog = latest();
		shadowOf(dialog).clickOnItem(item);
		return dialog;
	}

	/** Taps "make a call" and returns the alarm it set. */
	private static ScheduledAlarm makeCall(Activity page) {
		page.findViewById(R.id.fake_call_make_a_call_button).performClick();
		return shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	private static long delay(ScheduledAlarm alarm) {
		// Rounds to whole seconds so the few milliseconds since the tap vanish: 299.998 s ahead
		// reads 300.
		return Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 1000.0);
	}

	private static String caller(ScheduledAlarm alarm) {
		Bundle b = shadowOf(alarm.operation).getSavedIntent().getExtras();
		return b.getString("name") + "|" + b.getString("number") + "|" + b.getString("picUri");
	}

	private IncomeCall ring(String maker, String voiceFileName) {
		// Set before the page starts, because the ringing page chooses its layouts by the maker.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
		Intent i = new Intent(app, IncomeCall.class).putExtra("type", 0).putExtra("name", "Ann")
				.putExtra("number", "123").putExtra("voiceFileName", voiceFileName);
		return start(IncomeCall.class, i);
	}

	private static View slider(IncomeCall call) {
		// The SlidingTab is ScreenLocker's only child.
		return ((ScreenLocker) call.findViewById(R.id.lockerOverlay)).getChildAt(0);
	}

	/** Answers by the slider (not on an HTC) and lets the timer tick as if that was ms ago. */
	private static void talk(IncomeCall call, long ms) {
		// HTC's layout has no lockerOverlay and answers by its own button. Elsewhere, dragging the
		// left handle from 5 to 300 answers.
		if (call.findViewById(R.id.lockerOverlay) != null) drag(slider(call), 5, 300);
		ReflectionHelpers.setField(call, "startTime", System.currentTimeMillis() - ms);
		// One second of looper time lets the timer tick and read the shifted start.
		idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void fakeCallButtonToRingingScreen() throws Exception {
		MainPage main = LaunchTest.launch();
		main.findViewById(R.id.main_page_fake_call_icon).performClick();
		Intent toPage = shadowOf(main).getNextStartedActivityForResult().intent;
		FakeCallPage page = start(FakeCallPage.class, toPage);
		ListView list = page.findViewById(R.id.fake_call_page_listview);
		// Choice 3 is 5 min, hence the 300 s delay checked below.
		press(timeDialog(list, 3), OK);
		// a new custom caller with a picture from the gallery, used at once
		list.getChildAt(1).findViewById(R.id.list_view_type2_custom).performClick();
		page.findViewById(R.id.include2).findViewById(R.id.action_bar_option1_button).performClick();
		page.findViewById(R.id.custom_page2_photo).performClick();
		File picture = new File(page.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		// The stored picture may go to media id 1 or 2, so both ids write into one stream.
		for (String n : new String[] {"1", "2"})
			shadowOf(page.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/" + n), stored);
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		assertTrue(stored.size() > 0);
		((EditText) page.findViewById(R.id.custom_page2_edit_name)).setText("Dan");
		((EditText) page.findViewById(R.id.custom_page2_edit_phone_number)).setText("0912");
		// A drag from 1 to 1 is a tap on "use this caller".
		drag(page.findViewById(R.id.custom_page2_use_this_caller_layout), 1, 1);
		// a recording through RecordingPage type 0
		row(list, 2);
		Intent toRec = shadowOf(page).getNextStartedActivityForResult().intent;
		RecordingPage rec = start(RecordingPage.class, toRec);
		drag(rec.findViewById(R.id.recording_page_mic), 5, 5);
		Intent recorded = shadowOf(rec).getResultIntent();
		shadowOf(page).receiveResult(toRec, shadowOf(rec).getResultCode(), recorded);
		String file = recorded.getStringExtra("name");
		assertEquals(file, text(list.getChildAt(2), R.id.list_view_type3_text));
		// a second preview tap replaces the first player, and the clip's end releases the second
		int n = players.size();
		page.check.performClick();
		page.check.performClick();
		assertEquals(ShadowMediaPlayer.State.END, players.get(n).getState());
		players.get(n + 1).invokeCompletionListener();
		assertEquals(ShadowMediaPlayer.State.END, players.get(n + 1).getState());

		ScheduledAlarm alarm = makeCall(page);
		assertEquals(300, delay(alarm));
		// Passing FakeCallPage's result back finishes the main page.
		shadowOf(main).receiveResult(toPage, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertTrue(main.isFinishing());
		// Firing the alarm starts IncomeCall from the application context.
		alarm.operation.send();
		idleMainLooper();
		Intent ringing = shadowOf((Application) app).getNextStartedActivity();
		assertTrue(ringing.getStringExtra("picUri").startsWith("content://media/external/images/"));
		assertEquals(file, ringing.getStringExtra("voiceFileName"));
		// A nonzero ring volume lets the ringtone play.
		app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		IncomeCall call = start(IncomeCall.class, ringing);
		assertEquals("Dan 0912", text(call, R.id.samsung_1_name) + " " + text(call, R.id.samsung_1_phone));
		assertTrue(slider(call).isShown());
		DataSource ringtone = DataSource.toDataSource("content://settings/system/ringtone");
		assertTrue(players.stream().anyMatch(p -> ringtone.equals(p.getDataSource()) && p.isReallyPlaying()));
	}

	@Test
	public void delayChoicesSetTheAlarmAndTheTimeRow() {
		FakeCallPage page = start(FakeCallPage.class, null);
		ListView list = page.findViewById(R.id.fake_call_page_listview);
		String[] shown = {"3 sec", "1 min", "5 min", "10 min"};
		long[] seconds = {3, 60, 300, 600};
		// Items 1 to 4 of the delay list, each shown as text1 plus text2.
		for (int item = 1; item <= 4; item++) {
			press(timeDialog(list, item), OK);
			View time = list.getChildAt(0);
			assertEquals(shown[item - 1], text(time, R.id.list_view_type1_text1) + " " + text(time, R.id.list_view_type1_text2));
			assertEquals(seconds[item - 1], delay(makeCall(page)));
		}
		// the custom picker: hours and minutes from now
		AlertDialog dialog = timeDialog(list, 0);
		AlertDialog picker = latest();
		((TimePicker) picker.findViewById(R.id.nPicker)).setCurrentHour(1);
		((TimePicker) picker.findViewById(R.id.nPicker)).setCurrentMinute(30);
		press(picker, OK);
		press(dialog, OK);
		assertEquals("90", text(list.getChildAt(0), R.id.list_view_type1_text1));
		assertEquals(5400, delay(makeCall(page)));
		// a choice that is cancelled leaves the delay that was set
		press(timeDialog(list, 1), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("90", text(list.getChildAt(0), R.id.list_view_type1_text1));
		assertEquals(5400, delay(makeCall(page)));
	}

	@Test
	public void privateNumberOrContactIsWhatTravels() {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		FakeCallPage page = start(FakeCallPage.class, null);
		ListView list = page.findViewById(R.id.fake_call_page_listview);
		// With no contact picked, the call carries "Private number", "No caller ID" and no
		// picture.
		assertEquals("Private number|No caller ID|null", caller(makeCall(page)));
		// contacts without a number (the error dialog, nothing changes), with and without a photo
		String[] numbers = {null, "0911", "0922"};
		String[] sent = {"Private number|No caller ID|null", "Carol|0911|content://com.android.contacts/contacts/5/photo",
				"Carol|0922|null"};
		for (int k = 0; k < 3; k++) {
			Contacts.number = numbers[k];
			ShadowAlertDialog.reset();
			idleMainLooper();
			list.getChildAt(1).findViewById(R.id.list_view_type2_friend).performClick();
			shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://com.android.contacts/contacts/5")));
			// Only the contact without a number brings up an error dialog, and the caller then
			// stays as before.
			assertEquals(k == 0, latest() != null);
			assertEquals(sent[k], caller(makeCall(page)));
		}
	}

	@Test
	public void endingTheCallPromptsDownloadUnlessShortOrNo() throws Exception {
		// a long call, maker without own layouts: the language's clip, page 3, "yes" opens the web
		RuntimeEnvironment.setQualifiers("ja");
		IncomeCall call = ring("Google", null);
		// 25 s is past the 20-second mark, so ending the call brings up the download prompt.
		talk(call, 25000);
		assertEquals(DataSource.toDataSource("android.resource://galreno.icallme/" + R.raw.js_ad_0), players.get(players.size() - 1).getDataSource());
		assertEquals("00:25", text(call, R.id.samsung_2_timer));
		call.findViewById(R.id.samsung_2_exit).performClick();
		assertEquals("Ann", text(call, R.id.samsung_3_name));
		AlertDialog prompt = latest();
		assertEquals(app.getString(R.string.download2), shadowOf(prompt).getTitle());
		press(prompt, OK);
		assertEquals(Intent.ACTION_VIEW, shadowOf(call).getNextStartedActivity().getAction());
		assertTrue(call.isFinishing());
		// the recording, the "change" clip, then listening: the caller says "no", so no prompt
		ShadowAlertDialog.reset();
		call = ring("samsung", "r.3gp");
		talk(call, 25000);
		ShadowMediaPlayer clip = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/iCallMe/FakeCallRecord/r.3gp"), clip.getDataSource());
		clip.invokeCompletionListener();
		// The change clip is played by file descriptor, so it is matched by its offset in the
		// package.
		String change = "fd@" + app.getResources().openRawResourceFd(R.raw.change).getStartOffset();
		assertEquals(DataSource.toDataSource(change), clip.getDataSource());
		assertTrue(clip.isReallyPlaying());
		clip.invokeCompletionListener();
		Bundle said = new Bundle();
		// The recognised answer "no" settles the prompt in advance, so ending the call shows none.
		said.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("no")));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(said);
		call.findViewById(R.id.samsung_2_exit).performClick();
		assertNull(latest());
		// hung up within 20 s: page 3 without the prompt, closed 2 s later
		call = ring("samsung", null);
		talk(call, 15000);
		call.findViewById(R.id.samsung_2_exit).performClick();
		assertEquals("123", text(call, R.id.samsung_3_phone));
		assertNull(latest());
		// Waits in real time past the 2-second close.
		Thread.sleep(2500);
		assertTrue(call.isFinishing());
		// HTC set to vibrate: answering stops it; no page 3, a long call ends on the prompt
		app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		call = ring("HTC", null);
		assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
		call.findViewById(R.id.htc_1_answer).performClick();
		assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isCancelled());
		talk(call, 25000);
		call.findViewById(R.id.htc_2_end_call).performClick();
		assertNotNull(latest());
		// HTC has no page 3: samsung_3_name is not in its layout.
		assertNull(call.findViewById(R.id.samsung_3_name));
		// a short HTC call: a second tap on end call while it closes changes nothing
		call = ring("HTC", null);
		call.findViewById(R.id.htc_1_answer).performClick();
		talk(call, 15000);
		call.findViewById(R.id.htc_2_end_call).performClick();
		// A second tap while the page is closing must change nothing.
		call.findViewById(R.id.htc_2_end_call).performClick();
		Thread.sleep(2500);
		assertTrue(call.isFinishing());
	}

	@Test
	public void leavingAnAnsweredCallFreesTheCpuAndCallAudio() {
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
		ActivityController<IncomeCall> screen = Robolectric.buildActivity(IncomeCall.class,
				new Intent(app, IncomeCall.class).putExtra("type", 0)).setup();
		talk(screen.get(), 5000);
		AudioManager audio = app.getSystemService(AudioManager.class);
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		// Pausing, stopping and destroying must put audio back into normal mode, turn Bluetooth
		// SCO off and release the wake lock.
		screen.pause().stop().destroy();
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertFalse(audio.isBluetoothScoOn());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void sliderLeftHandleAnswersRightHandleDeclines() {
		SlidingTab tab = new SlidingTab(app);
		// Width 400 gives handles 100 wide and a trigger line at 200.
		tab.layout(0, 0, 400, 100);
		List<Integer> handles = new ArrayList<>();
		tab.setOnTriggerListener((v, handle) -> handles.add(handle));
		// 10→150 moves 140 and does not trigger. A drag from 200 touches no handle. 390→250 moves
		// -140 and does not trigger.
		drag(tab, 10, 150);
		drag(tab, 200, 0);
		drag(tab, 390, 250);
		assertTrue(handles.isEmpty());
		// 10→220 moves 210 and triggers 0. reset clears that, so 390→180 can then trigger 1.
		drag(tab, 10, 220);
		tab.reset();
		drag(tab, 390, 180);
		assertEquals(Arrays.asList(0, 1), handles);
		// on the ringing page the right handle declines the call
		IncomeCall call = ring("samsung", null);
		// Dragging the right handle from near the right edge to near the left declines the call
		// and closes the page.
		drag(slider(call), slider(call).getWidth() - 5, 5);
		assertTrue(call.isFinishing());
	}
}
