/*
 * List adapter that shows disease categories, one row per entry, or a single empty-view row when
 * the list is empty or null. Each row shows the name and hides its image when the entry's isfinal
 * is "1". With flag "0", tapping a row opens SelectIllinessActivity with the entry's id as keyid,
 * flag "1" and its name as titlename.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.R;
import net.belrirel.mother.SelectIllinessActivity;
import net.belrirel.mother.model.entity.GroupType_Disease;

public class GroupTypeDiseaseAdapter extends BaseAdapter {
	private ArrayList<GroupType_Disease> groups;
	public HashMap<String, Integer> selector;
	/**
	 * Only "0" makes rows clickable; the two-argument constructor leaves it null, so rows then get
	 * no handler.
	 */
	private String flag;

	public GroupTypeDiseaseAdapter(Context context, ArrayList<GroupType_Disease> groups) {
		super(context);
		this.groups = groups;
	}
	
	
	public GroupTypeDiseaseAdapter(Context context, ArrayList<GroupType_Disease> groups, String flag) {
		super(context);
		this.groups = groups;
		this.flag=flag;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = getListSize();
		// One row is reported for an empty list so the empty view is shown.
		if (size == 0) size = 1;
		return size;
	}
	@Override
	public boolean isEmpty() {
		return getListSize() == 0;
	}
	
	
	private int getListSize() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public int getItemViewType(int position) {
		// Empty lists use type 2 for the empty view; every real entry is type 1.
		return isEmpty() ? 2 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int typeItem = getItemViewType(position);
		if (typeItem == 2) return getEmptyView(parent);
		if (typeItem == 1) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_grouptype, null);
				holder = new ViewHolder();
				holder.mImageView = (ImageView) convertView.findViewById(R.id.imageview);
				holder.mTextView = (TextView) convertView.findViewById(R.id.textview);
				// The holder is kept under a keyed tag because the plain tag is set to the entry
				// further down.
				convertView.setTag(R.id.TAG, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.TAG);
			}
			GroupType_Disease type = groups.get(position);
			holder.mTextView.setText(type.getName());
			holder.mImageView.setVisibility(View.VISIBLE);

			// The visibility is set in both branches since a recycled row may keep the state left
			// by a different entry.
			if ("1".equals(type.getIsfinal())) {
				holder.mImageView.setVisibility(View.INVISIBLE);
			}else{
				holder.mImageView.setVisibility(View.VISIBLE);
			}
			
			if("0".equals(flag)){
				// The entry is stored on the view so the click handler opens the row that was
				// actually tapped.
				convertView.setTag(R.id.button, type);
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						GroupType_Disease type = (GroupType_Disease) v.getTag(R.id.button);
						Intent it  = new Intent(mContext, SelectIllinessActivity.class);
						it.putExtra("keyid", type.getId());
						it.putExtra("flag", "1");
						it.putExtra("titlename", type.getName());
						mContext.startActivity(it);
					}
				});
			}
			convertView.setTag(type);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView mImageView;
		TextView mTextView;
	}
}
