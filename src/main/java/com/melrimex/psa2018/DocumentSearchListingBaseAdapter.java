/*
 * Supplies the rows for the search listing from a list of DocumentSearchListingSearch items. Items
 * whose add flag is 1 are inflated from the highlight layout and coloured with the stored
 * "altColor"; all other items use the plain layout and "mainColor". In both cases only the title
 * view is left visible. Item ids are simply list positions.
 */
package com.melrimex.psa2018;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class DocumentSearchListingBaseAdapter extends BaseAdapter {
    static class ViewHolder {
        TextView txtLink;
        TextView txtTitle;
        TextView txtDes;
        TextView txtID;
        TextView txtAdd;
        ImageButton reddot;
    }

    private Context mCtxt;
    private LayoutInflater mInflater;
    /**
     * Static, so each new adapter replaces the list that every existing instance reads.
     */
    private static ArrayList<DocumentSearchListingSearch> searchArrayList;

    public DocumentSearchListingBaseAdapter(Context context,
                                            ArrayList<DocumentSearchListingSearch> results) {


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
        // The position doubles as the id; the listing gets its items through getItemAtPosition
        // rather than by id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // getAdd() is unboxed by this comparison, so every item must have add set before it is
        // shown.
        if (searchArrayList.get(position).getAdd() == 1) {
            view = mInflater.inflate(R.layout.briefcaseitemviewhl, null);
        } else {
            view = mInflater.inflate(R.layout.briefcaseitemview, null);

        }

        // A fresh view and holder are built on every call and convertView is never reused, so the
        // tag set below is not read back here.
        ViewHolder holder = new ViewHolder();
        holder.txtLink = (TextView) view.findViewById(R.id.link);
        holder.txtTitle = (TextView) view.findViewById(R.id.title);
        holder.txtDes = (TextView) view.findViewById(R.id.description);
        holder.txtID = (TextView) view.findViewById(R.id.ID);
        holder.txtAdd = (TextView) view.findViewById(R.id.Add);
        holder.reddot = (ImageButton) view.findViewById(R.id.reddot);

        view.setTag(holder);

        holder.txtTitle.setText(searchArrayList.get(position).getTitle());
        if (searchArrayList.get(position).getAdd() == 1) {
            // The colour is looked up in preferences on every call; "#333333" is used when the key
            // is absent.
            holder.txtTitle
                    .setTextColor(Color
                            .parseColor(mCtxt
                                    .getSharedPreferences("releaseInfo",
                                            Context.MODE_PRIVATE).getString("altColor",
                                            "#333333")));
        } else {
            holder.txtTitle
                    .setTextColor(Color
                            .parseColor(mCtxt
                                    .getSharedPreferences("releaseInfo",
                                            Context.MODE_PRIVATE).getString("mainColor",
                                            "#333333")));
        }

        // Only the title is shown; the description, ID, add, link and red-dot views are hidden for
        // both kinds of row.
        holder.txtDes.setVisibility(View.GONE);
        holder.txtID.setVisibility(View.GONE);
        holder.txtAdd.setVisibility(View.GONE);
        holder.txtLink.setVisibility(View.GONE);
        holder.reddot.setVisibility(View.GONE);

        return view;
    }


}
