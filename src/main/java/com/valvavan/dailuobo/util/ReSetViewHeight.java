/*
 * Fixes a GridView's height so that it shows every row of its adapter. It measures each adapter
 * view unconstrained, sums the height of the first view in each row, and adds a gap of lineHeight
 * dp for each row. The result is written into the grid's layout params.
 */
package com.valvavan.dailuobo.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.HashMap;
import java.util.Map;

public class ReSetViewHeight {

	public static void setGridViewHeightBasedOnChildren(GridView gridView, int nums, Context context, int lineHeight) {
		// 获取gridview的adapter
		ListAdapter listAdapter = gridView.getAdapter();
		Log.e("tagvvvvvvvvvvvvvvvvvv", "1111111111111111");
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		// The first pass builds and measures every item view; its total is thrown away at the
		// reset below, but the views are kept here for the per-row pass.
		Map<Integer, View> viewMap = new HashMap<Integer, View>(listAdapter.getCount());
		for (int i = 0; i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			viewMap.put(i, listItem);
		}

		ViewUtil.showLog("setGridViewHeight1:" + totalHeight);
		int numColumns = nums;
		ViewUtil.showLog("numColumns:" + numColumns);
		// Rounds up. For example, 7 items in 3 columns give 7/3 = 2 plus 1 for the remainder, so 3
		// rows; nums must be non-zero.
		int lines = len / numColumns; // numColumns是显示列数，lines是显示行数
		if (len % numColumns > 0) {
			lines++;
		}
		ViewUtil.showLog("lines:" + lines);
		totalHeight = 0;
		// Steps through the row starts, for example indices 0, 3 and 6 for 3 columns. The first
		// view of each row stands for that row's height.
		for (int i = 0; i < len; i += numColumns) {
			// 每行取第一个子项
			View listItem = viewMap.get(i);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计每行的高度
		}
		viewMap.clear();
		// +lineHeight是为了加上lines行显示的item之间的间隔
		if (lines > 0) {
			// For example, 3 rows with lineHeight 10 add three times the pixel value that
			// ToolUtil.dp2px returns for 10 dp.
			totalHeight += ToolUtil.dp2px(context, lineHeight) * lines;
		}
		ViewUtil.showLog("setGridViewHeight2:" + totalHeight);

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight;
		gridView.setLayoutParams(params);
	}
}
