/*
 * Builds the rows of a list view from a list of NavigationFullSearch entries. Each row shows the
 * company, name, position and contact ID in colours read from the "releaseInfo" shared
 * preferences, plus a colour stripe and an optional profile image loaded from the data path.
 * Entries with a non-zero agenda ID also get a pair of schedule buttons. Pressing one of these
 * buttons adds or removes the contact's agenda entry through a checklist database helper, reads
 * the session details from a second helper, and may pass the session to the device calendar. After
 * each toggle, notifyDataSetChanged re-renders the rows, so the buttons follow the stored state.
 */
package com.melrimex.psa2018;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ParseException;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NavigationFullAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<NavigationFullSearch> searchArrayList;
    /**
     * Read once in the constructor. The "mainColor", "altColor", "dataPath" and "eventID" keys
     * come from this file, and each read supplies a default for when the key is missing.
     */
    final SharedPreferences sharedPreferences;
    /**
     * A field rather than a local so the click and dialog listeners can assign it. Each handler
     * opens a fresh helper before using it.
     */
    DataBaseHelperNEW dbM;
    DataBaseHelperChecklist db;

    private Context context;

    /**
     * The list is held by reference, so later changes made by the caller show up once the adapter
     * is notified.
     */
    public NavigationFullAdapter(Context c, ArrayList<NavigationFullSearch> results) {
        searchArrayList = results;
        context = c;
        mInflater = LayoutInflater.from(c);
        sharedPreferences = this.context.getSharedPreferences("releaseInfo", Context.MODE_PRIVATE);
    }

    public int getCount() {
        return searchArrayList.size();
    }

    public Object getItem(int position) {
        return searchArrayList.get(position);
    }

    /**
     * The position doubles as the ID, so IDs do not stay attached to an entry after updateResults
     * or a reorder.
     */
    public long getItemId(int position) {
        return position;
    }

    public void updateResults(ArrayList<NavigationFullSearch> results){
        searchArrayList = results;
        notifyDataSetChanged();
    }

    /**
     * Each call reads the entry at the position many times, so the list must not shrink while the
     * view is drawing.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Rows are always inflated anew; entries with a negative contact ID use the highlight layout.
        if(searchArrayList.get(position).getContactID() < 0){
            convertView = mInflater.inflate(R.layout.navigationlistviewitemhighlight,
                    null);
        }
        else {
            convertView = mInflater.inflate(R.layout.navigationlistviewitem, null);
        }

        // Creates a ViewHolder and stores references to the child views
        // we want to bind data to.
        holder = new ViewHolder();
        holder.llayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutNav);
        holder.txtLink = (TextView) convertView.findViewById(R.id.link);
        holder.txtTitle = (TextView) convertView.findViewById(R.id.infoText);
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        if(searchArrayList.get(position).getContactID() < 0){
            RelativeLayout rl = (RelativeLayout)convertView.findViewById(R.id.highlightBG);
            // Color.parseColor throws IllegalArgumentException on a malformed stored string. A
            // highlight row takes the main colour as its background and the alt colour for its
            // text.
            rl.setBackgroundColor(Color.parseColor(this.context.getSharedPreferences("releaseInfo", Context.MODE_PRIVATE).getString("mainColor", "#333333")));
            holder.txtLink.setTextColor(Color.parseColor(this.context.getSharedPreferences("releaseInfo", Context.MODE_PRIVATE).getString("altColor", "#333333")));
            holder.txtTitle.setTextColor(Color.parseColor(this.context.getSharedPreferences("releaseInfo", Context.MODE_PRIVATE).getString("altColor", "#333333")));
        }
        else {
            holder.txtLink.setTextColor(Color.parseColor(this.context.getSharedPreferences("releaseInfo", Context.MODE_PRIVATE).getString("mainColor", "#333333")));
            holder.txtTitle.setTextColor(Color.parseColor(this.context.getSharedPreferences("releaseInfo", Context.MODE_PRIVATE).getString("mainColor", "#333333")));
            holder.txtTitle.setTextSize(18 * this.context.getResources().getDisplayMetrics().density);
        }
        // For both row kinds the final title size is 16, or 20 on screens wider than 1100 pixels.
        holder.txtTitle.setTextSize(16);
        if(dm.widthPixels > 1100) {
            holder.txtTitle.setTextSize(20);
        }
        holder.image = (ImageView)convertView.findViewById(R.id.profileImage);
        holder.hightlightImage = (ImageView)convertView.findViewById(R.id.highlightImage);
        holder.agendaImg = (ImageButton) convertView.findViewById(R.id.agendaImg);
        holder.agendaImgOn = (ImageButton) convertView.findViewById(R.id.agendaImgOn);
        // Buttons are 5% of the screen width, e.g. 54 px on a 1080 px screen. Entries with an
        // agenda later enlarge them to 10%.
        holder.agendaImgOn.getLayoutParams().width = (int)(dm.widthPixels * 0.05);
        holder.agendaImgOn.getLayoutParams().height = (int)(dm.widthPixels * 0.05);
        holder.agendaImg.getLayoutParams().width = (int)(dm.widthPixels * 0.05);
        holder.agendaImg.getLayoutParams().height = (int)(dm.widthPixels * 0.05);

        holder.txtDes = (TextView)convertView.findViewById(R.id.infoDescription);
        holder.txtDes.setTextSize(11);
        if(dm.widthPixels > 1100) {
            holder.txtDes.setTextSize(14);
        }
        holder.txtDes.setTextColor(Color.parseColor(this.context.getSharedPreferences("releaseInfo", Context.MODE_PRIVATE).getString("mainColor", "#333333")));
        holder.txtID = (TextView)convertView.findViewById(R.id.ID);
        convertView.setTag(holder);

        holder.txtLink.setText(searchArrayList.get(position).getCompany());

        holder.txtTitle.setText(searchArrayList.get(position).getName());
        holder.txtDes.setText(searchArrayList.get(position).getPosition());


        // A highlight string shorter than 2 characters, such as "", falls back to mainColor with
        // default "#999999". Otherwise the string itself is parsed as a colour, e.g. "#FF0000".
        if (searchArrayList.get(position).getHighlightImage().length() < 2){
            holder.hightlightImage.setBackgroundColor(Color.parseColor(sharedPreferences.getString("mainColor", "#999999")));
        }
        else {
            holder.hightlightImage.setBackgroundColor(Color.parseColor(searchArrayList.get(position).getHighlightImage()));
        }

        // The stripe is 1% of the screen width, e.g. 10 px at 1080 px.
        holder.hightlightImage.getLayoutParams().width = (int)(dm.widthPixels * 0.01);

        // Unboxes the agenda ID. A zero value hides both buttons.
        if(searchArrayList.get(position).getAgendaID() != 0){

            db = new DataBaseHelperChecklist(context, sharedPreferences.getString("dataPath", ""));
            db.openDataBase();
            // The lookup uses the contact ID, not the agenda ID. A non-null first field means the
            // contact is already scheduled, so the "on" button shows.
            String[] details = db.getAgenda(searchArrayList.get(position).getContactID());
            if (details[0] != null) {
                holder.agendaImgOn.setVisibility(View.VISIBLE);
                holder.agendaImg.setVisibility(View.GONE);

                holder.agendaImgOn.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        // Each click opens its own helper, because the one opened during rendering
                        // is closed before getView returns.
                        db = new DataBaseHelperChecklist(context, sharedPreferences.getString("dataPath", ""));
                        db.openDataBase();
                        // Removes the entry and flips the icons in place; the row is then
                        // re-rendered, so its "off" icon takes the add listener.
                        db.deleteAgenda(searchArrayList.get(position).getContactID());
                        db.close();
                        holder.agendaImg.setVisibility(View.VISIBLE);
                        holder.agendaImgOn.setVisibility(View.GONE);
                        notifyDataSetChanged();

                    }
                });
            } else {
                holder.agendaImgOn.setVisibility(View.GONE);
                holder.agendaImg.setVisibility(View.VISIBLE);

                holder.agendaImg.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        // The icons flip before any database work, so the press shows at once.
                        holder.agendaImg.setVisibility(View.GONE);
                        holder.agendaImgOn.setVisibility(View.VISIBLE);
                        db = new DataBaseHelperChecklist(context, sharedPreferences.getString("dataPath", ""));
                        db.openDataBase();
                        // These locals shadow the fields, so the nested dialog listener captures
                        // them.
                        Context context = NavigationFullAdapter.this.context;
                        final SharedPreferences sharedPreferences = context.getSharedPreferences("releaseInfo", Context.MODE_PRIVATE);
                        dbM = new DataBaseHelperNEW(context, sharedPreferences.getString("dataPath", ""));
                        dbM.openDataBase();
                        String endDate = "";
                        String inputPattern = "yyyy-MM-dd HH:mm:ss";
                        String outputPattern = "dd MMM yyyy";

                        // Locale.UK fixes the month names, e.g. field 1 "2018-05-14 09:30:00"
                        // gives "14 May 2018". If parsing fails, endDate stays "" and the insert
                        // still runs.
                        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.UK);
                        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.UK);
                        try {
                            Date date = inputFormat.parse(dbM.getAgenda(searchArrayList.get(position).getContactID())[1]);
                            endDate = outputFormat.format(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (java.text.ParseException e) {
                            e.printStackTrace();
                        }

                        // substring(11, 16) takes "HH:mm" from "yyyy-MM-dd HH:mm:ss", e.g.
                        // "09:30". Shorter strings throw. Field 2 is passed as the end time and
                        // field 1 as the start. eventID defaults to 1.
                        db.insertAgenda(searchArrayList.get(position).getContactID(), dbM.getAgenda(searchArrayList.get(position).getContactID())[2].substring(11, 16).trim(), dbM.getAgenda(searchArrayList.get(position).getContactID())[1].substring(11, 16).trim(), endDate.trim(), "session", dbM.getAgenda(searchArrayList.get(position).getContactID())[5], dbM.getAgenda(searchArrayList.get(position).getContactID())[1], "", "", sharedPreferences.getInt("eventID", 1));

                        // The entry is already saved before this dialog appears, whether the user
                        // answers YES or NO.
                        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle("My Schedule");
                        alert.setIcon(R.drawable.icon);
                        alert.setMessage("This has been added to your app schedule. Would you like to also save it to your device calendar?");

                        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {


                                // Opens a new helper, because show() does not block and the click
                                // handler closes its own helper right after showing the dialog.
                                dbM = new DataBaseHelperNEW(context, sharedPreferences.getString("dataPath", ""));
                                dbM.openDataBase();
                                Date start = null;
                                Date end = null;
                                // Fields 1 and 2 become the begin and end times in epoch
                                // milliseconds. With field 5 as the title, they fill an
                                // ACTION_EDIT intent for the calendar event type, which opens an
                                // event editor prefilled with them.
                                SimpleDateFormat datetiemFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
                                String dtStart = dbM.getAgenda(searchArrayList.get(position).getContactID())[1].trim();
                                String edStart = dbM.getAgenda(searchArrayList.get(position).getContactID())[2].trim();
                                try {
                                    start = datetiemFormatter.parse(dtStart);
                                    end = datetiemFormatter.parse(edStart);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(Intent.ACTION_EDIT)
                                        .setType("vnd.android.cursor.item/event")
                                        .putExtra("title",dbM.getAgenda(searchArrayList.get(position).getContactID())[5])
                                        .putExtra("description", context.getString(R.string.app_name))
                                        .putExtra("beginTime", start.getTime())
                                        .putExtra("endTime", end.getTime());
                                context.startActivity(intent);

                                dbM.close();
                            }
                        });
                        // NO only dismisses the dialog; the schedule entry stays.
                        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {


                            }
                        });
                        alert.show();
                        db.close();
                        dbM.close();
                        // Re-rendered, so the row's "on" icon takes the remove listener.
                        notifyDataSetChanged();
                    }
                });

            }
            // Closes the helper used for the lookup; the listeners open their own.
            db.close();
            holder.agendaImg.getLayoutParams().height = (int)(dm.widthPixels * 0.1);
            holder.agendaImg.getLayoutParams().width = (int)(dm.widthPixels * 0.1);
            holder.agendaImgOn.getLayoutParams().height = (int)(dm.widthPixels * 0.1);
            holder.agendaImgOn.getLayoutParams().width = (int)(dm.widthPixels * 0.1);
        }
        else {
            holder.agendaImg.setVisibility(View.GONE);
            holder.agendaImgOn.setVisibility(View.GONE);
        }

        // An image name of 4 characters or fewer, such as "" or ".jpg", counts as no image and
        // hides the view.
        if((searchArrayList.get(position).getImage().length()) <= 4){
            holder.image.setVisibility(View.GONE);
        }
        else {

            // Strips "/uploads/", so "/uploads/a.jpg" with dataPath "/data/x" loads
            // "/data/x/a.jpg". The image is a square 20% of the screen width.
            holder.image.setImageDrawable(BitmapDrawable.createFromPath(sharedPreferences.getString("dataPath", "") + "/" + searchArrayList.get(position).getImage().replace("/uploads/", "")));

            holder.image.getLayoutParams().height = (int)(dm.widthPixels * 0.2);
            holder.image.getLayoutParams().width = (int)(dm.widthPixels * 0.2);

        }

        // Integer.toString output, e.g. "-3" for a highlight row.
        holder.txtID.setText(searchArrayList.get(position).getContactID().toString());


        return convertView;
    }

    /**
     * Set as the tag, but since every call inflates a new row it only serves the current row. The
     * click listeners capture it to flip the two buttons.
     */
    static class ViewHolder {
        LinearLayout llayout;
        TextView txtLink;
        TextView txtTitle;
        ImageButton agendaImg;
        ImageButton agendaImgOn;
        ImageView image;
        ImageView hightlightImage;
        TextView txtDes;
        TextView txtID;
    }
}
