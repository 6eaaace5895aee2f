/*
 * Builds the screen where the user schedules a faked incoming call for chosen Facebook friends. It
 * collects recipients, a date, a time, a fake caller (from a saved list or a phone contact) and a
 * voice recording, stores the event in a local SQLite table, and uploads the picture, recording
 * and details to Parse with a push notification. Two side drawers hold the saved-caller list and
 * an editor for one caller, and the page field tracks which of the three views is showing so the
 * back key and header buttons step between them. The main list adapter exposes its row widgets as
 * fields that dialogs and result handlers write into, so those rows must have been drawn first.
 * Results from friend picking, image picking, contact picking and recording arrive through
 * onActivityResult and fill sendToWhoId, picByte and recByte, which the send button checks before
 * it sends.
 */
package galreno.icallme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.navdrawer.SimpleSideDrawer;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that keeps all state for one send in instance fields. Those fields are filled by the
 * list dialogs, drawer actions and activity results, read by the send button, and partly cleared
 * after a successful upload.
 */
public class WhoCallYouPageSet extends Activity
{
	/* Request codes and adapters */
	private static final int PICK_FRIENDS_ACTIVITY 		= 1;
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them and passes any
	 * other code to the active Facebook Session.
	 */
	private static final int PICK_CONTACT_SUBACTIVITY   = 2;
	private static final int GET_PICTURE 				= 3;
	private static final int CALL_BACK_FROM_RECODERING_PAGE = 4;
	
	/**
	 * Adapter for the five-row main list. Its public row widgets are written by the date and time
	 * dialogs, the caller pickers and the recording result.
	 */
	private WhoCallYouPageSetAdapter whocallyouPageSetAdapter;
	/**
	 * Adapter for the saved-caller list in the first drawer. Its three lists are kept in the same
	 * order as the CustomListTable rows, so a list position can address a table row by offset.
	 */
	private CustomPageAdapter customPageAdapter;
	/****************/
	
	/* Memeber Variable */
	private int type;
	private String name 	= null;
	private String number 	= null;
	private String picUri 	= null;
	/**
	 * Set to 1 after a saved or edited custom caller is chosen and to 0 after a phone contact is
	 * chosen. It starts at -1 with none.
	 */
	private int whoCallyou 	= -1;
	/**
	 * Set to 1 once a recording returns. From then on the send reads the recording row's text as
	 * the voice file name.
	 */
	private int isRecording = 0;
	/**
	 * Comma-joined Facebook ids of the recipients. The send refuses to run while this is empty,
	 * and it is reset to empty after a successful upload.
	 */
	private String sendToWhoId = "";
	private String sendToWhoName = "";
	private String facebookId = "";
	private String facebookName = "";
	/**
	 * File URI of the returned recording on external storage. recByte is read from it.
	 */
	private Uri recUri = null;
	private TextView friends;
	/**
	 * JPEG bytes of the chosen caller picture. They must be non-null for the send to go ahead.
	 */
	private byte[] picByte = null;
	/**
	 * Whole contents of the returned recording file. They must be non-null for the send to go
	 * ahead.
	 */
	private byte[] recByte = null;
	private int page; // 1: WhoCallYouPageSet 2: Custom Page 1 3: Custom Page 2
	private LinearLayout customPage1Layout;
	private RelativeLayout customPage2Layout;
	/**
	 * Action strip of the currently expanded saved-caller row. It is kept so the next row click
	 * can hide the previous one first.
	 */
	private LinearLayout itembackground = null;
	private int mode; // 1: New to list 2: modify the list

	String eventId;
	String sendToWho;
	String fakeName;
	String fakeNumber;
	String fakePicUri;
	String recordName;
	String callType;
	String fbId;
	String fbName;
	String eventDate;
	String eventTime;
	/**
	 * Player for the last tapped recording preview. onPause releases it and resets the play icon.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Set when a friend pick has to wait for a Facebook login. The session callback then starts
	 * the pick once the session opens.
	 */
	boolean pickFriendsWhenSessionOpened;
	
	/**
	 * List position of the saved caller being edited in mode 2. onDoneEvent uses it both as the
	 * adapter index and as the table row offset.
	 */
	private int pickNum;
	/**
	 * Check icon of the Recording row, assigned when that row is drawn. It becomes the play button
	 * once a recording returns.
	 */
	ImageView check;
	/*****************/

	/* Widget on Page */
	private SimpleSideDrawer mSlidingMenu;
	/**
	 * mSlidingMenu reveals the saved-caller list (page 2) and nSlidingMenu reveals the caller
	 * editor (page 3).
	 */
	private SimpleSideDrawer nSlidingMenu;
	private EditText customPage2EditName;
	private EditText customPage2EditNumber;
	private ImageView customPage2Photo;

