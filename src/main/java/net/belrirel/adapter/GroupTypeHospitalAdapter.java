package net.belrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.R;
import net.belrirel.model.entity.GroupType_Hospital;

/**
 * 医院列表(按医院筛选专题)
 */
public class GroupTypeHospitalAdapter extends BaseAdapter {
	private ArrayList<GroupType_Hospital> list;

	public GroupTypeHospitalAdapter(Context context, ArrayList<GroupType_Hospital> list) {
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
		GroupType_Hospital type = list.get(position);
		((TextView) convertView.findViewById(R.id.textview)).setText(type.getName());
		// 医院为最终项，不显示箭头
		convertView.findViewById(R.id.imageview).setVisibility(View.INVISIBLE);
		convertView.setTag(type);
		return convertView;
	}
}
