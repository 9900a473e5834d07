/*
 * Runs a screen where the user enters a title, notes, a date and start and end times for a
 * personal agenda entry. Button clicks open date or time pickers, and their listeners write
 * zero-padded values into three labels and a shared Calendar, while saveDate keeps the date in the
 * form used for saving. Save requires a date and both times, inserts a row through
 * DataBaseHelperChecklist, lowers the stored agendaID by one, and then offers to pass the entry to
 * the device calendar. Colours, button images and captions come from the releaseInfo preferences,
 * whose dataPath is put in front of each image file name.
 */
package com.melrimex.psa2018;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyAgendaOwnAppointment extends Activity implements View.OnClickListener {

	/**
	 * Preferences opened at the start of onCreate; every listener below reads dataPath, agendaID
	 * and eventID from them.
	 */
	SharedPreferences settings;

	Button btn1;
	Button btn2;
	Button btn3;
	TextView dateLBL = null;
	TextView startLbL = null;
	TextView endLbL = null;
	/**
	 * Scratch strings for the zero-padded parts of the last picked date or time; the start and end
	 * time listeners share Hour and Min.
	 */
	String Month = "00";
	String Day = "00";
	String Hour = "00";
	String Min = "00";
	Bundle extras;
	/**
	 * Last start and end time text in HH:mm form; the listeners also write it to startLbL and
	 * endLbL.
	 */
	String dtStart = "00:00";
	String dtEnd = "00:00";
	DatePickerDialog.OnDateSetListener dialogpick;

	TimePickerDialog.OnTimeSetListener timepick;
	TimePickerDialog.OnTimeSetListener timepick_end;

	/**
	 * Shared by all three pickers: each picker opens at the Calendar's current fields, and each
	 * listener writes the picked values back, so the next dialog opens at the last choice.
	 */
	Calendar cal = Calendar.getInstance();
	DateFormat dt = DateFormat.getDateTimeInstance();
	EditText _title = null;
	EditText _des = null;
	String weekday = null;
	/**
	 * Stays null until a date is picked, and the save handler refuses to save while it is null.
	 */
	String saveDate = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Preferences are read before super.onCreate because the theme must be set before the
		// activity is created to take effect.
		settings = getSharedPreferences("releaseInfo", MODE_PRIVATE);
		setTheme(settings.getInt("appTheme",
				R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse));
		
        super.onCreate(savedInstanceState);
		setContentView(R.layout.ownappointment);
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		dateLBL = (TextView) findViewById(R.id.Date);
		// Labels use size 14, or 18 on screens wider than 1100 pixels; the other labels below
		// follow the same rule.
		dateLBL.setTextSize(14);
		if (dm.widthPixels > 1100) {
			dateLBL.setTextSize(18);
		}
		dateLBL.setTextColor(Color.parseColor(settings.getString("mainColor", "#333333")));
		startLbL = (TextView) findViewById(R.id.Start);
		startLbL.setTextSize(14);
		if (dm.widthPixels > 1100) {
			startLbL.setTextSize(18);
		}
		startLbL.setTextColor(Color.parseColor(settings.getString("mainColor", "#333333")));
		endLbL = (TextView) findViewById(R.id.End);
		endLbL.setTextSize(14);
		if (dm.widthPixels > 1100) {
			endLbL.setTextSize(18);
		}
		endLbL.setTextColor(Color.parseColor(settings.getString("mainColor", "#333333")));
		_title = (EditText) findViewById(R.id.TitleInput);
		_des = (EditText) findViewById(R.id.NotesInput);

		TextView HeadingLabel = (TextView) findViewById(R.id.Appointment);
		HeadingLabel.setTextSize(20);
		if (dm.widthPixels > 1100) {
			HeadingLabel.setTextSize(30);
		}
		HeadingLabel.setTextColor(Color.parseColor(settings.getString("mainColor", "#333333")));
		TextView HeadingInfo = (TextView) findViewById(R.id.TitleLabel);
		HeadingInfo.setTextSize(14);
		if (dm.widthPixels > 1100) {
			HeadingInfo.setTextSize(18);
		}
		HeadingInfo.setTextColor(Color.parseColor(settings.getString("mainColor", "#333333")));
		TextView NotesLabel = (TextView) findViewById(R.id.NotesLabel);
		NotesLabel.setTextSize(14);
		if (dm.widthPixels > 1100) {
			NotesLabel.setTextSize(18);
		}
		NotesLabel.setTextColor(Color.parseColor(settings.getString("mainColor", "#333333")));

		ImageButton logoButton = (ImageButton) findViewById(R.id.logo);
		logoButton.setImageDrawable(BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "topBarHome.png"));
		// The logo is stretched to the full screen width and its height is scaled by the same
		// factor to keep its shape, e.g. a 540 by 100 image on a 1080-pixel screen gives scale 2
		// and a 1080 by 200 button.
		float scale = (float) dm.widthPixels / logoButton.getDrawable().getIntrinsicWidth();
		logoButton.getLayoutParams().width = dm.widthPixels;
		logoButton.getLayoutParams().height = (int) (logoButton.getDrawable().getIntrinsicHeight() * scale);
		logoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAgendaOwnAppointment.this, MainActivity.class);
				// NEW_TASK with CLEAR_TASK drops the existing back stack, so MainActivity becomes
				// the only screen in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				MyAgendaOwnAppointment.this.startActivity(intent);
			}
		});

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
		rl.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "bottomNavBarAlpha.png"));
		// The bottom bar takes 6% of the screen height, e.g. 115 pixels on a 1920-pixel-tall
		// screen.
		rl.getLayoutParams().height = (int) (dm.heightPixels * 0.06);

		Button backButton = (Button) findViewById(R.id.backButton);
		backButton.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "back.png"));
		backButton.getLayoutParams().width = (int) (dm.widthPixels * 0.2);
		backButton.setText(settings.getString("Back", "Back"));
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyAgendaOwnAppointment.this.onBackPressed();
			}
		});

		Button submitButton = (Button) findViewById(R.id.submitButton);
		submitButton.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "mid.png"));
		submitButton.getLayoutParams().width = (int) (dm.widthPixels * 0.2);
		submitButton.setText(settings.getString("Save", "Save"));
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is saved until a date and both times are picked.
				if (saveDate == null || startLbL.length() == 0 || endLbL.length() == 0) {
					Toast.makeText(MyAgendaOwnAppointment.this, "Please select a date, a start time and an end time.", Toast.LENGTH_LONG).show();
					return;
				}
				DataBaseHelperChecklist dbC = new DataBaseHelperChecklist(MyAgendaOwnAppointment.this, settings.getString("dataPath", ""));
				dbC.openDataBase();
				// The ninth value is built from saveDate plus the start label, e.g. "2018-03-05"
				// + " " + "09:30" + ":00" gives "2018-03-05 09:30:00".
				dbC.insertAgenda(settings.getInt("agendaID", -1), endLbL.getText().toString(), startLbL.getText().toString(), dateLBL.getText().toString(), "session", _title.getText().toString(), saveDate + " " + startLbL.getText().toString() + ":00", _des.getText().toString(), "", settings.getInt("eventID", 1));
				dbC.close();


				SharedPreferences.Editor editor = settings.edit();
				// Each save uses the current agendaID and then stores one less, e.g. the default
				// -1 is used first and -2 is stored for the next entry.
				editor.putInt("agendaID", settings.getInt("agendaID", -1) - 1);
				editor.commit();
				AlertDialog.Builder alert = new AlertDialog.Builder(MyAgendaOwnAppointment.this);

				alert.setTitle("My Schedule");
				alert.setIcon(R.drawable.icon);

				alert.setMessage("This has been added to your app schedule. Would you like to also add this item to your device calendar?");

				alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						
						Date start = null;
						Date end = null;
						// Locale.UK matches the format that onDateSet used for the date label, so
						// text such as "05 Mar 2018 09:30" parses back into a Date.
						SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm",Locale.UK);
						
						// This local dtStart shadows the field of the same name and joins the
						// label date with the start time.
						String dtStart = dateLBL.getText().toString()+ " " + startLbL.getText().toString();
						String edStart = dateLBL.getText().toString()+ " " + endLbL.getText().toString();
						try {
							start = format.parse(dtStart);
							end = format.parse(edStart);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// date or times not set to something parseable
						if (start == null || end == null) {
							// When parsing fails the dialog closes with no calendar intent, and
							// the screen stays open; it only goes back on NO.
							return;
						}
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra("beginTime", start.getTime());
						intent.putExtra("endTime", end.getTime());
						intent.putExtra("title",_title.getText().toString());
						intent.putExtra("description",_des.getText().toString());
						startActivity(intent);
					}
				});

				alert.setNegativeButton("NO",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// NO leaves through onBackPressed, which opens the listing screen rather
						// than simply closing this one.
						onBackPressed();
					}
				});

				alert.show();
				dbC.close();
			}
		});

		btn1 = (Button) findViewById(R.id.btn1);
		btn1.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "mid.png"));
		btn1.getLayoutParams().width = (int) (dm.widthPixels * 0.2);
		btn1.getLayoutParams().height = (int) (dm.widthPixels * 0.1);
		btn1.setText(settings.getString("Select", "Select"));

		btn2 = (Button) findViewById(R.id.btn2);
		btn2.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "mid.png"));
		btn2.getLayoutParams().width = (int) (dm.widthPixels * 0.2);
		btn2.getLayoutParams().height = (int) (dm.widthPixels * 0.1);
		btn2.setText(settings.getString("Select", "Select"));

		btn3 = (Button) findViewById(R.id.btn3);
		btn3.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "mid.png"));
		btn3.getLayoutParams().width = (int) (dm.widthPixels * 0.2);
		btn3.getLayoutParams().height = (int) (dm.widthPixels * 0.1);
		btn3.setText(settings.getString("Select", "Select"));

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);

		// the callback received when the user "sets" the date in the dialog
		dialogpick = new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthofyear,
					int dayofmonth) {
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthofyear);
				cal.set(Calendar.DAY_OF_MONTH, dayofmonth);
				SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy",Locale.UK);
				// The picker's month is zero-based, so one is added, e.g. monthofyear 2 and day 5
				// of 2018 give Month "03" and Day "05", and dtStart becomes "05 03 2018".
				if (monthofyear < 10) {
					Month = "0" + Integer.toString(monthofyear + 1);
				} else {
					Month = Integer.toString(monthofyear + 1);
				}
				if (dayofmonth < 10) {
					Day = "0" + Integer.toString(dayofmonth);
				} else {
					Day = Integer.toString(dayofmonth);
				}
				
				String dtStart = Day + " " + Month + " "+ Integer.toString(year);
				try {
					format.parse(dtStart);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				SimpleDateFormat newformat = new SimpleDateFormat("dd MMM yyyy",Locale.UK);
				// The numeric text is parsed with "dd MM yyyy" and reformatted, so "05 03 2018"
				// becomes "05 Mar 2018" for the label.
				SimpleDateFormat oldformat = new SimpleDateFormat("dd MM yyyy",Locale.UK);
				try {
					Date myDate = oldformat.parse(dtStart);
					saveDate = newformat.format(myDate);
					// The parsed Date has no time part, so this resets the shared Calendar to
					// 00:00, and a time picker opened afterwards starts at midnight while the
					// labels keep their text.
					cal.setTime(myDate);
					// Uses the default locale, unlike the other formats here, e.g. "Monday" for 5
					// March 2018 in English.
					weekday = new SimpleDateFormat("EEEE").format(myDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				dateLBL.setText(saveDate);

				// This must run after dateLBL is set. The label keeps the display form (e.g. "05
				// Mar 2018"), while saveDate becomes the save form (e.g. "2018-03-05"), which the
				// save handler joins with the start time.
				SimpleDateFormat saveFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.UK);
			    try {
					Date myDate = oldformat.parse(dtStart);
					saveDate = saveFormat.format(myDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}

			private void updateText() {
			}

		};

		timepick = new TimePickerDialog.OnTimeSetListener() {

			public void onTimeSet(TimePicker view, int hourofday, int minute) {
				// Writing the time into the shared Calendar makes the next start or end picker
				// open at this time.
				cal.set(Calendar.HOUR_OF_DAY, hourofday);
				cal.set(Calendar.MINUTE, minute);
				SimpleDateFormat format = new SimpleDateFormat("HH:mm",Locale.UK);
				// Pads to two digits, e.g. hour 9 and minute 5 give "09:05" and 14:30 gives
				// "14:30"; the label is always 24-hour even though the dialog is opened in 12-hour
				// mode.
				if (hourofday < 10) {
					Hour = "0" + Integer.toString(hourofday);
				} else {
					Hour = Integer.toString(hourofday);
				}
				if (minute < 10) {
					Min = "0" + Integer.toString(minute);
				} else {
					Min = Integer.toString(minute);
				}
				dtStart = Hour + ":" + Min;
				try {
					format.parse(dtStart);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				startLbL.setText(dtStart);
			}

			private void updateText() {
			}

		};

		timepick_end = new TimePickerDialog.OnTimeSetListener() {

			// Works like the start listener but writes to dtEnd and endLbL; it reuses the same
			// Hour and Min fields and the same Calendar.
			public void onTimeSet(TimePicker view, int hourofday, int minute) {
				cal.set(Calendar.HOUR_OF_DAY, hourofday);
				cal.set(Calendar.MINUTE, minute);
				SimpleDateFormat format = new SimpleDateFormat("HH:mm",Locale.UK);
				if (hourofday < 10) {
					Hour = "0" + Integer.toString(hourofday);
				} else {
					Hour = Integer.toString(hourofday);
				}
				if (minute < 10) {
					Min = "0" + Integer.toString(minute);
				} else {
					Min = Integer.toString(minute);
				}
				dtEnd = Hour + ":" + Min;
				try {
					format.parse(dtEnd);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				endLbL.setText(dtEnd);
			}

			private void updateText() {
			}

		};

	}

	@Override
	public void onBackPressed() {
		// Back always opens MyAgendaListing with level 1 and type 4 and finishes this screen,
		// instead of returning to whatever screen came before; the back button and the NO answer
		// both go this way.
		Intent intent = new Intent(this, MyAgendaListing.class);
		intent.putExtra("level", 1);
		intent.putExtra("type", 4);
		startActivity(intent);
		this.finish();
	}

	// when button is clicked, create the dialog
	public void onClick(View v) {
		// One listener serves all three buttons, chosen by view id: btn1 opens the date picker and
		// btn2 and btn3 open the start and end time pickers, each starting from the shared
		// Calendar.
		if (v.getId() == R.id.btn1)
			new DatePickerDialog(this, dialogpick, cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
					.show();
		else if (v.getId() == R.id.btn2)
			new TimePickerDialog(this, timepick, cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE), false).show();
		else if (v.getId() == R.id.btn3)
			new TimePickerDialog(this, timepick_end,
					cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
					false).show();
	}

}