	/*****************/
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whocallyou_page_set); 
        
        Intent intent = getIntent();
        
        type = intent.getIntExtra("type",0);
        // With type 1 the recipients come from the launching intent. An inCome call uses fbId as
        // the recipient id and fbName later as its label; an outCome call uses the sendToWhoId and
        // sendToWho extras. Any other type leaves the recipients to the friend picker.
        if (type == 1)
        {
        	Bundle misc = new Bundle();
        	misc = intent.getExtras();
        	// callType must be present when type is 1, because it is compared here and again when
        	// the Friends row is drawn.
        	callType = misc.getString("callType");
        	
        	if (callType.compareTo("inCome") == 0)
        	{
        		fbId = misc.getString("fbId");
        		fbName = misc.getString("fbName");
        		sendToWhoId = fbId;
        	}
        	else if (callType.compareTo("outCome") == 0)
        	{
        		sendToWhoId = misc.getString("sendToWhoId");
        		sendToWhoName = misc.getString("sendToWho");
        	}
        	
            System.out.println(" eventId " + eventId);
        	System.out.println(" sendToWho " + sendToWho);
        	System.out.println(" fakeName " + fakeName);
        	System.out.println(" fakeNumber " + fakeNumber);
        	System.out.println(" fakePicUri " + fakePicUri);
        	System.out.println(" callType " + callType);
        	System.out.println(" recordName " + recordName);
        	System.out.println(" fbId " + fbId);
        	System.out.println(" fbName " + fbName);
        }
        
        // If the Parse user's Facebook session is already open, the stored Facebook id and name
        // are refreshed in the background before the UI is built.
        Session session = ParseFacebookUtils.getSession();
        if (session!=null && session.isOpened())
        {
        	makeMeRequest();
        }

        // init runs after the extras are read because the Friends row and changeRemindPageSet
        // depend on type, callType and the recipient fields.
        init();
    }

	@Override
	protected void onPause() 
	{
    	super.onPause();
    	
    	// Stops any preview playback when the page leaves the foreground and resets the play icon.
    	// check is set whenever mediaPlayer is, because only the recording row's listener creates
    	// a player.
    	if (mediaPlayer != null)
		{
    		mediaPlayer.release();
    		mediaPlayer = null;
    		check.setImageResource(R.drawable.recording_play_green);
		}
    	
		System.out.println("WhoCallYouPageSet onPause\n");
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		// Paired with activityStart in onStart, so the analytics library sees each visible period
		// of this page.
		EasyTracker.getInstance().activityStop(this);
		System.out.println("WhoCallYouPageSet onPause\n");
	}

	@Override
	protected void onDestroy() 
	{
    	super.onDestroy();
    	
		System.out.println("WhoCallYouPageSet onDestroy\n");
	}

	@Override
	protected void onRestart() 
	{
		super.onRestart();
		
		System.out.println("WhoCallYouPageSet onRestart\n");
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		System.out.println("WhoCallYouPageSet onStart\n");
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		System.out.println("WhoCallYouPageSet onResume\n");
		
        // Any return to the page without a logged-in Parse user sends the user to the login
        // screen.
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser == null) 
        {
          startLoginActivity();
        } 
	}
	
    /**
     * Sets up the page in a fixed order: page 1 and analytics first, then the two drawers with
     * their layouts, the headers, the main list and send button, and finally the saved-caller list
     * and the editor. setCustomPage2 runs last and assigns customPage2Layout. The header and list
     * listeners read that field only when they are clicked, which happens after init has returned.
     */
    private void init()
    {
    	page = 1;
    	setGoogleAnalystic();
    	mSlidingMenu = new SimpleSideDrawer(this);
    	nSlidingMenu = new SimpleSideDrawer(this);
        mSlidingMenu.setLeftBehindContentView(R.layout.custom_page1);
        nSlidingMenu.setLeftBehindContentView(R.layout.custom_page2);
        setActionBar();
        setActionBarText();
        setWhoCallYouPageSetListView();
        setWhoCallYouPageSet();
        // For type 1 the fake caller name, number and picture URI are cleared, so a caller has to
        // be chosen on this page.
        if (type == 1)
        	changeRemindPageSet();
        setCustomPage1ListView();
        setCustomPage2();

    }
    
	/**
	 * Points the shared GoogleAnalysis.tracker at the EasyTracker tracker. It samples every hit
	 * (100 percent) and dispatches queued hits every 3 seconds.
	 */
	private void setGoogleAnalystic()
    {
    	EasyTracker.getInstance().setContext(this); 	
    	GoogleAnalysis.tracker = EasyTracker.getTracker();
    	GoogleAnalysis.tracker.setSampleRate(100.0);
    	GAServiceManager.getInstance().setDispatchPeriod(3);
    }

    /**
     * Fetches the logged-in Facebook user asynchronously. On success, the id and name go into the
     * iCallMe preferences, where the send later reads them as the sender with "iCallMe" as the
     * fallback. A profile object plus fbId, fbName and fbEmail are also saved on the Parse user.
     * An authentication error that needs a retry or a reopened session logs the user out; any
     * other error is only logged.
     */
    private void makeMeRequest() 
    {
        Request request = Request.newMeRequest(ParseFacebookUtils.getSession(),new Request.GraphUserCallback() 
        {
          @Override
          public void onCompleted(GraphUser user, Response response) 
          {
            if (user != null)
            {
              JSONObject userProfile = new JSONObject();
              try
              {
            	userProfile.put("facebookId", user.getId());
                facebookId = user.getId();
              	SharedPreferences settings;
            	SharedPreferences.Editor editor;
            	settings = getSharedPreferences("iCallMeData", MODE_PRIVATE);
            	editor = settings.edit();
            	editor.putString("facebookId",facebookId);
            	editor.commit();
                  
                userProfile.put("name",user.getName()); 
                facebookName = user.getName();
                editor.putString("facebookName",user.getName());
            	editor.commit();
            	
                // Email and gender are optional in the Graph result and are added to the profile
                // only when present.
                if (user.getProperty("email") != null) 
                {
                  userProfile.put("email",user.getProperty("email"));
                }
                if (user.getProperty("gender") != null) 
                {
                  userProfile.put("gender",user.getProperty("gender"));                
                }   
                
                // Save the user profile info in a user property
                ParseUser currentUser = ParseUser.getCurrentUser();
                currentUser.put("profile", userProfile);
                currentUser.put("fbId", user.getId());
                currentUser.put("fbName", user.getName());
                currentUser.put("fbEmail", user.getProperty("email"));
                currentUser.saveInBackground();     
              } 
              catch (JSONException e)
              {
                Log.d("MyApp", "Error parsing returned user data.");
              }
            } 
            else if (response.getError() != null)
            {
              if ((response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_RETRY) 
            	|| (response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION)) 
              {
                Log.d("MyApp", "The facebook session was invalidated.");
                onLogoutButtonClicked();
              } 
              else 
              {
                Log.d("MyApp","Some other error: "+ response.getError().getErrorMessage());
              }
            }
          }
        });
        request.executeAsync();

      }
    
	/**
	 * Opens the friend picker with the application's previous selection cleared, so
	 * displaySelectedFriends later reads only what this pick chose. Without an open session it
	 * starts a login instead and sets pickFriendsWhenSessionOpened; the session callback then
	 * calls this method again.
	 */
	private void startPickFriendsActivity() 
    {
        if (ensureOpenSession())
        {
            IntegratingFacebookTutorialApplication application = (IntegratingFacebookTutorialApplication) getApplication();
            application.setSelectedUsers(null);
            Intent intent = new Intent(this, PickFriendsActivity.class);
            PickFriendsActivity.populateParameters(intent, null, true, true);
            startActivityForResult(intent, PICK_FRIENDS_ACTIVITY); 
        }  
        else 
        {
            pickFriendsWhenSessionOpened = true;
        }
    }
    
    /**
     * Returns true only when an open active session exists. Otherwise it starts opening one with
     * the login UI allowed and returns false at once, before the login finishes, so callers must
     * wait for the callback.
     */
    private boolean ensureOpenSession() 
    {
        if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened()) 
        {       
            Session.openActiveSession(this, true,new Session.StatusCallback() 
            {
                @Override
                public void call(Session session, SessionState state, Exception exception) 
                {
                    onSessionStateChanged(session, state, exception);
                }
            });
            return false;
        }
        return true;
    }
    
    private void onSessionStateChanged(Session session, SessionState state,Exception exception) 
    {
        // The flag is cleared before the retry so that later state changes of the same session
        // don't open the picker a second time.
        if (pickFriendsWhenSessionOpened && state.isOpened())
        {
            pickFriendsWhenSessionOpened = false;

            startPickFriendsActivity();
        }
    }
    
	/**
	 * Rebuilds the recipient fields from the application's selection, joining ids with ", " and
	 * names with ",\n". Two friends give an id string such as "11, 22" and a two-line label. A
	 * null or empty selection leaves sendToWhoId empty, which blocks the send, and shows the
	 * need_friend text instead.
	 */
	private void displaySelectedFriends(int resultCode) 
    {
		sendToWhoId = "";
		sendToWhoName = "";
        IntegratingFacebookTutorialApplication application = (IntegratingFacebookTutorialApplication) getApplication();
        Collection<GraphUser> selection = application.getSelectedUsers();
        if (selection != null && selection.size() > 0) 
        {
        	ArrayList<String> ids = new ArrayList<String>();
        	ArrayList<String> names = new ArrayList<String>();
            for (GraphUser user : selection) 
            {
            	ids.add(user.getId());
            	names.add(user.getName());
            }
            sendToWhoId = TextUtils.join(", ", ids);
            sendToWhoName = TextUtils.join(",\n", names);
        } 
        else 
        {
        	sendToWhoName = getResources().getString(R.string.need_friend);
        }
        friends.setText(sendToWhoName);
    }
	
    /**
     * Logs out of Parse, opens the login screen, then closes the Facebook session. With no active
     * session it opens the cached one without login UI only to clear its token. Finally it unsets
     * the active session.
     */
    private void onLogoutButtonClicked() 
    {
        ParseUser.logOut();
        startLoginActivity();
        
        // Log out of Facebook and remove token from shared preferences
        Session session = Session.getActiveSession();
        if (session != null) 
        {
          session.closeAndClearTokenInformation();
        } 
        else 
        {
          session = Session.openActiveSession(this, false, null);
          // in case there was a cached session to close
          if (session != null) 
          {
        	  session.closeAndClearTokenInformation();
          }
        }
        Session.setActiveSession(null);
    }
	
	/**
	 * CLEAR_TOP together with NEW_TASK brings the login screen to the front and removes any
	 * activities above an existing instance of it in the task.
	 */
	private void startLoginActivity() 
    {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
	
	/**
	 * Gives each of the three included headers its title and icon. The two drawer headers share
	 * the custom title and icon.
	 */
	private void setActionBarText()
	{
		
		View WhoCallYouPageSet1 = findViewById(R.id.whocallyou_page_set_include);
		TextView WhoCallYouPageSetActionbarTitle = (TextView)WhoCallYouPageSet1.findViewById(R.id.action_bar_title);
		ImageView WhoCallYouPageSetActionbarButton = (ImageView)WhoCallYouPageSet1.findViewById(R.id.action_bar_icon);
		
		WhoCallYouPageSetActionbarTitle.setText(R.string.whocallyou);
		WhoCallYouPageSetActionbarButton.setImageResource(R.drawable.action_bar_whocallyou);
		
		View customPage1 = findViewById(R.id.include2);
		TextView customPage1ActionbarTitle = (TextView)customPage1.findViewById(R.id.action_bar_title);
		ImageView customPage1ActionbarButton = (ImageView)customPage1.findViewById(R.id.action_bar_icon);
		
		customPage1ActionbarTitle.setText(R.string.custom);
		customPage1ActionbarButton.setImageResource(R.drawable.action_bar_target);
		
		View customPage2 = findViewById(R.id.include3);
		TextView customPage2ActionbarTitle = (TextView)customPage2.findViewById(R.id.action_bar_title);
		ImageView customPage2ActionbarButton = (ImageView)customPage2.findViewById(R.id.action_bar_icon);
		
		customPage2ActionbarTitle.setText(R.string.custom);
		customPage2ActionbarButton.setImageResource(R.drawable.action_bar_target);
		
	}
	
	/**
	 * Wires the header buttons and keeps page in step with what is shown. The main back button
	 * finishes and the main option opens AboutPage. The list header's back returns to page 1 and
	 * its plus opens an empty editor as page 3 in mode 1. The editor's back returns to page 2.
	 */
	private void setActionBar()
	{	
		View WhoCallYouPageSet1 = findViewById(R.id.whocallyou_page_set_include);
		ImageButton WhoCallYouPageSetActionbarBackButton = (ImageButton)WhoCallYouPageSet1.findViewById(R.id.action_bar_back_button);
		
		WhoCallYouPageSetActionbarBackButton.setOnClickListener(new View.OnClickListener() 
		{                                                         
			public void onClick(View v) 
			{	
				WhoCallYouPageSet.this.finish();
			}
		});
		
		ImageView WhoCallYouPageSetActionbarOption1Button = (ImageView)WhoCallYouPageSet1.findViewById(R.id.action_bar_option1_icon);
		WhoCallYouPageSetActionbarOption1Button.setImageResource(R.drawable.action_bar_about);
		ImageButton WhoCallYouPageSetActionbarOption1ButtonButton = (ImageButton)WhoCallYouPageSet1.findViewById(R.id.action_bar_option1_button);
		
		WhoCallYouPageSetActionbarOption1ButtonButton.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				intent.setClass(WhoCallYouPageSet.this, galreno.icallme.AboutPage.class);
				startActivity(intent);	
			}
		});
		
		View customPage1 = findViewById(R.id.include2);

		ImageButton customPage1ActionbarBackButton = (ImageButton)customPage1.findViewById(R.id.action_bar_back_button);
		customPage1ActionbarBackButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				page = 1;
				mSlidingMenu.toggleLeftDrawer();
			}
		});
		
		ImageView customPage1ActionbarOption1Image = (ImageView)customPage1.findViewById(R.id.action_bar_option1_icon);
		customPage1ActionbarOption1Image.setImageResource(R.drawable.action_bar_plus);
		ImageButton customPage1ActionbarOption1Button = (ImageButton)customPage1.findViewById(R.id.action_bar_option1_button);
		customPage1ActionbarOption1Button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// mode must be set before the editor is used, because Done and use-this-caller
				// both call onDoneEvent, which inserts for mode 1 and updates for mode 2.
				page = 3;
				customPage2Layout.setVisibility(View.VISIBLE);
				nSlidingMenu.toggleDrawer();
				mode = 1;
				changeCustomPage2(1);
			}
		});
		
		View customPage2 = findViewById(R.id.include3);
		
		ImageButton customPage2ActionbarBackButton = (ImageButton)customPage2.findViewById(R.id.action_bar_back_button);
		customPage2ActionbarBackButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				page = 2;
				nSlidingMenu.toggleDrawer();
			}
		});
	}
	
	/**
	 * Builds the five main rows. The labels are matched by text in
	 * WhoCallYouPageSetAdapter.getView, so the two must stay in step. Row positions drive the
	 * click handler: 0 picks friends, 1 opens the date dialog, 2 the time dialog and 4 the
	 * recording page. The Who row (3) is handled by its own custom icon.
	 */
	private void setWhoCallYouPageSetListView()
	{
		ListView listView = (ListView)findViewById(R.id.whocallyou_page_set_listview);
				
		String mListItems [] = new String[]
				{  
					"Friends",
					"Date",
					"Time",
					"Who",
					"Recording",
				};	

		String times[] = new String[5];
		
		String sec = getResources().getString(R.string.sec);
		String min = getResources().getString(R.string.min);
		
		times[0] = getResources().getString(R.string.custom);
		times[1] = "3 " + sec;
		times[2] = "1 " + min;
		times[3] = "5 " + min;
		times[4] = "10 " + min;
		
		whocallyouPageSetAdapter = new WhoCallYouPageSetAdapter(this,1,mListItems);
		
		listView.setAdapter(whocallyouPageSetAdapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
			{
				if (arg2 == 0)
				{
					startPickFriendsActivity();
				}
				if (arg2 == 1)
				{		
					LayoutInflater inflater = LayoutInflater.from(WhoCallYouPageSet.this);  
					final View setView = inflater.inflate(R.layout.set_date, null); 
					
					final DatePicker tPicker = (DatePicker)setView.findViewById(R.id.nPicker);
					final Calendar c = Calendar.getInstance();

					// The picker starts on today. Its change listener is empty because the value
					// is read only when Set is pressed.
					tPicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),new DatePicker.OnDateChangedListener()
					{
						public void onDateChanged(DatePicker view, int year,int monthOfYear, int dayOfMonth) 
						{
						}
					});
					
					AlertDialog di = new AlertDialog.Builder(WhoCallYouPageSet.this) 
					.setTitle(WhoCallYouPageSet.this.getResources().getString(R.string.set_date)) 
					.setView(setView) 
					.setPositiveButton(WhoCallYouPageSet.this.getResources().getString(R.string.set), new DialogInterface.OnClickListener()
					{ 
						public void onClick(DialogInterface dialog, int which)
						{ 
							int year = tPicker.getYear();
							int month = tPicker.getMonth();
							// DatePicker months are zero-based, so one is added for display and
							// subtracted again when the Calendar is built below.
							month+=1;
							int date = tPicker.getDayOfMonth();
												
							String m = Integer.toString(month);
							String d = Integer.toString(date);
							if (month<10)
							{
								m = "0"+month;
							}
							if (date<10)
							{
								d = "0"+date;
							}
							// Builds "MM,dd,yyyy" with zero padding: month index 2 and day 7
							// become "03,07," followed by the year. Splitting on commas gives
							// month, day and year back as tmp[0], tmp[1] and tmp[2].
							String updaDate = new StringBuilder().append(m).append(",").append(d).append(",").append((year)).toString();
							
							String []tmp=updaDate.split(",");
							
							Calendar c = Calendar.getInstance();
							c.set(Integer.valueOf(tmp[2]), Integer.valueOf(tmp[0])-1, Integer.valueOf(tmp[1]));
							// The weekday is looked up from the picked date and prefixed. The
							// label then has the same EEE,MM,dd,yyyy shape the Date row starts
							// with, and the send stores it as eventDate.
							int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
							String weekDay = null;
							
							if (Calendar.MONDAY == dayOfWeek) {
								weekDay = WhoCallYouPageSet.this.getResources().getString(R.string.mon);
				      		} else if (Calendar.TUESDAY == dayOfWeek) {
				      			weekDay = WhoCallYouPageSet.this.getResources().getString(R.string.Tue);
				            } else if (Calendar.WEDNESDAY == dayOfWeek) {
				            	weekDay = WhoCallYouPageSet.this.getResources().getString(R.string.wed);
				            } else if (Calendar.THURSDAY == dayOfWeek) {
				            	weekDay = WhoCallYouPageSet.this.getResources().getString(R.string.thu);
				            } else if (Calendar.FRIDAY == dayOfWeek) {
				            	weekDay = WhoCallYouPageSet.this.getResources().getString(R.string.fri);
				            } else if (Calendar.SATURDAY == dayOfWeek) {
				            	weekDay = WhoCallYouPageSet.this.getResources().getString(R.string.sat);
				            } else if (Calendar.SUNDAY == dayOfWeek) {
				            	weekDay = WhoCallYouPageSet.this.getResources().getString(R.string.sun);
				            } 							
							
							whocallyouPageSetAdapter.date.setText(new StringBuilder().append(weekDay).append(",").append(updaDate).toString()); 
							
						} 
					}) 
					.setNegativeButton(WhoCallYouPageSet.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
					{           
						public void onClick(DialogInterface dialog, int whichButton) 
						{ 
						} 
					}) 
					.create(); 
					di.show();		
				}
				else if (arg2 == 2)
				{	
					LayoutInflater inflater = LayoutInflater.from(WhoCallYouPageSet.this);  
					final View setView = inflater.inflate(R.layout.set_time, null); 
					
					final TimePicker tPicker = (TimePicker)setView.findViewById(R.id.nPicker);
					TextView tt = (TextView)setView.findViewById(R.id.text1);
					tt.setVisibility(View.GONE);
					tPicker.setCurrentHour(tPicker.getCurrentHour());
					tPicker.setCurrentMinute(tPicker.getCurrentMinute());
		
					AlertDialog di = new AlertDialog.Builder(WhoCallYouPageSet.this) 
					.setTitle(WhoCallYouPageSet.this.getResources().getString(R.string.set_time)) 
					.setView(setView) 
					.setPositiveButton(WhoCallYouPageSet.this.getResources().getString(R.string.set), new DialogInterface.OnClickListener()
					{ 
						public void onClick(DialogInterface dialog, int which)
						{ 
							int hour = tPicker.getCurrentHour();
							int min = tPicker.getCurrentMinute();
							
							System.out.println("++++++++++++++++++++++"+tPicker.getCurrentHour());
							
							// Pads hour and minute to two digits: 9 and 5 give "09:05", while 14
							// and 30 give "14:30". This matches the HH:mm text the Time row starts
							// with.
							if ((hour<10)&&(min<10))
							{
								whocallyouPageSetAdapter.time.setText("0"+hour + ":" +"0"+ min); 
							}
							else if ((hour<10)&&(min>=10))
							{
								whocallyouPageSetAdapter.time.setText("0"+hour + ":" + min); 
							}
							else if ((hour>=10)&&(min<10))
							{
								whocallyouPageSetAdapter.time.setText(hour + ":" +"0"+ min); 
							}
							else
							{
								whocallyouPageSetAdapter.time.setText(hour + ":" + min); 
							}                       		
						} 
					}) 
					.setNegativeButton(WhoCallYouPageSet.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
					{           
						public void onClick(DialogInterface dialog, int whichButton) 
						{ 
						} 
					}) 
					.create(); 
					di.show();		
					
				}
				else if (arg2 == 4)
				{
					// Opens the recording page with type 2. Its result comes back as
					// CALL_BACK_FROM_RECODERING_PAGE carrying the file name.
					Intent intent = new Intent();
					intent.setClass(WhoCallYouPageSet.this, galreno.icallme.RecordingPage.class);
					intent.putExtra("type", 2);
					startActivityForResult(intent, CALL_BACK_FROM_RECODERING_PAGE);
				}
			}
		});
	}
	
	/**
	 * Sets up the send button. It checks in order that recipients, a caller picture and a
	 * recording exist, and shows a toast for the first one missing. It then shows the Facebook app
	 * request dialog, writes the event to WhoCallYouListTable and uploads the picture and
	 * recording to Parse. A successful save triggers a push and clears the per-send fields.
	 */
	private void setWhoCallYouPageSet()
	{		
		ImageButton whocallyouPageMakeACall = (ImageButton)findViewById(R.id.whocallyou_make_a_call_button);
		whocallyouPageMakeACall.setOnClickListener(new View.OnClickListener() 
		{                                                         
			public void onClick(View v) 
			{
				// The database is opened before the checks, so each early branch below closes it
				// itself.
				ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(WhoCallYouPageSet.this);
				SQLiteDatabase db = listDataBaseHelper.getWritableDatabase();
				
				// Date and time are read from the adapter rows, so they hold whatever the dialogs
				// last set or the defaults the rows were drawn with.
				final String eventDate = whocallyouPageSetAdapter.date.getText().toString();
				final String eventTime = whocallyouPageSetAdapter.time.getText().toString();
				String fakeName = name;
				String fakeNumber = number;
				final String fakePic = picUri;
				final String voiceFileName; 
				// Without a returned recording voiceFileName stays null, which String.valueOf
				// later stores as the text "null".
				if (isRecording == 1)
				{
					voiceFileName = whocallyouPageSetAdapter.recording.getText().toString();
					System.out.println(new StringBuilder().append("file name !").append(voiceFileName).toString());
				}
				else
				{
					voiceFileName = null;
				}

				// With no chosen caller, the local row stores the private_number and call_num
				// strings. The upload below still sends the name and number fields unchanged.
				if (fakeName == null)
				{
					fakeName = getResources().getString(R.string.private_number);
					fakeNumber = getResources().getString(R.string.call_num);
				}
				
				final SharedPreferences settings = getSharedPreferences("iCallMeData", MODE_PRIVATE);
				// Compared against the empty value the field starts with, which
				// displaySelectedFriends and a successful upload also set.
				if (sendToWhoId == "")		
				{
					Toast.makeText(WhoCallYouPageSet.this,  getResources().getString(R.string.need_friend), Toast.LENGTH_SHORT).show();
					db.close();
				}
				else if (picByte == null)
				{
					Toast.makeText(WhoCallYouPageSet.this,  getResources().getString(R.string.need_fake_name), Toast.LENGTH_SHORT).show();				
					db.close();
				}
				else if (recByte == null)
				{
					Toast.makeText(WhoCallYouPageSet.this,  getResources().getString(R.string.need_record), Toast.LENGTH_SHORT).show();				
					db.close();
				}
				else
				{
					Bundle params = new Bundle();
				    params.putString("to", sendToWhoId);
				    params.putString("message", getResources().getString(R.string.fb_request));
				    
				    // apprequests sends a request to the ids in "to". The dialog is shown here,
				    // but the saving and upload below do not wait for it.
				    WebDialog requestsDialog = (new WebDialog.Builder(WhoCallYouPageSet.this,Session.getActiveSession(),"apprequests",params))
				            .setOnCompleteListener(new WebDialog.OnCompleteListener() 
				            {
	
					                @Override
					                public void onComplete(Bundle values, FacebookException error) 
					                {	
						                // Every outcome (sent, cancelled or failed) reaches the
						                // analytics call and closes the page.
						                if (error != null) {
						                    // Cancelled or failed: nothing to report
						                  } 
						                  else 
						                  {
						                    final String requestId = values.getString("request");
						                    if (requestId != null) 
						                    {
						                      Toast.makeText(WhoCallYouPageSet.this, "Request sent", Toast.LENGTH_SHORT).show();                       
						                    } 
						                    else 
						                    {
						                      Toast.makeText(WhoCallYouPageSet.this,"Request cancelled", Toast.LENGTH_SHORT).show();
						                    }
						                  } 
						                  GoogleAnalysis.sendData(4,1,7,0L);
						                  WhoCallYouPageSet.this.finish();
						            }
				            })
				            .build();
				    requestsDialog.show();
				    
				    // A row is written only for type 0 and type 1. The two differ only in the
				    // fifth value: fakeName for type 0 and the stored Facebook name for type 1.
				    if (type == 0)
				    {
				    	try
				    	{
				    		// null lets the first column take its own value, followed by eleven
				    		// bound values in table column order. The call type is always stored
				    		// as outCome.
				    		String query = "insert into WhoCallYouListTable values(null,?,?,?,?,?,?,?,?,?,?,?)";
				    		db.execSQL(query, new Object[] {
				    				String.valueOf(sendToWhoName),
				    				String.valueOf(sendToWhoId),
				    				String.valueOf(eventDate),
				    				String.valueOf(eventTime),
				    				String.valueOf(fakeName),
				    				String.valueOf(fakeNumber),
				    				String.valueOf(fakePic),
				    				"outCome",
				    				String.valueOf(voiceFileName),
				    				String.valueOf(settings.getString("facebookId", "iCallMe")),
				    				String.valueOf(settings.getString("facebookName", "iCallMe")) });
				    	}
				    	catch(Exception e)
				    	{
				    		System.out.println("==WTF==");
				    	}
				    	
				    	// The handle is fetched again before the lookup. The row at offset count-1
				    	// in the default order is read (with 5 rows that is LIMIT 4, 1), and its
				    	// _ID is only printed.
				    	db = listDataBaseHelper.getWritableDatabase();
				    	
				    	String sql = "SELECT COUNT(*) FROM WhoCallYouListTable";
				    	long count = db.compileStatement(sql).simpleQueryForLong();
				    	Cursor mCursor = db.rawQuery("SELECT * FROM WhoCallYouListTable LIMIT "+ (count-1) +", 1", null);
				    	mCursor.moveToFirst();
				    	int stamp = mCursor.getInt(mCursor.getColumnIndex("_ID"));
				    	System.out.println(new StringBuilder().append("stamp !!!!!!!!= ").append(stamp).toString());
				    	db.close();
				    	mCursor.close();
				    }
				    else if (type == 1)
				    {
				    	try
				    	{
				    		String query = "insert into WhoCallYouListTable values(null,?,?,?,?,?,?,?,?,?,?,?)";
				    		db.execSQL(query, new Object[] {
				    				String.valueOf(sendToWhoName),
				    				String.valueOf(sendToWhoId),
				    				String.valueOf(eventDate),
				    				String.valueOf(eventTime),
				    				String.valueOf(settings.getString("facebookName", "iCallMe")),
				    				String.valueOf(fakeNumber),
				    				String.valueOf(fakePic),
				    				"outCome",
				    				String.valueOf(voiceFileName),
				    				String.valueOf(settings.getString("facebookId", "iCallMe")),
				    				String.valueOf(settings.getString("facebookName", "iCallMe")) });
				    	}
				    	catch(Exception e)
				    	{
				    		System.out.println("==WTF==");
				    	}
				    	
				    	// Same lookup and print as in the type 0 branch.
				    	db = listDataBaseHelper.getWritableDatabase();
				    	
				    	String sql = "SELECT COUNT(*) FROM WhoCallYouListTable";
				    	long count = db.compileStatement(sql).simpleQueryForLong();
				    	Cursor mCursor = db.rawQuery("SELECT * FROM WhoCallYouListTable LIMIT "+ (count-1) +", 1", null);
				    	mCursor.moveToFirst();
				    	int stamp = mCursor.getInt(mCursor.getColumnIndex("_ID"));
				    	System.out.println(new StringBuilder().append("stamp !!!!!!!!= ").append(stamp).toString());
				    	db.close();
				    	mCursor.close();
				    }
				    
				    // Both upload names share one yyyyMMddHHmmss timestamp, with .jpg and .3gp
				    // appended, so a picture and its recording carry matching names.
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				    Date dt = new Date();
				    String str = sdf.format(dt);
				    String PicName = str +".jpg";
				    String RecName = str +".3gp";
				    
				    // Both files start saving in the background before the UploadPic object that
				    // references them is saved.
				    ParseFile picFile = new ParseFile(PicName, picByte);
				    picFile.saveInBackground();
				    
				    ParseFile recFile = new ParseFile(RecName, recByte);
				    recFile.saveInBackground();
				    
				    // The object records the recipient ids, the schedule, the fake caller, both
				    // files and the sender id and name from preferences.
				    final ParseObject uploadPic = new ParseObject("UploadPic");			
				    uploadPic.put("sendToWhoId", sendToWhoId);					   
				    uploadPic.put("eventDate", eventDate);
				    uploadPic.put("eventTime", eventTime);
				    uploadPic.put("fakeName", name);
				    uploadPic.put("fakeNumber", number);
				    uploadPic.put("PicName", PicName);
				    uploadPic.put("PicFile", picFile);
				    uploadPic.put("RecName", RecName);
				    uploadPic.put("RecFile", recFile);
				    uploadPic.put("sendByWhoId",settings.getString("facebookId", "iCallMe") );
				    uploadPic.put("sendByWhoName",settings.getString("facebookName", "iCallMe") );
				    uploadPic.saveInBackground(new SaveCallback() 
				    {
				    	public void done(ParseException ex) 
				    	{
				    		// On success the push carries the new object id with the UPDATE_STATUS
				    		// action on the Download channel.
				    		if (ex == null) 
				    		{
				    			String objectId = uploadPic.getObjectId();
				    			try
				    			{
				    				ParsePush push = new ParsePush();
				    				// The payload is built as text and then parsed. If parsing
				    				// fails, the error is logged and no push is sent, but the
				    				// toast, analytics and reset below still run.
				    				String msg = "{\"action\": \"galreno.icallme.UPDATE_STATUS\", \"objectId\": " + objectId + "}";
				    				JSONObject data;
				    				data = new JSONObject(msg);
				    				push.setData(data);
				    				push.setChannel("Download");
				    				push.sendInBackground();
				    			} 
				    			catch (JSONException e) 
				    			{
				    				Log.e("JSONException: ",e.getMessage(),e);
				    			}
				    			
				    			Toast.makeText(WhoCallYouPageSet.this, "Upload Successfully", 
				    					Toast.LENGTH_SHORT).show();
				    			
				    			// Counts recipients by splitting the id string on commas: "11, 22"
				    			// gives 2 and selects the second case. Counts above 5 send no
				    			// analytics event.
				    			String []tmp=sendToWhoId.split(",");
				    			switch(tmp.length)
				    			{
				    				case 1:GoogleAnalysis.sendData(4,1,1,tmp.length);break;
				    				case 2:GoogleAnalysis.sendData(4,1,2,tmp.length);break;
				    				case 3:GoogleAnalysis.sendData(4,1,3,tmp.length);break;
				    				case 4:GoogleAnalysis.sendData(4,1,4,tmp.length);break;
				    				case 5:GoogleAnalysis.sendData(4,1,5,tmp.length);break;
				    			}
				    			// Clearing these means a second send from the same page must pick
				    			// friends, a caller picture and a recording again.
				    			picByte = null;
				    			recByte = null;
				    			sendToWhoId = "";
				    			sendToWhoName = "";
				    		} 
				    		else 
				    		{	
				    			// A failed save is only logged. The fields stay set, so the button
				    			// can be pressed again.
				    			Log.e("ParseException", ex.getMessage(), ex);
				    		}
				    	}
				    });
				}
			}
		});
	}
	
	/**
	 * Clears the fake caller name, number and picture URI.
	 */
	private void changeRemindPageSet()
	{
		EditText nameText = (EditText)findViewById(R.id.whocallyou_page_set_event_name);
		name = null;
		number = null;
		picUri = null;
	}
	
	/**
	 * Loads CustomListTable into three parallel lists in the table's default order and hands them
	 * to CustomPageAdapter. A row click reveals that row's action strip, hides the previous one
	 * and tags its three buttons with the row position. item1 uses the entry as the caller, item2
	 * deletes it and item3 opens it in the editor.
	 */
	private void setCustomPage1ListView()
	{
		customPage1Layout = (LinearLayout)findViewById(R.id.custom_page1_layout);
		// Tapping the list page background hides the editor layout.
		customPage1Layout.setOnClickListener(new View.OnClickListener() 
		{                                                         
			public void onClick(View v) 
			{
				customPage2Layout.setVisibility(View.INVISIBLE);
			}
		});
		
		ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(this);
		SQLiteDatabase db = listDataBaseHelper.getWritableDatabase();
		
		ArrayList<String> picUri = new ArrayList<String>();
		ArrayList<String> name = new ArrayList<String>();
		ArrayList<String> number = new ArrayList<String>();

		db = listDataBaseHelper.getWritableDatabase();
		Cursor mCursor = db.rawQuery("SELECT * FROM CustomListTable ", null);
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop adds
		// nothing.
		mCursor.moveToFirst();
		
		while (!mCursor.isAfterLast()) 
		{
			picUri.add(mCursor.getString(mCursor.getColumnIndex("_PICURL")));
			name.add(mCursor.getString(mCursor.getColumnIndex("_NAME")));
			number.add(mCursor.getString(mCursor.getColumnIndex("_NUMBER")));
			mCursor.moveToNext();
		}

		db.close();
		mCursor.close();
		
	
		ListView listView = (ListView)findViewById(R.id.custom_page1_ListView);
		customPageAdapter = new CustomPageAdapter(this,1,picUri,name,number);
		listView.setAdapter(customPageAdapter);	
		listView.setDivider(null);
				
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
			{		
					if (itembackground != null)
						itembackground.setVisibility(View.GONE);
					customPage2Layout.setVisibility(View.VISIBLE);
					
					itembackground = (LinearLayout)arg1.findViewById(R.id.list_view_type4_itembackground);
					itembackground.setVisibility(View.VISIBLE);
					
					ImageButton item1 = (ImageButton)arg1.findViewById(R.id.list_view_type4_item1);
					ImageButton item2 = (ImageButton)arg1.findViewById(R.id.list_view_type4_item2);
					ImageButton item3 = (ImageButton)arg1.findViewById(R.id.list_view_type4_item3);
					
					// The position is stored on each button, so the listener reads it when clicked
					// rather than when attached.
					item1.setTag(arg2);
					item1.setOnClickListener(new View.OnClickListener() 
					{                                                         
						public void onClick(View v) 
						{
							System.out.println("!!!!!!!!!!item1");
							
							String tmpName = customPageAdapter.name.get((Integer)v.getTag());
							String tmpNumber = customPageAdapter.number.get((Integer)v.getTag());
							String tmpPicUri = customPageAdapter.picUri.get((Integer)v.getTag());
							
							WhoCallYouPageSet.this.name = tmpName;
							WhoCallYouPageSet.this.number = tmpNumber;
							WhoCallYouPageSet.this.picUri = tmpPicUri;
							
							ContentResolver cr = WhoCallYouPageSet.this.getContentResolver();
							BitmapFactory.Options o1 = new BitmapFactory.Options();
					        // This first pass reads only the image bounds, without allocating
					        // pixels.
					        o1.inJustDecodeBounds = true;
					        try
					        {
					              InputStream in = cr.openInputStream(Uri.parse(tmpPicUri));
					              BitmapFactory.decodeStream(in, null, o1);
					              in.close();
					        } 
					        catch (IOException e) 
					        {
					              e.printStackTrace();
					        }
					       
					        final int REQUIRED_SIZE=100;
					                  
					        int width_tmp=o1.outWidth;
					        int height_tmp=o1.outHeight;
					        int scale=1;
					       
					        // Halves both sides until another halving would drop either below 100,
					        // doubling scale each time. A 1000x800 image goes 500x400, 250x200,
					        // 125x100 and stops at scale 8, decoding about 125x100. A width of 0
					        // or -1 from a failed bounds read stops at once with scale 1.
					        while(true)
					        {
					              if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
					                    break;
					                width_tmp/=2;
					                height_tmp/=2;
					                scale*=2;
					        }
					        BitmapFactory.Options o2=new BitmapFactory.Options();
					        o2.inSampleSize=scale;
					        Bitmap bitmap = null;
					        
					        try 
					        {
					              InputStream in = cr.openInputStream(Uri.parse(tmpPicUri));
					              bitmap = BitmapFactory.decodeStream(in, null, o2);
					              in.close();
					        } 
					        catch (IOException e) 
					        {
					              e.printStackTrace();
					        }
					        
					        // A picture that can no longer be read leaves no picture: send then asks for one.
					        ByteArrayOutputStream stream = new ByteArrayOutputStream();
					        picByte = bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream) ? stream.toByteArray() : null;
							
					        
					        // Choosing an entry here marks the Who row with the custom icon and
					        // sets whoCallyou to 1. It then closes the list drawer and returns to
					        // page 1.
					        whocallyouPageSetAdapter.who.setText(tmpName);
							itembackground.setVisibility(View.GONE);
							
							whocallyouPageSetAdapter.custom.setImageResource(R.drawable.list_view_custom_2);
							whoCallyou = 1;
							page = 1;
							mSlidingMenu.toggleDrawer();
						}
					});
					
					item2.setTag(arg2);
					item2.setOnClickListener(new View.OnClickListener() 
					{                                                         
						public void onClick(View v) 
						{
							System.out.println("!!!!!!!!!!item2"+v.getTag());
							// Removes the entry from the adapter and then deletes the table row at
							// the same offset. Tags are set afresh on each row click, so positions
							// shifted by this delete are picked up the next time a row is opened.
							customPageAdapter.removeItem((Integer)v.getTag());
							itembackground.setVisibility(View.GONE);
							
							ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(WhoCallYouPageSet.this);
							SQLiteDatabase db = listDataBaseHelper.getWritableDatabase();
						
							// The subquery turns a list position into an _ID. Position 2 selects
							// the third row of the default order and deletes only that row.
							String query = new StringBuilder().append("DELETE FROM CustomListTable WHERE _ID in (SELECT _ID FROM CustomListTable LIMIT ").append(v.getTag()).append(", 1)").toString();
							db.execSQL(query);
							db.close();
						}
					});
					
					item3.setTag(arg2);
					item3.setOnClickListener(new View.OnClickListener() 
					{                                                         
						public void onClick(View v) 
						{
							String tmpName = customPageAdapter.name.get((Integer)v.getTag());
							String tmpNumber = customPageAdapter.number.get((Integer)v.getTag());
							String tmpPicUri = customPageAdapter.picUri.get((Integer)v.getTag());

							WhoCallYouPageSet.this.name = tmpName;
							WhoCallYouPageSet.this.number = tmpNumber;
							WhoCallYouPageSet.this.picUri = tmpPicUri;

							// Fills the editor from the fields set just above. It then switches to
							// mode 2 with pickNum as the row to update on Done.
							changeCustomPage2(0);
							
							itembackground.setVisibility(View.GONE);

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
	
	/**
	 * Sets up the caller editor. The photo opens an image chooser (GET_PICTURE), Cancel goes back
	 * to page 2, and Done saves through onDoneEvent and returns to page 2. The use-this-caller bar
	 * saves, applies the entry as the caller and closes both drawers. The layout starts invisible
	 * until a list item or the plus button shows it.
	 */
	private void setCustomPage2()
	{		
		customPage2Layout = (RelativeLayout)findViewById(R.id.custom_page2_layout_0);
		customPage2Photo = (ImageView)findViewById(R.id.custom_page2_photo);
		customPage2Photo.setOnClickListener(new View.OnClickListener() 
		{                                                         
			public void onClick(View v) 
			{
				Intent intent = new Intent();
                intent.setType("image/*");  
                intent.setAction(Intent.ACTION_GET_CONTENT);   
                startActivityForResult(intent, GET_PICTURE);                                            
			}
		});
		
		// Placeholder photo shown until a picture is chosen. picUri is not changed, so onDoneEvent
		// supplies its own default when it is null.
		String uri = "android.resource://galreno.icallme/2130837571";
		customPage2Photo.setImageURI(Uri.parse(uri));
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		customPage2EditName = (EditText)findViewById(R.id.custom_page2_edit_name);
		customPage2EditName.setTypeface(tf);
		customPage2EditNumber = (EditText)findViewById(R.id.custom_page2_edit_phone_number);
		customPage2EditNumber.setTypeface(tf);
		final RelativeLayout layout = (RelativeLayout)findViewById(R.id.custom_page2_use_this_caller_layout);
		
		Button customPage2Done = (Button)findViewById(R.id.custom_page2_done);
		Button customPage2Cancel = (Button)findViewById(R.id.custom_page2_cancel);
		
		customPage2Cancel.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View view) 
			{
				page = 2;
				nSlidingMenu.toggleDrawer();
			}
		});
		
		customPage2Done.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				onDoneEvent();
				page = 2;
				nSlidingMenu.toggleDrawer();
				customPage2Layout.setVisibility(View.INVISIBLE);
			}
		});
		final RelativeLayout userThisCaller = (RelativeLayout)findViewById(R.id.custom_page2_use_this_caller_layout);
		// The touch listener drives the pressed look itself. Down turns the bar orange; up
		// restores it and applies the caller; any other action except move, such as cancel, only
		// restores it. Returning true consumes every event.
		userThisCaller.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					userThisCaller.setBackgroundResource(R.drawable.custom_page2_use_this_caller_orange);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					userThisCaller.setBackgroundResource(R.drawable.custom_page2_use_this_caller);
					page = 1;
					
                    whoCallyou = 1;
                    // onDoneEvent saves the editor first, inserting in mode 1 and updating in mode
                    // 2. In mode 1 it also fills a null picUri with a default, which the decode
                    // below then opens.
                    onDoneEvent();
					
					name = customPage2EditName.getText().toString();
					number = customPage2EditNumber.getText().toString();
					picUri = picUri;
					whocallyouPageSetAdapter.who.setText(name);
					
					ContentResolver cr = WhoCallYouPageSet.this.getContentResolver();
					BitmapFactory.Options o1 = new BitmapFactory.Options();
			        o1.inJustDecodeBounds = true;
			        try
			        {
			              InputStream in = cr.openInputStream(Uri.parse(picUri));
			              BitmapFactory.decodeStream(in, null, o1);
			              in.close();
			        } 
			        catch (IOException e) 
			        {
			              e.printStackTrace();
			        }
			       
			        // Same halving rule as in the list handler: a 400x300 image stops at scale 2
			        // and decodes at about 200x150.
			        final int REQUIRED_SIZE=100;
			                  
			        int width_tmp=o1.outWidth;
			        int height_tmp=o1.outHeight;
			        int scale=1;
			       
			        while(true)
			        {
			              if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
			                    break;
			                width_tmp/=2;
			                height_tmp/=2;
			                scale*=2;
			        }
			        BitmapFactory.Options o2=new BitmapFactory.Options();
			        o2.inSampleSize=scale;
			        Bitmap bitmap = null;
			        
			        try 
			        {
			              InputStream in = cr.openInputStream(Uri.parse(picUri));
			              bitmap = BitmapFactory.decodeStream(in, null, o2);
			              in.close();
			        } 
			        catch (IOException e) 
			        {
			              e.printStackTrace();
			        }
			        
			        // A picture that can no longer be read leaves no picture: send then asks for one.
			        ByteArrayOutputStream stream = new ByteArrayOutputStream();
			        picByte = bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream) ? stream.toByteArray() : null;
					whocallyouPageSetAdapter.custom.setImageResource(R.drawable.list_view_custom_2);
					// Closes the editor and then the list drawer, returning to the main page that
					// page was set to above.
					nSlidingMenu.toggleDrawer();
					mSlidingMenu.toggleDrawer();
				}
				else if (event.getAction() != MotionEvent.ACTION_MOVE)
				{
					userThisCaller.setBackgroundResource(R.drawable.custom_page2_use_this_caller);
				}
				return true;
			}
		});
		
		customPage2Layout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Saves the editor's name, number and picUri into both the adapter and CustomListTable. Mode 2
	 * updates the entry at pickNum, finding its _ID at that offset in the default SELECT order.
	 * Mode 1 appends to both, so the new entry ends the list as it ends the table. Any other mode,
	 * including the initial 0, saves nothing.
	 */
	private void onDoneEvent()
	{
		if (mode == 2)
		{
			customPageAdapter.modifyItem(pickNum, customPage2EditName.getText().toString(), customPage2EditNumber.getText().toString(), picUri);
			ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(WhoCallYouPageSet.this);
			SQLiteDatabase db = listDataBaseHelper.getReadableDatabase();
			// pickNum 0 reads the first row. The adapter and the table must share one order for
			// this offset to reach the edited row.
			Cursor mCursor = db.rawQuery("SELECT * FROM CustomListTable LIMIT "+(pickNum)+", 1", null);
			mCursor.moveToFirst();

			String id = mCursor.getString(mCursor.getColumnIndex("_ID"));

			mCursor.close();
			ContentValues values = new ContentValues();
			values.put("_PICURL", picUri);
			values.put("_NAME", customPage2EditName.getText().toString());
			values.put("_NUMBER", customPage2EditNumber.getText().toString());
			db.update("CustomListTable", values, "_ID="+id, null);
			db.close();
			
		}
		else if (mode == 1)
		{
			ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(WhoCallYouPageSet.this);
			SQLiteDatabase db = listDataBaseHelper.getWritableDatabase(); 
			try
			{
				// A new entry without a chosen picture gets a default resource URI. picUri keeps
				// that value for the caller that may be applied next.
				if (picUri == null)
				{
					picUri = "android.resource://galreno.icallme/2130837570";
				}
				String name = customPage2EditName.getText().toString();
				String number = customPage2EditNumber.getText().toString();

				String query = "insert into CustomListTable values(null,?,?,?)";
				customPageAdapter.addItem(name,number,picUri);

				db.execSQL(query, new Object[] { picUri, name, number });
				db.close();

			}
			catch(Exception e)
			{
				System.out.println(e);
				db.close();
			}
		}
	}
	
	/**
	 * flag 0 loads name, number and picUri into the editor and needs a non-null picUri. flag 1
	 * clears picUri and shows the placeholder, leaving the text boxes as they were.
	 */
	private void changeCustomPage2(int flag)
	{
		if (flag == 0)
		{
			customPage2EditName.setText(name);
			customPage2EditNumber.setText(number);
			customPage2Photo.setImageURI(Uri.parse(picUri));
		}
		else if (flag == 1)
		{
			picUri = null;
			String uri = "android.resource://galreno.icallme/2130837571";
			customPage2Photo.setImageURI(Uri.parse(uri));
		}
	}
	
	/**
	 * Routes results by request code into the page's fields and rows. Codes not listed go to the
	 * active Facebook session so it can complete its login flow. The superclass is called last for
	 * every code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case PICK_FRIENDS_ACTIVITY:
				try
				{
					displaySelectedFriends(resultCode);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			// Reads the chosen contact's display name and id, then the first phone number found
			// for that id. A missing name or number, or any failure on the way, shows the error
			// dialog.
			case PICK_CONTACT_SUBACTIVITY:
				if (data != null)
				{
					try
					{
						Uri uriRet = data.getData();
						if(uriRet != null) 
						{
							try 
							{
								System.out.println("onActivityResult");
								Cursor c = getContentResolver().query(uriRet, null, null, null, null);
			
								c.moveToFirst();
								int x = c.getCount();
			
								String strName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	
								// get contact id
								String strID = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
			
								// get number
								Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + strID, null, null);
								phones.moveToFirst();
								
								String strPhone = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
								phones.close();
								c.close();
	
								if (strPhone == null || strName == null)
								{
									getContactError();
								}
								else
								{
									whocallyouPageSetAdapter.who.setText(strName);
									whocallyouPageSetAdapter.custom.setImageResource(R.drawable.list_view_custom_1);
									name = strName;
									number = strPhone;
	
									// A contact with a photo row gets a contacts/<id>/photo URI;
									// otherwise picUri is null. whoCallyou 0 marks a contact
									// caller.
									if(getPhotoUri(strID) == null)
									{
										picUri = null;
									}
									else
										picUri =  getPhotoUri(strID).toString();		
	
									whoCallyou = 0;
	
								}
							}
							catch(Exception e)
						    {
				            	e.printStackTrace();
				            	getContactError();
				            }
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
			case GET_PICTURE: 
				try
				{
					// getBitmap also stores the new media URI in picUri, so a later Done or
					// use-this-caller saves the cropped copy.
					Uri uri = data.getData();
					customPage2Photo.setImageURI(getBitmap(uri));	
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				break;
			case CALL_BACK_FROM_RECODERING_PAGE: 
				try
				{
					if (data != null)
					{
						// The extra is a file name inside iCallMe/WhoCallYouRecord on external
						// storage. Both the player and the byte read below build the path from it.
						final String name = data.getExtras().getString("name");
						isRecording = 1;
						whocallyouPageSetAdapter.recording.setText(name);
					
						check.setImageResource(R.drawable.recording_play_green);
						
						// The listener is replaced each time a recording returns, so the play
						// button always plays the latest file.
						check.setOnClickListener(new View.OnClickListener() 
						{                                                         
							public void onClick(View v) 
							{
								check.setImageResource(R.drawable.recording_play_yellow);
								// Each tap releases the previous player and creates a new one on
								// the returned file. onPause releases the latest one.
								if (mediaPlayer != null)
									mediaPlayer.release();
								mediaPlayer = new MediaPlayer();
								try
								{
									mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/iCallMe/WhoCallYouRecord/" + name);
									mediaPlayer.prepare();
									mediaPlayer.start();
								}
								catch(Exception ee)
								{
									System.out.println(ee);
								}
								
								// When playback ends, the icon turns back to green.
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
								{
									@Override
									public void onCompletion(MediaPlayer arg0) 
									{

										check.setImageResource(R.drawable.recording_play_green);
									}
								});
							}
						});
						
						recUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/iCallMe/WhoCallYouRecord/" + name));
						
						System.out.println("recUri=" + recUri);
						
						InputStream inputStream = null;
			        	
			        	try 
			        	{
							inputStream = getContentResolver().openInputStream(recUri);
						} 
			        	catch (FileNotFoundException e1) 
			        	{
							e1.printStackTrace();
						}

			        	// recByte is cleared before reading, so a failed read leaves the send
			        	// blocked instead of reusing an older recording.
			        	recByte = null;
			        	try 
			        	{
			        		// The buffer is sized from available() before reading; an empty one reads 0, never -1.
			        		recByte = new byte[inputStream.available()];
			        		while (inputStream.read(recByte) > 0)
			        		{
			        		}
			        		inputStream.close();
			        	}
			        	catch (Exception e) 
			        	{
							e.printStackTrace();
						}
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				break;
			default:
				try
				{
					// Facebook login results arrive with the SDK's own request codes and are
					// forwarded to the session here.
					Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
				}
				catch (Exception e)
				{
					e.printStackTrace();		
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public Uri getPhotoUri(String id) 
	{
		  try 
		  {
			  Cursor cur = this.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, 
			    ContactsContract.Data.CONTACT_ID + "=" + id + " AND "+ ContactsContract.Data.MIMETYPE+ "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null,null);
			  if (cur == null) 
			  {
			      return null;
			  }
			  if (cur.moveToFirst()) 
			  {
			      cur.close();
			      return(Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)), "photo"));
			  }
			  
			  cur.close();
			  return null;
		  } 
		  catch (Exception e) 
		  {
			  e.printStackTrace();
		  }
		  return null;
	}
	
	/**
	 * Shows a one-button error dialog whose button only closes it.
	 */
	private void getContactError()
    {
    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    		    	
    	dialog.setTitle(getResources().getString(R.string.error));
    	dialog.setMessage(getResources().getString(R.string.error_message));
    	DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() 
    	{
    		@Override
    		public void onClick(DialogInterface dialog, int which) 
    		{
    		}
    	};
    	dialog.setNeutralButton(getResources().getString(R.string.comfirm), OkClick);
    	dialog.show();
    }
	
	/**
	 * Decodes the picked image scaled down by the same halving rule as the list handler, then
	 * crops a centred square and stores it in the media store. The new URI is returned and also
	 * stored in picUri. Only IOException is caught, giving null; other exceptions reach
	 * onActivityResult, whose GET_PICTURE case catches them.
	 */
	public Uri getBitmap (Uri uri) 
	{
		 
		 ContentResolver cr = this.getContentResolver();
		 
		 try 
		 {
			 BitmapFactory.Options o1 = new BitmapFactory.Options();
	         o1.inJustDecodeBounds = true;
	                  
	         InputStream in = cr.openInputStream(uri);
	         BitmapFactory.decodeStream(in, null, o1);
	         in.close();
	         
	         final int REQUIRED_SIZE=100;
	                  
	         int width_tmp=o1.outWidth;
	         int height_tmp=o1.outHeight;
	         int scale=1;
	       
	         while(true)
	         {
	        	 if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
	                    break;
	                width_tmp/=2;
	                height_tmp/=2;
	                scale*=2;
	         }
	         
	         BitmapFactory.Options o2=new BitmapFactory.Options();
	         o2.inSampleSize=scale;
	         // RGB_565 stores two bytes per pixel instead of four, halving the decoded bitmap's
	         // memory.
	         o2.inPreferredConfig=Bitmap.Config.RGB_565;
	         in = cr.openInputStream(uri);
	         Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
	         in.close();
	         
	         int w = bitmap.getWidth(); 
	         int h = bitmap.getHeight(); 
	         // The crop side is the shorter side, and the offset centres it. 800x600 gives a 600
	         // square at x 100, y 0; 600x800 gives x 0, y 100.
	         int w_h = w>h ? h:w; 
	         int retX = w > h ? (w-h)/2 : 0; 
	         int retY =  w > h ? 0 : (h-w)/2; 
	         
	         // Store a centred square crop in the media store
	         String photoUri = MediaStore.Images.Media.insertImage(this.getContentResolver(),Bitmap.createBitmap(bitmap, retX, retY, w_h, w_h, null, false), null, null);
	         
	         Uri photoUri1 = Uri.parse(photoUri);
	        		                  
	         picUri = photoUri1.toString();
	         
	         return photoUri1;
	     }
		 catch(IOException e)
	     {
	          e.printStackTrace();
	     }
		 
		 return null;
	}
	
	/**
	 * Back steps one view back instead of leaving: page 3 goes to 2, page 2 to 1, and page 1
	 * finishes. Each step toggles the drawer that is open. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isDone = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			isDone = true;
			
			if (page == 1)
			{
				finish();
			}
			else if (page == 2)
			{
				page = 1;
				mSlidingMenu.toggleDrawer();
			}
			else if (page == 3)
			{
				page = 2;
				nSlidingMenu.toggleDrawer();
			}
			
		}
		else
		{
			isDone = super.onKeyDown(keyCode, event);
		}

		return isDone;
	}

	/**
	 * Draws each main row by its label and stores the row widgets in its public fields, and in
	 * friends and check on the activity, for the rest of the page to write into. A new view is
	 * inflated on every call, so a redrawn row replaces the stored widget and resets its text to
	 * the default.
	 */
	private class WhoCallYouPageSetAdapter extends ArrayAdapter<String> 
	{
		public ImageView custom;
		public TextView  date;
		public TextView  time;
		public TextView  who;
		public TextView  recording;
		public ImageView friend;
		
		private String[] array; 
		private Activity activity;
		public WhoCallYouPageSetAdapter(Activity activity, int textViewResourceId, String[] objects) 
		{
			super(activity, textViewResourceId, objects);
			this.array = objects;
			this.activity = activity;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			String str = array[position];
			
			LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if (str.compareTo("Friends") == 0)
			{
				v = vi.inflate(R.layout.list_view_type3, null);
				ImageView ck = (ImageView)v.findViewById(R.id.list_view_type3_icon);
				ck.setImageResource(R.drawable.list_view_target);
				
				ImageView check = (ImageView)v.findViewById(R.id.list_view_type_check);
				check.setImageResource(R.drawable.list_view_check);
				
				WhoCallYouPageSet.this.friends = (TextView)v.findViewById(R.id.list_view_type3_text);
				WhoCallYouPageSet.this.friends.setText(activity.getResources().getString(R.string.choose_friend));
				
				Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
				WhoCallYouPageSet.this.friends.setTypeface(tf);
				
				// For type 1 the Friends row shows the recipients from the intent. For inCome it
				// also fills sendToWhoName from fbName here.
				if (type == 1)
				{
					if (callType.compareTo("inCome") == 0)
					{
						sendToWhoName = fbName;
						WhoCallYouPageSet.this.friends.setText(sendToWhoName);
					}
					else
					{ 
						System.out.println("dddddddddddd" +sendToWhoName);
						WhoCallYouPageSet.this.friends.setText(sendToWhoName);
					}
				}
				
			}
			else if (str.compareTo("Date") == 0)
			{
				v = vi.inflate(R.layout.list_view_type3, null);
				ImageView ck = (ImageView)v.findViewById(R.id.list_view_type3_icon);
				ck.setImageResource(R.drawable.list_view_data);
				
				ImageView check = (ImageView)v.findViewById(R.id.list_view_type_check);
				check.setImageResource(R.drawable.list_view_check);
				
				date = (TextView)v.findViewById(R.id.list_view_type3_text);
				// The default date uses the same EEE,MM,dd,yyyy layout the date dialog writes.
				SimpleDateFormat sdf = new SimpleDateFormat("EEE,MM,dd,yyyy");
				date.setText(sdf.format(new Date()));
				Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
				date.setTypeface(tf);

			}
			else if (str.compareTo("Time") == 0)
			{
				v = vi.inflate(R.layout.list_view_type1, null);
				ImageView ck = (ImageView)v.findViewById(R.id.list_view_type1_icon);
				ck.setImageResource(R.drawable.list_view_time);
				
				ImageView check = (ImageView)v.findViewById(R.id.list_view_type_check);
				check.setImageResource(R.drawable.list_view_check);
				
				time = (TextView)v.findViewById(R.id.list_view_type1_text1);
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				time.setText(sdf.format(new Date()));
				Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
				time.setTypeface(tf);
			}
			else if (str.compareTo("Who") == 0)
			{
				v = vi.inflate(R.layout.list_view_type8, null);
				ImageView ck = (ImageView)v.findViewById(R.id.list_view_type8_icon);
				ck.setImageResource(R.drawable.list_view_who);
				who = (TextView)v.findViewById(R.id.list_view_type8_text);
				who.setText(activity.getResources().getString(R.string.pretend_to));
				
				Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
						
				who.setTypeface(tf);
						
				custom = (ImageView)v.findViewById(R.id.list_view_type8_custom);
				custom.setImageResource(R.drawable.list_view_custom_1);
				// The custom icon opens the saved-caller drawer. It sets page 2 first, so the back
				// key closes the drawer.
				custom.setOnClickListener(new View.OnClickListener() 
				{
			    	
					public void onClick(View v) 
					{

						page = 2;
						mSlidingMenu.toggleDrawer();
					}
				});
			}
			else if (str.compareTo("Recording") == 0)
			{
				v = vi.inflate(R.layout.list_view_type3, null);
				ImageView ck = (ImageView)v.findViewById(R.id.list_view_type3_icon);
				ck.setImageResource(R.drawable.list_view_recording);
				
				check = (ImageView)v.findViewById(R.id.list_view_type_check);
				check.setImageResource(R.drawable.list_view_check);
				
				TextView recording = (TextView)v.findViewById(R.id.list_view_type3_text);
				recording.setText(activity.getResources().getString(R.string.recording));
				Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
				recording.setTypeface(tf);
				// The send reads this row's text as the voice file name once a recording has
				// returned.
				this.recording = recording;
			}
			
			return v;
		}
	}
    
    /**
     * Shows saved callers from three parallel lists that must keep equal length and matching
     * order. Add, remove and modify change all three at one index and refresh the list. The row
     * count comes from the picUri list handed to ArrayAdapter.
     */
    private class CustomPageAdapter extends ArrayAdapter<String>
	{
		public class ViewHolder
    	{
    		public ImageView photo;
    		public TextView  name;
    		public TextView  number;
    	}
		
		public ArrayList<String> name;
		private ArrayList<String> number;
		private ArrayList<String> picUri;
    	private Activity activity;
		
		public CustomPageAdapter(Activity activity, int textViewResourceId, ArrayList<String> picUri,ArrayList<String> name,ArrayList<String> number) 
		{
			super(activity, textViewResourceId, picUri);
			this.picUri = picUri;
			this.name = name;
			this.number = number;
			this.activity = activity;
		}
		
		public void addItem(String name,String phoneNumber,String uri)
		{
            this.name.add(name);
            this.number.add(phoneNumber);
            this.picUri.add(uri);
            this.notifyDataSetChanged();
		}
		
		public void removeItem(int position)
		{
			// Only picUri is checked for emptiness, so this relies on the three lists having the
			// same size.
			if(!picUri.isEmpty())
			{
				this.picUri.remove(position);
				this.name.remove(position);
				this.number.remove(position);
				notifyDataSetChanged();
			}
				
		}
		
		public void modifyItem(int position, String name,String phoneNumber,String uri)
		{
                 this.name.set(position, name);
                 this.number.set(position,phoneNumber);
                 this.picUri.set(position, uri);
                 notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
    		ViewHolder holder;
			
    		// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs once
    		// per inflated row.
    		if (v == null) 
    		{
                LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_view_type4, null);
                
                holder = new ViewHolder();
                holder.photo = (ImageView)v.findViewById(R.id.list_view_type4_photo);
                holder.name = (TextView)v.findViewById(R.id.list_view_type4_name);
                holder.number= (TextView)v.findViewById(R.id.list_view_type4_number);

                v.setTag(holder);
            }
    		else 
                holder = (ViewHolder)v.getTag();
    		
    		// A null picture URI shows the default resource image instead.
    		if (picUri.get(position) == null)
    		{
    			String uri = "android.resource://galreno.icallme/2130837570";
				holder.photo.setImageURI(Uri.parse(uri));
    		}
    		else
    		{
    			holder.photo.setImageURI(Uri.parse(picUri.get(position)));
    		}
    		
    		holder.name.setText(name.get(position));
    		holder.number.setText(number.get(position));
    		
			return v;
		}
	}
}
