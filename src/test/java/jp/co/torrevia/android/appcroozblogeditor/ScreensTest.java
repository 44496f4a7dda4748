/*
 * Starts every activity declared in the app's manifest with Robolectric and checks each one builds
 * a window with a content view. Extras are looked up by the activity's simple class name in a map
 * of intents shaped as each activity's callers shape them; an activity not in the map gets an
 * empty Intent. The stub blog server is started and reset first.
 */
package jp.co.torrevia.android.appcroozblogeditor;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.torrevia.android.appcroozblogeditor.bean.UserData;
import jp.co.torrevia.android.libs.model.LoginModel;
import stubserver.BlogServer;

/** Opens every activity of the manifest with the extras its callers pass. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void everyActivityOpensWithItsViews() throws Exception {
		BlogServer.start();
		BlogServer.reset();
		// The login result that the blog selection and blog menu screens receive as "dataList".
		UserData user = new UserData();
		user.setStrId("user1");
		user.setStrPass("pass1");
		user.setStrUniqueId("id,1.0");
		// Shared base extras; each entry that uses them wraps them in new Intent(blog), giving
		// that entry a copy of its own.
		Intent blog = new Intent().putExtra("userID", "user1").putExtra("password", "pass1").putExtra("blogID", "12");
		// One intent object is shared by ImageRegistration and PostPhoto; setClassName is called
		// on it again for each before it is used.
		Intent mail = new Intent().putExtra("login_id", "user1").putExtra("login_pw", "pass1").putExtra("unique_id", "id,1.0")
				.putExtra("post_addr", "album-user1@blog.sample.example").putExtra("post_subject", "").putExtra("post_body", "");
		Map<String, Intent> intents = new HashMap<String, Intent>();
		intents.put("BlogSelectActivity", new Intent().putExtra("dataList", user));
		intents.put("BlogMenuActivity", new Intent().putExtra("dataList", user));
		intents.put("ArticleTabHost", new Intent(blog).putExtra("startingActivity", true));
		intents.put("ArticleListActivity", new Intent(blog).putExtra("startingActivity", true));
		intents.put("DraftListActivity", new Intent(blog).putExtra("startingActivity", true));
		intents.put("PostActivity", new Intent(blog).putExtra("newArticle", true));
		intents.put("HtmlEditor", new Intent(blog).putExtra("editHtml", ""));
		intents.put("EditLink", new Intent().putExtra("link_mode", "no_selection"));
		intents.put("PreviewActivity", new Intent(blog).putExtra("editHtml", "").putExtra("title", "t").putExtra("body", "b"));
		intents.put("PhotoEditor", new Intent());
		intents.put("ImageRegistration", mail);
		intents.put("PostPhoto", mail);
		intents.put("CustomWebView", new Intent().putExtra("url", "http://blog.sample.example/mypage")
				.putExtra("id", "user1").putExtra("pass", "pass1").putExtra("uniqueId", "id,1.0"));
		intents.put("RegistActivity", new Intent().putExtra("loginModel", new LoginModel()));

		PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
				RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES);
		for (ActivityInfo activityInfo : info.activities) {
			// For example, ".activity.PhotoEditor" yields the key "PhotoEditor".
			Intent intent = intents.get(activityInfo.name.substring(activityInfo.name.lastIndexOf('.') + 1));
			intent = intent == null ? new Intent() : intent;
			// Points the intent at the manifest entry; the map's intents carry no component of
			// their own.
			intent.setClassName(activityInfo.packageName, activityInfo.name);
			Activity activity = Robolectric.buildActivity(Class.forName(activityInfo.name).asSubclass(Activity.class), intent)
					.setup().get();
			// The activity's name is the failure message, so the screen that broke is named.
			assertNotNull(activityInfo.name, activity.getWindow().getDecorView().findViewById(android.R.id.content));
		}
	}
}
