package com.melrimex.psa2018;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The options of a PDF, started for a result: it returns the chosen row as the int "position"
 * (0 open in another app, 1 email).
 */
public class PDFOptionList extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(getSharedPreferences("releaseInfo", MODE_PRIVATE).getInt("appTheme", R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse));
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, options()));
	}

	String[] options() {
		return new String[] {"Open in another app", "Email document"};
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("position", position));
		finish();
	}
}
