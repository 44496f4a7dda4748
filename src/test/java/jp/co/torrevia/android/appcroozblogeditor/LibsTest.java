/*
 * Calls library helpers directly with the application context and a BlogEditConstant, the way a
 * caller would: mail and URL parsing, browser choice, saved object files, a page fetched into the
 * cache, the login database, the purchase history table, push registration, and login and logout
 * against the BlogServer stub. setUp only starts and resets the stub, so each test sets up
 * whatever else it uses. The ImplicitServiceIntents shadow applies only to the push test, which
 * needs services started by implicit intents.
 */
package jp.co.torrevia.android.appcroozblogeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.webkit.CookieManager;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;
import jp.co.torrevia.android.libs.AccessUtils;
import jp.co.torrevia.android.libs.AccountingDBHelper;
import jp.co.torrevia.android.libs.BackgroundLogout;
import jp.co.torrevia.android.libs.C2DMController;
import jp.co.torrevia.android.libs.C2DMReceiver;
import jp.co.torrevia.android.libs.CryptUtils;
import jp.co.torrevia.android.libs.FileUtils;
import jp.co.torrevia.android.libs.MailUtils;
import jp.co.torrevia.android.libs.ProtocolUtils;
import jp.co.torrevia.android.libs.SystemUtils;
import stubserver.BlogServer;

