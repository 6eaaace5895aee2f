/*
 * Shows a simulated incoming-call screen that rings, can be answered and plays recorded or bundled
 * audio as if it were the caller's voice. onCreate reads the caller details, an integer type and a
 * voice file name from the launching intent, turns the file name into a path chosen by type, takes
 * a partial wake lock, then init measures the device and jumpToCallPage1 starts the ringing page.
 * Answering, by button on HTC layouts or by sliding tab through onTrigger on the others, leads to
 * jumpToCallPage2, which starts a per-second timer on the shared Handler and plays audio through
 * the shared MediaPlayer. For type 0, the played clip is followed by a second raw clip and then
 * online voice recognition. Ending the call sends analytics based on the elapsed minius and
 * seconds, then shows a recall page or a download dialog, or finishes after a delay.
 */
package galreno.icallme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;

import java.io.IOException;

/**
 * Implements SlidingTab.OnTriggerListener so that the sliding-tab handles on the non-HTC ringing
 * layout can answer or decline through onTrigger.
 */
public class IncomeCall extends Activity implements SlidingTab.OnTriggerListener
{
	/**
	 * Caller details copied from the intent extras; onCreate replaces voiceFilePath, which arrives
	 * as a bare file name, with an absolute path on external storage.
	 */
	String name, number, picUri, voiceFilePath;
	/**
	 * After onCreate this is 0, 1 or 3, because type 2 is folded into 0. Other values keep their
	 * value and skip both path branches.
	 */
	int type;

	/**
	 * Set when the in-call page appears; activityTimer measures elapsed time from it.
	 */
	private Long startTime; 
	/**
	 * Shared player: setDuration creates and releases temporary players only to read lengths,
	 * playMedia creates the one that plays, and onStop releases it.
	 */
	private MediaPlayer mediaPlayer; 
	private AudioManager audioManager;
	/**
	 * currentMediaVolume holds the music volume from before setAudioManager forces it to 9, and
	 * onPause restores it. audioMode is 0 for silent, 1 for vibrating and 2 for ringtone, so
	 * handlers stop only the alert that was started.
	 */
	private int currentMediaVolume, audioMode;
	private Vibrator vibrator;
	/**
	 * Only assigned in normal ringer mode, so it is stopped only behind an audioMode == 2 or null
	 * check.
	 */
	private Ringtone rington;
	/**
	 * cellPhoneBrand stays 0 unless the manufacturer matches, in which case it is 1, 2 or 3. Only
	 * 1 selects the HTC layouts; every other value uses the Samsung ones.
	 */
	private	int cellPhoneBrand, screenWidth, screenHeight;
	/**
	 * In milliseconds: the first clip plus the raw change clip, computed only for type 0 and read
	 * by the end-call analytics.
	 */
	long duration;
	/**
	 * Elapsed call time split by activityTimer into whole minutes (minius) and the remaining
	 * seconds; the end-call handlers read both.
	 */
	private long minius;
	private long seconds;
	/**
	 * Tracks the speaker toggle on the non-HTC in-call page so each tap switches routing the other
	 * way.
	 */
	private boolean speakerOn;
	/**
	 * Acquired in onCreate and released in onDestroy, so the CPU keeps running while the screen is
	 * off.
	 */
	private PowerManager.WakeLock wl; 
	/**
	 * Only assigned on non-HTC layouts in jumpToCallPage1; onTrigger is its only other user.
	 */
	private ScreenLocker lockOverlay;
	public boolean forChris = true;
	/**
	 * 1 while ringing and 2 once answered; countDown reads it to decide whether an unanswered call
	 * should be closed.
	 */
	int page = 0;
	/**
	 * Its say_no flag is set when the call ends within 20 seconds, and goDownload reads it to
	 * choose between the dialog and a quiet finish.
	 */
	VoiceRecognizer voiceRecognizer = new VoiceRecognizer(this); 
	
