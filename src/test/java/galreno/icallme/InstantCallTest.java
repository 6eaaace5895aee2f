/*
 * Tests that the OnPowerPress service starts IncomeCall after three screen on/off broadcasts that
 * arrive close enough together, and that InstantCallPage's switch stops it by storing 0 under
 * "isInstantCall". The screenOn field tracks the simulated screen across calls to toggles, so the
 * broadcasts alternate OFF, ON, OFF and so on within a test. The gaps are real sleeps. The allowed
 * window is chosen from Build.MANUFACTURER, which startService sets by reflection before the
 * service is created.
 */
package galreno.icallme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstantCallTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * It starts false, so the first toggle of each test sends SCREEN_OFF.
	 */
	private boolean screenOn;

	private void startService(Intent intent, String maker) {
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
		Robolectric.buildService(OnPowerPress.class, intent).create().startCommand(0, 1);
	}

	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		// Idling the main looper runs the receivers for the broadcast before the next toggle or
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One screen toggle after each wait (ms, real clock). */
	private void toggles(long... gaps) throws InterruptedException {
		for (long gap : gaps) {
			Thread.sleep(gap);
			send(screenOn ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF);
			screenOn = !screenOn;
		}
	}

	private Intent rung() {
		// This consumes the recorded start and returns null when no activity was started since the
		// last call.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void threeTogglesRingUnlessSwitchedOffInInstantCallPage() throws Exception {
		Activity main = Robolectric.buildActivity(MainPage.class).setup().get();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(OnPowerPress.class.getName(), service.getComponent().getClassName());
		startService(service, "HTC");

		// Three toggles spaced 0, 200 and 200 ms fall inside the window, so the call rings.
		toggles(0, 200, 200);
		Intent call = rung();
		assertEquals(IncomeCall.class.getName(), call.getComponent().getClassName());
		// The ring is of type 2 and comes from the private-number caller.
		assertEquals(2, call.getIntExtra("type", 0));
		assertEquals(main.getString(R.string.private_number), call.getStringExtra("name"));
		assertEquals(main.getString(R.string.call_num), call.getStringExtra("number"));
		// the ringing page opens from that intent (Android's part: the built-in clips' lengths)
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		assertTrue(!Robolectric.buildActivity(IncomeCall.class, call).setup().get().isFinishing());

		// FakeCallPage's second action-bar button opens the switch page
		Activity fakeCall = Robolectric.buildActivity(FakeCallPage.class).setup().get();
		fakeCall.findViewById(R.id.include1).findViewById(R.id.action_bar_option2_button).performClick();
		Intent open = shadowOf(fakeCall).getNextStartedActivity();
		assertEquals(InstantCallPage.class.getName(), open.getComponent().getClassName());
		InstantCallPage page = Robolectric.buildActivity(InstantCallPage.class, open).setup().get();

		// English: "the power key" and "ON/OFF switch" are coloured
		for (int i = 0; i < 2; i++) {
			Spanned text = (Spanned) ((TextView) page.findViewById(i == 0 ? R.id.instant_call_page_text1
					: R.id.instant_call_page_text2)).getText();
			ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
			// Both highlighted phrases use the same opaque green, 0xff61a92f.
			assertEquals(0xff61a92f, span.getForegroundColor());
			assertEquals(i == 0 ? "the power key" : "ON/OFF switch",
					text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
		}
		ImageView animation = page.findViewById(R.id.instant_call_page_animation);
		assertTrue(((AnimationDrawable) animation.getDrawable()).isRunning());

		View switchButton = page.findViewById(R.id.instant_call_page_switchButton);
		assertEquals(R.drawable.on, shadowOf(switchButton.getBackground()).getCreatedFromResId());
		switchButton.performClick();
		assertEquals(R.drawable.off, shadowOf(switchButton.getBackground()).getCreatedFromResId());
		// Pressing the switch flips its background from on to off and stores 0 in "iCallMeData".
		// The default of 1 makes a missing key fail this check.
		assertEquals(0, app.getSharedPreferences("iCallMeData", Context.MODE_PRIVATE).getInt("isInstantCall", 1));

		toggles(0, 200, 200);
		// The same three toggles no longer ring once the switch is off.
		assertNull(rung());

		page.findViewById(R.id.instant_call_page_include).findViewById(R.id.action_bar_option1_button).performClick();
		assertEquals(AboutPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void japaneseTakesItsOwnOffsetsInAnyCountry() {
		List<Integer> bounds = new ArrayList<>();
		// The same language is used with two different countries. Equal span bounds show that the
		// highlight offsets are chosen by language alone.
		for (String qualifiers : new String[] {"ja-rJP", "ja-rUS"}) {
			RuntimeEnvironment.setQualifiers(qualifiers);
			InstantCallPage page = Robolectric.buildActivity(InstantCallPage.class).setup().get();
			Spanned text = (Spanned) ((TextView) page.findViewById(R.id.instant_call_page_text1)).getText();
			Object span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
			bounds.addAll(Arrays.asList(text.getSpanStart(span), text.getSpanEnd(span)));
		}
		assertEquals(bounds.subList(0, 2), bounds.subList(2, 4));
	}

	@Test
	public void gapWindowDependsOnMakerAndLongGapStartsOver() throws Exception {
		// 1.6 s is past the usual 1.4 s window: counting starts over from that toggle
		startService(new Intent(app, OnPowerPress.class), "HTC");
		// Trace: toggles at 0 ms and 200 ms count as 1 and 2. The third comes 1600 ms later, past
		// the window, so counting restarts and that toggle counts as 1. The next +200 ms makes 2,
		// and the following +200 ms makes 3, which rings.
		toggles(0, 200, 1600);
		assertNull(rung());
		toggles(200);
		assertNull(rung());
		toggles(200);
		assertNotNull(rung());

		// Samsung (and "note" makers) allow up to 2.5 s
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
		// With the wider window, the 1600 ms gap no longer breaks the run and the call rings.
		toggles(200, 1600);
		assertNotNull(rung());
	}

	@Test
	public void tooQuickDuplicatesAndTogglesDuringCallAreNotCounted() throws Exception {
		startService(new Intent(app, OnPowerPress.class), "HTC");
		// A gap of 0 ms makes the second toggle too quick, so it is not counted. The first three
		// toggles therefore count as two, and one more toggle is needed to ring.
		toggles(0, 0, 200);
		assertNull(rung());
		toggles(200);
		assertNotNull(rung());

		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// The off-hook state is delivered through the phone-state broadcast. While it lasts, even
		// well-spaced toggles never ring.
		send(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		toggles(200, 200, 200);
		assertNull(rung());

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Going back to idle makes three toggles ring again.
		send(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		toggles(0, 200, 200);
		assertNotNull(rung());
	}
}
