/*
 * A started service that posts one notification built from intent extras and then stops itself.
 * onStartCommand acts only when the INTENT_NOTIFY boolean extra is true, and passes the hint text
 * and picture name to showNotification. That method builds the large icon from the decoded picture
 * name and sets a tap action that opens Guess with a LoadPuzzle extra. START_NOT_STICKY means the
 * system does not recreate the service on its own after killing it.
 */
package com.renlevia.GuessTheCelebrity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

	public class NotifyService extends Service {
		
		 public static final String INTENT_NOTIFY="NOTIFY_GAME_HINT";
		 public static final String INTENT_ANSWER_HINT = "NOTIFY_GAME_ANSWER_HINT";
		 public static final String INTENT_ANSWER_PICT = "NOTIFY_GAME_ANSWER_PICT";
		 private final IBinder mBinder = new ServiceBinder();
		 
		 @Override  
		 public int onStartCommand(Intent intent, int flags, int startId) {  
		     
		     boolean intentNotify = intent.getBooleanExtra(INTENT_NOTIFY, false);
		     
		     if (intentNotify){
		    	 String answerHint = intent.getStringExtra(INTENT_ANSWER_HINT);
		    	 String pictureHint = intent.getStringExtra(INTENT_ANSWER_PICT);
		    	 showNotification(getBaseContext(), answerHint, pictureHint);
		     }
		     return START_NOT_STICKY;
		 }  
		 
		 @Override
		 public IBinder onBind(Intent intent) {
		     return mBinder;
		  
		 }
		 /**
		  * Lets a bound client get this service instance directly from the binder returned by
		  * onBind.
		  */
		 public class ServiceBinder extends Binder{
		  NotifyService getService(){
		      return NotifyService.this;
		  }
		 }
		 
		 public void showNotification(Context context, String contextText, String imageName) {
		      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		      .setSmallIcon(R.drawable.icon_small)
		      .setContentTitle(context.getString(R.string.app_name))
		      .setContentText(contextText)
		      .setLargeIcon(Puzzel.getImage(context, Puzzel.decode(imageName), 72));
		        // Hide the notification after its selected
		      mBuilder.setAutoCancel(true);

		      // Prepare intent which is triggered if the
		      // notification is selected
		      Intent intent = new Intent(context, Guess.class);
		      // The activity opened from the notification receives LoadPuzzle set to true.
		      intent.putExtra("LoadPuzzle", true);
		      
		      TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		      stackBuilder.addNextIntent(intent);
		      // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its
		      // extras each time, rather than creating a separate one per notification.
		      PendingIntent resultPendingIntent =
		                 stackBuilder.getPendingIntent(
		                         0,
		                         PendingIntent.FLAG_UPDATE_CURRENT
		                 );

		      mBuilder.setContentIntent(resultPendingIntent);
		      NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		      Notification notification = mBuilder.build();
		      // The fixed id 1 means each new notification replaces the one before it instead of
		      // stacking.
		      mNotificationManager.notify(1, notification);
		      // Stops the service once the notification is posted, so it does not stay running
		      // after a start.
		      this.stopSelf();
		  }

	  }
