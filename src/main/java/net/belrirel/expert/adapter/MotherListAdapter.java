/*
 * Lists users as rows showing avatar, nickname, age with section name, and district, and opens the
 * tapped user's home page. A null or empty list still reports one row so getView can return the
 * inherited empty view. Each row's child views are looked up once and kept in a holder tagged on
 * the row. The bound User is tagged separately, so the click handler reads whichever user the
 * recycled row currently shows.
 */
package net.belrirel.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.model.entity.User;

import xtom.frame.XtomActivity;

/**
 * 家长列表Adapter
 */
public class MotherListAdapter extends BaseAdapter {

	/**
	 * Passed to each avatar load task.
	 */
	private ListView mListView;
	private ArrayList<User> motherlist;

	public MotherListAdapter(Context mContext, ArrayList<User> motherlist,
			ListView mListView) {
		super(mContext);
		this.motherlist = motherlist;
		this.mListView = mListView;
	}

	@Override
	public int getCount() {
		// Null and empty both yield 1 so the list has a row for the empty view; 5 users yield 5.
		int count = motherlist == null ? 1 : this.motherlist.size();
		return count == 0 ? 1 : count;
	}

	@Override
	public boolean isEmpty() {
		int count = motherlist == null ? 0 : this.motherlist.size();
		return count == 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when there is no data; otherwise the user at this adapter position.
		return motherlist == null || motherlist.size() == 0 ? null : motherlist
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		if (isEmpty()) {
			result = getEmptyView(parent);// no data the result is empty view
		} else {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.e_mother_layout, null);
				holder = new ViewHolder();
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.e_imageview);
				holder.textview1 = (TextView) convertView
						.findViewById(R.id.e_textview1);
				holder.textview2 = (TextView) convertView
						.findViewById(R.id.e_textview2);
				holder.textview3 = (TextView) convertView
						.findViewById(R.id.e_textview3);
				convertView.setTag(R.id.TAG, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.TAG);
			}
			// Rows map one-to-one to list positions; no header row is reserved.
			User mother = motherlist.get(position);
			loadPic(holder, mother);
			setData(holder, mother);
			// Stored under its own key so the holder under R.id.TAG stays in place.
			convertView.setTag(R.id.authorrule, mother);
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					User user = (User) v.getTag(R.id.authorrule);
					Intent intent = new Intent(mContext,
							MMotherHomePageActivity.class);
					intent.putExtra("client_id", user.getId());
					// The target screen gets the user's id as client_id, plus a fixed keytype.
					intent.putExtra("keytype", "1");
					mContext.startActivity(intent);
				}
			});
			result = convertView;
		}
		return result;
	}

	private void setData(ViewHolder holder, User mother) {
		holder.textview1.setText(mother.getNickname());
		String sectionname = mother.getSectionname();
		// The age is followed by a fixed suffix and the section name; a null section name appears
		// as the text "null".
		holder.textview2.setText(mother.getAge() + "岁  " + sectionname);
		// District text is set only when the name contains a comma, with the commas removed;
		// otherwise the district text is cleared.
		if (mother.getDistrict_name().contains(",")) {
			String district = mother.getDistrict_name().replace(",", "");
			holder.textview3.setText(district);
		} else {
			holder.textview3.setText("");
		}
	}

	private void loadPic(ViewHolder holder, final User mother) {
		URL url;
		try {
			// Needs mContext to be an XtomActivity for its image worker. A malformed avatar URL
			// shows the launcher icon instead of starting a load.
			url = new URL(mother.getAvatar());
			((XtomActivity) this.mContext).imageWorker
					.loadImage(new BaseImageTask(holder.mImageView, url,
							mContext, mListView));
		} catch (MalformedURLException e) {
			holder.mImageView.setImageResource(R.drawable.ic_launcher);
		}
	}

	private static class ViewHolder {
		ImageView mImageView;
		TextView textview1;
		TextView textview2;
		TextView textview3;
	}
}
