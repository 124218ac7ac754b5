/*
 * Adds every adapter item as a direct child of a horizontal LinearLayout, with no view recycling.
 * Each rebuild calls getView with a null convertView.
 */
package net.belrirel.mother.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * Horizontal picture strip: one child per adapter item, rebuilt by notifyDataSetChanged after the
 * data list changed.
 */
public class MGallery extends LinearLayout {

	private Adapter adapter;

	/**
	 * Registered with the current adapter, so the adapter's notifyDataSetChanged also rebuilds
	 * this strip.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	public MGallery(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public MGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAdapter(Adapter adapter) {
		// Unregistering the old adapter stops its later changes from rebuilding this strip.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		notifyDataSetChanged();
	}

	/**
	 * 按适配器重建子控件
	 */
	public void notifyDataSetChanged() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}
}
