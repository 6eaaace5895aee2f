/*
 * Lets the user set a date, time, contact and message text, then passes them to FakeTextSend.Send.
 * Message texts can be saved as templates in the SQLite table FakeTextListTable. The main screen
 * is a four-row list, and two SimpleSideDrawer panels hold the saved-template list and the
 * create/edit editor. The field page (1 main, 2 template list, 3 editor) records which panel is
 * showing, so the back key and the action-bar back buttons know which drawer to toggle. The
 * editor's Done button relies on mode and pickNum, which the plus button or a row's edit button
 * must set first. The contact comes back through onActivityResult, and isContact and isContent
 * decide what the send button passes on.
 */
package galreno.icallme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.navdrawer.SimpleSideDrawer;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FakeTextPage extends Activity{
	/**
	 * Adapter for the four fixed rows of the main list; its public date, time, who and content
	 * fields are the TextViews that the click handlers read and overwrite.
	 */
	private FakeTextPageAdapter fakeTextPageAdapter;
	/**
	 * Adapter for the template list; its entries stay in the same order as the rows returned by an
	 * unordered SELECT on FakeTextListTable, because rows are addressed by list position.
	 */
	private FakeTextListAdapter fakeTextListAdapter;
	
	/**
	 * Root layout of the editor panel; it is hidden at start, and the list and editor handlers
	 * switch it between VISIBLE and INVISIBLE.
	 */
	private RelativeLayout fakeTextCreateLayout;
	private EditText editContent;
	private LinearLayout fakeTextListLayout;
	
	private String name;
	private String number;
	private String content;
	
	/**
	 * List position of the template being edited; the Done button's UPDATE uses it as the row
	 * offset when mode is 2.
	 */
	private int pickNum;
	/**
	 * Becomes 1 only after onActivityResult has found both a name and a phone number; while it is
	 * 0, the send button shows an error dialog instead of sending.
	 */
	private int isContact = 0;
	/**
	 * Becomes 1 once a saved template has been applied; while it is 0, an empty string is sent as
	 * the message text, whatever the content row shows.
	 */
	private int isContent = 0;
	
	/**
	 * Action strip of the template row that is currently expanded; it is hidden before another
	 * row's strip is shown and after every action, so no more than one strip is open at a time.
	 */
	private LinearLayout itembackground = null;
    
	/**
	 * Drawer whose hidden panel is the template list (fake_text_list).
	 */
	private SimpleSideDrawer mSlidingMenu;
	/**
	 * Drawer whose hidden panel is the template editor (fake_text_create).
	 */
	private SimpleSideDrawer nSlidingMenu;
	private ImageButton makeAText;
	
	/**
	 * Screen level: 1 is the main list, 2 the template list, 3 the editor; onKeyDown steps back
	 * one level per press.
	 */
	private int page;
	/**
	 * What Done does with the editor text: 1 inserts a new row, 2 updates the row at pickNum; any
	 * other value saves nothing.
	 */
	private int mode;
    
    /**
     * Request code that ties the contact picker launched from the Who row to the matching branch
     * in onActivityResult.
     */
    static final private int PICK_CONTACT_SUBACTIVITY = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fake_text_page);
		
		setGoogleAnalystic();
		
		init();
	}
	
	/**
	 * Points EasyTracker at this activity and stores its tracker in the static
	 * GoogleAnalysis.tracker, which the send button later uses through GoogleAnalysis.sendData.
	 */
	private void setGoogleAnalystic(){
		EasyTracker.getInstance().setContext(this);
		GoogleAnalysis.tracker=EasyTracker.getTracker();
		GoogleAnalysis.tracker.setSampleRate(100);
		GAServiceManager.getInstance().setDispatchPeriod(3);
	}
	
	@Override 
	protected void onPause(){
		super.onPause();
		System.out.println("FakeTextPage onPause\n");
	}
	
	@Override 
	protected void onStop(){
		super.onStop();
		// Pairs with activityStart in onStart so the tracker sees this activity's visible period.
		EasyTracker.getInstance().activityStop(this);
		System.out.println("FakeTextPage onPause\n");
	}
	
	@Override 
	protected void onDestroy(){
		super.onDestroy();
		System.out.println("FakeTextPage onDestroy\n");
	}
	
	@Override 
	protected void onRestart(){
		super.onRestart();
		System.out.println("FakeTextPage onRestart\n");
	}
	
	@Override 
	protected void onStart(){
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		System.out.println("FakeTextPage onStart\n");
	}
	
	@Override 
	protected void onResume(){
		super.onResume();
		System.out.println("FakeTextPage onResume\n");
	}
	
	/**
	 * Sets up the activity; page starts at 1 because the main list is showing.
	 */
	private void init(){
		page = 1;
		
		// The drawers get their panel layouts before the set* calls below, which look up views
		// from those layouts through findViewById.
		mSlidingMenu = new SimpleSideDrawer(this);
		nSlidingMenu = new SimpleSideDrawer(this);
		mSlidingMenu.setLeftBehindContentView(R.layout.fake_text_list);
		nSlidingMenu.setLeftBehindContentView(R.layout.fake_text_create);
		
		setActionBar();
		setActionBarText();
		setFakeTextPageListView();
		setFakeTextListView();
		setFakeTextCreate();
	}
	
	/**
	 * Gives the main, list and editor action bars the same title and icon; each bar is an included
	 * layout, so the shared ids are looked up inside each include.
	 */
	private void setActionBarText(){
		View fakeTextPage = findViewById(R.id.fake_text_include);
		TextView fakeTextPageActionbarTitle = (TextView) fakeTextPage.findViewById(R.id.action_bar_title);
		ImageView fakeTextPageActionbarButton = (ImageView) fakeTextPage.findViewById(R.id.action_bar_icon);
		fakeTextPageActionbarTitle.setText(R.string.fake_text);
		fakeTextPageActionbarButton.setImageResource(R.drawable.action_bar_fake_text);
		
		View fakeTextList = findViewById(R.id.fake_text_list_include);
		TextView fakeTextListActionbarTitle = (TextView) fakeTextList.findViewById(R.id.action_bar_title);
		ImageView fakeTextListActionbarButton = (ImageView) fakeTextList.findViewById(R.id.action_bar_icon);
		fakeTextListActionbarTitle.setText(R.string.fake_text);
		fakeTextListActionbarButton.setImageResource(R.drawable.action_bar_fake_text);
		
		View fakeTextCreate = findViewById(R.id.fake_text_create_include);
		TextView fakeTextCreateActionbarTitle = (TextView) fakeTextCreate.findViewById(R.id.action_bar_title);
		ImageView fakeTextCreateActionbarButton = (ImageView) fakeTextCreate.findViewById(R.id.action_bar_icon);
		fakeTextCreateActionbarTitle.setText(R.string.fake_text);
		fakeTextCreateActionbarButton.setImageResource(R.drawable.action_bar_fake_text);
	}
	
	private void setActionBar(){
		//FakeTextPage
		View fakeTextPage = findViewById(R.id.fake_text_include);
		ImageButton fakeTextPageActionbarBackButton = (ImageButton) fakeTextPage.findViewById(R.id.action_bar_back_button);
		// On the main screen, back closes the activity.
		fakeTextPageActionbarBackButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			    finish();
			}
		});
		
		ImageView fakeTextPageActionbarOption1Image = (ImageView) fakeTextPage.findViewById(R.id.action_bar_option1_icon);
		fakeTextPageActionbarOption1Image.setImageResource(R.drawable.action_bar_about);
		ImageButton fakeTextPageActionbarOption1Button = (ImageButton) fakeTextPage.findViewById(R.id.action_bar_option1_button);
		fakeTextPageActionbarOption1Button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FakeTextPage.this, AboutPage.class));
			}});
		
		
		//FakeTextList
		View fakeTextList = findViewById(R.id.fake_text_list_include);
		ImageButton fakeTextListActionbarBackButton = (ImageButton) fakeTextList.findViewById(R.id.action_bar_back_button);
		// Back from the template list returns to the main screen and closes that drawer.
		fakeTextListActionbarBackButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				page = 1;
				mSlidingMenu.toggleLeftDrawer();
			}});
		ImageView fakeTextListActionbarOption1Image = (ImageView) fakeTextList.findViewById(R.id.action_bar_option1_icon);
		fakeTextListActionbarOption1Image.setImageResource(R.drawable.action_bar_plus);
		ImageButton fakeTextListActionbarOption1Button = (ImageButton) fakeTextList.findViewById(R.id.action_bar_option1_button);
		// The plus button starts a new template: it clears the editor, sets mode 1 so Done inserts
		// a row, and opens the editor drawer.
		fakeTextListActionbarOption1Button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				page = 3;
				editContent = (EditText)findViewById(R.id.fake_text_create_content);
				editContent.setText("");
				fakeTextCreateLayout.setVisibility(View.VISIBLE);
				nSlidingMenu.toggleDrawer();
				mode = 1;
			}});
		
		
		//FakeTextCreate
		View fakeTextCreate = findViewById(R.id.fake_text_create_include);
		ImageButton fakeTextCreateActionbarBackButton = (ImageButton) fakeTextCreate.findViewById(R.id.action_bar_back_button);
		// Back from the editor returns to the template list without saving.
		fakeTextCreateActionbarBackButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				page = 2;
				nSlidingMenu.toggleDrawer();
			}});
	}
	
	/**
	 * Builds the main list and the send button; the click handler branches on row position, so its
	 * order must match the array below.
	 */
	private void setFakeTextPageListView(){
		ListView ListView = (ListView)findViewById(R.id.fake_text_page_listview);
		// Positions 0 to 3 are the date, time, who and content rows, and
		// FakeTextPageAdapter.getView picks each row's layout by these exact strings.
		String[] array = {"Date","Time","Who","Content"};
		
		fakeTextPageAdapter = new FakeTextPageAdapter(this,1,array);
		ListView.setAdapter(fakeTextPageAdapter);
		ListView.setDivider(null);
		
		ListView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				if(position == 0){
					LayoutInflater inflate = LayoutInflater.from(FakeTextPage.this);
					final View setView = inflate.inflate(R.layout.set_date, null);
					final DatePicker tPicker = (DatePicker)setView.findViewById(R.id.nPicker);
					final Calendar c = Calendar.getInstance();
					// Opens the date picker on today's date; the change listener is empty because
					// the date is read only when the Set button is pressed.
					tPicker.init(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DATE),
							new DatePicker.OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker view, int year,int monthOfYear, int dayOfMonth) {}
					});
					AlertDialog di = new AlertDialog.Builder(FakeTextPage.this)
					.setTitle(getResources().getString(R.string.set_date))
					.setView(setView)
					.setPositiveButton(getResources().getString(R.string.set),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
								int year = tPicker.getYear();
								// DatePicker months are 0-based, so 1 is added to get the calendar
								// month shown in the text.
								int month = tPicker.getMonth()+1;
								int date = tPicker.getDayOfMonth();
								
								String m = Integer.toString(month);
								String d = Integer.toString(date);
								// Zero-padding keeps two digits, e.g. month index 2 becomes month
								// 3 and then "03", and day 7 becomes "07".
								if(month<10)
									m = "0"+month;
								if(date<10)
									d = "0"+date;
								
								// The string has the shape MM,dd,yyyy and is split again here to
								// build a Calendar; the month goes back to 0-based so that
								// DAY_OF_WEEK is correct.
								String updaDate = m+","+d+","+year;
								String[] tmp = updaDate.split(",");
								
								Calendar c = Calendar.getInstance();
								c.set(Integer.valueOf(tmp[2]),Integer.valueOf(tmp[0])-1,Integer.valueOf(tmp[1]));
								int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
								String weekDay = null;
								
								// Each of the seven DAY_OF_WEEK values maps to a localized short
								// weekday name.
								if(Calendar.MONDAY == dayOfWeek)
									weekDay = getResources().getString(R.string.mon);
								else if(Calendar.TUESDAY == dayOfWeek)
									weekDay = getResources().getString(R.string.Tue);
								else if(Calendar.WEDNESDAY == dayOfWeek)
									weekDay = getResources().getString(R.string.wed);
								else if(Calendar.THURSDAY == dayOfWeek)
									weekDay = getResources().getString(R.string.thu);
								else if(Calendar.FRIDAY == dayOfWeek)
									weekDay = getResources().getString(R.string.fri);
								else if(Calendar.SATURDAY == dayOfWeek)
									weekDay = getResources().getString(R.string.sat);
								else if(Calendar.SUNDAY == dayOfWeek)
									weekDay = getResources().getString(R.string.sun);
								
								
								// The row text ends up as weekday,MM,dd,yyyy, the same shape as
								// the initial SimpleDateFormat text, which the send button depends
								// on when it splits on commas.
								fakeTextPageAdapter.date.setText(weekDay+","+updaDate);
							}
						})
					.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){}
						})
					.create();
					di.show();
				}else if(position == 1){
					LayoutInflater inflate = LayoutInflater.from(FakeTextPage.this);
					final View setView=inflate.inflate(R.layout.set_time,null);
					final TimePicker tPicker=(TimePicker)setView.findViewById(R.id.nPicker);
					final TextView tv = (TextView)setView.findViewById(R.id.text1);
					tv.setVisibility(View.GONE);
					tPicker.setCurrentHour(tPicker.getCurrentHour());
					tPicker.setCurrentMinute(tPicker.getCurrentMinute());
					AlertDialog di=new AlertDialog.Builder(FakeTextPage.this)
					.setTitle(getResources().getString(R.string.set_time))
					.setView(setView)
					.setPositiveButton(getResources().getString(R.string.set),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which){
								int hour = tPicker.getCurrentHour();
								int min = tPicker.getCurrentMinute();
								System.out.println("++++++++++++++++++++++"+tPicker.getCurrentHour());
								
								// Each part is zero-padded to keep the HH:mm shape of the initial
								// text, e.g. 9 and 5 give "09:05" and 14 and 7 give "14:07"; the
								// send button splits this text on ':'.
								if(hour<10 && min < 10)
									fakeTextPageAdapter.time.setText("0"+hour+":"+"0"+min);
								else if(hour<10 && min >= 10)
									fakeTextPageAdapter.time.setText("0"+hour+":"+min);
								else if(hour>=10 && min < 10)
									fakeTextPageAdapter.time.setText(hour+":"+"0"+min);
								else
									fakeTextPageAdapter.time.setText(hour+":"+min);
							}
						})
					.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which){}
						}).create();
					di.show();					
				}else if(position == 2){
					// Opens the system contact picker; the chosen contact is handled in
					// onActivityResult under PICK_CONTACT_SUBACTIVITY.
					Uri uri = Contacts.CONTENT_URI;
					Intent intent = new Intent(Intent.ACTION_PICK, uri);
					startActivityForResult(intent,PICK_CONTACT_SUBACTIVITY);
				}else if(position == 3){
					// The content row does not edit text directly; it opens the template list,
					// where a template can be applied.
					page = 2;
		        	mSlidingMenu.toggleDrawer();
				}
			}});
		
		
		makeAText = (ImageButton)findViewById(R.id.fake_text_make_a_text_button);
		makeAText.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Reads the date and time from the row TextViews, so a failed split or parse here
				// depends on those texts keeping their comma and colon formats.
				String eventDate = fakeTextPageAdapter.date.getText().toString();
				String eventTime = fakeTextPageAdapter.time.getText().toString();
				String[] date = eventDate.split(",");
				String[] time = eventTime.split(":");
				
				// Sending needs a contact; without one, getContactError(1) shows the second error
				// message.
				if(isContact == 0)
					getContactError(1);
				else{
					// After the comma split, index 3 is the year, 1 the month (1-based) and 2 the
					// day; the hour and minute come from the colon split.
					if(isContent == 0)
						FakeTextSend.Send(FakeTextPage.this, number, "", Integer.valueOf(date[3])+0, Integer.valueOf(date[1])+0, Integer.valueOf(date[2])+0,
								Integer.valueOf(time[0])+0, Integer.valueOf(time[1])+0);
					else
						FakeTextSend.Send(FakeTextPage.this, number, fakeTextPageAdapter.content.getText().toString(), Integer.valueOf(date[3])+0, Integer.valueOf(date[1])+0, Integer.valueOf(date[2])+0,
								Integer.valueOf(time[0])+0, Integer.valueOf(time[1])+0);
					// Reports the send to analytics and closes the page.
					GoogleAnalysis.sendData(3,0,0,0L);
					finish();
				}
			}});
		// Dims the button image while it is pressed and restores it on release or cancel; moves
		// leave it as it is.
		makeAText.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					makeAText.getDrawable().setAlpha(150);
					makeAText.invalidate();
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					makeAText.getDrawable().setAlpha(255);
					makeAText.invalidate();
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					;
				}else{
					makeAText.getDrawable().setAlpha(255);
					makeAText.invalidate();
				}
				
				// Returning false leaves the event unconsumed, so the click listener above still
				// fires.
				return false;
			}});
	}
	
	/**
	 * Builds the template list from the database and connects each row's use, delete and edit
	 * buttons.
	 */
	private void setFakeTextListView(){
		fakeTextListLayout = (LinearLayout)findViewById(R.id.fake_text_list_layout);
		// Tapping the list panel outside a row hides the editor layout.
		fakeTextListLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {	fakeTextCreateLayout.setVisibility(View.INVISIBLE);	}});
		
		// Holds short previews of the stored texts, in the table's SELECT order.
		ArrayList<String> _TEXT_CONTENT = new ArrayList<String>();
        ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(this);
        String current_text_content;
        
        SQLiteDatabase db = listDataBaseHelper.getReadableDatabase();
        String query = "SELECT * FROM FakeTextListTable";
        Cursor mCursor = db.rawQuery(query, null);
        
        System.out.println("==KKK== "+mCursor.getCount());
        mCursor.moveToFirst();
        while (!mCursor.isAfterLast()){
        	System.out.println("==GG=="+mCursor.getString(mCursor.getColumnIndex("_TEXT_CONTENT")));
        	// Only the first line of each stored text is shown; a text with a CRLF or LF line
        	// break keeps what comes before the break.
        	current_text_content = mCursor.getString(mCursor.getColumnIndex("_TEXT_CONTENT")).split("\\r?\\n")[0];
        	// Lines of 10 or more characters are cut to 9 plus "...", e.g. "Hello there" becomes
        	// "Hello the..."; a 9-character line is kept whole.
        	if(current_text_content.length() >= 10)
        		_TEXT_CONTENT.add(current_text_content.substring(0,9)+"...");
        	else
        		_TEXT_CONTENT.add(current_text_content);
            mCursor.moveToNext();
        }
        mCursor.close();
        db.close();
        
		ListView listView = (ListView)findViewById(R.id.fake_text_list_ListView);
		fakeTextListAdapter = new FakeTextListAdapter(this,1,_TEXT_CONTENT);
		listView.setAdapter(fakeTextListAdapter);
		listView.setDivider(null);
		
		listView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// Collapses the strip of the row tapped before, so only this row's buttons stay
				// visible.
				if(itembackground != null)
					itembackground.setVisibility(View.GONE);
				
				fakeTextCreateLayout.setVisibility(View.VISIBLE);
				
				itembackground = (LinearLayout)view.findViewById(R.id.list_view_type7_itembackground);
				itembackground.setVisibility(View.VISIBLE);
				ImageButton item1 = (ImageButton)view.findViewById(R.id.list_view_type7_item1);
				ImageButton item2 = (ImageButton)view.findViewById(R.id.list_view_type7_item2);
				ImageButton item3 = (ImageButton)view.findViewById(R.id.list_view_type7_item3);
				
				// Each button carries its row position, which its handler uses as the row offset
				// in the table.
				item1.setTag(position);
				item1.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						System.out.println("!!!!!!!!!!item1");
						
						fakeTextCreateLayout.setVisibility(View.VISIBLE);
						// The list shows previews, so the whole text is read from its row, found by
						// list position as in edit and delete.
						SQLiteDatabase db = new ListDataBaseHelper(FakeTextPage.this).getReadableDatabase();
						Cursor mCursor = db.rawQuery("SELECT _TEXT_CONTENT FROM FakeTextListTable LIMIT ?, 1", new String[]{ String.valueOf(v.getTag()) });
						mCursor.moveToFirst();
						fakeTextPageAdapter.content.setText(mCursor.getString(0));
						mCursor.close();
						db.close();
						itembackground.setVisibility(View.GONE);
						
						// Marks that template text is now in the content row, so the send button
						// passes that text instead of an empty one.
						isContent = 1;
						
						// Returns to the main screen by closing the template drawer.
						page = 1;
						mSlidingMenu.toggleDrawer();
					}});
				
				item2.setTag(position);
				item2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						System.out.println("!!!!!!!!!!item2"+v.getTag());
						fakeTextCreateLayout.setVisibility(View.VISIBLE);
						// The adapter entry and the table row are removed at the same position, so
						// the list and table stay aligned for later positional lookups.
						fakeTextListAdapter.removeItem((Integer)v.getTag());
						itembackground.setVisibility(View.GONE);
						
						ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(FakeTextPage.this);
				        SQLiteDatabase db = listDataBaseHelper.getWritableDatabase();
				        // Deletes the row at offset position in an unordered SELECT; the subquery
				        // picks its _ID because row ids do not match list positions.
				        String query = "DELETE FROM FakeTextListTable"+" WHERE _ID in (SELECT _ID FROM FakeTextListTable LIMIT "+v.getTag()+", 1)";
				        db.execSQL(query);
				        db.close(); 
					}});
				
				item3.setTag(position);
				item3.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						System.out.println("!!!!!!!!!!item3");
						fakeTextCreateLayout.setVisibility(View.VISIBLE);
						itembackground.setVisibility(View.GONE);
						// Records which row the editor will update and sets mode 2, so Done runs
						// an UPDATE instead of an INSERT.
						pickNum = (Integer)v.getTag();
						mode = 2;
						page = 3;
						
						ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(FakeTextPage.this);
				        SQLiteDatabase db = listDataBaseHelper.getReadableDatabase();
				        // Rows are addressed by list position, since _ID values have gaps after deletions
				        String query = "SELECT * FROM FakeTextListTable WHERE _ID in (SELECT _ID FROM FakeTextListTable LIMIT "+pickNum+", 1)";
				        Cursor mCursor = db.rawQuery(query, null);
				        mCursor.moveToFirst();
						String text_content = mCursor.getString(mCursor.getColumnIndex("_TEXT_CONTENT"));
						mCursor.close();
						db.close();
						
						// Loads the full stored text, not the preview, into the editor before
						// opening its drawer.
						editContent = (EditText)findViewById(R.id.fake_text_create_content);
						editContent.setText(text_content);
						nSlidingMenu.toggleDrawer();
					}});
			}});
	}
	
	/**
	 * Wires the editor's Cancel and Done buttons; the editor layout starts hidden.
	 */
	private void setFakeTextCreate(){
		fakeTextCreateLayout = (RelativeLayout)findViewById(R.id.fake_text_create_layout_0);
		fakeTextCreateLayout.setVisibility(View.INVISIBLE);
		Button fakeTextCreateDone = (Button)findViewById(R.id.fake_text_create_done);
		Button fakeTextCreateCancel = (Button)findViewById(R.id.fake_text_create_cancel);
		
		fakeTextCreateCancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Cancel returns to the template list and collapses any expanded row strip without
				// changing the table.
				page = 2;
				if(itembackground != null)
					itembackground.setVisibility(View.GONE);
				nSlidingMenu.toggleDrawer();
				fakeTextCreateLayout.setVisibility(View.INVISIBLE);
			}});
		
		fakeTextCreateDone.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				editContent = (EditText)findViewById(R.id.fake_text_create_content);
				String text_content = editContent.getText().toString();
				
				// Mode 1 was set by the plus button: the text is added as a new row, with null in
				// the first column, and appended to the end of the list.
				if(mode == 1){
					ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(FakeTextPage.this);
					SQLiteDatabase db = listDataBaseHelper.getWritableDatabase();
					String query = "insert into FakeTextListTable values(null,?)";
					db.execSQL(query, new Object[]{text_content});

					db.close();
					
					fakeTextListAdapter.addItem(text_content);
				}else if(mode == 2){
					ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(FakeTextPage.this);
			        SQLiteDatabase db = listDataBaseHelper.getWritableDatabase();
			        // Mode 2 was set by a row's edit button: the row at offset pickNum in the
			        // unordered SELECT gets the new text, and the adapter entry at the same
			        // position is replaced.
			        String query="UPDATE FakeTextListTable SET _TEXT_CONTENT=? WHERE _ID in (SELECT _ID FROM FakeTextListTable LIMIT "+pickNum+", 1)";
			        db.execSQL(query, new Object[]{text_content});
			        db.close();
			        
			        fakeTextListAdapter.modifyItem(pickNum, editContent.getText().toString());
				}
				
				if(itembackground != null)
					itembackground.setVisibility(View.GONE);
				
				// Both modes end on the template list with the editor drawer closed.
				page = 2;
				nSlidingMenu.toggleDrawer();
				fakeTextCreateLayout.setVisibility(View.INVISIBLE);
			}});
	}
	
	/**
	 * Adapter over the list of template previews; it shares its ArrayList with ArrayAdapter, so
	 * changes made through content are what the ListView shows.
	 */
	private class FakeTextListAdapter extends ArrayAdapter<String> {
        private ArrayList<String> content;
        private Activity activity;
        
        public class ViewHolder{
		    public TextView content;
        }
        
        public FakeTextListAdapter(Activity activity, int textViewResourceId,ArrayList<String> content) {
                super(activity, textViewResourceId, content);
                
                this.content = content;
                this.activity = activity;
        }

        public void addItem(String content){
			this.content.add(content);
			notifyDataSetChanged();
		}
        
        /**
         * Removes the entry at position and redraws; on an empty list it does nothing.
         */
        public void removeItem(int position){
        	if(!this.content.isEmpty()){
        		this.content.remove(position);
        		notifyDataSetChanged();
        	}
        }
        
        public void modifyItem(int position,String content){
        	this.content.set(position,content);
			notifyDataSetChanged();
		}
        
        /**
         * Reuses convertView when possible; the ViewHolder saved as the view's tag skips the
         * findViewById lookup on reuse.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                ViewHolder holder;
                
                if (v == null) {
                	LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = vi.inflate(R.layout.list_view_type7, null);
                        
                        holder = new ViewHolder();
                        holder.content = (TextView)v.findViewById(R.id.list_view_type7_text);
                        
                        v.setTag(holder);
                }else
                	holder=(ViewHolder)v.getTag();
                
                holder.content.setText(content.get(position));
                
                return v;
        }
	}
    
    /**
     * Adapter for the four fixed main rows; getView chooses each row's layout and icon by the
     * row's label string.
     */
    private class FakeTextPageAdapter extends ArrayAdapter<String>{
        /**
         * These fields always point at the most recently inflated TextView for each row; the date
         * and time dialogs, the contact result and the send button all go through them.
         */
        public TextView date;
        public TextView time;
        public TextView who;
        public TextView content;
        private String[] array;
        private Activity activity;
        
        public FakeTextPageAdapter(Activity activity, int textViewResourceId, String[] objects) {
                super(activity, textViewResourceId, objects);
                array = objects;
                this.activity = activity;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
                // A new row view is inflated on every call, and convertView is not reused. Each
                // call also repoints the date, time, who or content field at the newest view, so
                // the click handlers always read and write the row currently shown. A freshly
                // inflated row keeps the text of the row it replaces, so chosen values stay; the first
                // one shows the current date and time or the default label.
                View v = convertView;
                // The label at this position (Date, Time, Who or Content) selects the branch; any
                // other label would return convertView unchanged.
                String str = array[position];
                LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                
                Typeface tf;
                if (str.compareTo("Date")==0){                	
                		v = vi.inflate(R.layout.list_view_type3, null);
                		ImageView iconImage = (ImageView) v.findViewById(R.id.list_view_type3_icon);
                		iconImage.setImageResource(R.drawable.list_view_data);
                		ImageView checkImage = (ImageView) v.findViewById(R.id.list_view_type_check);
                		checkImage.setImageResource(R.drawable.list_view_check);
                		TextView old = date;
                		date = (TextView) v.findViewById(R.id.list_view_type3_text);
                		
                		SimpleDateFormat sdf = new SimpleDateFormat("EEE,MM,dd,yyyy");
                		date.setText(old == null ? sdf.format(new Date()) : old.getText());
                		
                		// The Roboto Light font is loaded from assets again on each getView call
                		// for every row.
                		tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
                		date.setTypeface(tf);
                }else if (str.compareTo("Time")==0){
                	v = vi.inflate(R.layout.list_view_type1, null);
                	ImageView iconImage = (ImageView) v.findViewById(R.id.list_view_type1_icon);
                	iconImage.setImageResource(R.drawable.list_view_time);
                	ImageView checkImage = (ImageView) v.findViewById(R.id.list_view_type_check);
                	checkImage.setImageResource(R.drawable.list_view_check);
                	
                	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                	TextView old = time;
                	time = (TextView)v.findViewById(R.id.list_view_type1_text1);
                	time.setText(old == null ? sdf.format(new Date()) : old.getText());
                	
		
                	tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
                	time.setTypeface(tf);
                }else if(str.compareTo("Who")==0){
                	v = vi.inflate(R.layout.list_view_type3, null);
                	ImageView iconImage = (ImageView) v.findViewById(R.id.list_view_type3_icon);
                	iconImage.setImageResource(R.drawable.list_view_who);
                	TextView old = who;
                	who = (TextView)v.findViewById(R.id.list_view_type3_text);
                	who.setText(old == null ? activity.getResources().getString(R.string.who) : old.getText());
                	
                	tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
                	who.setTypeface(tf);
                	ImageView checkImage = (ImageView) v.findViewById(R.id.list_view_type_check);
                	checkImage.setImageResource(R.drawable.list_view_check);
                }else if(str.compareTo("Content")==0){
                	v = vi.inflate(R.layout.list_view_type3, null);
                	ImageView iconImage = (ImageView) v.findViewById(R.id.list_view_type3_icon);
                	iconImage.setImageResource(R.drawable.list_view_content);
                	ImageView checkImage = (ImageView) v.findViewById(R.id.list_view_type_check);
                	checkImage.setImageResource(R.drawable.list_view_check);
                	
                	// Unlike the other branches, the new TextView is held in a local variable and
                	// copied to the field only at the end, so the previous text can still be read
                	// through this.content.
                	TextView content = (TextView)v.findViewById(R.id.list_view_type3_text);
                	content.setText(this.content == null ? activity.getResources().getString(R.string.content) : this.content.getText());
                	
                	tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
                	content.setTypeface(tf);
                	this.content = content;
                }

                return v;
        }
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; a result is used only when it has a non-null data Uri.
        switch (requestCode){
            case PICK_CONTACT_SUBACTIVITY:
                try {
                    if (data != null){
                        Uri uriRet =data.getData();
                        if(uriRet!=null){
	                        try {
	                                System.out.println("onActivityResult");
	                                // Reads the display name and _ID of the picked contact from
	                                // its own Uri.
	                                Cursor c = getContentResolver().query(uriRet, null, null,null, null);
	                                c.moveToFirst();
	                                c.getCount();
	                                
	                                String strName = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
	                                String strID = c.getString(c.getColumnIndexOrThrow(Contacts._ID));
	                                c.close();
	                                // Looks up that contact's phone rows and takes the first one;
	                                // a contact with no phone row makes getString throw, which the
	                                // catch below turns into the error dialog.
	                                Cursor phones = getContentResolver().query(Phone.CONTENT_URI,null,Phone.CONTACT_ID + " = " + strID, null,null);
	                                phones.moveToFirst();
	                                String strPhone = phones.getString(phones.getColumnIndexOrThrow(Phone.NUMBER));
	                                phones.close();
	                                
	                                // Name and number are stored, and isContact is set, only when
	                                // both were found; otherwise the user sees the first error
	                                // message.
	                                if (strPhone != null && strName!=null) {
	                                	fakeTextPageAdapter.who.setText(strName);
	                                	name = strName;
	                                	number = strPhone;
	                                	isContact = 1;
	                                }else
	                                	getContactError(0);
	                                
	                        }catch (Exception e) {
	                        	e.printStackTrace();
	                        	getContactError(0);
	                        }
                        }
                }
                    
                }catch (Exception e) {
                        // Errors outside the lookup, such as a failed data.getData() call, are
                        // only printed; the contact stays unchanged.
                        e.printStackTrace();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Returns the photo sub-Uri of the contact with this id when it has a Photo data row, and null
	 * when it has none or the query fails.
	 */
	public Uri getPhotoUri(String id) {
        try {
                Cursor cur = getContentResolver().query(Data.CONTENT_URI,null,Data.CONTACT_ID + "=" + id + " AND "+ Data.MIMETYPE + "='" + Photo.CONTENT_ITEM_TYPE + "'", null, null);
                if (cur != null) {
                        if (!cur.moveToFirst()) {
                                return null; // no photo
                        }
                } else {
                        return null; // error in cursor process
                }

        } catch (Exception e) {
        	e.printStackTrace();
        	return null;
        }
        // Long.parseLong is outside the try, so an id that is not numeric throws
        // NumberFormatException to the caller.
        Uri person = ContentUris.withAppendedId(Contacts.CONTENT_URI,Long.parseLong(id));
        return Uri.withAppendedPath(person,Contacts.Photo.CONTENT_DIRECTORY);
	}
	
	/**
	 * Shows an error dialog with one dismiss button: flag 0 gives error_message, used when contact
	 * lookup fails, and any other flag gives error_message1, used when sending without a contact.
	 */
	private void getContactError(int flag)
    {
		 AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		 dialog.setTitle(getResources().getString(R.string.error));
		 if(flag == 0)
			 dialog.setMessage(getResources().getString(R.string.error_message));
		 else
			 dialog.setMessage(getResources().getString(R.string.error_message1));
		 DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){}
		 };
		 dialog.setNeutralButton(getResources().getString(R.string.comfirm), OkClick);
		 dialog.show();
    }
	
    /**
     * Makes a reduced copy of the image at uri, saves it to MediaStore, and returns the new Uri,
     * or null on an IOException.
     */
    public Uri getBitmap(Uri uri) {
           Uri result = null;//New_BMP_uri
           ContentResolver cr = this.getContentResolver();        
           Bitmap bitmap;        
           
           try{
                   BitmapFactory.Options o = new BitmapFactory.Options();
                   // The first pass reads only the image size, without decoding pixels; the stream
                   // is then reopened for the real decode.
                   o.inJustDecodeBounds = true;
                   InputStream in = cr.openInputStream(uri);
                   BitmapFactory.decodeStream(in, null, o);
                   in.close();

                   final int MAX = 100;//WIDTH & HEIGH
                   int width_tmp = o.outWidth, height_tmp = o.outHeight;
                   int scale = 1;

                   // Halves while both halves stay at least 100; e.g. 800x600 gives scale 2
                   // (400x300), then 4 (200x150), then stops because 75 is below 100, so the
                   // decode is about 200x150.
                   while(true){
                           if(width_tmp / 2 < MAX || height_tmp / 2 < MAX) break;
                           width_tmp /= 2;
                           height_tmp /= 2;
                           scale *= 2;
                   }
                   BitmapFactory.Options o2 = new BitmapFactory.Options();
                   o2.inSampleSize = scale;
                   // RGB_565 uses 2 bytes per pixel and keeps no alpha.
                   o2.inPreferredConfig = Bitmap.Config.RGB_565;
                   in = cr.openInputStream(uri);
                   bitmap = BitmapFactory.decodeStream(in, null, o2);
                   in.close();
                   // The reduced bitmap is inserted into MediaStore with no title or description,
                   // and the returned string is parsed into a Uri.
                   result = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
           }catch(IOException e){
                   e.printStackTrace();
           }        
           return result;
	}
    
    @Override 
    public boolean onKeyDown(int keyCode,KeyEvent event){
    	boolean ret = true;
    	
    	// Back goes one level up: editor to template list, template list to main screen, and main
    	// screen closes the activity; it is always consumed here.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		if(page == 1)
    			finish();
    		else if(page == 2){
    			page = 1;
    			mSlidingMenu.toggleDrawer();
    		}else if(page == 3){
    			page = 2;
    			nSlidingMenu.toggleDrawer();
    		}
    	}else
    		ret = super.onKeyDown(keyCode,event);
    	
    	return ret;
    }
}
