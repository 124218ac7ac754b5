/*
 * Lists nearby doctors from a list of User, one inflated row per doctor with a cached ViewHolder.
 * When the list is null or empty, a single placeholder row from getEmptyView is shown. Each row is
 * filled by loadPic for the avatar and manageData for the text and score. Tapping a row opens
 * DoctorHomePageReplaceActivity with that doctor's id and keytype "1". The context must be an
 * XtomActivity, because loadPic casts it to reach imageWorker.
 */
package net.belrirel.mother.adapter;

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
import net.belrirel.DoctorHomePageReplaceActivity;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.model.entity.User;
import net.belrirel.util.GetScoreUtil;

import xtom.frame.XtomActivity;

public class MDoctorFuJinAdapter extends BaseAdapter {

	private ArrayList<User> docList;

	public MDoctorFuJinAdapter(Context mContext,ArrayList<User> list) {
		super(mContext);
		docList = list;
	}

	@Override
	public int getCount() {
		int count = docList == null ? 0 : docList.size();
		// An empty list still reports one row so the placeholder can be shown; isEmpty reports the
		// real emptiness.
		return count == 0 ? 1 : count;
	}

	@Override
	public boolean isEmpty() {
		int count = docList == null ? 0 : docList.size();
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
		// When empty, the placeholder replaces any recycled view and is returned at once.
		convertView = isEmpty() ? getEmptyView(parent) : convertView;
		if (isEmpty()) {
			return convertView;
		}

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.m_doctor_distance, null);
			holder = new ViewHolder();
			findView(convertView, holder);
			// The holder and the doctor use separate tag keys (TAG and imageview) so they don't
			// overwrite each other.
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG); // 每个convertView都会缓存一个holder对象
		}

		User doctor = docList.get(position);
		loadPic(holder, doctor);
		manageData(holder, doctor);
		// Rows are recycled, so the doctor is re-tagged on every bind and the listener reads the
		// one currently shown.
		convertView.setTag(R.id.imageview, doctor);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User user = (User) v.getTag(R.id.imageview);
				Intent intent = new Intent(mContext,
						DoctorHomePageReplaceActivity.class);
				intent.putExtra("client_id", user.getId());
				intent.putExtra("keytype", "1");
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private void manageData(ViewHolder holder, User doctor) {
		// Names of five or more characters are cut to four plus "...". E.g. a six-character name
		// shows its first four characters, then "...".
		if (doctor.getNickname().length() < 5) {
			holder.nickname.setText(doctor.getNickname());
		} else if (doctor.getNickname().length() >= 5) {
			holder.nickname.setText(new StringBuilder(String.valueOf(doctor.getNickname().substring(0, 4))).append("...").toString());
		}
		// 根据分数 设置显示
		String docscore = doctor.getDoctorscore();
		GetScoreUtil score = new GetScoreUtil();
		// The score string is mapped to a drawable resource used as the badge background.
		holder.score.setBackgroundResource(score.caculateScore(docscore));
		// The distance is shown with a "km" suffix, e.g. 2.3 → "2.3km".
		holder.distance.setText(new StringBuilder(String.valueOf(doctor.getDistance())).append("km").toString());
		// Department and level are joined by two spaces; String.valueOf turns a null department
		// into "null".
		holder.deptandlevel.setText(new StringBuilder(String.valueOf(doctor.getDoctordept()))
				.append("  ").append(doctor.getDoctorlevel()).toString());
		holder.hospital.setText(doctor.getDoctorhospital());
	}

	private void loadPic(ViewHolder holder, User doctor) {
		URL url;
		try {
			url = new URL(doctor.getAvatar());
			((XtomActivity)mContext).imageWorker.loadImage(new BaseImageTask(holder.avatar, url,mContext));
		} catch (MalformedURLException e) {
			// A malformed avatar URL falls back to the launcher icon as the background.
			holder.avatar.setBackgroundResource(R.drawable.ic_launcher);
		}
	}

	private void findView(View convertView, ViewHolder holder) {
		holder.avatar = (ImageView) convertView.findViewById(R.id.e_imageview);
		holder.nickname = (TextView) convertView.findViewById(R.id.e_textview1);
		holder.score = (ImageView) convertView.findViewById(R.id.e_score);
		holder.distance = (TextView) convertView.findViewById(R.id.e_textview2);
		holder.deptandlevel = (TextView) convertView.findViewById(R.id.e_textview3);
		holder.hospital = (TextView) convertView.findViewById(R.id.e_textview4);
	}

	/**
	 * Static, so it holds no reference to the adapter; one instance is cached per inflated row.
	 */
	private static class ViewHolder {
		ImageView avatar;
		TextView nickname;
		ImageView score;
		TextView distance;
		TextView deptandlevel;
		TextView hospital;
	}
}
