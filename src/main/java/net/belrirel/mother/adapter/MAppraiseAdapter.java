/*
 * Lists appraisals. Each row shows the author's avatar and nickname, the getRegdate value in the
 * time field, a fixed 好评 label, and the reply content. Rows reuse a ViewHolder stored under
 * R.id.TAG. Avatars are queued as BaseImageTask jobs on the owning XtomListView, keyed by row
 * position. An empty list gives zero rows and no placeholder.
 */
package net.belrirel.mother.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.mother.model.entity.MAppraiseInfo;

import xtom.frame.view.XtomListView;

public class MAppraiseAdapter extends BaseAdapter {
	private ArrayList<MAppraiseInfo> list;
	private XtomListView listView;
	public MAppraiseAdapter(Context mContext, ArrayList<MAppraiseInfo> list,XtomListView listView ) {
		super(mContext);
		this.list=list;
		this.listView=listView;
	}

	@Override
	public int getCount() {
		 // A null list counts as zero rows.
		 return list == null ? 0 : list.size();
	}

	@Override
	public boolean isEmpty() {
		int size=list.size();
		return size==0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the MAppraiseInfo itself, so callers can cast the item directly.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When the list is empty, the incoming convertView is returned unchanged.
		if(!isEmpty()){
			ViewHolder holder;
			//设置列表适配的视图资源
			if (convertView==null) {
				convertView =LayoutInflater.from(mContext).inflate(R.layout.doctor_appraise_item, null);
				holder=new ViewHolder();
				findView(holder,convertView);
				convertView.setTag(R.id.TAG, holder);
			}else {
				holder=(ViewHolder) convertView.getTag(R.id.TAG);
			}
			MAppraiseInfo info=list.get(position);
			setData(holder,info,position);
			}
		return convertView;
	}
	/**
	 * 绑定数据到视图
	 * @param holder
	 * @param info
	 * @param position
	 */
	public void setData(ViewHolder holder ,MAppraiseInfo info,int position){
		String url=info.getAvatar();
		loadPic(holder, url, position);
		holder.tv_nickname.setText(info.getNickname());
		holder.tv_time.setText(info.getRegdate());
		// The label is the same 好评 text for every entry, whatever the entry contains.
		holder.tv_pingjia.setText("好评");
		String str=info.getReplycontent();
		holder.tv_pingjia_content.setText(str);
	}
	/**
	 * 加载网络图片
	 * @param holder
	 * @param url
	 * @param position
	 */
	private void loadPic(ViewHolder holder,String url,int position){
		// A URL that fails to parse is ignored: no task is queued, and the ImageView keeps
		// whatever it last showed.
		try {
			URL url1 = new URL(url);
			BaseImageTask task = new BaseImageTask(holder.iv_icon, url1, mContext, listView, "0");
			listView.addTask(position, 0,task);
		} catch (MalformedURLException e) {
		}
		
	}
	/**
	 * 声明视图列表里需要绑定数据的视图
	 * @param holder
	 * @param view
	 */
	public void findView(ViewHolder holder ,View view){
		holder.iv_icon=(ImageView) view.findViewById(R.id.iv_icon);
		holder.tv_nickname=(TextView) view.findViewById(R.id.tv_mom_name);
		holder.tv_time=(TextView) view.findViewById(R.id.tv_time);
		holder.tv_pingjia=(TextView) view.findViewById(R.id.tv_pingjia);
		holder.tv_pingjia_content=(TextView) view.findViewById(R.id.tv_pingjia_content);
	}
	private class ViewHolder{
		ImageView iv_icon;
		TextView tv_nickname,tv_time,tv_pingjia,tv_pingjia_content;
	}

}
