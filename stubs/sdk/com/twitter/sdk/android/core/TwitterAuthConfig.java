/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthConfig, which no package
 * registry serves. It holds the consumer key and secret it is given.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

	private final String consumerKey;
	private final String consumerSecret;

	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}
}
