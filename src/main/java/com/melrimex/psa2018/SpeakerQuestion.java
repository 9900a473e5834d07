package com.melrimex.psa2018;

import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The CMS's question form for the page of the extra "pageID" (a String or an Integer), with the
 * extra "info" above it.
 */
public class SpeakerQuestion extends WebDisplay {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences settings = getSharedPreferences("releaseInfo", MODE_PRIVATE);
		getIntent().putExtra("link", settings.getString("CMS_URL", "")+"/questions/page/"+getIntent().getExtras().get("pageID")
				+"?userAPIKey="+settings.getString("bcToken", ""));
		super.onCreate(savedInstanceState);
	}
}
