/*
 * Resolves the app's launcher activity through the package manager, builds it with that launcher
 * intent and prints its visible view tree to standard output. It then checks that the login ID and
 * password fields are shown and the login button exists.
 */
package jp.co.torrevia.android.appcroozblogeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BlogServer;

/** Starts the app from its launcher intent and prints what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherShowsLoginForm() throws Exception {
		BlogServer.start();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// Exactly one activity of this package may answer the launcher intent.
		assertEquals(1, found.size());
		// Setting the class name makes the intent explicit, as the launcher would send it.
		main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);

		// The activity class is loaded by the name found in the manifest rather than named in the
		// test.
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		print(activity.getWindow().getDecorView(), "");

		assertEquals(View.VISIBLE, activity.findViewById(R.id.Login_Id).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.Login_Pw).getVisibility());
		assertNotNull(activity.findViewById(R.id.btn_Login));
	}

	private static void print(View view, String indent) {
		// A view that isn't visible is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without an id (View.NO_ID is -1) have no resource entry name, so they get an empty
		// id.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		// Only text views and views with an id are printed. Other containers are still walked, so
		// their children appear.
		if (view instanceof TextView || !id.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id
					+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level of depth adds two spaces of indent.
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
