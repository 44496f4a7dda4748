/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.Twitter kit, which no package registry
 * serves. It does nothing.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

public class Twitter {

	public Twitter(TwitterAuthConfig authConfig) {
	}
}
