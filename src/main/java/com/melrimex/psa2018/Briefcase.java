/*
 * Lists abstracts from the event database that match a search and opens the one the user taps. The
 * "id" extra picks the query: author, title, key, poster, free text, or all abstracts. The "info"
 * extra is the search text and "orig" is passed to every query. GetSearchResults fills both the
 * checklist array and the list rows, and the tap handler indexes checklist by row position, so the
 * two must stay aligned. Links containing ".pdf" open in PDFView; when the file is not yet under
 * dataPath and a connection exists, it is downloaded in the background first. All other entries
 * are shown as built HTML in AbstractOfflineView. The bars and buttons are styled from image files
 * under dataPath.
 */
package com.melrimex.psa2018;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class Briefcase extends ListActivity {
 	SharedPreferences settings;
	/**
	 * This field is written from the download task's background thread while it polls for
	 * completion.
	 */
	volatile Boolean downloadCompleted = false;
	String searchString, identifier, orig, url, filename;
	File file;
    private ImageButton doneButton;
	/**
	 * Holds the raw query rows. Row r matches list position r because every row, even an empty
	 * one, adds one list entry. Columns 0, 1, 2, 3 and 5 fill the list entry; columns 5, 7 and 8
	 * build the HTML page.
	 */
	private String checklist[][];
	private DataBaseHelperNEW db;
	ProgressBar Progress;
	AlertDialog dialog;
	BriefcaseSearch fullObject;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	settings = getSharedPreferences("releaseInfo",MODE_PRIVATE);
		setTheme(settings.getInt("appTheme", R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.briefcase);
        Progress = (ProgressBar) findViewById(R.id.ProgressBar);
        Progress.setVisibility(View.GONE);
        //getting bundled variables
        Bundle extras = getIntent().getExtras();
        identifier = extras.getString("id");
        orig = extras.getString("orig");
        searchString = extras.getString("info");
	    TextView header = (TextView) findViewById(R.id.HeadingLabel);
        header.setTextColor(Color.parseColor(settings.getString("mainColor", "#333333")));
        header.setTextSize(20);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screens wider than 1100 pixels get larger text (30 instead of 20 for the header).
        if(dm.widthPixels>1100)
        	header.setTextSize(30);
        TextView infoText = (TextView) findViewById(R.id.infoTextOne);
        infoText.setTextColor(Color.parseColor(settings.getString("mainColor", "#333333")));
        infoText.setTextSize(14);
        if(dm.widthPixels>1100)
        	infoText.setTextSize(18);
        header.setVisibility(View.GONE);
        // The "subTitle" extra must be present. It is shown only when it is longer than two
        // characters; for example, "ab" hides the line.
        if(extras.getString("subTitle").length()>2)
        	infoText.setText(extras.getString("subTitle"));
        else
        	infoText.setVisibility(View.GONE);
        ArrayList<BriefcaseSearch> search = GetSearchResults();
        final ListView lv1 = (ListView) findViewById(android.R.id.list);
        lv1.setAdapter(new BriefcaseBaseAdapter(this, search));
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
               fullObject = (BriefcaseSearch)lv1.getItemAtPosition(i);
               //Save viewed information
                 //Checklist settings
		      	  SharedPreferences checklistSettings = getSharedPreferences("checklist",MODE_PRIVATE);
		      	  SharedPreferences.Editor prefEditor = checklistSettings.edit();
		      	  // Stores the tapped entry's sort id under "optionID" in the separate "checklist"
		      	  // preferences file. This happens before either branch below runs.
		      	  prefEditor.putInt("optionID", fullObject.getSort());
		      	  prefEditor.commit(); 
               url = fullObject.getLink();
               // A link counts as a PDF if it contains ".pdf" anywhere in it.
               if(url.contains(".pdf")){
                   // The local name is everything after the last '/'. For example, "a/b/a1.pdf"
                   // becomes "a1.pdf", which is stored directly under dataPath.
                   filename = url.substring(url.lastIndexOf('/') + 1);
                   file = new File(settings.getString("dataPath","")+filename);
            	   final Intent intent = new Intent(Briefcase.this,PDFView.class);
                   intent.putExtra("url", url);
                   intent.putExtra("abstractID", fullObject.getSort());
                   //If the file doesn't exist and the device is connected to the internet then download it,
                   //and open it once the download has ended.
                   if(!file.exists()){
               		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
               		if(cd.isConnectingToInternet()){
               			Progress.setVisibility(View.VISIBLE);
               			Progress.animate();
               			// onPostExecute runs on the UI thread after doInBackground has returned.
               			// It hides the progress bar and then opens PDFView. Since doInBackground
               			// always returns a result, PDFView is opened even if the download threw an
               			// exception.
               			downloadPDF4App downloadFile = new downloadPDF4App(){
               				@Override
               				protected void onPostExecute(String result){
               					Progress.setVisibility(View.GONE);
               					startActivity(intent);
               				}
               			};
                		// The download task reads the url and filename fields that were set just
                		// above. It must therefore start only after they are assigned.
                		downloadFile.execute(Briefcase.this);
                		// Returning here stops the startActivity call below from opening PDFView
                		// before the download ends.
                		return;
               		}else
               			Toast.makeText(Briefcase.this,"There is no internet connection, please try again later.", Toast.LENGTH_LONG).show();
                   }   
                   // This is reached when the file already exists, and also after the
                   // no-connection toast, in which case PDFView opens with the file still absent.
                   startActivity(intent);
               }else{
            	    //Set the boolean saying that this is not a tweeter link
                	SharedPreferences.Editor prefEditorurl = settings.edit();
		     		// The "tweet" flag is cleared before AbstractOfflineView opens.
		     		prefEditorurl.putInt("tweet", 0);
		     		prefEditorurl.commit();
		     		Intent intent = new Intent(Briefcase.this, AbstractOfflineView.class);
          	    	// Builds the page from checklist row i: column 8 as the heading, column 7 in
          	    	// italics, and column 5 as the body. This depends on list position i matching
          	    	// checklist row i.
          	    	intent.putExtra("content", "<html><head></head><body><h3>"+checklist[i][8]+"</h3></br><i>"+
          	    					checklist[i][7]+"</i></br></br>"+checklist[i][5]+"</body></html>");
          	    	// AbstractOfflineView checks this link for "twitter.com" to decide whether to
          	    	// show its tweet button.
          	    	intent.putExtra("link", url);
          	    	startActivity(intent); 
               }
            }  
        });
        //TopBar
 		ImageButton logoButton = (ImageButton)findViewById(R.id.logo);
 		logoButton.setImageDrawable(BitmapDrawable.createFromPath(settings.getString("dataPath","")+"topBarHome.png"));
 		// Same full-width scaling as the other screens: screen width divided by image width,
 		// applied to the height.
 		float dWH = (float)dm.widthPixels/logoButton.getDrawable().getIntrinsicWidth();
 		logoButton.getLayoutParams().width = dm.widthPixels;
 		logoButton.getLayoutParams().height = ((int)(logoButton.getDrawable().getIntrinsicHeight()*dWH));
 		//Button listener
 		logoButton.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				Intent intent = new Intent(Briefcase.this,MainActivity.class);
 				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
 				startActivity(intent);
     		}
 		});
 		 
 		//Bottom Bar
 		RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl);
 		rl.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath","")+"bottomNavBarAlpha.png"));
 		rl.getLayoutParams().height = (int)(dm.heightPixels*.06);
 		    
    	//Back Button
        Button backButton = (Button)findViewById(R.id.backButton);
    	backButton.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath","")+"back.png"));
    	backButton.getLayoutParams().width = ((int)(dm.widthPixels*.2));
    	backButton.setText(settings.getString("Back","Back"));
    	backButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			onBackPressed();
    		}
    	});
    	Button briefcaseButton = (Button) findViewById(R.id.viewBriefcase);
    	db = new DataBaseHelperNEW(this,settings.getString("dataPath",""));
    	db.openDataBase();
    	// The Saved Documents button is hidden when the database reports activation 0 for this
    	// event and orig. It is still styled and given a listener afterwards.
    	if(db.getBriefcaseActivation(settings.getInt("eventID",1), orig)==0)
    		briefcaseButton.setVisibility(View.GONE);
    	db.close();
    	briefcaseButton.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath","")+"long.png"));
    	briefcaseButton.getLayoutParams().width = ((int)(dm.widthPixels*.5));
    	briefcaseButton.setText(settings.getString("ViewBriefcase","Saved Documents"));
    	briefcaseButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			Intent intent = new Intent(Briefcase.this, BriefcasePersonal.class);
  	  			// BriefcasePersonal is opened with id "briefcase", the same orig, and an empty
  	  			// search string.
  	  			intent.putExtra("id", "briefcase");
  	  			intent.putExtra("orig", orig);
  	  			intent.putExtra("info", "");
  	  			startActivity(intent);
    		}
    	});
    	//Search Button
    	Button searchButton = (Button)findViewById(R.id.searchButton);
    	// The search button is always hidden.
    	searchButton.setVisibility(View.GONE);
    	searchButton.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath","")+"mid.png"));
    	searchButton.getLayoutParams().width = ((int)(dm.widthPixels*.2));
    	searchButton.setText(settings.getString("Search","Search"));
    	searchButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    		}
    	});
	}
    //////////////////////////////////////////////////////////////////////////////////////////////////
    ///////	this function searches the database for all of the defined values within the file	/////////
    //////////////////////////////////////////////////////////////////////////////////////////////////
    private ArrayList<BriefcaseSearch> GetSearchResults(){  	// Fills out resulting list
    	
    	// The identifier must be non-null, because equals is called on it. Any value not matched
    	// below falls through to getAllAbstracts, which takes orig and searchString in the
    	// opposite argument order from the other queries.
    	int r=0;
    	ArrayList<BriefcaseSearch> results = new ArrayList<BriefcaseSearch>();
    	BriefcaseSearch sr1 = new BriefcaseSearch();
    	db = new DataBaseHelperNEW(this,settings.getString("dataPath",""));
    	db.openDataBase();
    	if(identifier.equals("author"))
    		checklist = db.getAuthor(searchString,orig,settings.getInt("eventID",1));
    	else if(identifier.equals("title"))
    		checklist = db.getTitle(searchString,orig,settings.getInt("eventID",1));
    	else if(identifier.equals("key"))
    		checklist = db.getKey(searchString,orig,settings.getInt("eventID",1));
    	else if(identifier.equals("poster"))
    		checklist = db.getPoster(searchString,orig,settings.getInt("eventID",1));
    	else if(identifier.equals("freeAuthor"))
    		checklist = db.getFreeSearchAbstracts(searchString,orig,settings.getInt("eventID",1));
    	else
    		checklist = db.getAllAbstracts(orig,searchString,settings.getInt("eventID",1));
    	db.close();
    	// Exactly one list entry is added per checklist row.
    	for(r=0;r<checklist.length;r++){
    		 	
    		// A row whose title column is null is still added as a blank entry. This keeps list
    		// positions in step with checklist rows for the tap handler.
    		if(checklist[r][0]!=null){
    			// Column 3 must hold an integer string, or Integer.parseInt throws
    			// NumberFormatException.
    			sr1.setSort((Integer.parseInt(checklist[r][3])));
                sr1.setLink((checklist[r][2]));
                sr1.setMeta((checklist[r][5]));
                sr1.setDes(checklist[r][1]);
                sr1.setTitle((checklist[r][0]));
                // Add 0 tells BriefcaseBaseAdapter to hide the red dot on this row.
                sr1.setAdd(0);	
                }
    		results.add(sr1);  		
    		// A new object is created on every pass so that list entries never share one instance.
    		sr1 = new BriefcaseSearch();
    	}
    	
    	return results;
    }
	
	@Override
	public void onBackPressed(){
		finish();
	}
    ////////////////////////////////////////////////////////////
	/////////	This class downloads the given url PDF	////////
	////////////////////////////////////////////////////////////
    class downloadPDF4App extends AsyncTask<Context, Void, String>{

    	/**
    	 * Starts the download through the app's DownloadManager, using the outer url and filename
    	 * fields, and then busy-polls downloadComplete with no pause until it returns true. Any
    	 * exception is printed and swallowed, and the method always returns "success".
    	 */
    	@Override
    	protected String doInBackground(Context... params) {
    		try{
    			Context context = params[0];
    			DownloadManager dm = new DownloadManager();
    			dm.DownloadFromUrl(url,filename,context);   
    			do{
    				downloadCompleted = dm.downloadComplete();
    			} while (!downloadCompleted);
    										
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
    		return "success";
    	} 
    }
}
