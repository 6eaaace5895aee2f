/*
 * Runs as a started service that watches screen on/off and phone-state broadcasts to detect quick
 * repeated power-button presses. Each screen change is timed against the previous one. A gap
 * longer than 0.1 s and at most the wait time raises gate, and any other gap resets it. When gate
 * reaches 2, an IncomeCall activity is started with type 2, provided isInstantCall in the
 * iCallMeData preferences is 1, its default. Phone-state broadcasts set isOnCall from the call
 * state, and while it is nonzero, screen changes are not counted.
 */
package galreno.icallme;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;

public class OnPowerPress extends Service {

	/**
	 * Created and registered in onStart and unregistered in onDestroy.
	 */
	public BroadcastReceiver broadcastReceiver;
	/**
	 * Counts consecutive in-window gaps, so three quick screen changes give two gaps and bring it
	 * to 2.
	 */
	public int gate = 0;
	private double screenOnTime = -1;
	private double screenOffTime = -1;
	private double currentPressTime = 0;
	/**
	 * Time of the last counted screen change in ms; it starts at 0, so the first change after
	 * start gives a huge gap and resets gate.
	 */
	private double previousPressTime = 0;
	public int currentPowerButtonClickSec = -1;
	public int currentPowerButtonClickMin = -1;
	public int currentPowerButtonClickHou = -1;
	public int previousPowerButtonClickSec = -1;
	public int previousPowerButtonClickMin = -1;
	public int previousPowerButtonClickHou = -1;

	/**
	 * Set to 1 while the phone is off-hook and 0 when idle; a ringing state leaves it unchanged.
	 */
	int isOnCall = 0;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind, so the service works only when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		System.out.println("service stop");
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {

		isOnCall = 0;

		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				TelephonyManager telephoneManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				String manufactures = Build.MANUFACTURER;
				manufactures = manufactures.toLowerCase();
				// The longest allowed gap in seconds: makers whose name contains "samsung" or
				// "note" get 2.5 s, and all others get 1.4 s.
				double waitTime = 1.4;
				double minTime = 0.1;
				double denominator = 1000;
				System.out.println("the name is manufactures\n"
						+ manufactures);

				if (manufactures.contains("note")
						|| manufactures.contains("samsung"))
					waitTime = 2.5;

				if (manufactures.contains("xiaomi")) {
					waitTime = 1.4;
				}

				if (intent.getAction().equals("android.intent.action.SCREEN_ON")
						|| intent.getAction().equals(
								"android.intent.action.SCREEN_OFF")) {
					// During a call, the state is rechecked and the method returns before timing,
					// so previousPressTime keeps its value from before the call.
					if (isOnCall != 0) {
						switch (telephoneManager.getCallState()) {

						case TelephonyManager.CALL_STATE_IDLE:
							isOnCall = 0;
							break;

						case TelephonyManager.CALL_STATE_OFFHOOK:
							isOnCall = 1;
							break;

						case TelephonyManager.CALL_STATE_RINGING:

							break;
						}

						return;
					}
					currentPressTime = System.currentTimeMillis();
					System.out.println("sub =  "
							+ (currentPressTime - previousPressTime)
							/ denominator);

					// Milliseconds are divided by 1000 to compare in seconds. Changes at 0 s, 0.8
					// s and 1.6 s give two gaps of 0.8 s, so gate goes to 1 and then 2; a gap of 2
					// s or of 0.05 s resets it to 0.
					if (((currentPressTime - previousPressTime) / denominator) <= waitTime
							&& ((currentPressTime - previousPressTime)
									/ denominator > minTime)) {
						gate++;

						System.out.println("the currentPressTime =  "
								+ currentPressTime);
						System.out.println("the previousPressTime =  "
								+ previousPressTime);
						System.out.println("sub =  "
								+ (currentPressTime - previousPressTime));
						System.out.println("the gate is " + gate);
						// gate returns to 0 whether or not the call is started, so another three
						// quick changes are needed.
						if (gate == 2) {
							if (getSharedPreferences("iCallMeData", 0).getInt(
									"isInstantCall", 1) == 1) {
								System.out.println("make a instant call"
										+ context.toString());

								Bundle bundle = new Bundle();
								bundle.putString(
										"name",
										getResources().getString(
												R.string.private_number));
								bundle.putString("number", getResources()
										.getString(R.string.call_num));
								Intent newintent = new Intent(context,
										IncomeCall.class);
								// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
								// from a receiver context rather than an activity.
								newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								newintent.putExtras(bundle);
								newintent.putExtra("type", 2);
								context.startActivity(newintent);
								gate = 0;
							} else {
								gate = 0;
							}

						}
					} else {
						gate = 0;
						System.out.println("!!!!the gate is " + gate);
					}

					// Updated after every counted change, inside the window or not, so each gap is
					// measured from the change just before.
					previousPressTime = currentPressTime;

				} else {
					// Reached only by PHONE_STATE broadcasts, which update isOnCall without
					// touching the press timing.
					switch (telephoneManager.getCallState()) {
					case TelephonyManager.CALL_STATE_IDLE:
						isOnCall = 0;
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						isOnCall = 1;
						break;
					case TelephonyManager.CALL_STATE_RINGING:

						break;
					}

				}
			}
		};
		// The receiver is registered separately for each action; an exception skips any
		// registrations after it and is only printed.
		try {
			registerReceiver(broadcastReceiver, new IntentFilter(
					Intent.ACTION_SCREEN_OFF));
			registerReceiver(broadcastReceiver, new IntentFilter(
					Intent.ACTION_SCREEN_ON));
			registerReceiver(broadcastReceiver, new IntentFilter(
					"android.intent.action.PHONE_STATE"));
		} catch (Exception e) {
			System.out.println("what the ...........");
			e.printStackTrace();
		}
	}
}
