package jp.co.torrevia.android.appcroozblogeditor.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.smrtbeat.SmartBeat;

import jp.co.torrevia.android.appcroozblogeditor.R;

/**
 * タブリストビュー化
 */

public class ArticleTabHost extends TabActivity {
    
    /*
     * 初期化。
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView (R.layout.article_list_tabhost);

        TabHost tabHost = getTabHost();
        
        /* Tab1 */
        TabHost.TabSpec tab1 = tabHost.newTabSpec("tab1");
        tab1.setIndicator(getString(R.string.lbl_article_list), getResources().getDrawable(R.drawable.icon_article));
        
        // The tab receives a copy of this activity's own intent, so ArticleListActivity gets the
        // userID, password and blogID extras.
        Intent intent = getIntent();
        if(intent != null) {
            intent.setClass(this, ArticleListActivity.class);
            tab1.setContent(new Intent(intent));
            tabHost.addTab(tab1);
        }
        
        /* Tab2 */
        TabHost.TabSpec tab2 = tabHost.newTabSpec("tab2");
        tab2.setIndicator(getString(R.string.lbl_local_draft_list), getResources().getDrawable(R.drawable.icon_draft_in_app));
        
        // getIntent() returns the same object as above; tab1 holds its own copy, so retargeting it
        // here leaves tab1 on ArticleListActivity.
        Intent intent2 = getIntent();
        if(intent2 != null) {
            intent2.setClass(this, DraftListActivity.class);
            tab2.setContent(intent2);
            tabHost.addTab(tab2);
        }

    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // SmartBeat resume and pause calls are made in pairs for this activity.
        SmartBeat.notifyOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SmartBeat.notifyOnPause(this);
    }

}
