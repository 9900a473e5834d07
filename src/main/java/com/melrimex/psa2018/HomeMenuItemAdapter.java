/*
 * Turns an array of HomeMenuItem into home tiles, reusing recycled tile views through a
 * ViewHolder. The icon file and the label colour come from the "releaseInfo" preferences on every
 * bind.
 */
package com.melrimex.psa2018;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The home tile grid: icon, name and unread mark of each menu item.
 */
public class HomeMenuItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private SharedPreferences settings;
	private HomeMenuItem[] menuItems;

	public HomeMenuItemAdapter(Context context, HomeMenuItem[] items){
		menuItems = items;
		mInflater = LayoutInflater.from(context);
		settings = context.getSharedPreferences("releaseInfo", Context.MODE_PRIVATE);
	}

	public int getCount() {
		return menuItems.length;
	}

	public Object getItem(int position) {
		return menuItems[position];
	}

	/**
	 * The position serves as the id, since the array has no stable keys.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Child views are looked up only when a tile is inflated; recycled tiles reuse the holder
		// stored in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.hometile, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.tileIcon);
			holder.label = (TextView) convertView.findViewById(R.id.tileLabel);
			holder.badge = (TextView) convertView.findViewById(R.id.tileBadge);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HomeMenuItem item = menuItems[position];
		// The icon is a file under dataPath; createFromPath gives null when the file cannot be
		// decoded, and that null clears the image.
		holder.icon.setImageDrawable(BitmapDrawable.createFromPath(settings.getString("dataPath", "") + item.getIcon()));
		holder.label.setText(item.getItemName());
		// Color.parseColor throws IllegalArgumentException for an unparsable stored colour;
		// "#333333" is used only when the key is absent.
		holder.label.setTextColor(Color.parseColor(settings.getString("mainColor", "#333333")));
		// Set on every bind, because a recycled tile may still show the previous item's badge.
		holder.badge.setVisibility(item.getNotification() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView label;
		TextView badge;
	}
}
