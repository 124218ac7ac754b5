/*
 * Renders a list of DynamicInfor entries in one of three row layouts, chosen by each entry's
 * keytype: "4" gives a topic row, "5" a service row, and "11" or any other value a blog row.
 * getView asks getItemViewType for the layout, inflates a new row through the private getView(int)
 * when there is no convertView, and setData fills the row through a holder stored as a keyed tag.
 * Each fill method splits the entry's comma-separated client info into fields, and uses the
 * adapter's type string to choose which badge and department views to show. Click listeners read
 * the entry back from a tag on the clicked view and start the matching activity. A null or empty
 * list shows a single empty view in place of data rows.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BlogInfoActivity;
import net.belrirel.BlogNewReplaceActivity;
import net.belrirel.DoctorHomePage_24hActivity;
import net.belrirel.R;
import net.belrirel.ShowLargePicActivity;
import net.belrirel.model.entity.DynamicInfor;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.util.BaseUtil;

import xtom.frame.XtomActivity;
import xtom.frame.image.load.XtomImageTask;

public class DynamicReplaceAdapter extends BaseAdapter{

	/**
	 * Backing rows, read by position. A null list is treated the same as an empty one.
	 */
	private ArrayList<DynamicInfor> dynamics; 
	/**
	 * Display mode for author details: "2" shows badges and two client-info fields, and "1" hides
	 * badges and shows one field. Any other value leaves those views untouched.
	 */
	private String type;
	
	public DynamicReplaceAdapter(Context mContext,ArrayList<DynamicInfor> dynamics,String type){
		super(mContext);
		this.dynamics = dynamics;
		this.type = type;
	}
	

	// An empty list still shows one row: the empty view
	public int getCount() {
		int count = dynamics == null ? 1 : dynamics.size();
		// getCount never returns 0, so getView uses isEmpty, not the count, to decide when to draw
		// the empty view.
		count = count == 0 ? 1 : count;
		return count;
	}

	@Override
	public boolean isEmpty() {
		int count = dynamics == null ? 0 : dynamics.size();
		return count == 0;
	}

	/**
	 * Rows expose no item or id; listeners take their DynamicInfor from view tags instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	@Override
	public int getItemViewType(int position) {
		int itemViewType = 0;
		if(dynamics != null && dynamics.size() > 0){
			// Position indexes dynamics directly. For example, keytype "5" gives 1 (service) and
			// "7" keeps the initial 0 (blog).
			DynamicInfor dynamic = dynamics.get(position);
			if("4".equals(dynamic.getKeytype())){
				itemViewType = 2;
			}else if("5".equals(dynamic.getKeytype())){
				itemViewType = 1;
			}else if("11".equals(dynamic.getKeytype())){
				itemViewType = 0;
			}
		}else{
			// The empty view is never recycled as a data row.
			itemViewType = Adapter.IGNORE_ITEM_VIEW_TYPE;
		}
		return itemViewType;
	}
	
	@Override
	public int getViewTypeCount() {
		// Covers types 0 to 2. The empty view reports IGNORE_ITEM_VIEW_TYPE, which is outside this
		// count.
		return 3;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (isEmpty()) {
			view = getEmptyView(parent);
		} else {
			int itemViewType = getItemViewType(position);					
			// A convertView is reused without checking its type, which relies on ListView handing
			// back only views of the same getItemViewType.
			view = convertView == null ? getView(itemViewType) : convertView;								
			DynamicInfor infor = dynamics.get(position);
			setData(itemViewType, view, infor);
		}
		return view;
	}
	
	/**
	 * Each case must read its holder under the same tag key that getView(int) stored it with:
	 * active_count for blog, action_settings for service, button for topic. A different key would
	 * return null.
	 */
	private void setData(int itemViewType, View view, DynamicInfor infor) {
		switch (itemViewType) {
		case 0:
			BlogViewHolder blog_holder = (BlogViewHolder) view.getTag(R.id.active_count);
			setBlogInfor(blog_holder,infor);		
			break;
		case 1:
			ServiceViewHolder service_holder = (ServiceViewHolder) view.getTag(R.id.action_settings);
			setServiceInfor(service_holder,infor);	
			break;
		case 2:
			TopicViewHolder topic_holder = (TopicViewHolder) view.getTag(R.id.button);
			setTopicInfor(topic_holder, infor);
			break;
		default:
			break;
		}
	}
	
	private void setServiceInfor(ServiceViewHolder holder,
			DynamicInfor infor) {
		try {
			// Requires mContext to be an XtomActivity, whose imageWorker loads the avatar. On a
			// malformed URL the stack trace is printed and the avatar keeps its previous image.
			URL url = new URL(infor.getAvatar());
			((XtomActivity) mContext).imageWorker.loadImage(
					new XtomImageTask(holder.avatar, url, mContext));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Client info fields used by position: 0 is the client id, 2 the nickname, 3 and 4
		// department and level, and 9 and 10 the two badge flags.
		String[] arr = infor.getClient_infor().split(",");
		// The entry is stored on the view itself so that a recycled row's listener opens the
		// current entry, not the one bound first.
		holder.avatar.setTag(R.id.button, infor);
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DynamicInfor infor = (DynamicInfor) v.getTag(R.id.button);
				String id = infor.getClient_infor().split(",")[0];
				// Client id "1" opens the 24h doctor page. Every other id opens the doctor home
				// page with that id as client_id.
				if ("1".equals(id)) {
					Intent it = new Intent(mContext,
							DoctorHomePage_24hActivity.class);
					it.putExtra("client_id", id);
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				} else {
					Intent it = new Intent(
							mContext,
							MDoctorHomePageActivity.class);
					it.putExtra("client_id", id);
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				}
			}
		});
		holder.nickname.setText(arr[2]);
		String time = BaseUtil.transTime(infor.getRegdate());
		holder.time.setText(time);
		// Badges appear only when their client-info flag is exactly "1". For example, fields 9 =
		// "1" and 10 = "0" show the verified badge and hide the 24h badge.
		if("2".equals(type)){
			if ("1".equals(arr[9])) {
				holder.e_renzheng.setVisibility(View.VISIBLE);
			} else {
				holder.e_renzheng.setVisibility(View.GONE);
			}
			if ("1".equals(arr[10])) {
				holder.e_ic_24hdoctor.setVisibility(View.VISIBLE);
			} else {
				holder.e_ic_24hdoctor.setVisibility(View.GONE);
			}
			holder.deptandlevel.setText(arr[3] + " " + arr[4]);
		}
		if("1".equals(type)){
			holder.e_renzheng.setVisibility(View.GONE);
			holder.e_ic_24hdoctor.setVisibility(View.GONE);
			holder.deptandlevel.setText(arr[4]);
		}
		holder.kind.setText(infor.getField0());
		// Both checks run, so a field0 containing both words ends with the consult icon. If it
		// contains neither, the icon from the last use of this row stays.
		if(infor.getField0().contains("电话")){
			holder.topic_avatar.setImageResource(R.drawable.ic_telephone);
		}
		if(infor.getField0().contains("咨询")){
			holder.topic_avatar.setImageResource(R.drawable.ic_zixun);
		}
		// field1 to field3 are shown as price, use count and valid days, each with a fixed label
		// and unit.
		holder.topic_title.setText("服务价格  "+infor.getField1()+"元");
		holder.topic_kind.setText("服务次数  "+infor.getField2()+"次");
		holder.topic_position.setText("有效期  "+infor.getField3()+"天");	
		holder.layout.setTag(R.id.decode, infor);
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DynamicInfor infor = (DynamicInfor) v.getTag(R.id.decode);
				// Unlike the avatar, which routes on client info field 0, the row body routes on
				// the entry's keyid: "1" opens the 24h page, and anything else opens the doctor
				// page.
				if("1".equals(infor.getKeyid())){
					Intent it = new Intent(mContext,DoctorHomePage_24hActivity.class);
					it.putExtra("client_id", infor.getKeyid());
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				}else{
					Intent it = new Intent(mContext,MDoctorHomePageActivity.class);
					it.putExtra("client_id", infor.getKeyid());
					it.putExtra("keytype", "1");
					mContext.startActivity(it);	
				}				
			}
		});	
	}

	private void setTopicInfor(TopicViewHolder holder,
			DynamicInfor infor) {	
		try {
			URL url = new URL(infor.getAvatar());
			((XtomActivity) mContext).imageWorker.loadImage(
					new XtomImageTask(holder.avatar, url, mContext));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Same client info layout and badge logic as the service row.
		String[] arr = infor.getClient_infor().split(",");
		holder.avatar.setTag(R.id.button, infor);
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DynamicInfor infor = (DynamicInfor) v.getTag(R.id.button);
				String id = infor.getClient_infor().split(",")[0];
				if ("1".equals(id)) {
					Intent it = new Intent(mContext,
							DoctorHomePage_24hActivity.class);
					it.putExtra("client_id", id);
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				} else {
					// For a client id other than "1", a second client-info field of "1" opens the
					// mother home page and anything else the doctor home page. For example,
					// "7,1,nick,..." opens the mother page with client_id "7".
					Intent it = new Intent(
							mContext,
							"1".equals(infor.getClient_infor().split(",")[1]) ? MMotherHomePageActivity.class : MDoctorHomePageActivity.class);
					it.putExtra("client_id", id);
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				}
			}
		});
		holder.nickname.setText(arr[2]);
		String time = BaseUtil.transTime(infor.getRegdate());
		holder.time.setText(time);
		if("2".equals(type)){
			if ("1".equals(arr[9])) {
				holder.e_renzheng.setVisibility(View.VISIBLE);
			} else {
				holder.e_renzheng.setVisibility(View.GONE);
			}
			if ("1".equals(arr[10])) {
				holder.e_ic_24hdoctor.setVisibility(View.VISIBLE);
			} else {
				holder.e_ic_24hdoctor.setVisibility(View.GONE);
			}
			holder.deptandlevel.setText(arr[3] + " " + arr[4]);
		}
		if("1".equals(type)){
			holder.e_renzheng.setVisibility(View.GONE);
			holder.e_ic_24hdoctor.setVisibility(View.GONE);
			holder.deptandlevel.setText(arr[4]);
		}
		holder.kind.setText(infor.getField0());
		holder.topic_title.setText(infor.getField1());
		holder.topic_kind.setText("#"+infor.getField2());
		holder.topic_avatar.setImageResource(R.drawable.ic_topic);
		// The position line is hidden with INVISIBLE, not GONE, so the row keeps its space when
		// field3 is empty.
		if(isNull(infor.getField3())){
			holder.topic_position.setVisibility(View.INVISIBLE);
		}else{
			holder.topic_position.setVisibility(View.VISIBLE);
			holder.topic_position.setText(infor.getField3());
		}				
		holder.layout.setTag(R.id.decode, infor);
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DynamicInfor infor = (DynamicInfor) v.getTag(R.id.decode);
				// The topic page receives keyid as topic_id and field1, the displayed title, as
				// topic_name.
				Intent it = new Intent(mContext,BlogNewReplaceActivity.class);
				it.putExtra("topic_id", infor.getKeyid());
				it.putExtra("topic_name", infor.getField1());
				mContext.startActivity(it);					
			}
		});		
	}
	
	private void setBlogInfor(BlogViewHolder holder,
			DynamicInfor infor) {
		try {
			URL url = new URL(infor.getAvatar());
			((XtomActivity) mContext).imageWorker.loadImage(
					new XtomImageTask(holder.avatar, url, mContext));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Author header follows the same client info rules as the topic row, including the mother
		// or doctor choice on avatar click.
		String[] arr = infor.getClient_infor().split(",");
		holder.avatar.setTag(R.id.button, infor);
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DynamicInfor infor = (DynamicInfor) v.getTag(R.id.button);
				String id = infor.getClient_infor().split(",")[0];
				if ("1".equals(id)) {
					Intent it = new Intent(mContext,
							DoctorHomePage_24hActivity.class);
					it.putExtra("client_id", id);
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				} else {
					Intent it = new Intent(
							mContext,
							"1".equals(infor.getClient_infor().split(",")[1]) ? MMotherHomePageActivity.class : MDoctorHomePageActivity.class);
					it.putExtra("client_id", id);
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				}
			}
		});
		holder.nickname.setText(arr[2]);
		String time = BaseUtil.transTime(infor.getRegdate());
		holder.time.setText(time);
		if("2".equals(type)){
			if ("1".equals(arr[9])) {
				holder.e_renzheng.setVisibility(View.VISIBLE);
			} else {
				holder.e_renzheng.setVisibility(View.GONE);
			}
			if ("1".equals(arr[10])) {
				holder.e_ic_24hdoctor.setVisibility(View.VISIBLE);
			} else {
				holder.e_ic_24hdoctor.setVisibility(View.GONE);
			}
			holder.deptandlevel.setText(arr[3] + " " + arr[4]);
		}
		if("1".equals(type)){
			holder.e_renzheng.setVisibility(View.GONE);
			holder.e_ic_24hdoctor.setVisibility(View.GONE);
			holder.deptandlevel.setText(arr[4]);
		}
		holder.blog_title.setText(infor.getField0());
		holder.blog_content.setText(infor.getField3());
		// field2 is the blog image URL. When it is empty the image view is removed from the
		// layout, and when it is malformed a fixed placeholder drawable is shown instead.
		if (isNull(infor.getField2())) {
			holder.blog_image.setVisibility(View.GONE);
		} else {
			holder.blog_image.setVisibility(View.VISIBLE);
			try {
				URL imageurl = new URL(infor.getField2());
				((XtomActivity) mContext).imageWorker.loadImage(
						new XtomImageTask(holder.blog_image, imageurl,
								mContext));
			} catch (MalformedURLException e1) {
				holder.blog_image.setImageResource(R.drawable.bg_bloglist1);
			}
		}

		// Title, content and image each store the entry under their own tag key and read it back
		// on click. Title and content both open the blog detail page by keyid.
		holder.blog_title.setTag(R.id.title, infor);
		holder.blog_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DynamicInfor infor = (DynamicInfor) v.getTag(R.id.title);
				Intent it = new Intent(mContext, BlogInfoActivity.class);
				it.putExtra("blog_id", infor.getKeyid());
				mContext.startActivity(it);
			}
		});
		holder.blog_content.setTag(R.id.action_settings, infor);
		holder.blog_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DynamicInfor infor = (DynamicInfor) v.getTag(R.id.action_settings);
				Intent it = new Intent(mContext, BlogInfoActivity.class);
				it.putExtra("blog_id", infor.getKeyid());
				mContext.startActivity(it);
			}
		});
		holder.blog_image.setTag(R.id.authorrule, infor);
		holder.blog_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DynamicInfor infor = (DynamicInfor) v.getTag(R.id.authorrule);
				Intent it = new Intent(mContext,ShowLargePicActivity.class);
				// The large-picture page gets a one-element list holding field2, and its position
				// passed as the string "0".
				ArrayList<String> imagelist = new ArrayList<String>();
				imagelist.add(0, infor.getField2());
				it.putExtra("imagelist", imagelist);
				it.putExtra("position", "0");
				mContext.startActivity(it);
			}
		});		
		// Praise and reply views get fixed labels, not counts from the entry.
		holder.blog_praise_num.setText("赞");
		holder.blog_reply_num.setText("回复");		
	}
	
	
	
	/**
	 * Builds a fresh row for a view type and attaches its holder as a keyed tag so that setData
	 * can find it. A type outside 0 to 2 yields null.
	 */
	private View getView(int type) {
		View view = null;
		switch (type) {
		case 0:			
			// Inflating with a null parent means the layout is not attached here, and ListView
			// attaches the returned view itself.
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_dynamic_blog, null);
			BlogViewHolder blog_holder = new BlogViewHolder();
			findView(blog_holder, view);
			view.setTag(R.id.active_count, blog_holder);
			break;
		case 1:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_dynamic_service, null);
			ServiceViewHolder doctor_holder = new ServiceViewHolder();
			findView2(doctor_holder, view);
			view.setTag(R.id.action_settings, doctor_holder);
			break;
		case 2:			
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_dynamic_topic, null);
			TopicViewHolder topic_holder = new TopicViewHolder();
			findView1(topic_holder, view);
			view.setTag(R.id.button, topic_holder);
			break;
		default:
			break;
	}
		return view;
	}
	
	/**
	 * Caches the blog layout's child views in the holder so that rebinding a recycled row avoids
	 * repeated lookups.
	 */
	private void findView(BlogViewHolder holder, View view) {
		holder.avatar = (ImageView) view.findViewById(R.id.imageview);
		holder.nickname = (TextView) view.findViewById(R.id.m_textview_0);
		holder.e_renzheng = (ImageView) view.findViewById(R.id.m_imageview_1);
		holder.e_ic_24hdoctor = (ImageView) view
				.findViewById(R.id.m_imageview_2);
		holder.time = (TextView) view.findViewById(R.id.m_textview_1);
		holder.deptandlevel = (TextView) view.findViewById(R.id.m_textview_2);
		holder.blog_title = (TextView) view.findViewById(R.id.m_textview_3);
		holder.blog_image = (ImageView) view.findViewById(R.id.m_imageview_3);
		holder.blog_content = (TextView) view.findViewById(R.id.m_textview_4);
		holder.blog_praise_num = (TextView) view.findViewById(R.id.m_textview_5);
		holder.blog_reply_num = (TextView) view.findViewById(R.id.m_textview_6);
	}
	
	/**
	 * Topic and service layouts share the same child ids, so findView1 and findView2 perform
	 * identical lookups into their own holder types.
	 */
	private void findView1(TopicViewHolder holder, View view) {
		holder.avatar = (ImageView) view.findViewById(R.id.imageview);
		holder.nickname = (TextView) view.findViewById(R.id.m_textview_0);
		holder.e_renzheng = (ImageView) view.findViewById(R.id.m_imageview_1);
		holder.e_ic_24hdoctor = (ImageView) view
				.findViewById(R.id.m_imageview_2);
		holder.time = (TextView) view.findViewById(R.id.m_textview_1);
		holder.deptandlevel = (TextView) view.findViewById(R.id.m_textview_2);
		holder.kind = (TextView) view.findViewById(R.id.m_textview_3);
		holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
		holder.topic_avatar = (ImageView)view.findViewById(R.id.m_imageview_3);
		holder.topic_title = (TextView) view.findViewById(R.id.m_textview_4);
		holder.topic_kind = (TextView) view.findViewById(R.id.m_textview_5);
		holder.topic_position = (TextView) view.findViewById(R.id.m_textview_6);		
	}
	
	private void findView2(ServiceViewHolder holder, View view) {
		holder.avatar = (ImageView) view.findViewById(R.id.imageview);
		holder.nickname = (TextView) view.findViewById(R.id.m_textview_0);
		holder.e_renzheng = (ImageView) view.findViewById(R.id.m_imageview_1);
		holder.e_ic_24hdoctor = (ImageView) view
				.findViewById(R.id.m_imageview_2);
		holder.time = (TextView) view.findViewById(R.id.m_textview_1);
		holder.deptandlevel = (TextView) view.findViewById(R.id.m_textview_2);
		holder.kind = (TextView) view.findViewById(R.id.m_textview_3);
		holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
		holder.topic_avatar = (ImageView)view.findViewById(R.id.m_imageview_3);
		holder.topic_title = (TextView) view.findViewById(R.id.m_textview_4);
		holder.topic_kind = (TextView) view.findViewById(R.id.m_textview_5);
		holder.topic_position = (TextView) view.findViewById(R.id.m_textview_6);		
	}
	
	/**
	 * Holder for the topic layout. It has the same field set as ServiceViewHolder but is a
	 * distinct type, so the casts in setData stay specific to each layout.
	 */
	private static class TopicViewHolder{
		
		ImageView avatar;
		TextView nickname;
		TextView time;
		TextView deptandlevel;
		ImageView e_renzheng;
		ImageView e_ic_24hdoctor;
		TextView kind;
		RelativeLayout layout;
		ImageView topic_avatar;
		TextView topic_title;
		TextView topic_kind;
		TextView topic_position;	
	}

	private static class ServiceViewHolder{
		
		ImageView avatar;
		TextView nickname;
		TextView time;
		TextView deptandlevel;
		ImageView e_renzheng;
		ImageView e_ic_24hdoctor;
		TextView kind;
		RelativeLayout layout;
		ImageView topic_avatar;
		TextView topic_title;
		TextView topic_kind;
		TextView topic_position;			
	}
	
	/**
	 * Holder for the blog layout. It shares the author header fields with the other holders and
	 * adds title, image, content and the two counter labels.
	 */
	private static class BlogViewHolder {

		ImageView avatar;
		TextView nickname;
		TextView time;
		TextView deptandlevel;
		ImageView e_renzheng;
		ImageView e_ic_24hdoctor;
		TextView blog_title;
		ImageView blog_image;
		TextView blog_content;
		TextView blog_praise_num;
		TextView blog_reply_num;

	}
	
	
}
