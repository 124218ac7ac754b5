/*
 * List adapter for city groups in which a row whose id equals its name is a header showing its
 * index letter, and the other rows are selectable entries. managedata builds selector, a map from
 * index letter to list position, at construction and again on every notifyDataSetChanged so it
 * follows the data. An empty list yields one row showing the empty view. With flag "0", tapping an
 * entry opens SelectTopicByHospitalActivity for that district.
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
import net.belrirel.SelectTopicByHospitalActivity;
import net.belrirel.model.entity.GroupType_City;

public class GroupTypeCityAdapter extends BaseAdapter {
	private ArrayList<GroupType_City> groups;
	/**
	 * Assigned only when the list is non-empty; keys come from strs.
	 */
	public HashMap<String, Integer> selector;
	/**
	 * Index letters, in the order they are matched against each group's charindex.
	 */
	private String[] strs;
	/**
	 * Only "0" attaches the click handler that opens the hospital topic screen.
	 */
	private String flag;

	public GroupTypeCityAdapter(Context context, ArrayList<GroupType_City> groups, String[] strs) {
		super(context);
		this.groups = groups;
		this.strs = strs;
		managedata();
	}
	
	public GroupTypeCityAdapter(Context context, ArrayList<GroupType_City> groups, String[] strs,String flag) {
		super(context);
		this.groups = groups;
		this.strs = strs;
		this.flag = flag;
		managedata();
	}
	
	// maps each index letter to a list position
	private void managedata() {
		// Each match overwrites the entry, so the last matching position wins: with charindex A,
		// A, B, B and strs A, B the map ends as A→1 and B→3.
		if (!isEmpty()) {
			selector = new HashMap<String, Integer>();
			for(int j= 0; j< strs.length; j++){
				for(int i =0; i<groups.size(); i++){
					if(groups.get(i).getCharindex().equals(strs[j])){
						selector.put(strs[j], i);
					}
					if(i == 0 && j== 0){
						selector.put(strs[0], 0);
					}else if((i < groups.size()-1 && groups.get(i).getCharindex().equals(strs[j])) && !groups.get(i-1).getCharindex().equals(strs[j])){
						selector.put(strs[j], i);
					}
				}
				
				
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		this.managedata();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = getListSize();
		// Reports one row when empty so getView can show the empty view.
		if (size == 0) size = 1;
		return size;
	}

	private int getListSize() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public boolean isEmpty() {
		return getListSize() == 0;
	}

	@Override
	public Object getItem(int position) {
		return isEmpty() ? null : groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		if (isEmpty()) return super.isEnabled(position);
		// Header rows (id equals name) are disabled so they cannot be clicked or selected.
		return groups.get(position).getId().equals(groups.get(position).getName()) ? false : super.isEnabled(position);
	}

	@Override
	public int getItemViewType(int position) {
		// 2 is the empty view, 0 a header and 1 a normal entry; getViewTypeCount returns 3 to
		// match.
		return isEmpty() ? 2 : groups.get(position).getId().equals(groups.get(position).getName()) ? 0 : 1;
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
				// The holder is stored under a keyed tag so it does not clash with the plain tag
				// set to the item below.
				convertView.setTag(R.id.TAG, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.TAG);
			}
			GroupType_City type = groups.get(position);
			holder.mTextView.setText(type.getName());
			holder.mImageView.setVisibility(View.VISIBLE);
			// Both visibility branches are set because recycled views may carry the other state;
			// isfinal "1" hides the image.
			if ("1".equals(type.getIsfinal())) {
				holder.mImageView.setVisibility(View.INVISIBLE);
			}else{
				holder.mImageView.setVisibility(View.VISIBLE);
			}
			if("0".equals(flag)){
				// The item is stored on the view, so the shared-style listener reads the tapped
				// row's city rather than capturing a variable.
				convertView.setTag(R.id.button, type);
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						GroupType_City city = (GroupType_City) v.getTag(R.id.button);
						Intent it=new Intent(mContext, SelectTopicByHospitalActivity.class);
						it.putExtra("flag", "3");
						it.putExtra("district_id", city.getId());
						mContext.startActivity(it);
					}
				});
			}
			convertView.setTag(type);
			return convertView;
		} else {
			// Header rows are built fresh on each call instead of reusing convertView.
			TextView view = new TextView(mContext);
			view.setTextColor(mContext.getResources().getColor(R.color.qianhui));
			view.setTextSize(mContext.getResources().getDimension(R.dimen.textsize_7));
			view.setPadding((int) mContext.getResources().getDimension(R.dimen.margin_50), (int) mContext.getResources().getDimension(R.dimen.margin_10), 0, (int) mContext.getResources().getDimension(R.dimen.margin_10));
			view.setText(groups.get(position).getCharindex());
			return view;
		}
	}

	private static class ViewHolder {
		ImageView mImageView;
		TextView mTextView;
	}
}
