/*
 * Turns a list of AP_ListingSearch entries into list rows, using a highlighted row layout for
 * entries whose sort value is -3000 or lower and the plain layout for all others. Each row shows
 * the entry's title and its sort value as text.
 */
package com.melrimex.psa2018;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AP_ListingSearchAdapater extends BaseAdapter {
	
	 private LayoutInflater mInflater;
	 private ArrayList<AP_ListingSearch> searchArrayList;

	 public AP_ListingSearchAdapater(Context context, ArrayList<AP_ListingSearch> results){
		 searchArrayList = results;
		 mInflater = LayoutInflater.from(context);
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
	  ViewHolder viewHolder;
	  
	  // A new row is inflated on every call and convertView is never reused, so a recycled row can
	  // never carry the wrong layout. The sort value is unboxed here, so it must not be null. For
	  // example, -3000 gets the highlight layout and -2999 the plain one.
	  if(searchArrayList.get(position).getSort()<=-3000){
		  convertView = mInflater.inflate(R.layout.ap_listinghighlight, null);
	  }else
		  convertView = mInflater.inflate(R.layout.ap_listing, null);
	  viewHolder = new ViewHolder();
	  viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.title);
	  viewHolder.txtID = (TextView) convertView.findViewById(R.id.ID);
	  convertView.setTag(viewHolder);
	  
	  viewHolder.txtTitle.setText(searchArrayList.get(position).getTitle());
	  // The ID field shows the sort value itself, not the row position.
	  viewHolder.txtID.setText(searchArrayList.get(position).getSort().toString());
	  
	  return convertView;
	 } 
	
	 static class ViewHolder {
	  TextView txtTitle;
	  TextView txtID;
	 }
}
