/*
 * Tests the login screen under Robolectric against the stub blog server and a stub SNS sign-in.
 * Each test resets the server, selects SNS account "1", launches the activity through launch() and
 * acts on its views. It then waits for the started screen or the error text.
 * assertBlogSelectOpened checks the shared end of every successful path: BlogSelectActivity opened
 * with the expected UserData, and UInfoSingleton marked as logged in.
 */
package jp.co.torrevia.android.appcroozblogeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.Serializable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jp.co.torrevia.android.appcroozblogeditor.activity.BlogSelectActivity;
import jp.co.torrevia.android.appcroozblogeditor.activity.CustomWebView;
import jp.co.torrevia.android.appcroozblogeditor.activity.RegistActivity;
import jp.co.torrevia.android.appcroozblogeditor.bean.UInfoSingleton;
import jp.co.torrevia.android.appcroozblogeditor.bean.UserData;
import jp.co.torrevia.android.libs.LoginManager;
import jp.co.torrevia.android.libs.SystemUtils;
import stubserver.BlogServer;
import stubsdk.SnsSignIn;

/** The login screen: mail login, auto-login, forgotten password, SNS login. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

	@Before
	public void setUp() throws Exception {
		BlogServer.start();
		BlogServer.reset();
		// Account "1" ends up logged in as user1; the registration case switches to "9".
		SnsSignIn.setAccount("1");
	}

	/** Starts the app from its launcher, with extras as its callers pass them. */
	private Activity launch(String extra, Serializable value) {
		// The intent mirrors a launcher start with the optional extra added; setup() runs create
		// through resume, so onCreate's auto-login may already have begun.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), TorreviaBlogLoginActivity.class);
		if (extra != null) {
			main.putExtra(extra, value);
		}
		return Robolectric.buildActivity(TorreviaBlogLoginActivity.class, main).setup().get();
	}

	private static void type(Activity a, String id, String pw) {
		((EditText) a.findViewById(R.id.Login_Id)).setText(id);
		((EditText) a.findViewById(R.id.Login_Pw)).setText(pw);
	}

	/** Waits for the blog list screen and checks it got user1's login. */
	private static void assertBlogSelectOpened(Activity a, String id, String pw) throws Exception {
		final ShadowActivity s = shadowOf(a);
		// Login and the blog list call finish asynchronously, so the test waits until an activity
		// has been started.
		Wait.until(() -> s.peekNextStartedActivity() != null);
		Intent next = s.getNextStartedActivity();
		assertEquals(BlogSelectActivity.class.getName(), next.getComponent().getClassName());
		UserData data = (UserData) next.getSerializableExtra("dataList");
		// Joining ID and password with "/" checks both in one assertion and shows both values on a
		// mismatch.
		assertEquals(id + "/" + pw, data.getStrId() + "/" + data.getStrPass());
		assertEquals(id, UInfoSingleton.getInstance().getUserId());
		assertEquals(true, UInfoSingleton.getInstance().isLoginStatus());
	}

	@Test
	public void mailLoginOpensBlogSelect() throws Exception {
		Activity a = launch(null, null);
		type(a, "user1", "pass1");
		a.findViewById(R.id.btn_Login).performClick();
		assertBlogSelectOpened(a, "user1", "pass1");
		// The stub server returns two blogs for user1, and the successful login has saved user1 as
		// the login ID.
		assertEquals(2, UInfoSingleton.getInstance().getBlogDataList().size());
		assertEquals("user1", SystemUtils.getLoginInfo(a).getLoginId());
	}

	@Test
	public void wrongOrBlankLoginShowsMessage() throws Exception {
		final Activity a = launch(null, null);
		final TextView err = (TextView) a.findViewById(R.id.ErrView);
		type(a, "user1", "wrong");
		((EditText) a.findViewById(R.id.Login_Pw)).onEditorAction(0);
		Wait.until(() -> a.getString(R.string.msg_wrong_idpw).equals(err.getText().toString()));
		// With a blank password, loginComplete receives null and shows the blank message; no
		// screen starts in either case.
		type(a, "user1", "");
		a.findViewById(R.id.btn_Login).performClick();
		Wait.until(() -> a.getString(R.string.msg_blank_idpw).equals(err.getText().toString()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void savedLoginLogsInUnlessLoggedOut() throws Exception {
		// A saved login ID makes every launch below qualify for auto-login unless an extra
		// prevents it.
		SystemUtils.writeLoginInfo(RuntimeEnvironment.getApplication(), "user1", "pass1", "");
		// The HelpImageButton extra marks a return after logout, so the form is filled but no
		// login starts.
		Activity form = launch("HelpImageButton", "HelpImageButton");
		assertNull(ShadowDialog.getLatestDialog()); // no login spinner
		assertEquals("user1", ((EditText) form.findViewById(R.id.Login_Id)).getText().toString());

		assertBlogSelectOpened(launch(null, null), "user1", "pass1");

		// a mail link's login after an SNS one
		LoginManager.setLoginType(RuntimeEnvironment.getApplication(), LoginManager.YAHOO);
		SystemUtils.writeLoginInfo(RuntimeEnvironment.getApplication(), "user2", "pass2", "");
		// Even with a stored YAHOO type, the mail_login extra switches to MAIL, and the saved
		// user2 login is used.
		assertBlogSelectOpened(launch("mail_login", true), "user2", "pass2");
	}

	@Test
	public void forgetPassOpensWebViewAndRegistMails() throws Exception {
		Activity a = launch(null, null);
		type(a, "user1", "");
		// The forgotten-password intent should carry the typed ID, an empty password and this
		// device's unique ID.
		a.findViewById(R.id.btn_ForgetPass).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomWebView.class.getName(), next.getComponent().getClassName());
		assertEquals("http://blog.sample.example/member/rtnpass", next.getStringExtra("url"));
		assertEquals("user1", next.getStringExtra("id"));
		assertEquals("", next.getStringExtra("pass"));
		assertEquals(SystemUtils.createUniqueId(a), next.getStringExtra("uniqueId"));

		a.findViewById(R.id.btn_Regist).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, next.getAction());
		// The register button opens the mailto address built in onCreate.
		assertEquals("mailto:acscnt-@blog.sample.example", next.getDataString());
	}

	@Test
	public void snsButtonsShownAndKnownAccountsLogIn() throws Exception {
		final Activity a = launch(null, null);
		// The last button only becomes visible once the flags reply has been applied.
		Wait.until(() -> a.findViewById(R.id.yahoo_login_button).getVisibility() == View.VISIBLE);
		int[] buttons = { R.id.line_login_button, R.id.twitter_login_button, R.id.facebook_login_button, R.id.yahoo_login_button };
		for (int button : buttons) {
			// Clearing the saved login before each click shows that user1 comes from the SNS
			// account and not from a stored ID.
			SystemUtils.writeLoginInfo(a, "", "", "");
			a.findViewById(button).performClick();
			assertBlogSelectOpened(a, "user1", "pass1");
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.sns_login_title).getVisibility());
		// The stored type is the last clicked button's type.
		assertEquals(LoginManager.YAHOO, LoginManager.getLoginType(a));
	}

	@Test
	public void unknownSnsAccountRegistersThenLogsIn() throws Exception {
		// Account "9" gets a reply with a key string, so login goes to registration instead.
		SnsSignIn.setAccount("9");
		final Activity a = launch(null, null);
		Wait.until(() -> a.findViewById(R.id.facebook_login_button).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.facebook_login_button).performClick();
		Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent toRegist = shadowOf(a).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), toRegist.getComponent().getClassName());

		final Activity regist = Robolectric.buildActivity(RegistActivity.class, toRegist).setup().get();
		((EditText) regist.findViewById(R.id.torrevia_id)).setText("1001");
		// Registering with member ID 1001 finishes the registration screen with RESULT_OK.
		regist.findViewById(R.id.btn_regist).performClick();
		Wait.until(regist::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());

		// Feeding that result back runs onActivityResult, which logs in again and now reaches the
		// blog list.
		shadowOf(a).receiveResult(toRegist, Activity.RESULT_OK, null);
		assertBlogSelectOpened(a, "user1", "pass1");
	}
}
