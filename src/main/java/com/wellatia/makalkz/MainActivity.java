/*
 * Lists the distinct proverb categories and opens CategoryActivity for a tapped category, or for
 * favorites from the menu. App-wide state lives in public static fields that CategoryActivity,
 * CustomAdapter and InfoDialog read and write: the database helper, font, text size, favorites
 * list and category adapter. Favorites are kept in a favorites table opened through
 * openOrCreateDatabase. They are loaded once in initData and the table is rewritten in full on
 * every onPause. The text size is kept in SharedPreferences. createTable must run before
 * loadFavorites and before any insert, because it opens the handle that the others use.
 */
package com.wellatia.makalkz;

import android.annotation.TargetApi;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends ListActivity {
	
	public static final String DATABASE_NAME = "makal_kz.sqlite";
	/**
	 * Shared with CategoryActivity, which uses it to read proverbs.
	 */
	public static DataBaseHelper myDbHelper;
	/**
	 * The handle for the favorites table. createTable replaces it each time it runs.
	 */
	public static SQLiteDatabase myDb;
	public static Typeface tf;
    public static ArrayAdapter<String> adapter;
    public static ArrayList<String> categories;
    public final static String APP_FONT = "bimash_Arbat.ttf";
	
    private InfoDialog info;
	/**
	 * The text size in sp, shared by both list adapters and changed by InfoDialog.
	 */
	public static int TEXT_SIZE = 15;
	private static final String SIZE = "textSize";
	public static final String TABLE_PROVERBS = "Proverb";
	private static final String TABLE_FAVORITES = "favorites";
	private static final int CATEGORY_VIEW=1;
	public static final String PREFS = "myPrefs";
	private static final String INFO = "info";

	private SharedPreferences prefs;	
	/**
	 * The in-memory favorites list, in insertion order, edited directly by CustomAdapter.
	 */
	public static ArrayList<String> favorites;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog shown before the activity was re-created comes back under its tag.
		info = (InfoDialog) getFragmentManager().findFragmentByTag(INFO);

		myDbHelper=new DataBaseHelper(this);

		try {
			myDbHelper.createDataBase();
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}
		try {
			myDbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		initData();
		
		// The getView override applies the font and current size on every bind, so a settings
		// change takes effect on refresh.
		adapter= new ArrayAdapter<String>(getApplicationContext(),
				R.layout.list_item, categories) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				TextView tv = row
						.findViewById(R.id.category);
				tv.setTypeface(tf, Typeface.BOLD);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
				return row;
			}

		};		
		
		setListAdapter(adapter);		
		ListView lv=getListView();	
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				Intent categoryIntent=new Intent(getApplicationContext(),CategoryActivity.class);
				// Casts the clicked row to a TextView, so list_item's root must be a TextView. Its
				// text, the category name, becomes the extra.
				categoryIntent.putExtra("category", ((TextView) v).getText().toString());

				startActivityForResult(categoryIntent,CATEGORY_VIEW);
				
			}
		});
		
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    int id = item.getItemId();
	    
	    if(id == R.id.menu_about) {
	    	
        	// The INFO tag lets onCreate find the dialog again after re-creation.
        	info = new InfoDialog(InfoDialog.MENU_ABOUT);
            info.show(getFragmentManager(), INFO);
	    	
	    } else if (id == R.id.menu_favorites)	{
	    	
			Intent categoryIntent=new Intent(getApplicationContext(),CategoryActivity.class);
			// Passing the favorites label as the category puts CategoryActivity into favorites
			// mode.
			categoryIntent.putExtra("category", getResources().getString(R.string.favorites));
			
			startActivityForResult(categoryIntent,CATEGORY_VIEW);

	    } else if(id == R.id.menu_settings) {
	    	
        	info = new InfoDialog(InfoDialog.MENU_SETTINGS);
            info.show(getFragmentManager(), INFO);
	    }
	    
	    return true;
	}

	
	@Override
	protected void onPause(){
		 
		// Drops and recreates the table, then inserts each favorite, so the stored rows match the
		// list exactly. insert skips texts already stored, so duplicates in the list are saved
		// once.
		dropTable();
		createTable();
		for(String s : favorites){
			insert(s);
		}		 
		save();
		
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	public void onBackPressed(){
			// Runs the save sequence directly, then closes myDb before the activity finishes.
			onPause();

			myDb.close();
			super.onBackPressed();
	}
	
    @Override
    protected void onStop() {
     
    	// Saves the text size again.
    	save();

        super.onStop();
    }
    
    
    public void dismiss(View v)
    {
    	// Closes the dialog held in info: the last one shown, or the one recovered in onCreate.
    	info.dismiss();
    }

    
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initData() {

	    // A missing stored size defaults to 15.
	    prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		TEXT_SIZE=prefs.getInt(SIZE, 15);

		// Loaded once per onCreate and shared through the static field.
		tf = Typeface.createFromAsset(getApplicationContext().getAssets(), APP_FONT);
		
		favorites = new ArrayList<String>();
		categories = new ArrayList<String>();

		// Opens myDb and makes sure the table exists before loadFavorites queries it.
		createTable();
		
		loadFavorites();
						
		Cursor cur;

		// API 16 and later use the query overload with a cancellation signal, which was added in
		// that version. Older versions use an equivalent raw select distinct.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			cur=myDbHelper.getMyDataBase().query(true, TABLE_PROVERBS, new String[] {"category"}, 
	                null,null, null, null, null, null ,null);
		else 
			cur=myDbHelper.getMyDataBase().rawQuery("select distinct category from "+TABLE_PROVERBS, null);
		
	    
		cur.moveToFirst();
		   
		while (!cur.isAfterLast()) {
			categories.add(cur.getString(0));			   	
			cur.moveToNext();
		}
		cur.close();
    
	}

	
	private void createTable(){
	   myDb = openOrCreateDatabase(MainActivity.DATABASE_NAME, MODE_PRIVATE, null);
	   
	   // "if not exists" lets this run on every start and after dropTable without error.
	   String query = "create table if not exists '"+TABLE_FAVORITES+"'("
            + "'_id' integer primary key autoincrement, " 
            + "'proverb' text not null);";
	   
	   myDb.execSQL(query);

	}
	
	
	private void insert(String proverb){

		// The check keeps a single row for each proverb text.
		if(!exists(proverb)){
	        ContentValues newRow = new ContentValues();    
	        newRow.put("proverb", proverb);    
	        myDb.insert(TABLE_FAVORITES, null, newRow);
		}
	}
	
	
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean exists(String proverb){
    	
    	Cursor cur;
		// Both branches look the proverb up as a bound argument.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	    	cur = myDb.query(false, TABLE_FAVORITES, new String[] {"proverb"}, "proverb"+"=?",
	                new String[] {proverb}, null, null, null, null, null);
		else
			cur = myDbHelper.getMyDataBase().rawQuery("select proverb from "+TABLE_FAVORITES+" where proverb=?", new String[] {proverb});
		 
    	// Any matching row means the text is already stored.
    	int count = cur.getCount();
    	cur.close();
    	if (count==0)
    		return false;

    	return true;
    }
    
	
	private void dropTable(){
		   // Closes the handle that createTable left open, then opens and closes its own, so
		   // createTable must run before myDb is used again.
		   myDb.close();
		   myDb = openOrCreateDatabase(MainActivity.DATABASE_NAME, MODE_PRIVATE, null);
		   String query="DROP TABLE IF EXISTS "+TABLE_FAVORITES;
		   myDb.execSQL(query);
		   myDb.close();
	}
	
	
   private void loadFavorites(){
		Cursor cur=myDb.query(false, TABLE_FAVORITES, new String[] {"proverb"}, null, null, null, null, null, null);
		if (cur==null) return;
		
	   	cur.moveToFirst();

	   	while(!cur.isAfterLast()){
	   		favorites.add(cur.getString(0));
	   		cur.moveToNext();
	   	}   
	   	cur.close();
	   }


    private void save(){
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt(SIZE,TEXT_SIZE);

      // commit writes synchronously, so the size is stored before the lifecycle call continues.
      editor.commit(); 
    }

}
