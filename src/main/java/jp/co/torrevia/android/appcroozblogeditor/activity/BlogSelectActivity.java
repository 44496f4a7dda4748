/*
 * Decides which blog the menu screen will work on. Initialize first syncs the blog list in
 * UInfoSingleton with private preferences: it saves the list when the connection flag is set and
 * restores it otherwise. buttonCreate then either goes straight to BlogMenuActivity for a single
 * blog or lists the titles for the user to tap. Both paths copy the chosen blog's id, title, name
 * and sort number into the singleton and save the id through Utils before starting the menu with
 * the same user data, because BlogMenuActivity reads them from there.
 */
package jp.co.torrevia.android.appcroozblogeditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.smrtbeat.SmartBeat;

import jp.co.torrevia.android.activity.AppConstant;
import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.Utils.Utils;
import jp.co.torrevia.android.appcroozblogeditor.bean.BlogData;
import jp.co.torrevia.android.appcroozblogeditor.bean.UInfoSingleton;
import jp.co.torrevia.android.appcroozblogeditor.bean.UserData;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;
import jp.co.torrevia.android.appcroozblogeditor.etc.HelpClickListner;
import jp.co.torrevia.android.libs.SystemUtils;

/**
 * ブログ選択画面です。
 */
public class BlogSelectActivity extends Activity {

	/**  ブログデータ  */
	private BlogData blogData = new BlogData();
	/**  ユーザーデータ  */
	private UserData dataList = new UserData();
	/**  戻るボタン  */
	private ImageButton backBtn = null;
	/**  プログレスダイアログ  */
	private ProgressDialog proDialog = null;

