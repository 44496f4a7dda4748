/*
 * Holds the host names the app targets: a blog site and a profile site, each with its own API
 * host.
 */
package jp.co.torrevia.android.appcroozblogeditor;

public class Config {
	/** URL指定 */
	public static final String URL_HOST = "blogsite.example";
	public static final String URL_API_HOST = "api.blogsite.example";

	public static final String URL_HOST_PROF = "profsite.example";
	public static final String URL_API_HOST_PROF = "api.profsite.example";
}
