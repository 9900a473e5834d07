package com.melrimex.psa2018;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The documents this user saved for the event ("id", "orig", "info"): Briefcase's screen and taps,
 * listing the saved documents, each with the red dot that removes it.
 */
public class BriefcasePersonal extends Briefcase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("subTitle", "");
		super.onCreate(savedInstanceState);
		findViewById(R.id.viewBriefcase).setVisibility(View.GONE);

		ArrayList<BriefcaseSearch> results = new ArrayList<BriefcaseSearch>();
		DataBaseHelperChecklist dbC = new DataBaseHelperChecklist(this, settings.getString("dataPath", ""));
		dbC.openDataBase();
		String[][] saved = dbC.getBriefcase(settings.getInt("eventID", 1));
		dbC.close();
		DataBaseHelperNEW db = new DataBaseHelperNEW(this, settings.getString("dataPath", ""));
		db.openDataBase();
		for(int r=0; r<saved.length; r++){
			String[] document = db.getAbstractID(Integer.parseInt(saved[r][0]), "")[0];
			BriefcaseSearch sr1 = new BriefcaseSearch();
			sr1.setSort(Integer.parseInt(document[3]));
			sr1.setTitle(document[0]);
			sr1.setDes(document[1]);
			sr1.setLink(document[2]);
			sr1.setAdd(1);
			results.add(sr1);
		}
		db.close();
		((ListView)findViewById(android.R.id.list)).setAdapter(new BriefcaseBaseAdapter(this, results));
	}
}
