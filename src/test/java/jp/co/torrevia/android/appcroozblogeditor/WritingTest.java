/*
 * Exercises writing on user1's blog 12 under Robolectric against the stub blog server. It covers
 * PostActivity's first-use download of decoration images and its categories, HtmlEditor's
 * decoration, link, picture and decoration panels, drafts in DraftListActivity, PreviewActivity
 * and posting. setUp puts the server, the sd-card folder, UInfoSingleton and PostActivity's static
 * fields back to the state login leaves behind. Activities are chained by hand: an
 * activity-for-result request is taken from the shadow, the next activity is built from its
 * intent, and that activity's result is handed back with receiveResult, as openEditor(), done()
 * and link() do. Background work is awaited with Wait.until or settle(), and dialogs are found
 * with shown().
 */
package jp.co.torrevia.android.appcroozblogeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.torrevia.android.appcroozblogeditor.Utils.Utils;
import jp.co.torrevia.android.appcroozblogeditor.activity.ArticleTabHost;
import jp.co.torrevia.android.appcroozblogeditor.activity.DraftListActivity;
import jp.co.torrevia.android.appcroozblogeditor.activity.EditLink;
import jp.co.torrevia.android.appcroozblogeditor.activity.HtmlEditor;
import jp.co.torrevia.android.appcroozblogeditor.activity.ImageRegistration;
import jp.co.torrevia.android.appcroozblogeditor.activity.PhotoEditor;
import jp.co.torrevia.android.appcroozblogeditor.activity.PostActivity;
import jp.co.torrevia.android.appcroozblogeditor.activity.PreviewActivity;
import jp.co.torrevia.android.appcroozblogeditor.bean.DraftBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.UInfoSingleton;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;
import jp.co.torrevia.android.appcroozblogeditor.etc.DatabaseHelper;
import net.arnx.jsonic.JSON;
import stubserver.BlogServer;

/** On blog 12 of user1: drafts, a new article, its body editor, preview and post. */
@RunWith(RobolectricTestRunner.class)
public class WritingTest {

