package com.melrimex.psa2018;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows the web page at the extra "link" in the offline view's frame (top bar, back button, tweet
 * button for twitter.com links), with the extra "info" above it when given.
 */
public class WebDisplay extends AbstractOfflineView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((WebView)findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra("link"));
		if(getIntent().getStringExtra("info") != null){
			TextView info = (TextView)findViewById(R.id.infoTextOne);
			info.setText(getIntent().getStringExtra("info"));
			info.setVisibility(View.VISIBLE);
		}
	}
}
