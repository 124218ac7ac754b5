/*
 * Turns one user's profile and a list of health records into list rows. Row 0 shows the profile,
 * and each later row shows one record in a layout chosen by its record type. The constructor and
 * notifyDataSetChanged build a per-record flag that getView's helpers read to decide whether a row
 * shows its date header. Voice records get a streaming player on their play button, and the shared
 * fields media, flag and index hold which player was last adopted, whether it is playing and which
 * row was last clicked. Clicks on rows, pictures and avatars open the chat history, large picture
 * or doctor home page activities.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.ChatSiliaoRecordActivity;
import net.belrirel.R;
import net.belrirel.ShowLargePicActivity;
import net.belrirel.model.entity.HealthRecordInfo;
import net.belrirel.model.entity.User;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.util.StreamingMediaPlayer;

import xtom.frame.XtomActivity;
import xtom.frame.image.load.XtomImageTask;

public class HealthRecordAdapter extends BaseAdapter{
/**
 * View type codes returned by getItemViewType; 5 is used as well, for the case with no user, and
 * getViewTypeCount reports 8 so every code from 0 to 7 is in range.
 */
private static final int INFOR=0;
private static final int FIRST=1;
private static final int SECOND=2;
private static final int THIRD=3;
private static final int PHONE=7;
private static final int FORTH=4;
private static final int SIX=6;
private User userInfo;
private ArrayList<HealthRecordInfo> records;
// true for the first record of each day, so the date header is shown only once per day
private ArrayList<Boolean>booleanList;
/**
 * 0 while idle and 1 after a play click has started media; the play listener toggles it and
 * setData1 reads it to pick the button icon.
 */
private int flag=0;
/**
 * Player adopted by the last play click made while flag was 0; exposed through getMedia.
 */
private StreamingMediaPlayer media;
private boolean isPause=false;
/**
 * Position of the row whose play button was last clicked; setData1 compares it with the row being
 * bound.
 */
