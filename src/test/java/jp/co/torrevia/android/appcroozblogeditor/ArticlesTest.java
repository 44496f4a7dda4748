/*
 * Drives the screens for picking a blog, the blog menu, the article list, deleting articles and
 * re-editing one, under Robolectric against the BlogServer stub. Each next activity is built by
 * hand from the intent the previous screen queued. Helpers chain: blogList runs GetBlogList and
 * makes the select-screen intent, menu taps a blog in that list, articles opens the edit tab's
 * list from the menu, and reEdit opens the post screen from a list row. Asynchronous fetches and
 * posts are awaited with Wait.until before asserting, and ok answers alert dialogs by their title.
 * Server data and the process-wide singletons are reset in setUp so every test starts from the
 * same content.
 */
package jp.co.torrevia.android.appcroozblogeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI.GetBlogList;
import jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI.TorreviaAPI;
import jp.co.torrevia.android.appcroozblogeditor.Utils.Utils;
import jp.co.torrevia.android.appcroozblogeditor.activity.ArticleListActivity;
import jp.co.torrevia.android.appcroozblogeditor.activity.ArticleTabHost;
import jp.co.torrevia.android.appcroozblogeditor.activity.BlogMenuActivity;
import jp.co.torrevia.android.appcroozblogeditor.activity.BlogSelectActivity;
import jp.co.torrevia.android.appcroozblogeditor.activity.HtmlEditor;
import jp.co.torrevia.android.appcroozblogeditor.activity.PostActivity;
import jp.co.torrevia.android.appcroozblogeditor.bean.ArticleData;
import jp.co.torrevia.android.appcroozblogeditor.bean.ArticleListSingleton;
import jp.co.torrevia.android.appcroozblogeditor.bean.DraftBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.UInfoSingleton;
import jp.co.torrevia.android.appcroozblogeditor.bean.UserData;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;
import net.arnx.jsonic.JSON;
import stubserver.BlogServer;

