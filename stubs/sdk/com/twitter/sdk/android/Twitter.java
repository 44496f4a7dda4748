/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.Twitter kit, which no package registry
 * serves. It holds the auth config it is built with; Fabric.with records it.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

public class Twitter {

	private final TwitterAuthConfig authConfig;

	public Twitter(TwitterAuthConfig authConfig) {
		this.authConfig = authConfig;
	}
}