	/**
	 * The Robolectric application, used for resource strings and the content resolver.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The server is started and then reset before every test, because later checks index its
		// article list by position, for example articles(12).get(6).
		BlogServer.start();
		BlogServer.reset();
		// the device's app data dir (Utils.saveBlogID) and an empty sd card
		new File(BlogEditConstant.BLOG_SAVE_DIR_PATH).getParentFile().mkdirs();
		// The sd-card folder is deleted and made again empty, so drafts, EDIT files and decoration
		// images from an earlier test are gone.
		File sd = new File(BlogEditConstant.TORREVIA_FOLDER_PATH);
		Utils.deleteFile(sd);
		sd.mkdirs();
		// what login and the blog list leave behind
		UInfoSingleton user = UInfoSingleton.getInstance();
		// The values the login and blog list screens leave in the singleton for blog 12.
		user.setUserId("user1");
		user.setPassWard("pass1");
		user.setUniqueId("android-id,1.0");
		user.setBlogId("12");
		user.setBlogSortNo("1");
		user.setCancelFlg(false);
		// Also written to the app data folder, whose parent was made above.
		Utils.saveBlogID("12");
		// Static fields outlive an activity within one test run, so they are cleared to keep
		// categories, pass keys and the edit flag from carrying over between tests.
		PostActivity.mCategoryList = null;
		PostActivity.mPassKeyList = null;
		PostActivity.mFlgEdit = false;
	}

	// the first use of a blog downloads its decoration images; the category box offers the blog's categories
	@Test
	public void newArticleDownloadsDecorationsAndOffersCategories() throws Exception {
		// No Utils.makeDirectory call here, so this open is the blog's first use.
		PostActivity post = openPost("pass1");
		assertEquals(app.getString(R.string.dialog_message_decome_downloadeded_successfully), message(shown()));
		assertEquals("[101.gif, 102.gif, 103.gif]", names(Utils.getFolderPath("12", "DECOME")));
		assertEquals("[104.png, 105.png, 106.png]", names(Utils.getFolderPath("12", "MINI_DECO")));
		assertEquals("[107.gif, 108.gif, 109.gif]", names(Utils.getFolderPath("12", "DECO_EMOJI")));
		// One row per downloaded image, in download order. As the expected list shows, DECOME
		// images carry category 3, MINI_DECO 1 and DECO_EMOJI 2, each with its bracketed tag.
		Cursor rows = new DatabaseHelper(app).getReadableDatabase().rawQuery(
				"SELECT DECOME_ID, DECOME_CATEGORY, ORIGINAL_TAG FROM DECOME_TABLE WHERE BLOG_ID = ? ORDER BY _id", new String[] { "12" });
		List<String> table = new ArrayList<String>();
		while (rows.moveToNext()) {
			table.add(rows.getString(0) + " " + rows.getInt(1) + " " + rows.getString(2));
		}
		rows.close();
		assertEquals("[101.gif 3 [DECO101], 102.gif 3 [DECO102], 103.gif 3 [DECO103], 104.png 1 [MINI104], 105.png 1 [MINI105], "
				+ "106.png 1 [MINI106], 107.gif 2 [EMOJI107], 108.gif 2 [EMOJI108], 109.gif 2 [EMOJI109]]", table.toString());

		EditText category = (EditText) post.findViewById(R.id.edtCategory);
		assertEquals(app.getString(R.string.string_title_category) + "未分類", category.getText().toString());
		// A tap, rather than a click, opens the category chooser, which here lists three
		// categories.
		tap(category);
		AlertDialog choose = shown();
		assertEquals(3, choose.getListView().getAdapter().getCount());
		assertEquals("旅行", choose.getListView().getAdapter().getItem(2));
		// Choosing the third entry; idle runs the click before the box is read.
		shadowOf(choose).clickOnItem(2);
		idle();
		assertEquals(app.getString(R.string.string_title_category) + "旅行", category.getText().toString());

		// The count spans every dialog shown during the test. A single first-download progress
		// dialog means the second open downloaded nothing.
		openPost("pass1"); // a second use downloads nothing
		String download = app.getString(R.string.dialog_title_first_download);
		assertEquals(1, ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof ProgressDialog && download.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count());
	}

	// posting asks for a missing title, body or category (here the categories could not be fetched)
	@Test
	public void postAsksForTitleBodyAndCategory() throws Exception {
		// Blog 12's folders are made before the screen opens; the tests that expect the first-use
		// download leave this step out.
		Utils.makeDirectory("12");
		// A wrong password makes the category fetch fail, so a category can never be chosen here.
		PostActivity post = openPost("wrong");
		assertEquals(app.getString(R.string.dialog_message_get_category_failed), message(shown()));
		// The checks come in a fixed order: title, then body, then category, each reported only
		// once the one before it is filled.
		click(post, R.id.btnPost);
		assertEquals(app.getString(R.string.dialog_message_input_title), message(shown()));
		title(post, "Title");
		click(post, R.id.btnPost);
		assertEquals(app.getString(R.string.dialog_message_input_body), message(shown()));
		write(post, "Body");
		click(post, R.id.btnPost);
		assertEquals(app.getString(R.string.dialog_message_input_category), message(shown()));
	}

	// alignment, size, the six palettes as font colour, a background colour and the marquee frames
	@Test
	public void editorDecoratesText() throws Exception {
		Utils.makeDirectory("12");
		PostActivity post = openPost("pass1");
		HtmlEditor editor = openEditor(post);
		panel(editor, R.id.btnDecoration);
		click(editor, R.id.alignCenterButton);
		// The newline ends the centred line, so the next alignment applies to a new div.
		type(editor, "Centre\n");
		click(editor, R.id.alignRightButton);
		type(editor, "Right\n");
		click(editor, R.id.alignLeftButton);
		((SeekBar) editor.findViewById(R.id.sizeSeek)).setProgress(4);
		String[] colours = { "#000000", "#cc0066", "#660099", "#cc0000", "#000080", "#003333" };
		int[] palettes = { R.id.textColorCategory1, R.id.textColorCategory2, R.id.textColorCategory3, R.id.textColorCategory4,
				R.id.textColorCategory5, R.id.textColorCategory6 };
		String big = "";
		for (int i = 0; i < 6; i++) {
			click(editor, palettes[i]);
			// Each palette button opens a list of colour buttons tagged with their hex value. The
			// chosen colour is applied and btnColorCancel then closes the list.
			find(editor.findViewById(R.id.layoutColorListSelect), colours[i]).performClick();
			click(editor, R.id.btnColorCancel);
			type(editor, String.valueOf(i));
			// Builds the six spans of the third line: one digit per palette, each at 28px.
			big += "<span style=\"color:" + colours[i] + ";font-size:28px;\">" + i + "</span>";
		}
		((SeekBar) editor.findViewById(R.id.sizeSeek)).setProgress(1);
		type(editor, "\nSlide");
		// A marquee button applies to the line the cursor is on, after its text has been typed.
		click(editor, R.id.blinkMarqueeAlternate);
		type(editor, "\nLeft");
		click(editor, R.id.blinkMarqueeLeft);
		type(editor, "\nNone");
		// Choosing left and then none leaves the None line with no marquee at all.
		click(editor, R.id.blinkMarqueeLeft);
		click(editor, R.id.blinkMarqueeNone);
		// The toggle switches the palettes to background colour; the chosen colour lands on the
		// body element.
		editor.findViewById(R.id.toggleSelectFontOrBackground).performClick();
		click(editor, R.id.textColorCategory4);
		find(editor.findViewById(R.id.layoutColorListSelect), "#ffff99").performClick();

		String html = done(post, editor);
		String small = "<span style=\"color:#003333;font-size:14px;\">";
		assertEquals("<body style=\"background-color:#ffff99;\">"
				+ "<div align=\"center\"><span style=\"color:#000000;font-size:14px;\">Centre</span></div>"
				+ "<div align=\"right\"><span style=\"color:#000000;font-size:14px;\">Right</span></div>"
				+ "<div align=\"left\">" + big + "</div>"
				+ "<div align=\"left\"><marquee behavior=\"alternate\" >" + small + "Slide</span></marquee></div>"
				+ "<div align=\"left\"><marquee direction=\"left\" >" + small + "Left</span></marquee></div>"
				+ "<div align=\"left\">" + small + "None</span></div></body>", html);
		// done() saved the same HTML to EDIT/Post.json.
		assertEquals(html, body());
	}

	// a link is inserted, changed and removed (empty URL) through EditLink
	@Test
	public void editorLinks() throws Exception {
		Utils.makeDirectory("12");
		PostActivity post = openPost("pass1");
		HtmlEditor editor = openEditor(post);
		EditText edit = (EditText) editor.findViewById(R.id.editText);
		type(editor, "See ");
		link(editor, "A", "http://a.example/");
		type(editor, " and ");
		link(editor, "B", "http://b.example/");
		// "See " is four characters, so characters 4 to 5 select A. EditLink opens filled with the
		// selected text, and only the URL is changed.
		edit.setSelection(4, 5);
		EditLink change = link(editor, null, "http://c.example/");
		assertEquals("A", ((EditText) change.findViewById(R.id.editLinkInput)).getText().toString());
		assertEquals("http://c.example/", ((EditText) change.findViewById(R.id.editLinkURL)).getText().toString());
		// "See A and " is ten characters, so 10 to 11 selects B. An empty URL removes its link and
		// leaves plain text.
		edit.setSelection(10, 11);
		link(editor, null, "");
		assertEquals("<body><div align=\"left\"><span style=\"color:#000000;font-size:14px;\">"
				+ "See <a href=\"http://c.example/\">A</a> and B</span></div></body>", done(post, editor));
	}

	// pictures from the library, the camera and the photo editor
	@Test
	public void editorInsertsPictures() throws Exception {
		Utils.makeDirectory("12");
		PostActivity post = openPost("pass1");
		HtmlEditor editor = openEditor(post);
		panel(editor, R.id.btnImage);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "library.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// The row has no file path; the picture's bytes are served through the input stream
		// registered on the resolver for that Uri.
		Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		shadowOf(editor.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(40)));
		click(editor, R.id.btnFromLibrary);
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		String photo = camera(editor, 50);
		click(editor, R.id.btnEditPicture);
		Intent photoEditor = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(PhotoEditor.class.getName(), photoEditor.getComponent().getClassName());
		// The file is PNG data despite its .jpg name; the editor only needs the filePath extra and
		// the picture's width of 60.
		Files.write(new File(edit(), "edited.jpg").toPath(), png(60));
		shadowOf(editor).receiveResult(photoEditor, Activity.RESULT_OK, new Intent().putExtra("filePath", edit() + "/edited.jpg"));

		String html = done(post, editor);
		// The width attribute of each img tag matches its picture's width of 40, 50 and 60. The
		// src paths are relative to the blog folder, and the library picture gets a generated name
		// starting with library.
		assertTrue(html, html.matches("<body><div align=\"left\"><img id=\"\\d+\" src=\"./12/EDIT/library[^\"]*.png\" width=\"40\">"
				+ "<img id=\"\\d+\" src=\"./12/EDIT/" + photo + "\" width=\"50\"><img id=\"\\d+\" src=\"./12/EDIT/edited.jpg\" width=\"60\">"
				+ "</div></body>"));
		// The library picture was copied into EDIT under the name the img tag uses.
		assertTrue(new File(edit(), html.replaceAll(".*(library[^\"]*)\".*", "$1")).isFile());
	}

	// a cancelled pick, a picture that breaks off, one gone from the library and an empty shot insert nothing; typing stays styled
	@Test
	public void editorSkipsPicturesItCannotGet() throws Exception {
		Utils.makeDirectory("12");
		PostActivity post = openPost("pass1");
		HtmlEditor editor = openEditor(post);
		panel(editor, R.id.btnImage);
		// A cancelled pick inserts nothing; the typing that follows must keep the default style.
		pick(editor, null);
		type(editor, "a");
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "broken.png");
		Uri broken = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// Any read of the stream throws, standing in for a transfer that breaks off; the editor
		// reports it with the msg_destroy_image toast.
		shadowOf(editor.getContentResolver()).registerInputStream(broken, new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("connection lost");
			}
		});
		pick(editor, broken);
		assertEquals(app.getString(R.string.msg_destroy_image), ShadowToast.getTextOfLatestToast());
		// Row 99 was never inserted, so the Uri points at a picture gone from the library.
		pick(editor, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "99"));
		// Width 0 makes the camera write no file, so the shot is empty.
		camera(editor, 0);
		type(editor, "b");
		// a and b share one span, so the failed inserts left no break in the styled text.
		assertEquals("<body><div align=\"left\"><span style=\"color:#000000;font-size:14px;\">ab</span></div></body>", done(post, editor));
	}

	// the decome, mini-deco and deco-emoji panels: refresh from the server, insert, register
	@Test
	public void editorInsertsDecorationImages() throws Exception {
		Utils.makeDirectory("12");
		PostActivity post = openPost("pass1");
		HtmlEditor editor = openEditor(post);
		for (int id : new int[] { R.id.btnDecome, R.id.btnMiniDeco, R.id.btnDecoEmoji }) {
			panel(editor, id);
			// Each panel starts empty, since makeDirectory made the folders without downloading
			// anything. Refresh fetches the images in the background, so the test waits for the
			// list to fill.
			ViewGroup list = (ViewGroup) editor.findViewById(R.id.decomeLayout);
			assertEquals(0, list.getChildCount());
			click(editor, R.id.refresh_btn);
			Wait.until(() -> list.getChildCount() > 0);
			assertEquals(app.getString(R.string.string_updated_in_the_newest_state), ShadowToast.getTextOfLatestToast());
			((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
		}
		// The register button starts ImageRegistration with the login and the blog's album posting
		// address as extras.
		click(editor, R.id.imageRegistButton);
		Intent register = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(ImageRegistration.class.getName(), register.getComponent().getClassName());
		assertEquals("user1", register.getStringExtra("login_id"));
		assertEquals("blog_album_upload01@mail.example", register.getStringExtra("post_addr"));

		// Decome images are inserted 48 wide and mini-deco and deco-emoji images 20 wide, each
		// from its folder under ./12/EMOJI/.
		assertTrue(done(post, editor).matches("<body><div align=\"left\"><img id=\"\\d+\" src=\"./12/EMOJI/DECOME/101.gif\" width=\"48\">"
				+ "<img id=\"\\d+\" src=\"./12/EMOJI/MINI_DECO/104.png\" width=\"20\">"
				+ "<img id=\"\\d+\" src=\"./12/EMOJI/DECO_EMOJI/107.gif\" width=\"20\"></div></body>"));
	}

	// HTML that can't become rich text is edited as it is; cancel asks first
	@Test
	public void editorKeepsPlainHtmlAndCancelAsks() throws Exception {
		Utils.makeDirectory("12");
		// A body in EDIT/Post.json with app_ok true, as the draft list leaves it after copying a
		// draft into EDIT.
		Files.write(new File(edit(), "Post.json").toPath(),
				"{\"title\":\"PC\",\"body\":\"<p>Written on a PC</p>\",\"app_ok\":true}".getBytes(StandardCharsets.UTF_8));
		// as a tap in the draft list opens a draft, once it is copied to EDIT
		Intent intent = new Intent(app, PostActivity.class).putExtra("userID", "user1").putExtra("password", "pass1")
				.putExtra("blogID", "12").putExtra("startingActivity", true).putExtra("title", "PC")
				.putExtra("editHtml", "<p>Written on a PC</p>");
		// Built the way a tap in the draft list builds it, then settled once no progress dialog
		// remains.
		PostActivity post = settle(Robolectric.buildActivity(PostActivity.class, intent).setup().get());
		HtmlEditor editor = openEditor(post);
		// HTML the editor can't turn into rich text is shown raw, with the style menu hidden.
		assertEquals(View.GONE, editor.findViewById(R.id.radioGroupMenu).getVisibility());
		assertEquals("<p>Written on a PC</p>", ((EditText) editor.findViewById(R.id.editText)).getText().toString());
		type(editor, "!");
		click(editor, R.id.btnCancel);
		assertEquals(app.getString(R.string.dialog_message_sure_cancel_edit_body), message(shown()));
		// Negative keeps the editor open, and the typed ! survives into the result.
		press(shown(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(editor.isFinishing());
		assertEquals("<p>Written on a PC</p>!", done(post, editor));
		assertEquals("<p>Written on a PC</p>!", body());

		editor = openEditor(post);
		type(editor, "?");
		click(editor, R.id.btnCancel);
		// Positive closes the editor as cancelled, and Post.json still lacks the ?.
		press(shown(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		assertEquals("<p>Written on a PC</p>!", body());
	}

	// save keeps a draft; the second tab of the article list shows it, opens it and deletes it
	@Test
	public void draftsSavedListedOpenedAndDeleted() throws Exception {
		PostActivity post = openPost("pass1");
		title(post, "Draft one");
		write(post, "Body one");
		// Saving confirms with the save_article message and creates one Draft_ folder.
		click(post, R.id.btnSave);
		assertEquals(app.getString(R.string.dialog_message_save_article), message(shown()));
		String[] drafts = drafts();
		assertEquals(1, drafts.length);

		// the blog menu's edit button opens the tab host; Robolectric's TabHost starts no tab, so start the second as it would
		Intent intent = new Intent(app, ArticleTabHost.class).putExtra("userID", "user1").putExtra("password", "pass1")
				.putExtra("blogID", "12").putExtra("startingActivity", true);
		ArticleTabHost tabs = Robolectric.buildActivity(ArticleTabHost.class, intent).setup().get();
		// The second tab's content intent, read from the TabHost spec, starts the draft list the
		// way the tab would.
		Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("tab2")).getContentAsIntent();
		DraftListActivity list = Robolectric.buildActivity(DraftListActivity.class, tab).setup().get();
		ListView rows = list.getListView();
		// The list's rows are laid out only once the main looper runs.
		idle();
		View row = rows.getChildAt(0);
		assertEquals("Draft one", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		// The folder name is Draft_ followed by epoch milliseconds; substring(6) drops the
		// six-character prefix. For example, Draft_1400000000000 yields 1400000000000, which is
		// then formatted as a local date.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Long.parseLong(drafts[0].substring(6))),
				((TextView) row.findViewById(R.id.txtDate)).getText().toString());

		// A tap on the row opens PostActivity with the draft's title and body.
		row.findViewById(R.id.layoutDtaftLine).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		PostActivity reopened = settle(Robolectric.buildActivity(PostActivity.class, open).setup().get());
		assertEquals("Draft one", ((EditText) reopened.findViewById(R.id.editTitle)).getText().toString());
		assertEquals("Body one", ((EditText) reopened.findViewById(R.id.editPreview)).getText().toString());

		// another draft list screen, opened and closed meanwhile, leaves this one its own list
		Robolectric.buildActivity(DraftListActivity.class, tab).setup().pause().stop().destroy();
		// Delete mode, then the row is checked, then the checked rows are deleted, followed by a
		// confirmation.
		click(list, R.id.btnDelete);
		rows.getChildAt(0).findViewById(R.id.layoutDtaftLine).performClick();
		click(list, R.id.delete_checked_items);
		assertEquals(app.getString(R.string.dialog_message_sure_to_delete_draft), message(shown()));
		press(shown(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, drafts().length);
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(0, rows.getCount());
	}

	// with ten drafts kept, saving a new one asks which to replace
	@Test
	public void eleventhDraftReplacesAChosenOne() throws Exception {
		Utils.makeDirectory("12");
		// Ten drafts, timestamps 1400000000000 through 1400000000009, fill the limit.
		for (long i = 1400000000000L; i < 1400000000010L; i++) {
			File draft = new File(Utils.getFolderPath("12", "BLOG"), "Draft_" + i);
			draft.mkdirs();
			Files.write(new File(draft, "Post.json").toPath(),
					("{\"title\":\"Old " + i + "\",\"body\":\"<body>old</body>\",\"createdDate\":\"" + i + "\"}").getBytes(StandardCharsets.UTF_8));
		}
		PostActivity post = openPost("pass1");
		title(post, "New one");
		write(post, "New body");
		click(post, R.id.btnSave);
		assertEquals(app.getString(R.string.dialog_message_confirm_replace_draft), message(shown()));
		press(shown(), DialogInterface.BUTTON_POSITIVE);

		// Confirming starts the draft list for result, so a draft to replace can be chosen.
		Intent replace = shadowOf(post).getNextStartedActivityForResult().intent;
		DraftListActivity list = Robolectric.buildActivity(DraftListActivity.class, replace).setup().get();
		idle();
		View row = list.getListView().getChildAt(0);
		// The first row is the draft with the smallest timestamp.
		assertEquals("Old 1400000000000", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		row.findViewById(R.id.layoutDtaftLine).performClick();
		idle();
		assertEquals(app.getString(R.string.msg_replace_draft), message(shown()));
		press(shown(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// Still ten drafts. The smallest left is ...001, so ...000 was replaced. The new draft's
		// current-time name sorts last.
		String[] drafts = drafts();
		assertEquals(10, drafts.length);
		assertEquals("Draft_1400000000001", drafts[0]);
		assertEquals("New one", JSON.decode(Utils.readSDCard(Utils.getFolderPath("12", "BLOG") + "/" + drafts[9] + "/Post.json"),
				DraftBean.class).getTitle());
	}

	// the preview shows the server's HTML of the article; done goes on to post (friends only)
	@Test
	public void previewShowsServerHtmlThenPosts() throws Exception {
		Utils.makeDirectory("12");
		PostActivity post = openPost("pass1");
		title(post, "Spring");
		write(post, "Cherry");
		click(post, R.id.btnPreview);
		Intent intent = shadowOf(post).getNextStartedActivityForResult().intent;
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
		WebView web = (WebView) preview.findViewById(R.id.webPreview);
		// The server's HTML arrives in the background, so the test waits until loadDataWithBaseURL
		// has been called.
		Wait.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h1 class=\"title\">Spring</h1>") && html.contains(">Cherry<"));
		// IMAGE_FOLDER as the base URL lets the article's relative image paths resolve.
		assertEquals(BlogEditConstant.IMAGE_FOLDER, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);

		click(preview, R.id.btnDone);
		// The preview's done result goes back to the article screen, which then opens the scope
		// dialog.
		shadowOf(post).receiveResult(intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		AlertDialog scope = shown();
		assertEquals(app.getString(R.string.dialog_title_select_scope), shadowOf(scope).getTitle().toString());
		// The second scope entry posts friends only, with no pass key.
		shadowOf((ListView) scope.findViewById(R.id.list_scope)).performItemClick(1);
		scope.findViewById(R.id.btn_scope_post_immediate).performClick();
		Wait.until(() -> app.getString(R.string.dialog_message_post_successfully).equals(message(shown())));
		// The server starts with six articles for blog 12, so index 6 is the new one.
		BlogServer.Article added = BlogServer.articles(12).get(6);
		assertEquals("Spring", added.title);
		assertEquals(1, added.is_friend_only);
		assertEquals(0, added.key_no);
	}

	// post with a pass key: the local picture is uploaded, the decoration image becomes its tag; draft and EDIT cleared
	@Test
	public void postUploadsPicturesAndAddsTheArticle() throws Exception {
		PostActivity post = openPost("pass1");
		// Confirms the first-use download message before writing.
		press(shown(), DialogInterface.BUTTON_POSITIVE);
		title(post, "Trip");
		HtmlEditor editor = openEditor(post);
		type(editor, "Sea ");
		panel(editor, R.id.btnDecome);
		((ViewGroup) ((ViewGroup) editor.findViewById(R.id.decomeLayout)).getChildAt(0)).getChildAt(0).performClick();
		panel(editor, R.id.btnImage);
		camera(editor, 50);
		done(post, editor);
		// Saving first leaves a draft, which the post must then remove.
		click(post, R.id.btnSave);
		press(shown(), DialogInterface.BUTTON_POSITIVE);

		click(post, R.id.btnPost);
		AlertDialog scope = shown();
		ListView choices = (ListView) scope.findViewById(R.id.list_scope);
		// Four scope choices; the third is labelled with the blog's pass key, abc.
		assertEquals(4, choices.getAdapter().getCount());
		assertEquals(String.format(app.getString(R.string.string_password_set), "abc"), choices.getAdapter().getItem(2));
		shadowOf(choices).performItemClick(2);
		scope.findViewById(R.id.btn_scope_post_immediate).performClick();
		Wait.until(() -> app.getString(R.string.dialog_message_post_successfully).equals(message(shown())));

		List<BlogServer.Article> articles = BlogServer.articles(12);
		BlogServer.Article added = articles.get(articles.size() - 1);
		assertEquals("Trip", added.title);
		assertEquals(5, added.key_no);
		assertEquals(0, added.is_friend_only);
		assertEquals(0, added.category_id);
		assertEquals(1, added.fromSmartPhone); // rich text written in the app
		// The camera picture was uploaded and replaced by an [ALB<number>] tag after the
		// decoration tag.
		assertTrue(added.body, added.body.matches("<body><div align=\"left\"><span style=\"color:#000000;font-size:14px;\">Sea </span>"
				+ "\\[DECO101\\]\\[ALB\\d+\\]</div></body>"));
		// A successful post removes the draft and empties EDIT.
		assertEquals(0, drafts().length);
		assertEquals(0, new File(edit()).list().length);
		// Closing the success message finishes the article screen.
		press(shown(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(post.isFinishing());
	}

	// an article the server refuses is kept as a draft
	@Test
	public void refusedPostIsKeptAsDraft() throws Exception {
		// A first open with the right password downloads and fetches categories. The second open,
		// with a stale password, skips the download and is refused only when posting.
		openPost("pass1");
		// the password was changed elsewhere after the categories were fetched
		PostActivity post = openPost("changed");
		title(post, "Kept");
		write(post, "Not posted");
		click(post, R.id.btnPost);
		shown().findViewById(R.id.btn_scope_post_immediate).performClick();
		Wait.until(() -> app.getString(R.string.dialog_message_post_failed).equals(message(shown())));
		// Still six articles, so nothing was added, and the refused article is kept as the only
		// draft.
		assertEquals(6, BlogServer.articles(12).size());
		String[] drafts = drafts();
		assertEquals(1, drafts.length);
		assertEquals("Kept", JSON.decode(Utils.readSDCard(Utils.getFolderPath("12", "BLOG") + "/" + drafts[0] + "/Post.json"),
				DraftBean.class).getTitle());
	}

	// plain HTML is posted as written, image tags with no src in double quotes or left open included
	@Test
	public void plainHtmlPostedAsWritten() throws Exception {
		Utils.makeDirectory("12");
		// A single-quoted src, an img without src and an unclosed <img must all reach the server
		// unchanged.
		String html = "<p>Logo <img src='http://blog.sample.example/img/110.gif'> and <img alt=\"x\"></p>or <img";
		// The double quotes are escaped so the body stays a valid JSON string.
		Files.write(new File(edit(), "Post.json").toPath(),
				("{\"title\":\"PC\",\"body\":\"" + html.replace("\"", "\\\"") + "\",\"app_ok\":true}").getBytes(StandardCharsets.UTF_8));
		Intent intent = new Intent(app, PostActivity.class).putExtra("userID", "user1").putExtra("password", "pass1")
				.putExtra("blogID", "12").putExtra("startingActivity", true).putExtra("title", "PC").putExtra("editHtml", html);
		PostActivity post = settle(Robolectric.buildActivity(PostActivity.class, intent).setup().get());
		click(post, R.id.btnPost);
		shown().findViewById(R.id.btn_scope_post_immediate).performClick();
		Wait.until(() -> app.getString(R.string.dialog_message_post_successfully).equals(message(shown())));
		assertEquals(html, BlogServer.articles(12).get(6).body);
	}

	/** Opens the article screen as the blog menu's write button does, and waits for its downloads. */
	private PostActivity openPost(String password) throws Exception {
		// The extras of the blog menu's write button; newArticle starts an empty article.
		Intent intent = new Intent(app, PostActivity.class).putExtra("userID", "user1").putExtra("password", password)
				.putExtra("blogID", "12").putExtra("newArticle", true);
		return settle(Robolectric.buildActivity(PostActivity.class, intent).setup().get());
	}

