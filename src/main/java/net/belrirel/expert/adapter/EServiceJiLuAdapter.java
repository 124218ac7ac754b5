/*
 * Shows a doctor's service records as a list: the first row describes the doctor and each
 * following row shows one record. getCount and getItemViewType together set this shape. With no
 * doctor info or no records, a single empty row is shown; otherwise row 0 is the header and row n
 * shows record n-1. Doctor and record fields are read by index from the comma-separated
 * client_infor string. Rows are grouped by day, so only the first record of a run with the same
 * day shows the date. Tapping an avatar opens a home page, and when isSelf is set, tapping a
 * record opens its chat or phone record.
 */
package net.belrirel.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.ChatSiliaoRecordActivity;
import net.belrirel.R;
import net.belrirel.TelephoneRecordActivity;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.expert.entity.ServiceJiLuAuthorInfo;
import net.belrirel.expert.entity.ServiceJiLuInfo;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMotherHomePageActivity;

import xtom.frame.XtomActivity;

/***
 * 专家的服务记录的Adapter
 * 
 */
public class EServiceJiLuAdapter extends BaseAdapter {

	/**
	 * Records in display order; the row at position p shows element p-1.
	 */
	private ArrayList<ServiceJiLuInfo> serviceList;
	/**
	 * Header data. While it is null the list shows only the empty row, and setService can replace
	 * it.
	 */
	private ServiceJiLuAuthorInfo service;
	/**
	 * Record rows get a click handler for the record details only when this is true.
	 */
	private boolean isSelf;

	public EServiceJiLuAdapter(Context mContext,
			ArrayList<ServiceJiLuInfo> serviceList,
			ServiceJiLuAuthorInfo service, ListView mListView, boolean isSelf) {
		super(mContext);
		this.serviceList = serviceList;
		this.service = service;
		this.isSelf = isSelf;
	}

	public void setService(ServiceJiLuAuthorInfo service) {
		this.service = service;
	}

	/**
	 * View type ids. INFO and LIST also act as positions in getItemViewType: row 0 is the header
	 * and rows from 1 on are records.
	 */
	private static final int INFO = 0;
	private static final int LIST = 1;
	private static final int EMPTY = 2;