private int index;
public HealthRecordAdapter(Context mContext,
			ArrayList<HealthRecordInfo> records,User userInfo) {
		super(mContext);
		this.records=records;
		this.userInfo=userInfo;
		booleanList=new ArrayList<Boolean>();
		if (records!=null&&records.size()>0) {
			// Characters 8 to 9 of regdate are taken as the day in a yyyy-MM-dd HH:mm layout, so
			// each regdate must be at least 10 characters long.
			String day0=records.get(0).getRegdate().substring(8, 10);
			booleanList.add(0, true);
			// Each record is compared with the day of the last record that started a group, so
			// days 07, 07, 08 give true, false, true.
			for (int i = 1; i < records.size(); i++) {
				String dayi=records.get(i).getRegdate().substring(8, 10);
				if (day0.equals(dayi)) {
					booleanList.add(i, false);
				}else {
					day0=records.get(i).getRegdate().substring(8, 10);
					booleanList.add(i, true);
				}
			}
		}
	}


	public StreamingMediaPlayer getMedia() {
	return media;
}


	@Override
	public int getCount() {
		// With no user there is one row; with a user but no records there are two, the profile and
		// an empty-message row; otherwise the profile plus one row per record, so 3 records give
		// 4.
		int size=0;
		if (userInfo==null) {
			size=1;
		}else if (records==null||records.size()==0) {
			size=1+1;
		}else {
			size=1+records.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}
    

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		// Without a user every position maps to 5, which getView renders with getEmptyView.
		if(userInfo==null)
		return 5;
		if (position==0) {
			return INFOR;
		}
		// Type 4 here is the placeholder row telling the user there are no records yet.
		if ((records==null||records.size()==0)&&position==1) {
		return FORTH;
		}
		if(records!=null&&position>=1&&position<=records.size()){
			// Position 0 holds the profile, so the record for a row is at position-1. Record types
			// "1" to "5" map to FIRST, SECOND, THIRD, SIX and PHONE; any other value returns 0 and
			// the row is drawn as a profile row.
			if ("1".equals(records.get(position-1).getRecordtype())) {
				return FIRST;
			}else if ("2".equals(records.get(position-1).getRecordtype())) {
				return SECOND;
			}else if ("3".equals(records.get(position-1).getRecordtype())) {
				return THIRD;
			}else if ("4".equals(records.get(position-1).getRecordtype())) {
				return SIX;
			}else if ("5".equals(records.get(position-1).getRecordtype())) {
				return PHONE;
			}
			return 0;
		}
		
		return 0;
	}
	@Override
	public int getViewTypeCount() {
		return 8;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each branch reuses convertView only through its own holder tag key, which depends on the
		// list recycling a view only for rows of the same view type.
		final int type=getItemViewType(position);
		log_w("type-->"+type);	
		if (type==5) {
			return getEmptyView(parent);
		}
		if (type==FORTH) {
			// The placeholder is built fresh on every call and convertView is ignored.
			TextView textview=new TextView(mContext);
			textview.setText("暂时没有记录");
			textview.setGravity(android.view.Gravity.CENTER);
			textview.setTextColor(mContext.getResources().getColor(R.color.qianhui));
			convertView=textview;
		}
		if (type==INFOR) {
			ViewHolder1 holder1;
			if (convertView==null) {
				convertView=LayoutInflater.from(mContext).inflate(R.layout.m_healthrecordinfo1, null);
				holder1=new ViewHolder1();
				findView(holder1,convertView);
				convertView.setTag(R.id.TAG,holder1);
			}else {
				holder1=(ViewHolder1) convertView.getTag(R.id.TAG);
			}
			loadpic(holder1, userInfo);
			setData(holder1, userInfo);
		}
		if (type==FIRST) {
			// Type 1 rows are phone-consultation records with an audio player.
			ViewHolder2 holder2;
			if (convertView==null) {
				convertView=LayoutInflater.from(mContext).inflate(R.layout.m_healthrecordinfo2, null);
				holder2=new ViewHolder2();
				findView1(holder2,convertView);
				convertView.setTag(R.id.TAG,holder2);
			}else {
				holder2=(ViewHolder2) convertView.getTag(R.id.TAG);
			}
			HealthRecordInfo infor=records.get(position-1);
			setData1(holder2,infor,position);
			loadpic1(holder2,infor);
			setListener(holder2,infor,position);
		}
		//聊天医生的内容
		if (type==SECOND||type==SIX||type==PHONE) {
			// Types 2, 4 and 5 share one layout; setData3 chooses the service label from the type.
			ViewHolder4 holder4;
			if (convertView==null) {
				convertView=LayoutInflater.from(mContext).inflate(R.layout.m_healthrecordinfo4, null);
				holder4=new ViewHolder4();
				findView3(holder4, convertView);
				convertView.setTag(R.id.authorrule,holder4);
			}else {
				holder4=(ViewHolder4) convertView.getTag(R.id.authorrule);
			}
			HealthRecordInfo infor=records.get(position-1);
			// The click handler reads the record back from the row's tag, so a recycled row opens
			// the record it currently shows.
			convertView.setTag(R.id.chat_state,infor);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HealthRecordInfo infor=(HealthRecordInfo) v.getTag(R.id.chat_state);
					Intent intent=new Intent(mContext,ChatSiliaoRecordActivity.class);
					intent.putExtra("packdetail_id", infor.getId());
					intent.putExtra("nickname",infor.getNickname());
					intent.putExtra("avatar", infor.getAvatar());
					mContext.startActivity(intent);
					
				}
			});
			loadpic3(holder4,infor);
			setData3(holder4,infor,position,type);
			setListener(holder4,infor);
		}
		if (type==THIRD) {
			// Type 3 rows show a record picture with its text content.
			ViewHolder3 holder3;
			if (convertView==null) {
				convertView=LayoutInflater.from(mContext).inflate(R.layout.m_healthrecordinfo3, null);
				holder3=new ViewHolder3();
				findView2(holder3,convertView);
				convertView.setTag(R.id.authortype,holder3);
			}else {
				holder3=(ViewHolder3) convertView.getTag(R.id.authortype);
			}
			HealthRecordInfo infor=records.get(position-1);
			setData2(holder3,infor,position);
			loadpic2(holder3,infor);
			setListener(holder3,infor);
		}
		return convertView;
	}
