/*
 * Lists withdrawal records in e_withdraw_layout rows. Each row shows the bank name with the card's
 * last five characters, the amount after a yuan sign, and the regdate string as stored. A null or
 * empty list yields a single empty-view row from the base class, and rows reuse a ViewHolder
 * stored under R.id.TAG.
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
import net.belrirel.expert.entity.EWithDrawInfo;

/**
 * 用户提现的详单
 * 
 */
public class EWithDrawListAdapter extends BaseAdapter {

	// 提现信息的结果集合
	private ArrayList<EWithDrawInfo> withdrawList;
	/**
	 * Copies of the record being bound; every getView call overwrites them, and they are read only
	 * within that call.
	 */
	private String bankname;
	private String cardnum;
	private String applyfee;
	private String regdate;

	public EWithDrawListAdapter(Context mContext,
			ArrayList<EWithDrawInfo> withdrawList) {
		super(mContext);
		this.withdrawList = withdrawList;
	}

	@Override
	public int getCount() {
		// A null or empty list counts as one row, which getView turns into the empty view.
		int i = withdrawList == null ? 1 : withdrawList.size();
		return i == 0 ? 1 : i;
	}

	@Override
	public boolean isEmpty() {
		return (withdrawList == null ? 0 : withdrawList.size()) == 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 得到View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			// 显示为空时候的景象
			return getEmptyView(parent);
		}
		// A recycled row brings its holder back through the R.id.TAG tag instead of new lookups.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.e_withdraw_layout, null);
			holder = new ViewHolder();
			holder.textView1 = (TextView) convertView.findViewById(R.id.e_textview1);
			holder.textView2 = (TextView) convertView.findViewById(R.id.e_textview2);
			holder.textView3 = (TextView) convertView.findViewById(R.id.e_textview3);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		
		EWithDrawInfo info = withdrawList.get(position);
		bankname = info.getBankname();
		cardnum = info.getBankcard();
		applyfee = info.getApplyfee();
		regdate = info.getRegdate();
		// 银行卡号只显示后五位
		String tail = cardnum.substring(cardnum.length() - 5);
		// The tail comes from substring(length - 5), so the card number must have at least five
		// characters. For example, 6222001234567 keeps 34567 and the text reads bankname(34567).
		holder.textView1.setText(bankname + "(" + tail + ")");
		holder.textView2.setText("￥" + applyfee);
		holder.textView3.setText(regdate);
		return convertView;
	}

	private static class ViewHolder {
		private TextView textView1;
		private TextView textView2;
		private TextView textView3;
	}

}
