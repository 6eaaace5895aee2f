/*
 * Drives the sending side through its pages. LoginActivity signs in, WhoCallYouPageInit lists
 * calls, and WhoCallYouPageSet gathers friends, date, time, caller and recording in a five-row
 * list. Send uploads an UploadPic and broadcasts a push on Download. Before each test the Facebook
 * account 100 and friends 201 to 203 are set as system properties, and the user, session and
 * selected users are cleared. Helpers build each page from the intent the previous page started
 * and hand results back through receiveResult. The Request shadow lets the photo download target
 * any external folder.
 */
package galreno.icallme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Who Call You, sending: launcher entry, sign-in, choices, send, push; and its rules. */
@RunWith(RobolectricTestRunner.class)
// Tall enough that all five rows of WhoCallYouPageSet are laid out.
@Config(qualifiers = "h1000dp", shadows = WhoCallYouSendTest.LegacyStorageRequest.class)
public class WhoCallYouSendTest {

	/** Target SDK 19 has legacy storage: any folder is a destination, not only the standard ones. */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * The real Request being shadowed; it is returned so calls can chain as they do on the
		 * real method.
		 */
		@RealObject DownloadManager.Request request;

		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// The public directory of the given type is created first so the destination folder
			// exists before the path is set.
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			dir.mkdirs();
			setDestinationFromBase(dir, subPath);
			return request;
		}
	}

	/**
	 * Cast to the app's own Application class to reach the selected-users list that
	 * PickFriendsActivity fills.
	 */
	private IntegratingFacebookTutorialApplication app;

	@Before
	public void setUp() {
		app = (IntegratingFacebookTutorialApplication) RuntimeEnvironment.getApplication();
		// The account is id:name and the friends are comma-separated id:name pairs; later
		// assertions expect these ids and names.
		System.setProperty("facebook.account", "100:Me Myself");
		System.setProperty("facebook.friends", "201:Ann,202:Bob,203:Cy");
		// The Parse user, the Facebook session and the selected users all outlive a test, so each
		// one is reset here.
		ParseUser.logOut();
		Session.setActiveSession(null);
		app.setSelectedUsers(null);
	}

	@Test
	public void signInPickFriendsDateTimeCallerRecordingAndSend() throws Exception {
		// Launcher entry, signed out: the sign-in page opens; signing in opens the page again.
		Intent launch = Intent.makeMainActivity(new ComponentName(app, WhoCallYouPageInit.class));
		WhoCallYouPageInit first = Robolectric.buildActivity(WhoCallYouPageInit.class, launch).setup().get();
		// The signed-out launch starts LoginActivity. signIn returns the intent the login page
		// starts next, which reopens the init page.
		Intent toInit = signIn(shadowOf(first).getNextStartedActivity());

		// Signed in: the "me" request stores the account, the photo download is queued, empty page.
		WhoCallYouPageInit init = Robolectric.buildActivity(WhoCallYouPageInit.class, toInit).setup().get();
		// Idling lets the "me" request's callback store the account in preferences and in the
		// Parse user's profile.
		ShadowLooper.idleMainLooper();
		assertEquals("100 Me Myself", prefs().getString("facebookId", null) + " " + prefs().getString("facebookName", null));
		assertEquals("100", ((JSONObject) ParseUser.getCurrentUser().get("profile")).getString("facebookId"));
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// Exactly one photo download is queued on this first visit.
		assertEquals(1, shadowOf(dm).getRequestCount());
		// The download completes: later visits queue none.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "iCallMe/WhoCallYou/Data/myFacebookPhoto.jpg").createNewFile());

		// A custom caller row must exist before the Who row's drawer can offer one.
		storeCustomCaller();
		init.findViewById(R.id.whocallyou_page_init_layout).performClick();
		Intent toSet = shadowOf(init).getNextStartedActivity();
		WhoCallYouPageSet set = Robolectric.buildActivity(WhoCallYouPageSet.class, toSet).setup().get();
		// Checks positions 0 and 1, Ann and Bob, whose ids end up as "201, 202".
		pickFriends(set, true, 0, 1);
		tapRow(rows(set), 1);
		AlertDialog dateDialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dateDialog.findViewById(R.id.nPicker)).updateDate(2031, 2, 7);
		// updateDate takes a zero-based month, so 2 is March. 7 March 2031 is a Friday, which
		// gives "Fri,03,07,2031" in the upload.
		dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tapRow(rows(set), 2);
		AlertDialog timeDialog = ShadowAlertDialog.getLatestAlertDialog();
		((TimePicker) timeDialog.findViewById(R.id.nPicker)).setHour(9);
		((TimePicker) timeDialog.findViewById(R.id.nPicker)).setMinute(5);
		// Hour 9 and minute 5 reach the upload as "09:05".
		timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		useCustomCaller(set);
		// The recording file holds known bytes, so the uploaded RecFile can be compared with them
		// exactly.
		byte[] voice = record(set);

		// Send: listed as sent, files and UploadPic saved, push on "Download" with its objectId.
		List<Intent> pushes = send(set);
		// A successful send finishes the page and broadcasts a single push, even with two friends
		// chosen.
		assertTrue(set.isFinishing());
		assertEquals(1, pushes.size());
		assertEquals("Download", pushes.get(0).getStringExtra("com.parse.Channel"));
		ParseObject upload = upload(pushes.get(0));
		// Friend ids are joined with a comma and a space, in the order picked.
		assertEquals("201, 202", upload.getString("sendToWhoId"));
		assertEquals("Fri,03,07,2031 09:05 Granny", upload.getString("eventDate") + " " + upload.getString("eventTime")
				+ " " + upload.getString("fakeName"));
		assertTrue(((ParseFile) upload.get("PicFile")).getData().length > 0);
		assertArrayEquals(voice, ((ParseFile) upload.get("RecFile")).getData());

		// Choices cleared: sending again asks for a friend first.
		assertTrue(send(set).isEmpty());
		// With all choices cleared, a second send is refused at the first check, the missing
		// friend.
		assertEquals(app.getString(R.string.need_friend), ShadowToast.getTextOfLatestToast());

		// Reopening the page now that the photo file exists queues no further download. The list
		// holds exactly one outgoing row for the send.
		Robolectric.buildActivity(WhoCallYouPageInit.class, toInit).setup();
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals(1, count("SELECT COUNT(*) FROM WhoCallYouListTable WHERE _CALLTYPE='outCome'"
				+ " AND _SENDTOWHOID='201, 202' AND _TIME='09:05'"));
	}

	@Test
	public void sendChecksFriendThenPictureThenRecording() throws Exception {
		// The intent signIn returns is not needed here; only the signed-in state matters.
		signIn(null);
		storeCustomCaller();
		// Each case leaves out exactly one choice. The expected messages show the checks run
		// friend first, then caller, then recording.
		assertRefused(R.string.need_friend, false, true, true);
		assertRefused(R.string.need_fake_name, true, false, true);
		assertRefused(R.string.need_record, true, true, false);
		// No refused send stores a row.
		assertEquals(0, count("SELECT COUNT(*) FROM WhoCallYouListTable"));
	}

	/** Only the given choices made: send shows the message and sends nothing. */
	private void assertRefused(int message, boolean friend, boolean caller, boolean recording) throws Exception {
		// Each case gets a fresh page, so choices made in one case cannot carry into the next.
		WhoCallYouPageSet set = Robolectric.buildActivity(WhoCallYouPageSet.class).setup().get();
		if (recording)
			record(set);
		if (caller)
			useCustomCaller(set);
		if (friend)
			pickFriends(set, true, 2);
		// An empty push list and an unfinished page together show nothing was sent.
		assertTrue(send(set).isEmpty());
		assertFalse(set.isFinishing());
		assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callerWhosePictureIsGoneIsNotSent() throws Exception {
		signIn(null);
		// The stored caller's picture URI points at a file that does not exist.
		storeCustomCaller("file:///sdcard/gone.jpg");
		WhoCallYouPageSet set = Robolectric.buildActivity(WhoCallYouPageSet.class).setup().get();
		pickFriends(set, true, 0);
		record(set);
		// Both the direct "use" button and the edit-then-use path must be refused with
		// need_fake_name.
		for (int button : new int[] { R.id.list_view_type4_item1, R.id.list_view_type4_item3 }) {
			useCustomCaller(set, button);
			assertTrue(send(set).isEmpty());
			assertEquals(app.getString(R.string.need_fake_name), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void emptyRecordingIsTaken() throws Exception {
		WhoCallYouPageSet set = Robolectric.buildActivity(WhoCallYouPageSet.class).setup().get();
		// Reading it must end; a read that spins ignores interrupts, so past a minute the watchdog stops this thread.
		Thread self = Thread.currentThread();
		// Sleeps 60 s, then stops the test thread. Interrupting the watchdog in the finally block
		// ends its sleep early, and the empty catch lets it exit quietly.
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(60000);
				self.stop();
			} catch (InterruptedException e) {
			}
		});
		watchdog.start();
		try {
			// The recording file is written with zero bytes.
			record(set, new byte[0]);
		} finally {
			watchdog.interrupt();
		}
		// Row 4's text must no longer equal the recording string, showing the page took the empty
		// file as a recording.
		assertNotEquals(app.getString(R.string.recording), ((TextView) rows(set).getChildAt(4)
				.findViewById(R.id.list_view_type3_text)).getText().toString());
	}

	@Test
	public void receivedCallRepliesToItsSender() throws Exception {
		Intent toInit = signIn(null);
		storeCustomCaller();
		SQLiteDatabase db = new ListDataBaseHelper(app).getWritableDatabase();
		// One incoming call from Zed whose row holds id 300. The reply is expected to show Zed as
		// the friend and go to 300.
		db.execSQL("INSERT INTO WhoCallYouListTable VALUES(null,'Zed','non','Mon,01,05,2032','08:00','Boss','123',"
				+ "'/pic.jpg','inCome','in1.3gp','300','Zed')");
		db.close();
		WhoCallYouPageInit init = Robolectric.buildActivity(WhoCallYouPageInit.class, toInit).setup().get();
		ListView list = (ListView) init.findViewById(R.id.whocallyou_page_ListView);
		tapRow(list, 0);
		// item3 on the selected row opens the set page for a reply, which is started with type 1.
		list.getChildAt(0).findViewById(R.id.list_view_type9_item3).performClick();
		Intent toSet = shadowOf(init).getNextStartedActivity();
		assertEquals(1, toSet.getIntExtra("type", -1));

		WhoCallYouPageSet set = Robolectric.buildActivity(WhoCallYouPageSet.class, toSet).setup().get();
		// The friend row is filled from the call, so no friend picking is needed before sending.
		assertEquals("Zed", friendsText(set));
		useCustomCaller(set);
		record(set);
		List<Intent> pushes = send(set);
		assertEquals(1, pushes.size());
		assertEquals("300", upload(pushes.get(0)).getString("sendToWhoId"));
		assertEquals(1, count("SELECT COUNT(*) FROM WhoCallYouListTable WHERE _CALLTYPE='outCome' AND _SENDTOWHOID='300'"));
	}

	@Test
	public void friendsPickedComeBackThroughTheApplication() throws Exception {
		signIn(null);
		Session.setActiveSession(null); // signed in to Parse, Facebook session not open
		WhoCallYouPageSet set = Robolectric.buildActivity(WhoCallYouPageSet.class).setup().get();
		// Picks Ann and Cy at positions 0 and 2. Picking also opens the Facebook session again,
		// which the next line checks.
		pickFriends(set, true, 0, 2);
		assertTrue(Session.getActiveSession().isOpened());
		List<GraphUser> picked = app.getSelectedUsers();
		assertEquals("201 203 2", picked.get(0).getId() + " " + picked.get(1).getId() + " " + picked.size());
		// Picked names are joined with a comma and a newline.
		assertEquals("Ann,\nCy", friendsText(set));

		// Cancel returns no selection: no friend any more.
		pickFriends(set, false, 1);
		// Cancel clears the application's selection to null, and the friend row falls back to the
		// need_friend text.
		assertNull(app.getSelectedUsers());
		assertEquals(app.getString(R.string.need_friend), friendsText(set));
	}

	@Test
	public void authenticationErrorLogsOut() {
		Intent toInit = signIn(null);
		// The token is invalidated while the page's "me" request is on its way.
		Robolectric.buildActivity(WhoCallYouPageInit.class, toInit).create();
		Session.getActiveSession().closeAndClearTokenInformation();
		ShadowLooper.idleMainLooper();
		// The error clears the Parse user, the session and the stored facebookId, then opens
		// LoginActivity.
		assertNull(ParseUser.getCurrentUser());
		assertNull(Session.getActiveSession());
		assertNull(prefs().getString("facebookId", null));
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("iCallMeData", Context.MODE_PRIVATE);
	}

	/** Signs in on the sign-in page the intent opens (a fresh one when null). */
	private Intent signIn(Intent toLogin) {
		// With a null intent, buildActivity supplies a default one, giving a fresh login page.
		if (toLogin != null)
			assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		login.findViewById(R.id.whocallyou_page_login_button).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(login.isFinishing());
		// The login page finishes after signing in; the intent it started is returned so callers
		// can build the next page.
		return shadowOf(login).getNextStartedActivity();
	}

	/** Friends row; PickFriendsActivity checks the given positions, then done or cancel. */
	private void pickFriends(WhoCallYouPageSet set, boolean done, int... positions) {
		tapRow(rows(set), 0);
		ShadowLooper.idleMainLooper();
		// The set page starts the picker for a result, and the picker is built from that same
		// intent.
		Intent toPick = shadowOf(set).getNextStartedActivityForResult().intent;
		PickFriendsActivity pick = Robolectric.buildActivity(PickFriendsActivity.class, toPick).setup().get();
		ShadowLooper.idleMainLooper();
		for (int position : positions)
			((ListView) pick.findViewById(R.id.pick_friends_list)).setItemChecked(position, true);
		pick.findViewById(done ? R.id.pick_friends_done : R.id.pick_friends_cancel).performClick();
		assertEquals(done ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
		// The result goes back with null data, so the set page has to read the selection from the
		// application.
		shadowOf(set).receiveResult(toPick, shadowOf(pick).getResultCode(), null);
	}

	private static void useCustomCaller(WhoCallYouPageSet set) {
		useCustomCaller(set, R.id.list_view_type4_item1);
	}

	/** Who row's custom icon, then the button ("use" or edit, then the editor's "use this caller") on the drawer's first caller. */
	private static void useCustomCaller(WhoCallYouPageSet set, int button) {
		// Row 3 is Who; its custom icon opens the drawer listing stored callers.
		rows(set).getChildAt(3).findViewById(R.id.list_view_type8_custom).performClick();
		ShadowLooper.idleMainLooper();
		ListView callers = (ListView) set.findViewById(R.id.custom_page1_ListView);
		tapRow(callers, 0);
		callers.getChildAt(0).findViewById(button).performClick();
		// The edit path opens a second page whose use-this-caller control responds to a touch down
		// then up, not to a click.
		if (button == R.id.list_view_type4_item3)
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
				set.findViewById(R.id.custom_page2_use_this_caller_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private static byte[] record(WhoCallYouPageSet set) throws Exception {
		return record(set, null);
	}

	/** Recording row: RecordingPage type 2 records (the given bytes, else its own) while the mic is held and returns the name. */
	private static byte[] record(WhoCallYouPageSet set, byte[] voice) throws Exception {
		tapRow(rows(set), 4);
		Intent toRec = shadowOf(set).getNextStartedActivityForResult().intent;
		// Type 2 marks a recording made for sending, whereas the receive test's recall opens
		// RecordingPage with type 3.
		assertEquals(2, toRec.getIntExtra("type", -1));
		RecordingPage page = Robolectric.buildActivity(RecordingPage.class, toRec).setup().get();
		View mic = page.findViewById(R.id.recording_page_mic);
		// Pressing and releasing the mic sets a result whose "name" extra holds the recording's
		// file name. The test then fills that file itself.
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent result = shadowOf(page).getResultIntent();
		// What the microphone recorded into the file.
		String name = result.getStringExtra("name");
		// Default content includes the name, for example "voice of " followed by the file name, so
		// each recording's bytes differ.
		byte[] bytes = voice != null ? voice : ("voice of " + name).getBytes("UTF-8");
		Files.write(new File(Environment.getExternalStorageDirectory(), "iCallMe/WhoCallYouRecord/" + name).toPath(), bytes);
		// The result is delivered only after the file holds its bytes, so the page reads the final
		// content.
		shadowOf(set).receiveResult(toRec, shadowOf(page).getResultCode(), result);
		return bytes;
	}

	/** Taps send; the pushes that went out. */
	private List<Intent> send(WhoCallYouPageSet set) {
		// Clears earlier broadcasts so only those from this send are returned.
		shadowOf(app).clearBroadcastIntents();
		set.findViewById(R.id.whocallyou_make_a_call_button).performClick();
		ShadowLooper.idleMainLooper();
		List<Intent> pushes = new ArrayList<Intent>();
		// Keeps only broadcasts with the push action and ignores any others the send produces.
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			if ("galreno.icallme.UPDATE_STATUS".equals(sent.getAction()))
				pushes.add(sent);
		return pushes;
	}

	private static void tapRow(ListView list, int position) {
		// The position is also passed as the row id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static ListView rows(WhoCallYouPageSet set) {
		return (ListView) set.findViewById(R.id.whocallyou_page_set_listview);
	}

	private static String friendsText(WhoCallYouPageSet set) {
		return ((TextView) rows(set).getChildAt(0).findViewById(R.id.list_view_type3_text)).getText().toString();
	}

	private void storeCustomCaller() {
		// Default picture URI names a resource in the app package; it is used wherever the
		// caller's picture must be available.
		storeCustomCaller("android.resource://galreno.icallme/2130837660");
	}

	/** The custom list holds one caller with the picture, stored as MainPage's presets are. */
	private void storeCustomCaller(String picUri) {
		SQLiteDatabase db = new ListDataBaseHelper(app).getWritableDatabase();
		// Binds the picture URI, the name Granny and the number 555. The null first column lets
		// SQLite assign the id.
		db.execSQL("INSERT INTO CustomListTable VALUES(null,?,?,?)",
				new Object[] { picUri, "Granny", "555" });
		db.close();
	}

	/** The UploadPic object the push names. */
	private static ParseObject upload(Intent push) throws Exception {
		String objectId = new JSONObject(push.getStringExtra("com.parse.Data")).getString("objectId");
		ParseObject[] found = new ParseObject[1];
		// The lambda takes the first match and idling runs it; found[0] stays null if the callback
		// never ran.
		new ParseQuery<ParseObject>("UploadPic").whereEqualTo("objectId", objectId)
				.findInBackground((objects, e) -> found[0] = objects.get(0));
		ShadowLooper.idleMainLooper();
		return found[0];
	}

	private long count(String sql) {
		SQLiteDatabase db = new ListDataBaseHelper(app).getReadableDatabase();
		// simpleQueryForLong reads the single value of the first row, so the SQL must be a
		// one-column count.
		long n = db.compileStatement(sql).simpleQueryForLong();
		db.close();
		return n;
	}
}
