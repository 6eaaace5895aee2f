/*
 * Lets the user set up a fake incoming call (delay, caller and an optional recorded voice) and
 * schedules it as an AlarmManager broadcast to AlarmReceiver. The main screen is a three-row list
 * built by FakeCallPageAdapter. Two SimpleSideDrawer panels sit behind it: one lists saved callers
 * read from the SQLite table CustomListTable through CustomPageAdapter, and the other is a form
 * for adding or editing one of them. The field page (1 main, 2 list, 3 form) tracks which panel is
 * showing and drives the back key; mode and pickNum tell onDoneEvent whether to insert or update.
 * The contact picker, gallery and RecordingPage all report back through onActivityResult, which
 * fills the shared name, number, picUri and recording state read by the make-a-call button.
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
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import java.util.ArrayList;

public class FakeCallPage extends Activity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * the three returning flows apart, so each value must stay distinct.
     */
    private final static int PICK_CONTACT_SUBACTIVITY = 2;
    private final static int GET_PICTURE = 3;
    private final static int CALL_BACK_FROM_RECODERING_PAGE = 4;

    /**
     * Drawer holding custom_page1, the saved-caller list. Toggling it moves between page 1 and
     * page 2.
     */
    private SimpleSideDrawer mSlidingMenu;
    /**
     * Drawer holding custom_page2, the add/edit form. Toggling it moves between page 2 and page 3.
     */
    private SimpleSideDrawer nSlidingMenu;

    /**
     * Form picture. It shows the placeholder resource, a contact's picture, or the square crop
     * returned by getBitmap.
     */
    private ImageView customPage2Photo;

    private EditText customPage2EditName;
    private EditText customPage2EditNumber;

    /**
     * Root of the form. It is hidden at start and when Done is pressed, shown when a list row is
     * tapped or the plus button is pressed, and hidden again by a tap on the list page background.
     */
    private RelativeLayout customPage2Layout;
    private LinearLayout customPage1Layout;

    private FakeCallPageAdapter fakeCallPageAdapter;
    private CustomPageAdapter customPageAdapter;

    /**
     * Play icon of the Recording row. FakeCallPageAdapter.getView assigns it when it builds that
     * row, and onActivityResult and onPause change its image, so it is only set once the list has
     * drawn that row.
     */
    ImageView check;

    // current page
    private int page;

    // time for the fake call to come
    private int fakeCallArrivlTime = 1;

    // data of who calls
    private String name;
    /**
     * Caller details packed into the alarm bundle when whoCallyou is 0 or 1. The list's edit
     * button also uses them to load the form, and onDoneEvent reads picUri when it saves.
     */
    private String number;
    private String picUri;

    /**
     * 1 makes onDoneEvent insert a new row and 2 makes it update row pickNum; with any other value
     * onDoneEvent writes nothing.
     */
    private int mode;

    // index of list item
    private int pickNum;

    // "make a call" button
    private ImageButton makeACall;

    // who calls you
    private int whoCallyou = -1;

    // recording flag
    private int isRecording = 0;

    /**
     * Action strip of the list row that is currently expanded. It is kept so that tapping another
     * row, cancelling or finishing the form can hide it again.
     */
    private LinearLayout itembackground = null;

    /**
     * Player for previewing the chosen recording. It is null when idle and released on pause, on
     * completion, on a failed start, or before a new preview begins.
     */
    private MediaPlayer mediaPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before init runs, because init looks up its views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fake_call_page);
        this.init();
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops any preview and puts the play icon back to its idle green
        // state.
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            check.setImageResource(R.drawable.recording_play_green);
        }
        System.out.println("FakeCallPage onPause\n");
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("FakeCallPage onPause\n");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("FakeCallPage onDestroy\n");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println("FakeCallPage onRestart\n");
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("FakeCallPage onStart\n");
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("FakeCallPage onResume\n");
    }

    /**
     * Sets up the drawers and every screen's widgets and listeners. The drawer content layouts are
     * attached first, because the setup methods below look up views that live inside custom_page1
     * and custom_page2.
     */
    private void init() {

        // current page index
        page = 1;

        // initialize menu
        // drawer holding CustomPage1
        mSlidingMenu = new SimpleSideDrawer(this);
        // drawer holding CustomPage2
        nSlidingMenu = new SimpleSideDrawer(this);

        // set layouts in two menu
        mSlidingMenu.setLeftBehindContentView(R.layout.custom_page1);
        nSlidingMenu.setLeftBehindContentView(R.layout.custom_page2);

        // The list listeners set in setCustomPage1ListView use customPage2Layout. That field is
        // assigned later by setCustomPage2, which is fine because those listeners only run after
        // init has finished.
        setActionBar();
        setActionBarText();
        setFakeCallPageListView();
        setCustomPage1ListView();
        setCustomPage2();
    }

    /*
     * set text of the buttons here ImageView: action_bar_back_icon should be an
     * image of home
     */

    private void setActionBarText() {
        // fake page action bar
        View fakeCallPage = findViewById(R.id.include1);
        // include1, include2 and include3 are the action bars of the main screen, the list page
        // and the form.
        ImageView fakeCallPageActionbarHomeIcon = (ImageView) fakeCallPage.findViewById(R.id.action_bar_back_icon);
        fakeCallPageActionbarHomeIcon.setImageResource(R.drawable.action_bar1);

        // custom page 1 action bar
        View customPage1 = findViewById(R.id.include2);
        TextView customPage1ActionbarTitle = (TextView) customPage1.findViewById(R.id.action_bar_title);
        ImageView customPage1ActionbarButton = (ImageView) customPage1.findViewById(R.id.action_bar_icon);
        customPage1ActionbarTitle.setText(R.string.custom);
        customPage1ActionbarButton.setImageResource(R.drawable.action_bar_custom);

        // custom page 2 action bar
        View customPage2 = findViewById(R.id.include3);
        TextView customPage2ActionbarTitle = (TextView) customPage2.findViewById(R.id.action_bar_title);
        ImageView customPage2ActionbarButton = (ImageView) customPage2.findViewById(R.id.action_bar_icon);
        customPage2ActionbarTitle.setText(R.string.custom);
        customPage2ActionbarButton.setImageResource(R.drawable.action_bar_custom);
    }

    /*
     * button handlers of action bar here
     */

    private void setActionBar() {

        // fake page action bar
        View fakeCallPage = findViewById(R.id.include1);

        // On the main bar, the first option opens AboutPage and the second opens InstantCallPage;
        // neither passes any data.
        ImageView fakeCallPageActionbarOption1Icon = (ImageView) fakeCallPage
                .findViewById(R.id.action_bar_option1_icon);
        fakeCallPageActionbarOption1Icon.setImageResource(R.drawable.action_bar_about);
        ImageButton fakeCallPageActionbarOption1Button = (ImageButton) fakeCallPage
                .findViewById(R.id.action_bar_option1_button);
        fakeCallPageActionbarOption1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FakeCallPage.this, AboutPage.class);
                FakeCallPage.this.startActivity(intent);
            }
        });

        ImageView fakeCallPageActionbarOption2Icon = (ImageView) fakeCallPage
                .findViewById(R.id.action_bar_option2_icon);
        fakeCallPageActionbarOption2Icon.setImageResource(R.drawable.action_bar_set);
        ImageButton fakeCallPageActionbarOption2Button = (ImageButton) fakeCallPage
                .findViewById(R.id.action_bar_option2_button);
        fakeCallPageActionbarOption2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FakeCallPage.this, InstantCallPage.class);
                FakeCallPage.this.startActivity(intent);
            }
        });

        // custom page 1 action bar
        View customPage1 = findViewById(R.id.include2);
        // Back on the list page closes its drawer and returns to page 1.
        ImageButton customPage1ActionbarBackButton = (ImageButton) customPage1.findViewById(R.id.action_bar_back_button);
        customPage1ActionbarBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go back to FakeCallPage
                page = 1;
                mSlidingMenu.toggleLeftDrawer();
            }
        });

        ImageView customPage1ActionbarOption1Icon = (ImageView) customPage1.findViewById(R.id.action_bar_option1_icon);
        customPage1ActionbarOption1Icon.setImageResource(R.drawable.action_bar_plus);
        ImageButton customPage1ActionbarOption1Button = (ImageButton) customPage1
                .findViewById(R.id.action_bar_option1_button);
        // The plus button opens the form in add mode. changeCustomPage2(1) only clears picUri and
        // shows the placeholder picture, so a save without a picked image falls back to the
        // default picture URI in onDoneEvent.
        customPage1ActionbarOption1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go to CustomPage2
                page = 3;
                customPage2Layout.setVisibility(View.VISIBLE);
                nSlidingMenu.toggleDrawer();
                mode = 1; // set mode to add a new item in the list
                changeCustomPage2(1);
            }
        });

        // custom page 2 action bar
        View customPage2 = findViewById(R.id.include3);
        // Back on the form closes the form drawer and returns to the list, page 2, without saving.
        ImageButton customPage2ActionbarBackButton = (ImageButton) customPage2.findViewById(R.id.action_bar_back_button);
        customPage2ActionbarBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go back to CustomPage1
                page = 2;
                nSlidingMenu.toggleDrawer();
            }
        });
    }

    /*
     * set up the list in FakeCallPage and the "make a call" button
     */
    private void setFakeCallPageListView() {
        // Builds the three-row settings list and wires the make-a-call button, which reads every
        // value the other screens have set.
        ListView listView = (ListView) findViewById(R.id.fake_call_page_listview);
        // These labels are the keys FakeCallPageAdapter.getView compares to pick each row's
        // layout, so renaming one breaks that row.
        String array[] = { "Time", "Who", "Recording" };
        String sec = getResources().getString(R.string.sec);
        String min = getResources().getString(R.string.min);
        // The order of these entries must match the cases of dialogClickListener: 0 opens the time
        // picker, 1 is 3 seconds, 2 is 1 minute, 3 is 5 minutes and 4 is 10 minutes.
        String timeList[] = new String[] { getResources().getString(R.string.custom), "3 " + sec, "1 " + min,
                "5 " + min, "10 " + min };
        fakeCallPageAdapter = new FakeCallPageAdapter(this, 1, array);

        listView.setAdapter(fakeCallPageAdapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row 0 (Time) opens a single-choice dialog. The same dialogClickListener handles
                // both the item taps and the Set and Cancel buttons.
                if (position == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FakeCallPage.this);
                    builder.setTitle(FakeCallPage.this.getResources().getString(R.string.set_time))
                            .setSingleChoiceItems(timeList, -1, dialogClickListener)
                            .setPositiveButton(FakeCallPage.this.getResources().getString(R.string.set),
                                    dialogClickListener)
                            .setNegativeButton(FakeCallPage.this.getResources().getString(R.string.cancel),
                                    dialogClickListener).show();
                } else if (position == 1) {

                } else if (position == 2) {
                    // Row 2 (Recording) opens RecordingPage with type 0. The chosen file name
                    // comes back under CALL_BACK_FROM_RECODERING_PAGE.
                    Intent intent = new Intent(FakeCallPage.this, RecordingPage.class);
                    intent.putExtra("type", 0);
                    startActivityForResult(intent, CALL_BACK_FROM_RECODERING_PAGE);
                }
            }
        });

        // make a call button
        makeACall = (ImageButton) findViewById(R.id.fake_call_make_a_call_button);
        makeACall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(FakeCallPage.this, AlarmReceiver.class);
                Bundle bundle = new Bundle();
                // Sources 0 and 1 both pass the stored caller fields. With no source chosen, the
                // private-number string and call_num are sent and picUri is left out.
                if (whoCallyou == 0) {
                    bundle.putString("name", name);
                    bundle.putString("number", number);
                    bundle.putString("picUri", picUri);
                } else if (whoCallyou == 1) {
                    bundle.putString("name", name);
                    bundle.putString("number", number);
                    bundle.putString("picUri", picUri);
                } else {
                    bundle.putString("name", getResources().getString(R.string.private_number));
                    bundle.putString("number", getResources().getString(R.string.call_num));
                }
                if (isRecording == 1) {
                    // The file name is read back from the Recording row text, which
                    // onActivityResult set to the name RecordingPage returned.
                    bundle.putString("voiceFileName", fakeCallPageAdapter.recording.getText().toString());
                }

                intent.putExtras(bundle);

                intent.putExtra("type", 0);

                // The request code and target class are the same on every tap, so with
                // FLAG_UPDATE_CURRENT the same PendingIntent is reused with the new extras, and
                // AlarmManager.set replaces any alarm already set with it.
                PendingIntent sender = PendingIntent.getBroadcast(FakeCallPage.this, -1, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                // This is int arithmetic in milliseconds; the largest picker value, 23:59, is
                // 86,340 s, which gives 86,340,000 ms and stays within int range. For example,
                // choosing 5 minutes gives 300 × 1000 = 300,000 ms.
                long interval = fakeCallArrivlTime * 1000;

                // RTC_WAKEUP counts wall-clock time and wakes the device when the alarm fires.
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, sender);

                // to main page to show the alarm has been set successfully.
                Intent retMsg = new Intent(FakeCallPage.this, MainPage.class);
                // The result goes back to the caller of this activity and the screen closes, so
                // nothing here runs when the alarm fires.
                retMsg.putExtra("callback", "call back from fake call page");
                FakeCallPage.this.setResult(RESULT_OK, retMsg);
                FakeCallPage.this.finish();
            }
        });
        // Dims the icon to alpha 150 while pressed and restores 255 on release or cancel. It
        // returns false so the click listener above still receives the tap.
        makeACall.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // change the color of the icon
                    FakeCallPage.this.makeACall.getDrawable().setAlpha(150);
                    FakeCallPage.this.makeACall.invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // change the color of the icon
                    FakeCallPage.this.makeACall.getDrawable().setAlpha(255);
                    FakeCallPage.this.makeACall.invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // do nothing
                } else {
                    // same as ACTION_UP
                    FakeCallPage.this.makeACall.getDrawable().setAlpha(255);
                    FakeCallPage.this.makeACall.invalidate();
                }
                return false;
            }
        });

    }

    /*
     * set buttons in CustomPage1 here
     */

    private void setCustomPage1ListView() {

        // initialize layout
        customPage1Layout = (LinearLayout) findViewById(R.id.custom_page1_layout);
        // Tapping the list page background hides the form layout.
        customPage1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customPage2Layout.setVisibility(View.INVISIBLE);
            }
        });

        // Opens the helper's database; the query below then reads every row of CustomListTable.
        ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(FakeCallPage.this);
        listDataBaseHelper.getWritableDatabase();

        ArrayList<String> picUri = new ArrayList<String>();
        ArrayList<String> name = new ArrayList<String>();
        ArrayList<String> number = new ArrayList<String>();
        SQLiteDatabase db = listDataBaseHelper.getWritableDatabase();
        // Rows are read in the table's own order into three parallel lists, so index i in each
        // list is the same row. Later deletes and updates locate rows by this same position
        // through LIMIT offsets.
        Cursor mCursor = db.rawQuery("SELECT * FROM " + "CustomListTable " + "", null);

        mCursor.moveToFirst();
        // On an empty table moveToFirst fails, so isAfterLast is already true and all three lists
        // stay empty.
        while (mCursor.isAfterLast() == false) {
            picUri.add(mCursor.getString(mCursor.getColumnIndex("_PICURL")));
            name.add(mCursor.getString(mCursor.getColumnIndex("_NAME")));
            number.add(mCursor.getString(mCursor.getColumnIndex("_NUMBER")));
            mCursor.moveToNext();
        }
        db.close();
        mCursor.close();

        ListView listView = (ListView) findViewById(R.id.custom_page1_ListView);

        // The adapter keeps these same list objects, so its addItem, removeItem and modifyItem
        // change the data it displays.
        customPageAdapter = new CustomPageAdapter(this, 1, picUri, name, number);

        listView.setAdapter(customPageAdapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // A tap shows this row's action strip, hides the one shown before, and tags the three
            // buttons with the row position.
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (itembackground != null) {
                    itembackground.setVisibility(View.GONE);
                }
                customPage2Layout.setVisibility(View.VISIBLE);
                itembackground = (LinearLayout) view.findViewById(R.id.list_view_type4_itembackground);
                itembackground.setVisibility(View.VISIBLE);

                ImageButton item1 = (ImageButton) view.findViewById(R.id.list_view_type4_item1);
                ImageButton item2 = (ImageButton) view.findViewById(R.id.list_view_type4_item2);
                ImageButton item3 = (ImageButton) view.findViewById(R.id.list_view_type4_item3);

                // Use button: copies the entry into the caller fields, shows its name in the Who
                // row, marks the source as custom, and closes the list drawer to return to the
                // main screen.
                item1.setTag(position);
                item1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        System.out.println("!!!!!!!!!!item1");
                        String name = customPageAdapter.name.get((Integer) v.getTag());
                        String number = customPageAdapter.number.get((Integer) v.getTag());
                        String picUri = customPageAdapter.picUri.get((Integer) v.getTag());
                        FakeCallPage.this.name = name;
                        FakeCallPage.this.number = number;
                        FakeCallPage.this.picUri = picUri;
                        fakeCallPageAdapter.who.setText(name);
                        itembackground.setVisibility(View.GONE);
                        // friend_1 with custom_2 marks a custom caller as the source; the contact
                        // flow in onActivityResult sets the opposite pair.
                        fakeCallPageAdapter.friend.setImageResource(R.drawable.list_view_friend_1);
                        fakeCallPageAdapter.custom.setImageResource(R.drawable.list_view_custom_2);
                        whoCallyou = 1;
                        page = 1;
                        mSlidingMenu.toggleDrawer();
                    }
                });

                // Delete button: removes the entry from the adapter, then deletes the table row at
                // the same offset. For example, tag 2 gives LIMIT 2, 1, which picks the _ID of the
                // third row.
                item2.setTag(position);
                item2.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        System.out.println("!!!!!!!!!!item2" + v.getTag());
                        customPageAdapter.removeItem((Integer) v.getTag());
                        itembackground.setVisibility(View.GONE);

                        ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(FakeCallPage.this);
                        SQLiteDatabase db = listDataBaseHelper.getWritableDatabase();

                        String query = "DELETE FROM CustomListTable WHERE _ID in (SELECT _ID FROM CustomListTable LIMIT "
                                + v.getTag() + ", 1)";
                        db.execSQL(query);
                        db.close();
                    }

                });

                // Edit button: loads the entry into the caller fields and the form, records its
                // position in pickNum, switches to mode 2 and opens the form drawer.
                item3.setTag(position);
                item3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FakeCallPage.this.name = customPageAdapter.name.get((Integer) v.getTag());
                        FakeCallPage.this.number = customPageAdapter.number.get((Integer) v.getTag());
                        FakeCallPage.this.picUri = customPageAdapter.picUri.get((Integer) v.getTag());
                        changeCustomPage2(0);
                        itembackground.setVisibility(View.GONE);
                        pickNum = ((Integer) v.getTag()).intValue();

                        mode = 2;// modify a list item
                        page = 3;
                        nSlidingMenu.toggleDrawer();
                        System.out.println("!!!!!!!!!!item3");
                    }
                });
            }
        });
    }

    /*
     * set buttons in CustomPage2 here
     */

    private void setCustomPage2() {
        // initialize layout and button
        customPage2Layout = (RelativeLayout) findViewById(R.id.custom_page2_layout_0);
        // Tapping the picture opens an image picker. onActivityResult (GET_PICTURE) crops the
        // result with getBitmap and stores its URI in picUri.
        customPage2Photo = (ImageView) findViewById(R.id.custom_page2_photo);
        customPage2Photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // choose an image from the gallery
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, GET_PICTURE);
            }
        });
        // Same fixed resource URI that changeCustomPage2(1) shows for an empty form.
        String uri = "android.resource://galreno.icallme/2130837571";
        customPage2Photo.setImageURI(Uri.parse(uri));

        // Loads the Roboto Light font from the app assets for both edit fields.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        customPage2EditName = (EditText) findViewById(R.id.custom_page2_edit_name);
        customPage2EditName.setTypeface(tf);

        customPage2EditNumber = (EditText) findViewById(R.id.custom_page2_edit_phone_number);
        customPage2EditNumber.setTypeface(tf);

        Button customPage2Done = (Button) findViewById(R.id.custom_page2_done);
        Button customPage2Cancel = (Button) findViewById(R.id.custom_page2_cancel);

        // Cancel returns to the list without saving and collapses any expanded row.
        customPage2Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 2;
                if (itembackground != null) {
                    itembackground.setVisibility(View.GONE);
                }
                nSlidingMenu.toggleDrawer();
            }
        });

        // Done saves the form through onDoneEvent, using the current mode, then returns to the
        // list and hides the form.
        customPage2Done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneEvent();
                page = 2;
                if (itembackground != null) {
                    itembackground.setVisibility(View.GONE);
                }
                nSlidingMenu.toggleDrawer();
                customPage2Layout.setVisibility(View.INVISIBLE);
            }
        });

        final RelativeLayout userThisCaller = (RelativeLayout) findViewById(R.id.custom_page2_use_this_caller_layout);
        // Press and release on this panel both saves the form and uses it as the caller. It
        // switches to the orange background on press and back on release or any other non-move
        // event.
        userThisCaller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    userThisCaller.setBackgroundResource(R.drawable.custom_page2_use_this_caller_orange);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    userThisCaller.setBackgroundResource(R.drawable.custom_page2_use_this_caller);
                    page = 1;
                    whoCallyou = 1;
                    // The save happens first and takes the current mode, so this adds a new entry
                    // or updates the one being edited. The caller fields are then taken from the
                    // edit boxes.
                    onDoneEvent();
                    name = customPage2EditName.getText().toString();
                    number = customPage2EditNumber.getText().toString();
                    picUri = picUri;
                    fakeCallPageAdapter.who.setText(name);
                    fakeCallPageAdapter.friend.setImageResource(R.drawable.list_view_friend_1);
                    fakeCallPageAdapter.custom.setImageResource(R.drawable.list_view_custom_2);
                    // Both drawers are toggled so that the form and the list close together and
                    // the main screen, page 1, shows.
                    nSlidingMenu.toggleDrawer();
                    mSlidingMenu.toggleDrawer();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                } else {
                    userThisCaller.setBackgroundResource(R.drawable.custom_page2_use_this_caller);
                }
                // Returning true consumes every touch event, so this panel never sends a click.
                return true;
            }
        });
        // The form starts hidden and is only shown by a row tap or the plus button.
        customPage2Layout.setVisibility(View.INVISIBLE);
    }

    /*
     * add the selected item to the database and set the item background to
     * default
     */

    private void onDoneEvent() {
        // Mode 2 writes the form back into row pickNum of both the adapter and the table. The
        // table row is found by offset: for pickNum 0, LIMIT 0, 1 returns the first row's _ID,
        // which the update then targets.
        if (mode == 2)

        {
            customPageAdapter.modifyItem(pickNum, customPage2EditName.getText().toString(), customPage2EditNumber
                    .getText().toString(), picUri);

            ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(FakeCallPage.this);
            SQLiteDatabase db = listDataBaseHelper.getReadableDatabase();
            Cursor mCursor = db.rawQuery("SELECT * FROM CustomListTable LIMIT " + pickNum + ", 1", null);
            mCursor.moveToFirst();
            String id = mCursor.getString(mCursor.getColumnIndex("_ID"));
            mCursor.close();

            ContentValues values = new ContentValues();
            values.put("_PICURL", picUri);
            values.put("_NAME", customPage2EditName.getText().toString());
            values.put("_NUMBER", customPage2EditNumber.getText().toString());
            // The id is joined directly into the where clause, while the new values are passed
            // through ContentValues.
            db.update("CustomListTable", values, "_ID=" + id, null);
            db.close();
        }

        else if (mode == 1) // mode==1
        {

            // Mode 1 appends a row. The bound arguments fill the second to fourth columns as
            // picUri, name and number, and null is passed for the first.
            ListDataBaseHelper listDataBaseHelper = new ListDataBaseHelper(FakeCallPage.this);
            SQLiteDatabase db = listDataBaseHelper.getWritableDatabase();


            try {

                String name = customPage2EditName.getText().toString();
                String number = customPage2EditNumber.getText().toString();
                // With no picture chosen, a fixed resource URI is stored; CustomPageAdapter uses
                // the same URI for a null entry.
                if (picUri == null) {
                    picUri = "android.resource://galreno.icallme/2130837570";
                }

                // insert the list item into the database
                String query = "insert into CustomListTable values(null,?,?,?)";

                customPageAdapter.addItem(name, number, picUri);
                db.execSQL(query, new Object[] { picUri, name, number });
                db.close();
            } catch (Exception e) {
                // An insert failure is only printed, and the database is closed on both paths.
                System.out.println(e);
                db.close();
            }
        }
    }

    // flag = 0 original image
    // flag = 1 default image
    private void changeCustomPage2(int flag) {
        // Flag 0 fills the form from the current caller fields, so picUri must not be null there
        // because Uri.parse is given it directly. Flag 1 clears picUri and shows the placeholder
        // without touching the text fields.
        if (flag == 0) {
            customPage2EditName.setText(name);
            customPage2EditNumber.setText(number);
            customPage2Photo.setImageURI(Uri.parse(picUri));
        } else if (flag == 1) {
            picUri = null;
            String uri = "android.resource://galreno.icallme/2130837571";
            customPage2Photo.setImageURI(Uri.parse(uri));

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The outer catch means a failure in any result branch is printed rather than crashing the
        // activity. super is always called afterwards.
        try {
            switch (requestCode) {
            case CALL_BACK_FROM_RECODERING_PAGE:
                // A null result, such as leaving RecordingPage without choosing a file, leaves the
                // recording state unchanged.
                if (data != null) {
                    final String name = data.getExtras().getString("name");
                    // Marks the recording as chosen, shows the file name in the Recording row, and
                    // makes the play icon start a preview.
                    isRecording = 1;
                    fakeCallPageAdapter.recording.setText(name);

                    check.setImageResource(R.drawable.recording_play_green);

                    check.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The icon turns yellow while playing. Any earlier player is released
                            // before a new one is created, so only one preview plays at a time.
                            check.setImageResource(R.drawable.recording_play_yellow);

                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                            }
                            mediaPlayer = new MediaPlayer();
                            try {
                                // The file name comes from RecordingPage's result and is looked up
                                // under iCallMe/FakeCallRecord on external storage. If setup
                                // fails, the player is released and the icon set back.
                                mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/iCallMe/FakeCallRecord/"
                                        + name);
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                            } catch (Exception e) {
                                System.out.println(e);
                                mediaPlayer.release();
                                mediaPlayer = null;
                                check.setImageResource(R.drawable.recording_play_green);
                                return;
                            }

                            // When playback ends, the player releases itself and the icon goes
                            // back to green, leaving the button ready for another preview.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                    mediaPlayer = null;
                                    check.setImageResource(R.drawable.recording_play_green);
                                }
                            });

                        }

                    });

                }
                break;
            // Reads the display name and _id of the picked contact, then takes the first phone row
            // whose CONTACT_ID matches it.
            case PICK_CONTACT_SUBACTIVITY:
                // select contact
                if (data != null) {
                    Uri uriRet = data.getData();
                    if (uriRet != null) {
                        Cursor c = null, phones = null;
                        try {
                            System.out.println("onActivityResult");
                            c = getContentResolver().query(uriRet, null, null, null, null);
                            c.moveToFirst();
                            c.getCount();
                            String strName = c.getString(c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                            String strID = c.getString(c.getColumnIndexOrThrow("_id"));
                            phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + strID, null, null);
                            // If the contact has no phone rows, moveToFirst fails and getString
                            // throws; the catch below then shows the error dialog.
                            phones.moveToFirst();
                            String strPhone = phones.getString(phones
                                    .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));

                            // A missing name or number also shows the error dialog, and the
                            // previous caller is kept.
                            if (strPhone == null || strName == null) {
                                getContactError();
                            } else {
                                fakeCallPageAdapter.who.setText(strName);
                                // friend_2 with custom_1 marks a phone contact as the source, the
                                // opposite of the custom flow.
                                fakeCallPageAdapter.friend.setImageResource(R.drawable.list_view_friend_2);
                                fakeCallPageAdapter.custom.setImageResource(R.drawable.list_view_custom_1);
                                name = strName;
                                number = strPhone;

                                // A contact without a photo leaves picUri null, so the alarm
                                // bundle carries a null picture URI.
                                if (getPhotoUri(strID) == null) {
                                    System.out.println("the uri is null");
                                    picUri = null;
                                } else {
                                    picUri = getPhotoUri(strID).toString();
                                    System.out.println("the uri is " + getPhotoUri(strID).toString());
                                }

                                whoCallyou = 0;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            getContactError();
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                            if (phones != null) {
                                phones.close();
                            }
                        }
                    }
                }
                break;
            // Any failure, including a cancelled pick with null data or a null result from
            // getBitmap, is printed and picUri stays as it was.
            case GET_PICTURE:
                // picked an image from the gallery
                try {
                    Uri uri = getBitmap(data.getData());
                    customPage2Photo.setImageURI(uri);
                    picUri = uri.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public Uri getPhotoUri(String contactId) {
        boolean found;
        try {
            Cursor cur = this
                    .getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID
                                    + "="
                                    + contactId
                                    + " AND "
                                    + ContactsContract.Data.MIMETYPE
                                    + "='"
                                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
            if (cur == null) {
                return null;
            }
            found = cur.moveToFirst();
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (found) {

            // parseLong sits outside the try, so a non-numeric id throws to the caller, and
            // onActivityResult catches it there.
            return Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                    Long.parseLong(contactId)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

        }
        return null;

    }

    /**
     * Error dialog for an unusable contact. Its single button has an empty handler and only
     * dismisses the dialog.
     */
    private void getContactError() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.error));
        dialog.setMessage(getResources().getString(R.string.error_message));
        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface diaInterface, int i) {
            }
        };
        dialog.setNeutralButton(getResources().getString(R.string.comfirm), OkClick);
        dialog.show();
    }

    // crops the image at uri to a square, stores it in the media store and returns its uri
    public Uri getBitmap(Uri uri) {
        ContentResolver cr = this.getContentResolver();

        try {

            // decodes image and scales it to reduce memory consumption
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the image size without allocating pixels; the stream is
            // then reopened for the real decode.
            o.inJustDecodeBounds = true;
            InputStream in = cr.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, o);
            in.close();

            // Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = 100;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                // Doubles the sample size while halving once more still keeps both sides at 100 or
                // more. For 1600×1200, scale goes 1, 2, 4, 8 and stops because 1600/8/2 = 100 but
                // 1200/8/2 = 75, so the decode is about 200×150. Images under 200 on either side
                // keep scale 1.
                if (width_tmp / scale / 2 < REQUIRED_SIZE || height_tmp / scale / 2 < REQUIRED_SIZE) {
                    break;
                }
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha.
            o2.inPreferredConfig = Bitmap.Config.RGB_565;
            // decode with inSampleSize
            in = cr.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // Crops the largest centred square. For 200×150, the side is 150 and the x offset is
            // (200 − 150) / 2 = 25, with y at 0; a portrait image is offset along y instead.
            int retW;
            if (w > h) {
                retW = h;
            } else {
                retW = w;
            }
            int retH = retW;
            int retX;
            if (w > h) {
                retX = (w - h) / 2;
            } else {
                retX = 0;
            }
            int reyY;
            if (w > h) {
                reyY = 0;
            } else {
                reyY = (h - w) / 2;
            }

            bitmap = Bitmap.createBitmap(bitmap, retX, reyY, retW, retH, null, false);

            // The crop is saved as a new MediaStore image, and its content URI is returned. An
            // IOException while reading the source returns null.
            return Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    // on click listener for the dialog "set time"
    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        // Remember the last pick for the Time label: index is -1 when nothing is pending, min
        // holds minutes for the fixed entries, and hour and min hold the picker's values for entry
        // 0.
        private int min = -1;
        private int hour = -1;
        private int index=-1;
        // the delay last confirmed with Set, which Cancel puts back
        private int tmpTime = fakeCallArrivlTime;

        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            // Entry 0 opens a separate 24-hour picker starting at 0:00. Its Set applies the delay
            // at once, while its Cancel leaves everything unchanged.
            case 0: {
                LayoutInflater factory = LayoutInflater.from(FakeCallPage.this);
                View setView = factory.inflate(R.layout.set_time, null);
                final TimePicker tPicker = (TimePicker) setView.findViewById(R.id.nPicker);
                tPicker.setIs24HourView(true);
                tPicker.setCurrentHour(0);
                tPicker.setCurrentMinute(0);
                final AlertDialog di = new AlertDialog.Builder(FakeCallPage.this)
                        .setTitle(FakeCallPage.this.getResources().getString(R.string.set_time)).setView(setView)
                        .setPositiveButton(FakeCallPage.this.getResources().getString(R.string.set),

                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                                index=0;
                                
                                hour = tPicker.getCurrentHour();
                                min = tPicker.getCurrentMinute();
                                System.out.println("this hour is " + hour + "this min is " + min);
                                // Converts hours and minutes to seconds; for example, 1:30 gives
                                // 3600 + 1800 = 5400. Choosing 0:00 gives 0, so the alarm time is
                                // the moment of the tap.
                                fakeCallArrivlTime = hour * 3600 + min * 60;
                            }
                        }).setNegativeButton(FakeCallPage.this.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();

                di.show();
                break;
            }
            case 1:
                // Each fixed item sets the delay immediately, in seconds, even before the outer
                // Set is pressed, which is why Cancel must restore tmpTime.
                fakeCallArrivlTime = 3;
                index=1;
                break;
            case 2:
                fakeCallArrivlTime = 60;
                index=2;
                min = 1;
                break;
            case 3:
                fakeCallArrivlTime = 300;
                index=3;
                min = 5;
                break;
            case 4:
                fakeCallArrivlTime = 600;
                index=4;
                min = 10;
                break;
            case DialogInterface.BUTTON_POSITIVE: {

                System.out.println("this index is " + this.index);
                tmpTime = fakeCallArrivlTime;
                // Set commits the delay as the one to restore and writes the Time row label: 3 for
                // index 1 in seconds, min for indexes 2 to 4 in minutes, and hour × 60 + min for
                // the picker, so 1:30 shows 90 min. With index -1, the label is left as it was.
                if (index == 1) {
                    fakeCallPageAdapter.time1.setText(Integer.toString(fakeCallArrivlTime));
                    fakeCallPageAdapter.time2.setText(FakeCallPage.this.getResources().getString(R.string.sec));
                } else if (index >= 2 && index < 5) {
                    fakeCallPageAdapter.time1.setText(Integer.toString(min));
                    fakeCallPageAdapter.time2.setText(FakeCallPage.this.getResources().getString(R.string.min));
                } else if (index == 0) {
                    fakeCallPageAdapter.time1.setText(Integer.toString(this.hour * 60 + this.min));
                    fakeCallPageAdapter.time2.setText(FakeCallPage.this.getResources().getString(R.string.min));
                }
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE: {
                // Cancel restores the last committed delay and clears the pending pick.
                fakeCallArrivlTime = tmpTime;
                min = -1;
                index=-1;
                break;
            }
            }
        }
    };

    // handler for the back button.
    // go back to the previous page.
    // if now it is in the main page of the fake call, then close this page.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page 3, then 2, then 1, and then closes the activity. page must match
        // the drawer state, or the toggles would open a panel instead of closing it. Back is
        // always consumed, and other keys go to the default handling.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (page == 1) {
                finish();
            } else if (page == 2) {
                page = 1;
                mSlidingMenu.toggleDrawer();
            } else if (page == 3) {
                page = 2;
                nSlidingMenu.toggleDrawer();

            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /*
     * custom adapter for FakeCallPage
     */

    private class FakeCallPageAdapter extends ArrayAdapter<String> {

        /**
         * Builds the three main rows and publishes their widgets through public fields the
         * activity writes to. Each field is set only once its row has been drawn and points to the
         * most recently built copy of that row.
         */
        private String[] array;
        private Activity activity;
        public TextView time1;
        public TextView time2;
        public TextView who;
        public TextView recording;
        public ImageView friend;
        public ImageView custom;

        public FakeCallPageAdapter(Activity activity, int textViewResourceId, String[] objects) {
            super(activity, textViewResourceId, objects);
            this.array = objects;
            this.activity = activity;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // The row label decides the layout. A new view is inflated on every call, so
            // convertView is never reused here.
            String str = array[position];
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (str.compareTo("Time") == 0) {
                v = vi.inflate(R.layout.list_view_type1, null);

                ImageView icon = (ImageView) v.findViewById(R.id.list_view_type1_icon);
                icon.setImageResource(R.drawable.list_view_time);

                // This local check belongs to the Time row and hides the activity field; only the
                // Recording row branch sets the activity's check.
                ImageView check = (ImageView) v.findViewById(R.id.list_view_type_check);
                check.setImageResource(R.drawable.list_view_check);

                time1 = (TextView) v.findViewById(R.id.list_view_type1_text1);
                time2 = (TextView) v.findViewById(R.id.list_view_type1_text2);

                time1.setText(R.string.time);
                Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
                time1.setTypeface(tf);
                time2.setTypeface(tf);
            } else if (str.compareTo("Who") == 0) {
                v = vi.inflate(R.layout.list_view_type2, null);

                ImageView icon = (ImageView) v.findViewById(R.id.list_view_type2_icon);
                icon.setImageResource(R.drawable.list_view_who);

                who = (TextView) v.findViewById(R.id.list_view_type2_text);
                who.setText(activity.getResources().getString(R.string.who));
                Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
                who.setTypeface(tf);

                friend = (ImageView) v.findViewById(R.id.list_view_type2_friend);
                custom = (ImageView) v.findViewById(R.id.list_view_type2_custom);
                friend.setImageResource(R.drawable.list_view_friend_1);
                custom.setImageResource(R.drawable.list_view_custom_1);

                // The custom icon opens the saved-caller drawer as page 2, and the friend icon
                // launches the system contact picker, whose result returns under
                // PICK_CONTACT_SUBACTIVITY.
                custom.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        page = 2;
                        mSlidingMenu.toggleDrawer();
                    }

                });

                friend.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // call contacts
                        Uri uri = ContactsContract.Contacts.CONTENT_URI;
                        Intent intent = new Intent(Intent.ACTION_PICK, uri);
                        startActivityForResult(intent, PICK_CONTACT_SUBACTIVITY);

                    }

                });
            } else if (str.compareTo("Recording") == 0) {
                v = vi.inflate(R.layout.list_view_type3, null);

                ImageView icon = (ImageView) v.findViewById(R.id.list_view_type3_icon);
                icon.setImageResource(R.drawable.list_view_recording);

                // Without a local declaration, this assigns the activity's check field that
                // onActivityResult uses for playback.
                check = (ImageView) v.findViewById(R.id.list_view_type_check);
                check.setImageResource(R.drawable.list_view_check);

                TextView recording = (TextView) v.findViewById(R.id.list_view_type3_text);
                recording.setText(activity.getResources().getString(R.string.recording));
                Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
                recording.setTypeface(tf);

                this.recording = recording;

            }
            return v;
        }
    }

    /*
     * custom adapter for CustomPage1
     */

    private class CustomPageAdapter extends ArrayAdapter<String> {
        /**
         * Three parallel lists, one entry per saved caller, that every method updates at the same
         * index. picUri is also the list handed to ArrayAdapter, so the row count follows its
         * size.
         */
        private ArrayList<String> picUri;
        public ArrayList<String> name;
        private ArrayList<String> number;
        private Activity activity;

        public CustomPageAdapter(Activity activity, int textViewResourceId, ArrayList<String> picUri,
                ArrayList<String> name, ArrayList<String> number) {
            super(activity, textViewResourceId, picUri);
            this.picUri = picUri;
            this.name = name;
            this.number = number;
            this.activity = activity;
        }

        /**
         * Appends to all three lists, so a new caller always appears last, matching the order of
         * the table insert.
         */
        public void addItem(String name, String number, String uri) {
            this.name.add(name);
            this.number.add(number);
            this.picUri.add(uri);
            notifyDataSetChanged();
        }

        /**
         * Does nothing when the lists are empty; otherwise an out-of-range position throws from
         * the first remove.
         */
        public void removeItem(int position) {
            if (this.picUri.isEmpty() == false) {
                this.picUri.remove(position);
                this.name.remove(position);
                this.number.remove(position);
                notifyDataSetChanged();
            }
        }

        // uri => photo
        public void modifyItem(int position, String name, String number, String photo) {
            this.name.set(position, name);
            this.number.set(position, number);
            this.picUri.set(position, photo);
            notifyDataSetChanged();
        }

        /**
         * Reuses convertView through the ViewHolder stored in its tag, so findViewById runs only
         * when a row is first inflated.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;

            if (v == null) {
                v = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.list_view_type4, null);
                holder = new ViewHolder();
                holder.photo = (ImageView) v.findViewById(R.id.list_view_type4_photo);
                holder.name = (TextView) v.findViewById(R.id.list_view_type4_name);
                holder.number = (TextView) v.findViewById(R.id.list_view_type4_number);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // A null picture falls back to the same fixed resource URI that onDoneEvent stores
            // when no image is picked.
            if (picUri.get(position) == null) {
                String uri = "android.resource://galreno.icallme/2130837570";
                holder.photo.setImageURI(Uri.parse(uri));
            } else {
                holder.photo.setImageURI(Uri.parse(picUri.get(position).toString()));

            }
            holder.name.setText(name.get(position));
            holder.number.setText(number.get(position));

            return v;
        }

        /**
         * Caches the three row widgets in the view's tag so recycled rows skip the lookups.
         */
        public class ViewHolder {
            public ImageView photo;
            public TextView name;
            public TextView number;
        }
    }
}