private void setListener(ViewHolder3 holder3,HealthRecordInfo infor2) {
	// A click opens the picture viewer with a one-item list holding the record's large image URL,
	// starting at index 0.
	holder3.s_imageview.setTag(R.id.checkbox, infor2);
	holder3.s_imageview.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		HealthRecordInfo info=(HealthRecordInfo) v.getTag(R.id.checkbox);
		Intent intent=new Intent(mContext,ShowLargePicActivity.class);
		ArrayList<String> url=new ArrayList<String>();
		url.add(info.getImgurlbig());
		intent.putStringArrayListExtra("imagelist",url);
		intent.putExtra("position", 0);
		mContext.startActivity(intent);
		}
	});
}


private void setListener(ViewHolder4 holder4, HealthRecordInfo infor2) {
	// A click opens the doctor's home page for the record's doctor id, passing keytype "1".
	holder4.z_doctor_avatar.setTag(R.id.chat_state, infor2);
	holder4.z_doctor_avatar.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		HealthRecordInfo infor=(HealthRecordInfo) v.getTag(R.id.chat_state);	
		Intent intent = new Intent(mContext, MDoctorHomePageActivity.class);
		intent.putExtra("client_id", infor.getDoctor_id());
		intent.putExtra("keytype", "1");
		mContext.startActivity(intent);
		}
	});
}


private void setListener(ViewHolder2 holder2, final HealthRecordInfo infor2,final int position) {
		// The holder and the record are stored on the play button under separate tag keys so the
		// click handler can reach the row's current views and data.
		holder2.t_doctor_avatar.setTag(R.id.chat_input,infor2);
		holder2.t_doctor_avatar.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
			HealthRecordInfo infor=(HealthRecordInfo) v.getTag(R.id.chat_input);
			}
		});
		holder2.t_pause.setTag(R.id.progressbar,holder2);
		holder2.t_pause.setTag(R.id.contentview, infor2);	
		// Without a URL no player is built and no play listener is attached in this call.
		if (infor2.getImgurl()==null) {
			log_i("infor2 imageurl is null");
		}else {
			// If a player is already held in media, binding this row stops it and shows the play
			// icon on this row's button.
			if (media!=null) {
			try {
				media.stop();
				holder2.t_pause.setBackgroundResource(R.drawable.btn_play);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
			// The record's imgurl is used as the stream source; the player is given this row's
			// progress bar and button and is kept in the button's plain tag.
			StreamingMediaPlayer md=new StreamingMediaPlayer(infor2.getImgurl(), holder2.t_seekbar, holder2.t_pause);
			holder2.t_pause.setTag(md);
			holder2.t_pause.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(final View v) {
					log_i("onClickListener");
					final HealthRecordInfo infor=(HealthRecordInfo) v.getTag(R.id.contentview);					
					// A row's own player is adopted only while idle; when flag is 1, a click on
					// any row stops the player already held in media.
					if (flag==0) media=(StreamingMediaPlayer) v.getTag();
					index=position;
					final ViewHolder2 holder=(ViewHolder2) v.getTag(R.id.progressbar);
					
					switch (flag) {
					case 0:
						holder.t_pause.setBackgroundResource(R.drawable.btn_pause);
						flag=1;
						try {
							media.start();
							// The bar's maximum is the duration in seconds, or 10 when the
							// duration is missing; a non-numeric duration makes parseInt throw.
							if (infor.getDuration()==null) {
								holder.t_seekbar.setMax(10);
							}else {
								holder.t_seekbar.setMax(Integer.parseInt(infor.getDuration()));
							}
							
							// If the player reports that it is not running right after start, the
							// row goes back to the play icon and the idle state.
							if (!media.isRun) {
								holder.t_pause.setBackgroundResource(R.drawable.btn_play);
								flag=0;
								holder.t_seekbar.setProgress(0);
							}
							} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case 1:
						holder.t_pause.setBackgroundResource(R.drawable.btn_play);
						flag=0;
						index=position;
						if (!media.isRun) {
							holder.t_seekbar.setProgress(0);
							holder.t_pause.setBackgroundResource(R.drawable.btn_play);
						}
						try {
							media.stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Progress is reset after stopping so the bar shows no leftover position.
						holder.t_seekbar.setProgress(0);
						break;
					default:
						break;
					}
				}
			});
		}	
	}
