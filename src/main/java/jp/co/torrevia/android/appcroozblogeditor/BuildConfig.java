package jp.co.torrevia.android.appcroozblogeditor;

public final class BuildConfig {
	public final static boolean DEBUG = (0 != 0);
}
