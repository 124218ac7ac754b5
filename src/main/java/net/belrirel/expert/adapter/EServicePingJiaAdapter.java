/*
 * Feeds a ListView of reviews with three kinds of rows: a profile header row, a row of four filter
 * tabs with counts, and one row per review. The chosen tab lives in the hosting activity's keytype
 * field, "1" to "4". It selects both the list that getCount and getView read and the count string
 * that getItemViewType checks for "0". Tapping a tab writes keytype, recolors the tabs and asks
 * the activity to reload, and the activity hands new data back through the setters. Until info is
 * set, the whole list is a single empty-view row, and header and review rows read people's details
 * from comma-separated client_infor strings by fixed field index.
 */
package net.belrirel.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.expert.EMotherPingJiaActivity;
import net.belrirel.expert.entity.EServiceReplyCountInfo;
import net.belrirel.expert.entity.ServiceJiLuInfo;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.util.BaseUtil;

/**
 * Row types are 0 header, 1 tab bar, 2 review, 3 no-review placeholder and 4 empty view while info
 * is null.
 */
public class EServicePingJiaAdapter extends BaseAdapter {
	/**
	 * Supplies the header's avatar and client_infor plus the four count strings shown on the tabs.
	 * Null means nothing is loaded yet, which getCount and getItemViewType turn into a single
	 * empty-view row.
	 */
	private EServiceReplyCountInfo info;
	/**
	 * There is one list per tab, matching keytype "1" to "4" in this order. Only this one comes
	 * from the constructor; the other three stay null until their setters run, and a null list is
	 * treated as empty.
	 */
	private ArrayList<ServiceJiLuInfo> serviceList;
	private ArrayList<ServiceJiLuInfo> serviceGoodList;
	private ArrayList<ServiceJiLuInfo> servicePlainList;
	private ArrayList<ServiceJiLuInfo> serviceBadList;
	/**
	 * The hosting activity is obtained by casting the constructor's Context. Its keytype,
	 * imageWorker and getReplyList are used throughout the adapter.
	 */
	private EMotherPingJiaActivity mActivity;
	/**
	 * setData0 copies info's client_infor here. The avatar click listener reads this field when it
	 * fires, not when it is created.
	 */
	private String client_infor;

	public EServicePingJiaAdapter(Context mContext,ArrayList<ServiceJiLuInfo> serviceList,EServiceReplyCountInfo info) {
		super(mContext);
		this.serviceList=serviceList;
		this.info=info;
		// Passing a Context of any other type throws ClassCastException here, so the adapter can
		// only be built from an EMotherPingJiaActivity.
		mActivity=(EMotherPingJiaActivity)mContext;
	}

	/**
	 * The setters only swap references and do not call notifyDataSetChanged. The caller must
	 * refresh the list after replacing a list or the counts.
	 */
	public void SetAllList(ArrayList<ServiceJiLuInfo> serviceList) {
	  this.serviceList= serviceList;
    }
	public void SetGoodList(ArrayList<ServiceJiLuInfo> serviceGoodList) {
		  this.serviceGoodList= serviceGoodList;
	    }
	public void SetPlainList(ArrayList<ServiceJiLuInfo> servicePlainList) {
		  this.servicePlainList= servicePlainList;
	    }
	public void SetBadList(ArrayList<ServiceJiLuInfo> serviceBadList) {
		  this.serviceBadList= serviceBadList;
	    }
	public void SetInfo(EServiceReplyCountInfo info) {
		  this.info= info;
	    }
	
