/*
 * Shows the blog's article list held in ArticleListSingleton, loading it page by page with
 * GetArticleDraftListTask and letting the user mark and delete articles. onCreate reads the
 * userID, password and blogID extras and either reuses an already loaded list or starts the first
 * fetch; the scroll listener fetches another page at the bottom while more exist; onResume reloads
 * from scratch after UInfoSingleton reports a successful post. Every fetch ends in
 * GetArticleDraftListTask.onPostExecute, which rebuilds the adapter through listSetting and clears
 * connectFlg. Delete and select-all state live in the "on"/"off" tags of their buttons, and a
 * finished deletion calls back onRemoveArticlesResult to reset that state and reload.
 */
package jp.co.torrevia.android.appcroozblogeditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.smrtbeat.SmartBeat;

import java.util.ArrayList;
import java.util.List;

import jp.co.torrevia.android.activity.AppConstant;
import jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI.BackgroundBlogArticleDel;
import jp.co.torrevia.android.appcroozblogeditor.TorreviaAPI.GetArticleDraftList;
import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.bean.ArticleData;
import jp.co.torrevia.android.appcroozblogeditor.bean.ArticleListSingleton;
import jp.co.torrevia.android.appcroozblogeditor.bean.UInfoSingleton;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;
import jp.co.torrevia.android.libs.AccessUtils;

/**
 * 記事一覧表示
 */
public class ArticleListActivity extends Activity implements BackgroundBlogArticleDel.ApiMemberBlogArticleDelInterface {
         
    private String TAG = "# ArticleListActivity.";
        
    private Context mContext = null;
    
    private String mUserID;
    private String mPassword;
    private String mBlogID;
    
    /**
     * Read when the activity object is constructed, before onCreate, and passed to every list
     * fetch.
     */
    private String mStrUniqueId = UInfoSingleton.getInstance().getUniqueId();
    
    private ListView articleList;    
    
    /**
     * Null until the first listSetting call; the delete button handler checks for that.
     */
    private ListAdapterWith<String, String> listAdapter;
    
    private ProgressDialog proDialog = null;
  
    /**
     * True while a fetch started by the scroll listener runs, so repeated onScroll calls at the
     * bottom start no second fetch; only onPostExecute clears it, on success or failure.
     */
    private boolean connectFlg = false;

    //ポジション
    private int position = 0;
    /**
     * First visible row and its top offset, saved before a page fetch and restored by listSetting
     * with setSelectionFromTop, because the fresh adapter set there would otherwise show the list
     * from the top.
     */
    private int y = 0;
    
    /**
     * Inflated once by getFooter, so removeFooterView gets the same view that addFooterView added.
     */
    private View mFooter = null;
    
    private AppConstant mAppCon = null;
    private ImageButton btnBack;

    private ImageButton mBtnDelete;
    private ImageButton mBtnAllSelect;
    private TextView mDeleteCheckedItems;


