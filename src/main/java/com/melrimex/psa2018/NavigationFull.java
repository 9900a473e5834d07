/*
 * Shows one menu level read from a local database, either as a column of full-width buttons or as
 * a list with optional letter headers and a side index. onCreate reads parentID, the search flag,
 * the search string and side from the intent extras, styles the header from SharedPreferences and
 * calls loadDatas. loadDatas picks button or list mode from field 4 of the current menu's fields,
 * and list mode builds NavigationFullSearch rows through setListAdapter and GetSearchResults. Taps
 * on either kind of entry go to loadFunctionality, which opens another screen by menu type or
 * reloads this one in place with a new parentID. onBackPressed walks up to the parent menu, and
 * downloadPDF4App fetches abstract PDFs in the background.
 */
package com.melrimex.psa2018;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NavigationFull extends ListActivity implements OnClickListener {

	DisplayMetrics dm;
	EditText input;
	Button buttonLeft;
	Button buttonRight;
	LinearLayout linear;
	LinearLayout ll_011;
	LinearLayout indexLayout;
	/**
	 * Static, so every NavigationFull instance shares it; each loadDatas in list mode replaces it
	 * with one label per row of info.
	 */
	private static String[] mListContent;
	ImageView imgView;
	TextView tv;
	TextView tvSub;
	/**
	 * Rows for the current menu, also static and shared across instances; the button click
	 * handlers index into it when clicked, so they read whatever array the latest loadDatas
	 * stored. Column 0 is parsed as a contact id, 7 as a menu id and 9 holds the menu type.
	 */
	private static String[][] info;
	/**
	 * Rows that GetSearchResults turns into adapter entries; always filled from getInfoListing,
	 * even when a search is active.
	 */
	private static String[][] checklist;
	/**
	 * Id of the menu being shown; the left and right buttons, the "parent" menu type and
	 * onBackPressed reassign it and reload in place rather than starting a new screen.
	 */
	Integer parentID;
	/**
	 * 0 for normal browsing, 1 for search results; it chooses the query in loadDatas, the header
	 * rows in GetSearchResults and the behaviour of onBackPressed.
	 */
	Integer searchFlag;
	String title;
	String searchString;
	/**
	 * First letter of each list label mapped to the first position holding it, filled by
	 * getIndexList and read by onClick(View).
	 */
	Map<String, Integer> mapIndex;
	String side;
	ProgressBar Progress;
	/**
	 * Volatile so the value written on the download worker thread is visible to other threads
	 * without extra locking.
	 */
	volatile Boolean downloadCompleted = false;
    String url;
	String filename;
    File file;
	SharedPreferences settings;
	/**
	 * Reassigned to a new list on every GetSearchResults call; the adapter gets that list through
	 * search.
	 */
	ArrayList<NavigationFullSearch> results;  
	ArrayList<NavigationFullSearch> search;  
	NavigationFullAdapter adapter;
	ListView lv;
	
      @Override
      public void onCreate(Bundle savedInstanceState) {

     	   // The theme must be applied before super.onCreate and setContentView, otherwise the
     	   // views would inflate with the default theme.
     	   settings = getSharedPreferences("releaseInfo", MODE_PRIVATE);				
		   super.setTheme(settings.getInt("appTheme", R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse));

        super.onCreate(savedInstanceState);

          setContentView(R.layout.navigationfull);
      
          Progress = (ProgressBar)findViewById(R.id.ProgressBar);
          Progress.setVisibility(View.GONE);


          tv = (TextView)findViewById(R.id.titleInfo);
          tv.setTextColor(Color.parseColor(settings.getString("mainColor", "#333333")));
          tv.setTextSize(20);


          // Screens wider than 1100 pixels get larger title and subtitle text, 30 instead of 20
          // and 18 instead of 14.
          dm = getResources().getDisplayMetrics();	 	  
          if (dm.widthPixels > 1100) {
        	  tv.setTextSize(30);          
          }

          tvSub = (TextView)findViewById(R.id.subTitle);
          tvSub.setTextColor(Color.parseColor(settings.getString("mainColor", "#333333")));
          tvSub.setTextSize(14);


          if (dm.widthPixels > 1100) {
        	  tvSub.setTextSize(18);          
          }
          
          linear = (LinearLayout)findViewById(R.id.linear);
        
          ll_011 = (LinearLayout)findViewById(R.id.ll_011);

	      ImageButton btnLogo = (ImageButton)findViewById(R.id.logo);  	

	      //Pull Latest Logo
      	  Drawable topBar = Drawable.createFromPath(settings.getString("dataPath", "") + "topBarHome.png");
      	  btnLogo.setImageDrawable(topBar);

      	  // Scales the logo to the full screen width while keeping its aspect ratio: a 540 by 100
      	  // image on a 1080 pixel wide screen gives scale 2, so the button becomes 1080 by 200.
      	  float scale = (float)dm.widthPixels/btnLogo.getDrawable().getIntrinsicWidth(); 	  
      	  btnLogo.getLayoutParams().width = dm.widthPixels;
      	  btnLogo.getLayoutParams().height = (int) (btnLogo.getDrawable().getIntrinsicHeight()*scale);

      	  btnLogo.setOnClickListener(new OnClickListener() {
  		 	@Override
  		    public void onClick(View v) {
  	            Intent i = new Intent(NavigationFull.this, MainActivity.class);
  	            // Clearing the task makes MainActivity the only activity left, so back from it
  	            // leaves the app instead of returning here.
  	            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
  	            startActivity(i);      			
  		    }
  		});
          
	      Bundle b = getIntent().getExtras();
	      // getInt returns 0 when the extra is absent, so a missing parentID or search flag falls
	      // back to menu 0 and normal browsing.
	      parentID = b.getInt("parentID");
	      searchFlag = b.getInt("search");
    	  searchString = b.getString("searchString");

	      side = b.getString("side");
	      
	      // A side value containing "side" hides the banner graphics; this call throws if the
	      // "side" extra is absent.
	      if (side.contains("side")) {
	    	  LinearLayout ll = (LinearLayout)findViewById(R.id.bannerGraphics);
	    	  ll.setVisibility(View.GONE);
	  	  }
	      
	  	  imgView = (ImageView)findViewById(R.id.bannerImage);

	  	  // Menus 46 and 49 swap the text header for the banner image, scaled to the screen width
	  	  // the same way as the logo.
	  	  if (parentID == 46 || parentID == 49) {
		      tv.setVisibility(View.GONE);
		      tvSub.setVisibility(View.GONE);
		      imgView.setVisibility(View.VISIBLE);

		      float scale2 = (float)dm.widthPixels/imgView.getDrawable().getIntrinsicWidth(); 	  
		      imgView.getLayoutParams().width = dm.widthPixels;
		      imgView.getLayoutParams().height = (int) (imgView.getDrawable().getIntrinsicHeight()*scale2);    		
	  	  }
	     else {
	    	 imgView.setVisibility(View.GONE);  
	  	  } 
	     
	     	buttonLeft = (Button)findViewById(R.id.leftMenuButton);
			buttonRight = (Button)findViewById(R.id.rightMenuButton);

			buttonLeft.setTransformationMethod(null);
			// Both menu buttons take 10% of the screen height, for example 192 pixels on a 1920
			// pixel tall screen.
			buttonLeft.getLayoutParams().height = (int) (dm.heightPixels*0.10);
		    buttonLeft.setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {   
            		
	    		    // Each click opens its own database helper and closes it at the end, so no
	    		    // connection is held between clicks.
	    		    DataBaseHelperNEW ndb = new DataBaseHelperNEW(NavigationFull.this, settings.getString("dataPath", ""));
	    			ndb.openDataBase();
	    			
	            	// Field 4 of the current menu containing "1" means the screen is in button
	            	// mode. Button mode opens a new instance for menu 46 and finishes this one,
	            	// while list mode reloads in place.
	            	if(ndb.getMenuItemFields(parentID)[4].contains("1")){
	        		    Intent myIntent = new Intent(NavigationFull.this, NavigationFull.class);
	        		    myIntent.putExtra("parentID",46);
	        		    myIntent.putExtra("search", searchFlag);
	        		    myIntent.putExtra("searchString","");
	        		    myIntent.putExtra("side",side);    
	    				startActivity(myIntent);
	        			finish();  		
	            	}           	
	            	else{
	            		parentID = 46;
	            		loadDatas();
	            		adapter.notifyDataSetChanged();
	            	}
	            	
	            	ndb.close();                    	
	    		}
	    	});	
	    	
	    	// Same two-way behaviour as the left button, but for menu 49.
	    	buttonRight.setTransformationMethod(null);
			buttonRight.getLayoutParams().height = (int) (dm.heightPixels*0.10);
	    	
	    	buttonRight.setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {	    	

            		
	    		    DataBaseHelperNEW ndb = new DataBaseHelperNEW(NavigationFull.this, settings.getString("dataPath", ""));
	    			ndb.openDataBase();
	    			
	            	if(ndb.getMenuItemFields(parentID)[4].contains("1")){
	        		    Intent myIntent = new Intent(NavigationFull.this, NavigationFull.class);
	        		    myIntent.putExtra("parentID",49);
	        		    myIntent.putExtra("search", searchFlag);
	        		    myIntent.putExtra("searchString","");
	        		    myIntent.putExtra("side",side);   
	    				startActivity(myIntent);
	        			finish();   		
	            	}            		            		           	
	            	else{
	            		parentID = 49;
	            		loadDatas();
	            		adapter.notifyDataSetChanged();
	            	}

	            	ndb.close();
	    		}
	    	});	     		
	     	
	  	  RelativeLayout rl_btmMain = (RelativeLayout) findViewById(R.id.rl);
	  	  Drawable bottomBar = Drawable.createFromPath(settings.getString("dataPath", "") + "bottomNavBarAlpha.png");
	  	  rl_btmMain.setBackground(bottomBar);
	  	  // The bottom bar gets 6% of the screen height, so 1920 pixels tall gives 115 after the
	  	  // int cast.
	  	  rl_btmMain.getLayoutParams().height = (int) (dm.heightPixels * 0.06);  	
	     
	     // Must run after imgView, tv, tvSub, linear and ll_011 are looked up, since loadDatas
	     // uses all of them.
	     loadDatas();
	      
	     Button buttonBack = (Button)findViewById(R.id.backButton);

	     Drawable backDraw = Drawable.createFromPath(settings.getString("dataPath", "") + "back.png");	
	     buttonBack.setBackground(backDraw);
	     buttonBack.getLayoutParams().width = (int)(dm.widthPixels*0.2);
	     buttonBack.setText(settings.getString("Back", "Back"));
	     buttonBack.setOnClickListener(new OnClickListener() {
	    	 	@Override
	    	    public void onClick(View v) {
	    		 onBackPressed();
	    	    }
	    	});
	     
	     Button buttonSearch = (Button)findViewById(R.id.searchButton);
	     buttonSearch.setText(settings.getString("Search", "Search"));
	     // The search button starts hidden, so its dialog only appears if something makes the
	     // button visible.
	     buttonSearch.setVisibility(View.GONE);

	     buttonSearch.setOnClickListener(new OnClickListener() {
	    	 	@Override
	    	    public void onClick(View v) {

					 AlertDialog.Builder alert = new AlertDialog.Builder(NavigationFull.this);

					 alert.setTitle("Search");
					 alert.setIcon(R.drawable.icon);

					 // Only the dialog prompt depends on parentID; every branch starts the same
					 // search intent.
					 if(parentID == 4){
						 alert.setMessage("Search by speaker name or biography.");
					 }
					 else if(parentID == 5){
						 alert.setMessage("Search by exhibitor name or description.");
					 }
					 else if(parentID == 6){
						 alert.setMessage("Search by sponsor name or description.");
					 }
					 else if(parentID == 10){
						 alert.setMessage("Search by information desks");
					 }
					 else{
						 alert.setMessage("Please enter your search term.");
					 }	 

					 // Set an EditText view to get user input 
					 input = new EditText(NavigationFull.this);
					 alert.setView(input);

					 alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {

		    		 	// The search runs in a fresh instance with search set to 1 and the typed
		    		 	// text, and this instance finishes so back does not return to the
		    		 	// unsearched list.
		    		 	Intent myIntent = new Intent(NavigationFull.this, NavigationFull.class);
		    		 	myIntent.putExtra("search", 1);
		    		 	myIntent.putExtra("title",title);
		    		 	myIntent.putExtra("parentID",String.valueOf(parentID));
		    		 	myIntent.putExtra("backParent","-99");
		    		 	myIntent.putExtra("homeParent","-2");  
		    		 	myIntent.putExtra("side", side);   	    		 	     
		    		 	myIntent.putExtra("searchString", input.getText().toString());
		    		 	startActivity(myIntent);
		    		 	finish();
					 }
				 });

				 alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
					 public void onClick(DialogInterface dialog, int whichButton) {   
					   		// Canceled.	
					 }
				 });

				 alert.show();
			 }
	     });

      }
	    
 	 /**
 	  * Keeps only the first position of each leading character because an existing key is never
 	  * overwritten; for example "Adams", "Allen", "Brown" gives A=0 and B=2. LinkedHashMap keeps
 	  * the letters in first-seen order, and an empty entry would make substring throw.
 	  */
 	 private void getIndexList(String[] entries){
 		 mapIndex = new LinkedHashMap<String, Integer>();
 		 for (int i=0; i < entries.length; i++) {
 			 String index = entries[i].substring(0, 1);
 			 
 			 if (mapIndex.get(index) == null)
 				 mapIndex.put(index, i);
 		 }
 	 }	
 	 
 	 
 	 private void displayIndex() {
   	    List<String> indexList = new ArrayList<String>(mapIndex.keySet());
   	    for (String index : indexList) {
   	    }
   	 }	    
 	  @Override
	 public void onClick(View view) {
 	    TextView selectedIndex = (TextView) view;
 	    lv.setSelection(mapIndex.get(selectedIndex.getText()));
 	 }

 	 /**
 	  * Rebuilds the whole screen for the current parentID: header texts, the row query, then
 	  * either the button column or the list. Callers that keep the same adapter call
 	  * notifyDataSetChanged afterwards.
 	  */
 	 public void loadDatas() {


     	  
     	  if (parentID == 46 || parentID == 49) {
		      tv.setVisibility(View.GONE);
		      tvSub.setVisibility(View.GONE);
		      imgView.setVisibility(View.VISIBLE);

		      float scale2 = (float)dm.widthPixels/imgView.getDrawable().getIntrinsicWidth(); 	  
		      imgView.getLayoutParams().width = dm.widthPixels;
		      imgView.getLayoutParams().height = (int) (imgView.getDrawable().getIntrinsicHeight()*scale2);    		
	  	  }
	     else {
	    	 imgView.setVisibility(View.GONE);  
	  	  } 
 		
	      DataBaseHelperNEW ndb = new DataBaseHelperNEW(this, settings.getString("dataPath", ""));
	      ndb.openDataBase();
	      
	      //Set Title/Subtitle
	      tv.setText(ndb.getMenuItemFields(parentID)[0]);
	      tvSub.setVisibility(View.VISIBLE);	      
	      tvSub.setText(ndb.getMenuItemFields(parentID)[1]);
	      
	      // An empty subtitle hides the subtitle view instead of leaving a blank line.
	      if (ndb.getMenuItemFields(parentID)[1].length() == 0){
		      tvSub.setVisibility(View.GONE);	      	    	  
	      }
	      

   	      // Normal browsing lists the menu's children for the stored event id, which defaults to
   	      // 1; in search mode menus 5 and 6 use the company query and every other menu uses the
   	      // speaker query, both filtered by searchString.
   	      if (searchFlag == 0) {
   	    	  info = ndb.getInfoListing(parentID, settings.getInt("eventID", 1));	    	  
   	      }
   	      else {
   	    	  if ((parentID == 5 || parentID == 6) && searchFlag == 1) {
   	   	    	  info = ndb.getCompanyListing(parentID, searchString, settings.getInt("eventID", 1));
   	    	  }
   	    	  else {
   	    		  info = ndb.getSpeakerListing(parentID, searchString, settings.getInt("eventID", 1));


   	    	  } 	  
   	      }

	      
	      // Field 4 containing "1" selects button mode: the list container is hidden and the
	      // button column is cleared, so repeated calls do not stack old buttons.
	      if (ndb.getMenuItemFields(parentID)[4].contains("1")) {
	    	 
	    	  ll_011.setVisibility(View.GONE);
	    	  linear.setVisibility(View.VISIBLE);
	    	  linear.removeAllViews();
	    	  
	    	  for(int i=0; i <= info.length-1; i++){

                  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                		  LinearLayout.LayoutParams.MATCH_PARENT,
                		  LinearLayout.LayoutParams.WRAP_CONTENT);
    
                  
                  
                  final Button btn = new Button(this);
                  // The button id equals the row index, captured in id_ so the click handler can
                  // find its row in info.
                  btn.setId(i);
                  final int id_ = btn.getId();
                  btn.setText(info[i][4]);
                  btn.setBackgroundResource(R.drawable.background);
                  Display display = getWindowManager().getDefaultDisplay(); 
                  btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                  Point size = new Point();
                  display.getSize(size);

             	  DisplayMetrics dm = this.getResources().getDisplayMetrics();
             	  // Sizes are derived from a 640 pixel wide base: on a 1280 pixel wide screen
             	  // densityCalc is 2, so each button is 206 pixels tall.
             	  float densityCalc = (float) dm.widthPixels/640f;

                  
             	  	// Left padding is a fifth of the display width and right padding a sixth of
             	  	// that, for example 216 and 36 on a 1080 pixel wide display.
             	  	int indent = size.x/5;
             	  	int indentFooter = indent/6;
             	  	         	  	
             	  	btn.setPadding(indent,0,indentFooter,0); 	
             	  	
                  btn.setWidth(dm.widthPixels);
                  btn.setHeight((int) (densityCalc*103));
                  
                  btn.setTransformationMethod(null);

                  btn.setTextSize(14);
                  if (dm.widthPixels > 1100) {
                	  btn.setTextSize(18);
                  }
                  
                  btn.setTextColor(Color.WHITE);

                  linear.addView(btn,params);

         	  	btn.setOnClickListener(new View.OnClickListener()
                {
                 @Override
     		     public void onClick(View v)
                 {
         	       
        	 		// Column 9 gives the menu type, column 0 the contact id and column 7 the menu
        	 		// id; parseInt throws if either column is not a number.
        	 		loadFunctionality(info[id_][9],id_,Integer.parseInt(info[id_][0]),Integer.parseInt(info[id_][7]));

                 }
              });                  
    	  	  }
	    	 
	    	  
	      }	      
	      else{
	    	   linear.setVisibility(View.GONE);
	    	   // Rows whose column 0 is null leave a null label in mListContent.
	    	   mListContent = new String[info.length];
		       for (int r = 0; r < (info.length); r++) {
		    	   if (info[r][0] != null) {
		    		   // Search results for these menus are labelled "column 2, column 1", while
		    		   // all other rows use column 4.
		    		   if ((parentID == 4 || parentID == 9 || parentID == 7 || parentID == 3) && searchFlag == 1) {
			    		   mListContent[r] = info[r][2]+", "+info[r][1];
		    		   }
		    		   else {
		    			   mListContent[r] = info[r][4];
		    		   }	    		   		    		   
		    	   }
		    	}

		    	lv = (ListView) findViewById(android.R.id.list);
                // The adapter rows come from GetSearchResults, not from mListContent; mListContent
                // is only used to build the side index.
                setListAdapter();	    	
	    	    indexLayout = (LinearLayout) findViewById(R.id.side_index);
	    	    // The side index is built only for these menus in search mode; menu 5 gets an
	    	    // index here but no letter headers in GetSearchResults.
	    	    if ((parentID == 4 || parentID == 9 || parentID == 5 || parentID == 7 || parentID == 3)  && searchFlag == 1) {
		    	    getIndexList(mListContent);
		    	    displayIndex();   	    	
	    	    }
	    	    else {
	  	    	    indexLayout.setVisibility(View.GONE);	     	    	
	    	    }

	      }
	      
	      ndb.close();

      }


  	  public void onResume(Bundle savedInstanceState) {
        setListAdapter();
      }	
  	  
  	  /**
  	   * Replaces the adapter on every call, so the list always shows a fresh query; lv must
  	   * already be set by loadDatas.
  	   */
  	  public void setListAdapter() {
          search = GetSearchResults();
          adapter = new NavigationFullAdapter(this,search);
          lv.setAdapter(adapter);
          lv.setClickable(true);

          lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       	 	@Override
      		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         	        
       	        // Header rows are also clickable and pass their menu type "none", contact id -1
       	        // and menu id 0 to loadFunctionality.
       	        NavigationFullSearch fullObject = (NavigationFullSearch)lv.getItemAtPosition(position);


       	        loadFunctionality(fullObject.getMenuType(),position,fullObject.getContactID(),fullObject.getMenuID());                  
      	  }  	  	 
      	});
    
  	  }
 	 
 	 /**
 	  * Opens the screen for a tapped entry, picking a branch by substring match on MenuType. Order
 	  * matters: "list-users" is tested before "user", since it also contains "user", and anything
 	  * unmatched falls through to PageLayoutFull.
 	  */
 	 private void loadFunctionality(String MenuType, Integer id, Integer contactID , Integer MenuID){

    	  if (MenuType.contains("abstract")) {



              DataBaseHelperNEW ndb = new DataBaseHelperNEW(NavigationFull.this, settings.getString("dataPath", ""));
              ndb.openDataBase();

              url = ndb.getAbstractURL(contactID);

              // The local file name is everything after the last slash of the URL, so
              // ".../files/a12.pdf" becomes "a12.pdf"; a URL without a slash keeps its whole text.
              filename = url.substring( url.lastIndexOf('/')+1, url.length() );
              ndb.close();


              final Intent myIntent = new Intent(NavigationFull.this, PDFView.class);
              myIntent.putExtra("url",url);
              myIntent.putExtra("abstractID", contactID);

              // Abstract PDFs are cached under dataPath, so the download only runs when the file
              // is missing. PDFView then opens once the download has ended.
              file = new File(settings.getString("dataPath", "") + filename);
              // An existing file skips straight to PDFView at the end of this branch.
              if(file.exists() == false){

                  ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                  //Check if Internet present
                  if (cd.isConnectingToInternet()) {
                      Progress.setVisibility(View.VISIBLE);
                      Progress.animate();
                      // PDFView is started from onPostExecute on the UI thread once the background
                      // loop ends, and the return stops the second startActivity below from also
                      // running.
                      new downloadPDF4App(){
                          @Override
                          protected void onPostExecute(String result) {
                              Progress.setVisibility(View.GONE);
                              startActivity(myIntent);
                          }
                      }.execute(NavigationFull.this);
                      // Without a connection the toast shows and control falls through to the same
                      // PDFView start as for a cached file.
                      return;
                  }
                  else {
                      // No connection
                      Toast toast = Toast.makeText(NavigationFull.this, "There is no internet connection, please try again later." , Toast.LENGTH_LONG);
                      toast.show();
                  }
              }

              startActivity(myIntent);

    	    }
    	  else if (MenuType.contains("map")) {
    
	          Intent myIntent = new Intent(NavigationFull.this, GoogleMapDisplay.class);

	          DataBaseHelperNEW ndb = new DataBaseHelperNEW(NavigationFull.this, settings.getString("dataPath", ""));
	          ndb.openDataBase();
	          // Field 10 of the tapped menu is parsed as the map id; a non-numeric value throws
	          // NumberFormatException.
	          myIntent.putExtra("mapID",Integer.parseInt(ndb.getMenuItemFields(MenuID)[10]));          
	          ndb.close();
	
	          startActivity(myIntent);
	
              }
    

    	  else if (MenuType.contains("list-documents")) {

    	    	  Intent myIntent;
    	    	  
    		      DataBaseHelperNEW ndb = new DataBaseHelperNEW(NavigationFull.this, settings.getString("dataPath", ""));
    		      ndb.openDataBase();
    		      
    		      // A menu that has child rows for the event opens DocumentSearch; an empty one
    		      // opens Briefcase, and both receive the same extras.
    		      if (ndb.getInfoListing(MenuID, settings.getInt("eventID", 1)).length > 0 ){
    		    	  myIntent = new Intent(NavigationFull.this, DocumentSearch.class);
    		      }
    		      else {
    		    	  myIntent = new Intent(NavigationFull.this, Briefcase.class);

        		      
    		      }

    		      
    		      myIntent.putExtra("id","all");
    		      myIntent.putExtra("info","");
    		      myIntent.putExtra("title", ndb.getMenuItemFields(MenuID)[0]);
    		      myIntent.putExtra("infoTitle", ndb.getMenuItemFields(MenuID)[4]);	      
    		      myIntent.putExtra("subTitle", ndb.getMenuItemFields(MenuID)[1]);
    		      // The database stays open until after startActivity, because all of these extras
    		      // are read from it.
    		      myIntent.putExtra("orig", ndb.getMenuItemFields(MenuID)[11]);
    		      myIntent.putExtra("parentID", MenuID);

    		      startActivity(myIntent);
    		      ndb.close();    		        	         
    	   	  }
    	  else if (MenuType.contains("agenda")) {
    
	    	    Intent myIntent = new Intent(NavigationFull.this, MyAgendaListing.class);
	    	    myIntent.putExtra("level", 1);

		          DataBaseHelperNEW ndb = new DataBaseHelperNEW(NavigationFull.this, settings.getString("dataPath", ""));
		          ndb.openDataBase();

	    	    	 // Field 4 sets the agenda type, checked in order: "Feedback" gives 2, "Vote"
	    	    	 // 1, "SpeakerQ" 3 and anything else 4, so a value containing both "Feedback"
	    	    	 // and "Vote" gets 2.
	    	    	 if(ndb.getMenuItemFields(MenuID)[4].contains("Feedback")){
	    	    		 myIntent.putExtra("type", 2); 
	    	    	 }
	    	    	 else if(ndb.getMenuItemFields(MenuID)[4].contains("Vote")){
	    	    		 myIntent.putExtra("type", 1); 
	    	    	 }  	 
	    	    	 else if(ndb.getMenuItemFields(MenuID)[4].contains("SpeakerQ")){
	 	    	    		 myIntent.putExtra("type", 3); 	    	    		 	 
	    	    	}        	    			    	    		 
	    	    	 else {
		    	    		 myIntent.putExtra("type", 4);    	    		 
	    	    	 }
	    		          
		          ndb.close();


	    	    startActivity(myIntent);
    
    	  }
    	  else if (MenuType.contains("list-users")) {

  	          Intent myIntent = new Intent(NavigationFull.this, NavigationFullSpeaker.class);
	          // The contact id is passed as a String under parentID, unlike this screen, which
	          // reads parentID with getInt.
	          myIntent.putExtra("parentID",String.valueOf(contactID));
	          myIntent.putExtra("search", 1);
	          myIntent.putExtra("searchString","");
	          myIntent.putExtra("side",side);   
	          
	          DataBaseHelperNEW ndb = new DataBaseHelperNEW(NavigationFull.this, settings.getString("dataPath", ""));
	          ndb.openDataBase();
       
	          myIntent.putExtra("title",ndb.getMenuItemFields(MenuID)[0]);
	          myIntent.putExtra("subTitle",ndb.getMenuItemFields(MenuID)[1]);
	          // Field 12 of the tapped menu is passed on as the sort setting for the user list.
	          myIntent.putExtra("userSort",ndb.getMenuItemFields(MenuID)[12]);

	          ndb.close();			
    	      
	          startActivity(myIntent);
	
	      }
    	  else if(MenuType.contains("user")){

    	      Intent myIntent = new Intent(NavigationFull.this, PageLayoutFullSpeaker.class);
    	      // Passes the current menu id, not the tapped one, as parentID.
    	      myIntent.putExtra("parentID",parentID);
    	      myIntent.putExtra("pageID", contactID.toString());
    	      myIntent.putExtra("source", 1);
    		    startActivity(myIntent);	    		 
    	  }
    	  else if(MenuType.contains("parent")){
    		 
      		    DataBaseHelperNEW ndb = new DataBaseHelperNEW(NavigationFull.this, settings.getString("dataPath", ""));
      		    ndb.openDataBase();
      		    
            	// The mode check uses the current menu's field 4, not the target's: in button mode
            	// a new instance opens for MenuID and this one finishes, while in list mode the
            	// same screen reloads with MenuID.
            	if(ndb.getMenuItemFields(parentID)[4].contains("1")){
        		    Intent myIntent = new Intent(NavigationFull.this, NavigationFull.class);
        		    myIntent.putExtra("parentID",MenuID);
        		    myIntent.putExtra("search", searchFlag);
	    		    myIntent.putExtra("side",side);  
        		    myIntent.putExtra("searchString","");
        		    startActivity(myIntent);
        			finish();   		
            	}
            	else{
		    		parentID = MenuID;

		    		loadDatas();
		    		adapter.notifyDataSetChanged();
            	}
 
            	ndb.close();    		    
    	  }
    	  else if(MenuType.contains("internal-feedback")){
    		    DataBaseHelperNEW ndb = new DataBaseHelperNEW(NavigationFull.this, settings.getString("dataPath", ""));
    		    Intent myIntent = new Intent(NavigationFull.this, WebDisplay.class);

    		    ndb.openDataBase();

    		    // The link joins CMS_URL, "/feedback/view/", field 5 of the tapped menu and the
    		    // stored bcToken as the userAPIKey query value.
    		    myIntent.putExtra("link",settings.getString("CMS_URL", "") + "/feedback/view/"+ndb.getMenuItemFields(MenuID)[5]+"?userAPIKey="+ settings.getString("bcToken", ""));
    		    ndb.close();    		

    		    startActivity(myIntent);	    		 
    	  }	  
    	  else if(MenuType.contains("external")){
    			
    		    DataBaseHelperNEW ndb = new DataBaseHelperNEW(NavigationFull.this, settings.getString("dataPath", ""));
    		    Intent myIntent = new Intent(NavigationFull.this, WebDisplay.class);

    		    ndb.openDataBase();

    		    // Field 2 of the tapped menu is used as the web address.
    		    myIntent.putExtra("link",ndb.getMenuItemFields(MenuID)[2]);
    		    ndb.close();    		

    		    startActivity(myIntent);	    		 
    	  }       	  
 

    	  else {
    		  Intent myIntent = new Intent(NavigationFull.this, PageLayoutFull.class);
    		  myIntent.putExtra("parentID",parentID.toString());
    		  myIntent.putExtra("pageID", contactID.toString());
    		  myIntent.putExtra("source", 1);

    		  startActivity(myIntent);	    		 
    	  }
    	  
    	  
 	 }  	  
  	  /**
  	   * Builds adapter rows from getInfoListing for the current menu. In search mode, menu 6 gets
  	   * a header row each time column 15 changes, and menus 3, 4, 7 and 9 get one each time the
  	   * uppercased first letter of column 2 changes. Both comparisons ignore case, and tmp starts
  	   * empty, so the first row always gets a header.
  	   */
  	  private ArrayList<NavigationFullSearch> GetSearchResults(){
  	        results = new ArrayList<NavigationFullSearch>();

  	         NavigationFullSearch sr1 = new NavigationFullSearch();
  	   
  	 
  	         DataBaseHelperNEW ndb = new DataBaseHelperNEW(NavigationFull.this, settings.getString("dataPath", ""));
  			 ndb.openDataBase();
  			
  			String tmp = "";
  			checklist = ndb.getInfoListing(parentID, settings.getInt("eventID", 1));
  			for (int r = 0; r < (checklist.length); r++) {

  				// For example, surnames "adams", "Avery", "brown" produce headers A and B, with
  				// two entries under A.
  				if ((parentID == 6 & searchFlag == 1) && !tmp.equalsIgnoreCase(checklist[r][15])) {
  	    				tmp = checklist[r][15];
  		    			
  	  	    			// A header row has contact id -1, menu type "none" and "off" for image,
  	  	    			// position and PDF.
  	  	    			sr1.setContactID(-1);
  	  	    			sr1.setType(0);
  	  			        sr1.setName(checklist[r][15]);
  			            sr1.setCompany("");	
  			            sr1.setImage("off");
  			            sr1.setPosition("off");
  			            sr1.setAgendaID(0);
  			            sr1.setMenuID(0);
  			            sr1.setPDF("off");
  			            sr1.setEventID(0);
  			            sr1.setMenuType("none");     			           
  			            
  			            results.add(sr1);		    			 
  			            // A fresh object after each add, so later setters never change a row
  			            // already in results.
  			            sr1 = new NavigationFullSearch();  	    			
  	    			}
  				if (((parentID == 4 || parentID == 3 || parentID == 9 || parentID == 7) & searchFlag == 1) && !tmp.equalsIgnoreCase(checklist[r][2].substring(0, 1).toUpperCase())) {
  						tmp = checklist[r][2].substring(0, 1).toUpperCase();
  		    			
  	  	    			sr1.setContactID(-1);
  	  	    			sr1.setType(0);
  	  			        sr1.setName(checklist[r][2].substring(0, 1).toUpperCase());
  			            sr1.setCompany("");	
  			            sr1.setImage("off");
  			            sr1.setPosition("off");
  			            sr1.setAgendaID(0);
  			            sr1.setMenuID(0);
  			            sr1.setPDF("off");
  			            sr1.setEventID(0);
  			            sr1.setMenuType("none");     			           
  			            
  			            results.add(sr1);		    			 
  			            sr1 = new NavigationFullSearch();  	    			
  	    			}
  	    			
  	    			sr1.setContactID(Integer.parseInt(checklist[r][0]));
  	    			sr1.setType(0);
  	    			sr1.setHighlightImage(checklist[r][13]);
  	    			sr1.setMenuType(checklist[r][9]);
  	    			sr1.setEventID(settings.getInt("eventID", 1));

  	    			if (checklist[r][13].length() > 0) {
  	    		        sr1.setType(0);
  	    			}
  	    			
  	    			// In search mode for these menus the name is "column 1 column 2" and the
  	    			// position is column 8 above column 4. Other rows take the abstract title from
  	    			// getAbstractID when the type contains "abstract", or column 4 otherwise.
  	    			if ((parentID == 4 || parentID == 7 || parentID == 3 || parentID == 9) & searchFlag == 1) {
  	    				 sr1.setName(checklist[r][1] + " " + checklist[r][2]);
  			             sr1.setCompany(checklist[r][4]);	
  			             sr1.setPosition(checklist[r][8] + "\n" +  checklist[r][4]);  
  	    			}
  	    			else {
  	    				if (checklist[r][9].contains("abstract")) {
   	    					 
	   	    				 String[][] abstractInfo = ndb.getAbstractID(Integer.parseInt(checklist[r][11]), "");
	   	    				 
	   	    	 	    			sr1.setName(abstractInfo[0][0]);
	   	    	 	    			sr1.setCompany("");	
	   	    	 	    			sr1.setPosition(checklist[r][8]);	   	    				 	
  	    				}
  	    				else {
	   	    				sr1.setName(checklist[r][4]);
	   	    				sr1.setCompany(checklist[r][8]);	
	   			             sr1.setPosition(checklist[r][8]);   	    					
  	    				}
  	    			}
  	    			
	    			// Strips "/uploads/" from the image path in column 6.
	    			sr1.setImage(checklist[r][6].replace("/uploads/", ""));
  	    			
  	    			sr1.setPDF(checklist[r][11]);
  			        sr1.setMenuID(Integer.parseInt(checklist[r][7]));	    
  			        
	    			// In search mode for these menus the row's menu id becomes the current
	    			// parentID instead of column 7.
	    			if (((parentID == 4 || parentID == 5 || parentID == 6 || parentID == 9 || parentID == 7 || parentID == 3) & searchFlag == 1)) {
		  	        	 sr1.setMenuID(parentID);
  			        }	  
	    			
  			        // A column 14 value containing "session" marks the row with agenda id 1; all
  			        // others get 0.
  			        if(checklist[r][14].contains("session")){
  			        	 sr1.setAgendaID(1);
  			        }
  			         else{
    			        	sr1.setAgendaID(0);
  		        }
     			        
  			        results.add(sr1);
  			      
  			      
  			        sr1 = new NavigationFullSearch();
  			    
  			}


  			ndb.close();
  	        return results;
  	  } 
  	  
  	  /**
  	   * Back moves up the menu tree in place instead of closing the screen, as long as a parent
  	   * exists.
  	   */
  	  @Override
  	  public void onBackPressed() {
  		  
  		    DataBaseHelperNEW ndb = new DataBaseHelperNEW(NavigationFull.this, settings.getString("dataPath", ""));
  		    ndb.openDataBase();
  		    if (searchFlag == 0) {
	  		    // Column 17 of the first getParentListing row is the parent menu id; a value above
	  		    // 0 moves up to it, while 0 or less finishes the activity. parseInt throws on a
	  		    // non-numeric value.
	  		    if (Integer.parseInt(ndb.getParentListing(parentID, settings.getInt("eventID", 1))[0][17]) > 0) {
	  			    parentID = Integer.parseInt(ndb.getParentListing(parentID, settings.getInt("eventID", 1))[0][17]);
	
	            	if(ndb.getMenuItemFields(parentID)[4].contains("1")){        		
	            		
		  				title = ndb.getParentListing(parentID, settings.getInt("eventID", 1))[0][1];
		
	            		loadDatas();
	            		
	            		// A screen opened in button mode has no adapter.
	            		if (adapter != null) adapter.notifyDataSetChanged();
	            		
	                  	ll_011.setVisibility(View.GONE);
		    	    	linear.setVisibility(View.VISIBLE);	
		    	    	
	            	}
	            	else{
	                  	// In list mode the list container is shown and the button column hidden
	                  	// before reloading.
	                  	ll_011.setVisibility(View.VISIBLE);
		    	    	linear.setVisibility(View.GONE);	     		
		
	      				title = ndb.getParentListing(parentID, settings.getInt("eventID", 1))[0][1];
	    	    		loadDatas();
	    	    		
	    	    		// adapter is set by loadDatas in list mode, so it is not null here.
	    	    		adapter.notifyDataSetChanged();
	              	 }
		
	            } 	  	
	  	  	    else {
		  			finish();
	  	  	    }
  	  	}
  	    else {
	  	  	    // In search mode back does nothing while a search term is set, and finishes only
	  	  	    // when the term is empty; a missing "searchString" extra makes this call throw.
	  	  	    if (searchString.length() > 0) {
	  	          // stay on the search results
	  	  		 } 
	  	  	    else {
	  	  	    	finish();
	  	  	    }
  	    }            
            	 ndb.close();
  	  }
  	     
  	 

  	 
  	 /**
  	  * Starts a DownloadManager download and polls downloadComplete() until it reports true. It
  	  * then sets downloadCompleted. Both paths return "success", so the result carries no outcome.
  	  */
  	 class downloadPDF4App extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... params) {
            try{
                Context appCon = params[0];
                // No DownloadManager is imported, so this resolves to a class in this package, not
                // the platform download service.
                DownloadManager dm = new DownloadManager();

                // url and filename are the outer fields set by loadFunctionality just before
                // execute.
                dm.DownloadFromUrl(url, filename, appCon);


                // Busy-polls on the worker thread without sleeping until downloadComplete returns
                // true; onPostExecute runs only after that.
                do
                {

                    downloadCompleted =  dm.downloadComplete();

                } while(downloadCompleted == false);





                return "success";

            }catch(Exception e){
                e.printStackTrace();

                // An exception from the download or the polling also returns "success", so
                // onPostExecute still hides the progress bar and starts PDFView.
                return "success";

            }





        }


    }	
}
