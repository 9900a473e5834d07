/*
 * Lets the user write a new note or edit a stored one through DataBaseHelperChecklist, then leave
 * the screen. onCreate reads four required string extras (pageID, edit, origin, noteID), loads the
 * existing text when edit is "yes", and sizes the logo, bottom bar and buttons from the screen
 * metrics and image files under the dataPath preference. The NoteSaved flag links saveNotes and
 * onBackPressed. Leaving while it is false shows a Save/Ignore dialog. Saving or ignoring sets it
 * to true and calls onBackPressed again, which then leaves.
 */
package com.melrimex.psa2018;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NotesText extends Activity {
	
	SharedPreferences settings;
	
	EditText mEditText_message = null;
	public Integer pageID;
	String edit = null;
	String origin = null;
	public Integer noteID;
	
	Boolean NoteSaved = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		settings = getSharedPreferences("releaseInfo", MODE_PRIVATE);
		// setTheme runs before super.onCreate and setContentView so that the layout is inflated
		// with the chosen theme.
		setTheme(settings.getInt("appTheme", R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse));
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.notestext);
		
		Bundle extras = getIntent().getExtras();	
		// pageID and noteID arrive as strings and must be numeric, or parseInt throws.
		// PDFView.addNote sends the negated abstract ID, so abstract 42 gives pageID -42.
		pageID = Integer.parseInt(extras.getString("pageID"));
		edit = extras.getString("edit");
		origin = extras.getString("origin");
		noteID = Integer.parseInt(extras.getString("noteID"));
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		TextView tv = (TextView)findViewById(R.id.MessageLabel);
		tv.setTextColor(Color.parseColor(settings.getString("mainColor", "#333333")));
		tv.setTextSize(20);
        // Screens wider than 1100 pixels get a 30sp label instead of 20sp.
        if(dm.widthPixels > 1100){
        	tv.setTextSize(30);
        }
		
        mEditText_message = (EditText)findViewById(R.id.message); 
        mEditText_message.setTextColor(Color.parseColor(settings.getString("mainColor", "#333333")));
        
        // edit must be non-null. Any value other than "yes" in any letter case, such as the "no"
        // sent by PDFView, starts a blank note that saveNotes inserts instead of updating.
        if(edit.equalsIgnoreCase("yes")){	    
	        DataBaseHelperChecklist db = new DataBaseHelperChecklist(NotesText.this, settings.getString("dataPath", ""));
	    	db.openDataBase();
	    	
	    	String[][] noteInfo = db.getNote(noteID);
	    	// The editor is filled from the third column of the first row that getNote returns for
	    	// noteID.
	    	mEditText_message.setText(noteInfo[0][2]);
	    	    	
	    	db.close();
        }
                
        
        ImageButton logoButton = (ImageButton)findViewById(R.id.logo);
        logoButton.setImageDrawable(BitmapDrawable.createFromPath(settings.getString("dataPath","") + "topBarHome.png"));	
        // The logo is stretched to the full screen width with its aspect ratio kept. For example,
        // a 540×100 image on a 1080-pixel-wide screen gives a factor of 2.0 and a height of 200.
        // The image must load, because its intrinsic size is read at once.
        float heightFactor = (float)dm.widthPixels / logoButton.getDrawable().getIntrinsicWidth();
        logoButton.getLayoutParams().width = dm.widthPixels;
		logoButton.getLayoutParams().height = (int)(logoButton.getDrawable().getIntrinsicHeight() * heightFactor);	
		
		logoButton.setOnClickListener(new View.OnClickListener()
        { 
				   public void onClick(View v) 
				   {
				     Intent intent = new Intent(NotesText.this, MainActivity.class);
		             // Clearing the task leaves MainActivity as the only screen. This path skips
		             // the unsaved-changes dialog in onBackPressed.
		             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		                      Intent.FLAG_ACTIVITY_CLEAR_TASK);
		             startActivity(intent);    
				   } 
        });
        
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl);
		Button backButton = (Button)findViewById(R.id.backButton);
		
		rl.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath","") + "bottomNavBarAlpha.png"));
		// The bar takes 6% of the screen height, for example 115 pixels on a 1920-pixel-high
		// screen.
		rl.getLayoutParams().height = (int)(dm.heightPixels * 0.06);
		
		backButton.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath","") + "back.png"));
		backButton.getLayoutParams().width = (int)(dm.widthPixels * 0.2);
		
     	backButton.setText(settings.getString("Back","Back"));
	    
		backButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{				
			    // Routing through onBackPressed lets the back button get the same unsaved-changes
			    // check as the system back key.
			    onBackPressed();
			}
		});
				
		Button sendButton = (Button)findViewById(R.id.submitButton);
		sendButton.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath","") + "mid.png"));
		sendButton.getLayoutParams().width = (int)(dm.widthPixels * 0.2);
		sendButton.getLayoutParams().height = (int)(dm.widthPixels * 0.1);
		
     	sendButton.setText(settings.getString("Save","Save"));
	    
		sendButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{				
				saveNotes();
			}
		});	
		
	}
	
	/**
	 * Opens its own database helper, stores the editor text and closes the helper. It then leaves
	 * through onBackPressed. NoteSaved is set first, so that call takes the leave branch instead
	 * of showing the dialog again.
	 */
	public void saveNotes()
	{
		DataBaseHelperChecklist db = new DataBaseHelperChecklist(NotesText.this, settings.getString("dataPath", ""));
    	db.openDataBase();
    	
    	String noteMessage = mEditText_message.getText().toString();
    			
		noteMessage = noteMessage.replace("\\", "\\");
    	
		if(edit.equalsIgnoreCase("yes")){	    
    		db.updateNote(noteMessage, noteID);
    	}else{
    		// A new note is filed under the pageID from the intent and the eventID preference,
    		// which defaults to 1.
    		db.insertNotes(noteMessage, pageID, settings.getInt("eventID", 1));
    	}
		
		NoteSaved = true;
	
    	
    	db.close();
    	
		onBackPressed();
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		
	    public void afterTextChanged(Editable s) {
	    	NoteSaved = false;
	    }
	 
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	 
	    }
	 
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	NoteSaved = false;
	    }
	};
	
	/**
	 * Overrides the system back key too. Once the note is saved, origin "Notes" (in any letter
	 * case) starts a fresh Notes screen before finishing. Any other origin, such as "doc" from
	 * PDFView, just finishes and returns to the screen below. origin must be non-null.
	 */
	public void onBackPressed()
	{
		if(NoteSaved){
			if(origin.equalsIgnoreCase("Notes")){
    	    	 Intent intent = new Intent(NotesText.this, Notes.class);
    	    	 startActivity(intent);
    	    	 finish();
	    	}else{
	    		finish();
	    	}
		}else{
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Your latest changes have not yet been saved. Do you want to save them now?");
			builder.setTitle("Save note");
			builder.setIcon(R.drawable.icon);
			builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int whichButton) {
	    	    	// saveNotes ends by calling onBackPressed, so choosing Save both stores the
	    	    	// text and leaves.
	    	    	saveNotes();
	    	    }
	    	});
	
	    	builder.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int whichButton) {	    	    	
	    	    	// Setting the flag before calling onBackPressed again makes the second call
	    	    	// leave without saving. The dialog is not shown twice.
	    	    	NoteSaved = true;
	    	    	onBackPressed();
	    	    }
	    	});
		
			builder.show();
		}
	}
}
