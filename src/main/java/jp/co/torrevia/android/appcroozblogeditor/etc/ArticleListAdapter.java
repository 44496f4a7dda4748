/*
 * Builds one row per saved article and decides what a tap on a row does. With the checkbox mode
 * on, a tap toggles that row's checkbox and each check change is written into the matching
 * ArticleListBean. With it off, a tap empties the current blog's EDIT folder, copies the article's
 * saved folder from BLOG into EDIT, decodes its Post.json into a DraftBean, and passes the title
 * and body on. The mode flag is read only inside getView, so a change takes effect for rows built
 * after it.
 */
package jp.co.torrevia.android.appcroozblogeditor.etc;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.Utils.Utils;
import jp.co.torrevia.android.appcroozblogeditor.activity.PostActivity;
import jp.co.torrevia.android.appcroozblogeditor.bean.ArticleListBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.DraftBean;

import net.arnx.jsonic.JSON;

/**
 *
 *　記事一覧作成時リスト行に必要なデータを設定
 *
 */
public class ArticleListAdapter extends BaseAdapter{
	private final String TAG = "ArticleListAdapter";
	/**
	 * リストデータ
	 */
	protected List<ArticleListBean> mArticleList = new ArrayList<ArticleListBean>();
	/**
	 *レイアウトインフレイター
	 */
	protected final LayoutInflater mInflater;
	/**
	 *行レイアウト
	 */
	protected  FrameLayout mLayoutDtaftLine;
	/**
	 *記事タイトル欄
	 */
	protected  TextView mTitle;
	/**
	 *日付欄
	 */
	protected  TextView mDate;
	/**
	 *チェックボックス
	 */
	protected  CheckBox mRemoveSelector;
	/**
	 *アクティビティ
	 */
	protected Activity mActivity = null;
	/**
	 *インテント
	 */
	protected Intent mIntent = null;
	/**
	 *チェックボックス表示
	 */
	protected boolean mCheckBoxEnable = false;
	/**
	 * ブログID
	 */
	private String blogID;
	/**
	 * Constructor.
	 *
	 * @param activity
	 * @param articleListBeans
	 * @param intent
	 */
	public ArticleListAdapter(Activity activity, ArrayList<ArticleListBean> articleListBeans, Intent intent){
		super();
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		mArticleList = articleListBeans;
		mIntent = intent;
        // Read once here, so every folder path this adapter builds uses the blog that was current
        // at construction.
        blogID = Utils.loadBlogID();
	}