/** Pick a blog, the blog menu, the article list, deleting and re-editing articles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h300dp") // a screen that the first page of five articles overfills, so the next page waits for a scroll
public class ArticlesTest {

	/**
	 * Robolectric's application, used as the context for tasks, system services and string
	 * lookups.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The server is started and then reset in every test, because deleteTickedArticles and
		// reEditArticleAndPostUpdate change the articles that other tests count.
		BlogServer.start();
		BlogServer.reset();
		// the device's app data dir (Utils.saveBlogID) and its sd card
		new File(BlogEditConstant.BLOG_SAVE_DIR_PATH).getParentFile().mkdirs();
		// Only the parent directories are created; the folders themselves are left for the app to
		// make.
		new File(BlogEditConstant.TORREVIA_FOLDER_PATH).getParentFile().mkdirs();
		// These singletons live for the whole process, so without clearing them a cached article
		// list, the one-blog flag or the post-success flag would carry from one test into the
		// next.
		ArticleListSingleton.getInstance().clear();
		UInfoSingleton.getInstance().setBlogOnlyOne(false);
		UInfoSingleton.getInstance().setPostSuccessFlg(false);
	}

	@Test
	public void loginListsBlogsAndTapOpensMenu() throws Exception {
		// The login screen is built with no intent extras, as the launcher would start it.
		Activity login = Robolectric.buildActivity(TorreviaBlogLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.Login_Id)).setText("user1");
		((EditText) login.findViewById(R.id.Login_Pw)).setText("pass1");
		login.findViewById(R.id.btn_Login).performClick();
		// The login call runs in the background, so the test waits until an intent is queued; peek
		// leaves it in place for getNextStartedActivity on the next line.
		Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		Activity select = Robolectric.buildActivity(BlogSelectActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		ListView list = select.findViewById(R.id.list_blog_select);
		// On the stub, user1 has two blogs and user2 has one.
		assertEquals(2, list.getCount());
		assertEquals("ユーザー1の日記", list.getItemAtPosition(0));
		// Tapping position 1 picks user1's second blog. The select screen saves its ID, 13, and
		// puts its title in UInfoSingleton, as the next assertions check.
		shadowOf(list).performItemClick(1);
		assertEquals(BlogMenuActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13", Utils.loadBlogID());
		assertEquals("ユーザー1の料理帳", UInfoSingleton.getInstance().getBlogTitle());
	}

	@Test
	public void oneBlogOpensMenuAtOnceAndOfflineShowsSavedBlogs() throws Exception {
		// user2 has a single blog, so the select screen finishes itself at once and queues the
		// menu without showing a list.
		Activity select = Robolectric.buildActivity(BlogSelectActivity.class, blogList("user2", "pass2")).setup().get();
		assertTrue(select.isFinishing());
		Intent one = shadowOf(select).getNextStartedActivity();
		assertEquals(BlogMenuActivity.class.getName(), one.getComponent().getClassName());
		assertEquals("21", Utils.loadBlogID());
		Activity only = Robolectric.buildActivity(BlogMenuActivity.class, one).setup().get();
		// With only one blog there is no list to return to, so the menu's back button is hidden.
		assertEquals(View.INVISIBLE, only.findViewById(R.id.btnBack).getVisibility());

		// then a login with two blogs in the same process: its menu can go back to the list
		assertEquals(View.VISIBLE, menu(0).findViewById(R.id.btnBack).getVisibility());
		// A null active network makes the app see no connection. The select screen then lists the
		// blogs saved by the user1 fetch that menu(0) made just above.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		select = Robolectric.buildActivity(BlogSelectActivity.class, blogList("user1", "pass1")).setup().get();
		ListView list = select.findViewById(R.id.list_blog_select);
		assertEquals(2, list.getCount());
		// The saved list keeps the fetched order, with the second blog at position 1.
		assertEquals("ユーザー1の料理帳", list.getItemAtPosition(1));
	}

	@Test
	public void menuShowsTitleAndOpensWriteEditAndBack() throws Exception {
		// Position 0 is user1's first blog, whose ID is 12.
		Activity menu = menu(0);
		assertEquals("ユーザー1の日記", ((TextView) menu.findViewById(R.id.blog_name)).getText().toString());
		menu.findViewById(R.id.btn_writing_articles).performClick();
		Intent write = shadowOf(menu).getNextStartedActivity();
		assertEquals(PostActivity.class.getName(), write.getComponent().getClassName());
		// The write button opens the post screen for a new article on blog 12.
		assertTrue(write.getBooleanExtra("newArticle", false));
		assertEquals("12", write.getStringExtra("blogID"));
		menu.findViewById(R.id.btn_edit_articles).performClick();
		Intent edit = shadowOf(menu).getNextStartedActivity();
		// The edit button's intent opens the two-tab host. Only the tab specs are checked here;
		// they are not started.
		ShadowTabHost tabs = shadowOf(Robolectric.buildActivity(ArticleTabHost.class, edit).setup().get().getTabHost());
		assertEquals(app.getString(R.string.lbl_article_list), shadowOf(tabs.getSpecByTag("tab1")).getIndicatorLabel());
		assertEquals(app.getString(R.string.lbl_local_draft_list), shadowOf(tabs.getSpecByTag("tab2")).getIndicatorLabel());
		assertEquals(ArticleListActivity.class.getName(), shadowOf(tabs.getSpecByTag("tab1")).getContentAsIntent().getComponent().getClassName());
		menu.findViewById(R.id.btnBack).performClick();
		// Back finishes the menu and returns to whatever started it.
		assertTrue(menu.isFinishing());
	}

	@Test
	public void articleListShowsServerArticlesAndLoadsNextPage() throws Exception {
		// articles() returns once the adapter is set, that is once the first page of five is
		// shown.
		ListView list = articles().findViewById(R.id.article_list);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("新しいカメラ", ((TextView) first.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("2014/04/12 08:45:00", ((TextView) first.findViewById(R.id.txtDate)).getText().toString());
		// The footer is the loading row for the next page; it stays while more pages may exist.
		assertEquals(1, list.getFooterViewsCount());
		// the next page fails while the service is down; scrolling down again loads that same page
		BlogServer.setDown(true);
		// Selecting the last row scrolls to the end, which asks for the next page.
		list.setSelection(list.getCount() - 1);
		Wait.until(() -> app.getString(R.string.msg_get_bloglist_failure).equals(ShadowToast.getTextOfLatestToast()));
		BlogServer.setDown(false);
		// The same page is asked for again after the failure, so no article is skipped.
		list.setSelection(list.getCount() - 1);
		// The footer is removed once the last page is in. Five from the first page plus one from
		// the second gives 6 rows, with the oldest article at position 5.
		Wait.until(() -> list.getFooterViewsCount() == 0);
		assertEquals(6, list.getCount());
		assertEquals("はじめまして", ((ArticleData) list.getItemAtPosition(5)).getTitle());
	}

	@Test
	public void emptyListShowsEmptyAndFailedFetchShowsToast() throws Exception {
		// user2's blog 21 starts with no articles, so the empty view appears once the fetch
		// returns.
		ActivityController<ArticleListActivity> empty = buildArticles("user2", "pass2", "21");
		ListView list = empty.get().findViewById(R.id.article_list);
		Wait.until(() -> empty.get().findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		// an article is posted, as the post screen does: back on the list it is shown
		TorreviaAPI.postForApiMemberBlogCommitHtmlBody(new TorreviaAPI.PostForApiMemberBlogCommitHtmlBodyInterface() {
			public void postForApiMemberBlogCommitHtmlBodySuccesed() {
				UInfoSingleton.getInstance().setPostSuccessFlg(true);
			}
			public void dataError() {
			}
			public void postFailed() {
			}
		}, "user2", "pass2", "21", "0", "0", "0", "はじめての記事", "<body>本文</body>", "true", app);
		// Pausing and resuming mimics coming back from the post screen. With the post-success flag
		// set in the callback above, the list fetches again and shows the one new article.
		empty.pause().resume();
		Wait.until(() -> list.getCount() == 1);
		assertTrue(list.isShown());
		assertEquals(View.GONE, empty.get().findViewById(R.id.empty).getVisibility());

		// The cache is cleared so the next activity can't show the article loaded above.
		ArticleListSingleton.getInstance().clear();
		// A wrong password makes the fetch fail, which shows the failure toast.
		Activity failed = buildArticles("user2", "wrong", "21").get();
		Wait.until(() -> app.getString(R.string.msg_get_bloglist_failure).equals(ShadowToast.getTextOfLatestToast()));
		failed.findViewById(R.id.btnDelete).performClick(); // nothing loaded: nothing to delete
		// The tag stays "off": with no rows loaded, pressing delete doesn't enter tick mode.
		assertEquals("off", failed.findViewById(R.id.btnDelete).getTag());
	}

	@Test
	public void loginWithNoBlogClearsSavedBlogs() throws Exception {
		// user1's two blogs are fetched and saved first.
		Robolectric.buildActivity(BlogSelectActivity.class, blogList("user1", "pass1")).setup();
		// user3 has no blog; that fetch overwrites the saved list with an empty one.
		Robolectric.buildActivity(BlogSelectActivity.class, blogList("user3", "pass3")).setup();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity select = Robolectric.buildActivity(BlogSelectActivity.class, blogList("user1", "pass1")).setup().get();
		// Offline, the select screen shows the saved list, which is now empty even for user1.
		assertEquals(0, ((ListView) select.findViewById(R.id.list_blog_select)).getCount());
	}

	@Test
	public void deleteTickedArticles() throws Exception {
		ArticleListActivity articles = articles();
		ListView list = articles.findViewById(R.id.article_list);
		// The delete button switches the rows to tick mode.
		articles.findViewById(R.id.btnDelete).performClick();
		// populateItems lays out the child rows, so getChildAt on the next lines returns real
		// views.
		shadowOf(list).populateItems();
		// Rows 0 and 2 hold article numbers 6 and 4 (article_no is 6 minus the position).
		list.getChildAt(0).findViewById(R.id.layoutDtaftLine).performClick();
		list.getChildAt(2).findViewById(R.id.layoutDtaftLine).performClick();
		articles.findViewById(R.id.delete_checked_items).performClick();
		// The first dialog confirms the deletion and the second reports success.
		ok(R.string.option_menu_delete_itmes);
		ok(R.string.dialog_title_delete_successfully);
		// Six articles minus the two ticked ones leaves 4, both on the server and in the cached
		// list.
		Wait.until(() -> BlogServer.articles(12).size() == 4 && ArticleListSingleton.getInstance().getArticleList().size() == 4);
		// The former positions 1 and 3 move up to positions 0 and 1.
		assertEquals("合言葉つき", ((ArticleData) list.getItemAtPosition(0)).getTitle());
		assertEquals("週末の旅行", ((ArticleData) list.getItemAtPosition(1)).getTitle());
	}

	@Test
	public void reEditArticleAndPostUpdate() throws Exception {
		BlogServer.setJsonTypeSet(false); // its JSON comes as text/html, no charset named
		// Index 5 of the server's list is article 6, which is position 0 of the newest-first list.
		BlogServer.Article camera = BlogServer.articles(12).get(5);
		// A deco tag and a remote image are added to the body, so re-editing must download both
		// and show them as pictures.
		camera.body = camera.body.replace("</div>", "[DECO101]<img src=\"http://blog.sample.example/img/110.gif?v=2\"></div>");
		ArticleListActivity articles = articles();
		// article 2 was written on a PC (fromSmartPhone 0): it opens in plain mode, its HTML shown as it is
		EditText plain = reEdit(articles, 4).findViewById(R.id.editPreview);
		assertEquals("<body><div align=\"left\">桜がきれいでした。</div></body>", plain.getText().toString());
		// Position 0 opens article 6, the camera article changed above.
		PostActivity post = reEdit(articles, 0);
		EditText title = post.findViewById(R.id.editTitle);
		assertEquals("新しいカメラ", title.getText().toString());
		// posted from the app with rich text: it opens as rich text, its pictures shown
		Editable rich = ((EditText) post.findViewById(R.id.editPreview)).getText();
		// The two image spans are the deco picture and the remote image.
		assertEquals(2, rich.getSpans(0, rich.length(), ImageSpan.class).length);
		// Re-editing saves the downloaded files under the blog's EDIT and DECOME folders.
		String editDir = Utils.getFolderPath("12", "EDIT");
		assertTrue(new File(editDir, "110.gif").exists());
		assertTrue(new File(Utils.getFolderPath("12", "DECOME"), "101.gif").exists());
		// The draft written for re-editing carries the article number, with both image sources
		// rewritten to those local relative paths.
		DraftBean draft = JSON.decode(Utils.readSDCard(editDir + "/Post.json"), DraftBean.class);
		assertEquals(6, draft.getArticle_no());
		assertTrue(draft.getBody(), draft.getBody().contains("./12/EDIT/110.gif") && draft.getBody().contains("./12/EMOJI/DECOME/101.gif"));

		// what the HTML editor leaves when a photo was added: the new body in Post.json and its result (the file in EDIT below)
		draft.setBody(post.mEditHtml.replace("</div>", "<br><img src=\"./12/EDIT/new.png\" width=\"20\"></div>"));
		Utils.saveSDCard(editDir + "/Post.json", JSON.encode(draft));
		// A touch ending in ACTION_UP on the preview opens the HTML editor.
		post.findViewById(R.id.editPreview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent editor = shadowOf(post).getNextStartedActivity();
		assertEquals(HtmlEditor.class.getName(), editor.getComponent().getClassName());
		// Its result is fed back as the editor would return it, carrying the body with the new
		// photo.
		shadowOf(post).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("editHtml", draft.getBody()));
		title.setText("新しいカメラ（改）");
		// while the photo's file is missing from EDIT the update is not sent
		post.findViewById(R.id.btnPost).performClick();
		// The scope dialog's immediate-post button sends the update.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_scope_post_immediate).performClick();
		ok(R.string.dialog_title_network_error);
		// The failed send leaves the server's title unchanged.
		assertEquals("新しいカメラ", BlogServer.articles(12).get(5).title);
		// The missing photo file is created, after which the same post succeeds.
		Files.write(new File(editDir, "new.png").toPath(), new byte[] { 1, 2, 3 });
		post.findViewById(R.id.btnPost).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_scope_post_immediate).performClick();
		ok(R.string.dialog_title_post_successfully);
		BlogServer.Article saved = BlogServer.articles(12).get(5);
		assertEquals("新しいカメラ（改）", saved.title);
		// The update marks the article as posted from the phone.
		assertEquals(1, saved.fromSmartPhone);
		// In the stored body the local paths are turned back into the deco tag and the original
		// remote URL. The new photo appears only as an [ALB<number>] tag, with its img element and
		// width gone.
		assertTrue(saved.body, saved.body.matches("<body><div align=\"left\">写真を撮りに行きます。\\[DECO101\\]<img src=\"http://blog.sample.example/img/110.gif\\?v=2\"><br>\\[ALB\\d+\\]</div></body>"));
	}

	/** The post screen that tapping the article at a position of the list opens, once the article and categories are in. */
	private PostActivity reEdit(ArticleListActivity articles, int position) throws Exception {
		ListView list = articles.findViewById(R.id.article_list);
		list.getAdapter().getView(position, null, list).findViewById(R.id.layoutDtaftLine).performClick();
		Intent edit = shadowOf(articles).getNextStartedActivity();
		// The list is newest first over six articles, so position 4 carries article_no 2 and
		// position 0 carries 6.
		assertEquals(6 - position, edit.getIntExtra("article_no", 0));
		PostActivity post = Robolectric.buildActivity(PostActivity.class, edit).setup().get();
		EditText title = post.findViewById(R.id.editTitle);
		EditText category = post.findViewById(R.id.edtCategory);
		// Returns only after both the title and the category field have text, so callers see the
		// loaded article together with its categories.
		Wait.until(() -> title.length() > 0 && category.length() > 0);
		return post;
	}

	/** What the login screen does once login succeeded: GetBlogList, then the blog select screen with its extras. */
	private Intent blogList(String id, String pw) throws Exception {
		GetBlogList task = new GetBlogList(id, pw, "", app, new BlogEditConstant());
		task.execute();
		// execute runs on AsyncTask's executor, so the test waits for FINISHED before reading the
		// result.
		Wait.until(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		// The connection flag the select screen reads is set true exactly when the task returned
		// an empty string.
		UInfoSingleton.getInstance().setConect("".equals(task.get()));
		UserData user = new UserData();
		user.setStrId(id);
		user.setStrPass(pw);
		// The credentials travel to the select screen as a UserData in the "dataList" extra.
		return new Intent(app, BlogSelectActivity.class).putExtra("dataList", user);
	}

	/** user1's blog menu for the blog at a position of the select list. */
	private Activity menu(int position) throws Exception {
		// Position 0 is blog 12 and position 1 is blog 13.
		Activity select = Robolectric.buildActivity(BlogSelectActivity.class, blogList("user1", "pass1")).setup().get();
		shadowOf((ListView) select.findViewById(R.id.list_blog_select)).performItemClick(position);
		return Robolectric.buildActivity(BlogMenuActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
	}

	/** The article list tab that user1's menu for blog 12 opens with its edit button, once its first page is shown. */
	private ArticleListActivity articles() throws Exception {
		Activity menu = menu(0);
		menu.findViewById(R.id.btn_edit_articles).performClick();
		ArticleTabHost host = Robolectric.buildActivity(ArticleTabHost.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// Robolectric's TabHost keeps the tabs' intents without starting them: the first tab's activity is built from its intent
		Intent tab = shadowOf(shadowOf(host.getTabHost()).getSpecByTag("tab1")).getContentAsIntent();
		ArticleListActivity articles = Robolectric.buildActivity(ArticleListActivity.class, tab).setup().get();
		ListView list = articles.findViewById(R.id.article_list);
		// A non-null adapter marks the first page as shown.
		Wait.until(() -> list.getAdapter() != null);
		return articles;
	}

	private ActivityController<ArticleListActivity> buildArticles(String id, String pw, String blogId) throws Exception {
		// The blog ID is saved first, as the select screen does before any article list opens.
		Utils.saveBlogID(blogId);
		return Robolectric.buildActivity(ArticleListActivity.class, new Intent()
				.putExtra("userID", id).putExtra("password", pw).putExtra("blogID", blogId)).setup();
	}

	/** Waits for the alert dialog with this title and presses its positive button. */
	private void ok(int title) throws Exception {
		// The title is compared through String.valueOf, so a dialog without a title gives "null"
		// and keeps waiting instead of throwing.
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& app.getString(title).equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
