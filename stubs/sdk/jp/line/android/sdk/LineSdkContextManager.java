/*
 * Stand-in for the LINE SDK's jp.line.android.sdk.LineSdkContextManager, which no package
 * registry serves. It does nothing.
 */
package jp.line.android.sdk;

import android.content.Context;

public class LineSdkContextManager {

	public static void initialize(Context context) {
	}
}
