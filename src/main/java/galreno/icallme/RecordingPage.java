/*
 * Records a voice clip while the microphone button is held and saves it as an AMR 3GP file under
 * an external-storage folder chosen by the "type" intent extra, named by a yyyyMMddHHmmss
 * timestamp. A press starts the recorder, a 300 ms poll that feeds the level view, and a
 * one-second timer that stops recording at 20 seconds. On release the recorder stops. For type 3
 * the page then uploads a scaled profile photo and the clip to Parse and sends a push; for other
 * types it returns the file name as the activity result. The music stream volume is raised in init
 * and restored in onPause, which also releases the recorder, and onStop finishes the activity.
 */
package galreno.icallme;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordingPage extends Activity {

	
	
	// for recorder
	private MediaRecorder mediaRecorder = null ;
	private MediaPlayer mediaPlayer = null;
	private AudioManager audioManager;
	/**
	 * Music stream volume read in init before it is forced to 11; onPause writes it back.
	 */
	private int currentMediaVolume;              //current volume for music
	private boolean isRecording = false;
	public LinearLayout itembackground = null;
	public ImageView check = null;
	/**
	 * Becomes 1 only after mediaRecorder.start() succeeds and drops to 0 when stop() throws. While
	 * it is 0, the touch release handler returns without sending or returning anything.
	 */
	private int isRecord= 0;

	// for pic and Rec
	private Uri recUri =null;
	/**
	 * JPEG bytes of the scaled profile photo built for the upload.
	 */
	private byte[] picByte =null;
	/**
	 * Whole content of the recording file read for the upload; it keeps its earlier value when
	 * reName is null.
	 */
	private byte[] recByte =null;
	/**
	 * Upload names share one 14-digit timestamp stem, so the photo and clip sent together differ
	 * only by .jpg and .3gp.
	 */
	private String PicName;
	private String RecName;
	// name of the last recording, without ".3gp"
	private String reName;
	/**
	 * Set to 1 on each mic release. While it is 0, both upload paths show a warning toast instead
	 * of uploading.
	 */
	private int isRecode=0;

	/**
	 * Wall-clock milliseconds at recorder start; updateTimer subtracts it to get the elapsed time.
	 */
	private Long startTime;  
	private RecordingPageAdapter recordingPageAdapter;
	private String facebookId;
	/**
	 * Mode taken from the intent. Values 0 to 3 pick the storage folder, and 3 also makes the
	 * release upload instead of returning a result.
	 */
	int type;
	/**
	 * Starts with a slash and is appended to the external storage root in startRecording and
	 * getView.
	 */
	private String filePath;
	private int flag;

	// other
	private Uri picUri=null;
	private DownloadManager downloadManager=null;
	/**
	 * Set to 1 once an upload has begun, so the Done button ignores later taps.
	 */
	private int isOnClick =0;
	/**
	 * Reset on each press and incremented by the poll task.
	 */
	private int mTickCount = 0;
	private SoundLevelView mDisplay;
	/**
	 * Main-thread handler for the level poll; the timer has its own handler, so each can be
	 * cancelled separately.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Reposts itself every 300 ms from the press until removeCallbacks runs on release or in
	 * onPause. getMaxAmplitude gives the peak since the previous call, so each tick shows the
	 * loudest sample of the last interval. After the 20-second limit releases the recorder, the
	 * poll keeps running and feeds 0 until the finger lifts.
	 */
	private Runnable mPollTask = new Runnable(){
		public void run(){
			double amp;
			if(mediaRecorder != null){
				amp = mediaRecorder.getMaxAmplitude();
			}
			else{
				amp = 0;
			}
			mTickCount++;
			mDisplay.setLevel((int)amp, 5);
			mHandler.postDelayed(mPollTask, 300);
		}	
	};
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Mode 0 opens the app's private preferences; the id falls back to "0000" when the key is
		// absent.
		SharedPreferences settings = getSharedPreferences("iCallMeData" , 0);
		facebookId = settings.getString("facebookId", "0000");

		Intent i = getIntent();
		type = i.getIntExtra("type", 0);
		// Type 0 and type 1 each get their own folder, and types 2 and 3 share one; any other
		// value leaves filePath null.
		if(type == 0){
			filePath = "/iCallMe/FakeCallRecord";
		}else if(type==1){
			filePath = "/iCallMe/ReminderRecord";
		}else if(type == 3 || type ==2){
			filePath = "/iCallMe/WhoCallYouRecord";
		}


		// Both branches set the same layout, so the view lookups in init work for every type.
		if(type != 3){
			setContentView(R.layout.recording_page);
		}else if(type ==3){
			setContentView(R.layout.recording_page);
		}


		// init must run after setContentView, because every step in it looks up views.
		init();
	}

	/**
	 * Points EasyTracker at this activity, stores its tracker in the static
	 * GoogleAnalysis.tracker, samples every hit and dispatches every 3 seconds.
	 */
	private void setGoogleAnalystic(){

		EasyTracker.getInstance().setContext(this);
		GoogleAnalysis.tracker = EasyTracker.getTracker();
		GoogleAnalysis.tracker.setSampleRate(100);
		GAServiceManager.getInstance().setDispatchPeriod(3);

	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("IncomeCall activity onPause\n");
		// Restores the volume saved in init; this runs on every pause, including the one before
		// finish.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMediaVolume, 0);
		System.out.println("RecordingPage onPause\n");
		if (mHandler != null) {
		      mHandler.removeCallbacks(mPollTask);
		}
		// A recording cut off by a pause is released without stop(), and the timer and mic image
		// are reset; the onStop that follows then finishes the activity.
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
			handler.removeCallbacks(updateTimer);
			isRecording = false;
			ImageButton micImage = (ImageButton) findViewById(R.id.recording_page_mic);
			micImage.setImageResource(R.drawable.recording_page_mic);
			
			
		}
		if(mediaPlayer !=null){
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}
	
	
	@Override
	protected void onStop() {
		// Finishing here means the page never outlives leaving the foreground; for example,
		// opening AboutPage from the action bar ends it.
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		System.out.println("RecordingPage onPause\n");
		finish();
	}

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("RecordingPage onDestroy\n");

	}
	
	

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {

		super.onRestart();
		System.out.println("RecordingPage onRestart\n");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so analytics sees one start and stop per visible
		// period.
		EasyTracker.getInstance().activityStart(this);
		System.out.println("RecordingPage onStart\n");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("RecordingPage onResume\n");
	}

	/**
	 * Initial <br>
	 * 包括:找到介面上元件的位置和加上 listener
	 */
	private void init(){
		setGoogleAnalystic();
      
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Saves the user's music volume, then forces index 11 while the page is open; onPause puts
		// the saved value back.
		currentMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 11, 0);
		
		// Order matters only for mDisplay. setDisplayArea binds it and the poll started by
		// setRecording's listener reads it, which works because polling starts only on a touch
		// after init returns.
		setRecording();

		// for ActionBar
		setActionBar();

		// display area
		setDisplayArea();
		
		if(type==3){
			
		}
		
		
	}

	/**
	 * 回應別人的來電:把照片與錄音檔上傳到 Parse
	 */
	void reCall(){
		// PicName and RecName share one yyyyMMddHHmmss stem, giving 14 digits plus .jpg or .3gp.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss") ;
		Date d1 = new Date();
		String time = dateFormat.format(d1);
		PicName = time +".jpg";
		RecName = time +".3gp";
		System.out.println("the Pic Name = "+PicName);
		System.out.println("the Rec Name = "+RecName);


		// isRecode is 0 until the mic has been released once; when called from setRecording, it is
		// already 1.
		if(isRecode==0){
			Toast.makeText(RecordingPage.this, "尚未選擇錄音", Toast.LENGTH_SHORT).show();
		}else{
			final String image_value =   "http://graph.facebook.com/"+ facebookId + "/picture?type=large";
			Uri image_uri = Uri.parse( image_value );
			System.out.println("image_uri=" + image_uri);

			// Marks the upload as started, which the Done button's guard in
			// setWhoCallYouRecordingPage checks.
			isOnClick=1;

			// A profile photo saved on external storage is used when present.
			File file = new File(Environment.getExternalStorageDirectory() + "/iCallMe/WhoCallYou/Data/myFacebookPhoto.jpg");
			if(!file.exists()){
				// When no saved profile photo exists, a bundled resource is uploaded instead.
				picUri = Uri.parse("android.resource://galreno.icallme/" + R.drawable.recall_own_default);
			}else{
				picUri = Uri.fromFile(file);
			}
			System.out.println("after downloadmanager done !!" + picUri);

			ContentResolver cr = getContentResolver();
			BitmapFactory.Options o1 = new BitmapFactory.Options();
			// The first pass reads only the dimensions, no pixels, to choose a sample size.
			o1.inJustDecodeBounds = true;

			try {
				InputStream in = cr.openInputStream(picUri);
				BitmapFactory.decodeStream(in, null, o1);
				in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			int size = 1;


			// Doubles the sample size while halving once more would keep both sides at least 100
			// px. For 800x600, size 1 tests 400 and 300, so it doubles; size 2 tests 200 and 150,
			// so it doubles again; size 4 tests 100 and 75 and stops, decoding 200x150. If the
			// bounds were not read, width and height are not positive and size stays 1.
			while (o1.outWidth / size / 2 >= 100
					&& o1.outHeight / size / 2 >= 100) {
				size *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = size;

			Bitmap mybitmap = null ;

			try {
				// A second stream is opened because the first was consumed and closed by the
				// bounds pass.
				InputStream in = cr.openInputStream(picUri);
				mybitmap = BitmapFactory.decodeStream(in, null, o2);
				in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// a photo that cannot be read is replaced by the bundled one
			if (mybitmap == null)
				mybitmap = BitmapFactory.decodeResource(getResources(), R.drawable.recall_own_default);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			// Encoded as JPEG at quality 80; these bytes become the photo ParseFile.
			mybitmap.compress(CompressFormat.JPEG, 80, stream);

			picByte = stream.toByteArray();
			ParseFile picFile = new ParseFile(PicName,picByte);
			// This save starts in the background and is not waited on before the object is built.
			picFile.saveInBackground();	
			// reName holds only the stamp set by startRecording; appending changes the field
			// itself, which then holds the full file name.
			if (reName !=null){
				reName = reName + ".3gp";
			
			
			System.out.println("googogogogogogogoggo");
			
			// The clip is read from WhoCallYouRecord, the folder startRecording uses for types 2
			// and 3.
			recUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() +  "/iCallMe/WhoCallYouRecord/" + reName));
			System.out.println("recUri="+recUri);

			InputStream inputStream = null;

			try {
				inputStream = getContentResolver().openInputStream(recUri);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

			recByte =null;
			try {
				// The buffer is sized from available() when the stream is opened, and each read
				// refills it from index 0 until end of stream, or at once for an empty file.
				recByte = new byte[inputStream.available()];
				int rec = 0;
				while ((rec = inputStream.read(recByte)) > 0) {

				}
				inputStream.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			}

			// When reName is null, the block above is skipped and recByte keeps whatever value the
			// field already held.
			final ParseFile recFile = new ParseFile(RecName,recByte);
			recFile.saveInBackground();
			
			// One UploadPic row ties the photo, clip and sender to the recipient id held in
			// PageData.sendByWhoId.
			final ParseObject uploadPic = new ParseObject("UploadPic");
			uploadPic.put("sendToWhoId",PageData.sendByWhoId);

			//get date and set it into parrse
			SimpleDateFormat sdf = new SimpleDateFormat("EEE,MM,dd,yyyy"); 
			// The date is formatted as weekday,month,day,year and the time as hours:minutes, both
			// from the device clock in the default locale.
			String eventDate = sdf.format(new Date());
			uploadPic.put("eventDate", eventDate);
			sdf = new SimpleDateFormat("HH:mm"); 
			String eventTime = sdf.format(new Date());
			uploadPic.put("eventTime", eventTime);

			SharedPreferences settings = getSharedPreferences("iCallMeData" , 0);
			uploadPic.put("fakeName",settings.getString("facebookName",  "null"));
			uploadPic.put("fakeNumber", "PrivateNumber");

			uploadPic.put("PicName", PicName);
			uploadPic.put("PicFile", picFile);
			uploadPic.put("RecName", RecName);
			uploadPic.put("RecFile", recFile);
			uploadPic.put("sendByWhoId", facebookId);
			uploadPic.put("sendByWhoName",settings.getString("facebookName",  "null"));
			// The callback runs after the save ends; only then does the row have an objectId, so
			// the push is built inside it.
			uploadPic.saveInBackground(new SaveCallback() {
				public void done(ParseException e) {
					if (e == null) {
         				String objectId = uploadPic.getObjectId();
           				try {
       				     ParsePush push = new ParsePush();
    				     // The payload carries the action name and the new row's id, and the push
    				     // goes to devices subscribed to the Download channel.
    				     String pushMsg = "{\"action\": \"galreno.icallme.UPDATE_STATUS\", \"objectId\": " + objectId + "}";
    				     JSONObject data = new JSONObject(pushMsg);
    				     push.setData(data);
    				     push.setChannel("Download");
    				     push.sendInBackground();
    				    }
    				    catch (JSONException ex) {
    				      Log.e("JSONException: ", ex.getMessage(), ex);
    				    }
						Toast.makeText(RecordingPage.this, "Upload Successfully", Toast.LENGTH_SHORT).show();
						GoogleAnalysis.sendData(4, 1, 6, 0);
					} else {
						// A failed save is only logged, and no push is sent.
						Log.e("ParseException", e.getMessage(), e);
					}
				}
			});
			// Finishes without waiting for the saves; the callback can still run afterwards.
			finish();

		}
	}

	void setWhoCallYouRecordingPage(){
		// Done runs the same photo-and-clip upload as reCall, guarded so it happens once; Cancel
		// just finishes.
		Button customPage2Done = (Button) findViewById(R.id.custom_page2_done);
		Button customPage2Cancel = (Button) findViewById(R.id.custom_page2_cancel);




		customPage2Cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); 
			}
		});


		customPage2Done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isOnClick stays 1 once the first upload starts, so repeated taps do nothing.
				if(isOnClick ==0){
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss") ;
					Date d1 = new Date();
					String time = dateFormat.format(d1);
					PicName = time +".jpg";
					RecName = time +".3gp";
					System.out.println("the Pic Name = "+PicName);
					System.out.println("the Rec Name = "+RecName);


					if(isRecode==0){
						Toast.makeText(RecordingPage.this, "尚未選擇錄音", Toast.LENGTH_SHORT).show();
					}else{
						final String image_value =   "http://graph.facebook.com/"+ facebookId + "/picture?type=large";
						Uri image_uri = Uri.parse( image_value );
						System.out.println("image_uri=" + image_uri);

						isOnClick=1;

						File file = new File(Environment.getExternalStorageDirectory() + "/iCallMe/WhoCallYou/Data/myFacebookPhoto.jpg");
						if(!file.exists()){
							picUri = Uri.parse("android.resource://galreno.icallme/" + R.drawable.recall_own_default);
						}else{
							picUri = Uri.fromFile(file);
						}
						System.out.println("after downloadmanager done !!" + String.valueOf(picUri));

						ContentResolver cr = getContentResolver();
						BitmapFactory.Options o1 = new BitmapFactory.Options();
						o1.inJustDecodeBounds = true;

						try {
							BitmapFactory.decodeStream(cr.openInputStream(picUri), null, o1);
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}

						int size = 1;


						while (o1.outWidth / size / 2 >= 100
								&& o1.outHeight / size / 2 >= 100) {
							size *= 2;
						}

						BitmapFactory.Options o2 = new BitmapFactory.Options();
						o2.inSampleSize = size;

						Bitmap mybitmap = null ;

						try {
							mybitmap = BitmapFactory.decodeStream(cr.openInputStream(picUri), null, o2);
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}
						if (mybitmap == null)
							mybitmap = BitmapFactory.decodeResource(getResources(), R.drawable.recall_own_default);

						ByteArrayOutputStream stream = new ByteArrayOutputStream();

						mybitmap.compress(CompressFormat.JPEG, 80, stream);

						picByte = stream.toByteArray();
						ParseFile picFile = new ParseFile(PicName,picByte);
						picFile.saveInBackground();	
						if (reName !=null){
							reName = reName + ".3gp";
						
						
						System.out.println("googogogogogogogoggo");
						
						File file2 = new File(Environment.getExternalStorageDirectory() +  "/iCallMe/WhoCallYouRecord/" + reName);
						recUri = Uri.fromFile(file2);
						System.out.println("recUri="+String.valueOf(recUri));

						InputStream inputStream = null;

						try {
							inputStream = getContentResolver().openInputStream(recUri);
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}

						recByte =null;
						try {
							// Same read as in reCall: one buffer sized by available(), refilled
							// until read returns 0 or -1.
							recByte = new byte[inputStream.available()];
							int rec = 0;
							while ((rec = inputStream.read(recByte)) > 0) {

							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						}

						final ParseFile recFile = new ParseFile(RecName,recByte);
						recFile.saveInBackground();
						
						final ParseObject uploadPic = new ParseObject("UploadPic");
						uploadPic.put("sendToWhoId",PageData.sendByWhoId);

						//get date and set it into parrse
						SimpleDateFormat sdf = new SimpleDateFormat("EEE,MM,dd,yyyy"); 
						String eventDate = sdf.format(new Date());
						uploadPic.put("eventDate", eventDate);
						sdf = new SimpleDateFormat("HH:mm"); 
						String eventTime = sdf.format(new Date());
						uploadPic.put("eventTime", eventTime);

						SharedPreferences settings = getSharedPreferences("iCallMeData" , 0);
						uploadPic.put("fakeName",settings.getString("facebookName",  "null"));
						uploadPic.put("fakeNumber", "PrivateNumber");

						uploadPic.put("PicName", PicName);
						uploadPic.put("PicFile", picFile);
						uploadPic.put("RecName", RecName);
						uploadPic.put("RecFile", recFile);
						uploadPic.put("sendByWhoId", facebookId);
						uploadPic.put("sendByWhoName",settings.getString("facebookName",  "null"));
						// Same save-then-push sequence as in reCall.
						uploadPic.saveInBackground(new SaveCallback() {
							public void done(ParseException e) {
								if (e == null) {
           							String objectId = uploadPic.getObjectId();
           					
           					try {
       					     ParsePush push = new ParsePush();
    					     String pushMsg = "{\"action\": \"galreno.icallme.UPDATE_STATUS\", \"objectId\": " + objectId + "}";
    					     JSONObject data = new JSONObject(pushMsg);
    					     push.setData(data);
    					     push.setChannel("Download");
    					     push.sendInBackground();
    					    }
    					    catch (JSONException ex) {
    					      Log.e("JSONException: ", ex.getMessage(), ex);
    					    }
									Toast.makeText(RecordingPage.this, "Upload Successfully", Toast.LENGTH_SHORT).show();
									GoogleAnalysis.sendData(4, 1, 6, 0);
								} else {
									Log.e("ParseException", e.getMessage(), e);
								}
							}
						});
						finish();

					}
				}
			}
		});




	}


	/**
	 * 設定ActionBar
	 */
	private void setActionBar(){

		//main
		View view = findViewById(R.id.recording_page_include);
		// The action bar views live in an included layout, so they are looked up through it.
		final ImageButton actionBarBackButton = (ImageButton) view.findViewById(R.id.action_bar_back_button);
		// Finishing without setResult gives RESULT_CANCELED to a caller that asked for a result.
		actionBarBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView actionBarTitle = (TextView) view.findViewById(R.id.action_bar_title);
		ImageView actionBarButton = (ImageView) view.findViewById(R.id.action_bar_icon); 
		actionBarTitle.setText(R.string.recording);
		actionBarButton.setImageResource(R.drawable.action_bar_custom);


		ImageView aboutView = (ImageView) view.findViewById(R.id.action_bar_option1_icon);
		aboutView.setImageResource(R.drawable.action_bar_about);

		ImageButton aboutButton = (ImageButton) view.findViewById(R.id.action_bar_option1_button);

		// Opening AboutPage stops this page, and onStop then finishes it.
		aboutButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(RecordingPage.this, AboutPage.class));
			 }
			});
	}

	/**
	 * 錄音區域
	 */
	private void setDisplayArea(){

	    SharedPreferences settings = getSharedPreferences("iCallMeData" , 0);
	    Typeface roboto = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf");
	    TextView mTimerTextView = (TextView) findViewById(R.id.recording_page_timer);

	    Typeface roboto_bold = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Bold.ttf");
	    // Only the timer gets a font here; the light typeface and the fileNameNumber value are
	    // read but not applied.
	    mTimerTextView.setTypeface(roboto_bold);
	    int fileNameNumber = settings.getInt("fileNameNumber", 0);
	    // mPollTask dereferences this field on every tick, so it must be bound before the first
	    // press.
	    mDisplay = (SoundLevelView) findViewById(R.id.volume);
	}
	


	/**
	 *  設定錄音按鈕:按下開始錄音,放開停止錄音 <br>
	 */

	private void setRecording(){
		// The ImageView acts as a hold-to-record button; returning true from onTouch claims the
		// gesture, so the release event also arrives here.
		final ImageView mic = (ImageView) findViewById(R.id.recording_page_mic);
		
		

		mic.setOnTouchListener(new OnTouchListener(){
			
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()== MotionEvent.ACTION_DOWN){
				mic.setBackgroundDrawable(getResources().getDrawable(R.drawable.recording_button_down));
				startRecording();
				mTickCount = 0;
				// The first level reading comes 300 ms after the press.
				mHandler.postDelayed(mPollTask, 300);
			}else if(event.getAction() == MotionEvent.ACTION_UP ){
				System.out.println("hahahahahahaha");
				mic.setBackgroundDrawable(getResources().getDrawable(R.drawable.recording_button_up));
				mHandler.removeCallbacks(mPollTask);
				// Set before stopRecording so the upload paths see that a recording was made.
				isRecode = 1;
				// If the 20-second limit already stopped the recorder, this returns at once and
				// isRecord is still 1, so the clip is still sent or returned.
				stopRecording();
				// a recording that failed to start or stop is neither sent nor handed back
				if (isRecord == 0)
					return true;
				// Type 3 uploads the clip immediately; other types hand its name back.
				if (type==3){
					reCall();
				}else{
					// The name is the stamp plus .3gp. setResult carries it in the "name" extra to
					// whichever activity started this page for a result.
					Intent i = new Intent(RecordingPage.this,
							FakeCallPage.class);
					i.putExtra("name" , reName+".3gp");
					setResult(Activity.RESULT_OK, i);

					finish();
				}
			}else if(event.getAction() == MotionEvent.ACTION_HOVER_MOVE){
				
			}
			// Other actions, such as moves, are consumed without effect.
			return true;
		}
			
		});
		
	}



	private void startRecording() {

		// mkdirs creates the whole chain, both iCallMe and the type folder, on first use.
		File file = new File(Environment.getExternalStorageDirectory() +filePath);
		if (!file.exists())
			file.mkdirs();
		String fileName = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss") ;

		Date d1 = new Date();
		String name = sdf.format(d1);
		fileName =Environment.getExternalStorageDirectory().getAbsolutePath();

		// reName keeps only the stamp; the release handler and reCall each add .3gp themselves.
		reName = name;
		fileName += filePath + "/"+name+".3gp";
		System.out.println("this file name is " + fileName);

		// A fresh recorder is built on each press. MediaRecorder requires the format before the
		// encoder and prepare before start.
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mediaRecorder.setOutputFile(fileName);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			mediaRecorder.prepare();
		} catch (IOException e) {
			// no recording: the mic is free again and letting go hands nothing back
			mediaRecorder.release();
			mediaRecorder = null;
			return;
		}
		// Elapsed time counts from just before capture begins, and the first timer tick comes one
		// second later.
		startTime = System.currentTimeMillis();
		// Removing any pending timer first ensures only one runs.
		handler.removeCallbacks(updateTimer);
		handler.postDelayed(updateTimer, 1000);
		mediaRecorder.start();
		isRecord=1;
	}
	
	/**
	 * Separate handler for the one-second timer, cancelled in stopRecording and onPause.
	 */
	private Handler handler = new Handler();
	private Runnable updateTimer = new Runnable() {
		public void run() {

			TextView textView = (TextView) findViewById(R.id.recording_page_timer);
			Long spentTime = System.currentTimeMillis() - startTime;

			Long minius = (spentTime / 1000) / 60;
			// Seconds wrap at 60 and only 00:00:ss is shown; for example, 7400 ms gives 7 s and
			// "00:00:07".
			Long seconds = (spentTime / 1000) % 60;
			// At 20 s it stops the recorder and does not repost, which ends the clip at about 20
			// seconds.
			if(seconds ==20){
				stopRecording();
			}else{
				if (seconds < 10) {        	  
				    textView.setText("00:00:0" + seconds);
				} else {
				    textView.setText("00:00:" + seconds);
				}
	
				// Each run schedules the next one a second later.
				handler.postDelayed(this, 1000);
			}
		}
	};


	private void stopRecording() {

		// the 20-second limit may already have stopped the recorder
		if (mediaRecorder == null) {
			return;
		}
		
		// Whether stop succeeds or throws, the recorder is then released and cleared, so a later
		// call returns at the null check.
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			// stop right after start: no data was recorded
			isRecord = 0;
		}
		mediaRecorder.release();
		mediaRecorder = null;

		// Cancels the timer so it stops with the recorder, and the display goes back to zero.
		handler.removeCallbacks(updateTimer);
		TextView mTimerTextView = (TextView) findViewById(R.id.recording_page_timer);
	    mTimerTextView.setText("00:00:00");
		isRecording = false;
	} 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		// Back is consumed and finishes the page without a result, just like the action-bar back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}



	/**
	 * Lists recording file names with each file's last-modified time; add, remove and modify
	 * change the name list and then refresh the attached view.
	 */
	private class RecordingPageAdapter extends ArrayAdapter<String>{

		public ArrayList<String> fileName;

		private Activity activity;

		public RecordingPageAdapter(Activity a, int textViewResourceId,
				ArrayList<String> imagePageOptions2) {
			super(a, textViewResourceId, imagePageOptions2);
			fileName = imagePageOptions2;
			activity = a;
		}

		public String getItem(int position){
			// Reads from the fileName list given to the constructor.
			return this.fileName.get(position);
		}

		/*
		 * each time new data will be add in.
		 */
		public void addItem(String name){
			fileName.add(name);
			notifyDataSetChanged(); 
		}

		/*
		 * each time data removed.
		 */
		public void removeItem(int position){

			// An empty list is left alone; on a non-empty list the position must be in range, or
			// ArrayList throws.
			if(!fileName.isEmpty()){
				fileName.remove(position);
				notifyDataSetChanged();
			}
		}

		/*
		 * each time data will change for user define
		 */
		public void modifyItem(int position,String name){
			fileName.set(position , name);
			notifyDataSetChanged();       	
		}



		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			ViewHolder holder;
			// New rows get their text views and fonts set once, with a ViewHolder stored as the
			// tag; recycled rows reuse it.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.list_view_type5 , null);
				holder = new ViewHolder();

				holder.fileNname = (TextView)v.findViewById(R.id.list_view_type5_text1);
				Typeface roboto_regular = Typeface.createFromAsset(activity.getAssets(),"fonts/Roboto-Regular.ttf");
				holder.fileNname.setTypeface(roboto_regular);

				holder.lastModifyTime = (TextView)v.findViewById(R.id.list_view_type5_text2);
				holder.lastModifyTime.setTypeface(roboto_regular);
                                                     
				v.setTag(holder);
			}
			else
				holder=(ViewHolder)v.getTag();

			// The check image is looked up and set on every call rather than held in the
			// ViewHolder.
			ImageView check = (ImageView) v.findViewById(R.id.list_view_type_check);
			check.setImageResource(R.drawable.list_view_check);
			holder.fileNname.setText(fileName.get(position));

			// Each row's time comes from the file under filePath; lastModified() returns 0 for a
			// missing file, so that row shows the time for 0 ms.
			File file = new File(Environment.getExternalStorageDirectory() + filePath + "/" + fileName.get(position));
			// Shown as hours:minutes, then abbreviated month and day.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm, MMM dd");
			Date lastModifyDate = new Date(file.lastModified());
			holder.lastModifyTime.setText(sdf.format(lastModifyDate));
			return v;
		}

		public class ViewHolder{
			public TextView fileNname;
			public TextView lastModifyTime;
		}
	}


}
