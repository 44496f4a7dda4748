/*
 * Stand-in for the SmartBeat crash/log reporting SDK (com.smrtbeat.SmartBeat), which no package
 * registry serves. It sends nothing: it only records the session it was started with and the
 * activity last resumed.
 */
package com.smrtbeat;

import android.app.Activity;
import android.app.Application;

public class SmartBeat {

	private static Application sApplication;
	private static String sApiKey;
	private static Activity sCurrentActivity;

	public static synchronized void initAndStartSession(Application application, String apiKey) {
		sApplication = application;
		sApiKey = apiKey;
	}

	public static synchronized void notifyOnResume(Activity activity) {
		sCurrentActivity = activity;
	}

	public static synchronized void notifyOnPause(Activity activity) {
		if (sCurrentActivity == activity) {
			sCurrentActivity = null;
		}
	}
}
