/*
 * Stand-in for the LINE SDK's jp.line.android.sdk.LineSdkContextManager, which no package
 * registry serves. It records the application context it was initialised with.
 */
package jp.line.android.sdk;

import android.content.Context;

public class LineSdkContextManager {

	private static Context sContext;

	public static synchronized void initialize(Context context) {
		sContext = context.getApplicationContext();
	}
}
