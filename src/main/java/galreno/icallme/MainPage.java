/*
 * Runs the home screen. onCreate calls the three initializers, shows main_page2, seeds the
 * database on first launch, and starts a one-second timer that swaps in main_page3 and wires its
 * reminder and fake-call buttons. onPause stops the timer; onResume restarts it and starts the
 * OnPowerPress service when no running service has that class name. A result from the fake-call
 * page can close this activity.
 */
package galreno.icallme;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import galreno.icallme.startup.StartupInitializer;
import galreno.icallme.segments.SegmentsInitializer;
import galreno.icallme.data.DataInitializer;

import java.util.List;

public class MainPage extends Activity{
	
	
	// request code 
	 private static final int CALL_BACK_FROM_FAKE_CALL_PAGE = 1;
	 private static final int CALL_BACK_FROM_REMINDER_PAGE = 2;
	

	/**
	 * Wall-clock start for the layout timer, reset on every resume.
	 */
	private Long startTime;
	private  Handler handler = new Handler();
    /**
     * Runs once a second on the main thread. When the elapsed whole seconds modulo 60 equal 1, it
     * installs main_page3 and attaches the button listeners, which need that layout's views.
     * Example: the first tick comes about 1000 ms after start, so seconds is 1 and the swap
     * happens at once; it happens again near 61 s and 121 s while the page stays resumed.
     */
    private  Runnable updateTimer = new Runnable() {
       public void run() {
        Long spentTime = System.currentTimeMillis() - startTime;
        Long seconds = (spentTime / 1000) % 60;

        if (seconds == 1) {
            setContentView(R.layout.main_page3);
            setButtonListener();
                
        } 
        // Re-posting itself keeps the ticks going until onPause removes the callback.
        handler.postDelayed(this, 1000);
        }
     };
	
