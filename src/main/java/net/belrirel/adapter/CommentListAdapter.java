/*
 * Feeds a list screen in which row 0 shows the first floor of a thread and each later row shows
 * one reply as a single styled, clickable line of text. getView picks one of three row types from
 * whether the floor data is present and whether replies exist, inflates or reuses a row, and then
 * fills it through setTopData or setMiddleData. Both fillers write straight into the host
 * SendCommentActivity's reply panel fields (layout_send, btn_close, mEditText, parentid,
 * reply_id), so tapping a floor or a reply sets what the next sent comment answers.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.DoctorHomePage_24hActivity;
import net.belrirel.R;
import net.belrirel.SendCommentActivity;
import net.belrirel.model.entity.FloorDetailInfor;
import net.belrirel.model.entity.ReplyFloorListInfor;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.util.BaseUtil;

public class CommentListAdapter extends BaseAdapter{
	private FloorDetailInfor infor;		/**首楼回复的信息**/
	private ArrayList<ReplyFloorListInfor> replys;		/**回复的楼层数据**/
	/**
	 * Cast from the constructor's context, so the adapter can only be built with a
	 * SendCommentActivity; any other context throws ClassCastException.
	 */
	private SendCommentActivity mActivity;
	/**
	 * Client id compared against each poster's id to decide whether the "楼主" label is shown.
	 */
	private String id;
	/**
	 * Overwritten on every reply-row bind, so it always holds the most recently bound reply rather
	 * than any particular row's.
	 */
	private ReplyFloorListInfor infor_list;
	
	public CommentListAdapter(Context mContext, FloorDetailInfor infor,ArrayList<ReplyFloorListInfor> replys,String id) {
		super(mContext);
		this.infor = infor;
		this.replys = replys;
		this.mActivity = (SendCommentActivity) mContext;
		this.id = id;
	}

	@Override
	public int getCount() {    
		// Row 0 is reserved for the first floor, so two replies give three rows; with no replies a
		// single row is still returned.
		return replys.size() == 0 ? 1 : replys.size() + 1;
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
	public int getViewTypeCount(){
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		// Without floor data every row becomes the empty placeholder (type 2), whatever the reply
		// count.
		if(infor == null) type = 2;
		else	type = (replys.size() != 0 && position != 0) ? 1 : 0;
		return type;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		int type = getItemViewType(position);
		// The placeholder is built fresh each time and the recycled view is ignored for this type.
		if(type == 2) view = getEmptyView(null);
		else {
		view = convertView;
		// The ListView hands back only views of the same type (three types are declared), so a
		// reused view already carries the matching holder.
		if(view == null) view = getView(type);
		switch (type) {
		case 0: {
			// Holders are stored under type-specific tag keys, which must match the keys used when
			// the view is inflated in getView(int).
			TopViewHolder holder = (TopViewHolder) view.getTag(R.id.button);
			setTopData(holder, view);
			break;}
		case 1: {
			MiddleViewHolder holder = (MiddleViewHolder) view.getTag(R.id.button_exit);
			setMiddleData(holder, view, position);
			break;}
		}
		}
		return view;
	}
	
	private void setMiddleData(MiddleViewHolder holder, View view, int position){
		// Position 1 maps to replys[0], because row 0 is the first floor.
		infor_list = replys.get(position - 1);
		// the click handlers must use this row's reply, not the last bound one
		final ReplyFloorListInfor reply = infor_list;
		final String nickname = infor_list.getNickname();
		String client_id = infor_list.getClient_id();
		String louzhu = "";
		if(client_id.equals(id)){
			louzhu = "楼主 ";
		}
		final String content = infor_list.getContent();	
		final String time = BaseUtil.transTime(infor_list.getRegdate());
		// Span offsets below are computed from this layout, e.g. nickname "Ann", no label, content
		// "hi" gives "Ann   : hi  " + time with content at indices 8-9.
		SpannableString str = new SpannableString(nickname + " " + louzhu + "  : " + content + "  " + time);
		str.setSpan(new ClickableSpan() {	/**昵称**/
			@Override
			public void onClick(View widget) {
				Intent it;
				if("1".equals(reply.getClienttype())){
					it = new Intent(mContext, MMotherHomePageActivity.class);
				}else if("2".equals(reply.getClient_id())){
					it = new Intent(mContext, DoctorHomePage_24hActivity.class);
				}else{
					it = new Intent(mContext, MDoctorHomePageActivity.class);
				}
				it.putExtra("client_id", reply.getClient_id());
				it.putExtra("keytype", "1");
				mContext.startActivity(it);
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		}, 0, nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(!isNull(louzhu)){
			// With the label "楼主 " (3 chars) and nickname "Ann", the background covers indices 3-7
			// and the white text 3-6, spanning the spaces around the label.
			str.setSpan(new BackgroundColorSpan(0xFFF55794), nickname.length(), nickname.length() + louzhu.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
			str.setSpan(new ForegroundColorSpan(Color.WHITE), nickname.length(), nickname.length() + louzhu.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// In the unlabelled "Ann" / "hi" example this colours indices 4-9, i.e. "  : hi".
		str.setSpan(new ForegroundColorSpan(0xff434343), nickname.length() + louzhu.length() + 1, nickname.length() + louzhu.length() + content.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Greys the time plus the single space in front of it.
		str.setSpan(new ForegroundColorSpan(0xff898989), str.length() - time.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new ClickableSpan() {	/**文字点击**/
			@Override
			public void onClick(View widget) {
				mActivity.layout_send.setVisibility(View.VISIBLE);
				mActivity.btn_close.setVisibility(View.GONE);
				mActivity.mEditText.setText("回复 " + nickname +":");
				mActivity.parentid = reply.getClient_id();
				mActivity.reply_id = reply.getId();				
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		}, nickname.length() + louzhu.length() + 2, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		holder.textview.setText(str);
		// Without LinkMovementMethod the ClickableSpans would not receive taps.
		holder.textview.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private void setTopData(TopViewHolder holder, View view){
		try {
			URL url = new URL(infor.getAvatar());
			// The image is loaded through the activity's shared image worker; a malformed avatar
			// URL clears the image instead.
			mActivity.imageWorker.loadImage(new BaseImageTask(holder.authorImg,url,mActivity,"0"));
		} catch (MalformedURLException e) {
			holder.authorImg.setImageBitmap(null);
		}
		// The click listener reads the floor back from this tag rather than capturing it.
		holder.mView.setTag(R.id.TAG, infor);
		holder.mView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FloorDetailInfor mReply = (FloorDetailInfor) v.getTag(R.id.TAG);
				if (mReply.getClient_infor() == null)
					return;
				Intent it;
				// client_infor is comma-separated: field 0 is the client id, field 1 the type
				// code, field 2 the name, fields 4 and 5 the detail text; fewer fields make these
				// indexes throw.
				if("1".equals(mReply.getClient_infor().split(",")[1])){
					it = new Intent(mContext, MMotherHomePageActivity.class);
				}else if("1".equals(mReply.getClient_infor().split(",")[0])){
					it = new Intent(mContext, DoctorHomePage_24hActivity.class);
				}else{
					it = new Intent(mContext, MDoctorHomePageActivity.class);
				}
				it.putExtra("client_id", mReply.getClient_infor().split(",")[0]);
				it.putExtra("keytype", "1");
				mContext.startActivity(it);
			}
		});
		if (infor.getClient_infor() != null) {
			holder.name.setText(infor.getClient_infor().split(",")[2]);
			if("1".equals(infor.getClient_infor().split(",")[1])){
				holder.plus.setVisibility(View.GONE);
				holder.renzheng.setVisibility(View.GONE);
				holder.ic_24hdoctor.setVisibility(View.GONE);
			}
			if("2".equals(infor.getClient_infor().split(",")[1])){
				holder.plus.setVisibility(View.VISIBLE);
				holder.renzheng.setVisibility(View.GONE);
				holder.ic_24hdoctor.setVisibility(View.GONE);
			}
			if(infor.getClient_infor().split(",")[0].equals(id)){
				holder.louzhu.setVisibility(View.VISIBLE);
			}else{
				holder.louzhu.setVisibility(View.GONE);
			}
		}
		if (infor.getClient_infor() == null) {
			// A floor without client_infor is logged as system-published and its detail line is
			// left unchanged.
			log_i("系统发布数据");
		} else {
			String[] arr = infor.getClient_infor().split(",");
			holder.infor.setText(arr[4] + " " + arr[5]);
		}			
		holder.lounum.setText(infor.getFloor_new() + "楼");
		// Only forbidflag "0" shows the content; any other value, including null, shows the
		// deletion notice.
		if ("0".equals(infor.getForbidflag())) {
			holder.reply_content.setText(infor.getContent());
		} else {
			holder.reply_content.setText("*此条信息已被管理员删除!");
		}
		holder.reply_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.layout_send.setVisibility(View.VISIBLE);
				mActivity.btn_close.setVisibility(View.GONE);
				// Clearing the text marks the reply as aimed at the first floor itself; reply_id
				// is always set, parentid only when client_infor is present.
				mActivity.mEditText.setText("");
				if (infor.getClient_infor() != null)
					mActivity.parentid = infor.getClient_infor().split(",")[0];
				mActivity.reply_id = infor.getId();				
			}
		});
	}
	
	private View getView(int type){
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View mView = null;
		switch (type) {
		case 0:{
			mView = mInflater.inflate(R.layout.listitem_commentlist_top, null);
			TopViewHolder holder = new TopViewHolder();
			findTopView(mView, holder);
			mView.setTag(R.id.button, holder);
			break;}
		case 1:{
			mView = mInflater.inflate(R.layout.listitem_commentlist_middle, null);
			MiddleViewHolder holder = new MiddleViewHolder();
			holder.textview = (TextView) mView.findViewById(R.id.textview);
			mView.setTag(R.id.button_exit, holder);
			break;}
		}
		return mView;
	}
	
	private void findTopView(View view, TopViewHolder holder){
		holder.authorImg = (ImageView) view.findViewById(R.id.imageview);
		holder.mView = view.findViewById(R.id.m_temp_0);
		holder.name = (TextView) view.findViewById(R.id.m_textview_0);
		holder.plus = (ImageView) view.findViewById(R.id.m_imageview_0);
		holder.renzheng = (ImageView) view.findViewById(R.id.renzheng);
		holder.ic_24hdoctor = (ImageView) view.findViewById(R.id.ic_24hdoctor);
		holder.louzhu = (TextView) view.findViewById(R.id.m_textview_2);
		holder.infor = (TextView) view.findViewById(R.id.m_textview_3);
		holder.lounum = (TextView) view.findViewById(R.id.m_textview_4);
		holder.reply_content = (TextView) view.findViewById(R.id.m_textview_5);
	}
	
	private static class TopViewHolder {
		ImageView authorImg;
		TextView name;
		TextView louzhu;
		ImageView plus;
		ImageView renzheng;
		ImageView ic_24hdoctor;
		TextView infor;	
		TextView lounum;
		TextView reply_content;
		View mView;
	}
	private static class MiddleViewHolder{
		TextView textview;
	}
}
