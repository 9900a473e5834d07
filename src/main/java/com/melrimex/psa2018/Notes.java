/*
 * Lists the notes saved for the current event, reusing the briefcase layout with its unrelated
 * views hidden. onCreate reads the notes from DataBaseHelperChecklist once and keeps the raw rows
 * in a field. It builds one BriefcaseSearch row per note in the same order, so a tapped position
 * indexes both the adapter and the raw rows. A tap opens NotesText in edit mode with the note's id
 * and page id, then closes this list.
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
 * The user's notes for this event; a tap opens the note in NotesText, whose back returns here.
 */
public class Notes extends ListActivity {
	SharedPreferences settings;
	/**
	 * Kept as a field because the click listener reads the tapped note's ids from it by position.
	 * Column 0 is the note id, 1 the page id and 2 the text.
	 */
	String[][] notes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		settings = getSharedPreferences("releaseInfo", MODE_PRIVATE);
		setTheme(settings.getInt("appTheme", R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse));
		super.onCreate(savedInstanceState);
		// The briefcase layout is reused; its progress bar, info text, briefcase view and search
		// button play no part in the notes list and are hidden.
		setContentView(R.layout.briefcase);
		findViewById(R.id.ProgressBar).setVisibility(View.GONE);
		findViewById(R.id.infoTextOne).setVisibility(View.GONE);
		findViewById(R.id.viewBriefcase).setVisibility(View.GONE);
		findViewById(R.id.searchButton).setVisibility(View.GONE);
		DisplayMetrics dm = getResources().getDisplayMetrics();

		TextView header = (TextView)findViewById(R.id.HeadingLabel);
		header.setText("My Notes");
		header.setTextColor(Color.parseColor(settings.getString("mainColor", "#333333")));
		header.setTextSize(20);
		// Overrides the size of 20 with 30 on screens wider than 1100 pixels.
		if(dm.widthPixels>1100)
			header.setTextSize(30);

		DataBaseHelperChecklist db = new DataBaseHelperChecklist(this, settings.getString("dataPath", ""));
		db.openDataBase();
		notes = db.getNotes(settings.getInt("eventID", 1));
		db.close();
		ArrayList<BriefcaseSearch> results = new ArrayList<BriefcaseSearch>();
		for(int r=0; r<notes.length; r++){
			BriefcaseSearch sr1 = new BriefcaseSearch();
			// The note id goes into the sort field and the text becomes the title; a non-numeric
			// id throws NumberFormatException here.
			sr1.setSort(Integer.parseInt(notes[r][0]));
			sr1.setTitle(notes[r][2]);
			results.add(sr1);
		}
		setListAdapter(new BriefcaseBaseAdapter(this, results));
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				Intent intent = new Intent(Notes.this, NotesText.class);
				intent.putExtra("edit", "yes");
				// Reads the raw rows by the tapped position, which works because each note was
				// added to the adapter once, in array order.
				intent.putExtra("noteID", notes[i][0]);
				intent.putExtra("pageID", notes[i][1]);
				intent.putExtra("origin", "Notes");
				startActivity(intent);
				// Closing right after the start keeps this list off the back stack under the note,
				// and the next onCreate reads the notes again.
				finish();
			}
		});

		//TopBar
		ImageButton logoButton = (ImageButton)findViewById(R.id.logo);
		logoButton.setImageDrawable(BitmapDrawable.createFromPath(settings.getString("dataPath","")+"topBarHome.png"));
		// The logo is stretched to the screen width and its height is scaled by the same factor; a
		// 540×100 image on a 1080-pixel-wide screen becomes 1080×200.
		float dWH = (float)dm.widthPixels/logoButton.getDrawable().getIntrinsicWidth();
		logoButton.getLayoutParams().width = dm.widthPixels;
		logoButton.getLayoutParams().height = (int)(logoButton.getDrawable().getIntrinsicHeight()*dWH);
		logoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Notes.this, MainActivity.class);
				// Clearing the task leaves MainActivity as the only screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});

		//Bottom Bar
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl);
		rl.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath","")+"bottomNavBarAlpha.png"));
		// The bar is 6% of the screen height, so 2000 pixels gives 120.
		rl.getLayoutParams().height = (int)(dm.heightPixels*.06);
		Button backButton = (Button)findViewById(R.id.backButton);
		backButton.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath","")+"back.png"));
		// The back button takes 20% of the width, so 1080 pixels gives 216.
		backButton.getLayoutParams().width = (int)(dm.widthPixels*.2);
		backButton.setText(settings.getString("Back","Back"));
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
