/*
 * Lists bank names in the shared district row layout. Clicking any row hands that bank's name to
 * BankListActivity.setResultAndFinish. getView reuses recycled rows and tags each row with its
 * Bank, so one click listener serves all rows.
 */
package net.belrirel.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.expert.BankListActivity;
import net.belrirel.expert.entity.Bank;

/**
 * 银行列表，点击一行把银行名返回给BankListActivity
 */
public class BankAdapter extends BaseAdapter {
	private BankListActivity activity;
	private ArrayList<Bank> list;
	/**
	 * This listener is created on the first getView and shared by every row. It finds the clicked
	 * bank through the view tag.
	 */
	private View.OnClickListener listener;

	public BankAdapter(Context context, BankListActivity activity, ArrayList<Bank> banks) {
		super(context);
		this.activity = activity;
		this.list = banks;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_district, null);
		}
		Bank bank = list.get(position);
		((TextView) convertView.findViewById(R.id.textview)).setText(bank.getName());
		// The row's image is hidden for every bank.
		convertView.findViewById(R.id.imageview).setVisibility(View.INVISIBLE);
		// The tag must be reset on each bind, because a recycled view would otherwise report the
		// bank it showed before.
		convertView.setTag(bank);
		if (listener == null) {
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.setResultAndFinish(((Bank) v.getTag()).getName());
				}
			};
		}
		convertView.setOnClickListener(listener);
		return convertView;
	}
}
