package com.melrimex.psa2018;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

/**
 * The map of the extra "mapID": its title above a Google Maps page of its location.
 */
public class GoogleMapDisplay extends WebDisplay {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences settings = getSharedPreferences("releaseInfo", MODE_PRIVATE);
		DataBaseHelperNEW db = new DataBaseHelperNEW(this, settings.getString("dataPath", ""));
		db.openDataBase();
		String[] map = db.getMap(getIntent().getIntExtra("mapID", 0));
		db.close();
		getIntent().putExtra("info", map[0]);
		getIntent().putExtra("link", "https://maps.google.com/maps?q="+Uri.encode(map[1]));
		super.onCreate(savedInstanceState);
	}
}
