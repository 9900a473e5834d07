/*
 * Binds BriefcaseSearch entries to briefcaseitemview rows, showing the link, title, description
 * and sort id. The title and description are coloured with the "mainColor" preference. Rows are
 * recycled through a ViewHolder stored in each view's tag. Entries with a nonzero add flag show a
 * red dot. Tapping the dot deletes that entry's sort id from the checklist database's briefcase,
 * removes the entry from the list, and refreshes the rows.
 */
package com.melrimex.psa2018;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class BriefcaseBaseAdapter extends BaseAdapter {
	private Context mCtxt;
	
	private LayoutInflater mInflater;
	private ArrayList<BriefcaseSearch> searchArrayList;

	public BriefcaseBaseAdapter(Context context, ArrayList<BriefcaseSearch> results){
		// The caller's list is kept as-is rather than copied, so removals made here also change
		// the caller's list.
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
	  
		// Only a brand-new row is inflated and its views looked up. A recycled row reuses the
		// holder kept in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.briefcaseitemview, null);
			holder = new ViewHolder();
			holder.txtLink = (TextView) convertView.findViewById(R.id.link);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			holder.txtDes = (TextView) convertView.findViewById(R.id.description);
			holder.txtID = (TextView) convertView.findViewById(R.id.ID);
			holder.txtAdd = (TextView) convertView.findViewById(R.id.Add);
	   		holder.reddot = (ImageButton) convertView.findViewById(R.id.reddot);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		  
		holder.txtLink.setText(searchArrayList.get(position).getLink());
		holder.txtTitle.setText(searchArrayList.get(position).getTitle());
		// The colour is read from preferences on every bind and defaults to "#333333". The stored
		// value must be a colour string that Color.parseColor accepts.
		holder.txtTitle.setTextColor(Color.parseColor(mCtxt.getSharedPreferences("releaseInfo",Context.MODE_PRIVATE).getString("mainColor", "#333333")));
		holder.txtDes.setText(searchArrayList.get(position).getDes());
		holder.txtDes.setTextColor(Color.parseColor(mCtxt.getSharedPreferences("releaseInfo",Context.MODE_PRIVATE).getString("mainColor", "#333333")));
		holder.txtID.setText(searchArrayList.get(position).getSort().toString());
		  
		// An add flag of 0 hides the dot. Briefcase sets 0 on every entry it builds.
		if(searchArrayList.get(position).getAdd()==0)
			holder.reddot.setVisibility(View.GONE);
		else {
			// A recycled row that hid the red dot shows it again.
			holder.reddot.setVisibility(View.VISIBLE);
			// A new listener is set on every bind, so it always acts on the position this row was
			// last bound to.
			holder.reddot.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//remove this item from the briefcase
					Context context = mCtxt;
		 			SharedPreferences settings = mCtxt.getSharedPreferences("releaseInfo",Context.MODE_PRIVATE);
		 			DataBaseHelperChecklist db = new DataBaseHelperChecklist(context,settings.getString("dataPath",""));
					db.openDataBase();
					// The database row is deleted by the entry's sort id before the entry is
					// removed from the list. Removing the entry first would shift positions and
					// make this call read the wrong item.
					db.deleteBriefcase(searchArrayList.get(position).getSort());
					db.close();
					searchArrayList.remove(position);
					// The refresh rebinds every visible row, which also gives each row's listener
					// its updated position.
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	 } 
	
	 static class ViewHolder {
		 TextView txtLink;
	 	 TextView txtTitle;
		 TextView txtDes;
		 TextView txtID;
		 TextView txtAdd;
		 ImageButton reddot;
	 }
}
