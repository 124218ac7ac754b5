/*
 * Builds plain TextView rows in code for a string list and tracks one selected row. A click reads
 * the row's position from its tag and stores it. It then redraws all rows so only that row gets
 * the selected drawable, and passes the position to the optional OnItemClickListener. selectedPos
 * starts at -1, so no row is highlighted until a click or setSelectedPositionNoNotify.
 */
package net.belrirel.mother.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * 下拉筛选面板的文字列表，选中行使用选中背景
 */
public class TextAdapter extends ArrayAdapter<String> {

	private Context mContext;
	private String[] items;
	private int selectedPos = -1;
	private int selectedDrawable;
	private int normalDrawble;
	/**
	 * Zero by default, which keeps the TextView's own size. Only positive values are applied, in
	 * sp.
	 */
	private float textSize;
	private View.OnClickListener onClickListener;
	private OnItemClickListener mOnItemClickListener;

	public TextAdapter(Context context, String[] items, int sId, int nId) {
		super(context, 0, items);
		this.mContext = context;
		this.items = items;
		this.selectedDrawable = sId;
		this.normalDrawble = nId;
		// One listener is shared by every row; it depends on getView tagging each row with its
		// Integer position.
		onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				selectedPos = (Integer) view.getTag();
				notifyDataSetChanged();
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(view, selectedPos);
				}
			}
		};
	}

	/**
	 * 设置选中行，不刷新列表
	 */
	public void setSelectedPositionNoNotify(int pos) {
		selectedPos = pos;
	}

	public void setTextSize(float tSize) {
		textSize = tSize;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) {
			view = new TextView(mContext);
			// Padding is 12dp in pixels, doubled on the left. At density 1.5 that gives 18px on
			// three sides and 36px on the left.
			int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			view.setPadding(pad * 2, pad, pad, pad);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		} else {
			view = (TextView) convertView;
		}
		view.setTag(position);
		view.setText(items[position]);
		if (textSize > 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		view.setBackgroundResource(position == selectedPos ? selectedDrawable
				: normalDrawble);
		view.setOnClickListener(onClickListener);
		return view;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}
}
