/*
 * Lays out every adapter item in one horizontal LinearLayout inside a HorizontalScrollView, so all
 * items exist at once with no view recycling. A DataSetObserver rebuilds the row on any change or
 * invalidation, and setAdapter moves that observer from the old adapter to the new one. Image
 * loading goes through an XtomImageWorker created per list.
 */
package org.belnotec.support.v4.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

/**
 * Horizontal list: one child per adapter item in a scrolling row, rebuilt when the adapter's data
 * changes. Row images are loaded through addTask, like XtomListView.
 */
public class HListView extends HorizontalScrollView {

	private LinearLayout row;
	private ListAdapter adapter;
	private XtomImageWorker imageWorker;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HListView(Context context) {
		super(context);
		init();
	}

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
		imageWorker = new XtomImageWorker(getContext());
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// Unregistering first keeps a replaced adapter from rebuilding this row later.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	private void fill() {
		row.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// convertView is always null, so the adapter builds a fresh view for each item on
			// every rebuild.
			row.addView(adapter.getView(i, null, row));
		}
	}

	/**
	 * 加载行内图片
	 * 
	 * @param position
	 *            第几项
	 * @param index
	 *            项内第几张图片
	 */
	public void addTask(int position, int index, XtomImageTask task) {
		// Delegates to the worker, which checks the memory cache and otherwise loads on a
		// background pool; the worker expects to be called on the main thread.
		imageWorker.loadImage(task);
	}
}