	@Override
	public int getCount() {
     if(info==null)
		return 1;
	     
	     ArrayList<ServiceJiLuInfo> uselist=serviceList;
	     if("1".equals(mActivity.keytype))
	    	 uselist=serviceList;
	     else if("2".equals(mActivity.keytype))
	    	 uselist=serviceGoodList;
	     else if("3".equals(mActivity.keytype))
	    	 uselist=servicePlainList;
	     else if("4".equals(mActivity.keytype))
	    	 uselist=serviceBadList;	     
	     if(uselist==null || uselist.size()==0)
			return 3;
		 return uselist.size()+2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public int getItemViewType(int position) {
		if(info==null)
			return 4;
		
		String num="";
	    if("1".equals(mActivity.keytype))
	    	num=info.getTotalcount();
	    else if("2".equals(mActivity.keytype))
	    	num=info.getGoodcount();
	    else if("3".equals(mActivity.keytype))
	    	num=info.getPlaincount();
	    else if("4".equals(mActivity.keytype))
	    	num=info.getBadcount();
		
		if("0".equals(num))
		{
	     if(position==0)
			return 0;
	     if(position==1)
	    	return 1;
	     if(position==2)
			return 3;
		 return 0;
		}
		else
		{
		 if(position==0)
		    return 0;
		 if(position==1)
		    return 1;
		 if(position>1)
	    	return 2;
		 return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			ViewHolder0 holder0;
			if (view == null) {
				view = LayoutInflater.from(mActivity).inflate(R.layout.e_personinfo1, null);
				holder0 = new ViewHolder0();
				findView0(view, holder0);
				view.setTag(R.id.action_settings, holder0);
			} else {
				holder0 = (ViewHolder0) view.getTag(R.id.action_settings);
			}
			setData0(holder0,position);
			// Each bind sets a white background and replaces the whole-row click listener. The
			// listener opens MDoctorHomePageActivity with the first client_infor field as
			// client_id.
			view.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it=new Intent(mContext, MDoctorHomePageActivity.class);
					it.putExtra("client_id", info.getClient_infor().split(",")[0]);
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				}
			});
			break;
		case 1:
			ViewHolder1 holder1;
			if (view == null) {
				view = LayoutInflater.from(mActivity).inflate(R.layout.e_personinfo2, null);
				holder1 = new ViewHolder1();
				findView1(view, holder1);
				view.setTag(R.id.button, holder1);
			} else {
				holder1 = (ViewHolder1) view.getTag(R.id.button);
			}
			setData1(holder1,position);
			break;
		case 2:
			ViewHolder2 holder2;
			if (view == null) {
				view = LayoutInflater.from(mActivity).inflate(R.layout.e_mmpingjia_layout,null);
				holder2 = new ViewHolder2();
				findView2(view, holder2);
				view.setTag(R.id.TAG, holder2);
			} else {
				holder2 = (ViewHolder2) view.getTag(R.id.TAG);
			}
			
			// Uses the same keytype-to-list choice as getCount, so the row count and the item
			// lookup read one list.
			ArrayList<ServiceJiLuInfo> uselist=serviceList;
			
