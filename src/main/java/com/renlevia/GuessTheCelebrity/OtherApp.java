/*
 * Describes another app for a list: name, id, package and icon. The constructor resolves the icon
 * bitmap and the installed flag at once, so building one does resource lookups, may read external
 * storage and queries the package manager. isAppIdentical compares two entries field by field.
 */
package com.renlevia.GuessTheCelebrity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

	public class OtherApp {
		
		public String appName;
		public long appID;
		public String launch_PackageName;
		public String iconName;
		public boolean installed;
		public boolean checked;
		public Bitmap imageIcon;
		Context context;
		
		
		public OtherApp(Context context, long appID, String appName, String iconName, String launch_PackageName){
			this.context = context;
			this.appID = appID;
			this.appName=appName;
			this.launch_PackageName = launch_PackageName;
			this.iconName = iconName;  
			setImageIcon(); 
			setAppInstalledOrNot();  
		}  
		
		/**
		 * Tries three sources in order, each only while imageIcon is still null: a drawable named
		 * by the lowercased iconName, then the same name with an "oa" prefix, then a PNG on
		 * external storage. If all three fail, imageIcon stays null.
		 */
		public void setImageIcon(){
			int resourceID = context.getResources().getIdentifier(iconName.toLowerCase(), "drawable", context.getPackageName()); 
			imageIcon = Puzzel.decodeSampledBitmapFromResource(context.getResources(), resourceID, 60, 60);	
			
			if (imageIcon == null){
				resourceID = context.getResources().getIdentifier("oa" + iconName.toLowerCase(), "drawable", context.getPackageName()); 
				imageIcon = Puzzel.decodeSampledBitmapFromResource(context.getResources(), resourceID, 60, 60);	
				}
			
			if (imageIcon == null){
				File root = Environment.getExternalStorageDirectory();  
				// The file path keeps iconName's original case, unlike the two resource lookups,
				// which lowercase it.
				String imageFilePath = root.getAbsolutePath() + "/" + Guess.SD_File_Directory +"/"+iconName+".png";  
				imageIcon = BitmapFactory.decodeFile(imageFilePath);
			}
		}
		
		private void setAppInstalledOrNot(){
			PackageManager pm = context.getPackageManager();
			try{
				// Only the lookup's success matters here; NameNotFoundException means the package
				// is not installed on this device.
				pm.getPackageInfo(launch_PackageName, PackageManager.GET_ACTIVITIES);
				installed = true; 
			}
			catch (PackageManager.NameNotFoundException e){
				installed = false; 
			}
		}
		
		public boolean isThisApp(){
			return launch_PackageName.equals(context.getPackageName());
		}
		
		/**
		 * appID must match exactly and the three strings match without regard to case; installed,
		 * checked and imageIcon are not compared.
		 */
		public boolean isAppIdentical(OtherApp app){
			return (appID == app.appID && appName.equalsIgnoreCase(app.appName) && 
					launch_PackageName.equalsIgnoreCase(app.launch_PackageName) && 
					iconName.equalsIgnoreCase(app.iconName));
		}
		  
	}
