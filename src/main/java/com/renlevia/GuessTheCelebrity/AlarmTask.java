package com.renlevia.GuessTheCelebrity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmTask implements Runnable 
{
	// The Context in which the receiver is running.
    private final Context context;

    // The AlarmManager to schedule the next alarm
    private final AlarmManager alarmManager;
    
    //Time in milliseconds to trigger the notification
    private final long triggerTime;
    
    public AlarmTask(Context context, long triggerTime) 
    {
        this.context = context;
        this.alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        this.triggerTime=triggerTime;
    }
        
	@Override
	public void run() 
	{
		//Prepare notification text and launch service
    	String answerHint= Puzzel.getAnswerHintNotification();
    	String puzzleString=Puzzel.currentPuzzleString;
   	
    	//If the hint covers the whole answer, show the answer
    	//else show the beginning of the answer as a hint
    	String notifyHintText;
    	// A hint as long as the trimmed answer reveals the whole answer. Trimming means
    	// surrounding spaces don't stop that match.
    	if(answerHint.length()==puzzleString.trim().length() )
		{
    		notifyHintText="Answer is "+ answerHint;			
		}
		else
		{
			notifyHintText="Hint: Answer begins with \n"+answerHint;					
		}     	
    	
		// The hint text and the answer string travel as extras to NotifyService, under its keys.
		Intent intent= new Intent(context,NotifyService.class);		
		intent.putExtra(NotifyService.INTENT_NOTIFY, true);
		intent.putExtra(NotifyService.INTENT_ANSWER_HINT, notifyHintText);
		intent.putExtra(NotifyService.INTENT_ANSWER_PICT, puzzleString);
		
		
		PendingIntent pendingIntent=PendingIntent.getService(context, 
				0,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
			
		// RTC uses wall-clock milliseconds and does not wake the device; the service starts once
		// the device is next awake.
		alarmManager.set(AlarmManager.RTC, triggerTime, pendingIntent);		
	}//run
}
