/*
 * Lists saved drafts so the user can pick one to overwrite with the content currently being
 * edited. That content arrives as JSON in the "saveString" intent extra. Each row shows a title
 * and date with its checkbox hidden, and tapping a row asks for confirmation. On Yes, the JSON is
 * written into the EDIT folder and that folder is copied to a new Draft_ folder under BLOG. The
 * chosen draft's folder is then deleted and the activity finishes with OK, or with CANCELED if any
 * step threw.
 */
package jp.co.torrevia.android.appcroozblogeditor.etc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.Utils.Utils;
import jp.co.torrevia.android.appcroozblogeditor.bean.ArticleListBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.DraftBean;

import net.arnx.jsonic.JSON;

public class ReplaceArticleListAdapter extends ArticleListAdapter {

  private String mSaveString;

  public ReplaceArticleListAdapter(Activity mActivity,
    ArrayList<ArticleListBean> mAryList, Intent mIntent) {
    super(mActivity, mAryList, mIntent);

    // The launching intent must carry extras containing saveString; this JSON text is what a
    // replace writes out.
    mSaveString = mIntent.getExtras().getString("saveString");
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
   
    // A new row is inflated on every call and convertView is ignored, so the inherited row fields
    // always point at the row just built.
    View mView = mInflater.inflate(R.layout.draft_line, null);
    
    mLayoutDtaftLine = (FrameLayout) mView.findViewById(R.id.layoutDtaftLine);
    
    mTitle = (TextView)mView.findViewById(R.id.txtTitle);
    mTitle.setText(mArticleList.get(position).getTitle());
    
    mDate = (TextView)mView.findViewById(R.id.txtDate);
    mDate.setText(mArticleList.get(position).getDate());
    
    mRemoveSelector = (CheckBox)mView.findViewById(R.id.removeSelector);
    // The checkbox stays in the layout but is hidden, because rows here are chosen by tapping
    // rather than by checking.
    mRemoveSelector.setVisibility(View.INVISIBLE);

    mLayoutDtaftLine.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // position is final, so each row's listener replaces the draft at that row's own index.
        replaceDraft(position);
      }
    });
   
    return mView;
  }

  private void replaceDraft(final int position) {
    
    AlertDialog.Builder adb = new AlertDialog.Builder(mActivity);
    adb.setTitle(mActivity.getString(R.string.dialog_title_save_article));
    adb.setMessage(mActivity.getString(R.string.msg_replace_draft));
    adb.setPositiveButton(mActivity.getString(R.string.btn_Yes),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            
            // The chosen draft folder is deleted only after the new one is written. The new folder
            // is named from the decoded created date, so it may differ from the deleted folder's
            // name.
            File file = new File(Utils.getFolderPath(Utils.loadBlogID(), "BLOG") + File.separator + mArticleList.get(position).getFolderName());
            try {
              // Decoding comes first, so a malformed saveString throws before anything is written
              // and leaves EDIT and BLOG untouched.
              DraftBean db = JSON.decode(mSaveString , DraftBean.class);
              Utils.saveSDCard(Utils.getFolderPath(Utils.loadBlogID(), "EDIT") + File.separator + "Post.json", mSaveString);
              
              File sourceLocation = new File (Utils.getFolderPath(Utils.loadBlogID(), "EDIT"));
              File targetLocation =new File (Utils.getFolderPath(Utils.loadBlogID(), "BLOG")+ File.separator +"Draft_"+db.getCreatedDate());
              Utils.copyDirectory(sourceLocation, targetLocation);
              Utils.deleteFile(file);
              mActivity.setResult(Activity.RESULT_OK);
              
            } catch (Exception e) {
              e.printStackTrace();
              mActivity.setResult(Activity.RESULT_CANCELED);
            }
            
            // finish runs on both paths, so the caller always receives whichever result was set
            // just above.
            mActivity.finish();
          }
        });
    adb.setNegativeButton(mActivity.getString(R.string.btn_No),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // Cansel時の処理
          }
        });
    adb.show();
  }
}
