/*
 * Stand-in for the sign-in screens of Facebook, Twitter, LINE and Yahoo! JAPAN (their SDKs' login
 * flows), which need the services and a person at the device. signIn hands back at once the
 * account a person signs in with: its ids and tokens are made from one account name, "1" unless a
 * test set another with setAccount (the stand-in blog server links account "1" of every service to
 * user1). For Facebook it opens a real com.facebook.Session with the account's access token and
 * makes it the active session, as the Facebook SDK's login does.
 */
package stubsdk;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.Session;

public class SnsSignIn {

	/** The account a service's sign-in hands back; fields the service has no use for stay null. */
	public static class Account {
		public String accessToken, userId, userName, authToken, authTokenSecret, mid, refreshToken, expire;
	}

	private static String sAccount = "1";

	public static synchronized void setAccount(String account) {
		sAccount = account;
	}

	/** service: "facebook", "twitter", "line" or "yahoo". */
	public static synchronized Account signIn(Context context, String service) {
		Account a = new Account();
		if ("facebook".equals(service)) {
			a.accessToken = "fb-token-" + sAccount;
			Session session = new Session.Builder(context).setApplicationId("stand-in-app").build();
			session.open(AccessToken.createFromExistingAccessToken(a.accessToken, null, null, null, null), null);
			Session.setActiveSession(session);
		} else if ("twitter".equals(service)) {
			a.userId = "tw-" + sAccount;
			a.userName = "tw_user" + sAccount;
			a.authToken = "tw-oauth-" + sAccount;
			a.authTokenSecret = "tw-secret-" + sAccount;
		} else if ("line".equals(service)) {
			a.mid = "line-" + sAccount;
			a.accessToken = "line-token-" + sAccount;
			a.refreshToken = "line-refresh-" + sAccount;
			a.expire = String.valueOf(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000);
		} else if ("yahoo".equals(service)) {
			a.accessToken = "yahoo-token-" + sAccount;
			a.refreshToken = "yahoo-refresh-" + sAccount;
		}
		return a;
	}
}
