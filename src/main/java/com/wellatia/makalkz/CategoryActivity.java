/*
 * Shows either the proverbs of one category or the shared favorites list, one row per proverb,
 * with a banner ad below. The category name comes in the "category" intent extra. If it equals the
 * localized favorites label, the list is backed directly by MainActivity.favorites. Otherwise the
 * proverbs are read from the Proverb table through the database helper that MainActivity created.
 * Rows are drawn by CustomAdapter, and share takes a view inside a row to find which proverb to
 * send. Only favorites mode adds a menu item that shares the whole list.
 */
package com.wellatia.makalkz;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;

public class CategoryActivity extends Activity{
	private DataBaseHelper myDbHelper;

	private AdView adView;	
	private ListView listView;
	private String category=null;
    private CustomAdapter adapter;
	private static final String TABLE_PROVERBS = "Proverb";

	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_category);
 
        // The extra must be present, because it is compared with the favorites label right away to
        // choose the mode.
        category = getIntent().getStringExtra("category");

		listView = findViewById(R.id.proverbs);

		
		if (!category.equals(getResources().getString(R.string.favorites)) ){
			// This is the static helper set in MainActivity.onCreate, so MainActivity must have
			// run first in this process.
			myDbHelper = MainActivity.myDbHelper;
			
			try 
			{
	 
				// An IOException from the helper becomes an Error, which ends the app instead of
				// showing an empty list.
				myDbHelper.createDataBase();
	 
			} catch (IOException ioe) {
	 
				throw new Error("Unable to create database");
	 
			}
	 
			try {
	 
				myDbHelper.openDataBase();
	 
			}catch(SQLException sqle){
	 
				throw sqle;
			}
		
			
			// Selects the proverb column of every Proverb row whose category equals the extra,
			// passed as a bound argument. There is no order clause, so rows come in whatever order
			// the query yields.
			Cursor cur=myDbHelper.getMyDataBase().query(false, TABLE_PROVERBS, new String[] {"proverb"}, "category"+"=?",
	                new String[] {category}, null, null, null, null);
			
	        ArrayList<String> data = new ArrayList<String>();
	       
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop
			// adds nothing and the list stays empty.
			cur.moveToFirst();
			   
			while (!cur.isAfterLast())
			{
				data.add(cur.getString(0));
			   	
			    cur.moveToNext();
			}
			cur.close();
			getActionBar().setTitle(category);
			adapter = new CustomAdapter(this,data);
		
		} 
		else {
			getActionBar().setTitle(getResources().getString(R.string.favorites));
			// This is the same ArrayList object MainActivity holds, not a copy. Toggling a row off
			// in CustomAdapter removes it from this list, and the row disappears on the next
			// refresh.
			adapter = new CustomAdapter(this,MainActivity.favorites);
			adapter.notifyDataSetChanged();
		}			
		listView.setAdapter(adapter);
		

		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading the ad in the background.
	    adView.loadAd(adRequest);
	    
    }
      

	public void share(View v){
		ListView lv = findViewById(R.id.proverbs);		
		// The clicked view's parent is the row, and getPositionForView maps it to an adapter
		// index. It returns -1 when the row is not in the list, and then an empty text is shared.
		int position = lv.getPositionForView((View) v.getParent());
		String text="";
		if (position >= 0)
		     text=(String) adapter.getItem(position);
	    
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(shareIntent,getResources().getString(R.string.share)));
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Only favorites mode gets the share-all item.
		if ( category.equals(getResources().getString(R.string.favorites)) ){
			
		    MenuItem menuItem = menu.add(getResources().getString(R.string.share_all));
		    
		    menuItem.setIcon(getResources().getDrawable(R.drawable.paperplane));
		    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		            
		    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		        @Override
		        public boolean onMenuItemClick(MenuItem item) {
		            String text="";
		            
		            // Numbers each favorite and puts a dashed separator between entries but not
		            // after the last one. For example, favorites A and B give
		            // "1.\nA\n\n---------\n2.\nB". An empty list shares an empty text.
		            for(int i=0;i<MainActivity.favorites.size();i++){
		            	text+=(i+1)+".\n"+MainActivity.favorites.get(i);
		            	if(i!=MainActivity.favorites.size()-1)
		            		text+="\n\n---------\n";
		            }
		            Intent shareIntent = new Intent(Intent.ACTION_SEND);
		            shareIntent.setType("text/plain");
		            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		            startActivity(Intent.createChooser(shareIntent,getResources().getString(R.string.share)));
		            
		            // Returning false leaves the click unconsumed, so onOptionsItemSelected still
		            // runs and falls to its default branch.
		            return false;
		        }
		    });
		}
	    return true;

	}
	
	   @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	   
	   switch (item.getItemId()) {
	       // The up arrow enabled in onCreate arrives here and acts like the back key.
	       case android.R.id.home:
	           onBackPressed();
	           return true;
	       default:
	           return super.onOptionsItemSelected(item);
	   }
	       
	}
}
