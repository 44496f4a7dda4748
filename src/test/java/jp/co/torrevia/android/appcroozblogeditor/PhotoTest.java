/*
 * Drives the app's picture screens under Robolectric, against the stub blog server and a stub
 * media provider. It covers PhotoEditor choosing, turning, panning, zooming and saving a picture,
 * ImageRegistration mailing GIF and PNG images to an album address, PostPhoto started from a
 * mailto link in the in-app browser, and the emoji input dialog's JavaScript round trip. setUp
 * must run before every test: it starts and resets the server and registers the media provider.
 * Each test opens a screen and answers its gallery or camera request through answer(). It then
 * presses dialog buttons through button() or click() and checks toasts, dialogs, result intents,
 * written files and what BlogServer received.
 */
package jp.co.torrevia.android.appcroozblogeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract.Document;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import jp.co.torrevia.android.appcroozblogeditor.Utils.Utils;
import jp.co.torrevia.android.appcroozblogeditor.activity.CustomWebView;
import jp.co.torrevia.android.appcroozblogeditor.activity.ImageRegistration;
import jp.co.torrevia.android.appcroozblogeditor.activity.PhotoEditor;
import jp.co.torrevia.android.appcroozblogeditor.activity.PostPhoto;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;
import jp.co.torrevia.android.libs.CryptUtils;
import stubmedia.MediaStoreProvider;
import stubserver.BlogServer;