/** Library calls that no screen of the app makes, called as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class LibsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final BlogEditConstant constant = new BlogEditConstant();
	/**
	 * The app name keys the push preferences and the "Pref" preferences file used below.
	 */
	private final String appName = app.getString(R.string.app_name);

	@Before
	public void setUp() throws Exception {
		BlogServer.start();
		BlogServer.reset();
	}

	@Test
	public void mailLinksBrowserChoiceDecodingAndSavedObjects() throws Exception {
		// The query is URL-encoded: %40 decodes to @, %26 to & and + to a space, giving the
		// address and subject asserted below.
		HashMap<String, String> form = MailUtils.analizeUrlMailtoForm("http://blog.sample.example/MailtoForm?h=T"
				+ "&to=topimg-user1%40prof.sample.example&body=%E6%9C%AC%E6%96%87&subject=%5BTOP%5D+a%26b");
		assertEquals("topimg-user1@prof.sample.example", form.get("address"));
		assertEquals("本文", form.get("body"));
		assertEquals("[TOP] a&b", form.get("subject"));
		// An address on the profile host maps to addr_top_img; the same local part on another
		// domain gives 0.
		assertEquals(R.string.addr_top_img, MailUtils.analizeAddr(app, form.get("address"), constant));
		assertEquals(0, MailUtils.analizeAddr(app, "topimg-user1@mail.example", constant));
		// The second argument is the pattern whose groups pick the address, subject and body out
		// of the mailto URL.
		assertEquals("album-user1@blog.sample.example",
				MailUtils.analizeUrlMailto("mailto:album-user1@blog.sample.example?subject=s", "(mailto:.*$)").get("address"));
		assertEquals("100%", MailUtils.analizeUrlMailto("mailto:album-user1@blog.sample.example?subject=100%&body=b",
				"(mailto:.*\\?)?(subject=.*\\&)?(body=.*$)?").get("subject")); // a lone % stays as written

		Intent profile = ProtocolUtils.selectBrowser(app, "http://prof.sample.example/u/1");
		// A profile-host URL gets an explicit component; any other URL keeps none and goes to
		// whatever browser resolves it.
		assertEquals(new ComponentName("jp.sample.profile", "jp.sample.profile.MainActivity"), profile.getComponent());
		assertEquals("http://prof.sample.example/u/1", profile.getDataString());
		assertNull(ProtocolUtils.selectBrowser(app, "http://blog.sample.example/").getComponent());
		assertEquals("あ", ProtocolUtils.decodeUrl("%E3%81%82")); // UTF-8
		assertEquals("あ", ProtocolUtils.decodeUrl("%82%A0")); // Shift_JIS

		HashMap<String, String> saved = new HashMap<String, String>();
		saved.put("blog_id", "12");
		// A HashMap saved to an app file reads back equal, and a file that was never written reads
		// back as null.
		assertTrue(FileUtils.saveObject(app, "saved.obj", saved));
		assertEquals(saved, FileUtils.loadObject(app, "saved.obj"));
		assertNull(FileUtils.loadObject(app, "missing.obj"));
	}

	@Test
	public void passPageSavedInsideAppWithCardMounted() throws Exception {
		// The external card is reported as mounted, yet the page is still expected under the app's
		// cache directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = ProtocolUtils.makeApiUrl(app, R.string.url_get_ver, constant); // a page the service answers
		String page = new AccessUtils().getPassPage(url, "user1", "pass1", app, constant, "id,1.0");
		assertTrue(page, page.startsWith("file://" + app.getCacheDir() + "/"));
		assertEquals("1.0\n", new String(Files.readAllBytes(Paths.get(page.substring("file://".length())))));
	}

	@Test
	public void loginScreenOpensOverLoginDatabaseOfNewerVersion() throws Exception {
		SQLiteDatabase newer = app.openOrCreateDatabase("login.db", Context.MODE_PRIVATE, null);
		newer.setVersion(2); // opening it throws: no downgrade
		newer.close();
		// The login screen still opens, with an empty ID field, even though the database can't be
		// opened.
		TorreviaBlogLoginActivity login = Robolectric.buildActivity(TorreviaBlogLoginActivity.class).setup().get();
		assertEquals("", ((EditText) login.findViewById(R.id.Login_Id)).getText().toString());
		// Writing login info to that database fails and returns false instead of throwing.
		assertFalse(SystemUtils.writeLoginInfo(app, "user1", "pass1", ""));
	}

	@Test
	public void purchaseHistoryWrittenReadFlaggedAndCancelled() throws Exception {
		AccountingDBHelper helper = new AccountingDBHelper(app);
		SQLiteDatabase db = helper.getWritableDatabase();
		// An empty table reads as null, not as an empty list.
		assertNull(helper.accountingTableRead(db));
		helper.accountingTableWrite(db, "9", "item.a", "1000", "order-9");
		helper.accountingTableWrite(db, "10", "item.b", "2000", "order-10");
		// Trace: row 9 is flagged 1, row 10 is rewritten and then deleted, and the row for item.a
		// gets history ID 11. That leaves the single row "11 item.a 1000 order-9 1".
		helper.accountingTableFlgUpdate(db, "9", "1");
		// Both updates return how many rows they changed, which is 1 here.
		assertEquals(1, helper.accountingTableUpdate(db, "10", "item.b", "2001", "order-10b"));
		assertEquals(1, helper.accountingTableHistoryIdUpdate(db, "11", "item.a"));
		helper.accountingTableDelete(db, "10");
		List<AccountingDBHelper.AccountingTableBean> rows = helper.accountingTableRead(db);
		assertEquals(1, rows.size());
		AccountingDBHelper.AccountingTableBean row = rows.get(0);
		assertEquals("11 item.a 1000 order-9 1",
				row.getAddHistoryId() + " " + row.getProductId() + " " + row.getPurchaseTime() + " " + row.getOrderId() + " " + row.getResFlg());
	}

	@Test
	@Config(shadows = ImplicitServiceIntents.class)
	public void pushRegistrationAndMessage() throws Exception {
		String key = app.getString(R.string.seqlet_key2);
		C2DMController.writeGglAccount(app, "push.sender@mail.example", appName);
		// Registering sends a REGISTER intent to a service carrying the stored sender, and the
		// state becomes 1 while waiting for the reply.
		C2DMController.registPushNotification(app, appName);
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("push.sender@mail.example", register.getStringExtra("sender"));
		assertEquals(1, C2DMController.getRegistState(app, appName));

		C2DMReceiver receiver = new C2DMReceiver();
		receiver.setAppName(appName);
		receiver.setSeqletKey2(key);
		receiver.setNotificationIcon(android.R.drawable.stat_notify_chat);
		receiver.setPkName(app.getPackageName());
		receiver.setClsName(".TorreviaBlogLoginActivity");
		receiver.setNotificationTitle("news");
		// The registration reply stores the ID encrypted with seqlet_key2 and sets the state back
		// to 0.
		receiver.onReceive(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		assertEquals(CryptUtils.encrypt("reg-1", key), C2DMController.getRegistId(app, appName));
		assertEquals(0, C2DMController.getRegistState(app, appName));

		// Unregistering sets the state to 2 until the "unregistered" reply returns it to 0.
		C2DMController.unRegistPushNotification(app, appName);
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
		assertEquals(2, C2DMController.getRegistState(app, appName));
		receiver.onReceive(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", app.getPackageName()));
		assertEquals(0, C2DMController.getRegistState(app, appName));

		// A push message with a url posts a notification. Its ticker comes from
		// msg_receive_message_from with the app name, and its title and text come from the
		// receiver's title and the message.
		receiver.onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hello")
				.putExtra("url", "http://blog.sample.example/mypage"));
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(String.format(app.getString(R.string.msg_receive_message_from), appName), shown.tickerText.toString());
		assertEquals("news: hello", shown.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
		// Tapping the notification opens the login screen with the url as its data and pushAction
		// set.
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(TorreviaBlogLoginActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://blog.sample.example/mypage", open.getDataString());
		assertTrue(open.getBooleanExtra("pushAction", false));
	}

	@Test
	public void loginWithRegistrationIdAndBackgroundLogout() throws Exception {
		String login = ProtocolUtils.makeApiUrl(app, R.string.url_do_login, constant);
		// A successful login returns true and saves the ID under login_id in the "Pref" plus
		// app-name preferences.
		assertTrue(AccessUtils.login(login, app, constant, "user1", "pass1", "id,1.0", true, "reg-1"));
		assertEquals("user1", app.getSharedPreferences("Pref" + appName, Context.MODE_PRIVATE).getString("login_id", null));
		// A rejected login throws instead of returning false; the service's message is carried in
		// the exception.
		assertEquals("Wrong ID or Pass...",
				assertThrows(Exception.class, () -> AccessUtils.login(login, app, constant, "user1", "bad", "id,1.0", true, "reg-1")).getMessage());

		// A cookie is set first so the logout's clearing of cookies can be seen.
		CookieManager.getInstance().setCookie("http://blog.sample.example/", "sid=1");
		// Each result starts at -1 and is filled in by its task's callback; waiting until all
		// three are non-negative means every task has finished.
		int[] result = { -1, -1, -1 };
		String logout = ProtocolUtils.makeApiUrl(app, R.string.url_do_logout, constant);
		new BackgroundLogout(logout, "user1", "pass1", "id,1.0", app, r -> result[0] = r, constant).execute();
		new BackgroundLogout(logout, "", "", "id,1.0", app, r -> result[1] = r, constant).execute();
		new BackgroundLogout(logout, "user1", "bad", "id,1.0", app, r -> result[2] = r, constant).execute();
		Wait.until(() -> result[0] >= 0 && result[1] >= 0 && result[2] >= 0);
		assertEquals(0, result[0]);
		assertEquals(2, result[1]); // blank id or password: no call
		assertEquals(1, result[2]); // refused by the service
		// After the logouts no cookies remain.
		assertFalse(CookieManager.getInstance().hasCookies());
	}

	/**
	 * Starts services by implicit intents, as Android does for an app whose target SDK is below
	 * 21 (this one's is 10): Robolectric refuses them whatever the target.
	 */
	@Implements(className = "android.app.ContextImpl")
	public static class ImplicitServiceIntents extends ShadowContextImpl {
		@Override
		@Implementation
		protected void validateServiceIntent(Intent service) {
			// For a target SDK of 21 or above the normal check still runs, so only older targets
			// get implicit service intents through.
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
				super.validateServiceIntent(service);
			}
		}
	}
}
