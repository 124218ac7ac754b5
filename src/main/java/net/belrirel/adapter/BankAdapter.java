package net.belrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.R;
import net.belrirel.model.entity.Bank;

/**
 * 银行列表，行的tag为Bank
 */
public class BankAdapter extends BaseAdapter {
	private ArrayList<Bank> list;

	public BankAdapter(Context context, ArrayList<Bank> banks) {
		super(context);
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
		convertView.findViewById(R.id.imageview).setVisibility(View.INVISIBLE);
		convertView.setTag(bank);
		return convertView;
	}
}
