/*
 * Lists a mother's signed doctors, one row per MotherServiceDetailInfo, showing avatar, online
 * state, name, department text and the contract's expiry. Doctor details come from a
 * comma-separated client_infor string, read by field position. The expiry line compares the
 * current time with the parsed end date. Each row's item is tagged on the avatar view so loadPic
 * can read it back and queue the image on the XtomListView.
 */
package net.belrirel.mother.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.model.entity.MotherServiceDetailInfo;
import net.belrirel.mother.MSignDoctorListActivity;

import xtom.frame.view.XtomListView;

/**
 * @ClassName: MSignDoctorListAdapter
 */
public class MSignDoctorListAdapter extends BaseAdapter {

	private ArrayList<MotherServiceDetailInfo> list;
	private MSignDoctorListActivity activity;
	private XtomListView lv;

	public MSignDoctorListAdapter(Context mContext,
			ArrayList<MotherServiceDetailInfo> list, XtomListView lv) {
		super(mContext);
		// The cast means this adapter can only be built with an MSignDoctorListActivity as its
		// context; any other context throws ClassCastException.
		activity = (MSignDoctorListActivity) mContext;
		this.list = list;
		this.lv = lv;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// No placeholder row here: the list must be non-null, and an empty list gives zero rows.
		return list.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.doctor_sign_show, parent, false);
			holder = new ViewHolder();
			findView(holder, convertView);
			// Unlike the other adapters, the holder uses the default tag slot here, and the item
			// goes under R.id.button.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MotherServiceDetailInfo mServiceDetailInfo = list.get(position);
		setData(holder, mServiceDetailInfo, position);
		convertView.setTag(R.id.button, mServiceDetailInfo);
		return convertView;
	}

	private void setData(ViewHolder holder,
			MotherServiceDetailInfo mServiceDetailInfo, int position) {
		holder.iv_icon.setTag(R.id.button, mServiceDetailInfo);
		loadPic(holder, position);
		// The split needs at least five fields, since indexes 2, 3 and 4 are read; e.g.
		// "a,b,Name,Dept,Title,1" shows name Name, department Dept|Title, and online because the
		// last field isn't "0".
		String[] a = mServiceDetailInfo.getClient_infor().split(",");
		// Only a last field of exactly "0" counts as offline; any other value shows online.
		if ("0".equals(a[a.length - 1])) {
			holder.iv_status.setBackgroundResource(R.drawable.iv_select_n);
			holder.tv_status.setText("[离线]");
		} else {
			holder.iv_status.setBackgroundResource(R.drawable.iv_select_p);
			holder.tv_status.setText("[在线]");
		}
		holder.tv_name.setText(a[2]);
		holder.tv_keshi.setText(a[3] + "|" + a[4]);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		float mis = System.currentTimeMillis();
		Date date = null;
		try {
			// The end date parses to midnight at the start of that day in the default time zone,
			// so any moment after that midnight already counts as expired.
			date = sdf.parse(mServiceDetailInfo.getEnddate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// An end date that fails to parse leaves the expiry text blank.
		if (date == null) {
			holder.tv_sign.setText("");
			return;
		}
		float time = date.getTime();
		if (mis > time) {
			holder.tv_sign.setText("合约已过期");
		} else {
			holder.tv_sign
					.setText(mServiceDetailInfo.getEnddate() + " " + "到期");
		}
	}

	private void loadPic(ViewHolder holder, int position) {
		// Reads the item that setData put on the avatar, so setData must tag it before calling
		// this.
		MotherServiceDetailInfo user = (MotherServiceDetailInfo) holder.iv_icon
				.getTag(R.id.button);
		try {
			URL url = new URL(user.getAvatar());
			BaseImageTask task = new BaseImageTask(holder.iv_icon, url,
					mContext, lv, "0");
			lv.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			// A bad avatar URL clears the image and sets a fallback background.
			holder.iv_icon.setImageBitmap(null);
			holder.iv_icon.setBackgroundResource(R.drawable.ic_launcher);
		}
	}

	private class ViewHolder {
		ImageView iv_icon;
		ImageView iv_status;
		TextView tv_name;
		TextView tv_keshi;
		TextView tv_status;
		TextView tv_sign;
	}

	private void findView(ViewHolder holder, View convertView) {
		holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
		holder.tv_keshi = (TextView) convertView.findViewById(R.id.tv_keshi);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);
		holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
	}
}
