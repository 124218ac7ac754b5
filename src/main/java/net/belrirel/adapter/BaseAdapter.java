/*
 * Base for list adapters whose subclasses report one row when their data is empty and fill it with
 * getEmptyView. When built from a fragment it keeps the fragment and uses the fragment's activity
 * as context. Callers can change the placeholder text.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import xtom.frame.XtomAdapter;
import xtom.frame.XtomFragment;

/**
 * 应用适配器基类：数据为空时子类返回一行，由getEmptyView显示提示文字
 */
public abstract class BaseAdapter extends XtomAdapter {

	protected XtomFragment mFragment;

	private String emptyString = "暂无数据";

	public BaseAdapter(Context context) {
		super(context);
	}

	public BaseAdapter(XtomFragment fragment) {
		super(fragment.getActivity());
		this.mFragment = fragment;
	}

	public void setEmptyString(String emptyString) {
		this.emptyString = emptyString;
	}

	/** The placeholder row is never recycled as a data row (which has a holder tag). */
	@Override
	public int getItemViewType(int position) {
		return isEmpty() ? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(position);
	}

	/**
	 * 空列表时的占位行
	 */
	public View getEmptyView(ViewGroup parent) {
		TextView view = new TextView(mContext);
		// 40 dp in pixels: at density 2.0 that is 80 px top and bottom and 40 px left and right.
		int pad = (int) (40 * mContext.getResources().getDisplayMetrics().density);
		view.setPadding(pad / 2, pad, pad / 2, pad);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.GRAY);
		view.setText(emptyString);
		view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		return view;
	}
}
