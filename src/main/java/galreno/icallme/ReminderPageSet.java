/*
 * Lets the user create a reminder (extra "type" 0) or edit a stored one (type 1) by picking a
 * date, a time, a caller and an optional recording. The call button writes the row to
 * ReminderListTable and schedules an AlarmManager broadcast to AlarmReceiver for that moment. The
 * caller comes either from the system contact picker or from a list of custom callers kept in
 * CustomListTable. That list sits in one side drawer, and a second drawer holds the form that adds
 * or edits one entry. The fields name, number, picUri and whoCallyou carry the chosen caller
 * between the drawers, the result handler and the save handler, and page records which layer is
 * showing so back presses close the drawers in order.
 */
package galreno.icallme;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.navdrawer.SimpleSideDrawer;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ReminderPageSet extends Activity {
	/**
	 * Drawer whose hidden view is custom_page1, the saved custom-caller list; page is 2 while it
	 * is open.
	 */
	private SimpleSideDrawer mSlidingMenu; 
	/**
	 * Drawer holding custom_page2, the form that adds or edits one custom caller; page is 3 while
	 * it is open.
	 */
	private SimpleSideDrawer nSlidingMenu; 
	private RelativeLayout customPage2Layout;
	private ImageView customPage2Photo;
	private EditText customPage2EditName;
	private EditText customPage2EditNumber;
	private LinearLayout customPage1Layout;
	/**
	 * Adapter for the four main rows. Its public view fields are the only handles the save and
	 * picker code have on row text, and each stays null until its row has been built.
	 */
	private ReminderPageSetAdapter reminderPageSetAdapter;
	
	private CustomPageAdapter customPageAdapter;
	/**
	 * Request codes that onActivityResult switches on.
	 */
	private static final int PICK_CONTACT_SUBACTIVITY = 2;
	private static final int GET_PICTURE = 3;
	private static final int CALL_BACK_FROM_RECODERING_PAGE = 4;
	/**
	 * Currently chosen caller. A null name at save time means no caller was picked, and the
	 * private-number strings are stored instead. The custom-list edit code also loads the item
	 * being edited into these same fields.
	 */
	private String name = null;
	private String number = null;
	private String picUri = null;
	/**
	 * 0 when the caller came from contacts, 1 when it came from the custom list, -1 before any
	 * choice. It is stored as the who-type column and read back as whoType in edit mode.
	 */
	private int whoCallyou = -1;
	/**
	 * Set to 1 once a recording is attached; only then is the recording row's text saved as the
	 * file name.
	 */
	private int isRecording = 0;
	/**
	 * 1 is the main page, 2 the custom-list drawer, 3 the editor drawer; the drawer buttons and
	 * onKeyDown step it.
	 */
	private int page;
	/**
	 * Play icon of the recording row. The adapter assigns it when that row is built, and the
	 * playback handlers and onPause use it.
	 */
	ImageView check;
	
	/**
	 * 0 for a new reminder, 1 when editing the row whose values arrived in the extras.
	 */
	private int type = 0;
	
	/**
	 * List position of the custom caller being edited, read by onDoneEvent in mode 2.
	 */
	private int pickNum;
	/**
	 * Action strip of the currently expanded custom-list item, kept so that tapping another item
	 * can hide it.
	 */
	private LinearLayout itembackground = null;
	private int mode;//1 add 2 modify
	/**
	 * Values passed in for edit mode. eventId is the row's _ID and becomes the alarm's request
	 * code on save.
	 */
	private String eventId;
	private String eventName;
	private String eventDate;
	private String eventTime;
	private String whoName;
	private String whoType;
	private String whoPic;
	private String whoNumber;
	private String voiceFileName;
	
	private MediaPlayer mediaPlayer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reminder_page_set);
		Intent intent = getIntent();
		// A missing extra gives 0, a new reminder.
		type = intent.getIntExtra("type", 0);
		
		if(type==1)
		{
			 Bundle bundle = new Bundle();
		     bundle = intent.getExtras();
		     eventId = bundle.getString("eventId");
		     eventName = bundle.getString("eventName");
		     eventDate= bundle.getString("eventDate");
			 eventTime= bundle.getString("eventTime");
			 whoName= bundle.getString("whoName");
			 // The who type arrives as a string under the "whoCallyou" key; the Who row compares
			 // it with "0" and "1".
			 whoType= bundle.getString("whoCallyou");
			 whoNumber = bundle.getString("number");
			 whoPic = bundle.getString("whoPic");
			 voiceFileName = bundle.getString("voiceFileName");
			 
			 System.out.println(" eventId " + eventId);
			 System.out.println(" eventName " + eventName);
			 System.out.println(" eventDate " + eventDate);
			 System.out.println(" eventTime " + eventTime);
			 System.out.println(" whoName " + whoName);
			 System.out.println(" whoTypw " + whoType);
			 System.out.println(" whoNumber " + whoNumber);
			 System.out.println(" whoPic " + whoPic);
			 System.out.println(" voiceFileName " + voiceFileName);
		     
		}
		// init runs last so the adapters and changeRemindPageSet see type and the event fields set
		// above.
		init();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops playback when the screen leaves the foreground and restores the idle icon. A
		// player is only created by a click handler on check, so check is set whenever this branch
		// runs.
		if( mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
			check.setImageResource(R.drawable.recording_play_green);
		}
		System.out.println("ReminderPageSet onPause\n");
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		System.out.println("ReminderPageSet onPause\n");
	}	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		System.out.println("ReminderPageSet onDestroy\n");
	}	
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		System.out.println("ReminderPageSet onRestart\n");
	}	
	
	@Override
	protected void onStart()
	{
		super.onStart();
		System.out.println("ReminderPageSet onStart\n");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		System.out.println("ReminderPageSet onResume\n");
	}
	
	private void init() {
		// The screen starts on the main page. Both drawers are created before setActionBar wires
		// buttons that toggle them. setCustomPage2 sets customPage2Layout, which those buttons and
		// list taps show or hide later.
		page = 1;
		mSlidingMenu = new SimpleSideDrawer(this);
		nSlidingMenu = new SimpleSideDrawer(this);
		mSlidingMenu.setLeftBehindContentView(R.layout.custom_page1);
		nSlidingMenu.setLeftBehindContentView(R.layout.custom_page2);
		
		setActionBar();
		setActionBarText();
		setReminderPageSetListView();
		setReminderPageSet();
		
		// Edit mode copies the stored caller into name, number and picUri, so saving without a new
		// choice keeps it.
		if(type == 1)
		{
			changeRemindPageSet();
		}
		setCustomPage1ListView();
		setCustomPage2();
	}
	
	/**
	 * All three pages include the same action-bar layout, so each bar is looked up inside its own
	 * include before its title and icon are set.
	 */
	private void setActionBarText() {
		//=====Remind Page====
		View ReminderPageSet1 = findViewById(R.id.reminder_page_set_include);
		TextView ReminderPageSetActionbarTitle = (TextView) ReminderPageSet1
				.findViewById(R.id.action_bar_title);
		ImageView ReminderPageSetActionbarButton = (ImageView) ReminderPageSet1
				.findViewById(R.id.action_bar_icon);
		ReminderPageSetActionbarTitle.setText(R.string.reminder);
		ReminderPageSetActionbarButton.setImageResource(R.drawable.action_bar_reminder);
		//====customerPage1Menu===
		View customPage1 =findViewById(R.id.include2);
		TextView customPage1ActionbarTitle = (TextView) customPage1
				.findViewById(R.id.action_bar_title);
		ImageView customPage1ActionbarButton = (ImageView) customPage1
				.findViewById(R.id.action_bar_icon);
		customPage1ActionbarTitle.setText(R.string.custom);
		customPage1ActionbarButton.setImageResource(R.drawable.action_bar_custom);
		//=====customPage2Menu===
		View customPage2 =findViewById(R.id.include3);
		TextView customPage2ActionbarTitle = (TextView) customPage2
				.findViewById(R.id.action_bar_title);
		ImageView customPage2ActionbarButton = (ImageView) customPage2
				.findViewById(R.id.action_bar_icon);
		customPage2ActionbarTitle.setText(R.string.custom);
		customPage2ActionbarButton.setImageResource(R.drawable.action_bar_custom);
	}
	
	/**
	 * Wires the bar buttons. The main back button finishes, the main option button opens
	 * AboutPage, the list back button closes the list drawer, the list plus button opens the
	 * editor in add mode, and the editor back button returns to the list.
	 */
	private void setActionBar() {
		//======Remind Page========
		View ReminderPageSet1 = findViewById(R.id.reminder_page_set_include);
		ImageButton ReminderPageSetActionbarBackButton = (ImageButton) ReminderPageSet1
				.findViewById(R.id.action_bar_back_button);
		ReminderPageSetActionbarBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView ReminderPageSetActionbarOption1Icon = (ImageView) ReminderPageSet1
				.findViewById(R.id.action_bar_option1_icon);
		ReminderPageSetActionbarOption1Icon.setImageResource(R.drawable.action_bar_about);
		
		ImageButton ReminderPageSetActionbarOption1Button = (ImageButton) ReminderPageSet1
				.findViewById(R.id.action_bar_option1_button);
		ReminderPageSetActionbarOption1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ReminderPageSet.this, AboutPage.class));
			}
		});
		//=====customerPage1Menu===
		View customPage1 =findViewById(R.id.include2);
		ImageButton customPage1ActionbarBackButton = (ImageButton) customPage1
				.findViewById(R.id.action_bar_back_button);
		customPage1ActionbarBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back from the list drawer returns to the main page.
				page = 1;
				mSlidingMenu.toggleLeftDrawer();
			}
		});
		
		ImageView customPage1ActionbarOption1Icon = (ImageView) customPage1
				.findViewById(R.id.action_bar_option1_icon);
		customPage1ActionbarOption1Icon.setImageResource(R.drawable.action_bar_plus);
		
		ImageButton customPage1ActionbarOption1Button = (ImageButton) customPage1
				.findViewById(R.id.action_bar_option1_button);
		customPage1ActionbarOption1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plus opens the editor in add mode. mode 1 makes onDoneEvent insert, and
				// changeCustomPage2(1) shows the empty-photo image and sets picUri to null. picUri
				// also holds the main page's caller choice, so that value is cleared too.
				page = 3;
				customPage2Layout.setVisibility(View.VISIBLE);
				nSlidingMenu.toggleDrawer();
				mode = 1; 
				changeCustomPage2(1);
			}
		});
		
		//=====customPage2Menu===
		View customPage2 =findViewById(R.id.include3);
		ImageButton customPage2ActionbarBackButton = (ImageButton) customPage2
				.findViewById(R.id.action_bar_back_button);
		customPage2ActionbarBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page = 2;
				nSlidingMenu.toggleDrawer();
			}
		});
	}
	
	/**
	 * Builds the Date, Time, Who and Recording rows. Tapping Date or Time opens a picker dialog
	 * that writes into that row's text, and tapping Recording starts RecordingPage for a result.
	 * The Who row is driven by the two buttons inside it.
	 */
	private void setReminderPageSetListView() {
		ListView listView = (ListView) findViewById(R.id.reminder_page_set_listview);
		// These labels are also what the adapter's getView compares to choose each row's layout,
		// so the text must match there.
		String[] array = {"Date","Time","Who","Recording"};
		String[] times = new String[5];
		String sec = getResources().getString(R.string.sec);
		String min = getResources().getString(R.string.min);
		times[0] = getResources().getString(R.string.custom);
		times[1] = "3 "+sec;
		times[2] = "1 "+min;
		times[3] = "5 "+min;
		times[4] = "10 "+min;
		
		reminderPageSetAdapter = new ReminderPageSetAdapter(this,1, array);
		listView.setAdapter(reminderPageSetAdapter);
		listView.setDivider(null);

		
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// arg2 is the row position, in the order of the array above.
				if(arg2==0)
				{
					View setView=LayoutInflater.from(ReminderPageSet.this).inflate(R.layout.set_date,null);
					 DatePicker tPicker = (DatePicker)setView.findViewById(R.id.nPicker);
					 // The picker opens on today. The change listener does nothing; the value is
					 // read only when Set is pressed.
					 Calendar c = Calendar.getInstance();
					 tPicker.init(c.get(Calendar.YEAR),
							   c.get(Calendar.MONTH),
							   c.get(Calendar.DAY_OF_MONTH),new OnDateChangedListener() {
					
						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							
						}
							   
							  
					 });
					 AlertDialog di  = new AlertDialog.Builder(ReminderPageSet.this)
			         .setTitle(getResources().getString(R.string.set_date))
			         .setView(setView)
			         .setPositiveButton(getResources().getString(R.string.set), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
					         int year = tPicker.getYear();
					         // getMonth counts from 0, so one is added: picking the seventh of
					         // March gives month 3 and date 7.
					         int month = tPicker.getMonth()+1;
					         int date = tPicker.getDayOfMonth();
							String m,d;
							m = Integer.toString(month);
							d = Integer.toString(date)	;
							// Zero-padding keeps the two-digit MM,dd shape the Date row starts
							// with; 3 and 7 become "03" and "07".
							if(month<10)
							{
								m = "0"+month;
							}
							if(date<10)
							{
								d = "0"+date;
							}
					         // updaDate is "MM,dd,yyyy". It is split again to feed Calendar, where
					         // the month goes back to counting from 0.
					         String updaDate = new StringBuilder().append(m).append(",")
												.append(d).append(",")
											 .append(year).toString();
					         String[] tmp = updaDate.split(",");
					         Calendar c = Calendar.getInstance();
					         c.set(Integer.valueOf(tmp[2]),Integer.valueOf(tmp[0])-1,
					        		 Integer.valueOf(tmp[1]));
					         // The weekday name comes from string resources, so the row text
					         // becomes "weekday,MM,dd,yyyy", the four comma-separated parts the
					         // save handler splits.
					         int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
					         String weekDay = null;
					         if(Calendar.MONDAY==dayOfWeek)
					         {
					        	 weekDay = getResources().getString(R.string.mon);
					         }
					         else if(Calendar.TUESDAY==dayOfWeek)
					         {
					        	 weekDay = getResources().getString(R.string.Tue);
						     }
					         else if(Calendar.WEDNESDAY==dayOfWeek)
					         {
					        	 weekDay = getResources().getString(R.string.wed);
						     }
					         else if(Calendar.THURSDAY==dayOfWeek)
					         {
					        	 weekDay = getResources().getString(R.string.thu);
						     }
					         else if(Calendar.FRIDAY==dayOfWeek)
					         {
					        	 weekDay = getResources().getString(R.string.fri);
						     }
					         else if(Calendar.SATURDAY==dayOfWeek)
					         {
					        	 weekDay =  getResources().getString(R.string.sat);
						     }
					         else if(Calendar.SUNDAY==dayOfWeek)
					         {
					        	 weekDay = getResources().getString(R.string.sun);
						     }
					         reminderPageSetAdapter.date.setText(new StringBuilder().append(weekDay)
   										 .append(",").append(updaDate).toString());
							}
			         }).setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
	         
			        	 public void onClick(DialogInterface dialog, int whichButton) {
			         
			        	 	}
			         })
			         .create();
					di.show();
				}
				else if (arg2 == 1)
				{
					 View setView=LayoutInflater.from(ReminderPageSet.this).inflate(R.layout.set_time,null);
					 TimePicker tPicker = (TimePicker)setView.findViewById(R.id.nPicker);
					 TextView text1 = (TextView)setView.findViewById(R.id.text1);
					 text1.setVisibility(View.GONE);
					 // Setting hour and minute to their own current values leaves the picker
					 // showing the current time.
					 tPicker.setCurrentHour(tPicker.getCurrentHour());
					 tPicker.setCurrentMinute(tPicker.getCurrentMinute());
					 
					 AlertDialog di  = new AlertDialog.Builder(ReminderPageSet.this)
			         .setTitle(getResources().getString(R.string.set_time))
			         .setView(setView)
			         .setPositiveButton(getResources().getString(R.string.set), new DialogInterface.OnClickListener() {
			         
						@Override
						public void onClick(DialogInterface dialog, int which) {
				         int hour = tPicker.getCurrentHour();
				         int min = tPicker.getCurrentMinute();
				         System.out.println("++++++++++++++++++++++"+tPicker.getCurrentHour());
				         // Pads each part to two digits: 9 and 5 give "09:05", while 14 and 30
				         // give "14:30". The save handler splits this text on ':'.
				         if(hour<10 && min<10) reminderPageSetAdapter.time.setText("0"+hour+":0"+min);				          
				         else if(hour<10 && min>=10)reminderPageSetAdapter.time.setText("0"+hour+":"+min);
				         else if(hour>=10 && min<10)reminderPageSetAdapter.time.setText(new StringBuilder().append(hour)
				         .append(":0").append(min).toString());
				         else   reminderPageSetAdapter.time.setText(new StringBuilder().append(hour)
				        		 .append(":").append(min).toString());
				         							
				        	 }})
			         .setNegativeButton(getResources().getString(R.string.cancel),
					         new DialogInterface.OnClickListener() {
					         
						 public void onClick(DialogInterface dialog, int whichButton) {
					         
						 		}
					         })
			         .create();
					 di.show();         
				}
				else if (arg2 == 3)
				{
					//recording
					Intent intent  = new Intent(ReminderPageSet.this,RecordingPage.class);
					// Passes type 1 to RecordingPage. The chosen file name comes back in
					// onActivityResult under CALL_BACK_FROM_RECODERING_PAGE.
					intent.putExtra("type", 1);
					ReminderPageSet.this.startActivityForResult(intent, CALL_BACK_FROM_RECODERING_PAGE);
				}
			}
		});
	}
	
	/**
	 * Wires the call button. It saves the reminder, works out the reminder's row id, schedules the
	 * alarm under that id and closes the screen.
	 */
	private void setReminderPageSet() {
		ImageButton reminderPageMakeACall = (ImageButton) findViewById(R.id.reminder_make_a_call_button);
		reminderPageMakeACall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//write into the database
				
				ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(ReminderPageSet.this);
				SQLiteDatabase db =  listDataBaseHelper.getWritableDatabase();
				// These locals shadow the edit-mode fields of the same names, so the saved values
				// come from the screen, not from the extras.
				String eventName = ((EditText) findViewById(R.id.reminder_page_set_event_name)).getText().toString();
				String eventDate = reminderPageSetAdapter.date.getText().toString();
				String eventTime = reminderPageSetAdapter.time.getText().toString();
				String whoName = name;
				String whoNumber = number;
				String whoPic = picUri;
				String voiceFileName = null;
				// Without an attached recording, voiceFileName stays null.
				if(isRecording==1)
				{
					voiceFileName = reminderPageSetAdapter.recording.getText().toString();
					System.out.println("file name !"+voiceFileName);
				}
												
				// With no caller chosen, the private-number label and number string resources are
				// saved in its place.
				if(whoName == null)
				{
					whoName = getResources().getString(R.string.private_number);
					whoNumber = getResources().getString(R.string.call_num);
				}
				// stamp becomes the row's _ID and then the PendingIntent request code.
				int stamp=-1;
				if(type ==0 )
				{
				try{
					// values are bound as text, a missing value is stored as "null"
					String query = "insert into ReminderListTable values(null,?,?,?,?,?,?,?,?)";
					db.execSQL(query, new Object[] { String.valueOf(eventName), String.valueOf(eventDate),
							String.valueOf(eventTime), String.valueOf(whoName), String.valueOf(whoCallyou),
							String.valueOf(whoNumber), String.valueOf(whoPic), String.valueOf(voiceFileName) });
				}catch(Exception e)
				{
					System.out.println("==WTF==");
				}
				
				// After the insert, the row at the last offset is read to get the new _ID. With 5
				// rows, LIMIT 4, 1 returns the fifth. This depends on the unordered SELECT
				// returning the new row last.
				db =  listDataBaseHelper.getWritableDatabase();
				String sql = "SELECT COUNT(*) FROM ReminderListTable";
				long count = db.compileStatement(sql).simpleQueryForLong();
				Cursor mCursor = db.rawQuery("SELECT * FROM ReminderListTable LIMIT " + (count-1) + ", 1", null);
				mCursor.moveToFirst();
				stamp = mCursor.getInt(mCursor.getColumnIndex("_ID"));
				System.out.println("stamp !!!!!!!!= " + stamp);
				
				db.close();
				mCursor.close();
				}
				else if(type == 1)
				{
					// Edit mode updates the row whose _ID came in the extras instead of inserting
					// a new one.
					stamp = Integer.valueOf(eventId);
					ContentValues values = new ContentValues();
					values.put("_EVENTNAME",eventName);
					values.put("_DATE", eventDate);
					values.put("_TIME", eventTime);
					values.put("_WHO", whoName);
					values.put("_WHOTYPE", whoCallyou);
					values.put("_NUMBER", whoNumber);
					values.put("_PICURI", whoPic);
					values.put("_FILENAME", voiceFileName);
					db.update("ReminderListTable", values, "_ID=" + stamp, null);
					System.out.println("stamp !!!!!!!!= " + stamp);
					db.close();
				}
				
				// The date text is "weekday,MM,dd,yyyy", so parts 1, 2 and 3 are month, day and
				// year, and the time text is "HH:mm". For example, "03", "07" and "09:05" set the
				// calendar to the seventh of March at 9:05, with month 2 because Calendar counts
				// from 0. Seconds and milliseconds keep their current values, because set only
				// changes the fields it is given.
				String[] date = eventDate.split(",");
				String[] time = eventTime.split(":");
				//format date
				Calendar c = Calendar.getInstance();
				c.set(Integer.valueOf(date[3]), Integer.valueOf(date[1])-1, Integer
						.valueOf(date[2]),Integer.valueOf(time[0]),
						Integer.valueOf(time[1]));
				//write into the alarm
				Intent intent = new Intent(ReminderPageSet.this,
						AlarmReceiver.class);
				// AlarmReceiver receives the caller's name, number and picture plus the recording
				// name in the extras, and type 1.
				Bundle bundle = new Bundle();
				bundle.putString("name",whoName);
				System.out.println("name is "+whoName);
				bundle.putString("number",whoNumber);
				bundle.putString("picUri",whoPic);
				bundle.putString("voiceFileName", voiceFileName);
				intent.putExtras(bundle);
				intent.putExtra("type", 1);
				// The reminder's row id is the request code, so each reminder gets its own
				// PendingIntent, and editing a reminder reuses the same one with the new extras.
				PendingIntent sender = PendingIntent.getBroadcast(
						ReminderPageSet.this, stamp, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				System.out.println("!!!!!!!!!!!!!!!!!!"+c.getTimeInMillis());
				java.sql.Date e = new java.sql.Date(c.getTimeInMillis());
				System.out.println("Date:"+e);
				
				System.out.println("!!!!!!!!!!!!!!!!!!"+System.currentTimeMillis());
				java.sql.Date e1 = new java.sql.Date(System.currentTimeMillis());
				System.out.println("Date:"+e1);
				AlarmManager am;
				am = (AlarmManager) getSystemService(ALARM_SERVICE);

				// RTC_WAKEUP fires at the wall-clock time even while the device sleeps; a time
				// already in the past fires straight away.
				am.set(AlarmManager.RTC_WAKEUP,c.getTimeInMillis(),sender);
				
				// Closes the screen once the alarm is set.
				finish();

		
			}
		});
		
	}
	
	/**
	 * Fills the event-name field and preloads the stored caller. The adapter fills the date, time,
	 * who and recording rows from the same edit-mode fields.
	 */
	private void changeRemindPageSet()
	{
		EditText eventName = (EditText)findViewById(R.id.reminder_page_set_event_name); 
		eventName.setText(this.eventName);
		name = whoName;
		number = whoNumber;
		picUri = whoPic;
	
	}

	//set Custom Page 1
	private class CustomPageAdapter extends ArrayAdapter<String> {
		/**
		 * Three parallel lists with one entry per custom caller. The base adapter is given picUri,
		 * so that list's size is the row count, and every change must touch all three lists at the
		 * same index.
		 */
		private ArrayList<String> picUri;
		public ArrayList<String> name;
		private ArrayList<String> number;
		private Activity activity;
		
		public CustomPageAdapter(Activity activity, 
				int textViewResourceId, ArrayList<String> picUri,ArrayList<String> name ,ArrayList<String> number) {
			super(activity, textViewResourceId, picUri);
			
			this.picUri = picUri;
			this.name = name;
			this.number = number;
			this.activity = activity;
		}
		//add item into listview
		public void addItem(String name, String phoneNumber, String uri){
			// Appends to all three lists and refreshes the ListView.
			this.name.add(name);
			this.number.add(phoneNumber);
			this.picUri.add(uri);
			this.notifyDataSetChanged();
		}
		//remove item
		public void removeItem(int position){
			// An empty list is left alone; otherwise position must be in range for all three
			// lists.
			if(!this.picUri.isEmpty()){
				picUri.remove(position);
				this.name.remove(position);
				this.number.remove(position);
				this.notifyDataSetChanged();
			}
		}	
		/**
		 * Replaces the three values at an existing position and refreshes the view.
		 */
		public void modifyItem(int position, String name, String phoneNumber, String uri){
			this.name.set(position, name);
			this.number.set(position, phoneNumber);
			this.picUri.set(position, uri);
			
			this.notifyDataSetChanged();
		}
		//when creating list
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			ViewHolder holder;
			// A new row is inflated only when no recycled view is given; a recycled row reuses the
			// holder stored in its tag, so findViewById runs only on the first build.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_view_type4, null);
				holder = new ViewHolder();
				
				holder.photo = (ImageView) v.findViewById(R.id.list_view_type4_photo);
				holder.name  =  (TextView) v.findViewById(R.id.list_view_type4_name);
				holder.number  =  (TextView) v.findViewById(R.id.list_view_type4_number);
				
				v.setTag(holder);
			}
			else holder = (ViewHolder) v.getTag();
			
			// A null picture URI shows a bundled drawable through an android.resource URI.
			if(picUri.get(position)==null){
				String uri = "android.resource://galreno.icallme/2130837570";
				holder.photo.setImageURI(Uri.parse(uri));
			}
			else
				holder.photo.setImageURI(Uri.parse(picUri.get(position)));
			holder.name.setText(name.get(position));
			holder.number.setText(number.get(position));
			
			
			return v;
		}
		
		/**
		 * Cached child views of one list_view_type4 row.
		 */
		public class ViewHolder {
			public TextView name;
			public TextView number;
			public ImageView photo;
		}
	}
	
	/**
	 * Loads every CustomListTable row into three lists in query order, so list position n is the
	 * row at offset n of the same unordered SELECT. The delete and edit code use that offset to
	 * find the table row.
	 */
	private void setCustomPage1ListView() {
		customPage1Layout = (LinearLayout) findViewById(R.id.custom_page1_layout);
		customPage1Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the list's background hides the editor layout.
				customPage2Layout.setVisibility(View.INVISIBLE);
			}
		});
		
		ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(this);
			
		SQLiteDatabase db =  listDataBaseHelper.getWritableDatabase();
		ArrayList<String> picUri = new ArrayList<String>();
		ArrayList<String> name = new ArrayList<String>();
		ArrayList<String> number = new ArrayList<String>();
		db = listDataBaseHelper.getWritableDatabase();
		Cursor mCursor = db.rawQuery("SELECT * FROM CustomListTable ", null);
		// On an empty table moveToFirst fails and isAfterLast is true, so the loop adds nothing.
		mCursor.moveToFirst();
		while(!(mCursor.isAfterLast()))
		{
			
			picUri.add(mCursor.getString(mCursor.getColumnIndex("_PICURL")));
			name.add(mCursor.getString(mCursor.getColumnIndex("_NAME")));
			number.add(mCursor.getString(mCursor.getColumnIndex("_NUMBER")));
			
			mCursor.moveToNext();	
			
		}
		db.close();
		mCursor.close();
		
		ListView listView = (ListView) findViewById(R.id.custom_page1_ListView);
		customPageAdapter = new CustomPageAdapter(this,  1, picUri, name ,number);
		listView.setAdapter(customPageAdapter);
		listView.setDivider(null);

		
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				// Only one item's action strip is open at a time, so the previous one is hidden
				// first.
				if(itembackground!=null)itembackground.setVisibility(View.GONE);
				customPage2Layout.setVisibility(View.VISIBLE);
				
				itembackground = (LinearLayout) arg1.findViewById(R.id.list_view_type4_itembackground);
				itembackground.setVisibility(View.VISIBLE);
				
				ImageButton item1 = (ImageButton) arg1.findViewById(R.id.list_view_type4_item1);
				ImageButton item2 = (ImageButton) arg1.findViewById(R.id.list_view_type4_item2);
				ImageButton item3 = (ImageButton) arg1.findViewById(R.id.list_view_type4_item3);
				// Each action button carries the tapped position as its tag, which its handler
				// reads back as an Integer.
				item1.setTag(arg2);
				// Use: copies this item into the reminder's caller fields, marks the custom icon
				// in the Who row, sets whoCallyou to 1 and closes the list drawer back to the main
				// page.
				item1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("!!!!!!!!!!item1");
						String name  = customPageAdapter.name.get((Integer)v.getTag());
						String number  = customPageAdapter.number.get((Integer)v.getTag());
						String picUri = customPageAdapter.picUri.get((Integer)v.getTag());
												
						ReminderPageSet.this.name = name;
						ReminderPageSet.this.number = number;
						ReminderPageSet.this.picUri = picUri;
						
						reminderPageSetAdapter.who.setText(name);
						itembackground.setVisibility(android.view.View.GONE);
						reminderPageSetAdapter.friend.setImageResource(R.drawable.list_view_friend_1);
						reminderPageSetAdapter.custom.setImageResource(R.drawable.list_view_custom_2);
						whoCallyou = 1;
						page = 1;
						mSlidingMenu.toggleDrawer();
					}
				});
				item2.setTag(arg2);
				// Delete: removes the entry from the adapter first, then deletes the table row at
				// the same offset of an unordered SELECT, which matches the order the list was
				// loaded in.
				item2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("!!!!!!!!!!item2" + v.getTag());
						customPageAdapter.removeItem((Integer)v.getTag());
						itembackground.setVisibility(android.view.View.GONE);
						ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(ReminderPageSet.this);
						
						SQLiteDatabase db =  listDataBaseHelper.getWritableDatabase();
						String query = "DELETE FROM CustomListTable WHERE _ID in (SELECT _ID FROM CustomListTable LIMIT " + v.getTag() + ", 1)";
						db.execSQL(query);
						db.close();
					}
				});
				item3.setTag(arg2);
				// Edit: loads the item into the shared caller fields and fills the form from them.
				// It then opens the editor in mode 2, with pickNum holding the position for
				// onDoneEvent.
				item3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ReminderPageSet.this.name = customPageAdapter.name.get((Integer)v.getTag());
						ReminderPageSet.this.number = customPageAdapter.number.get((Integer)v.getTag());
						ReminderPageSet.this.picUri = customPageAdapter.picUri.get((Integer)v.getTag());
							
						changeCustomPage2(0);
						itembackground.setVisibility(android.view.View.GONE);
						pickNum = (Integer)v.getTag();
						mode = 2;
						page = 3;
						nSlidingMenu.toggleDrawer();
						System.out.println("!!!!!!!!!!item3");
					}
				});
			}
		});
	}
	
	//set Custom Page 2 
	private void setCustomPage2() {
		// Sets up the editor form. It starts hidden and is made visible by the list's plus button
		// or by tapping an item.
		customPage2Layout = (RelativeLayout) findViewById(R.id.custom_page2_layout_0);
		customPage2Photo = (ImageView) findViewById(R.id.custom_page2_photo);
		customPage2Photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lets the user pick any image; onActivityResult crops and stores it through
				// getBitmap.
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);

				startActivityForResult(intent, GET_PICTURE);
			}
		});
		String uri = "android.resource://galreno.icallme/2130837571";
		customPage2Photo.setImageURI(Uri.parse(uri));
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		customPage2EditName = (EditText) findViewById(R.id.custom_page2_edit_name);
		customPage2EditName.setTypeface(tf);
		customPage2EditNumber = (EditText) findViewById(R.id.custom_page2_edit_phone_number);
		customPage2EditNumber.setTypeface(tf);
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.custom_page2_use_this_caller_layout);
		final Button customPage2Done = (Button) findViewById(R.id.custom_page2_done);
		Button customPage2Cancel = (Button) findViewById(R.id.custom_page2_cancel);
		
		customPage2Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page = 2;
				nSlidingMenu.toggleDrawer();
			}
		});
		customPage2Done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Done saves through onDoneEvent, which inserts or updates depending on mode, then
				// returns to the list and hides the form.
				onDoneEvent();
				
				page = 2;
				nSlidingMenu.toggleDrawer();
				customPage2Layout.setVisibility(View.INVISIBLE);
			}
		});
		
		final RelativeLayout userThisCaller = (RelativeLayout) findViewById(R.id.custom_page2_use_this_caller_layout);
		
		// Pressing tints this button. Releasing it saves the form as Done does, makes the form's
		// name and number the reminder's caller with the custom icon, and closes both drawers back
		// to the main page.
		userThisCaller.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					userThisCaller.setBackgroundResource(R.drawable.custom_page2_use_this_caller_orange);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					userThisCaller.setBackgroundResource(R.drawable.custom_page2_use_this_caller);
					page = 1;
					whoCallyou = 1;
					onDoneEvent();
					name = customPage2EditName.getText().toString();
					number  = customPage2EditNumber.getText().toString();
					picUri = picUri;
					reminderPageSetAdapter.who.setText(name);
					reminderPageSetAdapter.friend.setImageResource(R.drawable.list_view_friend_1);
					reminderPageSetAdapter.custom.setImageResource(R.drawable.list_view_custom_2);
					nSlidingMenu.toggleDrawer();
					mSlidingMenu.toggleDrawer();
				}
				else if(event.getAction()==MotionEvent.ACTION_MOVE){
					
				}
				else userThisCaller.setBackgroundResource(R.drawable.custom_page2_use_this_caller);
				// Returning true consumes the DOWN event, so the later UP event is delivered here.
				return true;
			}
		});
		
		// The form stays hidden until one of the list's buttons opens it.
		customPage2Layout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Saves the form. Mode 2 updates the adapter entry and the table row at offset pickNum, mode 1
	 * inserts a new entry, and any other mode does nothing.
	 */
	private void onDoneEvent() {
		if(mode == 2){
			customPageAdapter.modifyItem(pickNum, customPage2EditName.getText().toString(), customPage2EditNumber.getText().toString(), picUri);
			ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(this);	
			SQLiteDatabase db =  listDataBaseHelper.getReadableDatabase();
			// Finds the _ID of the row at list position pickNum; for example, pickNum 2 gives
			// LIMIT 2, 1, the third row.
			Cursor mCursor = db.rawQuery("SELECT * FROM CustomListTable LIMIT " + pickNum + ", 1", null);
			mCursor.moveToFirst();
			String id = mCursor.getString(mCursor.getColumnIndex("_ID"));
			mCursor.close();
			ContentValues values = new ContentValues();
			values.put("_PICURL",picUri);
			values.put("_NAME", customPage2EditName.getText().toString());
			values.put("_NUMBER", customPage2EditNumber.getText().toString());
			db.update("CustomListTable", values, "_ID=" + id, null);
			db.close();
		}
		else if(mode == 1){
			
			ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(this);	
			SQLiteDatabase db =  listDataBaseHelper.getWritableDatabase();
			try{
				String name = customPage2EditName.getText().toString();
				String number = customPage2EditNumber.getText().toString();
				// A missing photo is stored as the bundled default resource URI, so items added
				// here always have a picture URI.
				if(picUri == null){
					picUri = "android.resource://galreno.icallme/2130837570";
				}
				String query = "insert into CustomListTable values(null,?,?,?)";
				customPageAdapter.addItem(name, number, picUri);
				db.execSQL(query, new Object[] { picUri, name, number });
				db.close();
				
			}catch(Exception e)
			{
				System.out.println(e);
				db.close();
			}
		}
	}
	
	/**
	 * Flag 0 fills the form from the shared caller fields, and picUri must then be non-null
	 * because Uri.parse is given it. Flag 1 sets picUri to null and shows the empty-photo image,
	 * leaving the text fields unchanged.
	 */
	private void changeCustomPage2(int flag) {
		if(flag==0){
			customPage2EditName.setText(name);
			customPage2EditNumber.setText(number);
			customPage2Photo.setImageURI(Uri.parse(picUri));
		}
		else if(flag ==1){
			picUri = null;
			String uri = "android.resource://galreno.icallme/2130837571";
			customPage2Photo.setImageURI(Uri.parse(uri));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each case handles one request code. Failures are printed and the result is ignored, but
		// the base handler still runs afterwards.
		try {
			switch (requestCode) {
			case PICK_CONTACT_SUBACTIVITY:
				if (data != null) {
					Uri uriRet = data.getData();
					if (uriRet != null) {
						try {
							System.out.println("onActivityResult");
							// Reads the picked contact's display name and _ID, then the first
							// phone row for that _ID.
							Cursor c = getContentResolver().query(uriRet, null, null, null, null);
							c.moveToFirst();
							c.getCount();
							String strName = c
									.getString(c
											.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
							String strID = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
							c.close();

							Cursor phones = getContentResolver().query(
									Phone.CONTENT_URI, null,
									Phone.CONTACT_ID + " = "
											+ strID, null, null);
							phones.moveToFirst();
							String strPhone = phones.getString(phones.getColumnIndexOrThrow(Phone.NUMBER));
							phones.close();
							// A contact becomes the caller only with both a name and a phone.
							// Otherwise, or on any exception such as a contact with no phone rows,
							// the error dialog is shown.
							if (strPhone != null && strName != null) {
								reminderPageSetAdapter.who.setText(strName);
								reminderPageSetAdapter.friend.setImageResource(R.drawable.list_view_friend_2);
								reminderPageSetAdapter.custom.setImageResource(R.drawable.list_view_custom_1);
								name = strName;
								number = strPhone;
								// A contact without a photo row leaves picUri null.
								if(getPhotoUri(strID) == null)picUri = null;
								else picUri = getPhotoUri(strID).toString();
								
								// 0 marks a caller taken from contacts.
								whoCallyou = 0;
							}
							else{
								getContactError();
							}
						} catch (Exception e) {
							e.printStackTrace();
							getContactError();
						}
					}
				}
				break;
			case GET_PICTURE:
				try {
					// getBitmap returns the URI of the stored square image. If there is no data or
					// the read fails, the exception is printed and picUri is left unchanged.
					Uri uri = getBitmap(data.getData());
					customPage2Photo.setImageURI(uri);
					picUri = uri.toString();
				} 
				catch (Exception e) {e.printStackTrace();}
				break;
			case CALL_BACK_FROM_RECODERING_PAGE:
				try{
					if (data != null) {
						// The extras' name is the recording file name. It becomes the Recording
						// row's text and, on save, the stored file name.
						final String name = data.getExtras().getString("name");
						isRecording = 1;
						reminderPageSetAdapter.recording.setText(name);
						check.setImageResource(R.drawable.recording_play_green);
						// Tapping the icon plays the file from the app's folder on external
						// storage, releasing any earlier player first. The icon is yellow while
						// playing and turns green again when playback completes.
						check.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								check.setImageResource(R.drawable.recording_play_yellow);
								if(mediaPlayer!=null) mediaPlayer.release();
								 mediaPlayer = new MediaPlayer();
								
								
								try {
									mediaPlayer.setDataSource(Environment.getExternalStorageDirectory()+"/iCallMe/ReminderRecord/"+name);
									mediaPlayer.prepare();
									mediaPlayer.start();
								} catch (Exception e) {System.out.println(e);
								}
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {		
									
									@Override
									public void onCompletion(MediaPlayer arg0) {
										check.setImageResource(R.drawable.recording_play_green);
									}
								});
							}
						});
					}

				}
				catch(Exception e){e.printStackTrace();}
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Returns the contact's photo directory URI only when a Data row of photo type exists for that
	 * contact id; otherwise, or if the query throws, it returns null.
	 */
	public Uri getPhotoUri(String id) {
		try{
			Cursor cur = this.getContentResolver().query(  
		            ContactsContract.Data.CONTENT_URI,     
		            null,                 
		            ContactsContract.Data.CONTACT_ID+ "=" + id   
					+" AND " + ContactsContract.Data.MIMETYPE + "='"  
					+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE  
					+ "'", null, null);  
			if (cur == null)  
				return null;  
			boolean found = cur.moveToFirst();
			cur.close();
			if (!found)  
				return null;  
		}catch(Exception e){e.printStackTrace();return null;}
			  
		// Appends the id to the contacts URI, then adds the photo sub-path.
		Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));  
			  
		return Uri.withAppendedPath(person,  
				ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	}
	/**
	 * Shows a one-button error dialog; the button only closes it.
	 */
	private void getContactError() {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.error));
		dialog.setMessage(getResources().getString(R.string.error_message));
		android.content.DialogInterface.OnClickListener OkClick = new android.content.DialogInterface.OnClickListener()
		{    
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		dialog.setNeutralButton(getResources().getString(R.string.comfirm), OkClick);

		dialog.show();

	}

	/**
	 * Downsamples and center-crops the picked image, inserts the result into MediaStore and
	 * returns the new item's URI. It returns null on an IOException.
	 */
	public Uri getBitmap(Uri uri) {

		ContentResolver cr = this.getContentResolver();

		try
		{

			BitmapFactory.Options o1 = new BitmapFactory.Options();
			// The first decode pass reads only the image's dimensions, no pixels.
			o1.inJustDecodeBounds = true;
			InputStream in = cr.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, o1);
			in.close();

			int width_tmp = o1.outWidth;
			int height_tmp = o1.outHeight;
			// Doubles the sample size while halving once more still leaves both sides at 100 or
			// more. For 1000x800 the scale goes 1, 2, 4, 8 and stops there, because 1000/8/2 is
			// 62.
			int scale=1;
			while(true)
			{
				if(width_tmp/scale/2<100 || height_tmp/scale/2<100)
					break;
				scale*=2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize=scale;
			// RGB_565 uses two bytes per pixel and has no alpha channel.
			o2.inPreferredConfig=Bitmap.Config.RGB_565;
			in = cr.openInputStream(uri);
			Bitmap bitmap1 = BitmapFactory.decodeStream(in, null, o2);
			in.close();

			int w = bitmap1.getWidth(); 
			int h = bitmap1.getHeight(); 

			// crop the centered square
			int wh = w > h ? h : w;
			// For a 125x100 decode, wh is 100 and retX is (125-100)/2 = 12, so the square spans x
			// 12 to 112.
			int retX = w > h ? (w - h) / 2 : 0;
			int retY = w > h ? 0 : (h - w) / 2; 
			// insertImage returns the new item's URI as a string, or null if it could not be
			// stored.
			return Uri
					.parse(MediaStore.Images.Media.insertImage(this
							.getContentResolver(), Bitmap.createBitmap(bitmap1,
									retX, retY, wh, wh, null, false), null, null));

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}
	//set Reminder Page
	private class ReminderPageSetAdapter extends ArrayAdapter<String> {
		/**
		 * Row labels: the position selects the label, and the label selects the layout.
		 */
		private String[] array;
		private Activity activity;
		/**
		 * Row views exposed to the activity; each is assigned the first time its row is built.
		 */
		public TextView who;
		public TextView date;
		public TextView time;
		public TextView recording;
		public ImageView friend;
		public ImageView custom;
		
		
		public ReminderPageSetAdapter(Activity activity,int textViewResourceId,
				String[] array) {
			super(activity, textViewResourceId, array);

			this.array = array;
			this.activity = activity;
		}
		// Each row is its own view type, so a recycled view is that row, choices and all.
		public int getViewTypeCount() {
			return array.length;
		}
		public int getItemViewType(int position) {
			return position;
		}
		//set detail of each item	
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v != null) return v;
			String str = array[position];
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			if (str.compareTo("Date")==0) {
				v = vi.inflate(R.layout.list_view_type3, null);
				ImageView icon  = (ImageView) v.findViewById(R.id.list_view_type3_icon);
				icon.setImageResource(R.drawable.list_view_data);
				ImageView check = (ImageView) v.findViewById(R.id.list_view_type_check);
				check.setImageResource(R.drawable.list_view_check);
				TextView text  =  (TextView) v.findViewById(R.id.list_view_type3_text);
				// Starts on today in the same four-part "weekday,MM,dd,yyyy" shape that the date
				// dialog writes and the save handler splits.
				SimpleDateFormat sdf = new SimpleDateFormat("EEE,MM,dd,yyyy");
				text.setText(sdf.format(new java.util.Date()));
				Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
				text.setTypeface(tf);
				date = text;
				// Edit mode replaces today's date with the stored date text.
				if(type==1)
				{
					text.setText(eventDate);
				}
			}
			else if (str.compareTo("Time")==0) {
				v = vi.inflate(R.layout.list_view_type1, null);
				ImageView icon  = (ImageView) v.findViewById(R.id.list_view_type1_icon);
				icon.setImageResource(R.drawable.list_view_time);
				ImageView check = (ImageView) v.findViewById(R.id.list_view_type_check);
				check.setImageResource(R.drawable.list_view_check);
				TextView text  =  (TextView) v.findViewById(R.id.list_view_type1_text1);
				// Starts at the current time as HH:mm; edit mode replaces it with the stored time
				// below.
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				text.setText(sdf.format(new java.util.Date()));
				Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
				text.setTypeface(tf);
				time = text;
				if(type==1)
				{
					text.setText(eventTime);
				}
			}
			else if (str.compareTo("Who")==0) {
				v = vi.inflate(R.layout.list_view_type2, null);
				ImageView icon  = (ImageView) v.findViewById(R.id.list_view_type2_icon);
				icon.setImageResource(R.drawable.list_view_who);
				TextView text  =  (TextView) v.findViewById(R.id.list_view_type2_text);
				
				text.setText(activity.getResources().getString(R.string.who_will_rimind_me));
				Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
				text.setTypeface(tf);
				
				who = text;
				
				friend = (ImageView) v.findViewById(R.id.list_view_type2_friend);
				custom = (ImageView) v.findViewById(R.id.list_view_type2_custom);
				friend.setImageResource(R.drawable.list_view_friend_1);
				custom.setImageResource(R.drawable.list_view_custom_1);
				
				// Custom opens the custom-list drawer, and friend starts the system contact
				// picker, whose result onActivityResult handles.
				custom.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						page = 2;
						mSlidingMenu.toggleDrawer();
					}
				});
				friend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = ContactsContract.Contacts.CONTENT_URI;
						Intent intent = new Intent(Intent.ACTION_PICK, uri);
						startActivityForResult(intent,
								PICK_CONTACT_SUBACTIVITY);
					}
				});
				// Edit mode marks the stored kind of caller and restores whoCallyou; whoType must
				// be non-null here.
				if(type == 1)
				{
					
					if(whoType.equals("0"))
					{
						friend.setImageResource(R.drawable.list_view_friend_2);
						text.setText(whoName);
						whoCallyou=0;
					}
					else if(whoType.equals("1"))
					{
						custom.setImageResource(R.drawable.list_view_custom_2);
						text.setText(whoName);
						whoCallyou =1;
					}
						
				}
				
			}
			else if (str.compareTo("Recording")==0 ) {
				v = vi.inflate(R.layout.list_view_type3, null);
				ImageView icon  = (ImageView) v.findViewById(R.id.list_view_type3_icon);
				icon.setImageResource(R.drawable.list_view_recording);
			     // This assigns the activity's check field, unlike the Date and Time rows whose
			     // check is a local, so the playback code and onPause can reach this icon.
			     check = (ImageView) v.findViewById(R.id.list_view_type_check);
				check.setImageResource(R.drawable.list_view_check);
				TextView text  =  (TextView) v.findViewById(R.id.list_view_type3_text);
				text.setText(activity.getResources().getString(R.string.recording));
				Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
				text.setTypeface(tf);
				this.recording = text;
				if(type==1)
				{
					// A file name stored as the text "null" counts as no recording, because the
					// insert binds a missing name as text.
					if(voiceFileName!=null && !voiceFileName.equals("null"))
					{
						reminderPageSetAdapter.recording.setText(voiceFileName);
						isRecording = 1;
						check.setImageResource(R.drawable.recording_play_green);
						// Same playback handler as the one set after recording, but using the
						// stored file name.
						check.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								check.setImageResource(R.drawable.recording_play_yellow);
								if(mediaPlayer!=null) mediaPlayer.release();
								 mediaPlayer = new MediaPlayer();
								
								
								try {
									mediaPlayer.setDataSource(Environment.getExternalStorageDirectory()+"/iCallMe/ReminderRecord/"+voiceFileName);
									mediaPlayer.prepare();
									mediaPlayer.start();
								} catch (Exception e) {System.out.println(e);
								}
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {		
									
									@Override
									public void onCompletion(MediaPlayer arg0) {
										check.setImageResource(R.drawable.recording_play_green);
									}
								});
							}
						});
					}
				}
			}	
			return v;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back steps out one layer: from the editor to the list, from the list to the main page,
		// and from the main page it finishes. The back event is always consumed, and other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(page == 1)finish();
			else if(page == 2){
				page = 1;
				mSlidingMenu.toggleDrawer();
			}
			else if(page == 3){
				page = 2;
				nSlidingMenu.toggleDrawer();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
