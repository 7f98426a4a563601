/*
 * Fetches an XML list of other apps, caches it on external storage, parses it, and decides whether
 * the Guess activity's app list needs refreshing. doInBackground downloads and saves the file,
 * then parses the saved copy into otherApps. onPostExecute compares that list with the activity's
 * by app ID and, on any change, starts a DownloadImageTask whose image names are the app IDs. That
 * task calls back onDownloadImagesComplete, which sets the icons and hands the new list to the
 * activity, so the activity's list is replaced only after all images downloaded.
 */
package com.renlevia.GuessTheCelebrity;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class DownloadXmlTask extends AsyncTask<String, Void, String>  {

	private Guess parent;
	private ArrayList<OtherApp> otherApps;
	private boolean hasChanges;

	public DownloadXmlTask(Guess activity) {
		parent = activity;
	}

	@Override
	protected String doInBackground(String... urls) {
		// Stays ERROR when the download or parsing throws, in which case onPostExecute does
		// nothing.
		String result = "ERROR";
		try {
			result = loadXmlFromNetwork(urls[0]);
		} catch (IOException e) {
			e.printStackTrace();

		} catch (XmlPullParserException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result.equalsIgnoreCase("SUCCESS")) {
			// Stops at the first app that is new or differs. Apps matched before that point are
			// marked checked on the activity's copy. If every app matches, the later
			// hasUncheckedOtherApps call lets the activity report entries that none of the new
			// apps matched.
			for (OtherApp app : otherApps) {
				OtherApp refApp = parent.getOtherApp(app.appID);
				if (refApp == null) {
					hasChanges = true;
					break;
				} else {
					if (!refApp.isAppIdentical(app)) {
						hasChanges = true;
						break;
					} else {
						refApp.checked = true;
					}
				}
			}
			if (!hasChanges && parent.hasUncheckedOtherApps()) {
				hasChanges = true;
			}

			if (hasChanges) {
				new DownloadImageTask("http://downloads.example//files/guess_the_icon/", getImageNameList(), this).execute();
			}
		}
	}

	public void onDownloadImagesComplete() {
		for (OtherApp app : otherApps) {
			app.setImageIcon();
		}
		parent.otherAppsList = otherApps;
	}

	/**
	 * The XML is parsed from the saved file, not from the stream. saveToSD returns without
	 * throwing when the folder or file cannot be made, so the existence check below is what yields
	 * ERROR when no file is present.
	 */
	private String loadXmlFromNetwork(String urlString) throws XmlPullParserException, IOException {
		InputStream stream = null;

		try {
			stream = downloadUrl(urlString);        
			saveToSD(stream);
			File root = Environment.getExternalStorageDirectory();
			File apps_file = new File (root.getAbsolutePath() + "/" + Guess.SD_File_Directory + "/" + "guess_the_icon_apps.xml");
			if (apps_file.exists()) {
				FileReader in = new FileReader(apps_file);            
				otherApps = Guess.parseOtherAppsXML(parent.getBaseContext(), in);
			} else {
				return "ERROR";
			}
			return "SUCCESS";
		} finally {
			if (stream != null) {
				stream.close();
			} 
		}
	}

	private InputStream downloadUrl(String urlString) throws IOException {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// A read times out after 10 s and a connection attempt after 15 s; either surfaces as an
		// IOException in doInBackground.
		conn.setReadTimeout(10000 /* milliseconds */);
		conn.setConnectTimeout(15000 /* milliseconds */);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		// Starts the query
		conn.connect();
		return conn.getInputStream();
	}

	private ArrayList<String> getImageNameList() {
		ArrayList<String> imageNameList = new ArrayList<String>();
		for (OtherApp app : otherApps) {
			imageNameList.add(String.valueOf(app.appID));
		}
		return imageNameList;
	}

	/**
	 * Copies the stream in 1024-byte chunks. Exceptions while copying are printed and rethrown,
	 * and the output is closed either way.
	 */
	private void saveToSD(InputStream in) throws IOException{

		File root = Environment.getExternalStorageDirectory();
		File dir = new File (root.getAbsolutePath() + "/" + Guess.SD_File_Directory);
		if (!dir.exists()) {
			boolean result = dir.mkdirs();
			if (!result) {
				return;
			}
		}

		File file = new File(dir, "guess_the_icon_apps.xml");
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			return;
		}

		try {
			byte[] buff = new byte[1024];  // buffer for storing file data
			int len = 0;
			while ((len = in.read(buff)) != -1)
			{
				out.write(buff, 0, len);
			}
			out.flush();
		} catch(Exception ex) { ex.printStackTrace(); throw ex; } 
		finally {
			out.close();
		}
	}
}
