/*
 * Sets a list or grid's height to the sum of its measured items, so every row shows without
 * scrolling. Each item view is created fresh from the adapter and measured at the current width.
 * Dividers or row spacing and padding are added to the total. The three list methods are
 * identical.
 */
package net.belrirel.util;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ScrollView中的ListView/GridView按全部子项撑开高度
 */
public class XListViewUtil {

	public void setListViewHeightBasedOnChilderen(ListView listView) {
		setHeight(listView);
	}

	public void setListViewHeightBasedOnChilderen1(ListView listView) {
		setHeight(listView);
	}

	public void setListViewHeightBasedOnChilderen2(ListView listView) {
		setHeight(listView);
	}

	private void setHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int height = 0;
		int count = adapter.getCount();
		// Items are requested with no convertView to reuse.
		for (int i = 0; i < count; i++)
			height += measure(adapter.getView(i, null, listView), listView.getWidth());
		if (count > 0)
			height += listView.getDividerHeight() * (count - 1);
		apply(listView, height + listView.getPaddingTop() + listView.getPaddingBottom());
	}

	public void setGridViewHeightBasedOnChilderen(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null)
			return;
		int columns = Math.max(gridView.getNumColumns(), 1);
		int count = adapter.getCount();
		// Ceiling division: 7 items in 3 columns give 3 rows. Only the first item of each row is
		// measured, so each row takes that item's height.
		int rows = (count + columns - 1) / columns;
		int height = 0;
		for (int i = 0; i < count; i += columns)
			height += measure(adapter.getView(i, null, gridView), gridView.getWidth() / columns);
		if (rows > 0)
			height += gridView.getVerticalSpacing() * (rows - 1);
		apply(gridView, height + gridView.getPaddingTop() + gridView.getPaddingBottom());
	}

	/** 宽度已知时按实际宽度测量，多行文字的高度才准确 */
	private int measure(View item, int width) {
		if (item.getLayoutParams() == null)
			item.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		// Before layout the width is 0 and items are measured without a width limit, so wrapping
		// text may be measured as a single line.
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.AT_MOST) : MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		item.measure(widthSpec,
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return item.getMeasuredHeight();
	}

	private void apply(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}
}