	/** 定数インスタンス  */
	private AppConstant mAppCon;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the setContentView call in Initialize.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		this.dataList = new UserData();
		// The new UserData above is replaced at once by the "dataList" extra, which is later
		// passed on to BlogMenuActivity.
		this.dataList = (UserData)getIntent().getSerializableExtra("dataList");
		this.Initialize();

	}

	/**
	 * Activity初期化処理
	 */
	private void Initialize() {
		setContentView(R.layout.blog_select);

		// mAppCon must be set before blogSaveLoad, which takes the app name from it to name the
		// preferences file.
		mAppCon = new BlogEditConstant();

		//プログレスダイアログ
		proDialog = new ProgressDialog(this);
		proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		proDialog.setMessage("Please wait...");
		proDialog.setCancelable(false);

		//通信ありの場合ブログ情報をプリファレンスに保存する
		//通信なしの場合プリファレンスからブログ情報を復元する
		this.blogSaveLoad();
		//ブログタイトルの数だけボタンを作成
        this.buttonCreate();

        // はてなボタン
        UInfoSingleton s = UInfoSingleton.getInstance();
        // This runs even when buttonCreate has already started the menu and called finish for a
        // single blog. The unique id is created from the application context, not taken from
        // dataList.
        ImageButton btn = (ImageButton)findViewById(R.id.btn_help_in_select_blog);
        // 押下リスナ設定
        btn.setOnClickListener(new HelpClickListner(this,
        										s.getUserId(),
        										s.getPassWard(),
        										SystemUtils.createUniqueId(getApplicationContext())));
	}

	/**
	 * 通信時とオフライン時のブログ情報をロード・セーブします。
	 */
	private void blogSaveLoad(){
        // The preferences file is named "saveSp" plus the app name string, private to this app.
        SharedPreferences BlogSaveSp = getSharedPreferences("saveSp"+getString(mAppCon.getAppName()), MODE_PRIVATE);
		//通信がある時
		if(UInfoSingleton.getInstance().isConect()){
			//共通設定ファイル作成とEditを掴む
			SharedPreferences.Editor editor = BlogSaveSp.edit();
			//ファイルをクリア
			editor.clear();
			//BlogDataを保存する
			for(int i =0;i<UInfoSingleton.getInstance().getBlogDataList().size();i++){
				//データリスト追加
				this.blogData = new BlogData();
				// Entry i is written under blogId_i, blogName_i, blogTitle_i and blogSortNo_i.
				// After the loop, this.blogData is the last list entry, which buttonCreate relies
				// on when there is exactly one.
				this.blogData = UInfoSingleton.getInstance().getBlogDataList().get(i);
				editor.putString("blogId_"+String.valueOf(i), this.blogData.getBlogId());
				editor.putString("blogName_"+String.valueOf(i), this.blogData.getBlogName());
				editor.putString("blogTitle_"+String.valueOf(i), this.blogData.getBlogTitle());
				editor.putString("blogSortNo_"+String.valueOf(i), this.blogData.getBlogSortNo());
			}
			// Committed once after the loop, so an empty list also commits the clear above.
			editor.commit();
		}else{//通信がない時
			//データリストをクリア
			UInfoSingleton.getInstance().getBlogDataList().clear();
			//BlogDataをロード
			for(int i =0;i<10;i++){
				// At most ten entries are restored, and loading stops at the first empty blogId.
				// With keys blogId_0 and blogId_1 saved, two entries are added and the loop breaks
				// at i = 2; with nothing saved the list stays empty.
				if("".equals(BlogSaveSp.getString("blogId_"+String.valueOf(i),""))){
					break;
				}
				//データリスト追加
				this.blogData = new BlogData();
				//ブログ情報の設定

				this.blogData.setBlogId(BlogSaveSp.getString("blogId_"+String.valueOf(i),""));
				// As in the save branch, this.blogData ends up as the last entry loaded.
				this.blogData.setBlogName(BlogSaveSp.getString("blogName_"+String.valueOf(i),""));
				this.blogData.setBlogTitle(BlogSaveSp.getString("blogTitle_"+String.valueOf(i),""));
				this.blogData.setBlogSortNo(BlogSaveSp.getString("blogSortNo_"+String.valueOf(i),""));
				//データリストに追加
				UInfoSingleton.getInstance().getBlogDataList().add(this.blogData);
			}

		}
	}

	/**
	 * ブログタイトル取得後ボタンを配置します。
	 */
	private void buttonCreate(){

		//ブログが1つの場合はボタンを作らず、ブログ固定でメニュー画面に飛ばす
		if(UInfoSingleton.getInstance().getBlogDataList().size()==1){
			// With one blog, this.blogData is that entry, left there by blogSaveLoad, so its
			// fields are copied into the singleton without reading the list.
			UInfoSingleton.getInstance().setBlogOnlyOne(true);
			//ブログが一つだった場合、IDはマイページURL用に保存する
			UInfoSingleton.getInstance().setBlogId(this.blogData.getBlogId());
			Utils.saveBlogID(this.blogData.getBlogId());
			UInfoSingleton.getInstance().setBlogTitle(this.blogData.getBlogTitle());
			UInfoSingleton.getInstance().setBlogName(this.blogData.getBlogName());
			UInfoSingleton.getInstance().setBlogSortNo(this.blogData.getBlogSortNo());
			Intent selectBlogIntent=new Intent(this,BlogMenuActivity.class);
			//ユーザーデータを渡す
			selectBlogIntent.putExtra("dataList",this.dataList);
			startActivityForResult(selectBlogIntent, BlogEditConstant.REQUEST_BLOG_MENU);
			// finish runs right after starting the menu, so this screen leaves the back stack; the
			// menu hides its back button through the only-one flag.
			this.finish();
		}else{
			// Zero blogs also takes this branch and shows an empty list.
			UInfoSingleton.getInstance().setBlogOnlyOne(false);

			//ブログが2つ以上の場合、リストを表示する
			ListView listBlogSelect = (ListView)findViewById(R.id.list_blog_select);
			//リストのちらつきがなくなる設定
			listBlogSelect.setScrollingCacheEnabled(false);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.layout_blog_select_item) {
                    @Override
                    public View getView(int position, View view, ViewGroup parent) {
                        // A recycled row is reused, and only a null view is inflated; each row
                        // shows the title at its position.
                        if (view == null) {
                           LayoutInflater inflater =
                               (LayoutInflater) getSystemService(
                                   Context.LAYOUT_INFLATER_SERVICE);
                           view = inflater.inflate(
                               R.layout.layout_blog_select_item, null);
                        }
                        TextView textView=(TextView) view.findViewById(R.id.text_select_blog_name);
                        textView.setText(getItem(position));
                        return view;
                    }
            };

			// Titles are added in list order, so adapter position i matches index i of the shared
			// list read by blogSelectListener.
			for (int i = 0; i < UInfoSingleton.getInstance().getBlogDataList().size(); i++) {
				//arrayAdapterにデータを文字列で入れる
				adapter.add(UInfoSingleton.getInstance().getBlogDataList().get(i).getBlogTitle());
			}
			//リストにArrayAdapterをセットする
			listBlogSelect.setAdapter(adapter);
			listBlogSelect.setOnItemClickListener(this.blogSelectListener);

			//戻るボタンの処理

			this.backBtn = (ImageButton) this.findViewById(R.id.btnBack);
			this.backBtn.setOnClickListener(this.btnBackListener);

		}
	}

	/** 戻るボタンリスナ  */
	private View.OnClickListener btnBackListener=new View.OnClickListener(){
		/**
		 * {@inheritDoc}
		 */
		public void onClick(View v) {
			finish();
		}
	};

	/** ブログ選択の押下リスナ  */
	private AdapterView.OnItemClickListener blogSelectListener = new AdapterView.OnItemClickListener(){
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
	             long id) {
			// position indexes the shared list directly, so the list must not be reordered between
			// filling the adapter and the tap.
			blogData = UInfoSingleton.getInstance().getBlogDataList().get(position);
			//選択後のブログ情報を保存
			UInfoSingleton.getInstance().setBlogId(blogData.getBlogId());
			//ブログ ID を保存しておく
			Utils.saveBlogID(blogData.getBlogId());
			// BlogMenuActivity shows this title and closes itself in onStart when it is empty. It
			// builds its URLs from the name and the saved id.
			UInfoSingleton.getInstance().setBlogTitle(blogData.getBlogTitle());
			UInfoSingleton.getInstance().setBlogName(blogData.getBlogName());
			UInfoSingleton.getInstance().setBlogSortNo(blogData.getBlogSortNo());
			Intent selectBlogIntent=new Intent(BlogSelectActivity.this,BlogMenuActivity.class);
			//ユーザーデータを渡す
			selectBlogIntent.putExtra("dataList",dataList);
			// Unlike the single-blog path, this screen stays open, so the menu's back button comes
			// back here.
			startActivityForResult(selectBlogIntent, BlogEditConstant.REQUEST_BLOG_MENU);

		}



	};
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume(){
		super.onResume();
		SmartBeat.notifyOnResume(this);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause(){
		super.onPause();
		// SmartBeat is told of each pause of this screen, as onResume reports each resume.
		SmartBeat.notifyOnPause(this);
	}
}
