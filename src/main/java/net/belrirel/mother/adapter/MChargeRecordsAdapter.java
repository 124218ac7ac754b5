/*
 * Lists charge records, with one placeholder row when there are none: getCount reports 1 for a
 * null or empty list while isEmpty reports true, so getView returns the base class's getEmptyView
 * for that row. Record rows reuse a holder stored under R.id.TAG and show the type name, a
 * shortened registration time and the fee.
 */
package net.belrirel.mother.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.model.entity.ChargeRecords;

public class MChargeRecordsAdapter extends BaseAdapter
{
	private ArrayList<ChargeRecords> records;

	public MChargeRecordsAdapter(Context context, ArrayList<ChargeRecords> records)
	{
		super(context);
		this.records = records;
	}

	public int getCount()
	{
		int size = records == null ? 0 : records.size();
		// The single row counted for an empty list is the empty view, not a record.
		return size == 0 ? 1 : size;
	}

	public boolean isEmpty()
	{
		int size = records == null ? 0 : records.size();
		return size == 0;
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		if (isEmpty())
		{
			// The convertView is ignored here, so the placeholder view is built on each call.
			view = getEmptyView(parent);
		}
		else
		{
			ViewHolder holder;
			if (convertView == null)
			{
				view = LayoutInflater.from(mContext).inflate(R.layout.m_listitem_chargerecords, null);
				holder = new ViewHolder();
				findView(holder, view);
				view.setTag(R.id.TAG, holder);
			}
			else
			{
				view = convertView;
				holder = (ViewHolder) view.getTag(R.id.TAG);
			}
			ChargeRecords mRecord = records.get(position);			
			setData(holder, mRecord);
			// The record is also set as the view's plain tag, separate from the holder kept under
			// R.id.TAG.
			view.setTag(mRecord);
		}
		return view;
	}

	/**
	 * 设置记录数据
	 */
	private void setData(ViewHolder holder, ChargeRecords mRecord)
	{
		holder.typename.setText(mRecord.getTypename());
		// Drops the last three characters, so "12:30:45" shows as "12:30"; a value shorter than
		// three characters throws.
		holder.regdate.setText(mRecord.getRegdate().subSequence(0, mRecord.getRegdate().length()-3));
		// Prefixes the fee with the fullwidth yen sign and a space.
		holder.total_fee.setText("\uffe5 " + mRecord.getTotal_fee());
	}

	/**
	 * 找到试图
	 */
	private void findView(ViewHolder holder, View view)
	{
		holder.typename = (TextView) view.findViewById(R.id.m_textview_0);
		holder.regdate = (TextView) view.findViewById(R.id.m_textview_1);
		holder.total_fee= (TextView) view.findViewById(R.id.m_textview_2);
	}

	/**
	 * 列表项控件缓存
	 */
	private static class ViewHolder
	{
		TextView typename;
		TextView regdate;
		TextView total_fee;
    }
}
