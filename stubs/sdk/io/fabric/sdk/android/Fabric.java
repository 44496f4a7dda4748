/*
 * Stand-in for io.fabric.sdk.android.Fabric, which no package registry serves. It starts nothing:
 * it records the application context and the kits it was initialised with.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

	private static Context sContext;
	private static final List<Object> sKits = new ArrayList<Object>();

	public static synchronized void with(Context context, Object... kits) {
		sContext = context.getApplicationContext();
		sKits.addAll(Arrays.asList(kits));
	}
}
