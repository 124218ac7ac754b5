/*
 * Shows department names from a list of GroupType_Disease in the shared district row layout. Each
 * row is tagged with its department so a click handler can read it back. The image is shown only
 * for departments whose isfinal is not "1".
 */
package net.belrirel.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.mother.model.entity.GroupType_Disease;

/**
 * 科室列表，行的tag为科室(GroupType_Disease)
 */
public class DepartListAdapter extends BaseAdapter {
	private ArrayList<GroupType_Disease> list;

	/**
	 * count为当前层级，name为上级科室名，列表只显示本级科室
	 */
	public DepartListAdapter(Context context, ArrayList<GroupType_Disease> list, int count) {
		super(context);
		this.list = list;
	}

	public DepartListAdapter(Context context, ArrayList<GroupType_Disease> list, int count, String name) {
		this(context, list, count);
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view keeps its old text, image visibility and tag, so all three are set again
		// below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_district, null);
		}
		GroupType_Disease depart = list.get(position);
		((TextView) convertView.findViewById(R.id.textview)).setText(depart.getName());
		// 最终项不显示箭头
		convertView.findViewById(R.id.imageview).setVisibility("1".equals(depart.getIsfinal()) ? View.INVISIBLE : View.VISIBLE);
		// The tag holds the department object, so whoever handles the row click can read it back.
		convertView.setTag(depart);
		return convertView;
	}
}
