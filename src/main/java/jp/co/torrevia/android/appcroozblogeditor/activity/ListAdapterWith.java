/*
 * Binds a list of ArticleData to rows showing a title and creation date, in one of two modes
 * chosen by checkBoxEnable. With the flag off, tapping a row's layoutDtaftLine starts PostActivity
 * for that article, passing the user, password and blog ids given to the constructor. With it on,
 * the tap toggles the row's CheckBox instead. The CheckBox writes its state into the article's
 * remove flag, and getView restores the box from that flag each time a row is bound, so the list
 * itself records which rows are marked.
 */
package jp.co.torrevia.android.appcroozblogeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.bean.ArticleData;

class ListAdapterWith<T, S> extends ArrayAdapter<ArticleData> {
    private final String TAG = "ListAdapterWithButton";
    private Context mContext =    null;                             // コンテキスト
    private LayoutInflater mInflater = null;                        // XML展開
    private int mListResourceId;                                    // リストId
    private List<ArticleData> mArticleList = new ArrayList<ArticleData>(); // データリスト
    /**
     * Row mode read by getView: false, the default, makes rows open the article; true shows the
     * checkbox and makes taps toggle it.
     */
    private boolean checkBoxEnable = false;
    private String mUserID;
    private String mPassword;
    private String mBlogID;

    /**
     * コンストラクタ
     * @param アクティビティコンテキスト
     * @param リストID
     * @param データリスト
     */
    public ListAdapterWith(Context context, int id, List<ArticleData> list, String userID, String password, String blogID) {
        super(context, id, list);
        mContext = context;
        mArticleList = list;
        mListResourceId = id;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mUserID = userID;
        mPassword = password;
        mBlogID = blogID;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        View row = convertView;

        // A recycled row is reused when the ListView supplies one; otherwise mListResourceId is
        // inflated. The lookups below run on both paths, so the layout must contain all four ids.
        if(row == null){
            // 行のレイアウトを取得し、インフレート
            row = mInflater.inflate(mListResourceId, parent, false);
        }

        TextView txtTitle = ((TextView) row.findViewById(R.id.txtTitle));
        TextView txtDate = ((TextView) row.findViewById(R.id.txtDate));
        FrameLayout layoutDtaftLine = ((FrameLayout) row.findViewById(R.id.layoutDtaftLine));
        final CheckBox removeSelector = ((CheckBox) row.findViewById(R.id.removeSelector));
        
        // CheckBoxの表示・非表示
        if(checkBoxEnable){
            removeSelector.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the box's space, so row content does not shift
            // between modes.
            removeSelector.setVisibility(View.INVISIBLE);
        }
        
        // TextViewにリストデータを設定
        txtTitle.setText(mArticleList.get(position).getTitle());
        txtDate.setText(mArticleList.get(position).getCreateDate());

        // 投稿行をクリックされた場合の処理
        if(removeSelector.getVisibility() == View.VISIBLE){
            // Both branches replace the click listener on every bind, so a recycled row never
            // keeps the behaviour of its previous mode or position.
            layoutDtaftLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(removeSelector.isChecked()){
                        removeSelector.setChecked(false);
                    }else{
                        removeSelector.setChecked(true);
                    }
                }
            });
        }else{
            layoutDtaftLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent postIntent = new Intent(mContext, PostActivity.class);
                    postIntent.putExtra("article_no", mArticleList.get(position).getArticleNo());
                    postIntent.putExtra("userID", mUserID);
                    postIntent.putExtra("password", mPassword);
                    postIntent.putExtra("blogID", mBlogID);
                    mContext.startActivity(postIntent);
                }
            });
        }
        
        // チェックボックスをクリックされた場合の処理
        removeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mArticleList.get(position).setRemove(isChecked);
            }
        });
        
        removeSelector.setChecked(mArticleList.get(position).isRemove());
        
        return row;
    }

    /**
     * @return checkBoxEnable
     */
    public boolean isCheckBoxEnable() {
        return checkBoxEnable;
    }

    /**
     * checkBoxEnableを設定します。
     *
     * @param checkBoxEnable
     */
    public void setCheckBoxEnable(boolean checkBoxEnable) {
        // Only rows bound after this call pick up the new mode, because the flag is read in
        // getView.
        this.checkBoxEnable = checkBoxEnable;
    }
}
