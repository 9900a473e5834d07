/*
 * Builds an HTML page from the current event's name, dates and information and hands it to the
 * offline view through intent extras.
 */
package com.melrimex.psa2018;

import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The event's information from the content database, shown in the offline view.
 */
public class Info extends AbstractOfflineView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences settings = getSharedPreferences("releaseInfo", MODE_PRIVATE);
		DataBaseHelperNEW db = new DataBaseHelperNEW(this, settings.getString("dataPath", ""));
		db.openDataBase();
		String[] event = db.getEventInfo(settings.getInt("eventID", 1));
		db.close();
		// An event that is missing leaves nulls, which appear as the text "null"; the information
		// is inserted as raw HTML.
		getIntent().putExtra("content", "<html><head></head><body><h3>"+event[1]+"</h3><i>"+event[2]+"</i></br></br>"
				+event[3]+"</body></html>");
		getIntent().putExtra("link", "");
		super.onCreate(savedInstanceState);
	}
}
