/*
 * Binds a list of User records into rows of nearby mothers, each showing avatar, nickname,
 * distance, age with section and district, and opening that user's home page when tapped. getView
 * either returns the base class's empty view or fills a row through loadPic, setData and
 * setListener in that order, reusing a ViewHolder cached on the row under R.id.TAG. The Context
 * must be an XtomActivity, because its imageWorker loads the avatars.
 */
package net.belrirel.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class EMotherAdapter extends BaseAdapter {

	private ArrayList<User> userList;

	public EMotherAdapter(Context mContext, ArrayList<User> userList) {
		super(mContext);
		this.userList = userList;
	}

	/**
	 * Never returns less than 1: a null or empty list still yields one row so the empty view can
	 * be shown; for example 4 users give 4 rows and 0 users give 1.
	 */
	public int getCount() {
		int count = userList == null ? 1 : userList.size();
		count = count == 0 ? 1 : count;
		return count;
	}

	@Override
	public boolean isEmpty() {

		// Emptiness comes from the real list size, so a row count of 1 can still mean no data;
		// getView relies on this to choose the empty view.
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
	public View getView(int position, View convertView, ViewGroup parent) {

		View inflate = null;
		if (isEmpty()) {
			inflate = getEmptyView(parent);
		} else {
			ViewHolder mHolder = null;
			// A null convertView means a fresh row, so the layout is inflated and its child views
			// are looked up once and cached in a ViewHolder; a recycled row takes the cached
			// holder back instead.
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

			User mother = userList.get(position);

			loadPic(mHolder, mother);
			setData(mHolder, mother);
			setListener(inflate, mother);
		}

		return inflate;
	}

	private void setListener(View inflate, User mother) {
		// The user is stored on the row itself and read back in onClick, so a recycled row always
		// opens the user it was last bound to.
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
			// An avatar string that is not a well-formed URL goes to the catch branch, which shows
			// the img_wu drawable instead of starting a load.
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
		// Values are joined with their unit text; for example a distance of 3 is shown as "3km".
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

	/**
	 * Holds the five child views of one row, so findViewById runs only when the row is first
	 * inflated.
	 */
	private static class ViewHolder {
		ImageView mAvatar;
		TextView textView1, textView2, textView3, textView4;
	}
}