	/**
	 * Counts completion callbacks of the type 0 audio chain: at 0 the change clip plays, at 1
	 * recognition starts, and later callbacks do nothing.
	 */
	private int repeat = 0;
	/**
	 * Created with the activity on the main thread, so activityTimer runs on the UI thread and may
	 * update views.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Closes the activity two seconds after it starts. A Thread can be started only once, which is
	 * why goDownload checks for the NEW state first.
	 */
	private Thread thread = new Thread() 
	{
		@Override
		public void run()
		{
			try 
			{
				sleep(2000);
				IncomeCall.this.finish();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Started when the ringing page appears. After 30 seconds it closes the activity only if page
	 * is still 1, so a call that was answered stays open.
	 */
	private Thread countDown = new Thread() 
	{
		@Override
		public void run()
		{
			try 
			{
				sleep(30000);
				if(page==1)
					IncomeCall.this.finish();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Call timer, re-posted every second. HTC shows it in htc_2_title1; every other maker has the
	 * Samsung layouts and shows it in samsung_2_timer.
	 */
	private Runnable activityTimer = new Runnable()
	{
	
		@Override
		public void run()
		{
			// getCellPhoneBrand yields only 0 to 3, so this check always passes and the runnable
			// keeps re-posting until a removeCallbacks.
			if(cellPhoneBrand==0 || cellPhoneBrand==1 || cellPhoneBrand==2 || cellPhoneBrand==3)
			{
				TextView timer = null;

				if(cellPhoneBrand==1)
				timer = (TextView)findViewById(R.id.htc_2_title1);
				else
					timer = (TextView)findViewById(R.id.samsung_2_timer);
								
				// Example: 75,400 ms gives 75 whole seconds, so minius is 1, seconds is 15 and the
				// text reads "01:15".
				Long spentTime = System.currentTimeMillis() - startTime;
				minius = (spentTime/1000)/60;
				seconds = (spentTime/1000)%60;
					
				// Each part gets a leading zero below 10, so 65 seconds shows as "01:05" rather
				// than "1:5".
				if(seconds<10)
				{
					if (minius<10)
						timer.setText("0"+minius+ ":"+"0"+seconds);
					else
						timer.setText(minius+ ":"+"0"+seconds);
				}
				else
				{
					if (minius<10)
						timer.setText("0"+minius+ ":"+ seconds);
					else
						timer.setText(minius+ ":"+ seconds);
				}

				if(minius == 0)
				{
					long totalSeconds = duration/1000;
				}
				// Schedules the next tick; the end-call handlers and onStop remove it, otherwise
				// it runs for as long as the activity exists.
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Handle 0 answers: it hides and resets the overlay, silences the alert and shows the in-call
	 * page. Handle 1 declines: it silences the alert and finishes. Other handle values are
	 * ignored.
	 */
	@Override
		public void onTrigger(View v, final int whichHandle)
	{

		switch (whichHandle)
		{
			case 0:
				lockOverlay.hide();
				lockOverlay.reset();
				if(audioMode==1) vibrator.cancel();
				if(audioMode==2) rington.stop();
				jumpToCallPage2();
				break;
			case 1:
				if(audioMode==1) vibrator.cancel();
				if(audioMode==2) rington.stop();
				lockOverlay.reset();
				finish();
				break;
			default:
				break;
		}
	}

		@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// These window flags let the ringing page show over the lock screen, turn the display on
		// and keep it on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
				|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON 
				|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		Intent lastIntent = getIntent();
		Bundle bundle = new Bundle();
		// The new Bundle is immediately replaced by the extras. If the intent carries no extras,
		// bundle is null and the getString calls below throw.
		bundle = lastIntent.getExtras();

		name = bundle.getString("name");
		number = bundle.getString("number");
		picUri = bundle.getString("picUri");
		voiceFilePath = bundle.getString("voiceFileName");

		System.out.println("name!!" + name);
		System.out.println("number!!" + number);
		System.out.println("picUri!!" + picUri);
		System.out.println("voiceFileName!!" + voiceFilePath);

		// A missing type extra reads as 0.
		type = lastIntent.getIntExtra("type", 0);
		System.out.println("the type is " + type);
		
		// Must run before any sendData call, because it installs the static tracker that those
		// calls use.
		setGoogleAnalystic();

		// Types 0 and 2 differ only in the analytics sent. Type is then set to 0, so the rest of
		// the class treats them alike.
		if(type==0 || type==2)
		{
			try 
			{
				if(type==0)
				{
					GoogleAnalysis.sendData(1,1,0,0);
				}	
				else
				{
					GoogleAnalysis.sendData(1,3,0,0);
				}		
			}
		
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			type = 0;
			
			// Example: a file name "a.3gp" becomes "<external
			// storage>/iCallMe/FakeCallRecord/a.3gp". A null name leaves the bundled clips in use.
			if(voiceFilePath!=null)
			{
				String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				path = path + "/iCallMe/FakeCallRecord/"+ voiceFilePath ;
				voiceFilePath = path;
				System.out.println("the file path is " + voiceFilePath);
			}
		}
		else if(type==1 || type==3)
		{
			if(type==1)
			{
				GoogleAnalysis.sendData(1,2,0,0);
			}	
			else if(type == 3)
			{
				GoogleAnalysis.sendData(4,2,0,0);
			}
			
			if(voiceFilePath!=null)
			{
				String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				// Type 3 reads from WhoCallYou/Data and type 1 from ReminderRecord.
				if(type==3)
					path = path + "/iCallMe/WhoCallYou/Data/"+ voiceFilePath ;
				else if(type==1)
					path = path + "/iCallMe/ReminderRecord/"+ voiceFilePath ;
				voiceFilePath = path;
				System.out.println("the file path is " + voiceFilePath);
			}
		}

		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE); 
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
		wl.acquire();

		// init has to run before jumpToCallPage1, because the page layouts and setLayoutParams
		// depend on cellPhoneBrand and the screen size.
		init();
		jumpToCallPage1();
	}
	
	/**
	 * Binds EasyTracker to this activity and stores the tracker in the static
	 * GoogleAnalysis.tracker. A sample rate of 100 keeps every hit, and queued hits are dispatched
	 * every 3 seconds.
	 */
	private void setGoogleAnalystic()
	{
		EasyTracker.getInstance().setContext(IncomeCall.this);
    	GoogleAnalysis.tracker = EasyTracker.getTracker(); 				
        GoogleAnalysis.tracker.setSampleRate(100);
        GAServiceManager.getInstance().setDispatchPeriod(3);
	}
	
	private void getCellPhoneBrand()
	{
		String brand = android.os.Build.MANUFACTURER;
		brand = brand.toLowerCase();
		System.out.println("the brans is " + brand);
		// Substring match on the lower-cased manufacturer. The first match wins, and an unmatched
		// maker leaves the field at 0.
		if(brand.contains("htc")) cellPhoneBrand = 1;
		else if(brand.contains("sony")) cellPhoneBrand = 2;
		else if(brand.contains("samsung")) cellPhoneBrand = 3;
	}

	/**
	 * Converts screen fractions into pixel sizes. type selects the left placement: 0 is the left
	 * edge, 1 is flush right, 2 is ratio_margin_x of the width, and other values leave leftMargin
	 * unchanged. Example on a 480x800 screen with (0.6, 0.6, 0.2, 0.04, 2): width 288, height 480,
	 * topMargin 32, leftMargin 96. This needs getScreenSize first; otherwise every size is 0.
	 */
	RelativeLayout.LayoutParams setLayoutParams(double ratio_x, double ratio_y, 
			double ratio_margin_x, double ratio_margin_y, int type)
	{
		RelativeLayout.LayoutParams relativeLayout1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT
				,RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Double.parseDouble(Integer.toString(n)) yields the same value as a plain cast of n to
		// double.
		double temp_width = ratio_x*Double.parseDouble(Integer.toString(screenWidth));
		double temp_height = ratio_y*Double.parseDouble(Integer.toString(screenHeight));
		double temp_margin_y = ratio_margin_y*Double.parseDouble(Integer.toString(screenHeight));
		double temp_margin_x = ratio_margin_x*Double.parseDouble(Integer.toString(screenWidth));

		relativeLayout1.height = (int)temp_height;
		relativeLayout1.width = (int)temp_width;
		relativeLayout1.topMargin = (int)temp_margin_y;
		
		switch(type)
		{
			case 0:
				relativeLayout1.leftMargin = 0;
				break;
			case 1:
				// Right-aligns the view. Example: on a 480-pixel screen with ratio 0.4, the width
				// is 192 and leftMargin is 288.
				relativeLayout1.leftMargin = screenWidth - (int)temp_width;
				break;
			case 2:
				relativeLayout1.leftMargin = (int)temp_margin_x;
				break;
			default:
				break;
		}
		
		
		return relativeLayout1;
	}

	/**
	 * Only for type 0: duration is the first clip, either the recorded file or the bundled clip
	 * for the locale, plus the change clip. Example: 12,000 ms plus 3,000 ms gives 15,000. The
	 * three language branches for a recorded file run the same steps.
	 */
	private void setDuration()
	{
		if(type==0)
		{
			if(voiceFilePath == null)
			{
				if(getLanguage() == 1)
				{
					mediaPlayer = MediaPlayer.create(this, R.raw.ch_ad_0);
					duration = mediaPlayer.getDuration();
					mediaPlayer.release();
					mediaPlayer = MediaPlayer.create(this, R.raw.change);
					duration = duration+mediaPlayer.getDuration();
					System.out.println("the duration is " + duration);
					mediaPlayer.reset();
					mediaPlayer.release();
				}
				else if(getLanguage() == 2)
				{
					mediaPlayer = MediaPlayer.create(this, R.raw.js_ad_0);
					duration = mediaPlayer.getDuration();
					mediaPlayer.release();
					mediaPlayer = MediaPlayer.create(this, R.raw.change);
					duration = duration+mediaPlayer.getDuration();
					System.out.println("the duration is " + duration);
					mediaPlayer.reset();
					mediaPlayer.release();
				}
				else
				{
					mediaPlayer = MediaPlayer.create(this, R.raw.en_ad_0);
					duration = mediaPlayer.getDuration();
					mediaPlayer.release();
					mediaPlayer = MediaPlayer.create(this, R.raw.change);
					duration = duration+mediaPlayer.getDuration();
					System.out.println("the duration is " + duration);
					mediaPlayer.reset();
					mediaPlayer.release();
				}
			}
			else
			{
				if(getLanguage() == 1)
				{
					mediaPlayer = new MediaPlayer();
					try 
					{
						mediaPlayer.setDataSource(voiceFilePath);
						mediaPlayer.prepare();
						duration = mediaPlayer.getDuration();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
					
					mediaPlayer.release();
					mediaPlayer = MediaPlayer.create(this, R.raw.change);
					duration = duration + mediaPlayer.getDuration();
					System.out.println("the duration is " + duration);
					mediaPlayer.reset();
					mediaPlayer.release();
				}
				else if(getLanguage() == 2)
				{
					mediaPlayer = new MediaPlayer();
					try 
					{
						mediaPlayer.setDataSource(voiceFilePath);
						mediaPlayer.prepare();
						duration = mediaPlayer.getDuration();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
					
					mediaPlayer.release();
					mediaPlayer = MediaPlayer.create(this, R.raw.change);
					duration = duration + mediaPlayer.getDuration();
					System.out.println("the duration is " + duration);
					mediaPlayer.reset();
					mediaPlayer.release();
				}
				else
				{
					mediaPlayer = new MediaPlayer();
					try 
					{
						mediaPlayer.setDataSource(voiceFilePath);
						mediaPlayer.prepare();
						duration = mediaPlayer.getDuration();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
					
					mediaPlayer.release();
					mediaPlayer = MediaPlayer.create(this, R.raw.change);
					duration = duration + mediaPlayer.getDuration();
					System.out.println("the duration is " + duration);
					mediaPlayer.reset();
					mediaPlayer.release();
				}

			}
		}
	}


	private void init()
	{
		// setDuration must run here, before jumpToCallPage1 calls playMedia, because both use the
		// mediaPlayer field and this order keeps the measuring players out of the way of the
		// playing one.
		setDuration();
		getCellPhoneBrand();
		getScreenSize();	
	}

	void setAudioManager()
	{
		// Saves the music volume before forcing it to index 9 with no flags, so no volume UI
		// appears. Mode is set to normal while ringing; the in-call page switches it later.
		audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		currentMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,9,0);	
		audioManager.setMode(AudioManager.MODE_NORMAL);	

		switch (audioManager.getRingerMode()) 
		{
			case AudioManager.RINGER_MODE_SILENT:
				audioMode = 0;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
		            vibrator=(Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);     
		            // The pattern alternates off and on times in milliseconds, starting with a
		            // 1000 ms pause: five pairs of 1000 + 1500 last 12.5 seconds. A repeat index
		            // of -1 plays it once.
		            long [] pattern = {1000,1500,1000,1500,1000,1500,1000,1500,1000,1500};
		            vibrator.vibrate(pattern, -1);
		            audioMode = 1;
		            break;
			case AudioManager.RINGER_MODE_NORMAL:
		            // Plays the user's default ringtone, which is stored so that answering,
		            // declining or onStop can stop it.
		            Uri ringon = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);   
		            rington = RingtoneManager.getRingtone(getApplicationContext(), ringon);   
		            rington.play();   
		            audioMode = 2;
		            break;
	        }
	}

	void getScreenSize()
	{
		Display display = getWindowManager().getDefaultDisplay();
		// Pixel size of the default display, read once and used for all layout math.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();	
	}

	private void jumpToCallPage1()
	{
		// page is set before countDown starts so that its 30-second check sees the ringing state;
		// countDown can be started only once.
		page = 1;
		countDown.start();
		setAudioManager();


		// HTC layouts answer and decline with buttons. The others use the ScreenLocker overlay,
		// which drives onTrigger.
		if(cellPhoneBrand==1) setContentView(R.layout.income_call_hct_1);
		else  setContentView(R.layout.income_call_samsung_1);

		if(cellPhoneBrand==1)
		{
			TextView name_text_view = (TextView)findViewById(R.id.htc_1_name);
			name_text_view.setText(name);
			name_text_view.setTextSize(30);
			TextView number_text_view = (TextView)findViewById(R.id.htc_1_number);
			number_text_view.setText(number);
			number_text_view.setTextSize(25);

			Button decline = (Button) findViewById (R.id.htc_1_decline);
			decline.setOnClickListener (new OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{				
					if(audioMode==1) vibrator.cancel();
					if(audioMode==2) rington.stop();
					finish();
				}
			});


			Button answer = (Button) findViewById (R.id.htc_1_answer);
			answer.setOnClickListener (new OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{				
					if(audioMode==1) vibrator.cancel();
					if(audioMode==2) rington.stop();
					jumpToCallPage2();			
				}
			});

			ImageView photo = (ImageView)findViewById(R.id.htc_1_imageView);
			if(picUri!=null)
			{
				photo.setImageURI(Uri.parse(picUri));
				// The photo takes 60% of the screen width and height, with a 20% left margin and a
				// 4% top margin.
				RelativeLayout.LayoutParams relativeLayout = setLayoutParams(0.6, 0.6, 0.2, 0.04, 2);
				photo.setLayoutParams(relativeLayout);
			}
		}
		else
		{
			lockOverlay = (ScreenLocker)findViewById(R.id.lockerOverlay);
			lockOverlay.setActivity(this, this);
			TextView name_text_view = (TextView)findViewById(R.id.samsung_1_name);
			TextView number_text_view = (TextView)findViewById(R.id.samsung_1_phone);

			name_text_view.setText(name);
			name_text_view.setTextSize(30);

			// measure(0, 0) measures the text unconstrained. The left margin is then 0.49 of the
			// leftover width, which places the name near the centre. Example: on a 480x800 screen
			// with a 200-pixel name, leftMargin is 137 and topMargin is 300.
			name_text_view.measure(0, 0);

			RelativeLayout.LayoutParams relativeLayout1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT
					,RelativeLayout.LayoutParams.WRAP_CONTENT);

			relativeLayout1.topMargin = (int)(0.375*Double.parseDouble(Integer.toString(screenHeight)));
			relativeLayout1.leftMargin = (int)(0.49*Double.parseDouble(Integer.toString(screenWidth-name_text_view.getMeasuredWidth())));

			name_text_view.setLayoutParams(relativeLayout1);

			number_text_view.setText(number);
			number_text_view.setTextSize(25);

		}
	}

	private void jumpToCallPage2()
	{
		// Setting page to 2 stops countDown from closing the answered call.
		page = 2;
		if(cellPhoneBrand==1) setContentView(R.layout.income_call_hct_2);
		else  setContentView(R.layout.income_call_samsung_2);


		if(cellPhoneBrand==1)
		{
			TextView name_text_view = (TextView)findViewById(R.id.htc_2_name);
			name_text_view.setText(name);
			name_text_view.setTextSize(30);

			TextView number_text_view = (TextView)findViewById(R.id.htc_2_number);
			number_text_view.setText(number);
			number_text_view.setTextSize(25);

			Button end_call = (Button) findViewById (R.id.htc_2_end_call);
			end_call.setOnClickListener (new OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{			
					// Stops playback and the timer first, so minius and seconds keep the values
					// from the final tick.
					if(mediaPlayer!=null) 
					{
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
					handler.removeCallbacks(activityTimer);
					
					// Types 1 and 3 send nothing. An ending within 20 seconds marks say_no and
					// sends the seconds. A call longer than the clip sends the clip length in
					// seconds instead. Example: with a 15,000 ms duration, a 1:30 call gives 90 >
					// 15, so 15 is sent.
					if(type==1|| type==3) {}
					else if(minius == 0 && seconds<=20) 
					{
						// With say_no set, goDownload skips the dialog and finishes the activity
						// after the two-second thread.
						voiceRecognizer.say_no = true;
						GoogleAnalysis.sendData(2,1,0,seconds);
					}		
					else if(minius*60+seconds> duration/1000) 
					{
						GoogleAnalysis.sendData(2,2,1,duration/1000);
						System.out.println("the tme is1 " + duration/1000);
					}
					else
					{
						GoogleAnalysis.sendData(2,2,1,seconds);
						System.out.println("the tme is1 " + seconds);
					}
					
					// Type 3 shows the recall page, where recall opens RecordingPage with type 3
					// and closes this screen, and cancel just closes it. Other types go to
					// goDownload.
					if(type==3)
					{
						setContentView(R.layout.recall_page);
						ImageView photo = (ImageView)findViewById(R.id.recall_page_photo);	
						if(picUri!=null)
						{
							photo.setImageURI(Uri.parse(picUri));
							RelativeLayout.LayoutParams relativeLayout = setLayoutParams(0.4, 0.4, 0.3, 0.001, 2);
							photo.setLayoutParams(relativeLayout);
						}

						TextView name = (TextView)findViewById(R.id.recall_page_name);
						name.setText(IncomeCall.this.name);
						name.setTextSize(30);
						name.measure(0, 0);
						RelativeLayout.LayoutParams relativeLayout1 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT
								,RelativeLayout.LayoutParams.WRAP_CONTENT);

						relativeLayout1.topMargin = (int)(0.375*Double.parseDouble(Integer.toString(screenHeight)));
						relativeLayout1.leftMargin =(int)(0.49*Double.parseDouble(Integer.toString(screenWidth-name.getMeasuredWidth())));

						name.setLayoutParams(relativeLayout1);

						ImageView recall = (ImageView)findViewById(R.id.recall_page_recall);
						recall.setOnClickListener(new OnClickListener()
						{
							public void onClick(View arg0)
							{
								Intent intent = new Intent(IncomeCall.this, RecordingPage.class);
								intent.putExtra("type",3);
								startActivity(intent);
								IncomeCall.this.finish();
							}
						});

						ImageView cancel = (ImageView)findViewById(R.id.recall_page_cancel);
						cancel.setOnClickListener(new OnClickListener()
						{
							public void onClick(View arg0)
							{
								IncomeCall.this.finish();
							}
						});
					}
					else
					{
						goDownload();
					}
				}
			});

			ImageView img = (ImageView)findViewById(R.id.htc_2_imageView);
			if(picUri!=null)
			{
				img.setImageURI(Uri.parse(picUri));
				RelativeLayout.LayoutParams relativeLayout = setLayoutParams(0.6, 0.6, 0.2, 0.04, 2);
				img.setLayoutParams(relativeLayout);
			}

			// startTime is set just before the first post, 1000 ms later, so the first tick shows
			// about 00:01.
			startTime = System.currentTimeMillis(); 
			handler.removeCallbacks(activityTimer); 
			handler.postDelayed(activityTimer, 1000); 

			// In-call mode with the speakerphone off and Bluetooth SCO requested routes playback
			// like a phone call. The mode is set before playMedia starts playing.
			audioManager.setMode(AudioManager.MODE_IN_CALL); 
			audioManager.setSpeakerphoneOn(false); 
			audioManager.setBluetoothScoOn(true); 
			playMedia();	
		}
		else
		{
			ImageView samsung_2_photo = (ImageView)findViewById(R.id.samsung_2_photo);	
			if(picUri!=null)
			{
				samsung_2_photo.setImageURI(Uri.parse(picUri));
				RelativeLayout.LayoutParams relativeLayout = setLayoutParams(0.4, 0.4, 0.3, 0.001, 2);
				samsung_2_photo.setLayoutParams(relativeLayout);
			}
			TextView name = (TextView)findViewById(R.id.samsung_2_name);
			name.setText(this.name);
			name.setTextSize(30);

			name.measure(0, 0);
			RelativeLayout.LayoutParams relativeLayout1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT
					,RelativeLayout.LayoutParams.WRAP_CONTENT);

			relativeLayout1.topMargin = (int)(0.375*Double.parseDouble(Integer.toString(screenHeight)));
			relativeLayout1.leftMargin = (int)(0.49*Double.parseDouble(Integer.toString(screenWidth-name.getMeasuredWidth())));
			name.setLayoutParams(relativeLayout1);

			TextView phone = (TextView)findViewById(R.id.samsung_2_phone);
			phone.setText(this.number);
			phone.setTextSize(25);

			TextView timer = (TextView)findViewById(R.id.samsung_2_timer);
			timer.setTextSize(25);

			startTime = System.currentTimeMillis(); 
			handler.removeCallbacks(activityTimer); 
			handler.postDelayed(activityTimer, 1000); 
			audioManager.setMode(AudioManager.MODE_IN_CALL); 
			audioManager.setSpeakerphoneOn(false); 
			audioManager.setBluetoothScoOn(true); 
			speakerOn = false;

			Button end_all = (Button) findViewById (R.id.samsung_2_exit);
			Button speaker_on_off = (Button) findViewById (R.id.samsung_2_speaker);
			end_all.setVisibility(View.VISIBLE);
			end_all.setBackgroundColor(Color.TRANSPARENT);
			speaker_on_off.setBackgroundColor(Color.TRANSPARENT);
			
			// The end button is right-aligned at 40% by 20% of the screen, 60% down. The speaker
			// button is 28.5% by 12%, at 3.5% from the left and 81.5% down.
			end_all.setLayoutParams(setLayoutParams(0.4,0.2,0.0,0.6,1));
			speaker_on_off.setLayoutParams(setLayoutParams(0.285,0.12,0.035,0.815,2));


			speaker_on_off.setOnClickListener (new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Switches between normal mode on the speaker and in-call mode on the earpiece
					// or Bluetooth, mirroring the routing set when the page opened.
					if(speakerOn==false) 
					{
						speakerOn = true;
						audioManager.setMode(AudioManager.MODE_NORMAL); 
						audioManager.setSpeakerphoneOn(true); 
						audioManager.setBluetoothScoOn(false); 
					}
					else 
					{
						speakerOn = false;
						audioManager.setMode(AudioManager.MODE_IN_CALL); 
						audioManager.setSpeakerphoneOn(false); 
						audioManager.setBluetoothScoOn(true); 
					}
				}
			});

			end_all.setOnClickListener (new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if(mediaPlayer!=null) 
					{
						mediaPlayer.stop();
						mediaPlayer.release();
					}
					
					handler.removeCallbacks(activityTimer);

					// Same analytics rules as the HTC end button; this layout then continues to
					// jumpToCallPage3.
					if(type==1|| type==3) {}
					else if(minius == 0 && seconds<=20) 
					{
						voiceRecognizer.say_no = true;
						GoogleAnalysis.sendData(2,1,0,seconds);
					}		
					else if(minius*60+seconds> duration/1000) 
					{
						GoogleAnalysis.sendData(2,2,1,duration/1000);
						System.out.println("the tme is1 " + duration/1000);
					}
					else
					{
						GoogleAnalysis.sendData(2,2,1,seconds);
						System.out.println("the tme is1 " + seconds);
					}
					jumpToCallPage3();
				}
			});

			playMedia();
		}

	}

	private void playMedia()
	{
		// For type 0, plays the first clip and chains the rest through the completion listener.
		// For other types, plays only the recorded file if there is one, with no listener.
		if(type==0)
		{
			if(voiceFilePath == null)
			{
				// Any earlier player is released before a new one is created, so only one player
				// holds the audio at a time.
				if(mediaPlayer !=null)
				{
					mediaPlayer.release();
					mediaPlayer = null;
				}

				if(getLanguage() == 1)
					mediaPlayer =MediaPlayer.create(this, R.raw.ch_ad_0);
				else if(getLanguage() == 2)
					mediaPlayer =MediaPlayer.create(this, R.raw.js_ad_0);
				else
					mediaPlayer =MediaPlayer.create(this, R.raw.en_ad_0);

				mediaPlayer.start();

				mediaPlayer.setOnCompletionListener(new OnCompletionListener() 
				{
					public void onCompletion(MediaPlayer arg0) 
					{
						// The first completion reuses the same player: reset returns it to idle so
						// it can take a new data source, then the change clip plays. The second
						// completion starts online recognition.
						if(repeat==0) 
						{	
							try
							{	
								AssetFileDescriptor afd;

								if(getLanguage() == 1)
								{
									afd = getResources().openRawResourceFd(R.raw.change);
								}
								else if(getLanguage() == 2)
								{
									afd = getResources().openRawResourceFd(R.raw.change);
								}
								else
								{
									afd = getResources().openRawResourceFd(R.raw.change);
								}
								mediaPlayer.reset();
								// Raw resources are stored inside the package file, so the offset
								// and declared length limit playback to the resource's own bytes.
								mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),    afd.getDeclaredLength());
								mediaPlayer.prepare();
								mediaPlayer.start();
								repeat++;
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}		
						}
						else if(repeat == 1)
						{
							System.out.println("GOGOGOGOGOGOGOG" + seconds);
							voiceRecognizer.googleVoiceRecognizerOnline();
							repeat++; 
						}
					}
				});
			}
			else
			{
				mediaPlayer = new MediaPlayer();
				try 
				{
					mediaPlayer.setDataSource(voiceFilePath);
					mediaPlayer.prepare();
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(new OnCompletionListener() 
					{
						public void onCompletion(MediaPlayer arg0) 
						{
							if(repeat==0) 
							{
								try
								{
									AssetFileDescriptor afd;

									if(getLanguage() == 1)
									{
										afd = getResources().openRawResourceFd(R.raw.change);
									}
									else if(getLanguage() == 2)
									{
										afd = getResources().openRawResourceFd(R.raw.change);
									}
									else
									{
										afd = getResources().openRawResourceFd(R.raw.change);
									}
									mediaPlayer.reset();
									mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),    afd.getDeclaredLength());
									mediaPlayer.prepare();
									mediaPlayer.start();
									repeat++;
								} 
								catch (IOException e) 
								{
									e.printStackTrace();
								}		
							}
							else if(repeat == 1)
							{
								System.out.println("GOGOGOGOGOGOGOG" + seconds);
								voiceRecognizer.googleVoiceRecognizerOnline();
								repeat++; 
							}
						}
					});
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			// Types 1 and 3 without a recorded file play nothing, while the timer still runs.
			if(voiceFilePath!=null)
			{
				mediaPlayer = new MediaPlayer();
				try 
				{
					mediaPlayer.setDataSource(voiceFilePath);
					mediaPlayer.prepare();
					mediaPlayer.start();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}

	public void jumpToCallPage3()
	{
		// Only reached from the non-HTC end button. Type 3 shows the recall page; other types show
		// the ended-call summary.
		if(cellPhoneBrand!=1)
		{
			if(type==3)
			{
				setContentView(R.layout.recall_page);

				ImageView photo = (ImageView)findViewById(R.id.recall_page_photo);	
				if(picUri!=null)
				{
					photo.setImageURI(Uri.parse(picUri));
					RelativeLayout.LayoutParams relativeLayout = setLayoutParams(0.4, 0.4, 0.3, 0.001, 2);
					photo.setLayoutParams(relativeLayout);
				}

				TextView name = (TextView)findViewById(R.id.recall_page_name);
				name.setText(this.name);
				name.setTextSize(30);

				name.measure(0, 0);

				RelativeLayout.LayoutParams relativeLayout1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT
						,RelativeLayout.LayoutParams.WRAP_CONTENT);

				relativeLayout1.topMargin = (int)(0.375*Double.parseDouble(Integer.toString(screenHeight)));
				relativeLayout1.leftMargin = (int)(0.49*Double.parseDouble(Integer.toString(screenWidth-name.getMeasuredWidth())));

				name.setLayoutParams(relativeLayout1);


				ImageView recall = (ImageView)findViewById(R.id.recall_page_recall);
				recall.setOnClickListener(new OnClickListener()
				{
					public void onClick(View arg0)
					{
						Intent intent = new Intent(IncomeCall.this, RecordingPage.class);
						intent.putExtra("type",3);
						startActivity(intent);
						IncomeCall.this.finish();
					}
				});

				ImageView cancel = (ImageView)findViewById(R.id.recall_page_cancel);
				cancel.setOnClickListener(new OnClickListener()
				{
					public void onClick(View arg0)
					{
						IncomeCall.this.finish();
					}
				});
			}
			else
			{
				setContentView(R.layout.income_call_samsung_3);

				ImageView samsung_3_photo = (ImageView)findViewById(R.id.samsung_3_photo);	

				if(picUri!=null)
				{
					samsung_3_photo.setImageURI(Uri.parse(picUri));
					RelativeLayout.LayoutParams relativeLayout = setLayoutParams(0.4, 0.4, 0.3, 0.001, 2);
					samsung_3_photo.setLayoutParams(relativeLayout);
				}

				TextView samsung_3_name = (TextView)findViewById(R.id.samsung_3_name);	
				samsung_3_name.setText(name);
				samsung_3_name.setTextSize(30);

				samsung_3_name.measure(0, 0);

				RelativeLayout.LayoutParams relativeLayout1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT
						,RelativeLayout.LayoutParams.WRAP_CONTENT);

				relativeLayout1.topMargin = (int)(0.375*Double.parseDouble(Integer.toString(screenHeight)));
				relativeLayout1.leftMargin = (int)(0.49*Double.parseDouble(Integer.toString(screenWidth-samsung_3_name.getMeasuredWidth())));
				samsung_3_name.setLayoutParams(relativeLayout1);

				TextView samsung_3_phone = (TextView)findViewById(R.id.samsung_3_phone);	
				samsung_3_phone.setText(number);
				samsung_3_phone.setTextSize(25);
				// Type 0 goes through goDownload. Types 1 and 3 close after the two-second thread.
				if(type==0)
				{
					goDownload();
				}
				else
					thread.start();
			}
		}
	}

	private void goDownload()
	{
		// If the call lasted beyond 20 seconds, a dialog is shown. Yes opens a web page or a store
		// listing, depending on the public boolean flag, and finishes; cancel just finishes.
		// Otherwise the delayed-finish thread starts, but only if it has never been started,
		// because starting it twice throws IllegalThreadStateException.
		if(voiceRecognizer.say_no==false)
		{
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.download2))
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					try
					{
						if(forChris)
						{
							String url = "http://www.appvendor.example/";
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						}
						else
						{
							Uri uri = Uri.parse("market://details?id=gogolook.callgogolook2");
							Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
							goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivityForResult(goToMarket,100); 
						}
					}
					catch(ActivityNotFoundException e)
					{
						System.out.println("google play+++++++++++++++++");
					}
					finish();
				}
			})
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					finish();
				}
			})
			.show();
		}
		else if(thread.getState()==Thread.State.NEW)
		{
			thread.start();
		}

	}

	// 1 = Chinese, 2 = Japanese, 3 = any other language
	private int getLanguage()
	{
		String country = getResources().getConfiguration().locale.getCountry();
		String language = this.getResources().getConfiguration().locale.getLanguage();

		System.out.println("Language is " + language);
		System.out.println("Country is " + country);

		// Examples: zh_TW gives 1, en_TW gives 3, ja_JP gives 2 and en_JP gives 2. A Japanese
		// language setting with country CN gives 1, because the first test is checked first.
		if(!language.equals("en") && (country.equals("CN") || country.equals("TW")))	return 1;
		else if(language.equals("ja") || country.equals("JP"))	return 2;
		else return 3;
	}

	protected void onPause() 
	{
		super.onPause();
		System.out.println("IncomeCall activity onPause\n");
		// Restores the volume saved in setAudioManager; onResume forces it back to 9 if the page
		// returns.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMediaVolume, 0);
	}

	/**
	 * Releases the player, timer, alert and recognizer, then finishes, so leaving the screen
	 * always ends the call.
	 */
	protected void onStop() 
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		handler.removeCallbacks(activityTimer); 
		System.out.println("IncomeCall activity onStop\n");
		if(rington!=null) rington.stop();
		if(mediaPlayer != null) 
		{
			mediaPlayer.release(); 
			mediaPlayer = null;
		}
		if(vibrator!=null) vibrator.cancel();
		if(voiceRecognizer!= null)
		{
			voiceRecognizer.recognizer.stopListening();
			voiceRecognizer.recognizer.cancel();
			voiceRecognizer.recognizer.destroy();
		}
		finish();
	}

	protected void onDestroy() 
	{
		super.onDestroy();
		System.out.println("IncomeCall activity onDestroy\n");
		// Releases the wake lock from onCreate and returns audio routing to normal mode without
		// Bluetooth SCO.
		wl.release();
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setBluetoothScoOn(false);
	}

	protected void onRestart() 
	{
		super.onRestart();
		System.out.println("IncomeCall activity onRestart\n");
	}

	protected void onStart() 
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		System.out.println("IncomeCall activity onStart\n");
	}

	protected void onResume() 
	{
		super.onResume();
		System.out.println("IncomeCall activity onResume\n");
		// setAudioManager has already set audioManager during onCreate, so it is non-null here on
		// the first resume.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,9,0);
	}
}
