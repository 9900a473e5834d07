/*
 * Lists search terms loaded from the database according to the "key" extra ("one", "two", "author"
 * or "title"), for the "orig" extra and the stored event ID. GetSearchResults fills the static
 * checklist array and builds the rows. For "one" and "two" it inserts a letter header row wherever
 * the first letter changes, and getIndexList and displayIndex then use that same array to build a
 * side bar of letters. Tapping a letter makes onClick scroll the list to that letter's header.
 * Tapping a term row opens Briefcase with an id mapped from the key and the term as the search
 * text. Because getIndexList depends on checklist, GetSearchResults must run first.
 */
package com.melrimex.psa2018;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentSearchListing extends ListActivity implements
        View.OnClickListener {
    SharedPreferences settings;
    /**
     * Static, so it is shared by every instance of this activity; it is sized in GetSearchResults.
     */
    private static String[] mListContent;
    String searchString;
    /**
     * Static term array filled by GetSearchResults and read again by getIndexList; a later
     * instance overwrites it.
     */
    private static String[] checklist;
    /**
     * The "key" extra; it selects both the database query and the id sent to Briefcase.
     */
    String identifier;
    String orig;
    private ImageButton doneButton;
    Map<String, Integer> mapIndex;
    LinearLayout indexLayout;
    ListView lv1;
    /**
     * The row most recently tapped in the list.
     */
    DocumentSearchListingSearch fullObject;

    /**
     * url, filename and downloadCompleted are read and written by the downloadPDF4App task.
     */
    String url;

    String filename;
    Boolean downloadCompleted = false;
    File file;
    private DataBaseHelperNEW db;

    AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        settings = getSharedPreferences("releaseInfo", MODE_PRIVATE);
        setTheme(settings.getInt("appTheme", R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.documentsearchlisting);
        Bundle extras = getIntent().getExtras();
        identifier = extras.getString("key");
        orig = extras.getString("orig");
        searchString = extras.getString("info");
        DisplayMetrics dm = getResources().getDisplayMetrics();

        TextView header = (TextView) findViewById(R.id.HeadingLabel);
        // Color.parseColor throws IllegalArgumentException if the stored "mainColor" value cannot
        // be parsed; "#333333" is used only when the key is absent.
        header.setTextColor(Color.parseColor(settings.getString("mainColor",
                "#333333")));
        header.setTextSize(20);
        if (dm.widthPixels > 1100) {
            header.setTextSize(30);
        }

        TextView infoText = (TextView) findViewById(R.id.infoTextOne);
        infoText.setTextColor(Color.parseColor(settings.getString("mainColor",
                "#333333")));
        infoText.setTextSize(14);
        if (dm.widthPixels > 1100) {
            infoText.setTextSize(18);
        }
        header.setText(extras.getString("title"));
        infoText.setVisibility(View.GONE);
        // Builds the rows and, as a side effect, fills checklist, which getIndexList reads further
        // down.
        ArrayList<DocumentSearchListingSearch> search = GetSearchResults();

        lv1 = (ListView) findViewById(android.R.id.list);

        lv1.setAdapter(new DocumentSearchListingBaseAdapter(this, search));
        AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                fullObject = (DocumentSearchListingSearch) lv1.getItemAtPosition(position);

                // letter header rows are not clickable
                if (fullObject.getAdd() == 0) {
                    Intent intent = new Intent(DocumentSearchListing.this,
                            Briefcase.class);
                    // Maps the key to the Briefcase id: "one" becomes "key", "two" becomes
                    // "poster", and "author" and "title" pass through unchanged. Any other key
                    // adds no id.
                    if (identifier.equals("one")) {
                        intent.putExtra("id", "key");
                    } else if (identifier.equals("two")) {
                        intent.putExtra("id", "poster");

                    } else if (identifier.equals("author")) {
                        intent.putExtra("id", "author");

                    } else if (identifier.equals("title")) {
                        intent.putExtra("id", "title");

                    }
                    // The tapped term is sent as the search text and is repeated in the subtitle.
                    intent.putExtra("info", fullObject.getTitle());
                    intent.putExtra("orig", orig);

                    intent.putExtra("title", "");
                    intent.putExtra("subTitle",
                            "Below are the search results for: "
                                    + fullObject.getTitle());
                    startActivity(intent);

                }

            }
        };
        lv1.setOnItemClickListener(mMessageClickedHandler);

        indexLayout = (LinearLayout) findViewById(R.id.side_index);

        // Only "one" and "two" lists have letter header rows, so only they get the side index; for
        // the other keys it is hidden.
        if ((identifier.equals("one")) || (identifier.equals("two"))) {
            getIndexList(checklist);
            displayIndex();
        } else {
            indexLayout.setVisibility(View.GONE);
        }

        ImageButton logoButton = (ImageButton) findViewById(R.id.logo);
        Drawable drawable = BitmapDrawable.createFromPath(settings.getString(
                "dataPath", "")
                + "topBarHome.png");
        logoButton.setImageDrawable(drawable);
        // Uses the same full-width, aspect-preserving scaling as the logo on the previous screen.
        float ratio = (float) dm.widthPixels
                / logoButton.getDrawable().getIntrinsicWidth();

        logoButton.getLayoutParams().width = dm.widthPixels;
        logoButton.getLayoutParams().height = (int) (ratio * logoButton
                .getDrawable().getIntrinsicHeight());
        logoButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent myIntent = new Intent(DocumentSearchListing.this,
                        MainActivity.class);

                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(myIntent);
            }
        });

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);

        Drawable navbar = BitmapDrawable.createFromPath(settings.getString(
                "dataPath", "")
                + "bottomNavBarAlpha.png");

        rl.setBackground(navbar);
        rl.getLayoutParams().height = (int) (dm.heightPixels * .06);

        Button backButton = (Button) findViewById(R.id.backButton);
        Drawable img = BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "back.png");
        backButton.setBackground(img);

        backButton.getLayoutParams().width = (int) (dm.widthPixels * .2);
        backButton.setText(settings.getString("Back", "Back"));
        backButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });
        Button viewBriefcaseButton = (Button) findViewById(R.id.viewBriefcase);
        // This screen has no saved-documents button, and the search button below is hidden as
        // well.
        viewBriefcaseButton.setVisibility(View.GONE);


        Button searchButton = (Button) findViewById(R.id.searchButton);
        searchButton.setVisibility(View.GONE);
        Drawable imgMid = BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "mid.png");
        searchButton.setBackground(imgMid);
        searchButton.getLayoutParams().width = (int) (dm.widthPixels * .2);
        searchButton.setText(settings.getString("Search", "Search"));
        searchButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

            }
        });

    }

    /**
     * Maps each first character to the list row of its letter header: the number of listed terms
     * before the first one starting with it plus the header rows above it. LinkedHashMap keeps the
     * letters in array order, and later terms with the same letter are
     * ignored. Empty strings are skipped, as in the list. Like the header rows, these keys are
     * upper-cased, so "a" and "A" share one entry.
     */
    private void getIndexList(String[] terms) {

        mapIndex = new LinkedHashMap<String, Integer>();
        // Counts the non-empty terms seen so far. Adding mapIndex.size(), the number of headers
        // already placed, gives the list position. For ["Apple","Avocado","Banana"], A maps to 0
        // and B maps to 2 + 1 = 3, matching the rows A, Apple, Avocado, B, Banana.
        int row = 0;

        for (int i = 0; i < terms.length; i++) {
            String term = terms[i];
            if (term.length() > 0) {
                String index = term.substring(0, 1).toUpperCase();

                if (mapIndex.get(index) == null)
                    mapIndex.put(index, row + mapIndex.size());
                row++;
            }

        }

    }

    private void displayIndex() {

        // Copies the keys in insertion order, so the side bar shows the letters in the order they
        // first appear in the array.
        List<String> indexList = new ArrayList<String>(mapIndex.keySet());

        for (String index : indexList) {
            TextView textView = (TextView) getLayoutInflater().inflate(
                    R.layout.index, null);
            textView.setText(index);
            // The activity itself handles the letter taps through its onClick.
            textView.setOnClickListener(this);
            indexLayout.addView(textView);

        }

    }

    public void onClick(View view) {
        TextView selectedIndex = (TextView) view;
        // Looks up the header row position stored for the tapped letter and scrolls so that row
        // sits at the top of the list.
        lv1.setSelection(mapIndex.get(selectedIndex.getText()));

    }

    private ArrayList<DocumentSearchListingSearch> GetSearchResults() {
        ArrayList<DocumentSearchListingSearch> results = new ArrayList<DocumentSearchListingSearch>();

        DocumentSearchListingSearch sr1 = new DocumentSearchListingSearch();

        db = new DataBaseHelperNEW(this, settings.getString("dataPath", ""));
        db.openDataBase();
        // The key decides which query fills checklist; every query is scoped by "orig" and the
        // stored event ID, which defaults to 1.
        if (identifier.equals("one")) {
            checklist = db.getSearchTermOne(orig, settings.getInt("eventID", 1));
        } else if (identifier.equals("two")) {
            checklist = db.getSearchTermTwo(orig, settings.getInt("eventID", 1));
        } else if (identifier.equals("author")) {
            checklist = db.getAuthors(orig, settings.getInt("eventID", 1));
        } else if (identifier.equals("title")) {
            checklist = db.getTitle(orig, settings.getInt("eventID", 1));
        }
        // The database is closed before the rows are built, since the terms are already held in
        // the array.
        db.close();


        // tmp holds the current header letter and starts empty, so the first non-empty term always
        // opens a header; i counts the headers added.
        String tmp = "";
        int i = 0;
        for (int r = 0; r < checklist.length; r++) {

            // Empty terms produce neither a row nor a header, which matches getIndexList skipping
            // them.
            if (checklist[r].length() > 0) {
                if ((identifier.equals("one")) || (identifier.equals("two"))) {
                    // insert a letter header row whenever the first letter changes
                    if (!tmp.equalsIgnoreCase(checklist[r].substring(0, 1)
                            .toUpperCase())) {
                        tmp = checklist[r].substring(0, 1).toUpperCase();
                        i = i + 1;

                        // Header rows are flagged with add = 1 and term rows with add = 0; the
                        // adapter and the item click handler both read this flag. A new object is
                        // created after each add because the list keeps references to the objects
                        // it holds. For ["apple","Avocado","banana"] this gives A, apple, Avocado,
                        // B, banana.
                        sr1.setTitle(checklist[r].substring(0, 1).toUpperCase());
                        sr1.setAdd(1);
                        results.add(sr1);
                        sr1 = new DocumentSearchListingSearch();

                    }
                }

                sr1.setTitle(checklist[r]);
                sr1.setAdd(0);
                results.add(sr1);
                sr1 = new DocumentSearchListingSearch();

            }
        }


        // For the lettered lists, mListContent gets one slot per header counted in i, and a second
        // pass counts the headers again into m.
        if ((identifier.equals("one")) || (identifier.equals("two"))) {
            String tmp1 = "";
            int m = 0;
            mListContent = new String[i];
            for (int r = 0; r < checklist.length; r++) {
                if (checklist[r].length() > 0) {
                    if (!tmp1.equalsIgnoreCase(checklist[r].substring(0, 1)
                            .toUpperCase())) {
                        tmp1 = checklist[r].substring(0, 1).toUpperCase();


                        m = m + 1;
                    }
                }
            }
        }

        return results;

    }

    /**
     * Background task that starts DownloadManager.DownloadFromUrl with the url and filename
     * fields. It then repeatedly polls downloadComplete, storing the result in downloadCompleted,
     * until it returns true. Any exception is printed, and "success" is returned in every case.
     */
    class downloadPDF4App extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... params) {

            try {
                Context context = params[0];
                final DownloadManager dm = new DownloadManager();
                dm.DownloadFromUrl(url, filename, context);
                do {
                    downloadCompleted = dm.downloadComplete();
                } while (downloadCompleted != true);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return "success";
        }

    }

}
