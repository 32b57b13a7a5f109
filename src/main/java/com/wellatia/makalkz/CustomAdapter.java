/*
 * Adapts a list of proverb strings to list rows. Each row is drawn with MainActivity's font and
 * current text size, plus a button that toggles whether the row's text is in
 * MainActivity.favorites. The list is held by reference, so changes made elsewhere show after
 * notifyDataSetChanged. When that list is the favorites list itself, un-favoriting a row removes
 * it from the view.
 */
package com.wellatia.makalkz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter{
	
	private ArrayList<String> data;					
	private Activity myActivity;
	private LayoutInflater inflater;

	public CustomAdapter(Activity a, ArrayList<String> d) 
	{
		myActivity = a;
		data = d;
		inflater = (LayoutInflater)myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    View vi=convertView;
	    // A recycled row is inflated only when none is given. The text, size, icon, tag and
	    // listener are all set again below, so a reused row never keeps the old position's state.
	    if(convertView==null)
	        vi = inflater.inflate(R.layout.list_row, null);
		TextView proverb = vi.findViewById(R.id.title);
		proverb.setText(data.get(position));
		// The size is read on every bind, so the refresh after a settings change resizes visible
		// rows.
		proverb.setTextSize(TypedValue.COMPLEX_UNIT_SP,MainActivity.TEXT_SIZE);
		proverb.setTypeface(MainActivity.tf, Typeface.BOLD);
	    
		final ImageButton favBtn=vi.findViewById(R.id.btn_favorite);
		favBtn.setTag(position);
		
	    final String text = data.get(position);
	    // Membership is decided by string equality, so two identical proverb texts share one
	    // favorite state.
	    if(MainActivity.favorites.contains(text))
	    	favBtn.setImageDrawable(myActivity.getResources().getDrawable(R.drawable.fav));
	    else 
	    	favBtn.setImageDrawable(myActivity.getResources().getDrawable(R.drawable.unfav));
	    	
	    favBtn.setOnClickListener(new View.OnClickListener() {
	    	        	
	        @Override
	        public void onClick(View v) {
	        	
	        	// Uses the text captured at bind time. remove drops the first equal entry, and
	        	// notifyDataSetChanged rebinds every row so all icons match the list.
	        	if(!MainActivity.favorites.contains(text)){
	        	
	    			favBtn.setImageDrawable(myActivity.getResources().getDrawable(R.drawable.fav));
	        		
	        		MainActivity.favorites.add(text);
		    	
	        	} else { 
	        		
	    			favBtn.setImageDrawable(myActivity.getResources().getDrawable(R.drawable.unfav));
	        		MainActivity.favorites.remove(text);
	        		
	        	}	        		
	        	notifyDataSetChanged();
		    }
	    });

		return vi;
	}
	
}
