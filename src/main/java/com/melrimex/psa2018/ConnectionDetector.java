/*
 * Reports whether the device has a connected network by asking the system connectivity service on
 * every call, so the answer reflects only that moment.
 */
package com.melrimex.psa2018;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {
	private Context mCtxt;

	public ConnectionDetector(Context context){
		mCtxt = context;
	}

	/**
	 * True when the active network is connected.
	 */
	public boolean isConnectingToInternet(){
		ConnectivityManager cm = (ConnectivityManager) mCtxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
