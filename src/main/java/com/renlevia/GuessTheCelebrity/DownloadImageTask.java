/*
 * Downloads a PNG for each name in a list from a base URL into the game's folder on external
 * storage, off the UI thread. doInBackground creates the folder, then calls downloadFromUrl once
 * per name. Any IOException there sets downloadFailed. onPostExecute calls the owning
 * DownloadXmlTask's onDownloadImagesComplete only when no file failed.
 */
package com.renlevia.GuessTheCelebrity;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadImageTask extends AsyncTask<String, Void, String> {

	private String downloadUrl = null;
	private File dir;
	private ArrayList<String> fileNames = null;
	private DownloadXmlTask downloadXmlTask;
	private boolean downloadFailed;
	
	public DownloadImageTask(String download_url, ArrayList<String> fileList, DownloadXmlTask downloadXmlTask) {
		this.downloadUrl = download_url;
		this.fileNames = fileList;
		this.downloadXmlTask = downloadXmlTask;
	}

	@Override
	protected String doInBackground(String... path) {
		File root = Environment.getExternalStorageDirectory();
		// The varargs path is ignored. dir is set here and later used by downloadFromUrl to place
		// each file, so downloadFromUrl depends on doInBackground having run first.
		dir = new File (root.getAbsolutePath() + "/" + Guess.SD_File_Directory);
		if (!dir.exists()) {
			boolean result = dir.mkdirs();
			if (!result) {
				return "ERROR";
			}
		}
		// A failed file does not stop the loop: the remaining names are still tried, and the
		// overall result becomes ERROR.
		for (String filename : fileNames) {
			downloadFromUrl(filename+".png");
		}
		return downloadFailed ? "ERROR" : "SUCCESS";
	}

	@Override
	protected void onPostExecute(String result) {
		if (result.equalsIgnoreCase("SUCCESS")) {
			downloadXmlTask.onDownloadImagesComplete();
		}
	}

	/**
	 * Fetches the base URL + "/" + filename; for example, name "12" is requested and saved as
	 * "12.png". The whole body is read into memory before the output file is opened, so nothing is
	 * created on disk until the read has finished.
	 */
	public void downloadFromUrl(String filename) {

		try {

			File root = Environment.getExternalStorageDirectory();
			File image = new File(root.getAbsolutePath() + "/" + Guess.SD_File_Directory + "/" + filename);
			// Images already on the SD card are not downloaded again
			if (!image.exists()) {
				URL url = new URL(downloadUrl + "/" + filename);
				File file = new File(dir, filename);

				/* Open a connection to that URL. */
				URLConnection ucon = url.openConnection();

				/*
				 * Define InputStreams to read from the URLConnection.
				 */
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);

				/*
				 * Read bytes to the Buffer until there is nothing more to read(-1).
				 */
				ByteArrayBuffer baf = new ByteArrayBuffer(5000);
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				bis.close();

				/* Write the bytes read to the file. */
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(baf.toByteArray());
					fos.flush();
				} finally {
					fos.close();
				}
			} 
		} catch (IOException e) {
			e.printStackTrace();
			downloadFailed = true;
		}
	}

}
