/*
 * Tests MainPage's first launch: it seeds four callers into CustomListTable once, marks "isFirst",
 * and after its timer shows the main_page3 buttons that start ReminderPageInit and FakeCallPage. A
 * second launch leaves the seeded rows alone. It also walks from FakeCallPage's about button to
 * AboutPage, whose layout sends a mailto intent and whose back button finishes it. launch() is
 * shared with ReminderTest.
 */
package galreno.icallme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Starts MainPage as the launcher does and lets its one-second timer swap in main_page3. The
	 * timer reads the wall clock, so the page is made to have started 1.5 s ago.
	 */
	static MainPage launch() {
		Intent intent = Intent.makeMainActivity(
				new ComponentName(RuntimeEnvironment.getApplication(), MainPage.class));
		MainPage page = Robolectric.buildActivity(MainPage.class, intent).setup().get();
		// startTime is set 1.5 s in the past, so after one second of idling the timer finds more
		// than a second gone and switches the layout.
		ReflectionHelpers.setField(page, "startTime", System.currentTimeMillis() - 1500);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return page;
	}

	@Test
	public void firstLaunchSeedsCallersOnceAndOpensBothPages() {
		MainPage page = launch();

		SQLiteDatabase db = new ListDataBaseHelper(page).getReadableDatabase();
		// Ordering by _ID gives the seeding order that names and pictures list.
		Cursor c = db.rawQuery("select _PICURL, _NAME, _NUMBER from CustomListTable order by _ID", null);
		String[] names = { "wealthy", "lovely", "birdie", "aloha" };
		String[] pictures = { "2130837660", "2130837623", "2130837533", "2130837522" };
		assertEquals(4, c.getCount());
		for (int i = 0; c.moveToNext(); i++) {
			int name = page.getResources().getIdentifier(names[i], "string", page.getPackageName());
			assertEquals(page.getString(name), c.getString(1));
			assertEquals(page.getString(R.string.private_number), c.getString(2));
			// The stored picture is the package's android.resource URI ending in the literal id
			// listed in pictures. The next check confirms that each id resolves to a drawable.
			assertEquals("android.resource://galreno.icallme/" + pictures[i], c.getString(0));
			// the pinned id opens a picture
			assertNotNull(page.getResources().getDrawable(Integer.parseInt(pictures[i])));
		}
		c.close();
		// isFirst is read as a string. Its default of "0" makes the check fail if the flag was
		// never written.
		assertEquals("1", page.getSharedPreferences("iCallMeData", 0).getString("isFirst", "0"));

		// main_page3 shows after the timer, and its buttons open the two pages
		page.findViewById(R.id.main_page_reminder_icon).performClick();
		assertEquals(ReminderPageInit.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.main_page_fake_call_icon).performClick();
		assertEquals(FakeCallPage.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// a second launch seeds nothing more
		launch();
		Cursor again = db.rawQuery("select count(*) from CustomListTable", null);
		again.moveToFirst();
		assertEquals(4, again.getInt(0));
		again.close();
	}

	@Test
	public void aboutButtonOpensAboutPageThatMailsAndCloses() {
		Activity fakeCall = Robolectric.buildActivity(FakeCallPage.class).setup().get();
		fakeCall.findViewById(R.id.include1).findViewById(R.id.action_bar_option1_button).performClick();
		Intent about = shadowOf(fakeCall).getNextStartedActivity();
		assertEquals(AboutPage.class.getName(), about.getComponent().getClassName());

		AboutPage page = Robolectric.buildActivity(AboutPage.class, about).setup().get();
		// Tapping anywhere on the page's layout starts an ACTION_SENDTO intent with a mailto URI
		// and a subject.
		page.findViewById(R.id.about_page_layout).performClick();
		Intent mail = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));

		assertFalse(page.isFinishing());
		View back = page.findViewById(R.id.about_page_include).findViewById(R.id.action_bar_back_button);
		back.performClick();
		assertEquals(true, page.isFinishing());
	}
}
