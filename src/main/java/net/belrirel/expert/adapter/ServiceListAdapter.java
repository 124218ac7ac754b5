/*
 * Shows a doctor's service packages as list rows and, for one kind of user, sends a chosen package
 * to the server. getView inflates or reuses a row, then setData formats the package type, fee, use
 * count and validity into shared fields and writes them to the row's ViewHolder. isSelf picks
 * between the owner's view, with creation date and review status, and the button view. On the
 * button view, a client of type "1" sees a button that calls showAddDialog. Each row and its
 * button carry the bound EExpertServiceInfo as view tags, so click handlers read the item back
 * from the clicked view.
 */
package net.belrirel.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.expert.entity.EExpertServiceInfo;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.model.entity.MotherBuyServiceInfo;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

public class ServiceListAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list itself rather than a copy; null is accepted and treated like an
	 * empty list.
	 */
	private ArrayList<EExpertServiceInfo> serviceList;

	/**
	 * kind, fee, count and days are scratch values shared by every setData call, not per-row
	 * state; kind changes only for packtype "1", "2" or "3", so any other packtype keeps the label
	 * from the row bound before it.
	 */
	private String kind;
	private String fee;
	private String count;
	private String days;

	/**
	 * True gives the owner's view with date and review status and no button; false gives the
	 * button view, which depends on the user's client type.
	 */
	private boolean isSelf;

	public ServiceListAdapter(Context mContext, ArrayList<EExpertServiceInfo> lists,
			boolean isSelf) {
		super(mContext);
		serviceList = lists;
		this.isSelf = isSelf;
	}

	@Override
	public int getCount() {
		// Never returns zero, so an empty list still yields one row for the empty view: null gives
		// 1, size 0 gives 1, size 3 gives 3.
		int c = serviceList == null ? 1 : serviceList.size();
		return (c == 0) ? 1 : c;
	}

	@Override
	public boolean isEmpty() {
		// Unlike getCount, this reports the real emptiness; getView relies on it to draw the
		// single placeholder row.
		return (serviceList == null ? 0 : serviceList.size()) == 0;
	}

	@Override
	public Object getItem(int position) {
		// The placeholder row has no item, so null is returned for it.
		return (serviceList == null || serviceList.size() == 0) ? null
				: serviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 记录当前子项
	public int index;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		// Ends up holding the position of the most recently bound row, not of any particular
		// visible row.
		index = position;
		ViewHolder holder;
		// A new row gets its views looked up once in findview, which also stores the holder on the
		// row under R.id.TAG.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.e_fuwu_layout, null);
			holder = new ViewHolder();
			findview(holder, convertView);

		} else {
			// A recycled row already carries its holder under R.id.TAG, put there by findview when
			// it was inflated.
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}

		EExpertServiceInfo info = serviceList.get(position);

		setData(convertView, position, info, holder);

		return convertView;
	}

	private void setData(View convertView, int position, EExpertServiceInfo info,
			ViewHolder holder) {

		// The item goes under R.id.button on the row and under R.id.avatar on the button; the
		// click handlers read these keys back, so they always see the item currently bound to a
		// recycled view.
		convertView.setTag(R.id.button, info);
		holder.buy.setTag(R.id.avatar, info);
		info.index = position;
		String name = info.getPacktype();
		
		if ("1".equals(name)) {
			kind = "电话咨询";
		}
		if ("2".equals(name)) {
			kind = "图文咨询";
		}
		if ("3".equals(name)) {
			kind = "报到服务";
		}

		// Drops the last three characters and appends the currency label, so "120.00" becomes
		// "120元"; needfee must be non-null and at least three characters long, or substring
		// throws.
		fee = info.getNeedfee().substring(0, info.getNeedfee().length() - 3)+"元";
		
		// With totalcount "5" and validdays "30", count becomes "5次" and days becomes "有效期30天".
		count = info.getTotalcount()+"次";
		days = "有效期"+info.getValiddays()+"天";
		if (isSelf) {
			holder.buy.setVisibility(View.GONE);
			holder.regdate.setVisibility(View.VISIBLE);
			// Drops the first two and the last three characters of regdate; for a 19-character
			// value, characters 2 through 15 are kept.
			holder.regdate.setText("创建时间:"
					+ info.getRegdate().substring(2,
							info.getRegdate().length() - 3));
			holder.status.setVisibility(View.VISIBLE);

			// 1申请2通过3拒绝
			if ("1".equals(info.getChecktype())) {
				// The three checktype tests are independent; any other value leaves the text and
				// colour the recycled row had before.
				holder.status.setText("审核中");
				holder.status.setBackgroundColor(mContext.getResources()
						.getColor(R.color.yellow));
			}
			if ("2".equals(info.getChecktype())) {
				holder.status.setText("已通过");
				holder.status.setBackgroundColor(mContext.getResources()
						.getColor(R.color.green_pass));
			}
			if ("3".equals(info.getChecktype())) {
				holder.status.setText("已拒绝");
				holder.status.setBackgroundColor(mContext.getResources()
						.getColor(R.color.red_refuse));
			}
			// A listener is set in every branch so that none left from a previous binding of this
			// recycled row survives.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

		} else {
			holder.regdate.setVisibility(View.GONE);
			holder.status.setVisibility(View.GONE);
			// Only a client type of "1" gets the button; the user is read from SysCache on every
			// bind.
			String type = SysCache.getUser().getClienttype();
			if ("1".equals(type)) {
				holder.buy.setVisibility(View.VISIBLE);
				// Packtype "3" shows the same label, but its listener is cleared so that one from
				// a recycled row does not fire.
				if (!"3".equals(name)) {
					holder.buy.setText("使用");
					holder.buy.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Reads the item from the button's tag instead of the enclosing info,
							// so it matches whatever row the button is bound to now.
							EExpertServiceInfo infor = (EExpertServiceInfo) v
									.getTag(R.id.avatar);

							showAddDialog(infor);
						}
					});

				} else {
					holder.buy.setText("使用");
					holder.buy.setOnClickListener(null);
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The item is read from the row tag set in setData.
						EExpertServiceInfo tag = (EExpertServiceInfo) v
								.getTag(R.id.button);

					}
				});
			} else {
				// Other client types never see the button, but a listener is still set to replace
				// one from a recycled row.
				holder.buy.setVisibility(View.GONE);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			}
		}

		// Written after the branches so both views show the values formatted above.
		holder.name.setText(kind);
		holder.times.setText(fee + count);
		holder.validdays.setText(days);

	}

	/**
	 * Caches each child view once per inflated row; getView then reads the holder back from
	 * R.id.TAG instead of searching again.
	 */
	private void findview(ViewHolder holder, View convertView) {
		holder.name = (TextView) convertView.findViewById(R.id.e_textview1);
		holder.times = (TextView) convertView.findViewById(R.id.e_serviceinfor);
		holder.validdays = (TextView) convertView.findViewById(R.id.e_textview2);
		holder.regdate = (TextView) convertView.findViewById(R.id.e_textview3);
		holder.status = (TextView) convertView.findViewById(R.id.e_textview4);
		holder.buy = (Button) convertView.findViewById(R.id.buy);
		convertView.setTag(R.id.TAG, holder);
	}

	private static class ViewHolder {
		TextView name, times, validdays, regdate, status;
		Button buy;

	}

	/**
	 * Builds the request from the item and the current user's token and submits M_SAVE_SERVICE
	 * through the hosting activity; mContext must be an XtomActivity or the cast throws. The
	 * response handling lives outside this adapter.
	 */
	private void showAddDialog(EExpertServiceInfo info) {
		log_i("购买服务");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("doctor_id", info.getDoctor_id());
		params.put("packtype", info.getPacktype());
		params.put("totalcount", info.getTotalcount());
		params.put("needfee", info.getNeedfee());
		params.put("validdays", info.getValiddays());

		// A null or empty description is sent as "无" rather than left out.
		if (info.getDescription() == null || "".equals(info.getDescription())) {
			params.put("description", "无");
		} else {
			params.put("description", info.getDescription());
		}
		if(!kind.equals("3")){
			params.put("memo", "无");
		}else{
			params.put("memo", "小儿腹痛腹泻");
		}

		RequestInformation information = RequestInformation.M_SAVE_SERVICE;
		((XtomActivity) mContext).getDataFromServer(new XtomNetTask(
				information.getTaskID(), information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				// Tells MResult how to turn a JSON object into a MotherBuyServiceInfo for this
				// request.
				return new MResult<MotherBuyServiceInfo>(jsonObject) {

					@Override
					public MotherBuyServiceInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new MotherBuyServiceInfo(jsonObject);
					}
				};
			}
		});
	}

}
