/*
 * Builds the help index as an expandable list. Each title in GROUPS and the titles in the CHILDREN
 * row with the same index become one-entry maps under KEY, which a SimpleExpandableListAdapter
 * binds to the group and child row layouts.
 */
package jp.co.torrevia.android.appcroozblogeditor.activity;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.widget.SimpleExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.torrevia.android.appcroozblogeditor.R;

/**
 * 使い方（ヘルプ目次）
 */
public class HelpIndexActivity extends ExpandableListActivity {

	/**
	 * Group and child maps use the same key, and the adapter's from-arrays read it to fill the
	 * groupname and name views.
	 */
	private static final String KEY = "name";

	/** 大項目 */
	private static final int[] GROUPS = { R.string.lbl_usage_1, R.string.lbl_usage_2, R.string.lbl_usage_3, R.string.lbl_usage_4 };

	/** 小項目（大項目ごと） */
	private static final int[][] CHILDREN = {
		{ R.string.lbl_usage_1_1, R.string.lbl_usage_1_2, R.string.lbl_usage_1_3, R.string.lbl_usage_1_4,
		  R.string.lbl_usage_1_5, R.string.lbl_usage_1_6, R.string.lbl_usage_1_7, R.string.lbl_usage_1_8,
		  R.string.lbl_usage_1_9, R.string.lbl_usage_1_10, R.string.lbl_usage_1_11, R.string.lbl_usage_1_12,
		  R.string.lbl_usage_1_13, R.string.lbl_usage_1_14 },
		{ R.string.lbl_usage_2_1 }, {}, {} };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_index);

		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
		for (int i = 0; i < GROUPS.length; i++) {
			groupData.add(item(GROUPS[i]));
			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			// CHILDREN needs a row for every group index; the last two rows are empty, so those
			// groups show no children.
			for (int child : CHILDREN[i]) {
				children.add(item(child));
			}
			childData.add(children);
		}
		setListAdapter(new SimpleExpandableListAdapter(this,
				groupData, R.layout.group_row, new String[] { KEY }, new int[] { R.id.groupname },
				childData, R.layout.child_row, new String[] { KEY }, new int[] { R.id.name }));
	}

	/**
	 * Resolves the resource here, so each map holds the text to show and not the resource ID.
	 */
	private Map<String, String> item(int resId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(KEY, getString(resId));
		return map;
	}
}
