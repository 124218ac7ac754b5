/*
 * Feeds a list of MTotalDynamic entries, turning each into one of six row layouts that
 * getItemViewType picks from its typeid, its keytype and whether it has an image. An empty list
 * shows a single empty row instead. getView builds a row through get() only when no recycled view
 * is passed, then hands it to the matching setData method. That method fills the text, queues the
 * picture on the list view through a loadPic method, and sets a click that marks the row read and
 * opens a detail screen. The flags and times lists are read at the same position as the entries,
 * and the expert header keeps its views in adapter fields instead of a tagged holder.
 */
package net.belrirel.mother.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.belrirel.BaseImageTask;
import net.belrirel.BlogInfoActivity;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.model.entity.User;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.fragment.MTotalContentFragment;
import net.belrirel.mother.model.entity.MTotalDynamic;

import org.belnotec.support.v4.widget.HListView;

import xtom.frame.XtomFragment;
import xtom.frame.view.XtomListView;

/**
 * 妈妈圈动态适配器
 */
public class MDynamicAdapter extends BaseAdapter {

	/**
	 * The hosting fragment, cast in the constructor, so a fragment of any other class fails there
	 * with ClassCastException. Its refresh_time1 is the reference time in load mode, and it is
	 * handed to the header's HorizontalListViewAdapter.
	 */
	private MTotalContentFragment fragment;
	/**
	 * Receives each picture task through addTask, keyed by row position, and is passed into every
	 * BaseImageTask.
	 */
	private XtomListView listView;
	/**
	 * The entries shown, shared with the caller by reference; null or empty makes the adapter show
	 * one empty row.
	 */
	private ArrayList<MTotalDynamic> totalDynamics;
	private int flag;
	/**
	 * These holder fields are scratch: get() and getView() overwrite them on each inflate or bind,
	 * and the row's own holder always comes from its R.id.TAG tag, so no bind should rely on them
	 * keeping a value.
	 */
	ViewHolderNote noteHolder=null;
	ViewHolderNoteNoImg noteNoImg=null;
	ViewHolderDoctor doctorHolder=null;
	ViewHolderNotice noticeHolder=null;
	ViewHolderNoticeNoImg noticeHolderNoImg=null;
	/**
	 * Set only when the expert header is inflated in get(); getView's header case reuses
	 * tv_expert_num and hListViewAdapter, so it works only after get() has built a header.
	 */
	HListView hListView;
	HorizontalListViewAdapter hListViewAdapter;
	/**
	 * Doctors for the header's horizontal list; the constructor replaces this initial empty list
	 * with the caller's.
	 */
	private ArrayList<User> users=new ArrayList<User>();
	/**
	 * Text written into the header's count label, passed to setText as it stands.
	 */
	private String zxysCount;
	/**
	 * Timestamp strings in yyyy-MM-dd HH:mm:ss, read at each row's position to build its relative
	 * time label, so it needs an entry for every row position when flag1 is refresh or load.
	 */
	private ArrayList<String> times ;
	/**
	 * Selects the time base: refresh measures against the device clock and load against the
	 * fragment's refresh_time1, while any other value leaves the time at 0.
	 */
	private String flag1="";
	/**
	 * Per-row read marks read at the row's position: 0 draws the title black and any other value
	 * grays it, and a click stores 1. The list must be at least as long as totalDynamics.
	 */
	private ArrayList<Integer> flags;
	private TextView tv_expert_num;
	
	public String getFlag1() {
		return flag1;
	}

	/**
	 * Changes the time base only for rows bound afterwards; rows already on screen keep their
	 * label until they are rebound.
	 */
	public void setFlag1(String flag1) {
		this.flag1 = flag1;
	}

	public ArrayList<User> getUsers() {
		return users;
	}

	public String getZxysCount() {
		return zxysCount;
	}

	public void setZxysCount(String zxysCount) {
		this.zxysCount = zxysCount;
	}

	public ArrayList<String> getTimes() {
		return times;
	}

	public void setTimes(ArrayList<String> times) {
		this.times = times;
	}

