/*
 * Shows a PDF that is already stored under the dataPath preference, one page at a time with
 * PdfRenderer, and offers document actions. Swipes step through the pages and wrap around. One
 * button toggles the document's saved state in DataBaseHelperChecklist. Another opens an option
 * list whose result (request code 1) picks the next step: open the PDF in an outside viewer, email
 * it, or write a note in NotesText. Viewing and emailing use a second copy in the external
 * "pdfInsight2" folder, which downloadPDF4Email fetches from url when it is missing. Those steps
 * also need write-storage permission.
 */
package com.melrimex.psa2018;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PDFView extends Activity
{
	ImageButton logoButton;
	public String url;
	public String filename;
	SharedPreferences settings;

	int pageIndex = 0;
	int pageCount = 0;
	int abstractID = 0;
	Bundle extras;

	File file;
	TouchImageView imgView;
	TextView pdfText;

	private static final String TAG = "1000";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		settings = getSharedPreferences("releaseInfo", MODE_PRIVATE);
		setTheme(settings.getInt("appTheme", R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdfview);

		extras = getIntent().getExtras();	
		url = extras.getString("url");
		// getInt returns 0 when the extra is absent.
		abstractID = extras.getInt("abstractID");
		// The file name is the text after the last '/' in url. For example, ".../docs/abc.pdf"
		// gives "abc.pdf", and a url with no '/' is used whole.
		filename = url.substring(url.lastIndexOf('/') + 1);

		imgView = (TouchImageView) findViewById(R.id.floorplanImage);
		pdfText = (TextView) findViewById(R.id.docInfo);
		logoButton = (ImageButton)findViewById(R.id.logo);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// dataPath is joined to the name directly, so it must end with a separator.
		file = new File(settings.getString("dataPath", "") + filename);

		if(file.exists())   
		{   
			showPage(pageIndex);
		}else
		{
			Toast.makeText(PDFView.this, "The file has not yet been downloaded, please try again", Toast.LENGTH_LONG).show();
			// finish only schedules the close, so the rest of onCreate still runs after this
			// toast.
			onBackPressed();
		}

		// A right swipe goes back a page and a left swipe goes forward. Both wrap: with 5 pages, a
		// right swipe on page 0 gives -1, which becomes 4, and a left swipe on page 4 gives 5,
		// which becomes 0. pageCount is filled by the first showPage call.
		imgView.setOnTouchListener(new OnSwipeTouchListener(PDFView.this){
			
			
			public void onSwipeRight() {
				pageIndex--;

				if(pageIndex==-1)
				{
					pageIndex = pageCount -1;
				}

				showPage(pageIndex);
			}

			
			public void onSwipeLeft() {
				pageIndex++;

				if(pageIndex==pageCount)
				{
					pageIndex = 0;
				}

				showPage(pageIndex);
			}
		});


		RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl);
		Button backButton = (Button)findViewById(R.id.backButton);
		Button briefcaseButton = (Button)findViewById(R.id.addBriefcaseButton);

		rl.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath","") + "bottomNavBarAlpha.png"));

		backButton.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath","") + "back.png"));

		// In landscape the shorter side (the height) is the base, so the button keeps its portrait
		// size. For example, a 1920×1080 screen gives a width of 216 pixels.
		if(dm.widthPixels > dm.heightPixels){
			backButton.getLayoutParams().width = (int)(dm.heightPixels * 0.2);
		}else{
			backButton.getLayoutParams().width = (int)(dm.widthPixels * 0.2);
		}

		backButton.setText(settings.getString("Back","Back"));

		backButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{				
				onBackPressed();
			}
		});

		DataBaseHelperNEW db = new DataBaseHelperNEW(PDFView.this, settings.getString("dataPath", ""));
		db.openDataBase();

		briefcaseButton.setBackground(BitmapDrawable.createFromPath(settings.getString("dataPath","") + "long.png"));

		String[][] abInfo = db.getAbstractID(abstractID, "");
		// A zero in the seventh column of the abstract's first row hides the save button.
		if(Integer.parseInt(abInfo[0][6])==0)
		{
			briefcaseButton.setVisibility(View.GONE);
		}

		if(dm.widthPixels > dm.heightPixels){
			briefcaseButton.getLayoutParams().width = (int)(dm.heightPixels * 0.27);
		}else{
			briefcaseButton.getLayoutParams().width = (int)(dm.widthPixels * 0.27);
		}

		DataBaseHelperChecklist dbCheck = new DataBaseHelperChecklist(PDFView.this, settings.getString("dataPath", ""));
		dbCheck.openDataBase();
		Integer[] saved = dbCheck.getAbstract(abstractID);

		// A non-empty result from getAbstract means the document is already saved, so the label
		// offers removal.
		if(saved.length>0)
		{
			briefcaseButton.setText(settings.getString("RemoveDoc","Remove Doc"));
		}else
		{
			briefcaseButton.setText(settings.getString("AddDoc","Save Document"));
		}

		dbCheck.close();

		briefcaseButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{	
				// The saved state is queried again on each click instead of being cached, so the
				// toggle always acts on the current database row and then relabels the button to
				// match.
				DataBaseHelperChecklist db = new DataBaseHelperChecklist(PDFView.this, settings.getString("dataPath", ""));
				db.openDataBase();
				Integer[] saved = db.getAbstract(abstractID);

				if(saved.length>0)
				{
					db.deleteBriefcase(abstractID);
					Toast.makeText(PDFView.this, "This document has been removed from your saved documents.", Toast.LENGTH_SHORT).show();
					briefcaseButton.setText(settings.getString("AddDoc","Save Document"));
				}else
				{
					db.insertBriefcase(abstractID, settings.getInt("eventID", 1));
					Toast.makeText(PDFView.this, "This document has been added to your saved documents.", Toast.LENGTH_SHORT).show();
					briefcaseButton.setText(settings.getString("RemoveDoc","Remove Doc"));


				}		
				db.close();
			}
		});	

		ImageButton webButton = (ImageButton)findViewById(R.id.webButton);

		abInfo = db.getAbstractID(abstractID, "");
		// A zero in the sixth column hides the options button. The helper is closed only after
		// this second lookup.
		if(Integer.parseInt(abInfo[0][5])==0)
		{
			webButton.setVisibility(View.GONE);
		}
		
		db.close();

		webButton.setImageDrawable(BitmapDrawable.createFromPath(settings.getString("dataPath","") + "infoButton.png"));	
		if(dm.widthPixels > dm.heightPixels){
			webButton.getLayoutParams().width = (int)(dm.heightPixels * 0.15);
		}else{
			webButton.getLayoutParams().width = (int)(dm.widthPixels * 0.15);
		}

		webButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){	

				DataBaseHelperNEW db = new DataBaseHelperNEW(PDFView.this, settings.getString("dataPath", ""));
				db.openDataBase();
				Intent intent;				
				// A notes activation of 0 opens the plain option list, and any other value opens
				// the list with note entries. Both answer through onActivityResult with request
				// code 1.
				if(db.getNotesActivation(settings.getInt("eventID", 1))==0)
				{
					intent = new Intent(PDFView.this, PDFOptionList.class);
				}else
				{
					intent = new Intent(PDFView.this, PDFOptionListNotes.class);
				}
				db.close();
				startActivityForResult(intent, 1); 
			}
		});	

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data); 

		switch(requestCode) 
		{ 
		case (1) : 
		{ 
			if(resultCode == RESULT_OK)
			{ 
				// A missing position extra reads as 0, which opens the PDF.
				Integer positionEntry = data.getIntExtra("position", 0);

				if(positionEntry==0){
					// Positions 0 and 1 both write to external storage, so each checks the
					// permission first. If it is missing, each asks for it and does nothing more
					// this time.
					int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

					if (permissionCheck == PackageManager.PERMISSION_GRANTED) 
					{
						Log.v(TAG,"Permission is granted");
						showPdf();
					} 
					else 
					{
						Log.v(TAG,"Permission is revoked");
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
					}
				}else if(positionEntry==1){
					int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

					if (permissionCheck == PackageManager.PERMISSION_GRANTED) 
					{
						Log.v(TAG,"Permission is granted");
						sendEmail();
					} 
					else 
					{
						Log.v(TAG,"Permission is revoked");
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
					}

				}else if(positionEntry==2){							
					// Positions 2 and 3 both start a new note for this document.
					addNote();
				}else if(positionEntry==3){							
					addNote();
				}
			} 
			break; 
		}

		}
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String permissions[],
			int[] grantResults) 
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The permission answer does not record which option was chosen. On a grant the plain
		// option list is shown again so the user can pick again.
		if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
			Intent intent = new Intent(PDFView.this, PDFOptionList.class);
			startActivityForResult(intent, 1); 
		}

	}
	
	public void addNote(){
		Intent intent = new Intent(PDFView.this, NotesText.class);
		// The note's pageID is the negated abstract ID, for example "-42" for abstract 42. edit
		// "no" makes NotesText insert a new note, and origin "doc" makes it return here when done.
		intent.putExtra("pageID", String.valueOf(-abstractID));
		intent.putExtra("edit", "no");
		intent.putExtra("noteID", "0");
		intent.putExtra("origin", "doc");			                  
		startActivity(intent);
	}
	
	public void printPDF()
	{    
		
	}


	
	/**
	 * Emails the external copy of the PDF. If that copy is missing, a download runs first and its
	 * onPostExecute calls this method again only when the file now exists. A failed download
	 * deletes the file and shows a toast, so the method does not keep calling itself.
	 */
	public void sendEmail()
	{
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		File folder = new File(extStorageDirectory, "pdfInsight2");
		// mkdir returning false because the folder already exists does no harm here.
		folder.mkdir();

		final File filePDF = new File(folder, filename);
		
		// A missing copy is fetched first, and the email offered once the fetch has ended.
		if(!filePDF.exists()){
			new downloadPDF4Email() {
				protected void onPostExecute(String result) {
					if(filePDF.exists()) sendEmail();
					else Toast.makeText(PDFView.this, "The file has not yet been downloaded, please try again", Toast.LENGTH_LONG).show();
				}
			}.execute(this);
			return;
		}

		Uri path = Uri.fromFile(filePDF);
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// set the type to 'email'
		emailIntent.setType("vnd.android.cursor.dir/email");
		// One empty address, so the mail app opens with no recipient filled in.
		String to[] = {""};
		emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
		emailIntent.putExtra(Intent.EXTRA_STREAM, path);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");

		startActivity(Intent.createChooser(emailIntent, "Emailing document.."));
	}

	/**
	 * Uses the same fetch-then-retry pattern as sendEmail, then hands the external copy to
	 * whichever app handles application/pdf.
	 */
	public void showPdf()
	{
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		File folder = new File(extStorageDirectory, "pdfInsight2");
		folder.mkdir();

		final File filePDF = new File(folder, filename);
			
		// A missing copy is fetched first, and opened once the fetch has ended.
		if(!filePDF.exists()){
			new downloadPDF4Email() {
				protected void onPostExecute(String result) {
					if(filePDF.exists()) showPdf();
					else Toast.makeText(PDFView.this, "The file has not yet been downloaded, please try again", Toast.LENGTH_LONG).show();
				}
			}.execute(this);
			return;
		}
		
		PackageManager packageManager = getPackageManager();
		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		testIntent.setType("application/pdf");
		packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(filePDF);
		intent.setDataAndType(uri, "application/pdf");
		startActivity(intent);
	}

	/**
	 * Opens a new descriptor and renderer on each call and closes the page, the renderer and the
	 * descriptor in that order at the end. PdfRenderer allows only one open page, so the page must
	 * close before the renderer. The page count and hint text are set only on the first call,
	 * while pageCount is still 0.
	 */
	private void showPage(int index) 
	{
		ParcelFileDescriptor fileDescriptor;
		try 
		{
			fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

			PdfRenderer pdfRenderer = new PdfRenderer(fileDescriptor);

			if (pageCount == 0)
			{
				pageCount = pdfRenderer.getPageCount();

				if(pageCount>1)
				{
					pdfText.setText("Please swipe left and right to see further pages");
				}else
				{
					pdfText.setVisibility(View.GONE);
				}
			}

			PdfRenderer.Page currentPage = pdfRenderer.openPage(index);

			int width = currentPage.getWidth();
			int height = currentPage.getHeight();

			// Narrow pages are scaled up to a width of 1000 pixels
			if(width < 1000)
			{
				width = 1000;
				float factor = 1000f / currentPage.getWidth();
				// For example, a 612×792 page gets a factor of about 1.634 and a height of 1294.
				// Pages 1000 or more pixels wide keep their own size.
				height = (int)(currentPage.getHeight() * factor);
			}

			// ARGB_8888 uses 4 bytes per pixel, so a 1000×1294 page takes about 5.2 MB.
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// With a null clip and a null transform, the whole page is scaled to fill the bitmap.
			currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			imgView.setImageBitmap(bitmap);

			currentPage.close();
			pdfRenderer.close();
			fileDescriptor.close();
		}catch (IOException e) 
		{
			// On an IOException the previous image stays on screen.
			e.printStackTrace();
		}	
	}

	public void onBackPressed()
	{
		finish();
	}

	/**
	 * Marked volatile because it is written on the download thread. It becomes true only after a
	 * full copy has been written.
	 */
	volatile Boolean completedDoc = false;
	
	/**
	 * doInBackground runs on a worker thread. The onPostExecute that callers supply runs on the
	 * main thread after it returns.
	 */
	class downloadPDF4Email extends AsyncTask<Context, Void, String> {
		
		protected String doInBackground(Context... params) {

			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			File folder = new File(extStorageDirectory, "pdfInsight2");
			folder.mkdir();

			File filePDF = new File(folder, filename);
			try {
							
				// A copy that already exists is never downloaded again. Otherwise an empty file is
				// created and the response body is streamed into it.
				if(!filePDF.exists()){	
					filePDF.createNewFile();
					FileOutputStream fos = new FileOutputStream(filePDF);

					URL u = new URL(url);
					HttpURLConnection c = (HttpURLConnection) u.openConnection();
					c.setRequestMethod("GET");
					c.connect();
		
					c.getResponseCode();
					InputStream in = c.getInputStream();
		
					byte[] buffer = new byte[1024];
					int len1 = 0;
					// Copies in 1 KB chunks until read returns -1 at the end of the stream.
					while ((len1 = in.read(buffer)) > 0) {						
						fos.write(buffer, 0, len1);
					}
					fos.close();	
					completedDoc = true;
				}
			
			}catch (Exception e) {
				e.printStackTrace();
				// No empty or partial copy is left to be sent or opened as the document.
				filePDF.delete();
			}

			// The same string comes back whether or not the copy worked, so callers check whether
			// the file exists instead of checking this result.
			return "success";
		}
		
	}

}
