/*
 * Shows signed doctors as list rows with avatar, nickname, hospital, skills text and two flag
 * icons, and opens the doctor's home page when a row is tapped. getCount and isEmpty work together
 * so a null or empty list yields one row, which getView fills with the base class's empty view.
 * Populated rows reuse a ViewHolder stored under R.id.TAG and are filled by setData, which in turn
 * calls loadPic for the avatar. Each row carries its MSignDoctorInfo under R.id.button for the
 * click listener.
 */
package net.belrirel.mother.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.model.entity.User;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.model.entity.MSignDoctorInfo;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.view.XtomListView;

/**
 * @ClassName: MSignDoctorAdapter
 * @Description: 妈妈端签约医生列表适配器
 */
public class MSignDoctorAdapter extends BaseAdapter {
	/**
	 * May be null; count and emptiness checks treat it like an empty list.
	 */
	private ArrayList<MSignDoctorInfo> doctors;
	public User user;

	private String isNear;
	private ListView mListView;
	private XtomImageWorker imageWorker;
	private String keytype;
	private String isback;

	public MSignDoctorAdapter(Context mContext,
			ArrayList<MSignDoctorInfo> doctors, ListView mListView,
			String isNear) {
		super(mContext);
		this.doctors = doctors;
		this.mListView = mListView;
		this.isNear = isNear;
		imageWorker = new XtomImageWorker(mContext);
	}

	/**
	 * Same as the four-argument constructor, and also stores keytype.
	 */
	public MSignDoctorAdapter(Context mContext,
			ArrayList<MSignDoctorInfo> doctors, ListView mListView,
			String isNear, String keytype) {
		super(mContext);
		this.doctors = doctors;
		this.mListView = mListView;
		this.isNear = isNear;
		imageWorker = new XtomImageWorker(mContext);
		this.keytype = keytype;
	}

	/**
	 * Same as the five-argument constructor, and also stores isback.
	 */
	public MSignDoctorAdapter(Context mContext,
			ArrayList<MSignDoctorInfo> doctors, ListView mListView,
			String isNear, String keytype, String isback) {
		super(mContext);
		this.doctors = doctors;
		this.mListView = mListView;
		this.isNear = isNear;
		imageWorker = new XtomImageWorker(mContext);
		this.keytype = keytype;
		this.isback = isback;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// Never returns 0: an empty or null list counts as one row, e.g. 0 doctors gives 1, 4
		// gives 4, and getView turns that single row into the empty view.
		int size = doctors == null ? 0 : doctors.size();
		size = size == 0 ? 1 : size;
		return size;
	}

	@Override
	public boolean isEmpty() {
		int size = doctors == null ? 0 : doctors.size();
		return size == 0;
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
		// Must come before doctors.get, since position 0 exists even when the list is empty.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.m_listitem_doctor1, null);

			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		final MSignDoctorInfo mUser = doctors.get(position);
		setData(holder, mUser, position);
		// The listener reads the doctor from this tag, so a recycled row opens the doctor it
		// currently shows.
		convertView.setTag(R.id.button, mUser);
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MSignDoctorInfo user = (MSignDoctorInfo) v
						.getTag(R.id.button);
				Intent it = new Intent(mContext, MDoctorHomePageActivity.class);
				it.putExtra("client_id", user.getId());
				it.putExtra("keytype", "1");
				mContext.startActivity(it);
			}
		});
		return convertView;
	}

	private void setData(ViewHolder holder, MSignDoctorInfo mUser, int position) {
		// Only the exact string "0" hides the topic icon; any other value, null included, shows
		// it.
		if ("0".equals(mUser.getIstopic())) {
			holder.iv_topic.setVisibility(View.GONE);
		} else {
			holder.iv_topic.setVisibility(View.VISIBLE);
		}

		// Same rule for the sign icon: "0" hides it, anything else shows it.
		if ("0".equals(mUser.getIsservice())) {
			holder.iv_sign.setVisibility(View.GONE);
		} else {
			holder.iv_sign.setVisibility(View.VISIBLE);
		}

		holder.name.setText(mUser.getNickname());
		holder.hospital.setText(mUser.getDoctorhospital());
		holder.skills.setText("擅长:" + mUser.getDoctorskills());

		// These two views are always hidden in this list, whatever the doctor data holds.
		holder.deptandlevel.setVisibility(View.GONE);
		holder.distance.setVisibility(View.GONE);
		loadPic(holder, mUser, position);
	}

	private void loadPic(ViewHolder holder, MSignDoctorInfo mUser, int position) {
		try {
			// The URL comes straight from the doctor object passed in, not from a view tag.
			URL url = new URL(mUser.getAvatar());
			XtomImageTask task = new BaseImageTask(holder.mImageView, url,
					mContext, mListView, "0");
			// XtomListView lists queue the task under the row position; any other ListView starts
			// the load at once through imageWorker.
			if (mListView instanceof XtomListView) {
				((XtomListView) mListView).addTask(position, 0, task);
			} else {
				imageWorker.loadImage(task);
			}
		} catch (MalformedURLException e) {
			// Clears a recycled row's old avatar when the avatar string isn't a valid URL.
			holder.mImageView.setImageBitmap(null);
		}
	}

	private void findView(ViewHolder holder, View convertView) {
		holder.mImageView = (ImageView) convertView
				.findViewById(R.id.imageview);
		holder.name = (TextView) convertView.findViewById(R.id.m_textview_1);
		holder.iv_topic = (ImageView) convertView
				.findViewById(R.id.m_imageview_0);
		holder.iv_sign = (ImageView) convertView.findViewById(R.id.m_imageview_1);
		holder.deptandlevel = (TextView) convertView
				.findViewById(R.id.m_textview_4);
		holder.hospital = (TextView) convertView.findViewById(R.id.m_textview_2);
		holder.distance = (TextView) convertView.findViewById(R.id.m_textview_5);
		holder.skills = (TextView) convertView.findViewById(R.id.m_textview_3);
	}

	private static class ViewHolder {
		ImageView mImageView;
		TextView name, deptandlevel, hospital, distance, skills;
		ImageView iv_topic, iv_sign;
	}
}
