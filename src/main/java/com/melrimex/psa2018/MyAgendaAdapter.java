/*
 * Binds a mixed list of day headers and schedule entries to the briefcase row layout, reusing rows
 * through a ViewHolder. Both text lines take the main colour stored in the "releaseInfo"
 * preferences.
 */
package com.melrimex.psa2018;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * My Schedule rows on the briefcase row layout: a day (level 1) shows date and weekday, an entry
 * (level 2) shows its times and title.
 */
public class MyAgendaAdapter extends BaseAdapter {
	private Context mCtxt;
	private LayoutInflater mInflater;
	private ArrayList<MyAgendaSearchResults> searchArrayList;

	public MyAgendaAdapter(Context context, ArrayList<MyAgendaSearchResults> results){
		searchArrayList = results;
		mInflater = LayoutInflater.from(context);
		mCtxt = context;
	}

	public int getCount() {
		return searchArrayList.size();
	}

	public Object getItem(int position) {
		return searchArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.briefcaseitemview, null);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			holder.txtDes = (TextView) convertView.findViewById(R.id.description);
			// Hidden only once, at inflation; recycled rows come from this adapter alone, so they
			// stay hidden.
			convertView.findViewById(R.id.link).setVisibility(View.GONE);
			convertView.findViewById(R.id.ID).setVisibility(View.GONE);
			convertView.findViewById(R.id.Add).setVisibility(View.GONE);
			convertView.findViewById(R.id.reddot).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyAgendaSearchResults result = searchArrayList.get(position);
		// Any level other than 1 is drawn as an entry.
		if (result.getLevel() == 1) {
			holder.txtTitle.setText(result.getDate());
			holder.txtDes.setText(result.getWeekday());
		} else {
			// A start of "09:00" and an end of "10:00" give "09:00 - 10:00".
			holder.txtTitle.setText(result.getStart() + " - " + result.getEnd());
			holder.txtDes.setText(result.getTitle());
		}
		// The preference is read again for every row; a stored value that cannot be parsed makes
		// Color.parseColor throw IllegalArgumentException.
		int color = Color.parseColor(mCtxt.getSharedPreferences("releaseInfo",Context.MODE_PRIVATE).getString("mainColor", "#333333"));
		holder.txtTitle.setTextColor(color);
		holder.txtDes.setTextColor(color);
		return convertView;
	}

	/**
	 * Holds only the two text views that change per row.
	 */
	static class ViewHolder {
		TextView txtTitle;
		TextView txtDes;
	}
}