private void findView3(ViewHolder4 holder, View convertView) {
	// Looks up the shared layout's views once per inflated row; the day suffix set here is set
	// again in setData3.
	holder.z_date=(TextView) convertView.findViewById(R.id.e_textview16);
	holder.z_day=(TextView) convertView.findViewById(R.id.e_textview17);
	holder.z_day.setText("日");
	holder.z_day1=(TextView) convertView.findViewById(R.id.e_textview18);
	holder.z_time=(TextView) convertView.findViewById(R.id.e_textview19);
	holder.z_doctor_avatar=(ImageView) convertView.findViewById(R.id.e_imageview1);
	holder.z_doctor_name=(TextView) convertView.findViewById(R.id.e_textview20);
	holder.z_service_kind=(TextView) convertView.findViewById(R.id.e_textview21);
}


private void setData3(ViewHolder4 holder2,final HealthRecordInfo infor,final int position,int type) {
	String time1=infor.getRegdate();
	// INVISIBLE rather than GONE keeps the header's space, so rows without a header stay aligned
	// with rows that have one.
	if (booleanList.get(position-1)) {
		holder2.z_date.setVisibility(View.VISIBLE);
		holder2.z_day.setVisibility(View.VISIBLE);
		holder2.z_day1.setVisibility(View.VISIBLE);
	}else {
		holder2.z_date.setVisibility(View.INVISIBLE);
		holder2.z_day.setVisibility(View.INVISIBLE);
		holder2.z_day1.setVisibility(View.INVISIBLE);
	}
	holder2.z_day.setText("日");
	// Regdate must have at least 16 characters: 8 to 10 is the day, 0 to 7 is year and month, and
	// 11 to 16 is the HH:mm time.
	holder2.z_date.setText(time1.substring(8, 10));
	holder2.z_day1.setText(time1.substring(0, 7));
	holder2.z_time.setText(time1.substring(11, 16));
	holder2.z_doctor_name.setText(infor.getNickname());
	if (type==SECOND) {
		holder2.z_service_kind.setText("图文咨询");
	}else if (type==SIX) {
		holder2.z_service_kind.setText("24小时咨询服务");
	}else if (type==PHONE) {
		holder2.z_service_kind.setText("私人医生服务");
	}
}

private void loadpic3(ViewHolder4 holder4,
		HealthRecordInfo infor2) {
	// An avatar that cannot be parsed as a URL shows the placeholder image instead. mContext must
	// be an XtomActivity for the image worker cast to succeed.
	URL url;
	try {
		url = new URL(infor2.getAvatar());
		((XtomActivity)mContext).imageWorker.loadImage(new BaseImageTask(holder4.z_doctor_avatar, url, mContext));
	} catch (MalformedURLException e) {
		holder4.z_doctor_avatar.setBackgroundResource(R.drawable.img_wu);
	}
}
	/**
	 * Binds a picture row: the same date-header rule and regdate slicing as setData3, plus the
	 * record's text content.
	 */
	private void setData2(ViewHolder3 holder3, HealthRecordInfo infor, int position) {
		String time=infor.getRegdate();
		if (booleanList.get(position-1)) {
			holder3.s_date.setVisibility(View.VISIBLE);
			holder3.s_day.setVisibility(View.VISIBLE);
			holder3.s_day1.setVisibility(View.VISIBLE);
		}else {
			holder3.s_date.setVisibility(View.INVISIBLE);
			holder3.s_day.setVisibility(View.INVISIBLE);
			holder3.s_day1.setVisibility(View.INVISIBLE);
		}
		holder3.s_time.setText(time.substring(11,16).toString());
		holder3.s_date.setText(time.substring(8,10));
		holder3.s_day.setText("日");
		holder3.s_day1.setText(time.substring(0,7));
		holder3.s_content.setText(infor.getContent());
	}


	/**
	 * The record picture is loaded with XtomImageTask, while the avatars in this adapter use
	 * BaseImageTask.
	 */
	private void loadpic2(ViewHolder3 holder3, HealthRecordInfo infor) {
		URL url;
		try {
			url = new URL(infor.getImgurl());
			((XtomActivity)mContext).imageWorker.loadImage(new XtomImageTask(holder3.s_imageview, url, mContext));
		} catch (MalformedURLException e) {
			holder3.s_imageview.setBackgroundResource(R.drawable.img_wu);
		}
	}


	private void findView2(ViewHolder3 holder, View convertView) {
		// Caches the picture-row views in the holder so getView does not search the layout again
		// when a row is recycled.
		holder.s_date=(TextView) convertView.findViewById(R.id.e_textview11);
		holder.s_day=(TextView) convertView.findViewById(R.id.e_textview12);
		holder.s_day1=(TextView) convertView.findViewById(R.id.e_textview13);
		holder.s_time=(TextView) convertView.findViewById(R.id.e_textview20);
		holder.s_imageview=(ImageView) convertView.findViewById(R.id.e_imageview1);
		holder.s_content=(TextView) convertView.findViewById(R.id.e_textview15);
	}

	private void findView1(ViewHolder2 holder, View convertView) {
		// Caches the phone-row views, including the progress bar and the play button that the
		// player and listener use.
		holder.t_date=(TextView) convertView.findViewById(R.id.e_textview4);
		holder.t_day=(TextView) convertView.findViewById(R.id.e_textview5);
		holder.t_day1=(TextView) convertView.findViewById(R.id.e_textview6);
		holder.t_time=(TextView) convertView.findViewById(R.id.e_textview7);
		holder.t_seekbar=(ProgressBar) convertView.findViewById(R.id.progressbar);
		holder.t_doctor_avatar=(ImageView) convertView.findViewById(R.id.e_imageview0);
		holder.t_doctor_name=(TextView) convertView.findViewById(R.id.e_textview8);
		holder.t_service_kind=(TextView) convertView.findViewById(R.id.e_textview9);
		holder.t_total_time=(TextView) convertView.findViewById(R.id.e_textview10);
		holder.t_pause=(Button) convertView.findViewById(R.id.button);
	}