    //記事リスト画面：タイトル一覧項目を選択した場合の処理
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
        }
    };
    
    //記事リスト画面：タイトル一覧のスクロール処理
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            
        }
        public void onScroll(final AbsListView view, final int firstVisibleItem,
                final int visibleItemCount, final int totalItemCount) {
                    
            //リストビューの最下部まで来ているかを調べる
            if (totalItemCount == firstVisibleItem + visibleItemCount && connectFlg == false) {
                if(AccessUtils.isConnected(mContext)){
                    if(ArticleListSingleton.getInstance().getMore() == BlogEditConstant.MORE_TRUE){
                        connectFlg = true;
                        
                        //ポジション記憶
                        position = articleList.getFirstVisiblePosition();
                        // Top of the first visible child, negative when it is partly scrolled off.
                        y = articleList.getChildAt(0).getTop();
                        
                        new GetArticleDraftListTask(mUserID, mPassword , mStrUniqueId, mContext, mAppCon).execute();
                    }
                }
            }
        }
    };
    
    // 戻るボタンクリックリスナー
    private View.OnClickListener btnBackListener = new View.OnClickListener() {
        public void onClick(final View view) {
          finish();
        }
    }; 

    
    /**
     * 記事一覧
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.article_list);
               
        // The application context serves connectivity checks and the tasks, while the progress
        // dialog is built on this activity because a dialog needs an activity window.
        mContext = getApplicationContext();
        mAppCon = new BlogEditConstant();
        
        proDialog = new ProgressDialog(this);
        proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        proDialog.setMessage("Please wait...");
        proDialog.setCancelable(false);
        
        articleList = (ListView)findViewById(R.id.article_list);
        
        // Added before any adapter is set; it stays until a load reports no further pages.
        articleList.addFooterView(getFooter());                        
                
        Intent intent = getIntent();
        if(intent != null) {
            
            mUserID = intent.getStringExtra("userID");
            mPassword = intent.getStringExtra("password");
            mBlogID = intent.getStringExtra("blogID");
     
            // 戻るボタン設置
            btnBack = (ImageButton) findViewById(R.id.btnBack);
            btnBack.setOnClickListener(btnBackListener);
            
            if (AccessUtils.isConnected(mContext)) {
                // An empty singleton list means nothing is loaded yet, so the first page is
                // fetched under the progress dialog; otherwise the list the singleton already
                // holds is shown without a fetch. Offline, only a toast appears and the list stays
                // unset.
                if(ArticleListSingleton.getInstance().getArticleList().size() == 0){
                    proDialog.show();
                    new GetArticleDraftListTask(mUserID, mPassword, mStrUniqueId, mContext, mAppCon).execute();
                }else{
                    //テーブルセッティング
                    listSetting();
                    //もっと読込みがなければフッタを削除
                    if(ArticleListSingleton.getInstance().getMore() != BlogEditConstant.MORE_TRUE){
                        articleList.removeFooterView(getFooter());
                    }
                }
                
            } else {
                Toast.makeText(ArticleListActivity.this, R.string.msg_network_err, Toast.LENGTH_SHORT).show();
            }            
        }else{
            //取得した値が不正な時
            Toast.makeText(ArticleListActivity.this, getString(R.string.string_could_not_get_user_information), Toast.LENGTH_SHORT).show();
            finish();
        }
        // The buttons are found only now, so the listSetting call above runs while mBtnDelete is
        // still null.
        mBtnDelete = (ImageButton) findViewById(R.id.btnDelete);
        mBtnAllSelect = (ImageButton) findViewById(R.id.btnAllSelect);
        mBtnAllSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<ArticleData> articleDatas = ArticleListSingleton.getInstance()
                        .getArticleList();
                // Any tag other than "off" counts as on, so a press turns it off. Marking covers
                // every loaded article, not only the visible rows.
                if (mBtnAllSelect.getTag().equals("off")) {
                    mBtnAllSelect.setTag("on");
                    mBtnAllSelect.setImageDrawable(getResources()
                            .getDrawable(R.drawable.btn_all_select_on));
                    for (ArticleData data : articleDatas) {
                        data.setRemove(true);
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    mBtnAllSelect.setTag("off");
                    mBtnAllSelect.setImageDrawable(getResources()
                            .getDrawable(R.drawable.btn_all_select_off));
                    for (ArticleData data : articleDatas) {
                        data.setRemove(false);
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }

        });
        mDeleteCheckedItems = (TextView) findViewById(R.id.delete_checked_items);
        mDeleteCheckedItems.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeArticles();
            }

        });
        mBtnDelete.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View arg0)
          {
              // Delete mode toggles only when the adapter exists and has rows. Entering it shows
              // select-all and the delete text and hides the back button; leaving it reverses this.
              if (listAdapter != null && listAdapter.getCount() != 0) {
                  if (mBtnDelete.getTag().equals("off")) {
                      mBtnDelete.setImageDrawable(getResources().getDrawable(
                              R.drawable.btn_delete_on));
                      mBtnAllSelect.setVisibility(View.VISIBLE);
                      mBtnDelete.setTag("on");
                      listAdapter.setCheckBoxEnable(true);
                      mDeleteCheckedItems.setVisibility(View.VISIBLE);
                      btnBack.setVisibility(View.INVISIBLE);
                  } else {
                      mBtnDelete.setImageDrawable(getResources().getDrawable(
                              R.drawable.btn_delete_off));
                      mBtnAllSelect.setVisibility(View.GONE);
                      mBtnDelete.setTag("off");
                      listAdapter.setCheckBoxEnable(false);
                      mDeleteCheckedItems.setVisibility(View.GONE);
                      btnBack.setVisibility(View.VISIBLE);
                  }
                  listAdapter.notifyDataSetChanged();
              }
          }
        });

    }
    
    /* (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();     
        
        SmartBeat.notifyOnResume(this);
        
        // The flag is cleared before reloading so one successful post triggers one reload; the
        // list is emptied and fetched again from the first page, and being offline here closes the
        // screen.
        if(UInfoSingleton.getInstance().isPostSuccessFlg()){
                     
            UInfoSingleton.getInstance().setPostSuccessFlg(false);
            ArticleListSingleton.getInstance().clear();
            if (AccessUtils.isConnected(mContext)) {
                proDialog.show();
                new GetArticleDraftListTask(mUserID, mPassword, mStrUniqueId, mContext, mAppCon).execute();
            } else {
                Toast.makeText(ArticleListActivity.this, R.string.msg_network_err, Toast.LENGTH_SHORT).show();
                finish();
            }
           
        }

        
    }

    @Override
    protected void onPause() {
        super.onPause();
        SmartBeat.notifyOnPause(this);
    }
    
    /**
     * テーブルセッティング
     */
    private void listSetting(){        
        
        //リスト内容セット
        listAdapter = new ListAdapterWith<String, String>(ArticleListActivity.this,
            R.layout.article_line, ArticleListSingleton.getInstance().getArticleList(), mUserID, mPassword, mBlogID);

        //削除モードに応じてチェックボックスを設定
        if (mBtnDelete != null) {
            // Skipped while mBtnDelete is null, as when onCreate calls this before finding the
            // buttons; then no checkbox state is set here.
            if (mBtnDelete.getTag().equals("off")) {
                listAdapter.setCheckBoxEnable(false);
            } else {
                listAdapter.setCheckBoxEnable(true);
            }
        }

        // With no articles, the list view is hidden and the empty text is shown; a later load with
        // articles shows the list again. The adapter is still set below.
        if(ArticleListSingleton.getInstance().getArticleList().size() == 0){
            //記事がない場合
            articleList.setVisibility(View.GONE);
            TextView emptyTv = (TextView)findViewById(R.id.empty);
            emptyTv.setVisibility(View.VISIBLE);
        } else {
            articleList.setVisibility(View.VISIBLE);
            findViewById(R.id.empty).setVisibility(View.GONE);
        }
        
        //一覧テーブルに設置
        articleList.setAdapter(listAdapter);
        articleList.setOnItemClickListener(itemClickListener);
        articleList.setOnScrollListener(scrollListener);

        // Restores the row saved by the scroll listener; on a first load both values are 0, so the
        // list starts at the top.
        articleList.setSelectionFromTop(position, y);
    }
    
    private View getFooter() {
        if (mFooter == null) {
            mFooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
        }
        return mFooter;
    }

    private void removeArticles() {
        // Collects the numbers of every article marked for removal; with none marked, no dialog
        // appears and nothing happens.
        ArrayList<Integer> removeList = new ArrayList<Integer>();
        List<ArticleData> articleDatas = ArticleListSingleton.getInstance()
                .getArticleList();
        for (ArticleData article : articleDatas) {
            if (article.isRemove()) {
                removeList.add(Integer.valueOf(article.getArticleNo()));
            }
        }
        if (removeList.size() != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.option_menu_delete_itmes))
                    .setMessage(getString(R.string.dialog_message_sure_to_delete_draft))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.btn_Yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // This activity serves as the task's context and as its
                                    // callback, so onRemoveArticlesResult runs when the deletion
                                    // finishes.
                                    BackgroundBlogArticleDel task = new BackgroundBlogArticleDel(
                                            ArticleListActivity.this, removeList, mUserID,
                                            mPassword, mBlogID, ArticleListActivity.this);
                                    task.execute();
                                }
                            })
                    .setNegativeButton(getString(R.string.btn_No),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            builder.show();
        }
    }

    @Override
    public void onRemoveArticlesResult() {
       // The list is emptied so the reload starts from the first page, and delete mode and
       // select-all are reset to off before fetching. position and y keep their last saved values,
       // so listSetting scrolls back there. Offline, the screen closes instead.
       ArticleListSingleton.getInstance().clear();
        if (AccessUtils.isConnected(mContext)) {
            proDialog.show();
            mBtnDelete.setImageDrawable(getResources().getDrawable(
                    R.drawable.btn_delete_off));
            mBtnAllSelect.setVisibility(View.GONE);
            mBtnDelete.setTag("off");
            listAdapter.setCheckBoxEnable(false);
            mDeleteCheckedItems.setVisibility(View.GONE);
            mBtnAllSelect.setTag("off");
            mBtnAllSelect.setImageDrawable(getResources()
                    .getDrawable(R.drawable.btn_all_select_off));
            btnBack.setVisibility(View.VISIBLE);
            new GetArticleDraftListTask(mUserID, mPassword, mStrUniqueId, mContext, mAppCon)
                    .execute();
        } else {
            Toast.makeText(ArticleListActivity.this, R.string.msg_network_err, Toast.LENGTH_SHORT)
                    .show();
            finish();
        }
    }

    /**
     * Inner subclass so the result can update this activity's views. Success is judged from
     * ArticleListSingleton.getResultStatus() == 1; then the adapter is rebuilt over the singleton
     * list and the footer is removed once no more pages remain.
     */
    public class GetArticleDraftListTask extends GetArticleDraftList{
        public GetArticleDraftListTask(String strId, String strPass, String strUniqueId,
            Context context, AppConstant appConstant) {
            super(strId, strPass, strUniqueId, context, appConstant);
        }    
        
        @Override
        protected void onPostExecute(final String result) {
            
            proDialog.dismiss();
            if(ArticleListSingleton.getInstance().getResultStatus() == 1){
                //テーブルセッティング
                listSetting();
                //もっと読込みがなければフッタを削除
                if(ArticleListSingleton.getInstance().getMore() != BlogEditConstant.MORE_TRUE){
                    articleList.removeFooterView(getFooter());
                }

            }else{
                Toast.makeText(ArticleListActivity.this, R.string.msg_get_bloglist_failure, Toast.LENGTH_SHORT).show();
            }
            // Cleared even after a failure, so reaching the bottom again can retry the fetch.
            connectFlg = false;
            
        }
    }
   
}
