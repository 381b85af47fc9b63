/*
 * Reports an activity's start and stop to Google Analytics through EasyTracker, each call on a new
 * thread so the caller does not wait. A null activity, or any exception the tracker throws, is
 * silently ignored.
 */
package com.selbenex.onbellektemizleyici;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;

public class AnaliticsTool {
		Activity act;
	public AnaliticsTool(Activity act){
		this.act=act;
	}
	public void startSession()
	{
		final Thread thread = new Thread(new Runnable() {
			  
			   @Override
			   public void run() {
			     try {

					 if (act!=null) {
						 EasyTracker.getInstance(act).activityStart(act);

					 }
			     } catch (Exception e) {
			     }
			   }
			  });
			  thread.start();	
	}
	public void stopSession()
	{
		final Thread thread = new Thread(new Runnable() {
			  
			   @Override
			   public void run() {
			     try {

					 if (act!=null) {
						 EasyTracker.getInstance(act).activityStop(act);
					 }
			     } catch (Exception e) {
			     }
			   }
			  });
			  thread.start();	
	}

}
