/*
 * Fetches one blog article for editing, rewrites its body so its images point at local copies, and
 * saves the result as a draft JSON file. The constructor shows a spinner. doInBackground calls
 * TorreviaAPI with this object as the callback, and the callback methods put the raw response in
 * rowJsonString. doInBackground then parses that response into a DraftBean JSON string and writes
 * Post.json into the blog's EDIT folder. The rewrite first downloads every img src found by
 * parsing the body with TagSoup, then replaces each [KEY] placeholder from img_list with an img
 * tag built from a database record or a fresh download. onPostExecute closes the spinner and
 * passes the JSON, or null on failure, to the caller.
 */
package jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.DatabaseUtils;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXSource;

import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.Utils.Utils;
import jp.co.torrevia.android.appcroozblogeditor.bean.BlogArticleGetJsonBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.DraftBean;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.ccil.cowan.tagsoup.Parser;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public class BackgroundBlogArticleGet extends AsyncTask<Integer,Integer,String>
	implements TorreviaAPI.PostForApiMemberBackgroundBlogArticleGetInterface {
	
	public interface BackgroundBlogArticleGetInterface {
		/**
		 * Receives the draft JSON string, or null when fetching, parsing or saving failed.
		 */
		public abstract void onGetResult(String result);
	}
	
	private final String TAG = "ApiMemberBlogArticleGet";
	private String mLoginId;
	private String mLoginPass;
	private String mBlogId;
	private int mArticleNo;
	private Activity mActivity;
	/**
	 * Raw API response written by the callback methods below and read once by doInBackground; it
	 * is null after dataError or postFailed.
	 */
	private String rowJsonString;
	private ProgressDialog mProgressDialog;
	private BackgroundBlogArticleGetInterface mArticleGetInterface;
	
	public BackgroundBlogArticleGet(
			Activity act, String loginId, String pass, String blogId,
			int articleno, BackgroundBlogArticleGetInterface interfaceObj) {
	    mActivity = act;
	    mLoginId = loginId;
	    mLoginPass = pass;
	    mBlogId = blogId;
	    mArticleNo = articleno;
	    mArticleGetInterface = interfaceObj;
	    
	    
		// waiting dialog
	    mProgressDialog = new ProgressDialog(act);
	    // The spinner is shown when the task is built, not in onPreExecute, and onPostExecute is
	    // the only place that dismisses it.
	    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    mProgressDialog.setMessage(mActivity.getString(R.string.lbl_preparation));
	    mProgressDialog.setCancelable(false);
	    mProgressDialog.show();
	}
	
	@Override
	protected String doInBackground(Integer... artcileNo) {
		// The varargs argument is ignored because the article number comes from the constructor;
		// any exception, including a failed save, makes the result null.
		String blogArticle = null;
		try{
	    	// api get
	    	TorreviaAPI.postForApiMemberBackgroundBlogArticleGet(
	    			this, 
	    			mActivity,
	    			mBlogId, 
	    			mArticleNo, 
	    			mLoginId, 
	    			mLoginPass);
	    	// json parser
	    	blogArticle = parseBlogArticleGetApiJsonString(rowJsonString);
			// save post json
	    	if (blogArticle != null) {
	    		// Only a successful parse is written, so a failed one leaves any earlier Post.json
	    		// in place.
	    		Utils.saveSDCard(Utils.getFolderPath(mBlogId, "EDIT") + File.separator + "Post.json", blogArticle);
	    	}
		} catch (IOException e) {
		    e.printStackTrace();
		    blogArticle = null;
		} catch (Exception e) {
			e.printStackTrace();
			blogArticle = null;
		}
	    return blogArticle;
	}
	
	/**
	 * Runs for a null result too, so the callback must handle a failed fetch.
	 */
	protected void onPostExecute(String result) {
		mProgressDialog.dismiss();
		// call back to con.
		mArticleGetInterface.onGetResult(result);
	}
	
	// ====================
	// ICallback
	// ====================
	@Override
	public void postForApiMemberBackgroundBlogArticleGetSuccesed(
			String json) {
		rowJsonString = json;
	}
	@Override
	public void dataError() {
		rowJsonString = null;
	}
	@Override
	public void postFailed() {
		rowJsonString = null;
	}
	
	// parse blog article get api json
	private String parseBlogArticleGetApiJsonString(String jsonString) {
		String retVal = null;
		DraftBean draftBean = new DraftBean();
		// Decoding sits outside the try, so a malformed response throws up to doInBackground,
		// which also yields null.
		BlogArticleGetJsonBean blogArticleGetJsonBean = JSON.decode(jsonString, BlogArticleGetJsonBean.class);
		try {
			Map<String, Map<String, String>> imgList = blogArticleGetJsonBean.getImg_list();
			String body = blogArticleGetJsonBean.getBody();
			String newBody = replaceBodyImages(body, imgList);
			if (newBody == null) {
				retVal = null;
			}else {
				draftBean.setBody(newBody);
				draftBean.setTitle(blogArticleGetJsonBean.getTitle());
				draftBean.setCategory_id(blogArticleGetJsonBean.getCategory_id());
				//  投稿日時としては、createDateという値が使用されている
				JSONObject jsonObject = new JSONObject(jsonString);
				DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				Date createDate = df.parse(jsonObject.getString("createDate"));
				draftBean.setCreatedDate(String.valueOf(createDate.getTime()));
				draftBean.setIs_friend_only(blogArticleGetJsonBean.getIs_friend_only());
				draftBean.setKey_no(blogArticleGetJsonBean.getKey_no());
				// The article number comes from this task, not from the response.
				draftBean.setArticle_no(mArticleNo);
				draftBean.setApp_ok(blogArticleGetJsonBean.isApp_ok());
				retVal = JSON.encode(draftBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each caught exception leaves retVal null.
		return retVal;
	}

	// 投稿の本文を変更する。
	private String replaceBodyImages(String body, Map<String, Map<String, String>> imgList) throws SAXNotRecognizedException, SAXNotSupportedException, UnsupportedEncodingException, TransformerFactoryConfigurationError, TransformerException {
		// TagSoup accepts HTML that is not well formed; the identity transformer turns its SAX
		// events into a DOM that is used only to find img elements, while the rewriting below
		// edits the original string.
		InputStream is = new ByteArrayInputStream(body.getBytes());
		InputSource source = new InputSource(new InputStreamReader(is, "UTF-8"));
		XMLReader reader = new Parser();
		reader.setFeature(Parser.namespacesFeature, false);
		reader.setFeature(Parser.namespacePrefixesFeature, false);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		DOMResult result = new DOMResult();
		transformer.transform(new SAXSource(reader,source), result);
		Document doc = (Document)result.getNode();
		// imgりすと
		NodeList childs = doc.getElementsByTagName("img");
		// Relative form of the EDIT folder written into the body: for blog ID 12 and file a.jpg
		// the body gets ./12/EDIT/a.jpg.
		String localSrc = "./"+ mBlogId +"/"+"EDIT/";
		// Only images that download successfully are rewritten; a failed download leaves that src
		// as it was.
		for (int i = 0; i< childs.getLength(); i++) {
			Element itemNode = (Element)childs.item(i);
			String src = itemNode.getAttribute("src");
			// file名
			String fileObj = downLoadImage(
					src, Utils.getFolderPath(mBlogId, "EDIT"));
			// ダウンロードせいこう
			if (fileObj != null) {
				String imegPath = Utils.getFolderPath(mBlogId, "EDIT") + "/" + fileObj;
				// 画像の幅が画面幅以上の場合
				if (checkImageWidth(imegPath)) {
					// The replacement closes the src quote itself and reuses the original closing
					// quote for width. For example, src="S" becomes src="./ID/EDIT/a.jpg"
					// width="100%". The URL is replaced as it is written, not as a pattern.
					body = body.replace(
							src, "" + localSrc + fileObj + "\" " + "width=\"100%");
				}
				// 普通に画像を置き換える
				else {
					// String.replace rewrites every occurrence, so a URL that appears several
					// times in the body is changed each time.
					body = body.replace(
							src, "" + localSrc + fileObj);
				}
				// 編集画面のさまざまな画像処理のために
				// 外部URIから取得した画像のキャッシュ
				cacheExternalImg(src, localSrc + fileObj);
			}
		}
		
		// Second pass over the img_list entries: each key is a bracketed placeholder, and key
		// [abc] gives keyString ABC, turns body text [abc] into [ABC] and forms the ORIGINAL_TAG
		// value searched for.
		for(Map.Entry<String, Map<String, String>> img : imgList.entrySet()) {
			// imgのurl等取得
			Map<String, String> tag = img.getValue();
			// タイプ(album等)取得
			String type = tag.get("type");
			String keyString = img.getKey().substring(1, img.getKey().length()-1).toUpperCase();
			// 置換するときにもuppercaseで取得してくるので、replaceする
			body = body.replaceAll("\\["+keyString.toLowerCase()+"\\]", "\\["+keyString+"\\]");
			// imgのタグの部分を置換するためのdbの検索文字列
			String originalTag = "[" + keyString + "]";
			
			// sqlEscapeString quotes each value for the WHERE clause handed to Utils.getDecome.
			String where = " WHERE BLOG_ID = " + DatabaseUtils.sqlEscapeString(mBlogId) + " AND " + 
					"ORIGINAL_TAG" + " = " + DatabaseUtils.sqlEscapeString(originalTag);
			Log.v(TAG, "where: " + where);
	    	ArrayList<String> filePathList = Utils.getDecome(mActivity, where);
	    	// すでに同じ名前で保存されていた場合、
	    	if (filePathList!=null && filePathList.get(0) != null) {
	    		// Turns the stored absolute path into the ./ form used in the body by swapping the
	    		// TORREVIA_FOLDER_PATH prefix for a dot.
	    		String filePath = 
	    				filePathList.get(0).replace(BlogEditConstant.TORREVIA_FOLDER_PATH, ".");
	    		if (checkImageWidth(filePathList.get(0))) {
	    			body = body.replaceAll("\\["+keyString+"\\]",
	    					"<img src=\"" + filePath + "\"" + "width=\"100%\"" + "/>");
	    			continue;
	    		}
	    		// A narrower image gets its own pixel width; inJustDecodeBounds reads only the
	    		// size without loading the bitmap.
	    		BitmapFactory.Options options = new BitmapFactory.Options();
	    	 	options.inJustDecodeBounds = true;
	    	 	BitmapFactory.decodeFile(filePathList.get(0), options);
	    	 	body = body.replaceAll("\\["+keyString+"\\]",
	    	 			"<img src=\"" + filePath + "\"" + "width=\"" + options.outWidth + "\"" + "/>");
	    		continue;
	    	}
	    	Log.v(TAG, img.getKey() + " is not found");
			// No stored record exists, so the image is downloaded, recorded and put in place of
			// the placeholder, or the placeholder is removed if the download fails.
			body = getImage(body, type, keyString, tag.get("url"));
		}
		return body;
	}
	
	private String getImage(
			String oldBody, 
			String type, 
			String key, 
			String url) {
		// type picks the folder, the relative path written into the body and the deco code stored:
		// album 4, decome 3, decoemoji 2, minideco 1; any other type leaves path empty and deco 0.
		int deco = 0;
		String result = oldBody;
		String path = "";
		String localPath="";
		if(type.equals("album")) {
			path = Utils.getFolderPath(mBlogId, "ALBUM");
			localPath = "/ALBUM/";
			deco = 4;
		} else if(type.equals("decome")) {
			path = Utils.getFolderPath(mBlogId, "DECOME");
			localPath = "/EMOJI/DECOME/";
			deco = 3;
		} else if(type.equals("decoemoji")) {
			path = Utils.getFolderPath(mBlogId, "DECO_EMOJI");
			localPath = "/EMOJI/DECO_EMOJI/";
			deco = 2;
		} else if(type.equals("minideco")) {
			path = Utils.getFolderPath(mBlogId, "MINI_DECO");
			localPath = "/EMOJI/MINI_DECO/";
			deco = 1;
		}
    	File imgFolder = new File(path);
    	if (!imgFolder.exists()) {
    		// mkdir creates only the last folder, so its parent must already exist.
    		imgFolder.mkdir();
    	}
		// 画像のダウンロード
    	String fileObj = downLoadImage(url, path);
    	if (fileObj != null) {
    		String src = "<img src=\"" + "./" + mBlogId +  localPath + fileObj + "\"";
    		// insert db
    		String title = fileObj;
    		int isWant  = 0;
    		int isDownload = 1;
    		String createdDate = String.valueOf(System.currentTimeMillis());
			String similarty = "[" + key + "]";
    		Utils.insertDecome(mActivity, title, mBlogId, deco,
	 				createdDate, isWant, isDownload, path, url, similarty);
    		String imegPath = path + "/" + fileObj;
	    	// 画像の幅が画面幅以上の場合
	    	if (checkImageWidth(imegPath)) {
	    		result = oldBody.replaceAll(
	    				"\\["+key+"\\]", src + "width=\"100%\"" + "/>");
	    	}
	    	// 普通に画像を置き換える
	    	else {
	    		BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path + "/" + fileObj, options);
	    		result = oldBody.replaceAll(
	    				"\\["+key+"\\]", src + "width=\"" + options.outWidth + "\"" + "/>");
	    	}
	    }
    	else {
    		// A failed download deletes the placeholder, so no bracketed key is left in the body.
    		result = oldBody.replaceAll(
    				"\\["+key+"\\]", "");
    	}
		return result;
	}
	
	/**
	 * 画像を指定フォルダにダウンロードする
	 * @param url
	 * @param filePath
	 * @return filename (失敗時はnull)
	 */
	private String downLoadImage(String url, String filePath) {
		Log.v(TAG, "downLoadImage() = " + url);
		String result = null;
		
		// The response is copied in 1 KB chunks.
		int BUFFER_SIZE = 1024;
		URI uri = null;
		
		try {
		    uri = new URI(url);
		    // The saved name is the last segment of the URL path, so path /img/a.jpg gives a.jpg,
		    // and an existing file with that name is overwritten.
		    File file = new File(uri.getPath());
		    String filename = file.getName();
		    HttpClient client = new DefaultHttpClient();
		    // The image is fetched with a POST request.
		    HttpPost post = new HttpPost(uri);
		    // タイムアウトを15秒に設定
		    client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, new Integer(15000));
		    HttpResponse response = client.execute(post);
		    int statusCode = response.getStatusLine().getStatusCode();
		    // ファイル出力の準備をする。
		    File file_obj = new File(filePath ,filename);
		    if (statusCode == HttpStatus.SC_OK) {
		      InputStream is = response.getEntity().getContent();
		      BufferedInputStream   bis = new BufferedInputStream(is, BUFFER_SIZE);
		      BufferedOutputStream bos = new BufferedOutputStream(
		    		  new FileOutputStream(file_obj, false), BUFFER_SIZE);
		      byte[] buffer = new byte[BUFFER_SIZE];
		      int bufferRead = 0;
		      while ((bufferRead = bis.read(buffer)) != -1) {
		        bos.write(buffer, 0, bufferRead);
		      }
		      bos.flush();
		      bos.close();
		      bis.close();
		      result = filename;
		    }
		    else {
		      // A status other than 200 returns null and no file is created.
		      Log.v(TAG, "error: " + String.valueOf(statusCode));
		    }
		} catch (IOException e) {
		    e.printStackTrace();
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// Returns null after any caught exception or a status other than 200.
		return result;
	}
	
	/**
	 * 外部URIから取得した画像のキャッシュ
	 * csvにoriginal uri and local uriを書き込んでゆく
	 * @param external img uri, local img uri
	 */
	private void cacheExternalImg(String external, String local) {
		File externalCSV = null;
		BufferedWriter text;
		try {
			// csvファイル作成
			externalCSV = new File(Utils.getFolderPath(mBlogId, "EDIT"), "external_img.csv");
 			// The file is opened in append mode, so each call adds one line of the form
 			// external,local after any earlier ones.
 			text = new BufferedWriter(
 					new FileWriter(externalCSV, true));
			text.write(external + "," + local);
 			text.newLine();
 			text.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 取得した画像の幅が画面幅(dp)以上かを確認
	 * @param image path
	 */
	private boolean checkImageWidth(String path) {
		boolean isWide = false;
		try {
			Log.v(TAG, "image path: " + path);
			DisplayMetrics metrics = new DisplayMetrics();
			this.mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// 画面幅(dp)
			float screenWidth = metrics.widthPixels/metrics.density;
			Log.d(TAG, "screenWidth = " + String.valueOf(screenWidth));
			BitmapFactory.Options imageOptions = new BitmapFactory.Options();
			imageOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, imageOptions);
			Log.d(TAG, "image width : " + String.valueOf(imageOptions.outWidth));
			// An unreadable file leaves outWidth at -1, so it never counts as wide.
			if (imageOptions.outWidth >= screenWidth) {
				isWide = true;
			} else {
				isWide = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isWide = false;
		}
		return isWide;
	}
}
