/*
 * Shows a fixed list of doctor categories taken from a constant array, with no outside data
 * source. Each row stores its position as the view tag. One shared click listener uses that
 * position to open MDoctorByHospital with the category name and its keytype.
 */
package net.belrirel.mother.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.mother.MDoctorByHospital;

/**
 * 更多医生：固定的医生分类，点击打开该分类的医生列表(MDoctorByHospital)
 */
public class DoctorAllAdapter extends BaseAdapter {
	/**
	 * Parallel to KEYTYPES: a category added here needs its keytype at the same index.
	 */
	private static final String[] NAMES = { "推荐医生", "热门医生", "儿科", "产科", "妇科",
			"保健科", "不孕不育科" };
	/** GET_CLIENT_LIST的keytype：17、26为固定分类，22为按科室 */
	private static final String[] KEYTYPES = { "17", "26", "22", "22", "22",
			"22", "22" };
	private View.OnClickListener listener;

	public DoctorAllAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return NAMES.length;
	}

	@Override
	public Object getItem(int position) {
		return NAMES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_grouptype, null);
		}
		((TextView) convertView.findViewById(R.id.textview)).setText(NAMES[position]);
		// The tag carries the current position, so a recycled row opens the category it now shows.
		convertView.setTag(position);
		if (listener == null) {
			// One listener serves every row and reads the position from the clicked view. For
			// example, row 3 sends dept_name 产科 with keytype 22.
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int i = (Integer) v.getTag();
					Intent it = new Intent(mContext, MDoctorByHospital.class);
					it.putExtra("dept_name", NAMES[i]);
					it.putExtra("keytype", KEYTYPES[i]);
					mContext.startActivity(it);
				}
			};
		}
		convertView.setOnClickListener(listener);
		return convertView;
	}
}
