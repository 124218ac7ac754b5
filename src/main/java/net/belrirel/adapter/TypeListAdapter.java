/*
 * A generic name list whose subclasses supply each item's name and final flag. An empty or null
 * list still yields exactly one disabled row of view type 1, built by getEmptyView. Real rows
 * inflate listitem_grouptype, show the name, and hide the arrow when the final flag is "1". Each
 * real row carries its item as the view's tag for click handlers.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.R;

/**
 * 名称列表(专题类型、时间段、地区、医院)：空列表时显示一行提示，最终项不显示箭头
 */
public abstract class TypeListAdapter<T> extends BaseAdapter {
	private ArrayList<T> list;

	public TypeListAdapter(Context context, ArrayList<T> list) {
		super(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// 空列表时显示一行提示
		return isEmpty() ? 1 : list.size();
	}

	@Override
	public boolean isEmpty() {
		return list == null || list.size() == 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is disabled while the list is empty, so the placeholder row cannot be clicked.
		return !isEmpty();
	}

	@Override
	public Object getItem(int position) {
		return isEmpty() ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Separate view types keep a placeholder view from being recycled as a named row, and the
		// other way round.
		return isEmpty() ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty())
			return getEmptyView(parent);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_grouptype, null);
		}
		T type = list.get(position);
		((TextView) convertView.findViewById(R.id.textview)).setText(getName(type));
		// INVISIBLE, not GONE, keeps the arrow's space. Any flag other than "1", including null,
		// shows the arrow.
		convertView.findViewById(R.id.imageview).setVisibility("1".equals(getIsfinal(type)) ? View.INVISIBLE : View.VISIBLE);
		// The tag lets click handlers get the item back from the view.
		convertView.setTag(type);
		return convertView;
	}

	protected abstract String getName(T type);

	protected abstract String getIsfinal(T type);
}
