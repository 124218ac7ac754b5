/*
 * Lists the seven weekdays, Monday first, in the shared district row layout with the image hidden.
 * Each row is tagged with its day name.
 */
package net.belrirel.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;

/**
 * 出诊日(星期一至星期日)列表，行的tag为所选的日
 */
public class EWenDaysAdapter extends BaseAdapter {
	/**
	 * The position maps directly to a day: 0 is Monday and 6 is Sunday.
	 */
	private static final String[] DAYS = { "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六", "星期日" };

	public EWenDaysAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return DAYS.length;
	}

	@Override
	public Object getItem(int position) {
		return DAYS[position];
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
		((TextView) convertView.findViewById(R.id.textview)).setText(DAYS[position]);
		convertView.findViewById(R.id.imageview).setVisibility(View.INVISIBLE);
		// The tag is the Chinese day name text itself, not an index.
		convertView.setTag(DAYS[position]);
		return convertView;
	}
}
