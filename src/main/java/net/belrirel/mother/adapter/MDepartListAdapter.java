/*
 * Shows department or disease group entries as rows with a name and an indicator image. Tapping
 * any row opens MDoctorByHospital with the entry's name as both dept_name and title and keytype
 * "29". The first two constructors keep the caller's list, while the third copies it, so later
 * changes to the caller's list do not appear in that adapter.
 */
package net.belrirel.mother.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.R;
import net.belrirel.mother.MDoctorByHospital;
import net.belrirel.mother.model.entity.GroupType_Disease;

import xtom.frame.XtomAdapter;

public class MDepartListAdapter extends XtomAdapter
{
	private ArrayList<GroupType_Disease> disList;

	public MDepartListAdapter(Activity mContext, ArrayList<GroupType_Disease> provincelist, int count)
	{
		super(mContext);
		disList = provincelist;
	}
	
	public MDepartListAdapter(Activity mContext, ArrayList<GroupType_Disease> provincelist, String flag)
	{
		super(mContext);
		disList = provincelist;
	}
	public MDepartListAdapter(Activity mContext, ArrayList<GroupType_Disease> provincelist, int count, String name)
	{
		super(mContext);
		// addAll copies the entries into a new list; a null provincelist makes addAll throw
		// NullPointerException.
		disList = new ArrayList<GroupType_Disease>();
		disList.addAll(provincelist);
	}

	@Override
	public int getCount()
	{
		// A null list gives no rows at all rather than a placeholder.
		return disList == null ? 0 : disList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_district, null);
			holder = new ViewHolder();
			holder.mImageView = (ImageView) convertView.findViewById(R.id.imageview);
			holder.mTextView = (TextView) convertView.findViewById(R.id.textview);
			convertView.setTag(R.id.TAG, holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}

		GroupType_Disease mDepart = disList.get(position);
		holder.mTextView.setText(mDepart.getName());
		if("1".equals(mDepart.getIsfinal())){
			// INVISIBLE keeps the image's space, so final and non-final rows stay aligned.
			holder.mImageView.setVisibility(View.INVISIBLE);
		}else{
			holder.mImageView.setVisibility(View.VISIBLE);
		}
		// The entry is tagged on the row so the click listener reads the entry bound at click
		// time, which stays correct when the row is recycled.
		convertView.setTag(R.id.button, mDepart);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GroupType_Disease dept = (GroupType_Disease) v.getTag(R.id.button);
				Intent it = new Intent(mContext, MDoctorByHospital.class);
				it.putExtra("dept_name", dept.getName());
				it.putExtra("title", dept.getName());
				it.putExtra("keytype", "29");
				mContext.startActivity(it);
			}
		});
		// Also set as the plain tag, separate from the holder and the click tag stored under their
		// own keys.
		convertView.setTag(mDepart);
		return convertView;
	}

	private static class ViewHolder
	{
		ImageView mImageView;
		TextView mTextView;
	}
}
