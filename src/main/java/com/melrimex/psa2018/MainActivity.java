/*
 * Builds the event app's home screen from the "releaseInfo" preferences and a local database under
 * dataPath. onCreate plays a background image cycle, sizes the top logo, and builds one
 * HomeMenuItem per side-menu row, shown as a tile grid or as stacked buttons depending on the
 * "tiles" setting. Every tap goes through buttonAction, which picks a show method from the item's
 * type string; that method starts another activity with extras. The unread count is the number of
 * notification rows minus a stored "notCount" preference keyed by AppApiKey, and taps write it
 * back. Abstract PDFs are fetched by two chained AsyncTasks that share the url and filename
 * fields, and PDFView opens after the fetch.
 */
package com.melrimex.psa2018;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//This class shows the different menu item buttons.
public class MainActivity extends Activity {
	
	/**
	 * Preferences read everywhere for the theme, dataPath, eventID, AppApiKey, CMS_URL, bcToken
	 * and the seen-notification count.
	 */
	SharedPreferences settings;
	/**
	 * Shared helper that several methods open and close again; showAbstractListing and showWebView
	 * reopen whatever instance is held here rather than building their own.
	 */
	DataBaseHelperNEW db;
	DisplayMetrics dm;
	/**
	 * Parallel to sideMenu, so a grid position or button id is the index into both arrays.
	 */
	HomeMenuItem[] menuItems;
	/**
	 * Rows of string columns. Column 0 is the label, 1 the icon file under dataPath, 3 is tested
	 * for "Notification", 5 is the id passed to getInfoListing and 12 is the user sort.
	 */
	String[][] sideMenu;
	/**
	 * Assigned only while reading a side row whose column 3 contains "Notification"; if several
	 * rows match, the last one wins. buttonAction stores its length as the seen count.
	 */
	String[][] notification;
	ImageButton logoButton;
	String[] animationNames;
	AnimationDrawable splashAnimation;
	/**
	 * Number of info rows under the event's top-level "Notifications" menu item; the badges in the
	 * top bar compare it with the stored count.
	 */
	int notificationcount;
	/**
	 * Screen width divided by the logo's intrinsic width. For example, 1080 / 540 gives 2.0, so a
	 * 100px-high logo becomes 200px, and every top-bar button takes that height.
	 */
	float logoHeightFactor;
	int unreadCount;
	
	//For PDF download
	String url;
	/**
	 * Set by showAbstract and read by both download tasks on their background threads.
	 */
	String filename;
	File file;
	/**
	 * Written by the background polling loop in downloadPDF4App.
	 */
	volatile boolean downloadCompleted=false;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Settings are read before super.onCreate so that setTheme applies before the layout is
		// inflated.
		settings = getSharedPreferences("releaseInfo", MODE_PRIVATE);
		setTheme(settings.getInt("appTheme", R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse));
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		//Instantiate database
		db = new DataBaseHelperNEW(this, settings.getString("dataPath", ""));
		db.openDataBase();
		
		//Setup splash animation
		animationNames = db.getBackgroundImages(settings.getInt("eventID", 1));
		ImageView imgView = (ImageView)findViewById(R.id.splash_anim_view); 
		// Image names come from the database for the current event, and the "/uploads/" part is
		// stripped so each name maps to a file under dataPath. A null name leaves a null slot in
		// the array. Any exception leaves the splash view unchanged.
		if(animationNames.length > 0){
			try{
				Drawable[] animationDrawable = new Drawable[animationNames.length];
				for(int r=0; r<animationNames.length; r++){
					if(animationNames[r] != null){
						animationDrawable[r] = BitmapDrawable.createFromPath(settings.getString("dataPath", "") + animationNames[r].replace("/uploads/", ""));
					}
				}
				Animation ctd = new Animation(animationDrawable);
		        imgView.setImageDrawable(ctd);
		        ctd.startTransition(1000, 3000);
			} catch (Exception e){
				//do nothing
			}
		}
		sideMenu = db.getSideMenu(settings.getInt("eventID", 1), "Side");  
		// Looks up the id of the "Notifications" item at parent 0 for the event, then counts the
		// info rows under it.
		notificationcount = db.getInfoListing(db.getMenuItemID(settings.getInt("eventID", 1), 0, "Notifications"), settings.getInt("eventID", 1)).length;
		menuItems = new HomeMenuItem[sideMenu.length];	
		logoButton = (ImageButton)findViewById(R.id.logo);
		
