/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthConfig, which no package
 * registry serves. It does nothing.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
	}
}
