/*
 * Stand-in for io.fabric.sdk.android.Fabric, which no package registry serves. It starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static void with(Context context, Object... kits) {
	}
}
