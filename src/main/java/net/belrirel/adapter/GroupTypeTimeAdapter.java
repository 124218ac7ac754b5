package net.belrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.R;
import net.belrirel.model.entity.GroupType_Time;

/**
 * 预产期/宝宝生日时间段列表
 */
public class GroupTypeTimeAdapter extends BaseAdapter {
	private ArrayList<GroupType_Time> list;

	public GroupTypeTimeAdapter(Context context, ArrayList<GroupType_Time> list) {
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
		GroupType_Time type = list.get(position);
		((TextView) convertView.findViewById(R.id.textview)).setText(type.getName());
		// 最终项不显示箭头
		convertView.findViewById(R.id.imageview).setVisibility("1".equals(type.getIsfinal()) ? View.INVISIBLE : View.VISIBLE);
		convertView.setTag(type);
		return convertView;
	}
}
