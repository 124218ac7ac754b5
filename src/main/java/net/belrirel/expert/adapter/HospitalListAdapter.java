/*
 * Shows hospital names in the shared district row layout with the image hidden, and tags each row
 * with its Hospital so a click handler can read it back.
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
import net.belrirel.model.entity.Hospital;

/**
 * 区县下的医院列表，行的tag为Hospital
 */
public class HospitalListAdapter extends BaseAdapter {
	private ArrayList<Hospital> list;

	public HospitalListAdapter(Context context, ArrayList<Hospital> list) {
		super(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows rather than failing.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_district, null);
		}
		Hospital hospital = list.get(position);
		((TextView) convertView.findViewById(R.id.textview)).setText(hospital.getName());
		convertView.findViewById(R.id.imageview).setVisibility(View.INVISIBLE);
		// The tag is reset on every bind, because a recycled view would otherwise keep the
		// previous hospital.
		convertView.setTag(hospital);
		return convertView;
	}
}