/** The photo editor, image registration, photo posts from mail links, emoji input. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	/** A 1x1 GIF. */
	private static final byte[] GIF = CryptUtils.asByteArray("47494638396101000100800000000000ffffff2c00000000010001000002024401003b");

	/**
	 * The Robolectric application; its content resolver reaches the stub providers registered in
	 * setUp.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The server is started and then reset before every test, because later checks read
		// photoPosts().get(0) as the post this test made.
		BlogServer.start();
		BlogServer.reset();
		// Registered under the "media" authority, which MediaStore's content URIs use, so rows
		// inserted by image() and the screens' queries both go to the stub provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// The screens see mounted external storage, where image() writes its files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void photoEditorRefusesGifThenRotatesZoomsPansAndSavesJpeg() throws Exception {
		// Utils.saveBlogID writes under the parent folder of BLOG_SAVE_DIR_PATH, so that folder is
		// made first.
		new File(BlogEditConstant.BLOG_SAVE_DIR_PATH).getParentFile().mkdirs();
		// Blog 12 becomes the current blog, whose EDIT and BLOG folders the saved picture is
		// checked against below.
		Utils.saveBlogID("12");
		String edit = Utils.getFolderPath("12", "EDIT");
		new File(edit).mkdirs(); // HtmlEditor's working folder
		// setup() opens the source chooser at once: its neutral button is the gallery and its
		// positive button the camera.
		ActivityController<PhotoEditor> screen = Robolectric.buildActivity(PhotoEditor.class, new Intent()).setup();
		PhotoEditor editor = screen.get();

		button(DialogInterface.BUTTON_NEUTRAL); // gallery
		// A GIF is refused with a toast and the chooser comes back, which is why the next step
		// presses neutral again.
		answer(screen, image("a.gif", "image/gif", GIF), null);
		assertEquals(editor.getString(R.string.msg_cant_edit_gif), ShadowToast.getTextOfLatestToast());
		button(DialogInterface.BUTTON_NEUTRAL);
		answer(screen, image("b.png", "image/png", picture(CompressFormat.PNG, 40, 30)), null);
		// After a PNG is accepted, reselect reopens the chooser, and the picture finally edited is
		// a camera shot.
		editor.findViewById(R.id.btn_reselect).performClick();
		button(DialogInterface.BUTTON_POSITIVE); // camera
		// Index i maps to x = i % 1000 and y = i / 1000, so the first 200 columns of the first 150
		// rows are red. For example, i = 149199 is x 199, y 149 and is red, while i = 150000 is y
		// 150 and is grey.
		int[] shot = new int[1000 * 750]; // grey, with a red top-left corner
		for (int i = 0; i < shot.length; i++) {
			shot[i] = i % 1000 < 200 && i / 1000 < 150 ? Color.RED : Color.GRAY;
		}
		// No picked Uri: answer() writes the encoded JPEG into the file behind the camera
		// request's EXTRA_OUTPUT row instead.
		answer(screen, null, encode(CompressFormat.JPEG, shot, 1000, 750));

		ImageView view = editor.findViewById(R.id.ImageView_Sum01);
		int w = view.getDrawable().getIntrinsicWidth(), h = view.getDrawable().getIntrinsicHeight();
		// How far the picture overhangs each side of the screen: half the difference between its
		// width and the display width.
		int over = (w - editor.getWindowManager().getDefaultDisplay().getWidth()) / 2;
		assertTrue(over > 0);
		// Dragging left by over + 50 pixels from x 600 still leaves scrollX at exactly over, so
		// panning stops at the picture's right edge.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 600 - over - 50, 10, 0));
		assertEquals(over, view.getScrollX());
		// Right, left, right is one net turn right, so the drawable's width becomes the height h
		// it had before.
		editor.findViewById(R.id.btn_right_rotate).performClick();
		editor.findViewById(R.id.btn_left_rotate).performClick();
		editor.findViewById(R.id.btn_right_rotate).performClick();
		assertEquals(h, view.getDrawable().getIntrinsicWidth());
		SeekBar seek = editor.findViewById(R.id.seekImageSize);
		// Moving the bar alone is not enough: the listener's onStopTrackingTouch is called by
		// hand, as the end of a drag would call it. The label then reads 50, and the saved file
		// below is half the drawable's size.
		seek.setProgress(20);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(String.format(editor.getString(R.string.lbl_now_zoom), "50"), ((TextView) editor.findViewById(R.id.TextValueView)).getText().toString());

		editor.findViewById(R.id.btn_decision).performClick();
		// The decision dialog's insert-with-save button both returns the file path to the caller
		// and keeps a copy in the media library.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_insert_with_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		String path = shadowOf(editor).getResultIntent().getStringExtra("filePath");
		// The result file lies in blog 12's EDIT folder and is named PF_ followed by anything,
		// ending in .jpg.
		assertTrue(path.startsWith(edit + "/PF_") && path.endsWith(".jpg"));
		Cursor saved = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		// The newest row of the stub provider is the library copy. Column 1 is read as its file
		// path and column 4 as its MIME type, the same positions answer() relies on for the path.
		saved.moveToLast(); // the copy kept in the library
		assertTrue(saved.getString(1).startsWith(Utils.getFolderPath("12", "BLOG") + "/BlogEditor/"));
		assertEquals("image/jpeg", saved.getString(4));
		for (String file : new String[] { path, saved.getString(1) }) {
			BitmapFactory.Options size = new BitmapFactory.Options();
			// Only the bounds are decoded here; the full decode comes later for the pixels.
			size.inJustDecodeBounds = true;
			byte[] bytes = Files.readAllBytes(new File(file).toPath());
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, size);
			// Width and height swap because of the one right turn, and both halve because of the
			// zoom. For example, a 1000x750 drawable gives 375x500. The first two bytes must read
			// ffd8, the JPEG start-of-image marker.
			assertEquals(Math.round(h / 2f) + "x" + Math.round(w / 2f) + " ffd8", size.outWidth + "x" + size.outHeight + " " + CryptUtils.asHex(Arrays.copyOf(bytes, 2)));
			Bitmap written = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			String corners = "";
			// The samples sit two pixels in from the top-left, top-right, bottom-left and
			// bottom-right corners, in that order.
			for (int[] xy : new int[][] { { 2, 2 }, { size.outWidth - 3, 2 }, { 2, size.outHeight - 3 }, { size.outWidth - 3, size.outHeight - 3 } }) {
				int pixel = written.getPixel(xy[0], xy[1]);
				// A pixel whose red exceeds its green by more than 100 counts as R. Grey, with
				// green over 100, counts as -, and anything else as ?.
				corners += Color.red(pixel) - Color.green(pixel) > 100 ? "R" : Color.green(pixel) > 100 ? "-" : "?";
			}
			// A clockwise turn carries the red top-left corner to the top-right, which gives the
			// string -R--.
			assertEquals("turned right, the red corner is top-right", "-R--", corners);
		}
	}

	@Test
	public void photoEditorKeepsPictureAndTurnThroughRefusedReselectAndResume() throws Exception {
		new File(BlogEditConstant.BLOG_SAVE_DIR_PATH).getParentFile().mkdirs();
		Utils.saveBlogID("12");
		new File(Utils.getFolderPath("12", "EDIT")).mkdirs();
		ActivityController<PhotoEditor> screen = Robolectric.buildActivity(PhotoEditor.class, new Intent()).setup();
		PhotoEditor editor = screen.get();
		button(DialogInterface.BUTTON_NEUTRAL);
		// A 40x30 PNG; w and h are its drawable's size before any turn.
		answer(screen, image("h.png", "image/png", picture(CompressFormat.PNG, 40, 30)), null);
		ImageView view = editor.findViewById(R.id.ImageView_Sum01);
		int w = view.getDrawable().getIntrinsicWidth(), h = view.getDrawable().getIntrinsicHeight();

		editor.findViewById(R.id.btn_right_rotate).performClick();
		editor.findViewById(R.id.btn_reselect).performClick();
		button(DialogInterface.BUTTON_NEUTRAL);
		// The GIF is refused after a right turn and a reselect.
		answer(screen, image("i.gif", "image/gif", GIF), null); // refused
		// Cancelling the chooser leaves the turned picture in place, so the left turn that follows
		// brings the width back to w.
		ShadowAlertDialog.getLatestAlertDialog().cancel(); // the chooser dismissed: the turned picture stays
		editor.findViewById(R.id.btn_left_rotate).performClick();
		assertEquals(w, view.getDrawable().getIntrinsicWidth());

		editor.findViewById(R.id.btn_right_rotate).performClick();
		// Even though it was turned right, the screen rebuilds on resume with the picture
		// unturned. The idle lets the rebuild posted to the main looper run.
		screen.pause().resume(); // rebuilt showing the picture unturned
		shadowOf(Looper.getMainLooper()).idle();
		// The ImageView is looked up again after the rebuild, not reused from before.
		view = editor.findViewById(R.id.ImageView_Sum01);
		assertEquals(w, view.getDrawable().getIntrinsicWidth());
		// A right turn after the resume gives width h, so turning starts again from the unturned
		// picture.
		editor.findViewById(R.id.btn_right_rotate).performClick();
		assertEquals(h, view.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void imageRegistrationPostsGifAndPngToAlbumAddress() throws Exception {
		// setup() opens the picker straight away, so answer() below can reply to it without a
		// button press.
		ActivityController<ImageRegistration> screen = registration();
		ImageRegistration registration = screen.get();

		// A JPEG is refused with the GIF-or-PNG message.
		answer(screen, image("c.jpg", "image/jpeg", picture(CompressFormat.JPEG, 30, 30)), null);
		assertEquals(registration.getString(R.string.msg_select_giforpng_image), message(ShadowAlertDialog.getLatestAlertDialog()));
		// The message's OK button opens the picker again.
		button(DialogInterface.BUTTON_POSITIVE); // OK opens the picker again
		answer(screen, image("d.png", "image/png", picture(CompressFormat.PNG, 48, 48)), null);
		assertEquals(String.format(registration.getString(R.string.msg_gif_regist), registration.getString(R.string.string_decome)),
				message(ShadowAlertDialog.getLatestAlertDialog()));
		// shown(2) is the dialog just under the message on the stack of shown dialogs. Its neutral
		// button adds one more picture.
		click(shown(2), DialogInterface.BUTTON_NEUTRAL); // add
		answer(screen, image("e.gif", "image/gif", GIF), null);
		AlertDialog sum = shown(2);
		// With two pictures chosen, the second thumbnail slot holds an image and the third stays
		// empty.
		assertNotNull(((ImageView) sum.findViewById(R.id.ImageView_Sum02)).getDrawable());
		assertNull(((ImageView) sum.findViewById(R.id.ImageView_Sum03)).getDrawable());
		click(sum, DialogInterface.BUTTON_POSITIVE);

		// The upload runs off the main thread, so the main looper is run until the screen
		// finishes.
		Wait.until(registration::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
		BlogServer.PhotoPost post = BlogServer.photoPosts().get(0);
		// The post goes to the post_addr extra that registration() passes.
		assertEquals("blog_album_upload01@mail.example", post.postaddr);
		// The PNG is checked by its decoded width, while the GIF is compared byte for byte.
		Bitmap png = BitmapFactory.decodeByteArray(post.images.get(0), 0, post.images.get(0).length);
		assertEquals(48, png.getWidth());
		assertArrayEquals(GIF, post.images.get(1));
	}

	@Test
	public void imageRegistrationTakesPngFromDocumentProvider() throws Exception {
		// A second provider under "docs" stands in for a document picker's source; the picked
		// image is inserted there rather than into the media store.
		Robolectric.setupContentProvider(DocumentProvider.class, "docs");
		ActivityController<ImageRegistration> screen = registration();
		answer(screen, image(Uri.parse("content://docs/document"), "j.png", "image/png", picture(CompressFormat.PNG, 48, 48)), null);
		assertEquals(String.format(app.getString(R.string.msg_gif_regist), app.getString(R.string.string_decome)),
				message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	/** A document provider, as a file picker hands images over: its columns in the order of DocumentsContract.Document. */
	public static class DocumentProvider extends MediaStoreProvider {
		/**
		 * Given no projection, the cursor carries the DocumentsContract.Document columns in their
		 * listed order, as a document provider would. A caller's explicit projection is passed
		 * through untouched.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return super.query(uri, projection != null ? projection : new String[] { Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE,
					Document.COLUMN_DISPLAY_NAME, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE },
					selection, selectionArgs, sortOrder);
		}
	}

	/** Image registration as the decome panel's register button of HtmlEditor starts it for the first blog. */
	private static ActivityController<ImageRegistration> registration() {
		// The extras as HtmlEditor's register button passes them; "editor" is true and the subject
		// and body are empty.
		return Robolectric.buildActivity(ImageRegistration.class, new Intent()
				.putExtra("login_id", "user1").putExtra("login_pw", "pass1").putExtra("unique_id", "id,1.0")
				.putExtra("post_addr", "blog_album_upload01@mail.example").putExtra("post_subject", "").putExtra("post_body", "")
				.putExtra("editor", true)).setup();
	}

	@Test
	public void mailLinkToPostingAddressPostsPickedImageIntact() throws Exception {
		// A mailto link to a top-image posting address is handed to the browser's WebViewClient;
		// the app then starts PostPhoto, whose intent is taken from the application's started
		// activities.
		WebView view = browser().findViewById(R.id.WebView01);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:topimg-user1@blog.sample.example?subject=top&body=b");
		ActivityController<PostPhoto> screen = Robolectric.buildActivity(PostPhoto.class, shadowOf(app).getNextStartedActivity()).setup();
		// 60x60 of random opaque pixels compresses poorly, so the PNG comes out larger than 1024
		// bytes.
		byte[] big = picture(CompressFormat.PNG, 60, 60);

		button(DialogInterface.BUTTON_NEUTRAL); // gallery
		answer(screen, image("f.gif", "image/gif", GIF), null);
		// A top image holds only one picture, so the neutral button on the summary replaces the
		// GIF instead of adding a second picture.
		button(DialogInterface.BUTTON_NEUTRAL); // reselect: a top image holds one picture
		button(DialogInterface.BUTTON_NEUTRAL);
		answer(screen, image("g.png", "image/png", big), null);
		// Positive starts the upload; the "setting" toast shows first and the "complete" toast
		// follows once the post is done.
		button(DialogInterface.BUTTON_POSITIVE);
		String lbl = app.getString(R.string.lbl_topImage1);
		assertEquals(String.format(app.getString(R.string.msg_setting), lbl), ShadowToast.getTextOfLatestToast());

		String done = String.format(app.getString(R.string.msg_complete_set), lbl);
		Wait.until(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		BlogServer.PhotoPost post = BlogServer.photoPosts().get(0);
		assertEquals("topimg-user1@blog.sample.example", post.postaddr);
		assertEquals(1, post.images.size());
		// The fixture itself is checked to be over 1024 bytes and not a multiple of 1024. This way
		// the byte-for-byte comparison below also covers a final partial 1024-byte chunk.
		assertTrue(big.length > 1024 && big.length % 1024 != 0);
		assertArrayEquals(big, post.images.get(0));
	}

	@Test
	@Config(shadows = RecordingWebView.class)
	public void emojiInputDialogSendsEscapedTextBack() throws Exception {
		CustomWebView web = browser();
		WebView view = web.findViewById(R.id.WebView01);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The list is static and outlives each test, and building the browser may already have
		// loaded URLs, so it is emptied before onPageFinished.
		RecordingWebView.urls.clear();
		client.onPageFinished(view, "http://blog.sample.example/mypage");
		// The script is read from the module's res/raw folder. It is expected to be loaded as a
		// single javascript: URL with its newlines removed, and to be followed by setAction().
		String script = new String(Files.readAllBytes(new File("res/raw/emoji_input.js").toPath()), "UTF-8");
		assertEquals("javascript:" + script.replace("\n", ""), RecordingWebView.urls.get(0));
		assertEquals("javascript:setAction()", RecordingWebView.urls.get(1));

		// a focused field holding "10:30", as emoji_input's emojiInputOpen opens it
		client.shouldOverrideUrlLoading(view, "jshandler:emoji:showDialog:10esc%3A30");
		// The field's text arrives in the URL after showDialog:, with %3A being the
		// percent-encoding of ':'.
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText text = dialog.findViewById(R.id.edit_emoji_input);
		assertEquals("10:30", text.getText().toString());
		// The reply text holds a single quote, a backslash, a double quote and a newline.
		text.setText("it's \\ \"ok\"\nnext");
		dialog.findViewById(R.id.btn_emoji_input).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// In the setValue('...') call the single quote and backslash each gain a backslash, the
		// newline becomes \n and the double quote is left as it is. initFocus() follows.
		assertEquals("javascript:setValue('it\\'s \\\\ \"ok\"\\nnext')", RecordingWebView.urls.get(2));
		assertEquals("javascript:initFocus()", RecordingWebView.urls.get(3));
	}

	/** Keeps every URL the app loads into a WebView. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Static, so every shadowed WebView adds to the same list; tests clear it before they rely
		 * on its indexes.
		 */
		static final List<String> urls = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			urls.add(url);
			// The URL is recorded and then handed on, so ShadowWebView still keeps its own record
			// of the load.
			super.loadUrl(url);
		}
	}

	/** The in-app browser as the blog menu opens it for user1. */
	private static CustomWebView browser() {
		// loginStatus true opens the browser as logged in, with user1's id, password and unique
		// id.
		return Robolectric.buildActivity(CustomWebView.class, new Intent().putExtra("url", "http://blog.sample.example/mypage")
				.putExtra("id", "user1").putExtra("pass", "pass1").putExtra("uniqueId", "id,1.0").putExtra("loginStatus", true))
				.setup().get();
	}

	/** An image in the device's gallery. */
	private Uri image(String name, String mimeType, byte[] bytes) throws Exception {
		// Inserts into the stub media store's external images table.
		return image(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, mimeType, bytes);
	}

	private Uri image(Uri provider, String name, String mimeType, byte[] bytes) throws Exception {
		// The bytes go to the Pictures folder of the shadowed external storage. The row records
		// that file's path under DATA, along with the MIME type and title, and the provider
		// returns the new row's Uri.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, file.getPath());
		row.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
		row.put(MediaStore.Images.Media.TITLE, name);
		return app.getContentResolver().insert(provider, row);
	}

	private static byte[] picture(CompressFormat format, int width, int height) {
		int[] pixels = new int[width * height];
		// Seeded with the width, so a given size always yields the same pixels and the same
		// encoded bytes.
		Random random = new Random(width);
		for (int i = 0; i < pixels.length; i++) {
			// OR-ing in 0xff000000 forces full alpha, so every pixel is opaque whatever nextInt
			// returns.
			pixels[i] = random.nextInt() | 0xff000000;
		}
		return encode(format, pixels, width, height);
	}

	private static byte[] encode(CompressFormat format, int[] pixels, int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The quality of 90 applies to JPEG; Android ignores the quality setting for PNG.
		Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
		return out.toByteArray();
	}

	/**
	 * Answers the gallery or camera the screen opened last, as the user comes back from it: with
	 * the picked image, or with a shot the camera writes to the Uri it was given.
	 */
	private static void answer(ActivityController<? extends Activity> screen, Uri picked, byte[] shot) throws Exception {
		Activity activity = screen.get();
		// Takes, and so consumes, the last activity-for-result request the screen started, whether
		// gallery or camera.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		if (shot != null) {
			// The camera's EXTRA_OUTPUT is a row in the stub provider; its column 1 names the file
			// the shot is written to before the result arrives.
			Cursor output = activity.getContentResolver().query((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null);
			output.moveToFirst();
			Files.write(new File(output.getString(1)).toPath(), shot);
		}
		// Pausing before the result and resuming after it matches a real return from another
		// activity; the idle then runs whatever the screen posted.
		screen.pause();
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, picked == null ? null : new Intent().setData(picked));
		screen.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void button(int which) {
		// Always the alert dialog shown most recently, even if an earlier one is still showing.
		click(ShadowAlertDialog.getLatestAlertDialog(), which);
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Runs what the button click posted before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog shown n-th from the last. */
	private static AlertDialog shown(int n) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Counts back from the end of every dialog shown so far, so n = 1 is the last one.
		return (AlertDialog) dialogs.get(dialogs.size() - n);
	}

	private static String message(AlertDialog dialog) {
		// String.valueOf turns a missing message into "null" rather than throwing.
		return String.valueOf(shadowOf(dialog).getMessage());
	}
}
