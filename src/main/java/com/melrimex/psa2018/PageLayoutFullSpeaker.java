/*
 * Builds a person's page from two DataBaseHelperNEW queries, the user row and the sessions they
 * speak at, both read before the helper is closed. The name goes in the title, and the position,
 * company and biography go in an HTML page for the WebView. A photo is shown only when the image
 * field holds a path. The sessions fill a list headed by one label row, and a tap on a session
 * opens PageLayoutFull. The top and bottom bars are sized from the screen as on the other screens.
 */
package com.melrimex.psa2018;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One person's page (the String extra "pageID" is the user id): name, position and company,
 * biography, photo, and the sessions they speak at; a session tap opens its page.
 */
public class PageLayoutFullSpeaker extends Activity {
	SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		settings = getSharedPreferences("releaseInfo", MODE_PRIVATE);
		// The theme must be set before super.onCreate and setContentView so the inflated views use
		// it.
		setTheme(settings.getInt("appTheme", R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pagetextlayout);
		findViewById(R.id.ProgressBar).setVisibility(View.GONE);
		findViewById(R.id.buttonBar).setVisibility(View.GONE);
		DisplayMetrics dm = getResources().getDisplayMetrics();

		DataBaseHelperNEW db = new DataBaseHelperNEW(this, settings.getString("dataPath", ""));
		db.openDataBase();
		// The id must arrive as a String extra holding an integer, as NavigationFullSpeaker sends
		// it.
		int userID = Integer.parseInt(getIntent().getStringExtra("pageID"));
		// The user row is read by position: 1 and 2 are the name parts, 3 the position, 4 the
		// company, 5 the biography (inserted as HTML), and 6 the image path.
		String[] user = db.getUser(userID);
		String[][] sessions = db.getSpeakerPages(userID);
		db.close();

		TextView ti = (TextView)findViewById(R.id.titleInfo);
		ti.setText(user[1]+" "+user[2]);
		// Size 30 on screens wider than 1100 pixels and 20 otherwise.
		ti.setTextSize(dm.widthPixels > 1100 ? 30 : 20);
		ti.setTextColor(Color.parseColor(settings.getString("mainColor", "#333333")));

		WebView webview = (WebView)findViewById(R.id.webView);
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.loadDataWithBaseURL("", "<html><body style='font-family: Helvetica, sans-serif; color:"+settings.getString("mainColor", "#333333")
				+"'><i>"+user[3]+"</br>"+user[4]+"</i></br></br>"+user[5]+"</body></html>", "text/html", "UTF-8", "");

		ImageButton imgB = (ImageButton)findViewById(R.id.profileImage);
		// A value containing "/" is taken as a path. "/uploads/" is removed and the rest is looked
		// up in the data folder, so "/uploads/ada.jpg" loads dataPath + "ada.jpg".
		if(user[6].contains("/")){
			imgB.setImageDrawable(BitmapDrawable.createFromPath(settings.getString("dataPath", "")+user[6].replace("/uploads/", "")));
			// The photo is a square 40% of the screen width, so 432 pixels on a 1080-pixel-wide
			// screen.
			imgB.getLayoutParams().height = (int)(dm.widthPixels*0.4);
			imgB.getLayoutParams().width = (int)(dm.widthPixels*0.4);
		} else {
			imgB.setVisibility(View.GONE);
		}

		ArrayList<AP_ListingSearch> results = new ArrayList<AP_ListingSearch>();
		for(int r=0; r<sessions.length; r++){
			AP_ListingSearch sr1 = new AP_ListingSearch();
			// Before the first session only, a "Sessions:" label row with origin 99 and sort -3000
			// is added; with no sessions there is no label.
			if(r == 0){
				sr1.setSort(-3000);
				sr1.setTitle("Sessions:");
				sr1.setOrigin(99);
				results.add(sr1);
				sr1 = new AP_ListingSearch();
			}
			// The session's page id goes in the sort field, which the tap handler sends on as
			// "pageID"; column 1 is the title.
			sr1.setSort(Integer.parseInt(sessions[r][0]));
			sr1.setTitle(sessions[r][1]);
			sr1.setOrigin(2);
			results.add(sr1);
		}
		final ListView lv1 = (ListView)findViewById(android.R.id.list);
		// A person with no sessions has an empty list, which is hidden.
		if(results.isEmpty())
			lv1.setVisibility(View.GONE);
		lv1.setAdapter(new AP_ListingSearchSpeakerAdapater(this, results));
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				AP_ListingSearch session = (AP_ListingSearch)lv1.getItemAtPosition(position);
				// Taps on the origin-99 label row are ignored; only the session rows open a page.
				if(session.getOrigin() != 99){
					Intent i = new Intent(PageLayoutFullSpeaker.this, PageLayoutFull.class);
					i.putExtra("parentID", "0");
					i.putExtra("pageID", session.getSort().toString());
					i.putExtra("source", 1);
					startActivity(i);
				}
			}
		});

		ImageButton logoButton = (ImageButton)findViewById(R.id.logo);
		logoButton.setImageDrawable(BitmapDrawable.createFromPath(settings.getString("dataPath", "")+"topBarHome.png"));
		// The logo's height is scaled by the same width factor, keeping its proportions: 540×100
		// on 1080 pixels becomes 1080×200.
		float heightFactor = (float)dm.widthPixels/logoButton.getDrawable().getIntrinsicWidth();
		logoButton.getLayoutParams().width = dm.widthPixels;
		logoButton.getLayoutParams().height = (int)(logoButton.getDrawable().getIntrinsicHeight()*heightFactor);
		logoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(PageLayoutFullSpeaker.this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}
		});

		RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl);
		rl.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath", "")+"bottomNavBarAlpha.png"));
		// The bar is 6% of the screen height and the back button below takes a fifth of the width.
		rl.getLayoutParams().height = (int)(dm.heightPixels*.06);
		Button backButton = (Button)findViewById(R.id.backButton);
		backButton.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath", "")+"back.png"));
		backButton.getLayoutParams().width = (int)(dm.widthPixels*.2);
		backButton.setText(settings.getString("Back", "Back"));
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
