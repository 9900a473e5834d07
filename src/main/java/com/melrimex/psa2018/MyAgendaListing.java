/*
 * Shows the user's agenda as a two-level list: level 1 lists days and level 2 lists the entries
 * for one chosen day, filtered by a type that selects vote, feedback, question or plain schedule
 * mode. onCreate reads level, type and date from the launching intent, styles the header and
 * bottom bar from shared preferences, then calls loadDatas. loadDatas builds rows through
 * GetMyAgendaSearchResults, which queries the checklist and page databases, and it also wires the
 * row clicks. Tapping a day row or pressing back switches the level in place and reloads. The
 * static checklist array is filled by the loader and read again by the click handler.
 */
package com.melrimex.psa2018;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ParseException;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MyAgendaListing  extends ListActivity {
	
	ListView myList;
	/**
	 * 1 lists days and 2 lists one day's entries; loadDatas, the row click and onBackPressed all
	 * branch on it.
	 */
	int level;
	/**
	 * 1 is vote, 2 is feedback, 3 is question; other values show the plain schedule, and own
	 * appointments and bookings appear only when it is exactly 4.
	 */
	int type;
	String [] listContent;
	Boolean flag = false;
	private ImageButton agButton;
	MyAgendaSearchResults fullObject;
	private Button doneButton;
	TextView tv;
	MyAgendaAdapter myAgendaAdapter;
	private DataBaseHelperChecklist db;
	/**
	 * Holds the rows of the most recent database query, so the click handler can read columns that
	 * were not copied into the list rows.
	 */
	private static String [][] checklist;
	SharedPreferences settings;
	Integer num;
	/**
	 * The day queried at level 2; it is replaced when a day row is tapped and is passed on to
	 * session detail screens.
	 */
	String dateString;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The theme is read and applied before super.onCreate and setContentView so that the
		// inflated views use it.
		settings = getSharedPreferences("releaseInfo", MODE_PRIVATE);
		this.setTheme(settings.getInt("appTheme", R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myagendalisting);
		
		// The intent must carry extras; getInt returns 0 when level or type is absent.
		Bundle extras = getIntent().getExtras();
		level  = extras.getInt("level");
		type  = extras.getInt("type");
		dateString = extras.getString("date");
		
		DisplayMetrics dm = getResources().getDisplayMetrics();

		TextView ti = (TextView) findViewById(R.id.HeadingLabel);
		// Any type other than 1, 2 or 3 falls through to the schedule heading.
		if (type==1){ti.setText(settings.getString("myAgendaVoting", "Vote"));}else{
			if(type==2){ti.setText(settings.getString("myAgendaFeedback", "Evaluate"));}else{
				if(type==3){ti.setText(settings.getString("myAgendaQuestion", "Ask A Question"));}else{
						ti.setText(settings.getString("MyAgenda", "My Schedule"));}}}
		ti.setTextColor(Color.parseColor(settings.getString("mainColor", "#333333")));
		ti.setTextSize(20);
		// Screens wider than 1100 pixels get the larger text size.
		if (dm.widthPixels > 1100){ti.setTextSize(30);}
		
		tv = (TextView) findViewById(R.id.infoTextOne);
		tv.setText(settings.getString("SelectTheDay", "Select the day:"));
		tv.setBackgroundColor((Color.parseColor(settings.getString("mainColor", "#333333"))));
		tv.setTextSize(14);
		if (dm.widthPixels > 1100){tv.setTextSize(18);}
		
		// Must run after tv is assigned above, because loadDatas sets its text.
		loadDatas();
		

		ImageButton logoButton = (ImageButton) findViewById(R.id.logo); 
		logoButton.setImageDrawable(BitmapDrawable.createFromPath(settings.getString("dataPath", "")+"topBarHome.png"));
		// Stretches the logo to the full screen width and keeps its aspect ratio; a 1080-pixel
		// screen and a 540×100 image give a factor of 2.0 and a height of 200.
		float heightFactor = (float)dm.widthPixels/logoButton.getDrawable().getIntrinsicWidth();
		logoButton.getLayoutParams().width = dm.widthPixels;
		logoButton.getLayoutParams().height = (int)(logoButton.getDrawable().getIntrinsicHeight()*heightFactor);

		logoButton.setOnClickListener(

         		new View.OnClickListener() {
         			
         			public void onClick(View v) {
         	  		   Intent myIntent = new Intent(MyAgendaListing.this, MainActivity.class);
         	  		   // Clearing the task makes the home screen the only activity left on the
         	  		   // back stack.
         	  		   myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
         	 		   startActivity(myIntent);
         			}
         		});
        
  	   		
  	   	RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl); 
  	   		rl.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath", "")+"bottomNavBarAlpha.png"));
  	   		// The bar is 6% of the screen height, so a 1920-pixel screen gives (int)115.2 = 115.
  	   		rl.getLayoutParams().height =  (int)(dm.heightPixels*.06);
  	   		Button backButton = (Button) findViewById(R.id.backButton);
  	   		backButton.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath", "")+"back.png"));
  	   		// The back button takes 20% of the screen width.
  	   		backButton.getLayoutParams().width =  (int)(dm.widthPixels*.2);
  	   		backButton.setText(settings.getString("Back", "Back"));
  	   		backButton.setOnClickListener(
	  	         		new View.OnClickListener() {
	  	         			
	  	         			public void onClick(View v) {
	  	         				// Routes through the level-aware onBackPressed, so at level 2 it
	  	         				// returns to the day list instead of closing.
	  	         				onBackPressed();
	  	         			}
	  	         		});
  	   		
  	   		
  	ImageButton agButton = (ImageButton) findViewById(R.id.agButton); 
  	agButton.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath", "")+"AddToAgenda.png"));
		// The add button takes 15% of the screen width.
		agButton.getLayoutParams().width =  (int)(dm.widthPixels*.15);
		agButton.setOnClickListener(
 	         		new View.OnClickListener() {
 	         			
 	         			public void onClick(View v) {
 	         				//make appointment:
 			  	   		    Intent myIntent= new Intent(MyAgendaListing.this, MyAgendaOwnAppointment.class);
  	         		   		startActivity(myIntent);
  	         		   		// Finishing here means backing out of the appointment form does not
  	         		   		// return to this list.
  	         		   		MyAgendaListing.this.finish();
 	         			}
 	         		});
		}
		
		
		
		
		/**
		 * Rebuilds the header hint, the adapter and the item listener from the current level, type
		 * and dateString, so callers change those fields first and then call it.
		 */
		public void loadDatas(){
			
			if (level==2){ tv.setText(settings.getString("SelectChosenSession", " Select below:"));} else {
				  tv.setText(settings.getString("SelectTheDay", " Select the day: "));}
			
			ArrayList<MyAgendaSearchResults> searchResults = GetMyAgendaSearchResults();
			ListView lv1 = (ListView) findViewById(android.R.id.list); 
			myAgendaAdapter = new MyAgendaAdapter(this, searchResults);
			lv1.setAdapter(myAgendaAdapter);
			lv1.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			    {
					// Stored in a field because the delete dialog's callback reads it after this
					// method returns.
					fullObject = (MyAgendaSearchResults)lv1.getItemAtPosition(position);
	
					// Click handling depends on the page ID: above 100000 opens the booking page,
					// above 0 opens the vote, feedback, question or session screen by type, and 0
					// or below offers to delete an own appointment.
					if (level==2){
						
						if (fullObject.getPageID()>100000){
		     		   
			  	   		      // The booking page address joins the CMS base URL, column 6 of the
			  	   		      // checklist row at the tapped position, and both API keys, each of
			  	   		      // which defaults to "none".
			  	   		      String url = settings.getString("CMS_URL", "") + "/user/api-booking/" +checklist[position][6]+"?userAPIKey=" +settings.getString("bcToken", "none")
		   	    			  +"&eventAPIKey="+settings.getString("EventApiKey", "none");
			  	   		      
			  	   		      Intent myIntent = new Intent(MyAgendaListing.this, WebDisplay.class);
			  	   		      myIntent.putExtra("id","twitter"); 
			  	   		      myIntent.putExtra("link", url);  
			  	   		      startActivity(myIntent);
						
						} else {
			    	  if (fullObject.getPageID()>0){
			  	   		   
			  	   		   if (type==1){
			  	   		      
			  	   		      Intent myIntent = new Intent(MyAgendaListing.this, WebDisplay.class);
				  	   		      DataBaseHelperNEW dbNEW = new DataBaseHelperNEW(MyAgendaListing.this ,settings.getString("dataPath", ""));
				  	   	   		  dbNEW.openDataBase();
				  	   				  
				  	   		      // Vote link: column 18 of the page record plus the page ID and
				  	   		      // user key; page 42 gives "<column
				  	   		      // 18>?pageID=42&userAPIKey=<token>". The database is closed
				  	   		      // before the activity starts.
				  	   		      String url = dbNEW.getPageText(fullObject.getPageID())[0][18]+"?pageID="+fullObject.getPageID()+"&userAPIKey="
			   	    			  	+ settings.getString("bcToken", "none");
				  	   		      
				  	   		      myIntent.putExtra("link", url);  	
				  	   		      dbNEW.close();
				  	   		      startActivity(myIntent);
			  	   		   }else{if (type==2){
			  	   		   
			  	   		      Intent myIntent = new Intent(MyAgendaListing.this, WebDisplay.class);
			  	   		      DataBaseHelperNEW dbNEW = new DataBaseHelperNEW(MyAgendaListing.this ,settings.getString("dataPath", ""));
			  	   	   		  dbNEW.openDataBase();
			  	   				  
			  	   		      // Feedback uses column 6 of the same page record and the same query
			  	   		      // string as the vote link.
			  	   		      String url = dbNEW.getPageText(fullObject.getPageID())[0][6]+"?pageID="+fullObject.getPageID()+"&userAPIKey="
		   	    			  	+ settings.getString("bcToken", "none");
			  	   		      
			  	   		      myIntent.putExtra("link", url);  	
			  	   		      dbNEW.close();
			  	   		      startActivity(myIntent);
			  	   		   } else {if (type==3){
		  	   		   
		  	   		    	// The question form receives the page ID as an int, "na" as the
		  	   		    	// recipient and a fixed prompt text.
		  	   		    	Intent myIntent = new Intent(MyAgendaListing.this, SpeakerQuestion.class);
			 					myIntent.putExtra("pageID",fullObject.getPageID());
			 					myIntent.putExtra("qTo","na");
			 					myIntent.putExtra("info","If you have any particular question that you would like the speaker to answer during this session please let us know by filling in the form below:\n\n");
			 					startActivity(myIntent);
		  	   		    	
			  	   		   } else {			  	   		      
			  	   		      Intent myIntent = new Intent(MyAgendaListing.this, PageLayoutFull.class);
			  	   				// Unlike the other screens, the detail screen gets the page ID as
			  	   				// a String, with parent "0" and source 0.
			  	   				myIntent.putExtra("pageID",fullObject.getPageID().toString());
			  	   				myIntent.putExtra("parentID", "0");
			  	   				myIntent.putExtra("source", 0);	
			  	   				myIntent.putExtra("date", dateString);	
					  	   		      startActivity(myIntent);
			  	   		   }}}}else{
				    		//Add the alert box
			  	   		    AlertDialog.Builder builder = new AlertDialog.Builder(MyAgendaListing.this);
			  	   		    builder.setMessage("There is no additional info for your own appointment available. Do you want to remove it?");
			  	   		    builder.setTitle("My Appointment");
			  	   		    builder.setIcon(R.drawable.icon);
			  	   		    builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() 
								{
			  	                public void onClick(DialogInterface dialog, int whichButton)
			  	                {
			  	                	DataBaseHelperChecklist dbC = new DataBaseHelperChecklist(MyAgendaListing.this,settings.getString("dataPath", "")); 		
			          				dbC.openDataBase();
			          		   		// After the delete, this activity is restarted at level 2 with
			          		   		// the same date and type and the current one is finished, so
			          		   		// the list is rebuilt without the removed entry.
			          		   		dbC.deleteAgenda(fullObject.getPageID());
			          		   		dbC.close();
			          		   		Intent ii = new Intent(MyAgendaListing.this, MyAgendaListing.class);
			          		   		ii.putExtra("level", 2);
			          		   		ii.putExtra("date", fullObject.getDate());
			          		   		ii.putExtra("type", type);
			          		   		startActivity(ii);
			          		   		MyAgendaListing.this.finish();
			  	                }
				    		});
			  	   		     builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
							{
			  	                public void onClick(DialogInterface dialog, int whichButton)
			  	                {
			  	                }
					    	 });
							builder.show();
				    }
			      	}}else{level=2; dateString = fullObject.getDate(); loadDatas();myAgendaAdapter.notifyDataSetChanged();}
			    }
			});
		
		}
		
		/**
		 * Opens both databases, turns the query rows for the current level into list rows, and
		 * closes both databases before returning. After each add a new sr1 is created, so no two
		 * rows share one object.
		 */
		private ArrayList<MyAgendaSearchResults> GetMyAgendaSearchResults(){

			ArrayList<MyAgendaSearchResults> results 
         		= new ArrayList<MyAgendaSearchResults>();
			MyAgendaSearchResults sr1 = new MyAgendaSearchResults();
			
			db = new DataBaseHelperChecklist(MyAgendaListing.this,settings.getString("dataPath", "")); 
			db.openDataBase();
			DataBaseHelperNEW dbNEW= new DataBaseHelperNEW(MyAgendaListing.this ,settings.getString("dataPath", ""));
  		    dbNEW.openDataBase();   
  
			if (level==2){
			
				// Rows whose first column is null are skipped; the first column is a page ID whose
				// range decides how the row is built.
				checklist = db.getAgenda(dateString);
				 for(int r=0; r<checklist.length; r++) {
					 if (checklist[r][0]!=null){
					 // A negative ID is an own appointment, and it is listed only in type 4.
					 if (Integer.parseInt(checklist[r][0])<0){
						 if (type==4){
							 sr1.setPageID(Integer.parseInt(checklist[r][0]));
							sr1.setEnd(checklist[r][1].trim());
         					sr1.setStart(checklist[r][2].trim());
         					sr1.setDate(checklist[r][3].trim());
         					sr1.setWeekday(checklist[r][4].trim());
         					sr1.setTitle(checklist[r][5].trim());
         					sr1.setPrePop(0);
         					sr1.setLevel(2);
         					results.add(sr1);
         					sr1 = new MyAgendaSearchResults();}
						 
					 } else {if (Integer.parseInt(checklist[r][0])>100000){
						 if (type==4){
							 sr1.setPageID(Integer.parseInt(checklist[r][0]));
							sr1.setEnd(checklist[r][1].trim()+" "+checklist[r][7].trim()+"\nStatus: "+checklist[r][8].trim()+" - press here for further information ");
          					sr1.setStart(checklist[r][2].trim());
          					sr1.setDate(checklist[r][3].trim());
          					sr1.setWeekday(checklist[r][4].trim());
          					 sr1.setLevel(2);
          					sr1.setPrePop(0);
          					results.add(sr1);
          					sr1 = new MyAgendaSearchResults();
						 }
						
					} else {		
								// IDs from 0 to 100000 are sessions; their title and times come
								// from the page record rather than the checklist row.
								String [][] agendaDetails =  dbNEW.getPageText(Integer.parseInt(checklist[r][0])); 
								 sr1.setPageID(Integer.parseInt(checklist[r][0]));
								// Characters 11 to 15 of a "yyyy-MM-dd HH:mm:ss" value are the
								// HH:mm time, which becomes the end time followed by column 15.
								sr1.setEnd(agendaDetails[0][14].substring(11, 16).trim()+" "+agendaDetails[0][15]);
								 sr1.setStart(agendaDetails[0][13].substring(11, 16).trim());	
								 // This local shadows the field and stays empty if parsing fails,
								 // so the row then shows a blank date.
								 String dateString = "" ;			
					  		  String inputPattern = "yyyy-MM-dd HH:mm:ss";
					  		 String outputPattern = "dd MMM yyyy";
					  		 SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.UK);
					  		 SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.UK);
					  		Date date;
					  		try {
					  		 // The end timestamp is reformatted as "dd MMM yyyy" with UK month
					  		 // abbreviations.
					  		 date = inputFormat.parse(agendaDetails[0][14]);
					  		 dateString = outputFormat.format(date);
					  		 } catch (ParseException e1) {
					  		 e1.printStackTrace();
					  		 } catch (java.text.ParseException e2) {
					  		 e2.printStackTrace();
					  		 }
						 
								 sr1.setLevel(2);
          					// Sets the prepopulated flag when column 7 contains "prepopulated".
          					if (checklist[r][7].contains("prepopulated")){ sr1.setPrePop(1);}else{
          					sr1.setPrePop(0);}
						sr1.setDate(dateString);
     					sr1.setWeekday("session");
     					sr1.setTitle(agendaDetails[0][3]);
         					results.add(sr1);
         					sr1 = new MyAgendaSearchResults();
						   }}}}
				}else{
						 // At level 1 the query depends on type, and each query is keyed by the
						 // stored event ID, which defaults to 0.
						 if (type==1){
							 checklist = db.getLevelOneVote(settings.getInt("eventID",0));
						 } else {
							 if (type==2){
								 checklist = db.getLevelOneFeedback(settings.getInt("eventID",0));
							 } else if (type==3) {
								 checklist = db.getLevelOneSpeakerQ(settings.getInt("eventID",0));
							 }else {
								 checklist = db.getLevelOneAgenda(settings.getInt("eventID",0));
							 }
						 }//end type check
				        
						for(int r=0; r<checklist.length; r++) {
							
							// Each non-empty first column becomes a day row with placeholder page
							// ID 99 and level 1. That column is later passed on as dateString when
							// the row is tapped.
							if (checklist[r][0]!=null){ if (checklist[r][0].length()>0){
									   sr1.setPageID(99);
									   sr1.setEnd("");
					      				sr1.setStart("");
					      				sr1.setDate(checklist[r][0]);
					      				sr1.setWeekday(settings.getString("SelectChosenSession", "Select to view your chosen sessions"));
					      				 sr1.setLevel(1);
					      				sr1.setPrePop(0);
					      				sr1.setTitle("");
					      				results.add(sr1);
					      				sr1 = new MyAgendaSearchResults();
					      				}}
								}//end for loop
					}
			
				 db.close();
		  		 dbNEW.close();
				 return results;
        	}


		@Override
		public void onBackPressed() {
			// Back at level 1 closes the screen; at any other level it drops to the day list and
			// reloads in place.
			if (level==1){
				finish();
			}else{
				level=1;loadDatas();myAgendaAdapter.notifyDataSetChanged();
			}
			return;
		}
}
