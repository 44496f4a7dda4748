/*
 * Stand-in for the SmartBeat crash/log reporting SDK (com.smrtbeat.SmartBeat), which no package
 * registry serves. It does nothing and sends nothing.
 */
package com.smrtbeat;

import android.app.Activity;
import android.app.Application;

public class SmartBeat {

	public static void initAndStartSession(Application application, String apiKey) {
	}

	public static void notifyOnResume(Activity activity) {
	}

	public static void notifyOnPause(Activity activity) {
	}
}
