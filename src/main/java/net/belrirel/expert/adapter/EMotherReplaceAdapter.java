/*
 * Shows a search entry row followed by nearby-mother rows built from a User list. Position 0 is
 * the search row, of view type 0, which opens ESearchMotherActivity with the cached user's token
 * and clienttype "1". Positions from 1 on are type 1 rows bound like a plain mother list, with
 * position p showing userList item p − 1. A null or empty list yields only the base class's empty
 * view, not the search row. The Context must be an XtomActivity so avatars can be loaded.
 */
package net.belrirel.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.expert.ESearchMotherActivity;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;

import xtom.frame.XtomActivity;

public class EMotherReplaceAdapter extends BaseAdapter {

	private ArrayList<User> userList;

	public EMotherReplaceAdapter(Context mContext, ArrayList<User> userList) {
		super(mContext);
		this.userList = userList;
	}

	public int getCount() {
		// 第一行为搜索栏，其后为列表项
		int count = userList == null ? 1 : userList.size() + 1;
		// Example: 3 users give 4 rows, and an empty list gives 0 + 1 = 1 row, which getView fills
		// with the empty view because isEmpty is true.
		count = count == 0 ? 1 : count;
		return count;
	}

	@Override
	public boolean isEmpty() {

		int count = userList == null ? 0 : userList.size();
		return count == 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the search row; every later position is a user row.
		if (userList == null || position == 0)
			return 0;
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View inflate = null;
		if (isEmpty()) {
			inflate = getEmptyView(parent);
		} else {
			int type = getItemViewType(position);
			if (type == 0) {
				ViewHolder0 holder0 = null;
				// Besides a null convertView, one that carries no ViewHolder0 under R.id.button is
				// also inflated anew, so only a real search row is reused.
				if (convertView == null || convertView.getTag(R.id.button) == null) {
					inflate = LayoutInflater.from(mContext).inflate(
							R.layout.listitem_searchmother, null);
					holder0 = new ViewHolder0();
					holder0.layout = (LinearLayout) inflate
							.findViewById(R.id.E_ALBUM_D);
					holder0.textview = (TextView) inflate
							.findViewById(R.id.e_edittext1);
					inflate.setTag(R.id.button, holder0);
				} else {
					inflate = convertView;
					holder0 = (ViewHolder0) inflate.getTag(R.id.button);
				}

				// The search click listener and the hint text are set again on every bind.
				holder0.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								ESearchMotherActivity.class);
						// SysCache.getUser() must return a user when the row is tapped, since its
						// token is read at that moment.
						it.putExtra("token", SysCache.getUser().getToken());
						it.putExtra("clienttype", "1");
						mContext.startActivity(it);
					}
				});
				holder0.textview.setText(R.string.topic_hint);
				inflate.setTag(R.id.TAG);
			}

			if (type == 1) {
				ViewHolder mHolder = null;
				// A fresh user row caches its child views here; a recycled one takes its
				// ViewHolder back from R.id.TAG.
				if (convertView == null) {
					inflate = LayoutInflater.from(mContext).inflate(
							R.layout.e_mother_distance, null);
					mHolder = new ViewHolder();
					mHolder.mAvatar = (ImageView) inflate
							.findViewById(R.id.e_imageview);
					mHolder.textView1 = (TextView) inflate
							.findViewById(R.id.e_textview1);
					mHolder.textView2 = (TextView) inflate
							.findViewById(R.id.e_textview2);
					mHolder.textView3 = (TextView) inflate
							.findViewById(R.id.e_textview3);
					mHolder.textView4 = (TextView) inflate
							.findViewById(R.id.e_textview4);
					inflate.setTag(R.id.TAG, mHolder);
				} else {
					inflate = convertView;
					mHolder = (ViewHolder) inflate.getTag(R.id.TAG);
				}

				// Offsets by one for the search row, so position 1 shows userList item 0.
				User mother = userList.get(position - 1);

				loadPic(mHolder, mother);
				setData(mHolder, mother);
				setListener(inflate, mother);
			}
		}

		return inflate;
	}

	private void setListener(View inflate, User mother) {
		// The user is stored on the row and read back on tap, so the click always opens the user
		// bound last.
		inflate.setTag(R.id.imageview, mother);
		inflate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User mother = (User) v.getTag(R.id.imageview);
				Intent intent = new Intent(mContext,
						MMotherHomePageActivity.class);
				intent.putExtra("client_id", mother.getId());
				intent.putExtra("keytype", "1");
				mContext.startActivity(intent);
			}
		});
	}

	private void loadPic(ViewHolder mHolder, User mother) {
		URL url;
		try {
			// A string that is not a well-formed URL shows the img_wu drawable instead of loading.
			url = new URL(mother.getAvatar());
			((XtomActivity) mContext).imageWorker
					.loadImage(new BaseImageTask(mHolder.mAvatar, url, mContext));
		} catch (MalformedURLException e) {
			mHolder.mAvatar.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.img_wu));
		}
	}

	private void setData(ViewHolder mHolder, User mother) {
		mHolder.textView1.setText(mother.getNickname());
		// For example, a distance of 3 is shown as "3km".
		mHolder.textView2.setText(mother.getDistance() + "km");
		mHolder.textView3.setText(mother.getAge() + "岁  "
				+ mother.getSectionname());
		// textView4 shows the district name, with any commas removed.
		if (mother.getDistrict_name().contains(",")) {
			String temp = mother.getDistrict_name().replace(",", "");
			mHolder.textView4.setText(temp);
		} else {
			mHolder.textView4.setText(mother.getDistrict_name());
		}
	}

	private static class ViewHolder {
		ImageView mAvatar;
		TextView textView1, textView2, textView3, textView4;
	}

	/**
	 * Holds the search row's clickable layout and its hint text view.
	 */
	private static class ViewHolder0 {
		TextView textview;
		LinearLayout layout;
	}
}