	public void setUsers(ArrayList<User> users) {
		this.users = users;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * Stores every list argument by reference, so the caller's later changes and the click
	 * handlers' writes to flags are shared both ways.
	 */
	public MDynamicAdapter(XtomFragment mFragment, ArrayList<Integer> flags, ArrayList<MTotalDynamic> totalDynamics, XtomListView listView, 
			ArrayList<String> times, int flag, ArrayList<User> users,String zxysCount, String flag1) {
		super(mFragment);
		this.fragment = (MTotalContentFragment) mFragment;
		this.listView = listView;
		this.totalDynamics = totalDynamics;
		this.flag=flag;
		this.users=users;
		this.zxysCount=zxysCount;
		this.times=times;
		this.flag1=flag1;
		this.flags=flags;
	}

	@Override
	public int getCount() {
		// An empty or null list still reports one row so the empty view can be shown; getView and
		// getItemViewType check isEmpty to tell that row apart.
		int count = totalDynamics == null ? 0 : totalDynamics.size();
		return count == 0 ? 1 : count;
	}

	@Override
	public boolean isEmpty() {
		// Counts real entries only, unlike getCount, which never returns less than 1.
		int count = totalDynamics == null ? 0 : totalDynamics.size();
		return count == 0;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; rows are bound straight from totalDynamics by position.
		return null;
	}

	@Override
	public int getViewTypeCount() {

		// Covers the view types 0 to 5 returned by getItemViewType, so the list recycles a row
		// only into a row of the same layout.
		return 6;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The view type comes from typeid, and for posts also from whether img is empty and
		// whether keytype is "0". 5 is the expert header (3), 3 is a doctor (1), and any other
		// typeid falls back to the post-with-image layout (0). Every value returned here must stay
		// below getViewTypeCount() and match a case in get() and getView(). The empty row is of no
		// type, so the list never hands it back as a post row.
		if(isEmpty()){
			return IGNORE_ITEM_VIEW_TYPE;
		}else if("5".equals(totalDynamics.get(position).getTypeid())){
			return 3;//专家
		}else if("2".equals(totalDynamics.get(position).getTypeid())){
			// getImg must not be null here, since its length decides between the image and
			// no-image layouts.
			if(totalDynamics.get(position).getImg().length()!=0){
				//有图片的贴子
				if("0".equals(totalDynamics.get(position).getKeytype())){
					return 4;//公告
				}else{
					return 0;//普通贴子
				}
			}else{
				//没有图片的贴子
				if("0".equals(totalDynamics.get(position).getKeytype())){
					return 5;//公告
				}else{
					return 2;//普通贴子
				}
			}
		}else if("3".equals(totalDynamics.get(position).getTypeid())){
			return 1;//医生
		}else{
			return 0;
		}
	}

	/**
	 * Returns the whole minutes from time to the fragment's refresh_time1, both parsed as
	 * yyyy-MM-dd HH:mm:ss; if either fails to parse, it returns 0.
	 */
	private int getCurrenTime(String time) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date beginDate = null;
		Date endDate = null;
		
		long mm = 0;
		try {
			beginDate = df.parse(time);
			endDate = df.parse(fragment.refresh_time1);
			long diff = endDate.getTime() - beginDate.getTime();
			long nm = 1000 * 60;
			// Integer division drops the remainder: times 150 seconds apart give 150000 / 60000 =
			// 2, and 45 seconds gives 0, which the label code shows as one minute.
			mm= diff / nm;
		} catch (ParseException e) {
			e.printStackTrace();
		}
	
		// A negative difference, when time lies after the reference, stays negative and falls into
		// the under-one-minute label.
		return (int)mm;
		
	}
	
	/**
	 * Counts minutes the same way as getCurrenTime but against the current device clock; an
	 * unparseable time gives 0.
	 */
	private int getRefreshTime(String time){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date beginDate = null;
		Date endDate = null;
		
		long mm = 0;
		try {
			beginDate = df.parse(time);
			endDate = new Date(System.currentTimeMillis());
			long diff = endDate.getTime() - beginDate.getTime();
			long nm = 1000 * 60;
			mm= diff / nm;
		} catch (ParseException e) {
			e.printStackTrace();
		}
	
		return (int)mm;
		
	}
	

	@Override
	public long getItemId(int position) {
		// Uses the position itself as the id.
		return position;
	}

