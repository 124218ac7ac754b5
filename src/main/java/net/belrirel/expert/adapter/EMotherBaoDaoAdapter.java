/*
 * Binds MotherServiceDetailInfo records into rows of check-in requests, each showing an avatar, a
 * nickname, a formatted registration time, the fixed label "向我报到" and a status badge. getView
 * returns the base class's empty view for a null or empty list; otherwise it fills a reused or
 * newly inflated row through loadPic, managedata and setListener. Several values come from
 * getClient_infor split on commas: field 0 is the client id passed on tap and field 2 is the
 * nickname, so that string must hold at least three fields.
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
import net.belrirel.model.entity.MotherServiceDetailInfo;
import net.belrirel.util.BaseUtil;

import xtom.frame.XtomActivity;

public class EMotherBaoDaoAdapter extends BaseAdapter {
	private ArrayList<MotherServiceDetailInfo> serviceList;

	public EMotherBaoDaoAdapter(Context mContext, ArrayList<MotherServiceDetailInfo> serviceList) {
		super(mContext);
		this.serviceList = serviceList;
	}

	/**
	 * A null or empty list still yields one row for the empty view, while 5 items give 5 rows.
	 */
	public int getCount() {
		int count = serviceList == null ? 1 : serviceList.size();
		count = count == 0 ? 1 : count;
		return count;
	}

	@Override
	public boolean isEmpty() {

		int count = serviceList == null ? 0 : serviceList.size();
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
			// Only a fresh row inflates the layout and caches its child views; a recycled row
			// takes its ViewHolder back from R.id.TAG.
			if (convertView == null) {
				inflate = LayoutInflater.from(mContext).inflate(
						R.layout.e_baodao_layout, null);
				mHolder = new ViewHolder();
				mHolder.avatar = (ImageView) inflate
						.findViewById(R.id.e_imageview);
				mHolder.nickname = (TextView) inflate.findViewById(R.id.e_textview1);
				mHolder.time = (TextView) inflate
						.findViewById(R.id.e_textview2);
				mHolder.textview1 = (TextView) inflate
						.findViewById(R.id.e_textview3);
				mHolder.textview2 = (TextView) inflate
						.findViewById(R.id.e_textview4);
				inflate.setTag(R.id.TAG, mHolder);
			} else {
				inflate = convertView;
				mHolder = (ViewHolder) inflate.getTag(R.id.TAG);
			}

			MotherServiceDetailInfo info = serviceList.get(position);

			loadPic(mHolder, info);
			managedata(mHolder, info);
			setListener(mHolder, info);
		}

		return inflate;
	}

	private void setListener(ViewHolder mHolder,
			MotherServiceDetailInfo info) {
		// Only the avatar is clickable here; the bound item is kept as its tag under R.id.avatar,
		// so the listener opens the item last bound to that view.
		mHolder.avatar.setTag(R.id.avatar, info);
		mHolder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MotherServiceDetailInfo infor = (MotherServiceDetailInfo) v
						.getTag(R.id.avatar);
				Intent intent = new Intent(mContext,
						MMotherHomePageActivity.class);
				// For a client_infor of "a,b,c" the client id sent is "a".
				intent.putExtra("client_id", infor.getClient_infor().split(",")[0]);
				intent.putExtra("keytype", "1");
				mContext.startActivity(intent);
			}
		});
	}

	private void loadPic(ViewHolder mHolder, MotherServiceDetailInfo info) {
		URL url;
		try {
			url = new URL(info.getAvatar());
			((XtomActivity) mContext).imageWorker
					.loadImage(new BaseImageTask(mHolder.avatar, url, mContext));
		} catch (MalformedURLException e) {
			// On a bad address the image is cleared and only the background is shown.
			mHolder.avatar.setImageDrawable(null);
			mHolder.avatar.setBackgroundResource(R.drawable.add_avator);
		}
	}

	private void managedata(ViewHolder mHolder,
			MotherServiceDetailInfo info) {
		// Field 2 of the same comma-split string is the nickname, so "a,b,c" shows "c".
		mHolder.nickname.setText(info.getClient_infor().split(",")[2]);
		mHolder.time.setText(BaseUtil.transTime(info.getRegdate()));
		mHolder.textview1.setText("向我报到");
		// Status "1" hides the badge but keeps its space, "2" shows "已接受" and "3" shows "不可用"; any
		// other value leaves the badge's visibility and text as they were from the view's last
		// binding.
		if ("1".equals(info.getStatustype())) {
			mHolder.textview2.setVisibility(View.INVISIBLE);
		}
		else if("2".equals(info.getStatustype())){
			mHolder.textview2.setVisibility(View.VISIBLE);
			mHolder.textview2.setText("已接受");
		}
		else if ("3".equals(info.getStatustype())) {
			mHolder.textview2.setVisibility(View.VISIBLE);
			mHolder.textview2.setText("不可用");
		}
		// The badge background and white text colour are applied on every bind, whatever the
		// status.
		mHolder.textview2.setBackgroundResource(R.drawable.bg_baodao);
		mHolder.textview2.setTextColor(mContext.getResources().getColor(R.color.white));
	}

	/**
	 * Caches the four text views and the avatar of one row.
	 */
	private static class ViewHolder {
		TextView nickname, time, textview1, textview2;
		ImageView avatar;
	}
}