	/**
	 * 呼び出し時リスト件数を返す
	 *
	 */
	@Override
	public int getCount() {
		return mArticleList.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// コンバートビューは使わない

		View view = mInflater.inflate(R.layout.draft_line, null);

		// These fields are overwritten for every row built, so they point only at the latest row;
		// the listeners therefore capture row-local references or the position instead.
		mLayoutDtaftLine = (FrameLayout)view.findViewById(R.id.layoutDtaftLine);

		mTitle = (TextView)view.findViewById(R.id.txtTitle);
		mDate = (TextView)view.findViewById(R.id.txtDate);
		mRemoveSelector = (CheckBox)view.findViewById(R.id.removeSelector);
		if (mCheckBoxEnable){
			mRemoveSelector.setVisibility(CheckBox.VISIBLE);
		}else{
			mRemoveSelector.setVisibility(CheckBox.INVISIBLE);
		}


		// This branch follows mCheckBoxEnable.
		if(mRemoveSelector.getVisibility() == View.VISIBLE){
			// この行のチェックボックスを保持する
			final CheckBox rowRemoveSelector = mRemoveSelector;
			// The local copy lets the listener toggle its own row's checkbox, not whichever row
			// mRemoveSelector holds when the tap happens.
			mLayoutDtaftLine.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(rowRemoveSelector.isChecked()){
						rowRemoveSelector.setChecked(false);
					}else{
						rowRemoveSelector.setChecked(true);
					}
				}
			});
		}else{
			mLayoutDtaftLine.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    //EditフォルダにフォルダFileListを削除する
                    File[] fileList = Utils.GetFileList(Utils.getFolderPath(blogID, BlogEditConstant.EDIT_FOLDER_NAME));
		            // Clears the working folder first so files left from a previously opened draft
		            // do not mix with the copied article; a null listing is skipped.
		            if (fileList != null) {
		                for(File file : fileList){
		                    file.delete();
		                }
		            }

		            //選択したフォルダ内のデータをEditフォルダにコピーする
                    File sourceLocation = new File(Utils.getFolderPath(blogID, BlogEditConstant.BLOG_FOLDER_NAME) + File.separator + mArticleList.get(position).getFolderName());
		            File targetLocation = new File(Utils.getFolderPath(blogID, BlogEditConstant.EDIT_FOLDER_NAME));
	                try {
			            Utils.copyDirectory(sourceLocation, targetLocation);

			            //JSONファイルからタイトルと本文を取得する
			            String jsonString = Utils.readSDCard(new StringBuilder()
				            .append(Utils.getFolderPath(blogID, BlogEditConstant.EDIT_FOLDER_NAME))
				            .append(File.separator)
				            .append(BlogEditConstant.POST_JSON)
				            .toString());
			            // Post.json in the freshly copied EDIT folder supplies the title and body
			            // that are handed to the editor.
			            DraftBean draftBean = JSON.decode(jsonString, DraftBean.class);

	                    String title = draftBean.getTitle();
	                    String editHtml = draftBean.getBody();

	                    //呼び先に区別するフラグを用意
	                    boolean startingFlag = false;

	                    //記事一覧アクティビティ呼び出しフラグ
	                    if(mIntent.getExtras() != null){
	                    	// Bundle.getBoolean yields false when the key is absent, so a missing
	                    	// extra selects the result branch.
	                    	startingFlag = mIntent.getExtras().getBoolean("startingActivity");
	                    }

		                if (startingFlag){
		                	//記事一覧画面→投稿画面
				                mIntent.setClass(mActivity, PostActivity.class);
				                mIntent.putExtra("title", title);
				                mIntent.putExtra("editHtml", editHtml);
				                // Reuses the adapter's own intent with PostActivity as its target,
				                // so its existing extras travel along with the title and body.
				                mActivity.startActivity(mIntent);
			            }else{
			            	//ポスト画面→投稿画面
				                Intent intent = new Intent();
				                intent.putExtra("title", title);
				                intent.putExtra("editHtml", editHtml);
			                    // Hands the draft back as RESULT_OK to the activity that started
			                    // this one, then closes it.
			                    mActivity.setResult(Activity.RESULT_OK, intent);
			                    mActivity.finish();
			            }
	                } catch (Exception e) {
	                    // A failure in the copy, read or decode is shown as a toast. The tap then has
	                    // no further effect, and EDIT may already have been emptied.
	                    e.printStackTrace();
	                    Toast.makeText(mActivity, String.format(mActivity.getString(R.string.msg_application_failure_string),
	                            e.getLocalizedMessage()), Toast.LENGTH_LONG).show();
	                }
				}
			});
		}

		// Registered before the state is restored below; setChecked fires it only on a change, and
		// it then writes back the value the bean already held.
		mRemoveSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mArticleList.get(position).setRemoveSelector(isChecked);
			}
		});


		// Rows are inflated fresh on each call, so the checked state must be restored from the
		// bean every time.
		if(mArticleList.get(position).isRemoveSelector()){
			mRemoveSelector.setChecked(true);
		}else{
			mRemoveSelector.setChecked(false);
		}

		mTitle.setText(mArticleList.get(position).getTitle());
		mDate.setText(mArticleList.get(position).getDate());

		return view;
	}

	/**
	 * チェックボックスの状態取得
	 *
	 */
	public boolean isCheckBoxEnable() {
		return mCheckBoxEnable;
	}

	/**
	 * チェックボックスの状態設定
	 *
	 */
	public void setCheckBoxEnable(boolean checkBoxEnable) {
		// Does not redraw; rows already shown keep their old mode until getView builds them again.
		this.mCheckBoxEnable = checkBoxEnable;
	}
}