private final Handler handler=new Handler(){
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	};
};
	private void setData1(ViewHolder2 holder2, HealthRecordInfo infor, int position) {
	String time=infor.getRegdate();
	// Binds a phone row: time, date header, doctor name, a fixed service label, the formatted
	// duration and the play button state.
	holder2.t_time.setText(time.substring(11,16));
	if (booleanList.get(position-1)) {
		holder2.t_date.setVisibility(View.VISIBLE);
		holder2.t_day.setVisibility(View.VISIBLE);
		holder2.t_day1.setVisibility(View.VISIBLE);
	}else {
		holder2.t_date.setVisibility(View.INVISIBLE);
		holder2.t_day.setVisibility(View.INVISIBLE);
		holder2.t_day1.setVisibility(View.INVISIBLE);
	}
	holder2.t_date.setText(time.substring(8,10));
	holder2.t_day.setText("日");
	holder2.t_day1.setText(time.substring(0,7));
	if (infor.getNickname().length()>5) {
		holder2.t_doctor_name.setText(infor.getNickname().substring(0, 4));
	}else {
		holder2.t_doctor_name.setText(infor.getNickname());
	}
	holder2.t_service_kind.setText("电话咨询");
	String total_time=infor.getDuration()==null?"0":infor.getDuration();
		// Duration is in seconds, a null value counts as 0, and a non-numeric value throws. For
		// example, 125 gives min=2 and second=5, shown as "02:05".
		int duration=Integer.parseInt(total_time);
		int min=duration/60;
		int second=duration%60;
		// Each branch pads minutes and seconds to two digits; the first branch appends the raw
		// duration text, so 7 gives "00:07".
		if (min==0&&second<10) {
			holder2.t_total_time.setText("00:0"+total_time);
		}else if (min==0&&second>=10) {
			holder2.t_total_time.setText("00:"+second);
		}else if (min<10&&second<10) {
			holder2.t_total_time.setText("0"+min+":0"+second);
		}else if (min<10&&second>=10) {
			holder2.t_total_time.setText("0"+min+":"+second);
		}else if (min>=10&&second<10) {
			holder2.t_total_time.setText(min+":0"+second);
		}else if (min>=10&&second>=10) {
			holder2.t_total_time.setText(min+":"+second);
		}
		// Only the row that was last clicked can show the pause icon, and only while flag is 1;
		// every other row shows play.
		if (index==position) {
			if (flag==0) {
				holder2.t_pause.setBackgroundResource(R.drawable.btn_play);
			}else {
				holder2.t_pause.setBackgroundResource(R.drawable.btn_pause);
			}			
		}else {
			holder2.t_pause.setBackgroundResource(R.drawable.btn_play);
		}
		// The bar's range is the duration in seconds and its progress starts at 0 on every bind.
		holder2.t_seekbar.setMax(duration);
		holder2.t_seekbar.incrementProgressBy(1);
		holder2.t_seekbar.setProgress(0);
}


	private void loadpic1(ViewHolder2 holder2,
			HealthRecordInfo infor2) {
		URL url;
		try {
			url = new URL(infor2.getAvatar());
			((XtomActivity)mContext).imageWorker.loadImage(new BaseImageTask(holder2.t_doctor_avatar, url, mContext));
		} catch (MalformedURLException e) {
			holder2.t_doctor_avatar.setBackgroundResource(R.drawable.img_wu);
		}
	}


	private void findView(ViewHolder1 holder1, View convertView) {
		holder1.m_avatar=(ImageView) convertView.findViewById(R.id.imageview);
		holder1.m_nickname=(TextView) convertView.findViewById(R.id.e_textview1);
		holder1.m_ageandsection=(TextView) convertView.findViewById(R.id.e_textview2);
		holder1.m_district=(TextView) convertView.findViewById(R.id.e_textview3);
		holder1.m_guanzhu=(Button) convertView.findViewById(R.id.button);
	}


	/**
	 * Loads the profile avatar, falling back to the placeholder image when the URL cannot be
	 * parsed.
	 */
	private void loadpic(ViewHolder1 holder1,User userInfo) {
		URL url;
		try {
			url = new URL(userInfo.getAvatar());
			((XtomActivity)mContext).imageWorker.loadImage(new BaseImageTask(holder1.m_avatar,url,mContext));
		} catch (MalformedURLException e) {
			holder1.m_avatar.setBackgroundResource(R.drawable.img_wu);
		}
	}


	/**
	 * The age is followed by a suffix and the section name. Commas are removed from the district,
	 * so "A,B" shows as "AB", and the view is set only when a comma is present. The follow button
	 * is always hidden.
	 */
	private void setData(ViewHolder1 holder1, User userInfo) {
		holder1.m_nickname.setText(userInfo.getNickname());
		holder1.m_ageandsection.setText(userInfo.getAge()+"岁 "+userInfo.getSectionname());
		if (userInfo.getDistrict_name().contains(",")) {
			String district=userInfo.getDistrict_name().replace(",", "");
			holder1.m_district.setText(district);
		}
		holder1.m_guanzhu.setVisibility(View.INVISIBLE);
	}


	/**
	 * Views of the profile row.
	 */
	private static class ViewHolder1{
		ImageView m_avatar;
		TextView m_nickname;
		TextView m_ageandsection;
		TextView m_district;
		Button m_guanzhu;
	}
	/**
	 * Views of a phone-consultation row, including its play button and progress bar.
	 */
	private static class ViewHolder2{
		TextView t_date;
		TextView t_day;
		TextView t_day1;
		TextView t_time;
		TextView t_doctor_name;
		TextView t_service_kind;
		TextView t_total_time;
		ImageView t_doctor_avatar;
		Button t_pause;
		ProgressBar t_seekbar;
	}
	/**
	 * Views of a picture row.
	 */
	private static class ViewHolder3{
		TextView s_date;
		TextView s_day;
		TextView s_day1;
		TextView s_time;
		ImageView s_imageview;
		TextView s_content;
	}
	/**
	 * Views of the shared row used by record types 2, 4 and 5.
	 */
	private static class ViewHolder4{
		TextView z_date;
		TextView z_day;
		TextView z_day1;
		TextView z_time;
		ImageView z_doctor_avatar;
		TextView z_doctor_name;
		TextView z_service_kind;
	}
	@Override
	public void notifyDataSetChanged() {
		// The header flags are rebuilt before the list redraws, because getView indexes
		// booleanList by position-1 and a grown record list would otherwise read past its end.
		// With null or empty records the previous flags are kept.
		if (records!=null&&records.size()!=0) {
			booleanList=new ArrayList<Boolean>();
			String day0=records.get(0).getRegdate().substring(8, 10);
			booleanList.add(0, true);
			for (int i = 1; i < records.size(); i++) {
				String dayi=records.get(i).getRegdate().substring(8, 10);
				if (day0.equals(dayi)) {
					booleanList.add(i, false);
				}else {
					day0=records.get(i).getRegdate().substring(8, 10);
					booleanList.add(i, true);
				}
			}
		}
		super.notifyDataSetChanged();
	}
}