		//Set logo
		dm = getResources().getDisplayMetrics();
		logoButton.setImageDrawable(BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "topBarAndroid.png"));
		// Stretches the logo to the full screen width and keeps its aspect ratio; the height on
		// the line after uses the same factor.
		logoHeightFactor = (float)dm.widthPixels / logoButton.getDrawable().getIntrinsicWidth();
		logoButton.getLayoutParams().width = dm.widthPixels;
		logoButton.getLayoutParams().height = (int)(logoButton.getDrawable().getIntrinsicHeight() * logoHeightFactor);
		
		//Add side menu
		for(int r=0; r<sideMenu.length; r++){
			// Columns 5, 11, 9, 6 and 7 must hold integers, or parseInt throws and onCreate fails.
			menuItems[r] = new HomeMenuItem(sideMenu[r][0], sideMenu[r][2], sideMenu[r][1], sideMenu[r][3], sideMenu[r][4], Integer.parseInt(sideMenu[r][5]),Integer.parseInt(sideMenu[r][11]),Integer.parseInt(sideMenu[r][9]),sideMenu[r][10],sideMenu[r][8],Integer.parseInt(sideMenu[r][6]),Integer.parseInt(sideMenu[r][7]));	
			if(sideMenu[r][3].contains("Notification")) {			
				notification = db.getInfoListing(Integer.parseInt(sideMenu[r][5]), settings.getInt("eventID", 1));
				// For example, 7 notification rows with a stored count of 4 give 3 unread, so the
				// item is flagged. A stored count equal to or above the row count leaves the item
				// unflagged.
				unreadCount = notification.length - settings.getInt("notCount" + settings.getString("AppApiKey", ""), 0);
				if(unreadCount > 0)
				{
					menuItems[r].setNotification(true);
				}
			}
		}			
		// Closed once all startup reads are done; later actions open the database again.
		db.close();
		
		//Configure social media icons
		addNotification();
		addSocialMedia();
		
		GridView gridView = (GridView) findViewById(R.id.gridview);
		LinearLayout llLayout = (LinearLayout) findViewById(R.id.linear);
		final ImageButton sideButtonHidden = (ImageButton)findViewById(R.id.sideButton);		
		// A value of 1 shows tiles in the grid and hides the side button template; any other value
		// builds one stacked button per row in the linear layout.
		if (settings.getInt("tiles", 0) == 1)
		{
			sideButtonHidden.setVisibility(View.GONE);
			HomeMenuItemAdapter menuItemAdapter = new HomeMenuItemAdapter(this, menuItems);
			// Each grid column is a quarter of the screen width.
			gridView.setColumnWidth(dm.widthPixels / 4);
			gridView.setAdapter(menuItemAdapter);
		
			gridView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(
					AdapterView<?> parent, View view, int position, long id
				) {
					// The adapter was built from menuItems, so the grid position indexes that
					// array directly.
					buttonAction(position);
					
				}
			});
		}
		else
		{
			gridView.setVisibility(View.GONE);
			dm  = getResources().getDisplayMetrics();
			sideButtonHidden.setImageDrawable(BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "slideButton.png"));
			
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Each button starts at a third of the screen width, with its height taken from the
			// slideButton image aspect. For example, a 1080px screen and a 300x100 image give 360
			// wide, a factor of 1.2 and 120 high.
			int width = size.x / 3;
			int height = 0;
			float fontsize = 12f;
			Drawable bgD = BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "slideButton.png");
			float factor = (float)width/bgD.getIntrinsicWidth();
			height = (int)(bgD.getIntrinsicHeight() * factor);
			// Screens wider than 1100px get a larger font in both size cases.
			if (dm.widthPixels > 1100) {
				fontsize = 15f;
			}
			
			// If the stacked buttons plus one more would be taller than the screen, each button is
			// set to one eleventh of the screen height and its width is taken from the image
			// aspect. For example, 1920/11 gives 174px high, and a 300x100 image then gives a
			// factor of 1.74 and a width of 522.
			if (sideMenu.length * height > dm.heightPixels-height) {
				height = dm.heightPixels / 11;
				factor = (float)height/bgD.getIntrinsicHeight();
				width = (int)(bgD.getIntrinsicWidth() * factor);
				fontsize = 11f;
				if (dm.widthPixels > 1100) {
					fontsize = 14f;
				}
			}

			// Icons are square at an eleventh of the screen width, for example 98px on a 1080px
			// screen.
			int iconSize = size.x / 11;
			for (int i = 0; i <= sideMenu.length-1; i++) {
				Button btn = new Button(this);
				btn.setMinWidth(0);
				btn.setMinimumWidth(0);
				btn.setMinHeight(0);
				btn.setMinimumHeight(0);
				btn.setPadding(0, 0, 20, 0);
				// The row index becomes the button id, and the click handler captures it to index
				// menuItems.
				btn.setId(i);
				final int id_ = btn.getId();
				Drawable bg2 = BitmapDrawable.createFromPath(settings.getString("dataPath", "") + sideMenu[i][1]);
				// Every button uses the same bgD instance as its background, while bg2 is the
				// row's own icon.
				btn.setBackground(bgD);

				// The layout params object is taken from the hidden template button and set to the
				// computed size. Every button gets that one object, which works because all
				// buttons share the same size.
				ViewGroup.LayoutParams btnParams = sideButtonHidden.getLayoutParams();
				btnParams.width = width;
				btnParams.height = height;
				btn.setLayoutParams(btnParams);
				btn.setTextColor(Color.WHITE);
				// Clearing the transformation drops the default all-caps display, so labels show
				// as stored.
				btn.setTransformationMethod(null);
				btn.setTextSize(fontsize);
				btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				// setCompoundDrawables draws using the drawable's own bounds, so the icon needs
				// bounds set before it is attached.
				bg2.setBounds(0, 0, iconSize, iconSize);
				btn.setCompoundDrawables(bg2, null, null, null);
				btn.setText(sideMenu[i][0]);
				llLayout.addView(btn,btnParams);
				llLayout.setPadding(0, 0, 0, 0);
				btn.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						buttonAction(id_);	
									
					}
				});							
			}
		}
		
		Button buttonLeft = (Button)findViewById(R.id.leftMenuButton);
		// Both bottom buttons are hidden but still wired; ids 46 and 49 are the two parents that
		// showParentListing tags as "bottom".
		buttonLeft.setVisibility(View.GONE);
		buttonLeft.setTransformationMethod(null);	
		buttonLeft.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showParentListing(46,0);
			}
		});
		
		Button buttonRight = (Button)findViewById(R.id.rightMenuButton);
		buttonRight.setVisibility(View.GONE);
		buttonRight.setTransformationMethod(null);	
		buttonRight.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showParentListing(49,0);
			}
		});
		
	}
	
	private void buttonAction(Integer position)
	{	
		// If the item is flagged, the flag is cleared and the current notification row count is
		// saved as seen. The flag is only set right after notification is assigned, so that array
		// is present here.
		HomeMenuItem menuItem = this.menuItems[position];
		if(menuItem.getNotification())
		{
			menuItem.toggleNotification();
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt("notCount"+settings.getString("AppApiKey", ""), notification.length);
			prefEditor.commit();
		}
		// Types are compared case-insensitively, in order. Types that match no branch, and the
		// meetings, whats-on, businesscard, location and table branches, open nothing.
		if (menuItem.getMenuItemType().equalsIgnoreCase("parent"))
		{
			showParentListing(menuItem.getMenuItemID(),0);
		}
		else if (menuItem.getMenuItemType().equalsIgnoreCase("list-chat-users"))
		{
			showChatUsers(menuItem.getMenuItemID());
		}
		else if (menuItem.getMenuItemType().equalsIgnoreCase("notes"))
		{
			showNotes();
		}
		else if (menuItem.getMenuItemType().equalsIgnoreCase("list-documents"))
		{
			showAbstractListing(menuItem.getMenuItemID(), menuItem.getItemName(), menuItem.getItemSubTitle(), menuItem.getAbstractType());
		}
		else if (menuItem.getMenuItemType().equalsIgnoreCase("agenda"))
		{
			// The checks run in order, so an id containing both "Feedback" and "Vote" gets type 2.
			// An id matching none gets 4.
			if (menuItem.getAppButtonID().contains("Feedback"))
				showAgenda(2);
			else if (menuItem.getAppButtonID().contains("Vote"))
				showAgenda(1);
			else if (menuItem.getAppButtonID().contains("SpeakerQ"))
				showAgenda(3);
			else
				showAgenda(4);
		}
		else if (menuItem.getMenuItemType().equalsIgnoreCase("user"))
		{
			showUser(String.valueOf(menuItem.getUserID()));
		}
		else if (menuItem.getMenuItemType().equalsIgnoreCase("external"))
		{
			showWebView(menuItem.getMenuItemID());
		}
		else if (menuItem.getMenuItemType().equalsIgnoreCase("abstract"))
		{
			showAbstract(menuItem.getMenuItemID());
		}
		else if (menuItem.getMenuItemType().equalsIgnoreCase("internal-feedback"))
		{
			showWebView(menuItem.getMenuItemID());
		}
		else if (menuItem.getMenuItemType().equalsIgnoreCase("tweetWall"))
		{
			showWebView(menuItem.getMenuItemID());
		}
		else if (menuItem.getMenuItemType().equalsIgnoreCase("questionWall"))
		{
			showWebView(menuItem.getMenuItemID());
		}
		else if (menuItem.getMenuItemType().equalsIgnoreCase("list-users"))
		{
			// The item's user type is passed as the parent id, and column 12 of the same row is
			// passed as the sort.
			showUserListing(menuItem.getUserType(), 1, menuItem.getMenuItemID(), sideMenu[position][12]);
		}
		else if (menuItem.getMenuItemType().equalsIgnoreCase("meetings") || menuItem.getMenuItemType().equalsIgnoreCase("whats-on") || menuItem.getMenuItemType().equalsIgnoreCase("businesscard"))
		{
			//do nothing;
		}
		else if (menuItem.getMenuItemType().equalsIgnoreCase("page"))
		{
			showPage(String.valueOf(menuItem.getPageID()), menuItem.getReuseIdentifier());
		}
		else if (menuItem.getMenuItemType().equalsIgnoreCase("map"))
		{
			showMap(menuItem.getMapID());
		}
		else if (menuItem.getMenuItemType().equalsIgnoreCase("location"))
		{
		}
		else if (menuItem.getMenuItemType().equalsIgnoreCase("table"))
		{
		}
		else if (menuItem.getMenuItemType().equalsIgnoreCase("meetings"))
		{
		}
	}
	
	private void showParentListing(int parentID, int searchFlag) {
	
		Intent intent = new Intent(this, NavigationFull.class);
		intent.putExtra("parentID", parentID);
		intent.putExtra("search", searchFlag);
		// Only parents 46 and 49, the bottom buttons' targets, are tagged "bottom"; every other id
		// is "side".
		if (parentID == 46 || parentID == 49) {
			intent.putExtra("side", "bottom");
		} else {
			intent.putExtra("side", "side");
		}
		intent.putExtra("searchString","");
		startActivity(intent);		
	}
	
	private void showUserListing(int parentID, int searchFlag, int menuItemID, String userSort)
	{
		Intent intent = new Intent(this, NavigationFullSpeaker.class);
		intent.putExtra("parentID",String.valueOf(parentID));
		intent.putExtra("search", searchFlag);
		intent.putExtra("searchString","");
		intent.putExtra("side","side");
		// Replaces the shared field with a fresh instance, reads fields 0 and 1 as title and
		// subtitle, and closes it before starting the activity.
		db = new DataBaseHelperNEW(this, settings.getString("dataPath", ""));
		db.openDataBase();
		intent.putExtra("title",db.getMenuItemFields(menuItemID)[0]);
		intent.putExtra("subTitle",db.getMenuItemFields(menuItemID)[1]);
		intent.putExtra("userSort", userSort);
		db.close();
		startActivity(intent);	
	}
	
	private void showUser(String userID) {


		Intent intent = new Intent(this, PageLayoutFullSpeaker.class);
		intent.putExtra("parentID", "0");
		intent.putExtra("pageID", userID);
		intent.putExtra("source", 1);
		startActivity(intent);	
	}
	
	private void showChatUsers(int parentID) {
	}
	
	private void showAbstractListing(int parentID,  String itemName, String itemSubTitle, String abstractType) {
		db.openDataBase();
		Intent intent;
		// A parent with at least one info row opens DocumentSearch; one with none opens Briefcase.
		// Both get the same extras, including field 4 as the info title.
		if(db.getInfoListing(parentID, settings.getInt("eventID", 1)).length>0)
		{
			intent = new Intent(this, DocumentSearch.class);
		}
		else
		{
			intent = new Intent(this, Briefcase.class);
		}			
		intent.putExtra("id", "all");
		intent.putExtra("info","");
		intent.putExtra("title",itemName);
		intent.putExtra("infoTitle", db.getMenuItemFields(parentID)[4]);
		intent.putExtra("subTitle", itemSubTitle);
		intent.putExtra("orig", abstractType);
		intent.putExtra("parentID", parentID);

		startActivity(intent);
		// startActivity only queues the launch, so closing afterwards does not affect the extras
		// already copied into the intent.
		db.close();
	}
	
	private void showPage(String pageID, String reuseIdentifier) {
		// "Chat" pages open as a CMS web page with the user's token; any other identifier opens
		// the native page layout.
		if (reuseIdentifier.equalsIgnoreCase("Chat")) {
			Intent intent = new Intent(this, WebDisplay.class);
			String url = settings.getString("CMS_URL", "") + "/questions/page/"+pageID+"?userAPIKey="+settings.getString("bcToken", "");    
			intent.putExtra("link",url);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, PageLayoutFull.class);
			intent.putExtra("parentID", "0");
			intent.putExtra("pageID", pageID);
			intent.putExtra("source", 1);
			startActivity(intent);	
		}
	}
	
	private void showNotes() {
	
		Intent intent = new Intent(this, Notes.class);
		startActivity(intent);
	}
	
	private void showMap(Integer mapID) {
		
		Intent intent = new Intent(this, GoogleMapDisplay.class);
		intent.putExtra("mapID", mapID);
		startActivity(intent);
	}
	
	private void showAgenda(Integer type) {
	
	
		Intent intent = new Intent(this, MyAgendaListing.class);
		intent.putExtra("level", 1);
		intent.putExtra("type", type);	
		startActivity(intent);
	}
	
	private void showWebView(int parentID) {
		
		
		Intent intent = new Intent(this, WebDisplay.class);
		
		db.openDataBase();
		
		// The fields are checked in order: 7 builds a Twitter feed link, 8 a question wall
		// filtered by event, 5 a feedback view, and otherwise field 2 is used as a raw link. For
		// example, [7]="0" and [8]="12" give /questions/wall/12?filterEvent=... Each checked field
		// must parse as an integer.
		if (Integer.parseInt(db.getMenuItemFields(parentID)[7]) > 0) 
		{
			intent.putExtra("link",settings.getString("CMS_URL", "none")+"/twitter/feed/"+db.getMenuItemFields(parentID)[7]+"?userAPIKey="+settings.getString("bcToken", "none"));
		} 
		else if (Integer.parseInt(db.getMenuItemFields(parentID)[8]) > 0) 
		{
			intent.putExtra("link",settings.getString("CMS_URL", "none")+"/questions/wall/"+db.getMenuItemFields(parentID)[8]+"?filterEvent="+settings.getInt("eventID", 1)+"&userAPIKey="+settings.getString("bcToken", "none"));
		} 
		else if (Integer.parseInt(db.getMenuItemFields(parentID)[5]) > 0) 
		{
			intent.putExtra("link",settings.getString("CMS_URL", "none")+"/feedback/view/"+db.getMenuItemFields(parentID)[5]+"?userAPIKey="+settings.getString("bcToken", "none"));
		} 
		else 
		{
			intent.putExtra("link", db.getMenuItemFields(parentID)[2]);
		}
		db.close();  
		startActivity(intent);
	}
	
	private void showAbstract(int parentID) {
		
		// A local helper shadows the field, so the shared db is left untouched.
		DataBaseHelperNEW db = new DataBaseHelperNEW(this, settings.getString("dataPath", ""));
		db.openDataBase();
		
		final Intent intent = new Intent(this, PDFView.class);
		
		// Field 3 is the abstract id used to look up the URL.
		url=db.getAbstractURL(Integer.parseInt(db.getMenuItemFields(parentID)[3]));
		intent.putExtra("url", url);
		intent.putExtra("abstractID", Integer.parseInt(db.getMenuItemFields(parentID)[3]));
		db.close();
		// Takes the text after the last '/'. For example, ".../docs/a.pdf" gives "a.pdf", and a
		// URL with no slash gives the whole string, since -1 + 1 is 0.
		filename = url.substring(url.lastIndexOf('/')+1);
		
		file = new File(settings.getString("dataPath", "") + filename);
		
		// The download only starts when the file is not already under dataPath, and PDFView opens
		// once it has ended. A stored copy is opened without a network check.
		if(!file.exists())
		{
			ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
			boolean isInternetPresent = cd.isConnectingToInternet();		
			if (isInternetPresent){
				// The override calls super first, which starts the email copy task, and then opens
				// PDFView. The return stops the immediate launch below; with no connection a toast
				// is shown and PDFView still opens.
				new downloadPDF4App() {
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						startActivity(intent);
					}
				}.execute(this);
				return;
			}
			else{
				Toast.makeText(this, "There is no internet connection, please try again later.", Toast.LENGTH_LONG).show();
			}
		}
		
		startActivity(intent);
	}

	

	/**
	 * Sets up the text badge button and the Facebook, Twitter, Instagram and info buttons. Widths
	 * are 0.2, 0.1, 0.1, 0.1 and 0.5 of the screen width, and each takes the scaled logo height.
	 */
	private void addSocialMedia() {
		//Instantiate notification button
		Button notButton = (Button)findViewById(R.id.notificationButton);
		notButton.getLayoutParams().width = (int)(dm.widthPixels * 0.2);
		notButton.getLayoutParams().height = (int)(logoButton.getDrawable().getIntrinsicHeight() * logoHeightFactor);
		// The badge shows the unread count and is blank when the difference is zero or negative.
		if((notificationcount - settings.getInt("notCount"+settings.getString("AppApiKey", ""), 0))>0)
		{
			notButton.setText(String.valueOf(notificationcount - settings.getInt("notCount"+settings.getString("AppApiKey", ""), 0)));
		}
		else
		{
			notButton.setText("");
		}
		// A tap opens notification parent 15 and marks every current notification as seen, but
		// leaves the badge text unchanged until the screen is rebuilt.
		notButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showParentListing(15,0);	
				SharedPreferences.Editor prefEditor = settings.edit();
				prefEditor.putInt("keypad", 0);
				prefEditor.putInt("notCount"+settings.getString("AppApiKey", ""), notificationcount);
				prefEditor.commit();
			}
		});
		//Instantiate Facebook button
		ImageButton facebookButton = (ImageButton)findViewById(R.id.facebookButton);
		facebookButton.getLayoutParams().width = (int)(dm.widthPixels * 0.1);
		facebookButton.getLayoutParams().height = (int)(logoButton.getDrawable().getIntrinsicHeight() * logoHeightFactor);
		facebookButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Fixed menu item ids 23, 22 and 21 are passed to showWebView, which builds each
				// link from that item's fields.
				showWebView(23);	
			}
		});
		
		//Instantiate Twitter button
		ImageButton twitterButton = (ImageButton)findViewById(R.id.twitterButton);
		twitterButton.getLayoutParams().width = (int)(dm.widthPixels * 0.1);
		twitterButton.getLayoutParams().height = (int)(logoButton.getDrawable().getIntrinsicHeight() * logoHeightFactor);
		twitterButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showWebView(22);	
			}
		});
		
		//Instantiate Instagram button
		ImageButton instaButton = (ImageButton)findViewById(R.id.instaButton);
		instaButton.getLayoutParams().width = (int)(dm.widthPixels * 0.1);
		instaButton.getLayoutParams().height = (int)(logoButton.getDrawable().getIntrinsicHeight() * logoHeightFactor);
		instaButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showWebView(21);	
			}
		});
		
		//Instantiate info button
		ImageButton infoButton = (ImageButton)findViewById(R.id.infoButton);
		infoButton.getLayoutParams().width = (int)(dm.widthPixels * 0.5);
		infoButton.getLayoutParams().height = (int)(logoButton.getDrawable().getIntrinsicHeight() * logoHeightFactor);
		infoButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, Info.class);
				startActivity(intent);		
			}
		});
	}
	
	/**
	 * Controls three top-bar views that share one cell size: a plain web button, a highlighted
	 * button that shows the unread count, and a background image behind it. With unread items the
	 * highlighted pair shows and the plain button hides; a tap on the highlight records the count,
	 * opens the Notifications listing and swaps back to the plain button.
	 */
	private void addNotification() {
		ImageButton webButton = (ImageButton)findViewById(R.id.webButton);
		webButton.getLayoutParams().width = (int)(dm.widthPixels * 0.1);
		webButton.getLayoutParams().height = (int)(logoButton.getDrawable().getIntrinsicHeight() * logoHeightFactor);
		final Button webHLButton = (Button)findViewById(R.id.webButtonHL);
		webHLButton.getLayoutParams().width = (int)(dm.widthPixels * 0.1);
		webHLButton.getLayoutParams().height = (int)(logoButton.getDrawable().getIntrinsicHeight() * logoHeightFactor);
		final ImageButton webBGButton = (ImageButton)findViewById(R.id.webButtonBG);
		webBGButton.getLayoutParams().width = (int)(dm.widthPixels * 0.1);
		webBGButton.getLayoutParams().height = (int)(logoButton.getDrawable().getIntrinsicHeight() * logoHeightFactor);
		if((notificationcount - settings.getInt("notCount"+settings.getString("AppApiKey", ""), 0))>0)
		{
			webHLButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SharedPreferences.Editor prefEditor = settings.edit();
					prefEditor.putInt("keypad", 0);
					prefEditor.putInt("notCount"+settings.getString("AppApiKey", ""),notificationcount );
					prefEditor.commit();
					// A new helper is opened only to look up the Notifications item id and is
					// closed right after the listing is started.
					db = new DataBaseHelperNEW(MainActivity.this, settings.getString("dataPath", ""));							
					db.openDataBase();
					showParentListing(db.getMenuItemID(settings.getInt("eventID", 1), 0, "Notifications"), 0);	
					db.close();
					webHLButton.setVisibility(View.GONE);
					webBGButton.setVisibility(View.GONE);
					webButton.setVisibility(View.VISIBLE);
				}
			});
			webHLButton.setText(String.valueOf(notificationcount - settings.getInt("notCount"+settings.getString("AppApiKey", ""), 0)));
		}
		else
		{
			webHLButton.setVisibility(View.GONE);
			webBGButton.setVisibility(View.GONE);
		}
		// The braced block after this if runs in every case, so the plain button always gets its
		// listener, even while it is hidden.
		if((notificationcount - settings.getInt("notCount"+settings.getString("AppApiKey", ""), 0))>0)
		{
			webButton.setVisibility(View.GONE);
		}
		{
			webButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SharedPreferences.Editor prefEditor = settings.edit();
					prefEditor.putInt("keypad", 0);
					prefEditor.commit();
					db = new DataBaseHelperNEW(MainActivity.this, settings.getString("dataPath", ""));							
					db.openDataBase();
					showParentListing(db.getMenuItemID(settings.getInt("eventID", 1), 0, "Notifications"), 0);	
					db.close();	
				}
			});
		}
	}
	/**
	 * Saves a second copy of the PDF to a "pdfInsight2" folder in external storage, using the
	 * shared url and filename. mkdir's result is not checked, so an existing folder is reused.
	 */
	class downloadPDF4Email extends AsyncTask<Context, Void , String>  {



		protected String doInBackground(Context... params) {		
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			File folder = new File(extStorageDirectory, "pdfInsight2");
			folder.mkdir();
			File filePDF = new File(folder, filename);
			try {

				// The file is fetched only when it is not yet in the folder, and a failed fetch
				// leaves none behind. The read loop copies 1024-byte chunks until read returns -1
				// at end of stream.
				if(filePDF.exists() == false){
					filePDF.createNewFile();
					FileOutputStream f = new FileOutputStream(filePDF);
					URL u = new URL(url);
					HttpURLConnection c = (HttpURLConnection) u.openConnection();
					c.setRequestMethod("GET");
					c.connect();
					c.getResponseCode();
					InputStream in = c.getInputStream();
					final byte[] buffer = new byte[1024];
					int len1 = 0;
					// Copies up to 1024 bytes per read until read returns a count of zero or less.
					while ((len1 = in.read(buffer)) > 0) {
						f.write(buffer,0, len1);
					}
					f.close();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				// Deleting the partial file lets the existence check above fetch it again on a
				// later run.
				filePDF.delete();
			}
			// Returns "success" whether or not the fetch worked.
			return "success";
		}  
	}
	/**
	 * Runs the DownloadManager fetch on a background thread. The local dm shadows the activity's
	 * DisplayMetrics field.
	 */
	class downloadPDF4App extends AsyncTask<Context, Void , String>  {
		protected String doInBackground(Context... params) {					
			try {
				Context context = params[0];
				DownloadManager dm = new DownloadManager();		
				dm.DownloadFromUrl(url, filename, context);
				// Polls downloadComplete with no pause until it returns true; an exception ends
				// the loop and still returns "success".
				do {
					downloadCompleted = dm.downloadComplete();
				}
				while(downloadCompleted == false);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return "success";
		}  

		/**
		 * Chains the external-storage copy after the app download; the override in showAbstract
		 * reaches this through super.
		 */
		protected void onPostExecute(String result) {
			new downloadPDF4Email().execute(MainActivity.this);
		}
	}

}
