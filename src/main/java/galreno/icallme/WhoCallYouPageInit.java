/*
 * Shows the user's scheduled "who call you" entries from the local SQLite table
 * WhoCallYouListTable, or a tap-to-create placeholder page when the table is empty. When Parse's
 * Facebook session is already open at creation, the user's Facebook profile is fetched and its id
 * and name are saved to the "iCallMeData" preferences and to the Parse user. Each resume requires
 * a Parse user (otherwise the login screen opens), then init makes the data folder, downloads the
 * Facebook photo once, counts the rows and picks the layout. List rows, the adapter and the play,
 * delete and edit buttons all reach the table by offset with "LIMIT position, 1", so a list
 * position stays matched to a row only while every query returns the rows in the same order.
 */
package galreno.icallme;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on the UI thread only, so the fields below are shared among lifecycle callbacks and click
 * listeners without locking.
 */
public class WhoCallYouPageInit extends Activity{
	
	/**
	 * Root of the placeholder page; tapping anywhere on it opens WhoCallYouPageSet to create a new
	 * entry.
	 */
	private RelativeLayout whocallyouPageInitLayout;
	/**
	 * Kept as a field so the delete button's handler can remove the tapped item from the list it
	 * shows.
	 */
	private WhoCallYouPageInitAdapter whocallyouPageInitAdapter;
	/**
	 * Non-null also means the photo download was enqueued and the receiver registered; init and
	 * onDestroy both test it for that reason.
	 */
	private DownloadManager downloadManager;
	/**
	 * The single player for recordings; the play button releases it and creates a new one per tap,
	 * and onPause releases it.
	 */
	private MediaPlayer mediaPlayer=new MediaPlayer();
	
	// for facebook
	private String facebookId="";
	