	@Override
     protected void onCreate(Bundle savedInstanceState) {  
	  
	  	 
      super.onCreate(savedInstanceState);  
      
      DataInitializer.initialize(this);
      SegmentsInitializer.initialize(this);
      StartupInitializer.initialize(this);
     
      // main_page2 stays on screen until the first timer tick replaces it.
      setContentView(R.layout.main_page2);
      // init 
      init();
      
	  startTime = System.currentTimeMillis();
   	  // Clearing any pending tick first stops a second chain of the runnable from running
   	  // alongside the first.
   	  handler.removeCallbacks(updateTimer);
   	  
   	  handler.postDelayed(updateTimer, 1000); 
	 
 }
	// init
	  public void init(){
		 // Seeding depends on the "isFirst" string in the "iCallMeData" preferences, where the
		 // default "0" means not yet seeded. Four preset callers are inserted into
		 // CustomListTable. The flag is set to "1" even if an insert threw, so seeding runs only
		 // once.
		 SharedPreferences settings = getSharedPreferences("iCallMeData", 0);
		 
		 // check first time start this application
			 if ( settings.getString("isFirst", "0").compareTo("0") == 0){
				 // create data base
				 ListDataBaseHelper dbHelper = new ListDataBaseHelper(this);
				 SQLiteDatabase db = dbHelper.getWritableDatabase();
				
				 // build custom list data
					 try {
					  
					  String name = getResources().getString(R.string.wealthy);
					  String number  = getResources().getString(R.string.private_number);
					  String picUri =   "android.resource://galreno.icallme/2130837660" ;
					  // The values follow the column order _ID, _PICURL, _NAME, _NUMBER, and the
					  // null _ID lets SQLite assign the row id.
					  String sql =  "insert into CustomListTable values(null,?,?,?)" ;
					  db.execSQL(sql, new Object[] { picUri, name, number }); 
				
					  name = getResources().getString(R.string.lovely);
					  number  = getResources().getString(R.string.private_number);
					  picUri = "android.resource://galreno.icallme/2130837623";
					  db.execSQL(sql, new Object[] { picUri, name, number }); 
				
					  name = getResources().getString(R.string.birdie);
					  number  = getResources().getString(R.string.private_number);
					  picUri = "android.resource://galreno.icallme/2130837533" ;
					  db.execSQL(sql, new Object[] { picUri, name, number }); 
				
					  name = getResources().getString(R.string.aloha);
					  number  = getResources().getString(R.string.private_number);
					  picUri = "android.resource://galreno.icallme/2130837522" ;
					  db.execSQL(sql, new Object[] { picUri, name, number }); 
				 
					  db.close();
					  // close database
				
					 } catch (Exception e){
				       System.out.println(e);
					  // close database
					  db.close();
					 }
				 SharedPreferences.Editor editor = settings.edit();
				 editor.putString("isFirst", "1");
				 editor.commit();
			 }
	  }
	 /**
	  * Must run after main_page3 is set, because it looks up the buttons in the current layout.
	  * Each button opens its page for a result and shows an orange image while it is held down.
	  */
	 public void setButtonListener(){
		   
		  // set Reminder button
		  final ImageButton reminder = (ImageButton)findViewById(R.id.main_page_reminder_icon);
		  reminder.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) { 
				  Intent intent = new Intent(MainPage.this, ReminderPageInit.class);
				  startActivityForResult(intent,CALL_BACK_FROM_REMINDER_PAGE);
			}
		  });
		  reminder.setOnTouchListener(new View.OnTouchListener() {
	      public boolean onTouch(View v, MotionEvent event) {
			  if (event.getAction() == MotionEvent.ACTION_DOWN) {
	      	  reminder.setImageResource(R.drawable.main_page_reminder_orange);
      	   } 
	      	  else if (event.getAction() == MotionEvent.ACTION_UP) {
	      	  reminder.setImageResource(R.drawable.main_page_reminder);
   	      	  reminder.invalidate();
      	   }
	      	   else if (event.getAction() == MotionEvent.ACTION_MOVE) {
	      		   
	      	   }
	      	   else{
	      	    reminder.setImageResource(R.drawable.main_page_reminder);
	      	   }
	      	  // Returning false leaves the event unconsumed, so the click listener still fires.
	      	  // Moves keep the pressed image, and any other action, such as a cancel, restores the
	      	  // normal one.
	      	  return false;
	      }
		  });
		  
		  // set Fake Call  button
		   
		  final ImageButton fakeCall = (ImageButton)findViewById(R.id.main_page_fake_call_icon);
		  fakeCall.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) { 
				  Intent intent = new Intent(MainPage.this, FakeCallPage.class);
				  startActivityForResult(intent,CALL_BACK_FROM_FAKE_CALL_PAGE);
		    }
		  });
		  
		  fakeCall.setOnTouchListener(new View.OnTouchListener() {
	      public boolean onTouch(View v, MotionEvent event) {
	      	   if (event.getAction() == MotionEvent.ACTION_DOWN) {
	      		   fakeCall.setImageResource(R.drawable.main_page_fake_call_orange);
	      	   } 
	      	   else
	      	   if (event.getAction() == MotionEvent.ACTION_UP) {
	      		   fakeCall.setImageResource(R.drawable.main_page_fake_call);
	      	   }
	      	   else
	      	   if (event.getAction() == MotionEvent.ACTION_MOVE) {
	      		   
	      	   }
	      	   else{
	      	    fakeCall.setImageResource(R.drawable.main_page_fake_call);
	      	   }
	      	  return false;
	      }
		  });
		  
  }
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		 switch (requestCode) {
		 // callback from fake call page
		 case CALL_BACK_FROM_FAKE_CALL_PAGE  :
		 // Only the fake-call request is handled. When that page returns an intent, its "callback"
		 // extra is logged and this activity finishes; results from the reminder page are ignored.
		 if(data != null ){
		 Bundle message = data.getExtras();
		 String msg     = message.getString("callback");
		 System.out.println("main page : "+msg);
		 finish();
		 }
		 break;
		 
		 default:
		 break;
		 }
		 super.onActivityResult(requestCode, resultCode, data);
  }

  protected void onPause() {
	   
	   super.onPause();
	   // Stopping the ticks here keeps the runnable from changing the layout while the page is not
	   // in front.
	   if (handler!=null)handler.removeCallbacks(updateTimer);
	   System.out.println("MainPage  onPause\n");
	   
  }
	@Override
    protected void onStop() {
	   super.onStop();
	   System.out.println("MainPage onStop\n");
   }
	@Override
	protected void onDestroy() {
	   super.onDestroy();
	   System.out.println("MainPage onDestroy\n");
   }
	@Override
	protected void onRestart() {
	   super.onRestart();
	   System.out.println("MainPage onRestart\n");
   }
	@Override
	protected void onStart() {
	   super.onStart();
	   System.out.println("MainPage onStart\n");
   }
	@Override
	protected void onResume() {
	   super.onResume();
	   System.out.println("MainPage onResume\n");
	   startTime = System.currentTimeMillis();
	   handler.removeCallbacks(updateTimer);
	   handler.postDelayed(updateTimer, 1000);
	   boolean check = false;
		 
		 ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		 // Checks at most 30 running services for the OnPowerPress class name and starts the
		 // service only when none matches.
		 List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(30);
		 for (ActivityManager.RunningServiceInfo rsi : list) {
		     String serviceName = rsi.service.getClassName();
		     if (serviceName.equals("galreno.icallme.OnPowerPress")) {
		         check = true;
		     }
		 }
		 if(check == false){
		 // start the OnPowerPress service if it is not running yet
		 
		 Intent instantCallService = new Intent(this, OnPowerPress.class);
		 instantCallService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 startService(instantCallService); 	 }
  }
}