	@Override
	public int getCount() {

		// Example: with doctor info and 4 records the count is 5; with no records, or with no
		// doctor info, it is 1 for the empty row.
		if (service == null) {
			return 1;
		} else {
			if (serviceList != null && serviceList.size() != 0) {
				return serviceList.size() + 1;
			}
			return 1;
		}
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
	public int getItemViewType(int position) {

		// EMPTY covers both cases in which getCount returns 1, so that single row is the empty
		// view.
		if (service == null || serviceList.size() == 0) {
			return EMPTY;
		} else {
			// Both tests are true only at position 0.
			if (position == INFO || position < LIST) {
				return INFO;
			} else {
				return LIST;
			}

		}

	}

	@Override
	public int getViewTypeCount() {

		// Matches the three type ids INFO, LIST and EMPTY.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		if (type == EMPTY) {
			// The empty row comes from BaseAdapter's getEmptyView; the recycled convertView is not
			// used for it.
			convertView = getEmptyView(parent);
			return convertView;
		}

		if (type == INFO) {

			final ViewHolder1 holder1;
			if (convertView == null) {

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.e_servicejilu_layout0, null);

				holder1 = new ViewHolder1();
				findview(holder1, convertView);
				// Header and record holders are stored under different tag keys, R.id.TAG and
				// R.id.imageview, so each row type reads back only its own holder.
				convertView.setTag(R.id.TAG, holder1);

			} else {
				holder1 = (ViewHolder1) convertView.getTag(R.id.TAG);
			}
			loadpic(holder1, service);
			setdata(holder1, service);

			// The unkeyed tag holds the doctor info, and the row's click handler reads it back
			// from the view.
			convertView.setTag(service);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ServiceJiLuAuthorInfo info = (ServiceJiLuAuthorInfo) v
							.getTag();
					// 跳到医生主页
					Intent intent = new Intent(mContext,
							MDoctorHomePageActivity.class);
					// Field 0 of client_infor is passed as the client id for the doctor's home
					// page.
					intent.putExtra("client_id", info.getClient_infor().split(
							",")[0]);
					intent.putExtra("keytype", "1");
					mContext.startActivity(intent);
				}
			});
		} else if (type == LIST) {

			ViewHolder2 holder2;
			if (convertView == null) {

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.e_servicejilu_layout1, null);

				holder2 = new ViewHolder2();
				findview1(holder2, convertView);
				convertView.setTag(R.id.imageview, holder2);

			} else {
				holder2 = (ViewHolder2) convertView.getTag(R.id.imageview);
			}

			// Offset by one because row 0 is the header.
			ServiceJiLuInfo servicejiluinfo = serviceList.get(position - 1);

			setdata1(holder2, position);

			// 设置头像
			loadpic1(holder2, servicejiluinfo);

			holder2.text_date.setTag(R.id.button, servicejiluinfo);

		}

		return convertView;
	}

	private void setdata1(ViewHolder2 holder2, int position) {
		// Marks for each record whether its day differs from the record before it, and element 0
		// is always true. The marks are rebuilt over the whole list on every call; for example,
		// days 05, 05, 06 give true, false, true.
		ArrayList<Boolean> boolArray = new ArrayList<Boolean>();
		// Characters 8 to 9 of regdate are taken as the day; the code below reads the year from 0
		// to 3, the month from 5 to 6 and the time from 11 to 15.
		String day0 = serviceList.get(0).getRegdate().substring(8, 10);
		boolArray.add(0, true);

		for (int i = 1; i < serviceList.size(); i++) {
			String dayi = serviceList.get(i).getRegdate().substring(8, 10);
			if (day0.equals(dayi)) {
				boolArray.add(i, false);
			} else {
				day0 = serviceList.get(i).getRegdate().substring(8, 10);
				boolArray.add(i, true);

			}
		}

		final ServiceJiLuInfo servicejiluinfo = serviceList.get(position - 1);
		String regdate = servicejiluinfo.getRegdate();

		// A record that continues the same day hides its date texts with INVISIBLE, so they keep
		// their space in the layout.
		if (boolArray.get(position - 1).booleanValue()) {
			holder2.text_day.setVisibility(View.VISIBLE);
			holder2.text_date.setVisibility(View.VISIBLE);
			holder2.text_rizi.setVisibility(View.VISIBLE);
		} else {
			holder2.text_day.setVisibility(View.INVISIBLE);
			holder2.text_date.setVisibility(View.INVISIBLE);
			holder2.text_rizi.setVisibility(View.INVISIBLE);
		}
		// 显示天
		String day = regdate.subSequence(8, 10) + "";
		holder2.text_day.setText(day);
		holder2.text_rizi.setText("日");

		// 显示年月
		String year = regdate.subSequence(0, 4) + "";
		String month = regdate.subSequence(5, 7) + "";
		holder2.text_date.setText(year + "-" + month);
		// 显示时间
		String time = regdate.subSequence(11, 16) + "";
		holder2.text_time.setText(time);
		// 显示用户名
		holder2.text_mother
				.setText(servicejiluinfo.getClient_infor().split(",")[2]);
		// 显示服务类型
		if ("1".equals(servicejiluinfo.getPacktype())) {
			// Pack type "1" reads as phone service; "2" and "3" below both read as consulting, and
			// "4" as 24-hour consulting.
			holder2.text_kind.setText("电话服务");
		}
		if ("2".equals(servicejiluinfo.getPacktype())) {
			holder2.text_kind.setText("咨询服务");
		}
		if ("3".equals(servicejiluinfo.getPacktype())) {
			holder2.text_kind.setText("咨询服务");
		}
		if ("4".equals(servicejiluinfo.getPacktype())) {
			holder2.text_kind.setText("24小时咨询服务");
		}

		// The record is stored on the avatar under R.id.button; its handler opens the mother's
		// home page using field 0 of client_infor.
		holder2.image_avatar.setTag(R.id.button, servicejiluinfo);

		holder2.image_avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ServiceJiLuInfo servicejiluinfo = (ServiceJiLuInfo) v
						.getTag(R.id.button);
				// 跳转到妈妈主页面
				Intent intent = new Intent(mContext,
						MMotherHomePageActivity.class);
				intent.putExtra("client_id", servicejiluinfo.getClient_infor()
						.split(",")[0]);
				intent.putExtra("keytype", "1");
				mContext.startActivity(intent);
			}
		});

		// 点击进入服务记录详情
		holder2.layout.setTag(R.id.bottomToTop, servicejiluinfo);
		log_w("isSelf-->" + isSelf);
		// Without isSelf no record click handler is set here. Pack type "1" opens the phone record
		// with its duration and image url; any other type opens the chat record with the record id
		// and the name from field 2.
		if (isSelf) {
			if (!"1".equals(servicejiluinfo.getPacktype())) {
				holder2.layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						log_w("isSelf-->" + "非电话服务");
						ServiceJiLuInfo servicejiluinfo = (ServiceJiLuInfo) v
								.getTag(R.id.bottomToTop);
						Intent intent = new Intent(mContext,
								ChatSiliaoRecordActivity.class);
						intent.putExtra("packdetail_id",
								servicejiluinfo.getId());
						intent.putExtra("nickname", servicejiluinfo
								.getClient_infor().split(",")[2]);
						mContext.startActivity(intent);
					}
				});

			} else {
				holder2.layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						log_w("isSelf-->" + "电话服务");
						ServiceJiLuInfo servicejiluinfo = (ServiceJiLuInfo) v
								.getTag(R.id.bottomToTop);
						Intent intent = new Intent(mContext,
								TelephoneRecordActivity.class);
						intent.putExtra("packdetail_id",
								servicejiluinfo.getId());
						intent.putExtra("duation",
								servicejiluinfo.getDuration());
						intent.putExtra("url", servicejiluinfo.getImgurl());
						mContext.startActivity(intent);
					}
				});
			}
		}
	}

	private void findview1(ViewHolder2 holder2, View convertView) {

		// 天
		holder2.text_day = (TextView) convertView
				.findViewById(R.id.e_textview4);
		holder2.text_rizi = (TextView) convertView.findViewById(R.id.e_textview);
		// 年月
		holder2.text_date = (TextView) convertView
				.findViewById(R.id.e_textview5);
		// 时间
		holder2.text_time = (TextView) convertView
				.findViewById(R.id.e_textview6);

		holder2.layout = (LinearLayout) convertView
				.findViewById(R.id.linearlayout);

		holder2.image_avatar = (ImageView) convertView
				.findViewById(R.id.e_imageview);

		holder2.text_mother = (TextView) convertView
				.findViewById(R.id.e_textview7);

		holder2.text_kind = (TextView) convertView.findViewById(R.id.e_textview8);

	}

	private static class ViewHolder2 {
		TextView text_day;
		TextView text_rizi;
		TextView text_date;
		TextView text_time;
		LinearLayout layout;

		ImageView image_avatar;

		TextView text_mother;
		TextView text_kind;
	}

	private void loadpic(ViewHolder1 holder, ServiceJiLuAuthorInfo service2) {
		URL url;
		try {
			// The context must be an XtomActivity, whose imageWorker loads the avatar. An avatar
			// string that is not a valid URL shows the add_avator drawable instead.
			url = new URL(service2.getAvatar());
			((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(
					holder.img_avatar, url, mContext));
		} catch (MalformedURLException e) {
			holder.img_avatar.setImageResource(R.drawable.add_avator);
		}
	}

	private void loadpic1(ViewHolder2 holder2, ServiceJiLuInfo service) {
		URL url;
		try {
			// Same avatar loading and fallback as loadpic, for a record row.
			url = new URL(service.getAvatar());
			((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(
					holder2.image_avatar, url, mContext));
		} catch (MalformedURLException e) {
			holder2.image_avatar.setImageResource(R.drawable.add_avator);
		}

	}

	private void setdata(ViewHolder1 holder, ServiceJiLuAuthorInfo service2) {

		// When fields 9 or 10 of client_infor equal "1", the certified badge or the 24-hour icon
		// is shown. Reading index 10 needs at least 11 fields after the split.
		if ("1".equals(service2.getClient_infor().split(",")[9])) {
			holder.renzheng.setVisibility(View.VISIBLE);
		} else {
			holder.renzheng.setVisibility(View.GONE);
		}
		if ("1".equals(service2.getClient_infor().split(",")[10])) {
			holder.ic_24hdoctor.setVisibility(View.VISIBLE);
		} else {
			holder.ic_24hdoctor.setVisibility(View.GONE);
		}

		// 姓名
		holder.text_name.setText(service2.getClient_infor().split(",")[2]);
		// 科室与职称
		holder.text_deptandlevel.setText(service2.getClient_infor()
				.split(",")[3] + "  "
				+ service2.getClient_infor().split(",")[4]);
		// The follow button is hidden but keeps its space.
		holder.btn_guanzhu.setVisibility(View.INVISIBLE);
		// 所在医院
		holder.text_hospital.setText(service2.getClient_infor().split(",")[6]);
		// 服务妈妈个数
		holder.text_mothercount.setText(service2.getMothercount());
		// 服务次数
		holder.text_servicecount.setText(service2.getTotalcount());
		// 开始服务时间
		if (serviceList == null) {
			holder.text_servicetime.setText("暂时没有开始服务");
		} else {
			holder.text_servicetime.setText("开始服务：" + service2.getStartdate());
		}
		// 头像点击事件
		holder.img_avatar.setTag(R.id.bottomToTop, service2);
		holder.img_avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ServiceJiLuAuthorInfo service2 = (ServiceJiLuAuthorInfo) v
						.getTag(R.id.bottomToTop);
				Intent intent = new Intent(mContext,
						MDoctorHomePageActivity.class);
				intent.putExtra("client_id", service2.getClient_infor().split(
						",")[0]);
				intent.putExtra("keytype", "1");
				mContext.startActivity(intent);
			}
		});

	}

	private void findview(ViewHolder1 holder, View convertView) {
		// 头像
		holder.img_avatar = (ImageView) convertView.findViewById(R.id.e_avator);
		// 姓名
		holder.text_name = (TextView) convertView.findViewById(R.id.e_name);
		// 认证
		holder.renzheng = (ImageView) convertView.findViewById(R.id.renzheng);
		// 24小时医生
		holder.ic_24hdoctor = (ImageView)convertView.findViewById(R.id.ic_24h);
		// 科室、职称
		holder.text_deptandlevel = (TextView) convertView
				.findViewById(R.id.e_deptandlevel);
		// 关注
		holder.btn_guanzhu = (Button) convertView
				.findViewById(R.id.e_btn_guanzhu);
		// 医院
		holder.text_hospital = (TextView) convertView
				.findViewById(R.id.e_hospital);
		// 服务妈妈个数
		holder.text_mothercount = (TextView) convertView
				.findViewById(R.id.e_textview1);
		// 服务次数
		holder.text_servicecount = (TextView) convertView
				.findViewById(R.id.e_textview2);
		// 服务时间
		holder.text_servicetime = (TextView) convertView
				.findViewById(R.id.e_textview3);

	}

	/**
	 * Views of the header row, filled once by findview and kept in the row's tag under R.id.TAG.
	 */
	private static class ViewHolder1 {
		ImageView img_avatar;
		TextView text_name;
		TextView text_deptandlevel;
		Button btn_guanzhu;
		TextView text_hospital;
		TextView text_mothercount;
		TextView text_servicecount;
		TextView text_servicetime;

		ImageView renzheng;
		ImageView ic_24hdoctor;
	}

}