	/**
	 * Reacts to the download-complete broadcast registered in init; only the action is checked,
	 * and it just shows a toast.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() { 
        public void onReceive(Context context, Intent intent) { 
            String action = intent.getAction(); 
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) { 
                Toast.makeText(WhoCallYouPageInit.this,"success", Toast.LENGTH_SHORT).show(); 
                System.out.println("hello cool!!");
            } 
        } 
    }; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {   
	    super.onCreate(savedInstanceState);      

	    // The profile is fetched only when this session is already open; without it no Facebook id
	    // is stored, and init falls back to "0000".
	    Session session = ParseFacebookUtils.getSession();
	    if (session != null && session.isOpened()) 
	        makeMeRequest();
	}
	
	// for facebook
	private void makeMeRequest() {
	    // Runs asynchronously; the callback fires after onResume may already have run init, so the
	    // first photo download can read an older stored id or the default.
	    Request request = Request.newMeRequest(ParseFacebookUtils.getSession(),
	        new Request.GraphUserCallback() {
	            @Override
	            public void onCompleted(GraphUser user, Response response) {
	                // A non-null user means success; the id and name go both to preferences and to
	                // the Parse user.
	                if (user != null) {
	                    JSONObject userProfile = new JSONObject();
	                    try {
	                        userProfile.put("facebookId", user.getId());
	                        facebookId = user.getId();
		                	// Same preferences file and key that init reads for the photo URL.
		                	SharedPreferences prefs = getSharedPreferences("iCallMeData", Context.MODE_PRIVATE);
		            		SharedPreferences.Editor editor = prefs.edit();
		            		editor.putString("facebookId", facebookId);
		            		// Committed here and again after the name, so the id is saved even if
		            		// a later step throws.
		            		editor.commit();
	                        userProfile.put("name", user.getName());
	        				editor.putString("facebookName", user.getName());
		            		editor.commit();
	                        // Email and gender are optional profile fields and enter the JSON only
	                        // when Facebook returns them.
	                        if (user.getProperty("email") != null)
	                            userProfile.put("email", user.getProperty("email"));
	                        if (user.getProperty("gender") != null)
	                            userProfile.put("gender", user.getProperty("gender"));

	                        // Assumed non-null because this request runs only from a Parse
	                        // Facebook session.
	                        ParseUser currentUser = ParseUser.getCurrentUser();
	                    	currentUser.put("profile", userProfile);
	                    	currentUser.put("fbId", user.getId());
	                    	currentUser.put("fbName", user.getName());
	                    	currentUser.put("fbEmail", user.getProperty("email"));
	                    	// Saved without a callback, so nothing here waits on or checks the
	                    	// result.
	                    	currentUser.saveInBackground();
	                    	
	                    } catch (JSONException e) {
	                        Log.d("MyApp", "Error parsing returned user data.");
	                    }

	                } else if (response.getError() != null) {
	                    // Both authentication categories mean the token is no longer usable, so
	                    // the user is logged out and sent to login.
	                    if ((response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_RETRY) || (response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION)) {
	                        Log.d("MyApp", "The facebook session was invalidated.");
	                        onLogoutButtonClicked();
	                    } else {
	                        // Any other error is only logged; the activity stays as it is.
	                        Log.d("MyApp", "Some other error: " + response.getError().getErrorMessage());
	                    }
	                }
	            }
	        });
	    request.executeAsync();
	}

	// for facebook
	private void onLogoutButtonClicked() {
	    // Parse is logged out before the login screen starts, so onResume sees no current user if
	    // this activity returns to the front.
	    ParseUser.logOut();
	    startLoginActivity();
	    Session session = Session.getActiveSession();
	    if (session != null) {
	        session.closeAndClearTokenInformation();
	    } else {
	        // With no active session, the cached one is opened without login UI (false) only so
	        // its token can be cleared.
	        session = Session.openActiveSession(this, false, null);
	        if (session != null) 
	            session.closeAndClearTokenInformation();
	    }
	    // Clears the active session so later Facebook calls cannot reuse the closed one.
	    Session.setActiveSession(null);
	}

	// for facebook
	private void startLoginActivity() {
	    Intent intent = new Intent(this, LoginActivity.class);  
	    // CLEAR_TOP removes activities above an existing login instance instead of stacking a new
	    // one; NEW_TASK is added with it.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	}
	
    @Override
	protected void onPause() {
	    super.onPause();
	    System.out.println("WhoCallYouPageInit onPause\n");
	    if(mediaPlayer != null){
	    	// Release frees the player; the play handler calls release before replacing it, so a
	    	// tap after a pause still gets a fresh player.
	    	mediaPlayer.release();
	    }
	}
	@Override
	protected void onStop() {
	    super.onStop();
	    System.out.println("WhoCallYouPageInit onPause\n");
	}
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    System.out.println("WhoCallYouPageInit onDestroy\n");
	    // init() registers the receiver once, along with the download
	    if(downloadManager != null)
	    	unregisterReceiver(receiver);
	}
	@Override
	protected void onRestart() {
	    super.onRestart();
	    System.out.println("WhoCallYouPageInit onRestart\n");
	}	
	@Override
	protected void onStart() {
	    super.onStart();
	    System.out.println("WhoCallYouPageInit onStart\n");
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    System.out.println("WhoCallYouPageInit onResume\n");
        // Checked on every resume, so coming back from login or from WhoCallYouPageSet runs init
        // again and the page reflects rows added or deleted meanwhile.
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) 
            init();
        else
            startLoginActivity();
	}
	private void init(){
		// create image and record folder 
	    File dir = new File(Environment.getExternalStorageDirectory()+"/iCallMe/WhoCallYou/Data/");
	    // mkdirs creates every missing parent, so a fresh device gets the whole iCallMe path at
	    // once.
	    if (!dir.exists())
	    	dir.mkdirs();
		
		// get facebook image
	    File imgFbMine = new File(Environment.getExternalStorageDirectory()+"/iCallMe/WhoCallYou/Data/myFacebookPhoto.jpg");
	    // The photo is fetched only once; later calls see the file or the download asked for and
	    // skip it.
	    if(!imgFbMine.exists() && downloadManager == null){
		    // With no id saved yet the literal "0000" is used in the photo URL.
		    facebookId=getSharedPreferences("iCallMeData", Context.MODE_PRIVATE).getString("facebookId", "0000");
		    String image_value="http://graph.facebook.com/"+facebookId+"/picture?type=large";
		    Uri image_uri =Uri.parse(image_value); 
		    // The receiver is registered only here, together with the enqueue, which keeps
		    // onDestroy's unregister paired with it.
		    System.out.println("image_uri="+image_uri);
		    // custom action when download completed
	        this.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));         
	        // create DownloadManager instance
		    downloadManager =(DownloadManager)WhoCallYouPageInit.this.getSystemService(Context.DOWNLOAD_SERVICE);
		    // The public-dir destination resolves under external storage to the same path
		    // imgFbMine checks, so once the file lands no later init downloads it again; it may
		    // use Wi-Fi or mobile but not roaming, and stays out of the downloads UI.
		    downloadManager.enqueue(new DownloadManager.Request(image_uri)
		    	.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
		    	.setAllowedOverRoaming(false)
		        .setShowRunningNotification(false)
		        .setVisibleInDownloadsUi(false)
	            .setDestinationInExternalPublicDir("/iCallMe/WhoCallYou/Data/", "myFacebookPhoto.jpg"));
	   }
		
		//check the whocallyou list page is null or not, determine to show list view or not
		ListDataBaseHelper l=new ListDataBaseHelper(this);
		// A single COUNT(*) value decides which layout is shown; only zero versus non-zero
		// matters.
		SQLiteDatabase db = l.getWritableDatabase();
		String sql = "SELECT COUNT(*) FROM WhoCallYouListTable";
		SQLiteStatement statement = db.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		// Closed right after counting; the list and the buttons open their own connections.
		db.close();
		System.out.println("==11=="+count);
		// Zero rows gives the placeholder page with action-bar type 0; any other count gives the
		// list with type 1.
		if(count==0){
			setWhoCallYouPageInit();
			setActionBar(0);
			setActionBarText(0);
		}
		else{
			setWhoCallYouListView();
			setActionBar(1);
			setActionBarText(1);
		}
	
	}
	// action bar
	private void setActionBarText(int pageType){
		// pageType picks the included layout (0 placeholder, 1 list, 2 login include); each
		// include has its own action_bar_title and action_bar_icon, so lookups are scoped to the
		// include. Other values change nothing.
		if(pageType==0){
			View WhoCallYouPageInit=findViewById(R.id.whocallyou_page_init_include);
			TextView WhoCallYouPageInitActionbarTitle=(TextView)WhoCallYouPageInit.findViewById(R.id.action_bar_title);
			ImageView WhoCallYouPageInitActionbarButton=(ImageView)WhoCallYouPageInit.findViewById(R.id.action_bar_icon);
			WhoCallYouPageInitActionbarTitle.setText(R.string.whocallyou);
			WhoCallYouPageInitActionbarButton.setImageResource(R.drawable.action_bar_whocallyou);
		}
		else if(pageType==1){
			View WhoCallYouListView=findViewById(R.id.whocallyou_page_list_view_include);
			TextView WhoCallYouListViewActionbarTitle=(TextView)WhoCallYouListView.findViewById(R.id.action_bar_title);
			ImageView WhoCallYouListViewActionbarButton=(ImageView)WhoCallYouListView.findViewById(R.id.action_bar_icon);
			WhoCallYouListViewActionbarTitle.setText(R.string.whocallyou);
			WhoCallYouListViewActionbarButton.setImageResource(R.drawable.action_bar_whocallyou);
		}
		else if(pageType==2){
			View WhoCallYouPageInit=findViewById(R.id.whocallyou_page_login_include);
			TextView WhoCallYouPageInitActionbarTitle=(TextView)WhoCallYouPageInit.findViewById(R.id.action_bar_title);
			ImageView WhoCallYouPageInitActionbarButton=(ImageView)WhoCallYouPageInit.findViewById(R.id.action_bar_icon);
			WhoCallYouPageInitActionbarTitle.setText(R.string.whocallyou);
			WhoCallYouPageInitActionbarButton.setImageResource(R.drawable.action_bar_whocallyou);
		}
	}
	/**
	 * Same pageType mapping as setActionBarText; the back button finishes this activity and option
	 * 1 opens AboutPage, while only the list (type 1) gets option 2.
	 */
	private void setActionBar(int pageType){
		if(pageType==0){
			View WhoCallYouPageInit=findViewById(R.id.whocallyou_page_init_include);
			// setting back button
			ImageButton WhoCallYouPageInitActionbarBackButton=(ImageButton)WhoCallYouPageInit.findViewById(R.id.action_bar_back_button);
			WhoCallYouPageInitActionbarBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			// setting option1 button
			ImageView WhoCallYouPageInitActionbarOption1Icon=(ImageView)WhoCallYouPageInit.findViewById(R.id.action_bar_option1_icon);
			WhoCallYouPageInitActionbarOption1Icon.setImageResource(R.drawable.action_bar_about);
			ImageButton WhoCallYouPageInitActionbarOption1Button=(ImageButton)WhoCallYouPageInit.findViewById(R.id.action_bar_option1_button);
			WhoCallYouPageInitActionbarOption1Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(WhoCallYouPageInit.this, AboutPage.class));	
				}
			});
		}
		else if(pageType==1){
			View WhoCallYouListView=findViewById(R.id.whocallyou_page_list_view_include);
			// setting back button
			ImageButton WhoCallYouListViewActionbarBackButton=(ImageButton)WhoCallYouListView.findViewById(R.id.action_bar_back_button);
			WhoCallYouListViewActionbarBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			// setting option1 button
			ImageView WhoCallYouListViewActionbarOption1Icon=(ImageView)WhoCallYouListView.findViewById(R.id.action_bar_option1_icon);
			WhoCallYouListViewActionbarOption1Icon.setImageResource(R.drawable.action_bar_about);
			ImageButton WhoCallYouListViewActionbarOption1Button=(ImageButton)WhoCallYouListView.findViewById(R.id.action_bar_option1_button);
			WhoCallYouListViewActionbarOption1Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(WhoCallYouPageInit.this, AboutPage.class));	
				}
			});
			// setting option2 button
			ImageView WhoCallYouListViewActionbarOption2Icon=(ImageView)WhoCallYouListView.findViewById(R.id.action_bar_option2_icon);
			// Option 2 is the plus button on the list page; it opens WhoCallYouPageSet with type
			// 0, the same "new entry" extra the placeholder page uses.
			WhoCallYouListViewActionbarOption2Icon.setImageResource(R.drawable.action_bar_plus);	
			ImageButton WhoCallYouListViewActionbarOption2Button=(ImageButton)WhoCallYouListView.findViewById(R.id.action_bar_option2_button);
			WhoCallYouListViewActionbarOption2Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					System.out.println("action bar plus!!!!!");
					Intent intent=new Intent(WhoCallYouPageInit.this, WhoCallYouPageSet.class);
					intent.putExtra("type", 0);
					startActivity(intent);
				}
			});
		}
		else if(pageType==2){
			View WhoCallYouPageInit=findViewById(R.id.whocallyou_page_login_include);
			// setting back button
			ImageButton WhoCallYouPageInitActionbarBackButton=(ImageButton)WhoCallYouPageInit.findViewById(R.id.action_bar_back_button);
			WhoCallYouPageInitActionbarBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			// setting option1 button
			ImageView WhoCallYouPageInitActionbarOption1Icon=(ImageView)WhoCallYouPageInit.findViewById(R.id.action_bar_option1_icon);
			WhoCallYouPageInitActionbarOption1Icon.setImageResource(R.drawable.action_bar_about);
			ImageButton WhoCallYouPageInitActionbarOption1Button=(ImageButton)WhoCallYouPageInit.findViewById(R.id.action_bar_option1_button);
			WhoCallYouPageInitActionbarOption1Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(WhoCallYouPageInit.this, AboutPage.class));	
				}
			});
		}
	}
	
	// main page
	private void setWhoCallYouPageInit(){
		// Replaces the whole content view; removeItem also calls this when the last row is
		// deleted, which swaps the list out for this page.
		setContentView(R.layout.whocallyou_page_init);
		whocallyouPageInitLayout=(RelativeLayout)findViewById(R.id.whocallyou_page_init_layout);
		// linear click
        whocallyouPageInitLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
    			Intent intent=new Intent(WhoCallYouPageInit.this,WhoCallYouPageSet.class);
    			intent.putExtra("type", 0);
    			WhoCallYouPageInit.this.startActivity(intent);
            }
        });
	}
	
	// data list
	private LinearLayout itembackground = null;
	private ImageView check = null;
	private void setWhoCallYouListView(){
		setContentView(R.layout.whocallyou_page_list_view);
		
		setActionBar(1);
		setActionBarText(1);
		
	    // make the table data into an ArrayList
		ListDataBaseHelper l=new ListDataBaseHelper(this);
		SQLiteDatabase db = l.getWritableDatabase();
	    // Holds the strings "0" to "n-1", one per row, so three rows give ["0","1","2"]; only the
	    // count matters, since getView and the buttons use positions, not these strings.
	    ArrayList<String> location = new ArrayList<String>();
	    Cursor mCursor=db.rawQuery("SELECT * FROM WhoCallYouListTable ", null);
        Integer index=0;
        // For an empty cursor isAfterLast is already true, so the loop runs zero times.
        mCursor.moveToFirst();   
        while ( !mCursor.isAfterLast()){
        	location.add(index.toString());
            index++;
            mCursor.moveToNext();
        }
        db.close();
        mCursor.close();

	    ListView listview = (ListView) findViewById(R.id.whocallyou_page_ListView);
	    // set up adapter
	    whocallyouPageInitAdapter = new WhoCallYouPageInitAdapter(this, 1, location);
	    listview.setAdapter(whocallyouPageInitAdapter);
		   
	    listview.setDivider(null);
		
		// set up onscroll listener
		listview.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// Any scroll-state change closes the open panel and shows its check, because
				// recycled row views would otherwise carry an open panel to other rows.
				if(itembackground!=null){
					itembackground.setVisibility(View.GONE);
					if(check!=null)
						check.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}	
		});
		
	    // set up click listener
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// Closes the previously opened row's panel before this row's opens.
				if (itembackground !=null){
					itembackground.setVisibility(View.GONE);
				}
				// First tap only hides the new row's check; later taps first show the previous
				// row's check again, then hide the new one's.
				if(check==null){
					check = (ImageView)v.findViewById(R.id.list_view_type_check);
					check.setVisibility(View.INVISIBLE);
				}
				else{
					check.setVisibility(View.VISIBLE);
					check = (ImageView)v.findViewById(R.id.list_view_type_check);
					check.setVisibility(View.INVISIBLE);
				}
				
				itembackground = (LinearLayout) v.findViewById(R.id.list_view_type9_itembackground);
				itembackground.setVisibility(View.VISIBLE);
				ImageButton item4=(ImageButton) v.findViewById(R.id.list_view_type9_item4);
				ImageButton item2=(ImageButton) v.findViewById(R.id.list_view_type9_item2);
				ImageButton item3=(ImageButton) v.findViewById(R.id.list_view_type9_item3);
				// Each button carries its row offset as a tag, and the handler reads it back from
				// its own view.
				item4.setTag(position);
				item4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("!!!!!!!!!!item1");
						int position=(Integer) v.getTag();
						ListDataBaseHelper l=new ListDataBaseHelper(WhoCallYouPageInit.this);
						SQLiteDatabase db = l.getWritableDatabase();
	                    // Offset query picks the tapped row; with tag 2 it reads the third row.
	                    Cursor mCursor=db.rawQuery("SELECT * FROM WhoCallYouListTable LIMIT "+position+", 1", null);
	                    mCursor.moveToFirst();   
	                    String filePath=mCursor.getString(mCursor.getColumnIndex("_RECORDNAME"));
	                    String inOrOut=mCursor.getString(mCursor.getColumnIndex("_CALLTYPE"));
	                    // The call type picks the folder: "inCome" maps recordName "a.3gp" to
	                    // <external>/iCallMe/WhoCallYou/Data/a.3gp, "outCome" maps it under
	                    // iCallMe/WhoCallYouRecord, and any other value leaves the bare name as
	                    // the path.
	                    if(inOrOut.compareTo("inCome")==0){
	                    	filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/iCallMe/WhoCallYou/Data/"+filePath;
	                    }
	                    else if(inOrOut.compareTo("outCome")==0){
	                    	filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/iCallMe/WhoCallYouRecord/"+filePath;
	                    }
	                    System.out.println(filePath);
						// Releasing before replacing stops the previous recording, so only one
						// plays at a time.
						mediaPlayer.release();
						mediaPlayer=new MediaPlayer();
	                    try {  
	                    	mediaPlayer.setDataSource(filePath);  
	                    	// prepare is synchronous, so start follows only after the file is
	                    	// ready.
	                    	mediaPlayer.prepare();  
	                    	mediaPlayer.start();
	                    	// Database and cursor are closed on success and in the IOException
	                    	// branch; other exceptions leave this handler before reaching either.
	                    	db.close();
	                    	mCursor.close();
	                    } catch (IOException e) {
	                    	db.close();
	                    	mCursor.close();
	                    	System.out.println(e);  
	                    }  
	            		// The panel closes whether playback started or failed.
	            		itembackground.setVisibility(View.GONE);
	            		check.setVisibility(View.VISIBLE);
					}
				});
				item2.setTag(position);
				item2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("!!!!!!!!!!item2 "+v.getTag());
						ListDataBaseHelper l=new ListDataBaseHelper(WhoCallYouPageInit.this);
	            		SQLiteDatabase db = l.getWritableDatabase();
	            		try{
	   	            		//update the adapter
	   	            		whocallyouPageInitAdapter.removeItem((Integer) v.getTag());
		            		itembackground.setVisibility(View.GONE);
		            		check.setVisibility(View.VISIBLE);
		            		// SQLite DELETE takes no LIMIT in its default build, so the row at the
		            		// offset is chosen by _ID through a subquery.
		            		// Its alarm goes too: the push's PendingIntent, its request code the row id + 1000.
		            		int id = (int) DatabaseUtils.longForQuery(db, "SELECT _ID FROM WhoCallYouListTable LIMIT ?, 1", new String[] { v.getTag().toString() });
		            		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(
		            				PendingIntent.getBroadcast(WhoCallYouPageInit.this, id + 1000, new Intent(WhoCallYouPageInit.this, AlarmReceiver.class), 0));
		            		// The subquery resolves the offset to one _ID, so with tag 1 only the
		            		// second row is deleted.
		            		String query = "DELETE FROM WhoCallYouListTable WHERE _ID in (SELECT _ID FROM WhoCallYouListTable LIMIT "+v.getTag()+", 1)";
		            		System.out.println("the query is "+query);
		            		db.execSQL(query);
		            		db.close();
	            		}
	            		catch(Exception e){
	            			System.out.println(e);
		            		db.close();
	            		}
					}				
				});
				item3.setTag(position);
				item3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
		            		itembackground.setVisibility(View.GONE);
		            		check.setVisibility(View.VISIBLE);
							System.out.println("!!!!!!!!!!item3");
							// Type 1 marks an edit; the bundle carries every column of the tapped
							// row under camelCase keys, with eventId being _ID as text.
							Intent intent=new Intent(WhoCallYouPageInit.this, WhoCallYouPageSet.class);
							intent.putExtra("type", 1);
							Bundle bundle=new Bundle();
							
							ListDataBaseHelper l=new ListDataBaseHelper(WhoCallYouPageInit.this);
							l.getWritableDatabase();
						    new ArrayList<String>();
							SQLiteDatabase db = l.getWritableDatabase();
		                    // Same offset lookup as play and delete, taken from this button's tag.
		                    Cursor mCursor=db.rawQuery("SELECT * FROM WhoCallYouListTable LIMIT "+v.getTag()+", 1", null);
		                    mCursor.moveToFirst();
					        String eventId = mCursor.getString(mCursor.getColumnIndex("_ID"));
					        String sendToWho = mCursor.getString(mCursor.getColumnIndex("_SENDTOWHO"));
					        String sendToWhoId = mCursor.getString(mCursor.getColumnIndex("_SENDTOWHOID"));
					        String eventDate = mCursor.getString(mCursor.getColumnIndex("_DATE"));
					        String eventTime = mCursor.getString(mCursor.getColumnIndex("_TIME"));
					        String fakeName = mCursor.getString(mCursor.getColumnIndex("_FAKENAME"));
					        String fakeNumber = mCursor.getString(mCursor.getColumnIndex("_FAKENUMBER"));
					        String fakePicUri=mCursor.getString(mCursor.getColumnIndex("_FAKEPICURI"));
					        String callType=mCursor.getString(mCursor.getColumnIndex("_CALLTYPE"));
					        String recordName=mCursor.getString(mCursor.getColumnIndex("_RECORDNAME"));
					        String fbId=mCursor.getString(mCursor.getColumnIndex("_FBID"));
					        String fbName=mCursor.getString(mCursor.getColumnIndex("_FBNAME"));
		                    bundle.putString("eventId", eventId);
		                    bundle.putString("sendToWho", sendToWho);
		                    bundle.putString("sendToWhoId", sendToWhoId);
		                    bundle.putString("eventDate", eventDate);
		                    bundle.putString("eventTime", eventTime);
		                    bundle.putString("fakeName", fakeName);
		                    bundle.putString("fakeNumber", fakeNumber);
		                    bundle.putString("fakePicUri", fakePicUri);
		                    bundle.putString("callType", callType);
		                    bundle.putString("recordName", recordName);
		                    bundle.putString("fbId", fbId);
		                    bundle.putString("fbName", fbName);
					        System.out.println(" eventId "+eventId);
					        System.out.println(" sendToWho "+sendToWho);
					        System.out.println(" eventDate "+eventDate);
					        System.out.println(" eventTime "+eventTime);
					        System.out.println(" fakeName "+fakeName);
					        System.out.println(" fakeNumber "+fakeNumber);
					        System.out.println(" fakePicUri "+fakePicUri);
					        System.out.println(" callType "+callType);
					        System.out.println(" recordName "+recordName);
					        System.out.println(" fbId "+fbId);
					        System.out.println(" fbName "+fbName);
							intent.putExtras(bundle);
							WhoCallYouPageInit.this.startActivity(intent);
		                    // Closed only after the bundle is filled, since the strings are read
		                    // from the open cursor first.
		                    db.close();
		                    mCursor.close();
						}			
					});
		    }
		});
	}
	
	/**
	 * Backs the list with the same ArrayList object the activity built, so removeItem's change to
	 * location is the change in the adapter's item count.
	 */
	private class WhoCallYouPageInitAdapter extends ArrayAdapter<String>{
	    private ArrayList<String> location;
	    private Activity activity;
	    public WhoCallYouPageInitAdapter(Activity a,int textViewResourceId,ArrayList<String> tableId){
	        super(a, textViewResourceId,tableId);
	        location = tableId;
	        activity= a;
	    }
	    
	    //--------------------------------update the ArrayList -----------------------------------
	    public void addItem(String n){
	    	location.add(n);
	    	notifyDataSetChanged();   	
	    }
	    
	    /**
	     * Does nothing on an empty list; an index out of range throws, and the delete handler's
	     * catch handles it.
	     */
	    public void removeItem(int i) {
	    	if (!location.isEmpty()){
	    		location.remove(i);
	    		// Removing the last item switches to the placeholder page and its action bar right
	    		// away, without waiting for the row to leave the table.
	    		if(location.isEmpty()){//enable the edge condition
	    			setWhoCallYouPageInit();
		    		setActionBar(0);
		    		setActionBarText(0);
	    		}
	    		
		    notifyDataSetChanged();
	    	}
	    }
	    //--------------------------------add view for ListView-----------------------------------
	    public View getView(int position, View convertView, ViewGroup parent) {
	         View v = convertView;
	         ViewHolder holder;
	         if(v == null){
	             LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	             v = vi.inflate(R.layout.list_view_type9, null);
	             holder = new ViewHolder();
	             holder.name=(TextView)v.findViewById(R.id.list_view_type9_name);
	             holder.time=(TextView)v.findViewById(R.id.list_view_type9_number);
	             holder.image=(ImageView)v.findViewById(R.id.list_view_type9_type);
	             v.setTag(holder);
	         }
	         else
	             holder=(ViewHolder)v.getTag();
 	 		// The check view is looked up on every call instead of being kept in ViewHolder, and
 	 		// its image is reset each time.
 	 		ImageView check = (ImageView)v.findViewById(R.id.list_view_type_check);
 	 		check.setImageResource(R.drawable.list_view_check);

			ListDataBaseHelper l=new ListDataBaseHelper(WhoCallYouPageInit.this);
        	SQLiteDatabase db = l.getReadableDatabase();//Open or create a table
            String query = "SELECT * FROM WhoCallYouListTable LIMIT "+position+", 1";
            Cursor mCursor=db.rawQuery(query, null);
            mCursor.moveToFirst();   
            
            String id=mCursor.getString(mCursor.getColumnIndex("_ID"));
            String sendToWho=mCursor.getString(mCursor.getColumnIndex("_SENDTOWHO"));
            String date=mCursor.getString(mCursor.getColumnIndex("_DATE"));
            String time=mCursor.getString(mCursor.getColumnIndex("_TIME"));
            String fakeName=mCursor.getString(mCursor.getColumnIndex("_FAKENAME"));
            String fakeNumber=mCursor.getString(mCursor.getColumnIndex("_FAKENUMBER"));
            String fakePicUri=mCursor.getString(mCursor.getColumnIndex("_FAKEPICURI"));
            String recordName=mCursor.getString(mCursor.getColumnIndex("_RECORDNAME"));
            String callType=mCursor.getString(mCursor.getColumnIndex("_CALLTYPE"));
           
            	// "inCome" and "outCome" set the direction icon; for any other value the image is
            	// left as it was, which on a recycled view is the previous row's icon.
            	if(callType.compareTo("inCome")==0){
            		holder.image.setImageResource(R.drawable.whocallyou_page_income);
            	}
            	else if(callType.compareTo("outCome")==0){
            		holder.image.setImageResource(R.drawable.whocallyou_page_outcome);
            	}
            	holder.name.setText(sendToWho);
            	// Second line shows date and time joined by one space, e.g. "2020-01-02 08:30".
            	holder.time.setText(date+" "+time);

                db.close();
                mCursor.close();

	         return v;
	        }
	    /**
	     * Caches the three views filled on every bind so recycled rows skip their findViewById
	     * lookups.
	     */
	    public class ViewHolder{
	    	public TextView name;
	        public TextView time;
	        public ImageView image;
	    }
	}
}