	/**
	 * An empty list yields the base class's empty view for its single row. Otherwise a missing
	 * convertView is built by get() for this row's type, and a recycled one has the same type
	 * thanks to getItemViewType, so the holder cast from its tag matches.
	 */
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if (isEmpty())
			v = getEmptyView(parent);
		else {
			int type=getItemViewType(position);
			MTotalDynamic totalDynamic = totalDynamics.get(position);
			if(convertView==null)
				convertView = get(type,totalDynamic);
			switch (type) {
			case 0:
				// get() stored the holder under R.id.TAG, so a recycled row skips the findViewById
				// lookups.
				noteHolder = (ViewHolderNote) convertView.getTag(R.id.TAG);
				setDataNote(convertView, noteHolder, totalDynamic, position);
				break;
			case 1:
				doctorHolder = (ViewHolderDoctor) convertView.getTag(R.id.TAG);
				setDataDoctor(convertView, doctorHolder, totalDynamic, position);
				break;
			case 2:
				noteNoImg = (ViewHolderNoteNoImg) convertView.getTag(R.id.TAG);
				setDataNoteNoImg(convertView, noteNoImg, totalDynamic, position);
				break;
			// The online count and doctors may arrive after the header is built.
			case 3:
				tv_expert_num.setText(zxysCount);
				hListViewAdapter.notifyDataSetChanged();
				break;
			case 4:
				noticeHolder=(ViewHolderNotice) convertView.getTag(R.id.TAG);
				setDataNoice(convertView, noticeHolder, totalDynamic, position);
				break;
			case 5:
				noticeHolderNoImg=(ViewHolderNoticeNoImg) convertView.getTag(R.id.TAG);
				setDataNoticeNoImg(convertView, noticeHolderNoImg, totalDynamic, position);
				break;
			default:
				break;
			}
			v = convertView;
		}

