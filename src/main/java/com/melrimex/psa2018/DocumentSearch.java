/*
 * Builds a menu screen: header texts come from the launching Intent's extras, and one full-width
 * button is added for each row that the database returns for the "parentID" extra and the stored
 * event ID. Tapping a row button opens DocumentSearchListing with a "key" chosen from that row's
 * column 13. The bottom-bar buttons open Briefcase (all documents or a free-text author search) or
 * BriefcasePersonal, or close the screen. The logo restarts MainActivity. Every image is loaded
 * from the stored "dataPath" prefix joined to a file name, and the "orig" extra is passed on
 * unchanged to every screen opened from here.
 */
package com.melrimex.psa2018;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DocumentSearch extends Activity {
	private Button backButton;
	private Button viewAllButton;
	private Button viewAuthorButton;
	EditText mSearchAuthor;
	/**
	 * Holds the "orig" extra; each Intent started from this screen forwards it unchanged.
	 */
	String abstractType;
	Bundle extras;
	SharedPreferences settings;
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		 // The stored theme must be applied before super.onCreate and setContentView, or the
		 // inflated views would not pick it up.
		 settings = getSharedPreferences("releaseInfo", MODE_PRIVATE);
			setTheme(settings.getInt("appTheme", R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse));
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.documentsearch);
		 // Keeps the soft keyboard closed on entry even though the layout contains the author
		 // EditText.
		 this.getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		extras = getIntent().getExtras();
		abstractType = extras.getString("orig");
		
		 DisplayMetrics dm = getResources().getDisplayMetrics();
		TextView header = (TextView) findViewById(R.id.HeadingLabel);
		header.setText(extras.getString("title"));
        header.setTextSize(20);
        // Screens wider than 1100 pixels get larger text; for example, a 1440-pixel-wide display
        // shows the header at size 30 instead of 20.
        if (dm.widthPixels > 1100) {
           header.setTextSize(30);
        }
		
        TextView authorInfo = (TextView) findViewById(R.id.authorInfo);
		authorInfo.setText(extras.getString("infoTitle"));
        authorInfo.setTextSize(14);
        if (dm.widthPixels > 1100) {
           authorInfo.setTextSize(18);
        }
        
        TextView MessageLabel = (TextView) findViewById(R.id.MessageLabel);
        MessageLabel.setText(extras.getString("subTitle"));
        MessageLabel.setTextSize(14);
        if (dm.widthPixels > 1100) {
        	MessageLabel.setTextSize(18);
        }
		mSearchAuthor = (EditText) findViewById(R.id.message);
	
        mSearchAuthor.clearFocus();
        ImageButton logoButton = (ImageButton) findViewById(R.id.logo);
        // The path is plain string concatenation, so the stored "dataPath" has to end with a
        // separator for the file to be found.
        Drawable drawable = BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "topBarHome.png");
        logoButton.setImageDrawable(drawable);
        // Scales the logo to the full screen width while keeping its aspect ratio; a 540x100 image
        // on a 1080-pixel screen gives ratio 2.0 and a height of 200.
        float ratio = (float) dm.widthPixels / logoButton.getDrawable().getIntrinsicWidth();
        logoButton.getLayoutParams().width = dm.widthPixels;
        logoButton.getLayoutParams().height = (int) (ratio * logoButton.getDrawable().getIntrinsicHeight());
        logoButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// NEW_TASK together with CLEAR_TASK empties the back stack, so the home screen is
				// left as the only activity.
				Intent myIntent = new Intent(DocumentSearch.this, MainActivity.class);
            	myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
            			  Intent.FLAG_ACTIVITY_CLEAR_TASK);

                   startActivity(myIntent);
			}
		});
		
        DataBaseHelperNEW db = new DataBaseHelperNEW(this, settings.getString("dataPath", ""));
        db.openDataBase();
        // Each returned row is a string array: column 4 is the button label and column 13 decides
        // which listing the button opens.
        String searchArray[][] = db.getInfoListing(extras.getInt("parentID"), settings.getInt("eventID",1));
        db.close();
  	  	LinearLayout linear = (LinearLayout) findViewById(R.id.linear);

          for (int i=0; i <= searchArray.length - 1; i++){
	      	  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                      LinearLayout.LayoutParams.MATCH_PARENT,
                      LinearLayout.LayoutParams.WRAP_CONTENT         );
	        Button btn = new Button(this);
	        // The button's id is its row index, and it is copied into a final local so that the
	        // anonymous listener can look up its own row later.
	        btn.setId(i);
	        final int buttonId = btn.getId();
	        btn.setText(searchArray[i][4]);
            btn.setTransformationMethod(null);
	        btn.setBackgroundResource(R.drawable.background);
	        Display display = getWindowManager().getDefaultDisplay();
	        btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	        Point size = new Point();
	        display.getSize(size);
	        // Left padding is a fifth of the display width and right padding a sixth of that; on a
	        // 1080-pixel display that is 216 and 36 pixels.
	        int padding = size.x / 5;
	        btn.setPadding(padding, 0, padding / 6, 0);
	        // Heights are scaled from an 80-pixel row on a 640-pixel-wide baseline; a 1080-pixel
	        // screen gives 1.6875 × 80 = 135 pixels.
	        float wratio = (float) dm.widthPixels/640f;
    	    btn.setWidth(dm.widthPixels); 
            btn.setHeight((int)(wratio * 80));
	        btn.setTextColor(Color.WHITE);
	        btn.setTextSize(14);
	        if (dm.widthPixels > 1100) {
	        	btn.setTextSize(20);
	         }
	        linear.addView(btn, params);
	        btn.setOnClickListener(new View.OnClickListener() {
	        
	        	
	            public void onClick(View view) {
	            	
	         	   Intent myIntent = new Intent(DocumentSearch.this, DocumentSearchListing.class);

	            	// The substrings are tested in this order and the first match wins; if none
	            	// matches, no "key" extra is added.
	            	if (searchArray[buttonId][13].contains("abstractSearchOne")){
	            	 	myIntent.putExtra("key", "one"); 
	            	}else if (searchArray[buttonId][13].contains("abstractSearchTwo")){
		            	 myIntent.putExtra("key", "two");             		
	            	}else if (searchArray[buttonId][13].contains("abstractAuthor")){
		            	 myIntent.putExtra("key", "author");         		
	            	}else if (searchArray[buttonId][13].contains("abstractTitle")){
		            	 myIntent.putExtra("key", "title");         		
	            	}
	            	 // An empty "info" tells the listing to load the whole term list; the row
	            	 // label becomes the listing's header title.
	            	 myIntent.putExtra("info", "");  
	            	 myIntent.putExtra("orig", abstractType);
            	   	 myIntent.putExtra("title", searchArray[buttonId][4]);
                     startActivity(myIntent);	             
	            }
	        });
        }
           
    	RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);

    	Drawable navbar = BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "bottomNavBarAlpha.png");
    	
    	rl.setBackground(navbar);

    	// The bottom bar takes 6% of the screen height, for example 115 pixels on a
    	// 1920-pixel-tall display.
    	rl.getLayoutParams().height = (int)(dm.heightPixels * .06);
 
        backButton = (Button) findViewById(R.id.backButton);
        Drawable img = BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "back.png");
        backButton.setBackground(img);
        backButton.getLayoutParams().width = (int)(dm.widthPixels * .2);
        // Button labels come from preferences, which lets stored text replace the English
        // fallbacks.
        backButton.setText(settings.getString("Back", "Back"));
        backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
        viewAllButton = (Button) findViewById(R.id.mapButton);
        Drawable imgMid = BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "mid.png");
        viewAllButton.setBackground(imgMid);
        viewAllButton.getLayoutParams().width = (int)(dm.widthPixels * .2);
        viewAllButton.setText(settings.getString("ViewAll", "View All"));
        viewAllButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent myIntent = new Intent(DocumentSearch.this, Briefcase.class);
				// The id "all" together with an empty "info" asks Briefcase for every document.
				myIntent.putExtra("id", "all"); 
           	 	myIntent.putExtra("info", "");  
           	 	myIntent.putExtra("orig", abstractType);
           		myIntent.putExtra("title", "View All");
           		myIntent.putExtra("subTitle", "");
                startActivity(myIntent);	             
        	 
			}
		});
        
        viewAuthorButton = (Button) findViewById(R.id.viewButton);
        Drawable imgMidA = BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "mid.png");
        viewAuthorButton.setBackground(imgMidA);
        // The search button is square, with each side 10% of the screen width.
        viewAuthorButton.getLayoutParams().width =  (int)(dm.widthPixels * .10);
        viewAuthorButton.getLayoutParams().height = (int)(dm.widthPixels * .10);
        viewAuthorButton.setText(settings.getString("Search", "Search"));
        viewAuthorButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Intent myIntent = new Intent(DocumentSearch.this, Briefcase.class);
				 // The typed text is read when the button is tapped, so whatever the field holds
				 // at that moment becomes the search input and the subtitle.
				 myIntent.putExtra("id", "freeAuthor"); 
           	 	 myIntent.putExtra("orig", abstractType);
           		 myIntent.putExtra("info", mSearchAuthor.getText().toString());  
           		 myIntent.putExtra("title", "");  
           		myIntent.putExtra("subTitle", "Search results for: " + mSearchAuthor.getText().toString());
                 startActivity(myIntent);	             
			}
		});
        
        Button briefcaseButton = (Button) findViewById(R.id.viewBriefcase);
        Drawable imgLong = BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "long.png");
        briefcaseButton.setBackground(imgLong);
        // The saved-documents button spans half the screen width.
        briefcaseButton.getLayoutParams().width = (int)(dm.widthPixels * .50);
        briefcaseButton.setText(settings.getString("ViewBriefcase", "Saved Documents"));
        briefcaseButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Opens the personal saved-document list, with "briefcase" as its id.
					Intent myIntent = new Intent(DocumentSearch.this, BriefcasePersonal.class);
					 myIntent.putExtra("id", "briefcase");  
	           	 	 myIntent.putExtra("orig", abstractType); 
	           		 myIntent.putExtra("info", "");  
	                 startActivity(myIntent);	             
				}
			});
	}
	/**
	 * Only finishes this activity; the on-screen back button calls this same method, so both paths
	 * behave the same way.
	 */
	@Override
	public void onBackPressed() {

		 this.finish();
	}
	

}
