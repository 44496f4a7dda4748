/*
 * Shows the blog's saved drafts as a list and lets the user tick and delete them. setArrayList
 * rebuilds mArticleList from each subfolder of the blog folder whose name contains "Draft",
 * reading its Post.json. onResume, onPause and a confirmed delete each call setArrayList and then
 * notifyListAdapter so the adapter redraws. A delete toggle switches the adapter into checkbox
 * mode and shows the select-all button and the delete-checked text, and select-all sets or clears
 * every item's remove flag. The on/off state of both buttons is kept in their view tags as "on" or
 * "off".
 */
package jp.co.torrevia.android.appcroozblogeditor.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.smrtbeat.SmartBeat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.Utils.Utils;
import jp.co.torrevia.android.appcroozblogeditor.bean.ArticleListBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.DraftBean;
import jp.co.torrevia.android.appcroozblogeditor.etc.ArticleListAdapter;
import jp.co.torrevia.android.appcroozblogeditor.etc.ReplaceArticleListAdapter;

import net.arnx.jsonic.JSON;

public class DraftListActivity extends ListActivity {
  private String TAG = "DraftListActivity";

  /**
   * Passed to the adapter in onCreate and afterwards only cleared and refilled in place, never
   * reassigned, so each refill is followed by notifyListAdapter.
   */
  private ArrayList<ArticleListBean> mArticleList = new ArrayList<ArticleListBean>();
  private TextView mDeleteCheckedItems;
  private ImageButton mBtnAllSelect;
  private ImageButton mBtnDelete;
  /**
   * Loaded once in onCreate and used to build the blog folder path when loading and deleting
   * drafts.
   */
  private String blogID;
  private ImageButton btnBack;
  /**
   * This screen's own adapter, so another draft list screen does not replace it.
   */
  private ArticleListAdapter listAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.draft_list);
    blogID = Utils.loadBlogID();

    btnBack = (ImageButton) findViewById(R.id.btnBack);
    btnBack.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });

    mBtnDelete = (ImageButton) findViewById(R.id.btnDelete);

    // The list and adapter are set up only when the blog folder exists; otherwise listAdapter
    // stays null, which notifyListAdapter and the delete button check for.
    File blogFolder = new File(Utils.getFolderPath(blogID, "BLOG"));
    if (blogFolder.exists()) {
      setArrayList();
      Intent intent = getIntent();
      // An absent replace_draft extra reads as false, giving the plain adapter; true hides the
      // delete button and uses the replace adapter instead.
      Boolean replaceDraft = intent.getExtras().getBoolean("replace_draft");
      if (replaceDraft) {
        mBtnDelete.setVisibility(View.INVISIBLE);
        listAdapter = new ReplaceArticleListAdapter(this, mArticleList, intent);
      } else {
        listAdapter = new ArticleListAdapter(this, mArticleList, intent);
      }
      setListAdapter(listAdapter);
    }

    mBtnAllSelect = (ImageButton) findViewById(R.id.btnAllSelect);
    mBtnAllSelect.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The tag holds the current select-all state; the branch flips it, swaps the image to
        // match, and sets every item's remove flag to the new state before redrawing.
        if (mBtnAllSelect.getTag().equals("off")) {
          mBtnAllSelect.setTag("on");
          mBtnAllSelect.setImageDrawable(getResources().getDrawable(R.drawable.btn_all_select_on));
          for (int i = 0; i < mArticleList.size(); i++) {
            mArticleList.get(i).setRemoveSelector(true);
          }
          listAdapter.notifyDataSetChanged();
        } else {
          mBtnAllSelect.setTag("off");
          mBtnAllSelect.setImageDrawable(getResources().getDrawable(R.drawable.btn_all_select_off));
          for (int i = 0; i < mArticleList.size(); i++) {
            mArticleList.get(i).setRemoveSelector(false);
          }
          listAdapter.notifyDataSetChanged();
        }
      }
    });

    mDeleteCheckedItems = (TextView) findViewById(R.id.delete_checked_items);
    mDeleteCheckedItems.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        DraftListActivity.this.removeDrafts();
      }
    });

    mBtnDelete.setOnClickListener(new View.OnClickListener() {
      public void onClick(View arg0) {
        if (listAdapter != null) {
          // Entering delete mode shows the checkboxes, select-all and delete-checked text and
          // hides the back button; the else branch undoes each of these steps.
          if (mBtnDelete.getTag().equals("off")) {
            mBtnDelete.setImageDrawable(getResources().getDrawable(R.drawable.btn_delete_on));
            mBtnAllSelect.setVisibility(View.VISIBLE);
            mBtnDelete.setTag("on");
            listAdapter.setCheckBoxEnable(true);
            mDeleteCheckedItems.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.INVISIBLE);
          } else {
            mBtnDelete.setImageDrawable(getResources().getDrawable(R.drawable.btn_delete_off));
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

  /**
   * Rebuilds mArticleList from disk. For example, a directory "Draft_123" whose Post.json has
   * createdDate "123" gives an entry dated 123 ms after the epoch, with folder name "Draft_123".
   */
  public void setArrayList() {
    // フォルダパス設定
    File[] fileList = Utils.GetFileList(Utils.getFolderPath(blogID, "BLOG"));

    // When GetFileList returns null, the current list is left as it was.
    if (fileList != null) {
      // mArticleList を一旦から配列に
      mArticleList.clear();
      // Date Format 設定
      SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

      for (File file : fileList) {
        // ファイル名をチェック
        String fileName = file.getName();
        boolean isDraftFolder = false;
        // Any name containing "Draft" anywhere passes this check; the name must also belong to a
        // directory.
        int posDraft = fileName.indexOf("Draft");
        if (posDraft != -1) {
          isDraftFolder = true;
        }

        if (file.isDirectory() && isDraftFolder) {
          // Post. Json ファイルを用意
          String jsonPath = file.getAbsolutePath() + File.separator + "Post.json";
          String jsonString = Utils.readSDCard(jsonPath);
          DraftBean draftBean = JSON.decode(jsonString, DraftBean.class);
          // Title を保存
          String jsonTitle = draftBean.getTitle();

          // 作成日を保存
          String jsonDate = draftBean.getCreatedDate();
          // タイトルが空白の場合
          if (jsonTitle.equals("")) jsonTitle = "No Title";

          // ArticleListBean に保存
          ArticleListBean articleListBean = new ArticleListBean();
          articleListBean.setTitle(jsonTitle);
          // createdDate is parsed as epoch milliseconds for display and is also used to rebuild
          // the folder name, rather than taking it from file.getName().
          articleListBean.setDate(df.format(Long.parseLong(jsonDate)));
          articleListBean.setFolderName("Draft_" + jsonDate);
          mArticleList.add(articleListBean);
        }
      }
    }
  }

  /**
   * Guards against the null adapter left when the blog folder was missing at creation.
   */
  public void notifyListAdapter() {
    if (listAdapter != null) {
      listAdapter.notifyDataSetChanged();
    }
  }

  @Override protected void onPause() {
    SmartBeat.notifyOnPause(this);
    // The list is reloaded on pause as well as on resume.
    setArrayList();
    notifyListAdapter();
    super.onPause();
  }

    @Override protected void onResume() {
        SmartBeat.notifyOnResume(this);
        // Reloads on every resume so the list matches the folder's current contents.
        setArrayList();
        notifyListAdapter();
        super.onResume();
    }

    /**
     * Counts the checked drafts first, and shows no dialog if none are checked. Confirming deletes
     * each checked draft's folder, resets both buttons to off, leaves delete mode and reloads the
     * list.
     */
    private void removeDrafts() {
        int deleteDraftCount = 0;
        for (ArticleListBean draft : mArticleList) {
            if (draft.isRemoveSelector()){
                deleteDraftCount++;
            }
        }

        if (deleteDraftCount != 0) {

            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.option_menu_delete_itmes))
            .setMessage(getString(R.string.dialog_message_sure_to_delete_draft))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.btn_Yes), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                for (int i=0;i<mArticleList.size();i++) {
                  if (mArticleList.get(i).isRemoveSelector()) {

                    // The path is the blog folder plus the folder name stored in setArrayList.
                    File file =
                        new File(Utils.getFolderPath(blogID, "BLOG")
                        + File.separator + mArticleList.get(i).getFolderName());
                    Utils.deleteFile(file);
                    file.delete();
                  }
                }

                mBtnDelete.setImageDrawable(getResources().getDrawable(R.drawable.btn_delete_off));
                mBtnAllSelect.setVisibility(View.GONE);
                mBtnDelete.setTag("off");
                listAdapter.setCheckBoxEnable(false);
                mDeleteCheckedItems.setVisibility(View.GONE);
                // Select-all is reset as well, so the next delete mode starts with that button
                // off.
                mBtnAllSelect.setTag("off");
                mBtnAllSelect.setImageDrawable(getResources().getDrawable(R.drawable.btn_all_select_off));
                btnBack.setVisibility(View.VISIBLE);
                // Reloading from disk drops the deleted drafts from the list.
                setArrayList();
                notifyListAdapter();
              }
            }).setNegativeButton(getString(R.string.btn_No), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                // Cancelling keeps the current checks and delete mode unchanged.
                dialog.cancel();
              }
            });
            builder.show();

        }
    }
}