		return v;
	}
	
	/**
	 * Inflates the layout for one view type, finds its child views once into a new holder and tags
	 * the view with that holder. The header type instead saves its views in adapter fields and
	 * gets no tag.
	 */
	private View get(int type,MTotalDynamic totalDynamic){
		View view=null;
		switch (type) {
		case 0:
			// Inflated without a parent, so the list view attaches it and supplies its layout
			// parameters.
			view=LayoutInflater.from(mContext).inflate(R.layout.m_note_item,null);
			noteHolder=new ViewHolderNote();
			findViewNote(noteHolder,view);
			view.setTag(R.id.TAG, noteHolder);
			break;
		case 1:
			view=LayoutInflater.from(mContext).inflate(R.layout.m_doctor_item,null);
			doctorHolder=new ViewHolderDoctor();
			findViewDoctor(doctorHolder, view);
			view.setTag(R.id.TAG, doctorHolder);
			break;
		case 2:
			view=LayoutInflater.from(mContext).inflate(R.layout.m_note_item_noimage,null);
			noteNoImg=new ViewHolderNoteNoImg();
			findViewNoteNoImg(noteNoImg, view);
			view.setTag(R.id.TAG, noteNoImg);
			break;
		case 3:
			view=LayoutInflater.from(mContext).inflate(R.layout.horizontallistview_head,null);
			hListView=(HListView)view.findViewById(R.id.horizon_listview);
			// On a move, the horizontal list asks its parent not to intercept, so sideways drags
			// scroll the doctors instead of being taken by the vertical list.
			hListView.setOnTouchListener(new View.OnTouchListener() {			
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action=event.getAction();
						if(action==MotionEvent.ACTION_MOVE){
							hListView.getParent().requestDisallowInterceptTouchEvent(true);
						}
						// Returning false lets HListView still process the event itself.
						return false;
					}
				});
			tv_expert_num =(TextView)view.findViewById(R.id.tv_expert_num);
			tv_expert_num.setText(zxysCount);
			// The header adapter receives the users list current at inflate time; getView later
			// calls notifyDataSetChanged on it.
			hListViewAdapter=new HorizontalListViewAdapter(fragment, users, hListView);  
            hListView.setAdapter(hListViewAdapter); 
			break;
		case 4:
			view=LayoutInflater.from(mContext).inflate(R.layout.m_notice_item,null);
			noticeHolder=new ViewHolderNotice();
			findViewNotice(noticeHolder, view);
			view.setTag(R.id.TAG, noticeHolder);
			break;
		case 5:
			view=LayoutInflater.from(mContext).inflate(R.layout.m_notice_item_noimage,null);
			noticeHolderNoImg=new ViewHolderNoticeNoImg();
			findViewNoticeNoImg(noticeHolderNoImg, view);
			view.setTag(R.id.TAG, noticeHolderNoImg);
			break;
		default:
			break;
		}
		return view;
	}
	
	/**
	 * Child views of a post row with an image, looked up once by findViewNote.
	 */
	private  class ViewHolderNote{
		ImageView iv_icon;
		ImageView iv_notify;//通知，热门
		TextView tv_note_name;//帖子的名称
		TextView tv_topic_name;//话题的名称
		TextView tv_comment;//评论数
		TextView tv_time;
	}

	/**
	 * Same as ViewHolderNote without iv_icon, since the no-image layout loads no picture.
	 */
	private class ViewHolderNoteNoImg{
		ImageView iv_notify;//通知，热门
		TextView tv_note_name;//帖子的名称
		TextView tv_topic_name;//话题的名称
		TextView tv_comment;//评论数
		TextView tv_time;
	}
	/**
	 * Doctor row views; tv_good is filled from field2.
	 */
	private class ViewHolderDoctor{
		ImageView iv_icon;//头像
		ImageView iv_notify;//推送，热门
		TextView tv_doc_name;//医生的名称
		TextView tv_hospital_name;//医院的名称
		TextView tv_good;
		TextView tv_time;
	}
	/**
	 * Notice row with an image; tv_notice carries the poster line.
	 */
	private class ViewHolderNotice{
		ImageView iv_icon;
		ImageView iv_notify;
		TextView tv_note_name;//帖子的名称
		TextView tv_topic_name;//话题的名称
		TextView tv_comment;
		TextView tv_time;
		TextView tv_notice;
	}
	/**
	 * Notice row without an image, so it has no iv_icon.
	 */
	private class ViewHolderNoticeNoImg{
		ImageView iv_notify;//推送，热门
		TextView tv_note_name;//帖子的名称
		TextView tv_topic_name;//话题的名称
		TextView tv_comment;
		TextView tv_time;
		TextView tv_notice;
	}
	/**
	 * Fills a post row with its badge, picture, title, topic, comment count, relative time and
	 * read color, then sets the click. keytype 0, 1 and 2 pick the notice, push and hot badges,
	 * and any other value sets no badge here.
	 */
	private void setDataNote(View view, final ViewHolderNote holder,final MTotalDynamic totalDynamic, final int position){
		if("0".equals(totalDynamic.getKeytype())){
			holder.iv_notify.setImageResource(R.drawable.iv_notice);
		}else if("1".equals(totalDynamic.getKeytype())){
			holder.iv_notify.setImageResource(R.drawable.iv_push1);
		}else if("2".equals(totalDynamic.getKeytype())){
			holder.iv_notify.setImageResource(R.drawable.iv_hot1);
		}
		// loadPicNote reads the entry back from this tag, so the tag must be set before that call.
		holder.iv_icon.setTag(R.id.button, totalDynamic);

		loadPicNote(holder,totalDynamic,position);
		String notename=totalDynamic.getField0();
		// Removes tabs, carriage returns and newlines from the title; an empty title skips this
		// step.
		if(notename.length()!=0 && notename!=null){
			notename=replaceBlank(notename);	
		}
		// The read mark for this position picks the title color, so a clicked row stays gray when
		// rebound.
		if(flags.get(position)==0){
			holder.tv_note_name.setTextColor(mContext.getResources().getColor(R.color.black));
		}else{
			holder.tv_note_name.setTextColor(mContext.getResources().getColor(R.color.second_content));
		}
		// Titles longer than 26 characters are cut to their first 26: a 30-character title shows
		// characters 0 to 25, with no ellipsis added.
		if(notename.length()>26){
			holder.tv_note_name.setText(notename.substring(0, 26));
		}else{
			holder.tv_note_name.setText(notename);
		}
		// Wraps the topic name in # signs, so a topic abc shows as #abc#.
		holder.tv_topic_name.setText("#"+totalDynamic.getField1()+"#");
		holder.tv_comment.setText(totalDynamic.getField4());
		int time=0;
		// refresh compares the row's time with now and load compares it with the fragment's
		// refresh_time1; with any other flag1, time stays 0 and times is not read.
		if("refresh".equals(flag1)){
			time=getRefreshTime(times.get(position));
		}else if("load".equals(flag1)){
			time=getCurrenTime(times.get(position));
		}
		log_w("adapter-->time-->"+time);
		// Buckets by minutes: under 1 shows 1 minute ago, under 60 shows minutes, under 1440 shows
		// whole hours, and anything else shows whole days. For example, 150 gives 2 hours and 3000
		// gives 3000/60/24 = 2 days.
		if(time<1){
			holder.tv_time.setText("1分钟以前");
		}else if(time<60){
			holder.tv_time.setText(time+"分钟以前");
		}else if(time<(60*24)){
			time=time/60;
			holder.tv_time.setText(time+"小时以前");
		}else{
			time=time/60/24;
			holder.tv_time.setText(time+"天以前");
		}
			
		//条目的点击事件
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder.tv_note_name.setTextColor(mContext.getResources().getColor(R.color.second_content));
				// Removing and then inserting at the same index replaces the mark with 1 while
				// keeping the list size and every other index unchanged.
				flags.remove(position);
				flags.add(position,1);
				// Opens the post detail with its content id, this row's position and a fixed flag0
				// of 1.
				Intent it=new Intent(mContext, BlogInfoActivity.class);
				it.putExtra("blog_id",totalDynamic.getContentid());
				it.putExtra("position", position);
				it.putExtra("flag0", "1");
				mContext.startActivity(it);
			}
		});
	}
	
	/**
	 * Binds a post row without an image the same way as setDataNote, minus the picture load.
	 */
	private void setDataNoteNoImg(View view, final ViewHolderNoteNoImg holder,final MTotalDynamic totalDynamic, final int position){
		if("0".equals(totalDynamic.getKeytype())){
			holder.iv_notify.setImageResource(R.drawable.iv_notice);
		}else if("1".equals(totalDynamic.getKeytype())){
			holder.iv_notify.setImageResource(R.drawable.iv_push1);
		}else if("2".equals(totalDynamic.getKeytype())){
			holder.iv_notify.setImageResource(R.drawable.iv_hot1);
		}
		String notename=totalDynamic.getField0();
		if(notename.length()!=0 && notename!=null){
			notename=replaceBlank(notename);	
		}
		if(flags.get(position)==0){
			holder.tv_note_name.setTextColor(mContext.getResources().getColor(R.color.black));
		}else{
			holder.tv_note_name.setTextColor(mContext.getResources().getColor(R.color.second_content));
		}
		if(notename.length()>26){
			holder.tv_note_name.setText(notename.substring(0, 26));
		}else{
			holder.tv_note_name.setText(notename);
		}
		holder.tv_topic_name.setText("#"+totalDynamic.getField1()+"#");
		holder.tv_comment.setText(totalDynamic.getField4());
		int time=0;
		if("refresh".equals(flag1)){
			time=getRefreshTime(times.get(position));
		}else if("load".equals(flag1)){
			time=getCurrenTime(times.get(position));
		}
		if(time<1){
			holder.tv_time.setText("1分钟以前");
		}else if(time<60){
			holder.tv_time.setText(time+"分钟以前");
		}else if(time<(60*24)){
			time=time/60;
			holder.tv_time.setText(time+"小时以前");
		}else{
			time=time/60/24;
			holder.tv_time.setText(time+"天以前");
		}
			
		//条目的点击事件
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder.tv_note_name.setTextColor(mContext.getResources().getColor(R.color.second_content));
				flags.remove(position);
				flags.add(position,1);
				Intent it=new Intent(mContext, BlogInfoActivity.class);
				it.putExtra("blog_id",totalDynamic.getContentid());
				it.putExtra("position", position);
				it.putExtra("flag0", "1");
				mContext.startActivity(it);
			}
		});
	}
	
	/**
	 * Binds a doctor row with its name, hospital, field2 text, picture, read color and relative
	 * time, and a click that opens the doctor's home page.
	 */
	private void setDataDoctor(View view, final ViewHolderDoctor holder,final MTotalDynamic totalDynamic, final int position){
		// Only keytype 1 and 2 set a badge on doctor rows.
		if("1".equals(totalDynamic.getKeytype())){
			holder.iv_notify.setImageResource(R.drawable.iv_push1);
		}else if("2".equals(totalDynamic.getKeytype())){
			holder.iv_notify.setImageResource(R.drawable.iv_hot1);
		}
		holder.iv_icon.setTag(R.id.button, totalDynamic);
	
		loadPicDoctor(holder,totalDynamic,position);
		holder.tv_doc_name.setText(totalDynamic.getField0());
		holder.tv_hospital_name.setText(totalDynamic.getField1());
		holder.tv_good.setText(totalDynamic.getField2());
		int time=0;
		if("refresh".equals(flag1)){
			time=getRefreshTime(times.get(position));
		}else if("load".equals(flag1)){
			time=getCurrenTime(times.get(position));
		}
		if(flags.get(position)==0){
			holder.tv_doc_name.setTextColor(mContext.getResources().getColor(R.color.black));
		}else{
			holder.tv_doc_name.setTextColor(mContext.getResources().getColor(R.color.second_content));
		}
		if(time<1){
			holder.tv_time.setText("1分钟以前");
		}else if(time<60){
			holder.tv_time.setText(time+"分钟以前");
		}else if(time<(60*24)){
			time=time/60;
			holder.tv_time.setText(time+"小时以前");
		}else{
			time=time/60/24;
			holder.tv_time.setText(time+"天以前");
		}
		
		//条目的点击事件
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder.tv_doc_name.setTextColor(mContext.getResources().getColor(R.color.second_content));
				flags.remove(position);
				flags.add(position, 1);
				// Passes the content id as client_id and a fixed keytype of 1 to the doctor page.
				Intent intent=new Intent(mContext,MDoctorHomePageActivity.class);
				intent.putExtra("client_id", totalDynamic.getContentid());
				intent.putExtra("keytype", "1");
				mContext.startActivity(intent);
			}
		});
	}
	/**
	 * Binds a notice row with an image; getItemViewType sends only keytype 0 here, so the notice
	 * badge is the only one handled.
	 */
	private void setDataNoice(View view, final ViewHolderNotice holder,final MTotalDynamic totalDynamic, final int position){
		if("0".equals(totalDynamic.getKeytype())){
			holder.iv_notify.setImageResource(R.drawable.iv_notice);
		}
		
			
		holder.iv_icon.setTag(R.id.button, totalDynamic);

		loadPicNotice(holder,totalDynamic,position);
		String notename=totalDynamic.getField0();
		if(notename.length()!=0 &&  notename!=null){
			notename=replaceBlank(notename);	
		}
		if(notename.length()>26){
			holder.tv_note_name.setText(notename.substring(0, 26));
		}else{
			holder.tv_note_name.setText(notename);
		}
		holder.tv_topic_name.setText("#"+totalDynamic.getField1()+"#");
		holder.tv_comment.setText(totalDynamic.getField4());
		if(flags.get(position)==0){
			holder.tv_note_name.setTextColor(mContext.getResources().getColor(R.color.black));
		}else{
			holder.tv_note_name.setTextColor(mContext.getResources().getColor(R.color.second_content));
		}
		
		
		int time=0;
		if("refresh".equals(flag1)){
			time=getRefreshTime(times.get(position));
		}else if("load".equals(flag1)){
			time=getCurrenTime(times.get(position));
		}
		if(time<1){
			holder.tv_time.setText("1分钟以前");
		}else if(time<60){
			holder.tv_time.setText(time+"分钟以前");
		}else if(time<(60*24)){
			time=time/60;
			holder.tv_time.setText(time+"小时以前");
		}else{
			time=time/60/24;
			holder.tv_time.setText(time+"天以前");
		}
			
		// Shows field2 followed by the fixed suffix 发布了帖子 (posted a thread).
		holder.tv_notice.setText(totalDynamic.getField2()+"发布了帖子");
		//条目的点击事件
		view.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				holder.tv_note_name.setTextColor(mContext.getResources().getColor(R.color.second_content));
				flags.remove(position);
				flags.add(position, 1);
				Intent it=new Intent(mContext, BlogInfoActivity.class);
				it.putExtra("blog_id",totalDynamic.getContentid());
				it.putExtra("position", position);
				it.putExtra("flag0", "1");
				mContext.startActivity(it);
			}
		});
	}
	
	/**
	 * Binds a notice row without an image; like setDataNoice it fills tv_notice, but it has no
	 * picture to load.
	 */
	private void setDataNoticeNoImg(View view,final ViewHolderNoticeNoImg holder,final MTotalDynamic totalDynamic, final int position){
		if("0".equals(totalDynamic.getKeytype())){
			holder.iv_notify.setImageResource(R.drawable.iv_notice);
		}else if("1".equals(totalDynamic.getKeytype())){
			holder.iv_notify.setImageResource(R.drawable.iv_push1);
		}else if("2".equals(totalDynamic.getKeytype())){
			holder.iv_notify.setImageResource(R.drawable.iv_hot1);
		}
		String notename=totalDynamic.getField0();
		if(notename.length()!=0 && notename!=null){
			notename=replaceBlank(notename);	
		}
		if(notename.length()>26){
			holder.tv_note_name.setText(notename.substring(0, 26));
		}else{
			holder.tv_note_name.setText(notename);
		}
		holder.tv_topic_name.setText("#"+totalDynamic.getField1()+"#");
		holder.tv_comment.setText(totalDynamic.getField4());
		int time=0;
		if("refresh".equals(flag1)){
			time=getRefreshTime(times.get(position));
		}else if("load".equals(flag1)){
			time=getCurrenTime(times.get(position));
		}
		if(time<1){
			holder.tv_time.setText("1分钟以前");
		}else if(time<60){
			holder.tv_time.setText(time+"分钟以前");
		}else if(time<(60*24)){
			time=time/60;
			holder.tv_time.setText(time+"小时以前");
		}else{
			time=time/60/24;
			holder.tv_time.setText(time+"天以前");
		}
			
		holder.tv_notice.setText(totalDynamic.getField2()+"发布了帖子");
		//条目的点击事件
		view.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				holder.tv_note_name.setTextColor(mContext.getResources().getColor(R.color.second_content));
				flags.remove(position);
				flags.add(position, 1);
				Intent it=new Intent(mContext, BlogInfoActivity.class);
				it.putExtra("blog_id",totalDynamic.getContentid());
				it.putExtra("position", position);
				it.putExtra("flag0", "1");
				mContext.startActivity(it);
			}
		});
	}
	
	
	
	/**
	 * Returns str with every tab, carriage return and newline removed, so a\tb\r\nc becomes abc;
	 * null gives an empty string.
	 */
	public static String replaceBlank(String str) {
        String dest = "";
        if (str!=null) {
            // Only these three characters match, so spaces and other whitespace are kept.
            Pattern p = Pattern.compile("\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }
	
	// 获取图片
	private void loadPicNote(final ViewHolderNote holder,
			MTotalDynamic totalDynamic, final int position) {
		// Reads the entry from the tag set by setDataNote, builds a URL from its img and queues a
		// BaseImageTask on the list view under this row's position. A malformed URL adds no task.
		MTotalDynamic taggedDynamic = (MTotalDynamic) holder.iv_icon
				.getTag(R.id.button);
		try {
			URL url = new URL(taggedDynamic.getImg());
			BaseImageTask task = new BaseImageTask(holder.iv_icon, url,
					mContext, listView, "0");
			listView.addTask(position, 0, task);
			

		} catch (MalformedURLException e) {

		}

	}
	//获得医生图片
	private void loadPicDoctor(final ViewHolderDoctor holder,
			MTotalDynamic totalDynamic, final int position) {
		// Loads doctor pictures the same way, reading the entry from the tag set in setDataDoctor.
		MTotalDynamic taggedDynamic = (MTotalDynamic) holder.iv_icon
				.getTag(R.id.button);
		try {
			URL url = new URL(taggedDynamic.getImg());
			BaseImageTask task = new BaseImageTask(holder.iv_icon, url,
					mContext, listView, "0");
			listView.addTask(position, 0, task);

		} catch (MalformedURLException e) {

		}

	}
	// 获取图片
	private void loadPicNotice(final ViewHolderNotice holder,
			MTotalDynamic totalDynamic, final int position) {
		// Loads notice pictures the same way, reading the entry from the tag set in setDataNoice.
		MTotalDynamic taggedDynamic = (MTotalDynamic) holder.iv_icon
				.getTag(R.id.button);
		try {
			URL url = new URL(taggedDynamic.getImg());
			BaseImageTask task = new BaseImageTask(holder.iv_icon, url,
					mContext, listView, "0");
			listView.addTask(position, 0, task);

		} catch (MalformedURLException e) {

		}

	}
	//findviewById
	private void findViewNote(ViewHolderNote holder,View convertView){
		// Looks up the six post-row views by id; each id must exist in m_note_item, or its holder
		// field stays null.
		holder.iv_icon=(ImageView) convertView.findViewById(R.id.iv_icon);
		holder.iv_notify=(ImageView) convertView.findViewById(R.id.iv_notify);
		holder.tv_comment=(TextView) convertView.findViewById(R.id.tv_comment);
		holder.tv_note_name=(TextView) convertView.findViewById(R.id.tv_note_name);
		holder.tv_topic_name=(TextView) convertView.findViewById(R.id.tv_topic_name);
		holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
	}

	/**
	 * Five lookups without iv_icon, matching m_note_item_noimage.
	 */
	private void findViewNoteNoImg(ViewHolderNoteNoImg holder,View convertView){
		holder.iv_notify=(ImageView) convertView.findViewById(R.id.iv_notify);
		holder.tv_comment=(TextView) convertView.findViewById(R.id.tv_comment);
		holder.tv_note_name=(TextView) convertView.findViewById(R.id.tv_note_name);
		holder.tv_topic_name=(TextView) convertView.findViewById(R.id.tv_topic_name);
		holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
	}
	/**
	 * Doctor-row lookups for m_doctor_item.
	 */
	private void findViewDoctor(ViewHolderDoctor holder,View convertView){
		 holder.iv_icon=(ImageView) convertView.findViewById(R.id.iv_icon);
		 holder.iv_notify=(ImageView) convertView.findViewById(R.id.iv_notify);
		 holder.tv_doc_name=(TextView) convertView.findViewById(R.id.tv_doc_name);
		 holder.tv_good=(TextView) convertView.findViewById(R.id.tv_good);
		 holder.tv_hospital_name=(TextView) convertView.findViewById(R.id.tv_hospital_name);
		 holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
	}
	/**
	 * Post-row lookups plus tv_notice, for m_notice_item.
	 */
	private void findViewNotice(ViewHolderNotice holder,View convertView){
		holder.iv_icon=(ImageView) convertView.findViewById(R.id.iv_icon);
		holder.iv_notify=(ImageView) convertView.findViewById(R.id.iv_notify);
		holder.tv_comment=(TextView) convertView.findViewById(R.id.tv_comment);
		holder.tv_note_name=(TextView) convertView.findViewById(R.id.tv_note_name);
		holder.tv_topic_name=(TextView) convertView.findViewById(R.id.tv_topic_name);
		holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
		holder.tv_notice=(TextView) convertView.findViewById(R.id.tv_notice);
	}
	/**
	 * Notice lookups without iv_icon, for m_notice_item_noimage.
	 */
	private void findViewNoticeNoImg(ViewHolderNoticeNoImg holder,View convertView){
		holder.iv_notify=(ImageView) convertView.findViewById(R.id.iv_notify);
		holder.tv_comment=(TextView) convertView.findViewById(R.id.tv_comment);
		holder.tv_note_name=(TextView) convertView.findViewById(R.id.tv_note_name);
		holder.tv_topic_name=(TextView) convertView.findViewById(R.id.tv_topic_name);
		holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
		holder.tv_notice=(TextView) convertView.findViewById(R.id.tv_notice);

	}
}