	/** Waits until no progress dialog shows. */
	private static PostActivity settle(PostActivity post) throws Exception {
		// Background work on the article screen shows progress dialogs, so it counts as done once
		// none is showing.
		Wait.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		return post;
	}

	/** Taps the body box of the article screen and opens the editor it starts. */
	private static HtmlEditor openEditor(PostActivity post) {
		// The body box reacts to a touch event, not to a click.
		tap(post.findViewById(R.id.editPreview));
		// peek leaves the request in place, so done() can still take it and answer it.
		return Robolectric.buildActivity(HtmlEditor.class, shadowOf(post).peekNextStartedActivityForResult().intent).setup().get();
	}

	/** Presses done in the editor and hands what it returns to the article screen. */
	private static String done(PostActivity post, HtmlEditor editor) {
		editor.findViewById(R.id.btnDone).performClick();
		// Consumes the editor request that openEditor() only peeked at, and delivers the editor's
		// result to the article screen.
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());
		// The HTML the editor returned under editHtml.
		return shadowOf(editor).getResultIntent().getStringExtra("editHtml");
	}

	private static void write(PostActivity post, String text) {
		// A full editor round trip: open the editor, type, then press done.
		HtmlEditor editor = openEditor(post);
		type(editor, text);
		done(post, editor);
	}

	/** Types into the editor one key at a time, at the cursor. */
	private static void type(HtmlEditor editor, String text) {
		EditText edit = (EditText) editor.findViewById(R.id.editText);
		for (char c : text.toCharArray()) {
			// Inserting at the selection start moves the cursor past the new character, so each
			// character follows the one before it.
			edit.getText().insert(edit.getSelectionStart(), String.valueOf(c));
		}
	}

	/** Opens a panel of the editor's menu. */
	private static void panel(HtmlEditor editor, int id) {
		// btnInput opens the menu whose buttons switch between panels.
		editor.findViewById(R.id.btnInput).performClick();
		click(editor, id);
	}

	/** Opens EditLink from the decoration panel, fills it in and hands its answer back to the editor. */
	private static EditLink link(HtmlEditor editor, String text, String url) {
		panel(editor, R.id.btnDecoration);
		click(editor, R.id.blinkMarqueeLink);
		// The link button starts EditLink for result; the test then builds it from that request.
		Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
		EditLink link = Robolectric.buildActivity(EditLink.class, intent).setup().get();
		// null keeps the text EditLink was given from the editor's selection.
		if (text != null) {
			((EditText) link.findViewById(R.id.editLinkInput)).setText(text);
		}
		((EditText) link.findViewById(R.id.editLinkURL)).setText(url);
		click(link, R.id.btnOK);
		shadowOf(editor).receiveResult(intent, shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());
		return link;
	}

	/** Picks a picture from the library with the image panel's button; null cancels the picker. */
	private static void pick(HtmlEditor editor, Uri picked) {
		click(editor, R.id.btnFromLibrary);
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		// A cancelled pick still carries an intent, with null data.
		shadowOf(editor).receiveResult(pick, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent().setData(picked));
	}

	/** Takes a picture with the camera button; the camera writes a PNG this wide where asked (none for 0). Returns its file name. */
	private static String camera(HtmlEditor editor, int width) throws Exception {
		ApplicationInfo info = editor.getApplicationInfo();
		// Kept so it can be restored right after the click; the override then affects only the
		// camera request.
		int target = info.targetSdkVersion;
		// Android 11 and later hand an old app's file Uri to the media scanner, which Robolectric lacks
		info.targetSdkVersion = Build.VERSION_CODES.R;
		click(editor, R.id.btnPhotographing);
		info.targetSdkVersion = target;
		Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The file Uri the editor gave the camera; its path is where the picture must be written.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// For width 0 no file is written, standing in for a shot that produced nothing.
		if (width > 0) {
			Files.write(photo.toPath(), png(width));
		}
		// The camera replies with no data; the editor finds the picture through the Uri it passed.
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
		// The file name is returned so tests can expect it in the img tag.
		return photo.getName();
	}

	/** The palette button (a view without children) under root that carries this tag. */
	private static View find(View root, Object tag) {
		// The search is depth-first and returns the first leaf view whose tag equals the one asked
		// for. ViewGroups are searched, never matched themselves.
		if (!(root instanceof ViewGroup)) {
			return tag.equals(root.getTag()) ? root : null;
		}
		for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), tag);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void title(PostActivity post, String title) {
		((EditText) post.findViewById(R.id.editTitle)).setText(title);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static void tap(View view) {
		// ACTION_UP at 0,0 with no preceding down is the event tap() sends.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The alert dialog shown last that still shows. */
	private static AlertDialog shown() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			// Progress dialogs and dialogs already dismissed are skipped, so the search finds the
			// message the user sees.
			if (dialogs.get(i) instanceof AlertDialog && !(dialogs.get(i) instanceof ProgressDialog) && dialogs.get(i).isShowing()) {
				return (AlertDialog) dialogs.get(i);
			}
		}
		return null;
	}

	private static String message(AlertDialog dialog) {
		// null when no dialog shows; a missing message becomes the string "null".
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/** The body of the article being edited, as EDIT/Post.json keeps it. */
	private static String body() {
		// Decodes EDIT/Post.json as a DraftBean and returns its body.
		return JSON.decode(Utils.readSDCard(edit() + "/Post.json"), DraftBean.class).getBody();
	}

	private static String edit() {
		return Utils.getFolderPath("12", "EDIT");
	}

	private static String[] drafts() {
		String[] drafts = new File(Utils.getFolderPath("12", "BLOG")).list((dir, name) -> name.startsWith("Draft_"));
		// Draft names share the prefix and have 13-digit timestamps, so the text sort is oldest
		// first.
		Arrays.sort(drafts);
		return drafts;
	}

	private static String names(String folder) {
		String[] names = new File(folder).list();
		// Sorted, because File.list returns names in no fixed order.
		Arrays.sort(names);
		return Arrays.toString(names);
	}

	private static byte[] png(int width) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An all-black PNG, width by 30, encoded with Java's ImageIO rather than Android's Bitmap.
		ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
