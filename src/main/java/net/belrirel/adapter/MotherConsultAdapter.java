/*
 * Fills a ListView with one row per CountMessage conversation summary, and shows a single
 * placeholder row when the list is null or empty. getItemViewType splits positions into the
 * placeholder (type 0) and two row layouts, chosen by whether the client type is "2". getView
 * reuses the ViewHolder stored on convertView, fills it through setData and loadPic, and attaches
 * click listeners that are created once and shared by all rows. Tapping a row opens
 * ChatSiliaoActivity with the other party's nickname, avatar and jid, and tapping the avatar asks
 * MotherConsultActivity to open that party's homepage. setList only replaces the list reference
 * and does not notify the ListView.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.ChatSiliaoActivity;
import net.belrirel.MotherConsultActivity;
import net.belrirel.R;
import net.belrirel.model.entity.CountMessage;

import xtom.frame.XtomActivity;
import xtom.frame.util.XtomTimeUtil;

public class MotherConsultAdapter extends BaseAdapter{
	
	/**
	 * May be null; getCount and isEmpty both treat null the same as an empty list.
	 */
	private ArrayList<CountMessage> messages;
	private XtomActivity mActivity;
	private ListView mListView;
	
	public MotherConsultAdapter(Context context, ArrayList<CountMessage> messages, ListView listView){
		super(context);
		this.messages = messages;
		// The context must be an XtomActivity, because loadPic uses its imageWorker; any other
		// Context throws ClassCastException here.
		mActivity = (XtomActivity) context;
		// Kept only to pass to each BaseImageTask together with the target ImageView.
		mListView = listView;
	}
	
	public void setList(ArrayList<CountMessage> messages){
		this.messages = messages;
	}
	
	@Override
	public int getCount() {
		// Never returns less than 1, so the placeholder row can show: null or 0 messages give 1,
		// and 5 messages give 5.
		int size = messages == null ? 1 : messages.size();
		size = size==0 ? 1 : size;  //空列表
		return size;
	}
	
	@Override
	public boolean isEmpty() {
		// Unlike getCount, this reports real emptiness, which getItemViewType uses to choose the
		// placeholder type.
		int size = messages==null ? 0 : messages.size();
		return size == 0; //空列表
	}
	
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		int viewType = 0;
		if (isEmpty()) {
			viewType = 0; //空列表
		} else {
			// Client type "2" gives type 1 (listitem_firstpage_2), and any other value, null
			// included, gives type 2 (listitem_firstpage_3).
			CountMessage message = messages.get(position);
			if ("2".equals(message.getXtomclienttype())) {
				viewType = 1;
			} else {
				viewType = 2;
			}
		}
		return viewType;
	}
	
	@Override
	public int getViewTypeCount() {
		// Matches the three values getItemViewType can return: placeholder, first row layout and
		// second row layout.
		return 3;
	}
	
	/**
	 * Row click listener, built on the first bound row and shared by every row; it reads the
	 * message from the row's plain tag.
	 */
	private View.OnClickListener listener;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		View view = null;
		if (type == 0) {
			// The placeholder comes from the base class's getEmptyView and ignores convertView.
			view = getEmptyView(parent); //空列表
		} else {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				view = get(type, holder);
			} else {
				view = convertView;
				// The holder lives under the R.id.TAG key while the plain tag holds the message,
				// so both fit on one view.
				holder = (ViewHolder) convertView.getTag(R.id.TAG);
			}
			CountMessage message = null;
			if (type != 0){
				message = messages.get(position);
				// Set again on every bind so the shared listener sees the message for the current
				// position.
				view.setTag(message);
			}
			setData(message,holder);
			if (listener == null) {
				listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CountMessage mess = (CountMessage) v.getTag();
						Intent it = new Intent(mContext, ChatSiliaoActivity.class);
						// A null tonickname makes the sender the chat partner, so the from-side
						// nickname, avatar and jid are sent; otherwise the to-side values are
						// sent.
						if(mess.getTonickname() == null){
							it.putExtra("nickname", mess.getXtomnickname());
							it.putExtra("avatar", mess.getXtomavatar());
							it.putExtra("mobile", mess.getFromjid());
						}else{
							it.putExtra("nickname", mess.getTonickname());
							it.putExtra("avatar", mess.getToavatar());
							it.putExtra("mobile", mess.getTojid());
						}
						it.putExtra("packdetail_id", mess.getPackdetail_id());
						it.putExtra("isQuestion",mess.getIsQuestion());
						mContext.startActivity(it);
					}
				};
			}
			view.setOnClickListener(listener);
		}
		return view;
	}
	
	/**
	 * Avatar click listener, also created once and shared; it reads the message from the
	 * ImageView's R.id.TAG tag.
	 */
	private View.OnClickListener mListener;
	private void loadPic(ViewHolder holder, CountMessage message){
		try {
			// A malformed avatar URL throws here, so image loading is skipped, but the click
			// wiring below still runs.
			URL url = new URL(message.getXtomavatar());
			mActivity.imageWorker.loadImage(new BaseImageTask(holder.imageView, url,mActivity,mListView));
		} catch (MalformedURLException e1) {
		}
		if (mListener == null) {
			mListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CountMessage message = (CountMessage) v.getTag(R.id.TAG);
					// Uses the same side choice as the row listener: fromjid when tonickname is
					// null, tojid otherwise.
					String s = message.getTonickname() == null?message.getFromjid():message.getTojid();
					if (mContext instanceof MotherConsultActivity) {
						((MotherConsultActivity) mContext).toHomepage(s);
					}
				}
			};
		}
		// Tag refreshed on every bind so a recycled ImageView points at its current message.
		holder.imageView.setTag(R.id.TAG, message);
		holder.imageView.setOnClickListener(mListener);
	}
	
	private void setData(CountMessage message,ViewHolder holder){
		loadPic(holder, message);
		holder.title.setText(message.getXtomnickname());
		// Pack types "image" and "audio" show a fixed label, and any other type shows the stanza
		// text.
		if(message.getXtompacktype().equals("image")){
			holder.content.setText("[图片]");
		}else if(message.getXtompacktype().equals("audio")){
			holder.content.setText("[语音]");
		}else{
			holder.content.setText(message.getStanza());
		}
		holder.time.setText(XtomTimeUtil.TransTime(message.getRegdatedatetime(), "MM-dd HH:mm"));
		// The badge appears only for a count that isNull rejects and that is not "0". For example,
		// "7" gets the small background, "42" the medium one, and "150" the large one with "99+".
		// A non-numeric count throws NumberFormatException.
		if(!isNull(message.getCount()) && !"0".equals(message.getCount())){
			holder.count.setVisibility(View.VISIBLE);
			if(Integer.parseInt(message.getCount()) < 10){
				holder.count.setBackgroundResource(R.drawable.bg_firstpage_count1);
				holder.count.setText(message.getCount());
			}else if(Integer.parseInt(message.getCount()) < 100){
				holder.count.setBackgroundResource(R.drawable.bg_firstpage_count2);
				holder.count.setText(message.getCount());
			}else{
				holder.count.setBackgroundResource(R.drawable.bg_firstpage_count3);
				holder.count.setText("99+");
			}
		}else{
			holder.count.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取服用的布局
	 * @param type
	 * @param holder
	 * @return
	 */
	private View get(int type, ViewHolder holder) {
		View view = null;
		switch (type) {
		case 1:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_firstpage_2, null);
			break;
		case 2:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_firstpage_3, null);
			break;
		default:
			break;
		}
		// Only types 1 and 2 reach here, because getView handles the placeholder before calling
		// this.
		findView(holder, view, type);
		view.setTag(R.id.TAG, holder);
		return view;
	}
	/**
	 * 根据 不同类型 填充按件
	 * @param holder
	 * @param view
	 * @param type
	 */
	private void findView(ViewHolder holder, View view, int type) {
		if (type == 1 || type == 2) {
			holder.title = (TextView) view.findViewById(R.id.m_textview_0);//昵称
			holder.content = (TextView) view.findViewById(R.id.m_textview_1);//内容
			holder.time = (TextView) view.findViewById(R.id.m_textview_2);//时间
			holder.count = (TextView) view.findViewById(R.id.m_textview_3);//次数
		}
		// Looked up whatever the type, since loadPic needs it on every row.
		holder.imageView = (ImageView) view.findViewById(R.id.imageview);
	}
	  /**
     * 通用ViewHolder
     */
    private static class ViewHolder {
        ImageView imageView;
        TextView title;
        TextView content;
        TextView time;
        TextView count;
    }
}
