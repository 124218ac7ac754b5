/*
 * Binds PatientInfor records to e_mother_layout rows that show the avatar, nickname, district, and
 * age with section name. A null or empty list yields one empty-view row from the base class.
 * Avatar loads are queued on the owning list when it is an XtomListView, and otherwise on the
 * adapter's own XtomImageWorker. Tapping a row opens MMotherHomePageActivity for that patient.
 */
package net.belrirel.expert.adapter;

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

import net.belrirel.BaseFragment;
import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.expert.entity.PatientInfor;
import net.belrirel.mother.MMotherHomePageActivity;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.view.XtomListView;

public class PatientListAdapter extends BaseAdapter {

	private ArrayList<PatientInfor> patients;
	private ListView listView;
	/**
	 * Image loader used only when listView is not an XtomListView.
	 */
	private XtomImageWorker imageWorker;

	public PatientListAdapter(Context mContext,
			ArrayList<PatientInfor> patients,ListView listView) {
		super(mContext);
		this.patients = patients;
		this.listView = listView;
		imageWorker = new XtomImageWorker(mContext);
	}

	/**
	 * Same setup as the Context constructor, except the fragment is passed to the base class; the
	 * image worker is then built from mContext.
	 */
	public PatientListAdapter(BaseFragment mFragment,
			ArrayList<PatientInfor> patients,ListView listView) {
		super(mFragment);
		this.listView = listView;
		this.patients = patients;
		imageWorker = new XtomImageWorker(mContext);
	}

	@Override
	public int getCount() {
		// A null or empty list counts as one row, which getView turns into the empty view.
		int i = patients == null ? 1 : patients.size();
		return i == 0 ? 1 : i;
	}

	@Override
	public boolean isEmpty() {
		// True for a null or zero-size list; getView checks it before calling patients.get.
		return (patients == null ? 0 : patients.size()) == 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.e_mother_layout, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.e_imageview);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.e_textview1);
			holder.district = (TextView) convertView
					.findViewById(R.id.e_textview2);
			holder.ageandsection = (TextView) convertView
					.findViewById(R.id.e_textview3);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		// The record is also stored under R.id.button, so a click reads the patient last bound to
		// this row.
		PatientInfor infor = patients.get(position);
		managedata(holder, infor,position);
		convertView.setTag(R.id.button, infor);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PatientInfor infor = (PatientInfor) v.getTag(R.id.button);
				Intent it = new Intent(mContext, MMotherHomePageActivity.class);
				it.putExtra("keytype", "1");
				// The patient's own id is sent as client_id with keytype "1", the same extras
				// ETrackListAdapter's avatar click sends.
				it.putExtra("client_id", infor.getId());
				mContext.startActivity(it);
			}
		});
		return convertView;
	}
	
	private void managedata(ViewHolder holder, PatientInfor infor,int position) {
		URL url;
		try {
			url = new URL(infor.getAvatar());
			XtomImageTask task = new BaseImageTask(
					holder.avatar, url, mContext);
			// An XtomListView gets the task together with the row position; any other list loads
			// through imageWorker directly.
			if(listView instanceof XtomListView){
				((XtomListView) listView).addTask(position, 0, task);
			}else{
				imageWorker.loadImage(task);
			}
		} catch (MalformedURLException e) {
			// A malformed avatar URL shows the launcher icon instead of loading an image.
			holder.avatar.setImageResource(R.drawable.ic_launcher);
		}
		holder.nickname.setText(infor.getNickname());
		holder.district.setText(infor.getDistrict_name());
		// Age and section share one view, written as the age, 岁 and a space, then the section
		// name; for example, 28 with section X gives 28岁 X.
		holder.ageandsection.setText(infor.getAge() + "岁 " + infor.getSectionname());
	}
	
	private static class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView district;
		TextView ageandsection;
	}

}
