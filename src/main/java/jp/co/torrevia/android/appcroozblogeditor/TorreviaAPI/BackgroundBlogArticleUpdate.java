/*
 * Posts an edited blog article in the background and reports the outcome on the UI thread. Before
 * posting, the body is parsed with TagSoup into a DOM, and each img tag is replaced by the first
 * source that answers. The first source is a stored original tag. The second is a mapping in
 * external_img.csv. Otherwise the local file in the EDIT folder is uploaded to the album-add API
 * and the tag it returns is used. The rewritten body and the draft's fields then go to the
 * article-update API, and doInBackground turns the outcome into "POST_SUCCESSED" or "POST_FAILED".
 * onPostExecute then either clears the draft and EDIT files or moves the edit back to drafts.
 */
package jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXSource;

import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.Utils.Utils;
import jp.co.torrevia.android.appcroozblogeditor.bean.DraftBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.ImageListBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.UInfoSingleton;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;
import jp.co.torrevia.android.libs.AccessUtils;
import jp.co.torrevia.android.libs.CryptUtils;
import jp.co.torrevia.android.libs.ProtocolUtils;

import net.arnx.jsonic.JSON;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.ccil.cowan.tagsoup.Parser;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * POST
 * 画像の投稿処理の実装
 *
 */
public class BackgroundBlogArticleUpdate extends AsyncTask<DraftBean, Integer, String>{

	/**
	 * Log tag for the Log.v and Log.e calls below.
	 */
	private final static String TAG = "BlogArticleUpdate";

	private Activity activity = null;
	private String userID = null;
	private String password = null;
	private String blogID = null;
	private String isFriendOnly = null;
	/**
	 * Both endpoint URLs are built once in the constructor from string resources.
	 */
	private String API_MEMBER_BLOG_ALBUM_ADD;
	private String API_MEMBER_BLOG_ARTICLE_UPD;
	/**
	 * Created on the UI thread in onPreExecute, handed to postBody, and dismissed in
	 * onPostExecute.
	 */
	private ProgressDialog progressDialog;


