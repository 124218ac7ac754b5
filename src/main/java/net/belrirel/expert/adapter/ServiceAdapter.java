/*
 * Binds an array of strings to list rows in one of two layouts chosen by kind: "1" gives the
 * service-type row, any other value the district row. getView reuses rows through a ViewHolder
 * kept under the R.id.TAG key, writes the string into the row's text, and for service types adds a
 * description under three specific names.
 */
package net.belrirel.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.belrirel.R;

import xtom.frame.XtomAdapter;

/**
 * 服务类型列表,区域列表
 */
public class ServiceAdapter extends XtomAdapter{
	
	private String[] arrays;
	/**
	 * Compared as "1".equals(kind), so a null kind selects the district layout rather than
	 * throwing.
	 */
	private String kind;//kind为1,则是服务类型;其他都是区域
	
	public ServiceAdapter(Context mContext,String[] arrays,String kind) {
		super(mContext);
		this.arrays = arrays;
		this.kind = kind;
	}

	@Override
	public int getCount() {
		return arrays.length;
	}

	@Override
	public Object getItem(int position) {
		return arrays[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			if ("1".equals(kind)) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_servicekind, null);
				holder = new ViewHolder();
				holder.textview = (TextView) convertView.findViewById(R.id.e_textview);
			}else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_district, null);
				holder = new ViewHolder();
			}
			// Runs after the branch for both layouts, so the holder gets all three lookups
			// whichever layout was inflated.
			holder.textview = (TextView) convertView.findViewById(R.id.e_textview);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.imageview);
			holder.mTextView = (TextView) convertView.findViewById(R.id.textview);
			convertView.setTag(R.id.TAG, holder);
		}else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		
		holder.mImageView.setVisibility(View.GONE);
		holder.mTextView.setText(arrays[position]);
		
		// Only the three listed names change the description; the third gets its text but is set
		// INVISIBLE, so it keeps its space in the row without showing.
		if ("1".equals(kind)) {
			if ("电话咨询".equals(arrays[position])) {
				holder.textview.setText(R.string.service_telephone);
				holder.textview.setVisibility(View.VISIBLE);
			}
			if ("图文咨询".equals(arrays[position])) {
				holder.textview.setText(R.string.service_chat);
				holder.textview.setVisibility(View.VISIBLE);
			}
			if ("报到服务".equals(arrays[position])) {
				holder.textview.setText(R.string.service_baodao);
				holder.textview.setVisibility(View.INVISIBLE);
			}
		}
		
		// The plain tag carries the row's string while the holder sits under the R.id.TAG key, so
		// the two tags don't overwrite each other.
		convertView.setTag(arrays[position]);
		return convertView;
	}
	
	private static class ViewHolder {
		ImageView mImageView;
		TextView mTextView;
		TextView textview;
	}

}
