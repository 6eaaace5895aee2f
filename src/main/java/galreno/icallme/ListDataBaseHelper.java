/*
 * Creates and opens the app's SQLite file, which holds four list tables: custom callers,
 * reminders, who-call-you records and fake texts. SQLiteOpenHelper calls onCreate the first time
 * the file is opened and onUpgrade when the stored version is lower than DB_VERSION.
 */
package galreno.icallme;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ListDataBaseHelper extends SQLiteOpenHelper{
	 // version of the database
	 private static final int DB_VERSION = 1;
	 // name of the database
	 private static final String DB_DATABASE_NAME = "ListDatabases.db";
	 
	 //contruct method
	 public ListDataBaseHelper(Context context) {
		  // Uses the fixed file name and version with the default cursor factory.
		  super(context, DB_DATABASE_NAME, null, DB_VERSION);
	 }
	 /**
	  * Lets a caller choose another file name, cursor factory or version.
	  */
	 public ListDataBaseHelper(Context context, String name,
			 SQLiteDatabase.CursorFactory factory, int version) {
		  super(context, name, factory, version);
	 }	
	
	 @Override
	 // create table
	 public void onCreate(SQLiteDatabase db) {
		
		  // Every column except _ID is nullable text. _ID INTEGER PRIMARY KEY aliases the SQLite
		  // rowid, so inserting null there assigns the next id, which MainPage relies on when it
		  // seeds this table.
		  String sql = "CREATE TABLE " + "CustomListTable" +" ( "+ 
		               "_ID INTEGER PRIMARY KEY, "+
		               " _PICURL TEXT NULL , "+
		               " _NAME TEXT NULL , "+
		               " _NUMBER TEXT NULL "+  " )"; 
		  db.execSQL(sql);
		 
		  String sql1 = "CREATE TABLE " + "ReminderListTable" +" ( "+ 
		               "_ID INTEGER PRIMARY KEY, "+
		               " _EVENTNAME TEXT NULL , "+
		               " _DATE TEXT NULL , "+
		               " _TIME TEXT NULL , "+
		               " _WHO TEXT NULL , "+
		               " _WHOTYPE TEXT NULL , "+
		               " _NUMBER TEXT NULL , "+
		               " _PICURI TEXT NULL , "+
		               " _FILENAME TEXT NULL)";
		  db.execSQL(sql1); 
		  
		  String sql2 = "CREATE TABLE " + "WhoCallYouListTable" +" ( "+ 
				  	   "_ID INTEGER PRIMARY KEY, "+
				  	   " _SENDTOWHO TEXT NULL , "+
				  	   " _SENDTOWHOID TEXT NULL , "+
				  	   "_DATE TEXT NULL , "+
				  	   " _TIME TEXT NULL , "+
				  	   " _FAKENAME TEXT NULL , "+
				  	   " _FAKENUMBER TEXT NULL , "+
				  	   " _FAKEPICURI TEXT NULL , "+
				  	   " _CALLTYPE TEXT NULL , "+
				  	   " _RECORDNAME TEXT NULL , "+
				  	   " _FBID TEXT NULL , "+
				  	   " _FBNAME TEXT NULL)";
		  db.execSQL(sql2);

		  
		  String sql3 = "CREATE TABLE " + "FakeTextListTable" +" ( "+ 
	               	   "_ID INTEGER PRIMARY KEY, "+
	               	   " _TEXT_CONTENT TEXT NULL)";
		  db.execSQL(sql3);
	 }
	
	 @Override
     // drop all tables and create them again
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		  db.execSQL("DROP TABLE IF EXISTS CustomListTable");
		  db.execSQL("DROP TABLE IF EXISTS ReminderListTable");
		  db.execSQL("DROP TABLE IF EXISTS WhoCallYouListTable");
		  db.execSQL("DROP TABLE IF EXISTS FakeTextListTable");
		  // An upgrade discards every row in all four tables before recreating them, so raising
		  // DB_VERSION erases every stored list.
		  onCreate(db);
	 }
}
