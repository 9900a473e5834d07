/*
 * Shows an HTML string from the "content" intent extra in a WebView, framed by a top bar, a bottom
 * bar, a back button and a tweet button. All bar images are loaded from files under the "dataPath"
 * preference. The top bar returns to MainActivity on a fresh task. The back button resets the
 * shared "tweet" preference to 0 and closes the screen. The tweet button shows only when the
 * "link" extra contains "twitter.com"; it then reads the event's hashtag from the database and
 * opens a tweet intent URL with it.
 */
package com.melrimex.psa2018;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class AbstractOfflineView extends Activity {
	SharedPreferences settings;
	ProgressDialog dialog;
	private WebView webview;
	private ImageButton backButton;
	Bundle extras;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate so that the views inflated afterwards
		// use it. The stored "appTheme" falls back to a style resource when it is absent.
		settings = getSharedPreferences("releaseInfo",MODE_PRIVATE);
		setTheme(settings.getInt("appTheme", R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webdisplay);
		webview = (WebView)findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
	    webview.getSettings().setBuiltInZoomControls(true);
		extras = getIntent().getExtras();
		// The page comes only from the "content" extra. Because the base URL is empty, relative
		// links in the HTML have no base to resolve against.
		webview.loadDataWithBaseURL("",extras.getString("content"), "text/html", "UTF-8","");
		// Any URL starting with "http", which also covers "https", is loaded inside this same
		// WebView. Other schemes go to the default WebViewClient handling.
		webview.setWebViewClient(new WebViewClient() {
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		         boolean ret = false;
		         if (url.startsWith("http")) {
		            view.loadUrl(url);
		            ret = true;
		         } else {
		            ret = super.shouldOverrideUrlLoading(view, url);    
		         }
		         return ret;       
		    }
		});
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		//TopBar
		ImageButton logoButton = (ImageButton)findViewById(R.id.logo);
		logoButton.setImageDrawable(BitmapDrawable.createFromPath(settings.getString("dataPath","")+"topBarHome.png"));
		// The scale factor is the screen width divided by the image's natural width. For example,
		// a 1080-pixel screen and a 540-pixel image give 2.0, so a 100-pixel-tall image is drawn
		// 200 pixels tall at full width and keeps its aspect ratio.
		float dWH = (float)dm.widthPixels/logoButton.getDrawable().getIntrinsicWidth();
		logoButton.getLayoutParams().width = dm.widthPixels;
		logoButton.getLayoutParams().height = ((int)(logoButton.getDrawable().getIntrinsicHeight()*dWH));
		//Button listener
		logoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AbstractOfflineView.this,MainActivity.class);
				// NEW_TASK together with CLEAR_TASK drops the current back stack, so MainActivity
				// becomes the only screen and Back cannot return here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
    		}
		});
		 
		//Bottom Bar
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl);
		rl.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath","")+"bottomNavBarAlpha.png"));
		// The bottom bar is 6% of the screen height, truncated to an int. For example, 1920 pixels
		// × 0.06 = 115.2, which gives 115.
		rl.getLayoutParams().height = (int)(dm.heightPixels*.06);
		
		//Back Button
		Button backButton = (Button)findViewById(R.id.backButton);
    	backButton.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath","")+"back.png"));
    	// The back button takes 20% of the screen width. Its label comes from the "Back"
    	// preference and defaults to "Back".
    	backButton.getLayoutParams().width = ((int)(dm.widthPixels*.2));
    	backButton.setText(settings.getString("Back","Back"));
    	backButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			SharedPreferences.Editor prefEditor = settings.edit();
    			// The "tweet" flag is reset to 0 and committed before the activity finishes.
    			// Briefcase writes the same flag before it opens this screen.
    			prefEditor.putInt("tweet", 0);
    			prefEditor.commit();
    			finish();
    		}
    	});
		
		ImageButton tweetButton = (ImageButton)findViewById(R.id.tweetButton);
		tweetButton.setImageDrawable(BitmapDrawable.createFromPath(settings.getString("dataPath","")+"tweet.png"));
		// The tweet button takes 15% of the screen width.
		tweetButton.getLayoutParams().width = ((int)(dm.widthPixels*.15));
		// The "link" extra must be present, because contains is called on it. Links that do not
		// contain "twitter.com" hide the button completely.
		if(extras.getString("link").contains("twitter.com")){
			tweetButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DataBaseHelperNEW db = new DataBaseHelperNEW(AbstractOfflineView.this,settings.getString("dataPath",""));
					db.openDataBase();
					// Row index 4 of the event info is used as the hashtag text. All '#' signs are
					// removed from it before it is appended to the hashtags query parameter.
					String[] welcomeText = db.getEventInfo(settings.getInt("eventID",1));
					db.close();
			    	String tweetUrl = "https://twitter.com/intent/tweet?hashtags="+welcomeText[4].replace("#", "");
			    	Uri uri = Uri.parse(tweetUrl);
			    	startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				});
		}else
			tweetButton.setVisibility(View.GONE);
		 
	}
	//check for internet connection
	private boolean haveNetworkConnection() {
		// Returns true when any network whose type name is WIFI or MOBILE (ignoring case) reports
		// itself connected. Networks of any other type are ignored.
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
}
