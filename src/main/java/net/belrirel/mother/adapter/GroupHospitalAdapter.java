/*
 * Lists hospitals from a list holding Hospital_SelDoc or HospitalInfo items. When the list is null
 * or empty it shows a single placeholder row instead. Each row is tagged with its item, and one
 * lazily created click listener branches on that item's type and isfinal value to choose the next
 * screen. nameOf supplies the display name for both the row text and the intents.
 */
package net.belrirel.mother.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.mother.MDoctorByHospital;
import net.belrirel.mother.SelectHospitalActivity;
import net.belrirel.mother.model.entity.HospitalInfo;
import net.belrirel.mother.model.entity.Hospital_SelDoc;

/**
 * 找医院列表(Hospital_SelDoc或HospitalInfo)。点击医院打开该医院的医生列表，
 * 非最终级的HospitalInfo进入下一级医院选择。
 */
public class GroupHospitalAdapter extends BaseAdapter {
	/**
	 * Kept as passed. It must contain only HospitalInfo or Hospital_SelDoc items, because nameOf
	 * casts every other item to Hospital_SelDoc.
	 */
	private ArrayList<?> list;
	private View.OnClickListener listener;

	public GroupHospitalAdapter(Context context, ArrayList<?> list) {
		super(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// 空列表时显示一行提示
		return isEmpty() ? 1 : list.size();
	}

	@Override
	public boolean isEmpty() {
		return list == null || list.size() == 0;
	}

	@Override
	public Object getItem(int position) {
		// The placeholder row has no item.
		return isEmpty() ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 marks the placeholder, so the list never passes a placeholder view as convertView
		// for a hospital row, or the reverse. getViewTypeCount must stay 2 to cover both types.
		return isEmpty() ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The placeholder comes from getEmptyView and ignores convertView.
		if (isEmpty())
			return getEmptyView(parent);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_grouptype, null);
		}
		Object item = list.get(position);
		((TextView) convertView.findViewById(R.id.textview)).setText(nameOf(item));
		// The item itself is the tag, so the shared listener acts on whatever the recycled row
		// currently shows.
		convertView.setTag(item);
		if (listener == null) {
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object item = v.getTag();
					Intent it;
					// Only a HospitalInfo with isfinal "0" opens the next level of hospital
					// choice, passing its id and name with flag "1". Any other isfinal value, and
					// every Hospital_SelDoc, opens the doctor list for that hospital with keytype
					// 8.
					if (item instanceof HospitalInfo && "0".equals(((HospitalInfo) item).getIsfinal())) {
						HospitalInfo info = (HospitalInfo) item;
						it = new Intent(mContext, SelectHospitalActivity.class);
						it.putExtra("keyid", info.getId());
						it.putExtra("titlename", info.getName());
						it.putExtra("grouptype_name", info.getName());
						it.putExtra("flag", "1");
					} else {
						String name = nameOf(item);
						it = new Intent(mContext, MDoctorByHospital.class);
						it.putExtra("hospital_name", name);
						it.putExtra("title", name);
						it.putExtra("keytype", "8");
						it.putExtra("isback", "0");
					}
					mContext.startActivity(it);
				}
			};
		}
		convertView.setOnClickListener(listener);
		return convertView;
	}

	/**
	 * HospitalInfo is checked first; anything else is treated as Hospital_SelDoc.
	 */
	private static String nameOf(Object item) {
		return item instanceof HospitalInfo ? ((HospitalInfo) item).getName()
				: ((Hospital_SelDoc) item).getName();
	}
}
