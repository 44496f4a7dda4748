/*
 * Tests the screens reached after login: help options and the usage index, logout, the daily
 * version check, and CustomWebView's URL routing, options menu and image saving. The helpers
 * follow the real flow. They log in as user1, open the first blog's menu, and build each next
 * screen from the intent the previous one started. next() waits for that intent and checks its
 * target. client() takes the WebViewClient from the shadow, so tests hand URLs to it directly
 * because pages do not load here.
 */
package jp.co.torrevia.android.appcroozblogeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import jp.co.torrevia.android.appcroozblogeditor.activity.BlogMenuActivity;
import jp.co.torrevia.android.appcroozblogeditor.activity.BlogSelectActivity;
import jp.co.torrevia.android.appcroozblogeditor.activity.CustomWebView;
import jp.co.torrevia.android.appcroozblogeditor.activity.HelpIndexActivity;
import jp.co.torrevia.android.appcroozblogeditor.activity.PostPhoto;
import jp.co.torrevia.android.appcroozblogeditor.bean.UInfoSingleton;
import jp.co.torrevia.android.appcroozblogeditor.bean.UserData;
import jp.co.torrevia.android.libs.LoginManager;
import stubmedia.MediaStoreProvider;
import stubserver.BlogServer;

/** Help and options, the version check and the in-app browser, from the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class AccountWebTest {

	@Before
	public void setUp() throws Exception {
		BlogServer.start();
		// Each test starts from fresh stub server state, including its latest version.
		BlogServer.reset();
	}

	@Test
	public void helpOpensUsageIndexAndCancelClosesOptions() throws Exception {
		BlogSelectActivity select = blogSelect();
		// The help button opens an options dialog, and cancel must close it.
		select.findViewById(R.id.btn_help_in_select_blog).performClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		options.findViewById(R.id.cancel_button).performClick();
		assertFalse(options.isShowing());

		select.findViewById(R.id.btn_help_in_select_blog).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.help_button).performClick();
		// The help entry starts HelpIndexActivity, which is built from that intent.
		HelpIndexActivity help = Robolectric.buildActivity(HelpIndexActivity.class, next(HelpIndexActivity.class)).setup().get();
		ExpandableListAdapter topics = help.getExpandableListAdapter();
		// Four groups, with fourteen children in the first, match HelpIndexActivity's GROUPS and
		// CHILDREN tables.
		assertEquals(4, topics.getGroupCount());
		assertEquals(14, topics.getChildrenCount(0));
		assertEquals(help.getString(R.string.lbl_usage_1), text(topics.getGroupView(0, false, null, help.getExpandableListView()), R.id.groupname));
		// Reads the rendered rows to confirm the texts reach the groupname and name views.
		assertEquals(help.getString(R.string.lbl_usage_2_1), text(topics.getChildView(1, 0, true, null, help.getExpandableListView()), R.id.name));
	}

	@Test
	public void logoutReturnsToLoginFormWithoutAutoLogin() throws Exception {
		BlogMenuActivity menu = menu().get();
		// The cookie is set so that logout can be seen through its removal.
		CookieManager.getInstance().setCookie("http://blog.sample.example/", "sid=1");
		menu.findViewById(R.id.btn_help_in_menu).performClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		options.findViewById(R.id.logOut_button).performClick();
		Wait.until(() -> !CookieManager.getInstance().hasCookies()); // the logout request with user1's credentials ran

		assertFalse(options.isShowing());
		// Logout clears the login flag and resets the login type to MAIL.
		assertFalse(UInfoSingleton.getInstance().isLoginStatus());
		assertEquals(LoginManager.MAIL, LoginManager.getLoginType(menu));
		// Built from the intent logout started; the saved ID is shown in the form.
		TorreviaBlogLoginActivity login = Robolectric.buildActivity(TorreviaBlogLoginActivity.class,
				next(TorreviaBlogLoginActivity.class)).setup().get();
		// a mail login keeps its saved id; no login spinner opened
		assertEquals("user1", ((EditText) login.findViewById(R.id.Login_Id)).getText().toString());
		assertSame(options, ShadowDialog.getLatestDialog());
	}

	@Test
	public void versionCheckOffersUpdateOnlyWhenNewer() throws Exception {
		ActivityController<BlogMenuActivity> menu = menu();
		// The check records its run under "prefday" in this preferences file, so waiting for that
		// key means the first check is done; with equal versions, no alert shows.
		SharedPreferences checked = menu.get().getSharedPreferences("Pref" + menu.get().getString(R.string.app_name), 0);
		Wait.until(() -> checked.contains("prefday"));
		assertNull(shownAlertTitle());

		BlogServer.setLatestVersion("1.1");
		// Removing the day key lets pause and resume run the check again.
		checked.edit().remove("prefday").commit(); // the next day
		menu.pause().resume();
		Wait.until(() -> shownAlertTitle() != null);
		assertEquals(menu.get().getString(R.string.title_versionup), shownAlertTitle());

		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Installed 1.9 against latest 1.10 tests per-part numeric comparison: 10 is greater than
		// 9, so the alert appears, whereas a text comparison would rank "1.10" below "1.9".
		shadowOf(menu.get().getPackageManager()).getInternalMutablePackageInfo(menu.get().getPackageName()).versionName = "1.9";
		BlogServer.setLatestVersion("1.10"); // parts compare as numbers
		checked.edit().remove("prefday").commit();
		menu.pause().resume();
		Wait.until(() -> shownAlertTitle() != null);
	}

	@Test
	public void myPageAndMyBlogOpenBrowserWhoseAdminUrlOpensBlogSelect() throws Exception {
		BlogMenuActivity menu = menu().get();
		menu.findViewById(R.id.btn_my_page).performClick();
		// My page opens the browser on an admin URL.
		assertTrue(next(CustomWebView.class).getStringExtra("url").startsWith("http://blog.sample.example/admin/"));

		UInfoSingleton.getInstance().setLoginStatus(false); // logged out: my blog logs in first
		menu.findViewById(R.id.btn_my_blog).performClick();
		Intent blog = next(CustomWebView.class);
		assertEquals("http://blog.sample.example/user1-diary", blog.getStringExtra("url"));
		// The browser loads the URL it received in its url extra.
		WebView view = browser(blog).findViewById(R.id.WebView01);
		assertEquals("http://blog.sample.example/user1-diary", shadowOf(view).getLastLoadedUrl());

		// An admin URL inside the browser returns to the blog list for the same user.
		client(view).shouldOverrideUrlLoading(view, "http://blog.sample.example/admin/12");
		assertEquals("user1", ((UserData) next(BlogSelectActivity.class).getSerializableExtra("dataList")).getStrId());
	}

	@Test
	public void myBlogWithBlankPasswordStaysOnMenu() throws Exception {
		// menu() runs first, so a full user1 login and blog selection have taken place before the
		// second menu is built.
		menu();
		// a menu whose login has no mail password: BackgroundLogin skips the call and answers null
		BlogMenuActivity menu = Robolectric.buildActivity(BlogMenuActivity.class,
				new Intent().putExtra("dataList", new UserData())).setup().get();
		UInfoSingleton.getInstance().setLoginStatus(false);
		menu.findViewById(R.id.btn_my_blog).performClick();
		// The progress dialog closes and no screen starts, so the menu stays on top.
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void browserRoutesMailErrorLogoutAndMemberLogin() throws Exception {
		menu().get().findViewById(R.id.btn_my_page).performClick();
		Intent page = next(CustomWebView.class);
		// the site's pages don't load here: each URL goes to the browser's client as a page would hand it
		WebView view = browser(page).findViewById(R.id.WebView01);
		// A mailto link goes to PostPhoto, with the address, subject and body split out of the
		// URI.
		client(view).shouldOverrideUrlLoading(view, "mailto:topimg-user1@blog.sample.example?subject=s&body=b");
		Intent post = next(PostPhoto.class);
		assertEquals("topimg-user1@blog.sample.example", post.getStringExtra("post_addr"));
		assertEquals("s", post.getStringExtra("post_subject"));
		assertEquals("b", post.getStringExtra("post_body"));

		CustomWebView web = browser(page);
		view = web.findViewById(R.id.WebView01);
		// An error page start shows the data-error toast and closes the browser.
		client(view).onPageStarted(view, "http://blog.sample.example/error", null);
		assertEquals(web.getString(R.string.dialog_title_data_error), ShadowToast.getTextOfLatestToast());
		assertTrue(web.isFinishing());

		CookieManager.getInstance().setCookie("http://blog.sample.example/", "sid=1");
		view = browser(page).findViewById(R.id.WebView01);
		// A logout page start clears cookies and the login flag, then reopens the login screen
		// with the webView extra, which suppresses auto-login there.
		client(view).onPageStarted(view, "http://blog.sample.example/member/logout", null);
		assertFalse(CookieManager.getInstance().hasCookies());
		assertFalse(UInfoSingleton.getInstance().isLoginStatus());
		assertTrue(next(TorreviaBlogLoginActivity.class).hasExtra("webView"));

		view = browser(page).findViewById(R.id.WebView01);
		// A member login URL with ID and password parameters opens the login screen with
		// mail_login set, and building that screen logs in as user2 at once.
		client(view).shouldOverrideUrlLoading(view, "http://blog.sample.example/member/login?login_id=user2&login_pw=pass2");
		Intent login = next(TorreviaBlogLoginActivity.class);
		assertTrue(login.getBooleanExtra("mail_login", false));
		Robolectric.buildActivity(TorreviaBlogLoginActivity.class, login).setup();
		assertEquals("user2", ((UserData) next(BlogSelectActivity.class).getSerializableExtra("dataList")).getStrId());

		// a trusted host opens in the app; a foreign page that names one only in its query goes to the device's browser
		view = browser(page).findViewById(R.id.WebView01);
		// The sharer URL on a listed host loads in the WebView, while a URL naming that host only
		// in its query is handed out through a started intent.
		client(view).shouldOverrideUrlLoading(view, "https://m.facebook.com/sharer");
		assertEquals("https://m.facebook.com/sharer", shadowOf(view).getLastLoadedUrl());
		client(view).shouldOverrideUrlLoading(view, "http://news.example/?via=m.facebook.com");
		assertEquals("http://news.example/?via=m.facebook.com", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void browserOptionsMenu() throws Exception {
		menu().get().findViewById(R.id.btn_my_page).performClick();
		CustomWebView web = browser(next(CustomWebView.class));
		WebView view = web.findViewById(R.id.WebView01);
		web.openOptionsMenu();
		// Six items are present, addressed below as Menu.FIRST plus 0 to 5.
		assertEquals(6, shadowOf(web).getOptionsMenu().size());

		// Menu.FIRST + 3 loads the my page URL.
		shadowOf(web).clickMenuItem(Menu.FIRST + 3);
		assertEquals("http://blog.sample.example/mypage", shadowOf(view).getLastLoadedUrl());
		// Two history entries give back and forward something to move through, and each call is
		// counted once.
		shadowOf(view).pushEntryToHistory("http://blog.sample.example/admin/12");
		shadowOf(view).pushEntryToHistory("http://blog.sample.example/mypage");
		shadowOf(web).clickMenuItem(Menu.FIRST);
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		shadowOf(web).clickMenuItem(Menu.FIRST + 1);
		assertEquals(1, shadowOf(view).getGoForwardInvocations());
		shadowOf(web).clickMenuItem(Menu.FIRST + 2);
		assertEquals(1, shadowOf(view).getReloadInvocations());
		// Menu.FIRST + 5 shows the page info alert, and Menu.FIRST + 4 then closes the browser.
		shadowOf(web).clickMenuItem(Menu.FIRST + 5);
		assertEquals(web.getString(R.string.title_page_info), shownAlertTitle());
		shadowOf(web).clickMenuItem(Menu.FIRST + 4);
		assertTrue(web.isFinishing());

		// opened from outside with a view intent and no extras
		CustomWebView outside = browser(new Intent(Intent.ACTION_VIEW, Uri.parse("http://blog.sample.example/mypage")));
		outside.openOptionsMenu();
		// A browser opened by a view intent with no extras still builds the full menu.
		assertEquals(6, shadowOf(outside).getOptionsMenu().size());
	}

	@Test
	public void forgottenPasswordOpensBrowserWithoutMenu() throws Exception {
		TorreviaBlogLoginActivity login = Robolectric.buildActivity(TorreviaBlogLoginActivity.class).setup().get();
		// The forgotten-password button on a plain launch opens the browser on that page.
		login.findViewById(R.id.btn_ForgetPass).performClick();
		CustomWebView web = browser(next(CustomWebView.class));
		WebView view = web.findViewById(R.id.WebView01);
		assertEquals("http://blog.sample.example/member/rtnpass", shadowOf(view).getLastLoadedUrl());
		// That page shows frameLayout1 and offers an empty options menu.
		assertEquals(View.VISIBLE, web.findViewById(R.id.frameLayout1).getVisibility());
		web.openOptionsMenu();
		assertEquals(0, shadowOf(web).getOptionsMenu().size());
	}

	@Test
	public void longPressOnImageSavesIt() throws Exception {
		// Registers the stub media provider under the "media" authority, so saving the image has a
		// provider to write to.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		menu().get().findViewById(R.id.btn_my_page).performClick();
		WebView view = browser(next(CustomWebView.class)).findViewById(R.id.WebView01);
		String image = "http://blog.sample.example/img/101.gif";
		shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
		// A long press on an image hit offers to save it, and idling the main looper shows that
		// dialog.
		shadowOf(view).getOnLongClickListener().onLongClick(view);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask(); // the click; then the main looper runs nothing while the image is fetched
		File saved = new File(view.getContext().getCacheDir(), "101.gif");
		// Polls for the cache file for up to ten seconds in 20 ms real sleeps, since the main
		// looper is not run while the fetch proceeds.
		for (long end = System.currentTimeMillis() + 10000; !saved.exists() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertTrue(saved.exists());
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);

		// The toast holds the completion message and the saved path on separate lines, and the
		// saved bytes must equal those served at the image URL.
		String[] toast = ShadowToast.getTextOfLatestToast().split(System.getProperty("line.separator"));
		assertEquals(view.getContext().getString(R.string.msg_complete_save_image), toast[0]);
		assertArrayEquals(new URL(image).openStream().readAllBytes(), Files.readAllBytes(new File(toast[1]).toPath()));
	}

	/** Logs in as user1 on the launcher and returns the blog list it opens. */
	private static BlogSelectActivity blogSelect() throws Exception {
		// Logs in through the button, and the blog list screen is built from the intent it starts.
		TorreviaBlogLoginActivity login = Robolectric.buildActivity(TorreviaBlogLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.Login_Id)).setText("user1");
		((EditText) login.findViewById(R.id.Login_Pw)).setText("pass1");
		login.findViewById(R.id.btn_Login).performClick();
		return Robolectric.buildActivity(BlogSelectActivity.class, next(BlogSelectActivity.class)).setup().get();
	}

	/** Picks the first blog (user1-diary) on the blog list and returns its menu. */
	private static ActivityController<BlogMenuActivity> menu() throws Exception {
		ListView list = blogSelect().findViewById(R.id.list_blog_select);
		// Position 0 picks the first blog in the list.
		list.performItemClick(null, 0, 0);
		return Robolectric.buildActivity(BlogMenuActivity.class, next(BlogMenuActivity.class)).setup();
	}

	private static CustomWebView browser(Intent intent) {
		return Robolectric.buildActivity(CustomWebView.class, intent).setup().get();
	}

	private static WebViewClient client(WebView view) {
		return shadowOf(view).getWebViewClient();
	}

	/** Waits for the next started activity and checks that it is the expected screen. */
	private static Intent next(Class<?> screen) throws Exception {
		// A one-element array lets the lambda store the intent, since a lambda cannot assign a
		// local variable.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call to next() consumes
		// one started screen.
		Wait.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static String shownAlertTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when there is no alert or the latest one is no longer showing, so callers
		// can wait for a new title.
		return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getTitle()) : null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