			if("1".equals(mActivity.keytype))
		    	 uselist=serviceList;
		     else if("2".equals(mActivity.keytype))
		    	 uselist=serviceGoodList;
		     else if("3".equals(mActivity.keytype))
		    	 uselist=servicePlainList;
		     else if("4".equals(mActivity.keytype))
		    	 uselist=serviceBadList;	     
	    	if(uselist!=null && position-2<uselist.size())
	    	{
	     	 // List items begin at position 2, so position 2 maps to index 0. If uselist is null
	     	 // or has no item for this position, the recycled row keeps its old content.
	     	 ServiceJiLuInfo infor=uselist.get(position-2);
	     	 setData2(holder2,position,infor);
	    	}
			break;
		case 3:
			// Shown when the active tab's count is "0". A new layout is built on every call.
			LinearLayout layout=new LinearLayout(mContext);
			TextView textview=new TextView(mContext);
			textview.setText("暂时没有评价");
			textview.setTextColor(mContext.getResources().getColor(R.color.qianhui));
			layout.addView(textview);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			view=layout;
			break;
		case 4:
			return getEmptyView(parent);
		}
		

		return view;
	}

	private static class ViewHolder0 {
		ImageView img_avatar;
		TextView text_name;
		ImageView renzheng;
		ImageView ic_24hdoctor;
		TextView text_deptandlevel;
		Button btn_guanzhu;
		TextView text_hospital;
	}

	
	private static class ViewHolder1 {
		View layout1;
		TextView textview1;
		TextView textview2;

		View layout2;
		TextView textview3;
		TextView textview4;

		View layout3;
		TextView textview5;
		TextView textview6;
		
		View layout4;
		TextView textview7;
		TextView textview8;
	}
	
	
	private static class ViewHolder2 {
		RelativeLayout layout;
		ImageView imageview;
		TextView nickname;
		TextView time;
		TextView infor;
		TextView content;
		TextView kind;
	 }
     
	
	/**
	 * client_infor must hold at least 11 comma-separated fields, or indexing throws
	 * ArrayIndexOutOfBoundsException. Field 0 is the client_id passed on click and field 2 the
	 * name. Fields 3 and 4 are joined by two spaces, and field 6 goes to text_hospital. Fields 9
	 * and 10 must equal "1" to show the renzheng and ic_24hdoctor badges. A malformed avatar URL
	 * clears the image instead of loading it.
	 */
	private void setData0(ViewHolder0 holder0,int position)
	{			
		try {
			URL url=new URL(info.getAvatar());
			mActivity.imageWorker.loadImage(new BaseImageTask(holder0.img_avatar,url,mContext));
		} catch (MalformedURLException e) {
			holder0.img_avatar.setImageBitmap(null);
		}
		client_infor=info.getClient_infor();
		holder0.img_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mContext, MDoctorHomePageActivity.class);
				it.putExtra("client_id", client_infor.split(",")[0]);
				it.putExtra("keytype", "1");
				mContext.startActivity(it);
			}
		});
		if("1".equals(client_infor.split(",")[9]))
		  holder0.renzheng.setVisibility(View.VISIBLE);	
		else
		  holder0.renzheng.setVisibility(View.GONE);	
		
		if("1".equals(client_infor.split(",")[10]))
		   holder0.ic_24hdoctor.setVisibility(View.VISIBLE);
		else
		   holder0.ic_24hdoctor.setVisibility(View.GONE);
		
		holder0.text_name.setText(client_infor.split(",")[2]);
		
		// The follow button is hidden in this header on every bind.
		holder0.btn_guanzhu.setVisibility(View.GONE);
		holder0.text_deptandlevel.setText(client_infor.split(",")[3]+"  "+client_infor.split(",")[4]);
		holder0.text_hospital.setText(client_infor.split(",")[6]);
		holder0.text_hospital.setPadding(0, 20, 0, 0);
	}
	
	/**
	 * Shows the four labels with their counts from info and attaches one listener per tab,
	 * replaced on every bind. Each listener sets keytype first, because setBackground, getCount
	 * and getView all read it. It then recolors the tabs and calls getReplyList with that key,
	 * "refresh" and "0". When getReplyList returns false, the adapter redraws at once with the
	 * lists it already holds.
	 */
	private void setData1(ViewHolder1 holder1,int position)
	{
		setBackground(holder1);
		holder1.textview1.setText("全部");
		holder1.textview2.setText(info.getTotalcount());
		holder1.textview3.setText("好评");
		holder1.textview4.setText(info.getGoodcount());
		holder1.textview5.setText("中评");
		holder1.textview6.setText(info.getPlaincount());
		holder1.textview7.setText("差评");
		holder1.textview8.setText(info.getBadcount());
		
		holder1.layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.keytype="1";
				setBackground(holder1);
				boolean get=mActivity.getReplyList(null, null, "1", "refresh", "0");
				if(!get)
				    notifyDataSetChanged();
			}
		});
		holder1.layout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.keytype="2";
				setBackground(holder1);
				boolean get=mActivity.getReplyList(null, null, "2", "refresh", "0");
				if(!get)
				    notifyDataSetChanged();
			}
		});
		holder1.layout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.keytype="3";
				setBackground(holder1);
				boolean get=mActivity.getReplyList(null, null, "3", "refresh", "0");
				if(!get)
				    notifyDataSetChanged();
			}
		});
		holder1.layout4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.keytype="4";
				setBackground(holder1);
				boolean get=mActivity.getReplyList(null, null, "4", "refresh", "0");
				if(!get)
				    notifyDataSetChanged();
			}
		});
	}
	
   /**
    * Highlights the tab matching keytype with the pingjia background and meihong text, and resets
    * the other three to white with qianhui text. keytype must parse as an integer or parseInt
    * throws NumberFormatException. Values other than 1 to 4 leave the colors unchanged.
    */
   private void setBackground(ViewHolder1 holder1)
   {

	   switch(Integer.parseInt(mActivity.keytype))
	   {
	    case 1:
	       holder1.layout1.setBackgroundColor(mActivity.getResources().getColor(R.color.pingjia));
           holder1.textview1.setTextColor(mActivity.getResources().getColor(R.color.meihong));
           holder1.textview2.setTextColor(mActivity.getResources().getColor(R.color.meihong));
           holder1.layout2.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
		   holder1.textview3.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
		   holder1.textview4.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
           holder1.layout3.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
           holder1.textview5.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
           holder1.textview6.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
           holder1.layout4.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
           holder1.textview7.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
           holder1.textview8.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
		break;
	    case 2:
	       holder1.layout1.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
           holder1.textview1.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
           holder1.textview2.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
           holder1.layout2.setBackgroundColor(mActivity.getResources().getColor(R.color.pingjia));
		   holder1.textview3.setTextColor(mActivity.getResources().getColor(R.color.meihong));
		   holder1.textview4.setTextColor(mActivity.getResources().getColor(R.color.meihong));
           holder1.layout3.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
           holder1.textview5.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
           holder1.textview6.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
           holder1.layout4.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
           holder1.textview7.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
           holder1.textview8.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
		break;
	    case 3:
	       holder1.layout1.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
           holder1.textview1.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
           holder1.textview2.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
           holder1.layout2.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
		   holder1.textview3.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
		   holder1.textview4.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
           holder1.layout3.setBackgroundColor(mActivity.getResources().getColor(R.color.pingjia));
           holder1.textview5.setTextColor(mActivity.getResources().getColor(R.color.meihong));
           holder1.textview6.setTextColor(mActivity.getResources().getColor(R.color.meihong));
           holder1.layout4.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
           holder1.textview7.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
           holder1.textview8.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
		break;
	    case 4:
	       holder1.layout1.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
           holder1.textview1.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
           holder1.textview2.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
           holder1.layout2.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
		   holder1.textview3.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
		   holder1.textview4.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
           holder1.layout3.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
           holder1.textview5.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
           holder1.textview6.setTextColor(mActivity.getResources().getColor(R.color.qianhui));
           holder1.layout4.setBackgroundColor(mActivity.getResources().getColor(R.color.pingjia));
           holder1.textview7.setTextColor(mActivity.getResources().getColor(R.color.meihong));
           holder1.textview8.setTextColor(mActivity.getResources().getColor(R.color.meihong));
		break;		
	   }
	   
   }
   
   
	/**
	 * Fills one review row. client_infor needs at least 6 fields here: 2 is the nickname, 4 and 5
	 * joined by one space form the second line, and 0 is the client_id on click.
	 */
	private void setData2(ViewHolder2 holder2,int position,ServiceJiLuInfo infor)
	{
		try {
			URL url=new URL(infor.getAvatar());
			mActivity.imageWorker.loadImage(new BaseImageTask(holder2.imageview,url,mContext,"1"));
		} catch (MalformedURLException e) {
			holder2.imageview.setImageBitmap(null);
		}

		holder2.nickname.setText(infor.getClient_infor().split(",")[2]);
		holder2.time.setText(BaseUtil.transTime(infor.getRegdate()));
		holder2.infor.setText(infor.getClient_infor().split(",")[4]+" "+infor.getClient_infor().split(",")[5]);	
		// A null reply text is replaced by a fixed placeholder.
		if(infor.getReplycontent()==null)
			holder2.content.setText("没有内容");
		else
		    holder2.content.setText(infor.getReplycontent());
		// replytype "1" to "5" each set the kind label, with "5" clearing it. Any other value
		// keeps whatever text the recycled row showed before.
		if("1".equals(infor.getReplytype()))
			holder2.kind.setText("待评");	
		if("2".equals(infor.getReplytype()))
			holder2.kind.setText("好评");	
		if("3".equals(infor.getReplytype()))
			holder2.kind.setText("中评");	
		if("4".equals(infor.getReplytype()))
			holder2.kind.setText("差评");
		if("5".equals(infor.getReplytype()))
			holder2.kind.setText("");
		// The item travels in the view's tag, so the listener reads the item last bound to this
		// row at click time.
		holder2.layout.setTag(R.id.button, infor);
		holder2.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			ServiceJiLuInfo infor=(ServiceJiLuInfo)v.getTag(R.id.button);
			Intent it=new Intent(mContext,MMotherHomePageActivity.class);
			it.putExtra("keytype", "1");
			it.putExtra("client_id", infor.getClient_infor().split(",")[0]);
			mContext.startActivity(it);
			}
		});
	}
	
	/**
	 * Looks up each header widget once per inflated view so later binds reuse the references.
	 */
	private void findView0(View view, ViewHolder0 holder0) {
		holder0.img_avatar = (ImageView) view.findViewById(R.id.e_avator);
		holder0.text_name = (TextView) view.findViewById(R.id.e_name);
        holder0.renzheng = (ImageView) view.findViewById(R.id.renzheng);		
        holder0.ic_24hdoctor = (ImageView) view.findViewById(R.id.ic_24h);  
		holder0.text_deptandlevel = (TextView) view.findViewById(R.id.e_deptandlevel);
		holder0.btn_guanzhu = (Button) view.findViewById(R.id.e_btn_guanzhu);
		holder0.text_hospital = (TextView) view.findViewById(R.id.e_hospital);
	}
	
	/**
	 * Pairs each tab's layout with its label and count views. The pairing must match setData1 and
	 * setBackground, which treat layout1 to layout4 as tabs "1" to "4".
	 */
	private void findView1(View view, ViewHolder1 holder1) {
		holder1.layout1 = view.findViewById(R.id.e_layout1);
		holder1.textview1 = (TextView) view.findViewById(R.id.pingjia);		
		holder1.textview2 = (TextView) view.findViewById(R.id.e_textview5);
		
		holder1.layout2 = view.findViewById(R.id.e_layout2);
		holder1.textview3 = (TextView) view.findViewById(R.id.guanzhu);
		holder1.textview4 = (TextView) view.findViewById(R.id.e_textview6);
		
		holder1.layout3 = view.findViewById(R.id.e_layout3);
		holder1.textview5 = (TextView) view.findViewById(R.id.fensi);
		holder1.textview6 = (TextView) view.findViewById(R.id.e_textview7);
		
		holder1.layout4 = view.findViewById(R.id.e_layout4);
		holder1.textview7 = (TextView) view.findViewById(R.id.fuwujilu);
		holder1.textview8 = (TextView) view.findViewById(R.id.e_textview8);
	}
	
	
	/**
	 * The ids resolve only within the inflated e_mmpingjia_layout, so the e_textview5 found here
	 * for kind is a different view from the tab row's e_textview5.
	 */
	private void findView2(View view, ViewHolder2 holder2) {
		holder2.layout = (RelativeLayout) view.findViewById(R.id.layout);
		holder2.imageview = (ImageView) view.findViewById(R.id.e_imageview);
		holder2.nickname = (TextView) view.findViewById(R.id.e_textview1);
		holder2.time = (TextView) view.findViewById(R.id.e_textview2);
		holder2.infor = (TextView) view.findViewById(R.id.e_textview3);
		holder2.content = (TextView) view.findViewById(R.id.e_textview4);
		holder2.kind = (TextView) view.findViewById(R.id.e_textview5);
	}
}
