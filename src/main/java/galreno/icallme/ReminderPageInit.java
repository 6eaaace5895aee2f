/*
 * Shows the reminder screen, rebuilt on every resume: it counts the rows in ReminderListTable and
 * picks an empty-state layout when there are none or a list layout backed by
 * ReminderPageInitAdapter otherwise. Each list row is filled by querying the table again at the
 * row's position, so list positions and the table's row order must stay aligned. Tapping a row
 * reveals an action strip whose three buttons play the row's recording, delete the row along with
 * its alarm, or open ReminderPageSet with the row's columns. The fields itembackground and check
 * track the one row whose strip is open, and the click and scroll listeners share them.
 */
package galreno.icallme;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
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

import java.io.IOException;
import java.util.ArrayList;

public class ReminderPageInit extends Activity{
	
	private RelativeLayout reminderPageInitLayout;
	/**
	 * Kept as a field so the delete button's handler can remove the item from the adapter the list
	 * is showing.
	 */
	private ReminderPageInitAdapter reminderPageInitAdapter;
	
	/**
	 * Created up front so the first release, in onPause or in the play button, has an object to
	 * act on; each playback swaps in a fresh instance.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	
	/**
	 * Action strip of the row last tapped; null until the first tap, then it keeps pointing at
	 * that row even after the strip is hidden.
	 */
	private LinearLayout itembackground = null;
	/**
	 * Check icon of the row last tapped, hidden while that row's strip is shown and made visible
	 * again when the strip closes.
	 */
	private ImageView check = null;
	
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("ReminderPageInit onPause\n");
    	// Releasing here stops any recording still playing when the screen leaves the foreground;
    	// the field keeps the released player until the next play replaces it.
    	if(mediaPlayer!=null){
    		mediaPlayer.release();
    	}
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("ReminderPageInit onPause\n");
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	System.out.println("ReminderPageInit onDestroy\n");
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
        System.out.println("ReminderPageInit onRestart\n");
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
        System.out.println("ReminderPageInit onStart\n");
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
        System.out.println("ReminderPageInit onResume\n");
        // Building the screen here rather than in onCreate makes it reflect rows added or changed
        // while ReminderPageSet was on top.
        init();
    }
    
    
    private void init() {
    	
    	ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(ReminderPageInit.this);
    	// Only the row count is needed, read as a single long from the compiled COUNT statement
    	// before the database is closed.
    	SQLiteDatabase db = listDataBaseHelper.getWritableDatabase();
        String sql = "SELECT COUNT(*) FROM ReminderListTable";
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        db.close();
        
        System.out.println("==11=="+count);
        
        // Zero rows gives the tap-to-add layout with pageType 0; any other count gives the list
        // layout with pageType 1.
        if (count==0) { //list view is empty
            setReminderPageInit();
            setActionBar(0);
            setActionBarText(0);
        }
        else {
            setReminderPageListView();
            setActionBar(1);
            setActionBarText(1);
        }
    }
    
    
    /**
     * pageType 0 looks up the action bar include inside the empty layout and any other value the
     * include inside the list layout; it must run after the matching setContentView, since
     * findViewById only searches the current content view and a missing include would make the
     * next lookups fail.
     */
    private void setActionBarText(int pageType)
    {
        if(pageType==0) {
	    	View ReminderPageInit = findViewById(R.id.reminder_page_init_include);
	    	TextView ReminderPageInitActionbarTitle = (TextView) ReminderPageInit.findViewById(R.id.action_bar_title);
	    	ImageView ReminderPageInitActionbarButton = (ImageView) ReminderPageInit.findViewById(R.id.action_bar_icon);
	    	
	    	ReminderPageInitActionbarTitle.setText(R.string.reminder);
	    	ReminderPageInitActionbarButton.setImageResource(R.drawable.action_bar_reminder);
        }
        else {
        	View ReminderPageListView = findViewById(R.id.reminder_page_list_view_include);
        	TextView ReminderPageListViewActionbarTitle = (TextView) ReminderPageListView.findViewById(R.id.action_bar_title);
        	ImageView ReminderPageListViewActionbarButton = (ImageView) ReminderPageListView.findViewById(R.id.action_bar_icon);
        	
        	ReminderPageListViewActionbarTitle.setText(R.string.reminder);
        	ReminderPageListViewActionbarButton.setImageResource(R.drawable.action_bar_reminder);
        }
    }
    
    
    /**
     * Both pages get a back button that finishes the activity and an option button that opens
     * AboutPage; only the list page (any pageType other than 0) also gets a second option, the
     * plus button.
     */
    private void setActionBar(int pageType) 
    {
    	if(pageType==0) {
    		//  - - - - - - - - back button - - - - - - - - -  
	    	View ReminderPageInit = findViewById(R.id.reminder_page_init_include);
	    	
	    	ImageButton ReminderPageInitActionbarBackButton = (ImageButton) ReminderPageInit.findViewById(R.id.action_bar_back_button);
	    	ReminderPageInitActionbarBackButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ReminderPageInit.this.finish();
				}
			});
	    	
	    	//- - - - - - - - - - option1 button - - - - - - - - - - 
	    	ImageView ReminderPageInitActionbarOption1Icon = (ImageView) ReminderPageInit.findViewById(R.id.action_bar_option1_icon);
	    	ReminderPageInitActionbarOption1Icon.setImageResource(R.drawable.action_bar_about);
	    	
	    	ImageButton ReminderPageInitActionbarOption1Button = (ImageButton) ReminderPageInit.findViewById(R.id.action_bar_option1_button);
	    	ReminderPageInitActionbarOption1Button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(ReminderPageInit.this, AboutPage.class));
				}
			});
	    	
        }
        else {
        	//  - - - - - - - - back button - - - - - - - - -
        	View ReminderPageListView = findViewById(R.id.reminder_page_list_view_include);
        	
        	ImageButton ReminderPageListViewActionbarBackButton = (ImageButton) ReminderPageListView.findViewById(R.id.action_bar_back_button);
        	ReminderPageListViewActionbarBackButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ReminderPageInit.this.finish();
				}
			});
        	
        	
        	//  - - - - - - - - option1 button - - - - - - - -  
        	ImageView ReminderPageListViewActionbarOption1Icon = (ImageView) ReminderPageListView.findViewById(R.id.action_bar_option1_icon);
        	ReminderPageListViewActionbarOption1Icon.setImageResource(R.drawable.action_bar_about);
        	
        	ImageButton ReminderPageListViewActionbarOption1Button = (ImageButton) ReminderPageListView.findViewById(R.id.action_bar_option1_button);
        	ReminderPageListViewActionbarOption1Button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(ReminderPageInit.this, AboutPage.class));
				}
			});
        	
        	
        	//   - - - - - - - - - option2 button - - - - - - -  
        	ImageView ReminderPageListViewActionbarOption2Icon = (ImageView) ReminderPageListView.findViewById(R.id.action_bar_option2_icon);
        	ReminderPageListViewActionbarOption2Icon.setImageResource(R.drawable.action_bar_plus);
        	
        	
        	ImageButton ReminderPageListViewActionbarOption2Button = (ImageButton) ReminderPageListView.findViewById(R.id.action_bar_option2_button);
        	ReminderPageListViewActionbarOption2Button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
                    System.out.println("action bar plus!!!!!");
					// Sends type 0 with no row data, the same as tapping the empty layout, unlike
					// the edit button, which sends type 1 with the row's columns.
					Intent intent = new Intent(ReminderPageInit.this, ReminderPageSet.class);
					intent.putExtra("type",0);
					startActivity(intent);
				}
			});
        }
    }
    
    
    /**
     * Replaces the whole content view; besides init, the adapter calls this when its last item is
     * removed, so the screen switches without a resume.
     */
    private void setReminderPageInit() 
    {
    	setContentView(R.layout.reminder_page_init);
    	
    	// The whole layout is the click target, so a tap anywhere on the empty page opens
    	// ReminderPageSet.
    	reminderPageInitLayout = (RelativeLayout)findViewById(R.id.reminder_page_init_layout);
    	reminderPageInitLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ReminderPageInit.this, ReminderPageSet.class);
				intent.putExtra("type",0);
				startActivity(intent);
			}
		});
    }
    
    
    /**
     * Builds the list page: the adapter's items are placeholder strings, one per table row, and
     * only their count and positions matter, since getView reads the actual data from the
     * database.
     */
    private void setReminderPageListView() 
    {
    	setContentView(R.layout.reminder_page_list_view);
    	setActionBar(1);
        setActionBarText(1);
        
    	//  - - - - - - - Connect to list view database and get table ID - - - - - - -
        ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(ReminderPageInit.this);
        SQLiteDatabase db = listDataBaseHelper.getWritableDatabase();
        
        ArrayList<String> location = new ArrayList<String>();
        
        // The same unordered SELECT with a LIMIT offset is used in getView and in every button;
        // they refer to the same row only while SQLite returns the rows in the same order each
        // time.
        Cursor mCursor = db.rawQuery("SELECT * FROM ReminderListTable " ,null);
        Integer index_of_array = 0;
        // For three rows the loop yields the items "0", "1" and "2".
        for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
        	location.add(index_of_array.toString());
        	index_of_array = index_of_array + 1;
        }
        
        db.close();
        mCursor.close();
    	
    	
		ListView listView = (ListView) findViewById(R.id.reminder_page_ListView);
		reminderPageInitAdapter = new ReminderPageInitAdapter(this,1,location);
		
		listView.setAdapter(reminderPageInitAdapter);
		// A null divider draws no separator lines between rows.
		listView.setDivider(null);
		
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
            }
            
            // Any change in scroll state closes the open strip and shows its check again, since
            // recycled row views would otherwise carry the strip to other positions.
            public void onScrollStateChanged(AbsListView view, int scrollState){
            	if(itembackground!=null){
            		itembackground.setVisibility(View.GONE);
            		
            		if(check!=null){
            	    	check.setVisibility(View.VISIBLE);
            	    }
            	}
            }
        });
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// Closes the strip of the previously tapped row before this row's strip opens.
					if(itembackground!=null){
						itembackground.setVisibility(View.GONE);
		            }
					
					// On the first tap there is no earlier check to restore; after that, the old
					// row's check is shown again before this row's check is taken over and hidden.
					if(check==null){
	                	check = (ImageView)view.findViewById(R.id.list_view_type_check);
	                	check.setVisibility(View.INVISIBLE);
	                }
	                else{
	                	check.setVisibility(View.VISIBLE);
	                	check = (ImageView)view.findViewById(R.id.list_view_type_check);
	                	check.setVisibility(View.INVISIBLE);
	                }
					
	                
					// The strip and its buttons are looked up inside the tapped row's view, so
					// they belong only to that row.
					itembackground=(LinearLayout)view.findViewById(R.id.list_view_type6_itembackground);
	                itembackground.setVisibility(View.VISIBLE);
	                
	                ImageButton item4=(ImageButton)view.findViewById(R.id.list_view_type6_item4);
	                ImageButton item2=(ImageButton)view.findViewById(R.id.list_view_type6_item2);
	                ImageButton item3=(ImageButton)view.findViewById(R.id.list_view_type6_item3);
	                
	                // Each button carries the row position in its tag, and its handler reads it
	                // back from the clicked view.
	                item4.setTag(position);
					item4.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v){
                            System.out.println("!!!!!!!!!!item1");
		                    // Shadows the outer position with the value stored in the tag.
		                    int position = (Integer) v.getTag();
		                    
		                    ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(ReminderPageInit.this);
		                    SQLiteDatabase db = listDataBaseHelper.getWritableDatabase();
		                    
		                    String filePath="";
		                    
		                    // This fetches the row at the tapped position. Its _FILENAME is a name
		                    // relative to the iCallMe/ReminderRecord folder on external storage.
		                    Cursor mCursor = db.rawQuery("SELECT * FROM ReminderListTable LIMIT "+position+", 1",null);
		                    mCursor.moveToFirst();
		                    // _FILENAME is joined to the folder path on the next line to build the
		                    // full path of the recording.
		                    filePath = mCursor.getString(mCursor.getColumnIndex("_FILENAME"));
		                    
		                    filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/iCallMe/ReminderRecord/"+filePath;
		                    System.out.println(filePath);
		                    
		                    /* Startplay */
		                    mediaPlayer.release();
		                    mediaPlayer = new MediaPlayer();
		                    try {
		                    	mediaPlayer.setDataSource(filePath);
		                    	// prepare runs synchronously, so start plays at once; both the
		                    	// success path and the IOException path close the database and the
		                    	// cursor.
		                    	mediaPlayer.prepare();
		                    	mediaPlayer.start();
		                    	
		                    	db.close();
		                    	mCursor.close();
		                    	
		                    } catch (IOException e) {
		                    	db.close();
		                    	mCursor.close();
		                    	System.out.println(e);
		                    }
		                    
		                    // The strip closes after the play attempt whether or not playback
		                    // started.
		                    itembackground.setVisibility(View.GONE);
		                    check.setVisibility(View.VISIBLE);
		                    
		                }
		            });
					
					
					item2.setTag(position);
					item2.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v){
							System.out.println("!!!!!!!!!!item2 " +v.getTag());
							
							ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(ReminderPageInit.this);
		                    SQLiteDatabase db = listDataBaseHelper.getWritableDatabase();
		                    
		                    try{
			                    // The adapter item goes first; when it was the last one,
			                    // removeItem has already switched to the empty page.
			                    // notifyDataSetChanged only requests a redraw, which runs after
			                    // this handler returns, by which time the table row is gone.
			                    reminderPageInitAdapter.removeItem((Integer)v.getTag());
			                    itembackground.setVisibility(View.GONE);
			                    check.setVisibility(View.VISIBLE);
			                    // The row is picked through a subquery on _ID at the same
			                    // position. Deleting position 1 of three rows moves the former
			                    // third row to position 1, which matches the shrunk adapter list.
			                    // Its alarm goes too: the save's PendingIntent, its request code the row id.
			                    int id = (int) DatabaseUtils.longForQuery(db, "SELECT _ID FROM ReminderListTable LIMIT ?, 1", new String[] { v.getTag().toString() });
			                    ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(
			                    		PendingIntent.getBroadcast(ReminderPageInit.this, id, new Intent(ReminderPageInit.this, AlarmReceiver.class), 0));
			                    // The tag is the position, so for position 1 this deletes the
			                    // second row returned by the inner SELECT.
			                    String query = "DELETE FROM ReminderListTable WHERE _ID in (SELECT _ID FROM ReminderListTable LIMIT "+v.getTag()+", 1)";
			                    System.out.println("the query is " + query);
			                    db.execSQL(query);
			                    db.close();
		                    } catch (Exception e) {
		                    	System.out.println(e);
		                    	db.close();
		                    }
		                }
		            });
					
					item3.setTag(position);
					item3.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v){
							// The strip closes before the edit screen opens.
							itembackground.setVisibility(View.GONE);
		                    check.setVisibility(View.VISIBLE);
		                    
		                    System.out.println("!!!!!!!!!!item3");
		                    
							Intent intent = new Intent(ReminderPageInit.this, ReminderPageSet.class);
							// Type 1, together with the bundle built below, tells ReminderPageSet
							// to load an existing row rather than start an empty one.
							intent.putExtra("type",1);
							
							Bundle bundle =new Bundle();
							
							ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(ReminderPageInit.this);
					        listDataBaseHelper.getWritableDatabase();
					        
					        ArrayList<String> location = new ArrayList<String>();
					        SQLiteDatabase db = listDataBaseHelper.getWritableDatabase();
					        
					        // The tag again selects the row by offset, so position 0 reads the
					        // first row returned.
					        Cursor mCursor = db.rawQuery("SELECT * FROM ReminderListTable LIMIT "+v.getTag()+", 1", null);
					        
					        mCursor.moveToFirst();
					        
					        String eventId     = mCursor.getString(mCursor.getColumnIndex("_ID"));
	        				String eventName   = mCursor.getString(mCursor.getColumnIndex("_EVENTNAME"));
	        				String eventDate   = mCursor.getString(mCursor.getColumnIndex("_DATE"));
	        				String eventTime   = mCursor.getString(mCursor.getColumnIndex("_TIME"));
	        				String whoName     = mCursor.getString(mCursor.getColumnIndex("_WHO"));
	        				String whoCallyou  = mCursor.getString(mCursor.getColumnIndex("_WHOTYPE"));
	        				String number      = mCursor.getString(mCursor.getColumnIndex("_NUMBER"));
	        				String whoPic      = mCursor.getString(mCursor.getColumnIndex("_PICURI"));
	        				String voiceFileName = mCursor.getString(mCursor.getColumnIndex("_FILENAME"));
	        				
	        				
	        				// Each column goes into the bundle as a string under its own key;
	        				// _WHOTYPE goes under the key whoCallyou.
	        				bundle.putString("eventId", eventId);
	        				bundle.putString("eventName", eventName);
	        				bundle.putString("eventDate",eventDate);
	        				bundle.putString("eventTime",eventTime);
	        				bundle.putString("whoName",whoName);
	        				bundle.putString("whoCallyou",whoCallyou);
	        				bundle.putString("number",number);
	        				bundle.putString("whoPic",whoPic);
	        				bundle.putString("voiceFileName",voiceFileName);
	        				intent.putExtras(bundle);
	        				
	        				startActivity(intent);
	        				
					        db.close();
   				        	mCursor.close();
						}
					});
				}
			}
		);
    }
    
    /**
     * Adapter for ListView type 6
     */
    private class ReminderPageInitAdapter extends ArrayAdapter<String> 
    {
    	/**
    	 * The same list object is handed to ArrayAdapter, so removing from it changes the row
    	 * count that the ListView sees.
    	 */
    	private ArrayList<String> location;
		private Activity activity;
		
		/**
		 * The resource id passed to super is never used for inflating, because getView inflates
		 * list_view_type6 itself.
		 */
		public ReminderPageInitAdapter(Activity activity, int textViewResourceId,ArrayList<String> tableId) 
		{
			super(activity,textViewResourceId,tableId);
			this.location = tableId;
			this.activity = activity;
		}
		
		/**
		 * Caches the two text views of a row so a recycled view skips the lookups.
		 */
		public class ViewHolder {
			public TextView name;
			public TextView time;
		}
		
		public void addItem(String tableId){
			location.add(tableId);
			notifyDataSetChanged();
		}
		
		/**
		 * Does nothing on an empty list; when removing the item leaves the list empty, it swaps in
		 * the empty page and its action bar, and the ListView is no longer shown.
		 */
		public void removeItem(int position){
			if(!location.isEmpty()){
				location.remove(position);
				
				if(location.isEmpty())
		        {
					 setReminderPageInit();
		             setActionBar(0);
		             setActionBarText(0);
		        }
				
				notifyDataSetChanged();
			}
		}
		
		
		/**
		 * Reuses convertView when given and binds it by reading one row per call: position 2 runs
		 * LIMIT 2, 1 and reads the third row, then shows its event name and its date and time
		 * joined by a space.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			ViewHolder holder;
			if (v == null) 
			{
				LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_view_type6, null);
				holder = new ViewHolder();
				
				holder.name = (TextView) v.findViewById(R.id.list_view_type6_name);
				holder.time = (TextView) v.findViewById(R.id.list_view_type6_number);
				v.setTag(holder);
			} 
			else
			{
				holder = (ViewHolder) v.getTag();
			}
			
			// The check image is set on every bind, for both new and recycled views.
			ImageView check = (ImageView)v.findViewById(R.id.list_view_type_check);
		    check.setImageResource(R.drawable.list_view_check);
			
			ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(ReminderPageInit.this);
	        SQLiteDatabase db = listDataBaseHelper.getReadableDatabase();
	        			
	        Cursor mCursor = db.rawQuery("SELECT * FROM ReminderListTable LIMIT "+position+", 1" ,null);
			mCursor.moveToFirst();
			
			String eventId     = mCursor.getString(mCursor.getColumnIndex("_ID"));
			String eventName   = mCursor.getString(mCursor.getColumnIndex("_EVENTNAME"));
			String date        = mCursor.getString(mCursor.getColumnIndex("_DATE"));
			String time        = mCursor.getString(mCursor.getColumnIndex("_TIME"));
			
			String whoName     = mCursor.getString(mCursor.getColumnIndex("_WHO"));
			String number      = mCursor.getString(mCursor.getColumnIndex("_NUMBER"));
			String whoPic      = mCursor.getString(mCursor.getColumnIndex("_PICURI"));
			String voiceFileName = mCursor.getString(mCursor.getColumnIndex("_FILENAME"));
			
			holder.name.setText(eventName);
			
			holder.time.setText(date+" "+time);
			
			db.close();
        	mCursor.close();
			
			return v;
		}
    }

}