	public BackgroundBlogArticleUpdate(Activity activity, String userID, String password, String blogID, String isFriendOnly) {
		this.activity = activity;
		this.userID = userID;
		this.password = password;
		this.blogID = blogID;
		this.isFriendOnly = isFriendOnly;

		API_MEMBER_BLOG_ALBUM_ADD = ProtocolUtils.makeApiUrl(activity, R.string.url_member_blog_album_add, new BlogEditConstant());
		API_MEMBER_BLOG_ARTICLE_UPD  = ProtocolUtils.makeApiUrl(activity, R.string.url_member_blog_article_upd, new BlogEditConstant());
	}


	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.dialog_message_wait_posting));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the user cannot dismiss the spinner while the upload and post are
		// running.
		progressDialog.setCancelable(false);
		progressDialog.show();
    }

    /**
     * Only the first DraftBean is used. A null from replaceTag means the body could not be parsed
     * or an upload failed, and then the update is not sent.
     */
    @Override
	protected String doInBackground(DraftBean... draftBean) {

    	// Any img tag that cannot be resolved makes replaceTag return null, so the article is
    	// never posted with local image paths.
    	String convertString = replaceTag(draftBean[0].getBody());

       	if (convertString == null) {
      		return "POST_FAILED";
      	}

        String result = postBody(convertString, draftBean[0], progressDialog);

        if (result == null)
        {
        	return "POST_FAILED";
        }

       return "POST_SUCCESSED";
    }


    // <img></img>タグから、画像ファイル名を取得及び管理画像か外部サーバの画像か選別
	private String replaceTag(String body)
	{

		try {
			// TagSoup reads the body as HTML, so markup that is not well-formed still yields a
			// DOM.
			InputStream in = new java.io.ByteArrayInputStream(body.getBytes());
			InputSource is = new InputSource(new InputStreamReader(in,"UTF-8"));
			XMLReader reader =  new Parser();

			// With namespaces off, elements keep their plain names, so getElementsByTagName("img")
			// below finds them.
			reader.setFeature("http://xml.org/sax/features/namespaces",false);
			reader.setFeature("http://xml.org/sax/features/namespace-prefixes",false);

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			DOMResult domResult = new DOMResult();
			// The identity transformer turns TagSoup's SAX events into a DOM tree held in
			// domResult.
			transformer.transform(new SAXSource(reader,is), domResult);

			Document document = (Document)domResult.getNode();
			// The node list comes from the parsed copy, while the string body is what gets
			// rewritten, so the list does not change as body changes.
			NodeList childs = document.getElementsByTagName("img");


			for(int index=0;index<childs.getLength();index++) {

				Element elem = (Element)childs.item(index);

				String value = elem.getAttribute("src");
				// Takes the text after the last slash, so "./1/EDIT/a.jpg" gives "a.jpg". With no
				// slash, lastIndexOf gives -1 and the whole value is kept.
				String fileName = value.substring(value.lastIndexOf("/")+1,value.length());

				// JSONリストにfileNameが存在するか確認
				String originalTag = Utils.getOriginalTag(activity, blogID, fileName);
				// 存在した場合
				if (originalTag != null) {
					// タグ部分を置換する。
					body = body.replaceAll("<img[^>]+?src=\""+ Pattern.quote(elem.getAttribute("src")) + ".+?>",Matcher.quoteReplacement(originalTag));

				//取得できなかった場合（外部のサーバの続き）
				} else {
					// Falls back to the CSV mapping, keyed by the full src value rather than the
					// file name.
					String externalImg = replaceExternalImg(value);
					if (externalImg != null) {
						// Only the src text is swapped, in every place it occurs, and the rest of
						// the tag is kept.
						body = body.replaceAll(Pattern.quote(elem.getAttribute("src")),Matcher.quoteReplacement(externalImg));
					} else {

				        // Neither a stored tag nor a CSV entry was found, so the local image is
				        // uploaded to the blog album.
				        HttpPost httpPost = new HttpPost(API_MEMBER_BLOG_ALBUM_ADD);
				        DefaultHttpClient   httpClient   =   new   DefaultHttpClient();
				        //http用パラメータ指定
				        HttpParams httpParams = AccessUtils.makeHttpParams(httpClient, activity, new BlogEditConstant(), "");
				        //http用パラメータセット
				        httpPost.setParams(httpParams);

						MultipartEntity reqEntity = new MultipartEntity();

						BlogEditConstant appConstant = new BlogEditConstant();
						// Login ID and password are sent encrypted with the key resource from
						// BlogEditConstant.
						reqEntity.addPart("_encr_login_id", new StringBody(CryptUtils.encrypt(userID, activity.getString(appConstant.getSeqletKey2()))));
						reqEntity.addPart("_encr_login_pw", new StringBody(CryptUtils.encrypt(password, activity.getString(appConstant.getSeqletKey2()))));

						reqEntity.addPart("blog_id", new StringBody(blogID));
						reqEntity.addPart("is_friend_only", new StringBody(isFriendOnly));

						// The upload reads the file of the same name from this blog's EDIT folder.
						File upfile = new File(Utils.getFolderPath(blogID, "EDIT")+ File.separator + fileName);
						reqEntity.addPart("upfile", new FileBody(upfile));

						// POST の中身を設定
						httpPost.setEntity(reqEntity);
						// リクエスト実行

						HttpResponse httpResponse = httpClient.execute(httpPost);

						// Any other status fails the update, as the tag would be left as it is.
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
						{

						   String jsonString = null;
					       //Bodyを文字列で取得
					       jsonString = EntityUtils.toString(httpResponse.getEntity());

						   // The upload's JSON response is decoded into ImageListBean, whose
						   // img_original_tag replaces the whole img element.
						   ImageListBean bean = JSON.decode(jsonString, ImageListBean.class);
						   String img_original_tag = bean.getImg_original_tag();
						   Log.v(TAG,"Getting tag: "+img_original_tag);
						   body = body.replaceAll("<img[^>]+?src=\""+ Pattern.quote(elem.getAttribute("src")) + ".+?>",img_original_tag);

						} else {
							// One failed upload abandons the whole body. Uploads that already
							// succeeded are not rolled back.
							return null;
						}

					}
				}
		    }

		} catch (FileNotFoundException e) {
			// A missing file fails the update, as its tag would keep the local path.
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			// Any other failure, such as a parse, network or JSON decode error, also returns null,
			// and doInBackground turns that into "POST_FAILED".
			e.printStackTrace();
			return null;
		}


		// The body with each resolvable img tag rewritten.
		return body;
	}

    /**
     * Sends a form POST with encrypted credentials, the draft's fields and the rewritten body. It
     * returns the raw JSON response only when the status is 200 and result_status is 1, and null
     * in every other case.
     */
    private String postBody(String body, DraftBean draftBean, ProgressDialog progressDialog)
    {
    	String postResult;
    	String   jsonString;

		try {
	   		// The capacity of 1 is only the initial size, and the list grows as the fields are
	   		// added.
	   		List<NameValuePair>  value =  new ArrayList<NameValuePair>(1);

	   		value.add(new BasicNameValuePair("_encr_login_id", CryptUtils.encrypt(userID,activity.getString(R.string.seqlet_key2))));
			value.add(new BasicNameValuePair("_encr_login_pw", CryptUtils.encrypt(password,activity.getString(R.string.seqlet_key2))));
			value.add(new BasicNameValuePair("blog_id", blogID));
			value.add(new BasicNameValuePair("is_friend_only", isFriendOnly));
			value.add(new BasicNameValuePair("key_no", String.valueOf(draftBean.getKey_no())));
			value.add(new BasicNameValuePair("category_id", String.valueOf(draftBean.getCategory_id())));
			value.add(new BasicNameValuePair("title",draftBean.getTitle()));
			value.add(new BasicNameValuePair("body", body));
			value.add(new BasicNameValuePair("article_no", String.valueOf(draftBean.getArticle_no())));
			// The flag is sent as "1" or "0".
			if(draftBean.isFromSmartPhone()) {
				value.add(new BasicNameValuePair("fromSmartPhone", "1"));
			} else {
				value.add(new BasicNameValuePair("fromSmartPhone", "0"));
			}

			HttpResponse httpResponse =
				TorreviaAPI.postMethod(API_MEMBER_BLOG_ARTICLE_UPD, value);



			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				HttpEntity httpEntity = httpResponse.getEntity();
				//Bodyを文字列で取得
				jsonString = EntityUtils.toString(httpEntity);

				JSONObject jsonObject = new JSONObject(jsonString);

				// If result_status is missing, getInt throws a JSONException, and the catch below
				// turns that into null.
				if (jsonObject.getInt("result_status") != 1)
				{
					postResult = null;
				} else {
					postResult = jsonString;
				}

			} else {
				postResult = null;
			}

		} catch(Exception e) {
			e.printStackTrace();
			postResult = null;
		}

    	return postResult;
    }

  	@Override
	protected void onPostExecute(String result) {
  		// The spinner is dismissed before either dialog is shown.
  		if (progressDialog != null) {
  			progressDialog.dismiss();
  		}

		// 送信成功時処理
		if (result.equals("POST_SUCCESSED")) {

	        // On OK, the dialog sets the singleton's success flag, returns RESULT_OK and finishes
	        // the activity.
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle(activity.getString(R.string.dialog_title_post_successfully))
	               .setMessage(activity.getString(R.string.dialog_message_post_successfully))
		           .setCancelable(false)
		           .setPositiveButton(activity.getString(R.string.btn_OK), new DialogInterface.OnClickListener()
                    {
		                public void onClick(DialogInterface dialog, int id)
		                {
		                	UInfoSingleton.getInstance().setPostSuccessFlg(true);
		                	Intent intent = new Intent();
		                	activity.setResult(Activity.RESULT_OK, intent);
		                	activity.finish();
		                }
		           });
	        // show() does not block, so the file cleanup below runs while the dialog is on screen.
	        builder.show();

			// postJson作成フォルダー
			String postJsonFolder = Utils.getFolderPath(blogID, "EDIT");

			// Post.json supplies the created date that names the draft folder, so it must be read
			// before the EDIT files are deleted below.
			String strPostJsonPath =  postJsonFolder + File.separator + "Post.json";

			String string_json = Utils.readSDCard(strPostJsonPath);

			DraftBean draftBean= JSON.decode(string_json,DraftBean.class);
			String deleteFilePath =Utils.getFolderPath(blogID, "BLOG") + File.separator + "Draft_" + draftBean.getCreatedDate();
			// blogIDを元にDraftフォルダ内を削除
			File blogDirectory = new File(deleteFilePath);

			// Each file is deleted before the folder itself, because File.delete removes only an
			// empty directory.
			if(blogDirectory.exists()) {
				// フォルダからファイル取得
				File list[] = Utils.GetFileList(deleteFilePath);
				// 取得したファイルを削除していく
				for (File file: list) {
					if (!file.delete()) {
						Log.e(TAG, "file delete error");
					}
				}
				new File(deleteFilePath).delete();
				// The removal is logged even if the delete on the line above returned false.
				Log.v(TAG, deleteFilePath + "\u3000is removed.");
			}

			// blogIDを元にEDITフォルダ内を削除
			File list[] = Utils.GetFileList(Utils.getFolderPath(blogID, "EDIT"));
			// 取得したファイルを削除していく
			for (File file: list) {
				// Only the files in the EDIT folder are deleted, and the folder itself is kept.
				if (!file.delete()) {
					Log.e(TAG, "file delete error");
				}
			}

		}

		// ネットワークやサーバのエラー時処理
		if(result.equals("POST_FAILED")) {

			// On failure, the edit is moved back to drafts before the error dialog is shown.
			Utils.editToDraft(activity, blogID);

	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle(activity.getString(R.string.dialog_title_network_error))
	               .setMessage(activity.getString(R.string.dialog_message_post_failed))
	               .setCancelable(false)
	               .setPositiveButton(activity.getString(R.string.btn_OK), new DialogInterface.OnClickListener()
	                {
	                    public void onClick(DialogInterface dialog, int id)
	                    {
	                        dialog.cancel();
	                    }
	                });
            builder.show();

		}

    }



	/**
	 * Reads external_img.csv, where each line is "replacement,src". It returns the first field of
	 * the first line whose second field equals src, so the line "A,B" with src "B" gives "A". A
	 * missing file or no match gives null, and replaceTag then uploads the image instead.
	 */
	private String replaceExternalImg(String src) {
		File csv;

		try {
			csv = new File(Utils.getFolderPath(blogID, "EDIT"),"external_img.csv");
			BufferedReader br = new BufferedReader(new FileReader(csv));

			String line;
			while((line = br.readLine()) != null) {
				if (line.split(",")[1].equals(src)) {
					br.close();
					return line.split(",")[0];
				}
			}
			br.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

}
