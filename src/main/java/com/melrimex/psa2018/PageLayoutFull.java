/*
 * Shows one event page read from a local database: a scaled header logo, a title, an HTML body in
 * a WebView, an optional profile image and a list of linked speakers and documents. onCreate loads
 * the page rows for the pageID extra, then uses the columns of row 0 to size, show or hide and
 * wire each toolbar button. Among these is a toggle that adds the page to a personal schedule
 * database or removes it, and it can pass the times to the device calendar. GetSearchResults
 * builds the list. A document row opens PDFView, and a missing PDF is first fetched by
 * downloadPDF4App, which shares url, filename and downloadCompleted with the activity. A speaker
 * row opens PageLayoutFullSpeaker.
 */
package com.melrimex.psa2018;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PageLayoutFull extends Activity {
	
    /**
     * Set when a PDF row is tapped. The download task reads url and filename, so they must be
     * assigned before the task is executed.
     */
    File file;
    String url;
    String filename;
    Integer pageID;
    Integer parentID;
    /**
     * Always 0 in the code shown here.
     */
    Integer sponsorID; 
    Boolean test;
    /**
     * The download task writes this flag on a background thread, and volatile makes those writes
     * visible to other threads.
     */
    volatile Boolean downloadCompleted = false;
    Bundle extras;
    /**
     * Rows of the current page from getPageText. Row 0 is the page record, and its columns are
     * read by index throughout.
     */
    private String[][] info; 
    SharedPreferences settings;
    ProgressBar Progress;
	/**
	 * Static, so every instance of this activity shares one array, and each onCreate replaces it.
	 */
	private static String[] mListContent;
  
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    // Reads the stored theme before super.onCreate and setContentView, so that it applies to
	    // the window and to every view that is inflated later.
	    settings = getSharedPreferences("releaseInfo", Context.MODE_PRIVATE);
	    setTheme(settings.getInt("appTheme", R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse)); 
        
        super.onCreate(savedInstanceState);			
		    
		    
		    extras = getIntent().getExtras();
		    // Both IDs arrive as strings in the extras. A missing or non-numeric value makes
		    // Integer.parseInt throw NumberFormatException.
		    pageID = Integer.parseInt(extras.getString("pageID")); 
		    sponsorID = 0;
		    parentID = Integer.parseInt(extras.getString("parentID")); 
		    
     	    DataBaseHelperNEW db = new DataBaseHelperNEW(this, settings.getString("dataPath", ""));
	    	db.openDataBase();
	    	// The page rows are loaded before any view is built, because nearly every step below
	    	// reads columns of info[0].
	    	info = db.getPageText(pageID);
	    	db.close(); 
	    	
            // Copies column 0 of each row. Slots for rows whose column 0 is null stay null.
            mListContent = new String[info.length];
            
            for (int r = 0; r < info.length; r++) {
                if (info[r][0] != null) {
                    mListContent[r] = info[r][0];
                }
            } 
	    	
	    	setContentView(R.layout.pagetextlayout);
		    
		    Progress = (ProgressBar)findViewById(R.id.ProgressBar);
		    Progress.setVisibility(View.GONE);  
		    
		    ImageButton logoButton = (ImageButton) findViewById(R.id.logo);
		    
		    DisplayMetrics dm = getResources().getDisplayMetrics(); 
		    
		    logoButton.setImageDrawable(BitmapDrawable.createFromPath(settings.getString("dataPath", "")+ "topBarHome.png"));
		    // Scales the logo to the full screen width and keeps its aspect ratio. For example, a
		    // 1080 px screen and a 540×100 image give a factor of 2.0, so the logo becomes
		    // 1080×200.
		    float heightFactor = (float) dm.widthPixels / logoButton.getDrawable().getIntrinsicWidth();
		    logoButton.getLayoutParams().width = dm.widthPixels; 
		    logoButton.getLayoutParams().height = (int) (logoButton.getDrawable().getIntrinsicHeight() * heightFactor);
		    logoButton.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	Intent i = new Intent(PageLayoutFull.this, MainActivity.class);
		    	    // NEW_TASK together with CLEAR_TASK ends every activity in the task, so
		    	    // MainActivity is left alone and Back does not return here.
		    	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    	    startActivity(i);   
		        }
		     });
		    
		    RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
		    rl.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "bottomNavBarAlpha.png"));
		    // The bottom bar is 6% of the screen height, so a 1920 px screen gives (int) 115.2 =
		    // 115 px.
		    rl.getLayoutParams().height = (int) (dm.heightPixels*.06);
		    
    		//ensure top of scrollview at top
		    ScrollView mainScrollView = (ScrollView) findViewById(R.id.ScrollView01);		    
		    // Resets the scroll view to its top, both instantly and by a smooth scroll.
		    mainScrollView.fullScroll(ScrollView.FOCUS_UP);
		    mainScrollView.smoothScrollTo(0,0); 
    		
		    thumbButton = (ImageButton) findViewById(R.id.thumbButton);
		    // Each toolbar button is 10% by 7% of the screen width. At 1080 px that is 108 by
		    // (int) 75.6 = 75 px.
		    thumbButton.getLayoutParams().width = (int) (dm.widthPixels*0.1);
		    thumbButton.getLayoutParams().height = (int) (dm.widthPixels*0.07);
		    
		    feedbackButton = (ImageButton) findViewById(R.id.feedbackButton);
		    feedbackButton.getLayoutParams().width = (int) (dm.widthPixels*0.1);
		    feedbackButton.getLayoutParams().height = (int) (dm.widthPixels*0.07);
		    
		    kvButton = (ImageButton) findViewById(R.id.kvButton);
		    kvButton.getLayoutParams().width = (int) (dm.widthPixels*0.1);
		    kvButton.getLayoutParams().height = (int) (dm.widthPixels*0.07);
		    
		    questionButton = (ImageButton) findViewById(R.id.questionButton);
		    questionButton.getLayoutParams().width = (int) (dm.widthPixels*0.1);
		    questionButton.getLayoutParams().height = (int) (dm.widthPixels*0.07);
		    
		    wwwButton = (ImageButton) findViewById(R.id.wwwButton);
		    wwwButton.getLayoutParams().width = (int) (dm.widthPixels*0.1);
		    wwwButton.getLayoutParams().height = (int) (dm.widthPixels*0.07);
		    
		    ImageButton pdfButton = (ImageButton) findViewById(R.id.pdfButton);
		    pdfButton.setVisibility(View.GONE);
		    
		    ImageButton scanButton = (ImageButton) findViewById(R.id.scanButton);
		    scanButton.setVisibility(View.GONE);
		    
		    mapButton = (ImageButton) findViewById(R.id.mapButton);
		    mapButton.setVisibility(View.GONE);
		    
		    callButton = (ImageButton) findViewById(R.id.callButton);
		    callButton.setVisibility(View.GONE);
		    
		    agendaButton = (ImageButton) findViewById(R.id.agendaButton);
		    agendaButton.getLayoutParams().width = (int) (dm.widthPixels*0.1);
		    agendaButton.getLayoutParams().height = (int) (dm.widthPixels*0.07);
		    
		    agendaButtonOn = (ImageButton) findViewById(R.id.agendaButtonOn);
		    agendaButtonOn.getLayoutParams().width = (int) (dm.widthPixels*0.1);
		    agendaButtonOn.getLayoutParams().height = (int) (dm.widthPixels*0.07);
		    
            // If column 17 contains "page", both schedule buttons are hidden. Otherwise exactly
            // one of them stays visible: the "on" button when getAgenda already returns a saved
            // entry for this page, and the plain button when it does not.
            if(info[0][17].contains("page")) {
            	agendaButton.setVisibility(View.GONE);
            	agendaButtonOn.setVisibility(View.GONE); 
            } else {
            	
            	DataBaseHelperChecklist dbC = new DataBaseHelperChecklist(PageLayoutFull.this, settings.getString("dataPath", ""));
     	    	dbC.openDataBase();
     	    	
     	       	String privateAgenda[] = dbC.getAgenda(pageID);
         	    
         	    dbC.close();
         	     
         	    if(privateAgenda[0] != null) {
         	    	agendaButton.setVisibility(View.GONE);
         	    } else {
         	    	agendaButtonOn.setVisibility(View.GONE); 
         	    } 
            	
            }
            
            // Adds the page to the personal schedule. The click then swaps the two buttons so the
            // "on" state shows, and asks whether to open the device calendar as well.
            agendaButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
    		    	  		    	
                	DataBaseHelperChecklist dbC = new DataBaseHelperChecklist(PageLayoutFull.this, settings.getString("dataPath", ""));
	    	    	dbC.openDataBase();  

	    	    	String dateString = "";
	    	    	 	
	   				String inputPattern = "yyyy-MM-dd HH:mm:ss";
	   				String outputPattern = "dd MMM yyyy";
	   				// Reformats the column 14 timestamp with UK month names, so "2018-05-03
	   				// 10:15:00" becomes "03 May 2018". If parsing fails, the stack trace is
	   				// printed and dateString stays empty.
	   				SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.UK);
	   				SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.UK);
	   			  
	   				try {
	   					Date date = inputFormat.parse(info[0][14]);
	   					dateString = outputFormat.format(date);
	   				} catch (ParseException e) {
	   					e.printStackTrace();
	   				} catch (java.text.ParseException e) {
	   					e.printStackTrace();
	   				} 
	    	    	
	    	    	// substring(11,16) of a "yyyy-MM-dd HH:mm:ss" value keeps just "HH:mm", so
	    	    	// "2018-05-03 09:30:00" gives "09:30". The call passes the HH:mm of column 14,
	    	    	// then the HH:mm of column 13, the formatted date, the type "session", the
	    	    	// title, the full column 13, an empty string, column 15 and the eventID
	    	    	// preference (default 1).
	    	    	dbC.insertAgenda(pageID, info[0][14].substring(11,16).trim(), info[0][13].substring(11, 16).trim(), dateString, "session", info[0][3], info[0][13].trim(), "", info[0][15],settings.getInt("eventID", 1)); 

	      	      	AlertDialog.Builder alert = new AlertDialog.Builder( PageLayoutFull.this);
	    	    	alert.setTitle("My Schedule");
	    	    	alert.setIcon(R.drawable.icon); 
	    	    	alert.setMessage("This has been added to your app schedule. Would you like to also save it to your device calendar?");
	    	    	alert.setPositiveButton("YES",new DialogInterface.OnClickListener() {

		    			public void onClick(DialogInterface dialog, int whichButton) {
		    				// Column 13 is sent to the calendar as the start time and column 14 as
		    				// the end time. Both are parsed with the same pattern used elsewhere.
		    				Date start = null;
		    				Date end = null;
		    				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);

	    					String dtStart = info[0][13].trim();
	    					String edStart = info[0][14].trim();

		    				try { 
			    			    start = format.parse(dtStart);
			    			    end = format.parse(edStart);
			    			    
		    				} catch (Exception e) {
		    			        e.printStackTrace();
		    			    }
		    				 
		    			    // ACTION_EDIT with the calendar event MIME type opens the calendar's
		    			    // event editor. It is filled in from beginTime and endTime (epoch
		    			    // milliseconds), the page title and the app name.
		    			    Intent intent = new Intent(Intent.ACTION_EDIT);
		    			    intent.setType("vnd.android.cursor.item/event");
		    			    intent.putExtra("beginTime", start.getTime());
		    			    intent.putExtra("endTime", end.getTime());
		    			    intent.putExtra("title", info[0][3]);
		    			    intent.putExtra("description", getString(R.string.app_name));
		    			    startActivity(intent);
		    			     	    			
		    			}
		    		}); 

	    	    	alert.setNegativeButton("NO", 
	    	    			
	    	    			new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog, int whichButton) {   					
	    						
	    					}
	    					
	    	    			});
   
	    	    	alert.show();
	    	    	
	    	    	// The buttons swap as soon as the dialog is shown, so they are already swapped
	    	    	// before the user answers it.
	    	    	agendaButtonOn.setVisibility(View.VISIBLE);
	 	    		agendaButton.setVisibility(View.GONE); 
	 	    		
	 	    		dbC.close();
                }
            });
            
            // Removes the page from the personal schedule. The click shows a notice and swaps back
            // to the plain button.
            agendaButtonOn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
    		    	  		    	
                	DataBaseHelperChecklist dbC = new DataBaseHelperChecklist(PageLayoutFull.this, settings.getString("dataPath", ""));
	    	    	dbC.openDataBase(); 
                	
	    	    	dbC.deleteAgenda(pageID);

	      	      	AlertDialog.Builder alert = new AlertDialog.Builder(PageLayoutFull.this);
	    	    	alert.setTitle(settings.getString("Back", "Back"));
	    	    	alert.setIcon(R.drawable.icon); 
	    	    	alert.setMessage(settings.getString("Back", "Back"));
	    	    	alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {

		    			public void onClick(DialogInterface dialog, int whichButton) {
			    			
		    			}
		    		});  
	    	    	alert.show();
	    	    	
		 	    	agendaButton.setVisibility(View.VISIBLE);
		 	    	agendaButtonOn.setVisibility(View.GONE); 
	    	    	
	    	    	dbC.close();
                }
            });
		    
		    // Columns 11, 4, 8, 5 and 9 are numeric flags. A value of 0 hides the matching button,
		    // and any other number wires its click handler. A non-numeric value makes parseInt
		    // throw.
		    if(Integer.parseInt(info[0][11]) == 0){
		    	wwwButton.setVisibility(View.GONE);
		    } else {		    	
	    		wwwButton.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	Intent i = new Intent(PageLayoutFull.this, WebDisplay.class);
			        	i.putExtra("id", "twitter");
			        	// The external link comes straight from column 12 and opens in WebDisplay.
			        	i.putExtra("link", info[0][12]);
			        	startActivity(i); 
			        }
			    });
		    }
		    
		    if(Integer.parseInt(info[0][4]) == 0){
		    	thumbButton.setVisibility(View.GONE);
		    } else {		    	
		    	thumbButton.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	Intent i = new Intent(PageLayoutFull.this, NotesText.class);
			        	i.putExtra("pageID", pageID.toString());
			        	i.putExtra("edit", "no");
			        	i.putExtra("origin", "Main");
			        	i.putExtra("noteID", "0");
			        	startActivity(i); 
			        }
			    });
		    }
		    
		    if(Integer.parseInt(info[0][8]) == 0){
		    	kvButton.setVisibility(View.GONE);
		    } else {		    	
		    	kvButton.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	Intent i = new Intent(PageLayoutFull.this, WebDisplay.class);
			        	i.putExtra("id", "twitter");
			        	// Appends the page ID and the stored bcToken, or "none" when it is unset,
			        	// as query parameters to the base URL from column 18. This gives, for
			        	// example, base?pageID=42&userAPIKey=none.
			        	i.putExtra("link", info[0][18]+"?pageID="+pageID+"&userAPIKey="+settings.getString("bcToken", "none")); 
			        	startActivity(i); 
			        }
			    });
		    }
		      
		    if(Integer.parseInt(info[0][5]) == 0){
			    feedbackButton.setVisibility(View.GONE);
		    } else {		    	
		    	feedbackButton.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	Intent i = new Intent(PageLayoutFull.this, WebDisplay.class);
			        	i.putExtra("id", "twitter");
			        	i.putExtra("link", info[0][6]+"?pageID="+pageID+"&userAPIKey="+settings.getString("bcToken", "none")); 
			        	startActivity(i); 
			        }
			    });
		    }

		    if(Integer.parseInt(info[0][9]) == 0){
		    	questionButton.setVisibility(View.GONE); 
		    } else {		    	
		    	questionButton.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	// Opens the question form for this page. It passes a fixed introduction
			        	// text and "na" as the recipient.
			        	Intent i = new Intent(PageLayoutFull.this, SpeakerQuestion.class);
			        	i.putExtra("pageID", pageID.toString());
			        	i.putExtra("qTo", "na");
			        	i.putExtra("info", "If you have any particular question that you would like the speaker to answer during this session please let us know by filling in the form below:\n\n");
			        	startActivity(i);	
			        }
			    });
		    }
		    
		    TextView ti = (TextView) findViewById(R.id.titleInfo);
		    ti.setText(info[0][3]); 
		    ti.setTextSize(20);
		    
            // Screens wider than 1100 px get a 30 sp title instead of 20 sp, and an 18px body font
            // instead of 14px.
            if (dm.widthPixels > 1100) {
                ti.setTextSize(30);
            }
		    
	    	ti.setTextColor(Color.parseColor(settings.getString("mainColor", "#333333"))); 
		    
		    // Builds an HTML page with inline CSS that takes the text and background colours from
		    // the mainColor and altColor preferences, each with the default "#333333".
		    String htmlString = "<html><head><meta name='viewport' content='width=device-width' /><style>body{font-family: Helvetica, sans-serif; font-size:14px; color:"+settings.getString("mainColor", "#333333")+"; background-color:"+settings.getString("altColor", "#333333")+"; a:#333333}</style></head><body>";
            if (dm.widthPixels > 1100) {
            	htmlString = "<html><head><meta name='viewport' content='width=device-width' /><style>body{font-family: Helvetica, sans-serif; font-size:18px; color:"+settings.getString("mainColor", "#333333")+"; background-color:"+settings.getString("altColor", "#333333")+"; a:#333333}</style></head><body>";	
            }
            
            // For session pages, an italic line such as "03 May 2018 09:30 - 10:15" is placed
            // before the body in column 0, followed by the text of column 15. The date and start
            // time come from column 13 and the end time from column 14. On other pages, column 15
            // is shown in italics only when it is non-empty.
            if(info[0][17].contains("session")) {
            	
            	String dateString = "";
    	    	 	
   				String inputPattern = "yyyy-MM-dd HH:mm:ss";
   				String outputPattern = "dd MMM yyyy";
   				SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.UK);
   				SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.UK);
   			  
   				try {
   					Date date = inputFormat.parse(info[0][13]);
   					dateString = outputFormat.format(date);
   				} catch (ParseException e) {
   					e.printStackTrace();
   				} catch (java.text.ParseException e) {
   					e.printStackTrace();
   				} 
   			  
            	htmlString += "<i>"+dateString+" "+info[0][13].substring(11,16)+" - "+info[0][14].substring(11,16)+" "+info[0][15]+"</i></br></br>" + info[0][0];
            } else {
            
            	if(info[0][15].length() > 0) {
            		htmlString += "<i>"+info[0][15]+"</i></br></br>" + info[0][0];
            	} else { 	
            		htmlString += info[0][0];
            	}
            }
            
            htmlString += "</body></html>";
		    
    		WebView webview = (WebView) findViewById(R.id.webView);
    		
    		webview.getSettings().setJavaScriptEnabled(true);
    		webview.getSettings().setDomStorageEnabled(true);
    		webview.getSettings().setBuiltInZoomControls(true);
    		webview.getSettings().setSupportZoom(true);
    		
    		// A transparent WebView lets the layout background show through behind the HTML.
    		webview.setBackgroundColor(Color.TRANSPARENT);
    		// Loads the page from a string with an empty base URL and an empty history URL.
    		webview.loadDataWithBaseURL("", htmlString, "text/html", "UTF-8", ""); 

		    ImageButton imgB = (ImageButton) findViewById(R.id.profileImage);
		    // Column 19 is treated as a path only when it contains "/". "/uploads/" is removed and
		    // the rest is appended to dataPath, so "/uploads/x.jpg" loads dataPath + "x.jpg". The
		    // image is shown as a square 40% of the screen width.
		    if(info[0][19].contains("/")) {
				Drawable d = BitmapDrawable.createFromPath(settings.getString("dataPath", "")+ info[0][19].replace("/uploads/", ""));  
				   	imgB.setImageDrawable(d);
				   	imgB.getLayoutParams().height = (int) (dm.widthPixels*0.4);
				   	imgB.getLayoutParams().width = (int) (dm.widthPixels*0.4);
			} else {
				imgB.setVisibility(View.GONE);
			}
		    
			ArrayList<AP_ListingSearch> search = GetSearchResults();
			
			final ListView lv1 = (ListView) findViewById(android.R.id.list);
			
			// An empty list hides the ListView, but the adapter is still set below.
			if(search.isEmpty()){
				lv1.setVisibility(View.GONE);
			}
    	    
			lv1.setAdapter(new AP_ListingSearchAdapater(this, search)); 
			
			lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    	    	
                    AP_ListingSearch fullObject = (AP_ListingSearch) lv1.getItemAtPosition(position);
                    
                    // Header rows (origin 99) ignore taps. Document rows (origin 3) open a PDF or
                    // reset the "tweet" preference, and every other origin opens the speaker page
                    // for the row's sort ID.
                    if(fullObject.getOrigin() != 99){
                    	if(fullObject.getOrigin() == 3) {
                			
                			url = fullObject.getLink();
                			
                			if(url.contains(".pdf")) {              				
       		       		    	
                				// The file name is the part after the last '/', so "/docs/a.pdf"
                				// is cached as dataPath + "a.pdf". A cached file is opened without
                				// any download, a missing one once its download has ended.
                				filename = url.substring(url.lastIndexOf('/') + 1);
					 		    file = new File(settings.getString("dataPath", "") + filename);
                				final Intent i = new Intent(PageLayoutFull.this, PDFView.class);		    	
				    	        
				    	    	i.putExtra("url", url); 
				    	    	i.putExtra("abstractID",  fullObject.getSort());
					    	
					    		// With a missing file and a connection, the spinner is shown and
					    		// the viewer is started from onPostExecute once the download task
					    		// ends.
					    		if(!file.exists()) {
					    	    	ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
					    			
					    	    	if (cd.isConnectingToInternet()) {
					    		    	Progress.setVisibility(View.VISIBLE); 
			       		       		    new downloadPDF4App() {
			       		       		    	@Override
			       		       		    	protected void onPostExecute(String result) {
			       		       		    		Progress.setVisibility(View.GONE);
			       		       		    		startActivity(i);
			       		       		    	}
			       		       		    }.execute(PageLayoutFull.this);
			       		       		    // Returns so the viewer is started only by onPostExecute
			       		       		    // and not also by the call below.
			       		       		    return;
					    	    	} else {
					    				Toast toast = Toast.makeText(PageLayoutFull.this, "There is no internet connection, please try again later.",
					    				   		Toast.LENGTH_LONG);
					    				toast.show();
					    		    }	
					    		} else {
					    			// A file already in dataPath counts as complete, so no
					    			// download is started.
					    			downloadCompleted = true;
					    		}
				    	    	// Reached when the file already exists, and also after the
				    	    	// no-connection toast.
				    	    	startActivity(i);   	    	 
                		  
                			} else {
                				// Links to non-PDF documents only store 0 under "tweet" and open
                				// nothing.
                				SharedPreferences.Editor prefEditorurl = settings.edit();
	
                				prefEditorurl.putInt("tweet", 0);
	
                				prefEditorurl.commit(); 		

                			}
                		} else {
		                    Intent i = new Intent(PageLayoutFull.this, PageLayoutFullSpeaker.class);		    	
		                    i.putExtra("parentID", parentID.toString());
		                    i.putExtra("pageID",  fullObject.getSort().toString());
		                    i.putExtra("source", 1);
		                    i.putExtra("userSort", "lastName");      
		                    i.putExtra("side", "side");      
		    	            startActivity(i); 
                		}  	       		 
                    }
	    	    }
	    	});  
            
            Button backButton = (Button) findViewById(R.id.backButton);
            // The back button uses back.png from dataPath as its background and is 20% of the
            // screen width wide. Its label is the "Back" preference, which defaults to "Back".
            backButton.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath", "")+ "back.png"));
            backButton.getLayoutParams().width = (int) (dm.widthPixels*.2);
            backButton.setText(settings.getString("Back", "Back"));
            
            backButton.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	onBackPressed();	
		        }
		     });
		    
    	}  
    
    /**
     * Background task for a document download. It takes the Context as its only argument and reads
     * the outer url and filename fields. It polls downloadComplete() and copies each result into
     * the shared downloadCompleted field. Any exception is only printed, and "success" is returned
     * either way.
     */
    class downloadPDF4App extends AsyncTask<Context, Void, String> {
        

     
        /**
         * params[0] is the activity passed to execute. The download targets the outer url and
         * filename fields as they are when the task runs.
         */
        @Override
        protected String doInBackground(Context... params) {
     
                try {    
                        Context context = params[0];
                        DownloadManager dm = new DownloadManager();
                        dm.DownloadFromUrl(url, filename, context);
                        
                        // Each pass overwrites downloadCompleted with the manager's current
                        // answer. The loop exits on the first true, so the shared flag is true
                        // from then on.
                        do {
                        	downloadCompleted = dm.downloadComplete();
                        } while (downloadCompleted==false);
                                                
                } catch (Exception e) {
                	e.printStackTrace();
                }
              
                return "success";
        }
   
  } 
    
    /**
     * Assigned in onCreate. mapButton and callButton are always hidden there.
     */
    private ImageButton wwwButton;
    private ImageButton agendaButton;
    private ImageButton agendaButtonOn;
    private ImageButton questionButton;
    private ImageButton kvButton;
    private ImageButton mapButton;
    private ImageButton callButton;
    private ImageButton thumbButton;
    private ImageButton feedbackButton;
    
    /**
     * Returns true when any network entry of type WIFI or MOBILE (matched ignoring case) reports
     * isConnected.
     */
    private boolean haveNetworkConnection() {
	    boolean haveConnectedWifi = false;
	    boolean haveConnectedMobile = false;
	 
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	    for (NetworkInfo ni : netInfo) {
	        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	            if (ni.isConnected())
	                haveConnectedWifi = true;
	        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	            if (ni.isConnected())
	                haveConnectedMobile = true;
	    }
	    return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * Builds the list rows in a fixed order: the speaker group comes first, then the document
     * group. Each group has a header row only when it has at least one row with a non-null ID. For
     * example, two speakers and one document give five rows: header -3001, speaker, speaker,
     * header -3000, document.
     */
    private ArrayList<AP_ListingSearch> GetSearchResults(){
		ArrayList<AP_ListingSearch> results = new ArrayList<AP_ListingSearch>();
		AP_ListingSearch sr1 = new AP_ListingSearch();
		
		DataBaseHelperNEW db = new DataBaseHelperNEW(this, settings.getString("dataPath", ""));
    	db.openDataBase();
	 	// Speakers are filtered by the eventID preference, which defaults to 0 here, while
	 	// documents are looked up by pageID alone.
	 	String[][] speakerArray = db.getSpeakerIDs(pageID,settings.getInt("eventID", 0)); 
	 	String[][] abstractArray = db.getAbstractIDs(pageID); 
    	db.close(); 
		
    	int speakersHeader = 0;
    	int documentsHeader = 0;
    	
    	if (speakerArray != null){
			for (int r = 0; r < speakerArray.length; r++) {	
		        if (speakerArray[r][0] != null){
		        	// speakersHeader and documentsHeader act as flags, so each header is added once,
		        	// just before the first real row of its group.
		        	if(speakersHeader == 0){ 
		        		sr1.setSort(-3001);
			        	sr1.setLink("");
		        		sr1.setTitle("View speakers:");
			        	sr1.setDes("");
		        		sr1.setOrigin(99);
		        		results.add(sr1);
			    		// A new object is created after every add, so each list entry is a
			    		// separate instance and is not overwritten by the next row.
			    		sr1 = new AP_ListingSearch();
		        		speakersHeader = 1;  		
		        	}
		        	
		        	// The speaker ID in column 0 becomes the row's sort value. The click handler
		        	// later passes it as pageID to PageLayoutFullSpeaker.
		        	sr1.setSort(Integer.parseInt(speakerArray[r][0]));
	        		sr1.setTitle(speakerArray[r][1]);
		        	sr1.setDes("");
	        		sr1.setOrigin(1);
	        		sr1.setLink("none");
	        		results.add(sr1);
		    		sr1 = new AP_ListingSearch();
		        }
		    }
    	}
    	if (abstractArray != null){
			if (abstractArray.length > 0) {
				for (int r = 0; r < abstractArray.length; r++) {	
			        if (abstractArray[r][0] != null){
			        	if(documentsHeader == 0){ 		        
			        		sr1.setSort(-3000);
				        	sr1.setLink("");
			        		sr1.setTitle("View documents:");
			        		sr1.setDes("");
			        		sr1.setOrigin(99);
			        		results.add(sr1);
				    		sr1 = new AP_ListingSearch();
			        		documentsHeader = 1;  		
			        	}
			        	// Document rows take their ID from column 0, their title from column 1 and
			        	// their link from column 2. The link is later checked for ".pdf", and the
			        	// sort value is passed as abstractID.
			        	sr1.setSort(Integer.parseInt(abstractArray[r][0]));
		        		sr1.setTitle(abstractArray[r][1]);
		        		sr1.setOrigin(3);  
		        		sr1.setDes("");
		        		sr1.setLink(abstractArray[r][2]);  
		        		results.add(sr1);
			    		sr1 = new AP_ListingSearch();
			        }
			    }
			}
		} 

		return results;
	}
}
