/*
 * Builds the dialog for the menu item given by the "menu" argument. MENU_ABOUT shows an HTML
 * resource with clickable links. MENU_SETTINGS shows a seek bar that edits MainActivity.TEXT_SIZE.
 * The mode is read from the arguments in onCreateDialog, so only the int constructor, which stores
 * them, gives a dialog content. Any other value yields an empty dialog.
 */
package com.wellatia.makalkz;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

/**
 * 	Class for dialog window which appears after clicking on the "about" or "settings" menu item
 */
@SuppressLint("ValidFragment")
public class InfoDialog extends DialogFragment {

	public static final int MENU_ABOUT = 1;
	public static final int MENU_SETTINGS = 2;
	
	/**
	 * A copy of the mode. onCreateDialog overwrites it from the arguments.
	 */
	private int menu;
	
	/**
	 * The system re-creates a shown dialog through this constructor; the mode then comes from the
	 * fragment arguments.
	 */
	public InfoDialog(){
	}
	
	/**
	 * The mode is also kept in the fragment arguments, so a re-created dialog keeps it.
	 */
	public InfoDialog(int m){
		menu=m;
		Bundle args = new Bundle();
		args.putInt("menu", m);
		setArguments(args);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){    
		// The dialog already exists here, because DialogFragment creates it before the view. A tap
		// outside it closes it.
		getDialog().setCanceledOnTouchOutside(true); 
	    return super.onCreateView(inflater, container, savedInstanceState);
	}
 		
		
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        
        View layout;
		menu = getArguments().getInt("menu");
		
        
        // An unknown mode falls to default and returns a dialog with no content view.
        switch (menu) {
        
        case MENU_ABOUT:
  		  layout = inflater.inflate(R.layout.menu_about, null);

    		 TextView text = layout.findViewById(R.id.menu_about);
    		 // Lets the links in the parsed HTML respond to taps.
    		 text.setMovementMethod(LinkMovementMethod.getInstance());
     	 try{
    		InputStream in_s = getResources().openRawResource(R.raw.about);
    		// The buffer is sized by available() and filled by one read. The bytes are then
    		// decoded with the platform default charset and parsed as HTML.
    		byte[] b = new byte[in_s.available()];
    		in_s.read(b);
    		in_s.close();
    		text.setText(Html.fromHtml(new String(b)));
    	 } catch (Exception e) {
    		 // If reading or parsing fails, the dialog shows the app name instead.
    		 text.setText(getResources().getString(R.string.app_name));
    	 }

            builder.setView(layout);		  
	    
	         

          return builder.create();
        
        case MENU_SETTINGS:
        	
        	layout = inflater.inflate(R.layout.menu_settings, null);
		    
    		SeekBar seek = layout.findViewById(R.id.seek_bar);
    		seek.setProgress(MainActivity.TEXT_SIZE);
            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            	// Starts at the current size, so releasing the thumb without moving it stores the
            	// same value.
            	int progressChanged = MainActivity.TEXT_SIZE;
            	
            	@Override
            	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
            		progressChanged = progress;
                }

            	@Override
            	public void onStartTrackingTouch(SeekBar seekBar){
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar){
					// The size is applied only when the drag ends, so values seen mid-drag are
					// never stored. A toast shows the new number. Refreshing MainActivity's
					// category adapter resizes those rows, and MainActivity writes the size to
					// preferences on pause and stop.
					Toast.makeText(getActivity().getApplicationContext(),Integer.toString(progressChanged),Toast.LENGTH_SHORT).show();
					
					MainActivity.TEXT_SIZE = progressChanged;
					MainActivity.adapter.notifyDataSetChanged();

                }
            });	

            builder.setView(layout);		  
		    
		         

          return builder.create();

        default:
        	break;
        	
        }
        
        return builder.create();
        
    }
 	
    
    
}
