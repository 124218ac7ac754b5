/*
 * Shows a doctor's surgery schedule entries (day, time, department with hospital, booking phone)
 * as list rows, or a single placeholder row from getEmptyView when the list is null or empty.
 * Tapping a row opens EAddDoctorSurgery filled with that entry's fields, started for a result from
 * the EDoctorSurgery activity, which must be the adapter's context for the cast to succeed.
 */
package net.belrirel.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.expert.EAddDoctorSurgery;
import net.belrirel.expert.EDoctorSurgery;
import net.belrirel.model.entity.SurgeryInfo;

public class SurgeryAdapter extends BaseAdapter{
	
	private ArrayList<SurgeryInfo> surgerylist;

	public SurgeryAdapter(Context mContext,ArrayList<SurgeryInfo> surgerylist) {
		super(mContext);
		this.surgerylist = surgerylist;
	}

	@Override
	public int getCount() {
		// Null or empty lists still count as one row so the placeholder can be drawn; size 0 gives
		// 1, size 3 gives 3.
		int size = surgerylist == null?1:surgerylist.size();
		return size ==0?1:size;
	}

	@Override
	public boolean isEmpty() {
		// Reports empty even while getCount returns 1, and getView checks this first to return the
		// placeholder instead of reading the list.
		int size = surgerylist == null?0:surgerylist.size();
		return size == 0;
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
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_surgery, null);
			holder = new ViewHolder();
			findView(holder,convertView);
			convertView.setTag(R.id.TAG, holder);
		}else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		SurgeryInfo infor = surgerylist.get(position);
		
		holder.mondaytext.setText(infor.getWork_day());
		holder.worktime.setText(infor.getWork_time());
		String temp = infor.getDept_name()+" "+infor.getHospital_name();
		holder.hospital.setText(temp);
		String temp2 = "预约电话  "+infor.getTel();
		holder.yuyuetime.setText(temp2);
		
		// The entry is stored on the row under R.id.button so the click handler reads the entry of
		// the row actually tapped, including after the row is reused for another position.
		convertView.setTag(R.id.button,infor);
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SurgeryInfo info = (SurgeryInfo) v.getTag(R.id.button);
				Intent it = new Intent(mContext,EAddDoctorSurgery.class);
				it.putExtra("surgery_id", info.getid());
				it.putExtra("hospital_name", info.getHospital_name());
				it.putExtra("dept_name", info.getDept_name());
				it.putExtra("work_day", info.getWork_day());
				it.putExtra("work_time", info.getWork_time());
				// tel is added only when isNull returns false for it, so the next screen may find
				// no "tel" extra.
				if(!isNull(info.getTel())){
					it.putExtra("tel", info.getTel());
				}
				((EDoctorSurgery)mContext).startActivityForResult(it,1);
			}
		});
		
		return convertView;
	}

	private void findView(ViewHolder holder, View convertView) {
		holder.mondaytext = (TextView)convertView.findViewById(R.id.mondaytext);
		holder.worktime = (TextView)convertView.findViewById(R.id.worktime);
		holder.hospital = (TextView)convertView.findViewById(R.id.hospital);
		holder.yuyuetime = (TextView)convertView.findViewById(R.id.yuyuetime);
	}
	
	private static class ViewHolder {
		TextView mondaytext;
		TextView worktime;
		TextView hospital;
		TextView yuyuetime;
	}

}
