/*
 * Lists the people of one user type for the current event and opens a person's page on tap.
 * onCreate reads the theme, colours, data path and event id from the "releaseInfo" preferences. It
 * hides the parts of the shared navigationfull layout that this list does not use, then loads the
 * people from DataBaseHelperNEW and closes it before building the rows. Each person becomes a
 * NavigationFullSearch row for NavigationFullAdapter. The top bar's logo and the bottom bar are
 * sized from the screen's pixel size.
 */
package com.melrimex.psa2018;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The people of one user type (the String extra "parentID"), ordered by the name field that
 * "userSort" names, in NavigationFull's rows; a tap opens the person's page.
 */
public class NavigationFullSpeaker extends ListActivity {
	/**
	 * Shared by onCreate and its listeners for the colours, data path and event id.
	 */
	SharedPreferences settings;
	String userType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView, because a theme only
		// reaches views that are inflated after it is set.
		settings = getSharedPreferences("releaseInfo", MODE_PRIVATE);
		setTheme(settings.getInt("appTheme", R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigationfull);
		// The navigationfull layout is shared with other lists, so its progress bar, banner, side
		// index and search button are hidden here.
		findViewById(R.id.ProgressBar).setVisibility(View.GONE);
		findViewById(R.id.bannerGraphics).setVisibility(View.GONE);
		findViewById(R.id.linear).setVisibility(View.GONE);
		findViewById(R.id.side_index).setVisibility(View.GONE);
		findViewById(R.id.searchButton).setVisibility(View.GONE);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Bundle b = getIntent().getExtras();
		// Kept as text so the tap handler can pass it on unchanged as "parentID", and parsed to an
		// int for the query below, where a non-numeric value throws NumberFormatException.
		userType = b.getString("parentID");

		TextView tv = (TextView)findViewById(R.id.titleInfo);
		tv.setText(b.getString("title"));
		tv.setTextColor(Color.parseColor(settings.getString("mainColor", "#333333")));
		// Screens wider than 1100 pixels get size 30 and the rest get 20, so a 1080-pixel-wide
		// phone gets 20.
		tv.setTextSize(dm.widthPixels > 1100 ? 30 : 20);
		TextView tvSub = (TextView)findViewById(R.id.subTitle);
		tvSub.setText(b.getString("subTitle"));
		tvSub.setTextColor(Color.parseColor(settings.getString("mainColor", "#333333")));
		if(tvSub.getText().length() == 0)
			tvSub.setVisibility(View.GONE);

		DataBaseHelperNEW db = new DataBaseHelperNEW(this, settings.getString("dataPath", ""));
		db.openDataBase();
		// Each returned row is read by position: 0 is the numeric user id, 1 and 2 are joined with
		// a space into the name, 3 is the position, 4 the company and 5 the image.
		String[][] people = db.getUsers(Integer.parseInt(userType), b.getString("userSort"), settings.getInt("eventID", 1));
		db.close();
		ArrayList<NavigationFullSearch> results = new ArrayList<NavigationFullSearch>();
		for(int r=0; r<people.length; r++){
			NavigationFullSearch sr1 = new NavigationFullSearch();
			sr1.setContactID(Integer.parseInt(people[r][0]));
			sr1.setName(people[r][1]+" "+people[r][2]);
			sr1.setPosition(people[r][3]);
			sr1.setCompany(people[r][4]);
			sr1.setImage(people[r][5]);
			sr1.setMenuType("user");
			sr1.setAgendaID(0);
			results.add(sr1);
		}
		setListAdapter(new NavigationFullAdapter(this, results));
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is looked up by its position in the list, so the id comes from the same
				// object the adapter drew.
				NavigationFullSearch person = (NavigationFullSearch)getListView().getItemAtPosition(position);
				Intent intent = new Intent(NavigationFullSpeaker.this, PageLayoutFullSpeaker.class);
				// The id is sent as a String because PageLayoutFullSpeaker reads "pageID" with
				// getStringExtra and parses it.
				intent.putExtra("pageID", person.getContactID().toString());
				intent.putExtra("parentID", userType);
				intent.putExtra("source", 1);
				startActivity(intent);
			}
		});

		ImageButton btnLogo = (ImageButton)findViewById(R.id.logo);
		btnLogo.setImageDrawable(BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "topBarHome.png"));
		// The scale is the screen width over the image's own width, and the height is multiplied
		// by it to keep the image's proportions. For example, a 540×100 image on a 1080-pixel-wide
		// screen gives a scale of 2 and a height of 200.
		float scale = (float)dm.widthPixels/btnLogo.getDrawable().getIntrinsicWidth();
		btnLogo.getLayoutParams().width = dm.widthPixels;
		btnLogo.getLayoutParams().height = (int)(btnLogo.getDrawable().getIntrinsicHeight()*scale);
		btnLogo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(NavigationFullSpeaker.this, MainActivity.class);
				// NEW_TASK together with CLEAR_TASK empties the task, so MainActivity starts as
				// its only screen and back leaves the app.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}
		});

		RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl);
		rl.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "bottomNavBarAlpha.png"));
		// The bottom bar is 6% of the screen height, so 1920 pixels gives 115 after the cast
		// truncates 115.2.
		rl.getLayoutParams().height = (int)(dm.heightPixels*0.06);
		Button buttonBack = (Button)findViewById(R.id.backButton);
		buttonBack.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "back.png"));
		// The back button is a fifth of the width, so a 1080-pixel-wide screen gives 216.
		buttonBack.getLayoutParams().width = (int)(dm.widthPixels*0.2);
		buttonBack.setText(settings.getString("Back", "Back"));
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
