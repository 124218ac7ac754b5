/*
 * Shows a list of Dynamic entries as rows with an avatar, name, time, content and badge icons, and
 * opens a detail screen chosen by keytype when a row is tapped. When the list is null or empty,
 * getCount reports one row and getView returns getEmptyView from the superclass. Each row keeps
 * its ViewHolder under the R.id.TAG key, while the plain tag holds the current Dynamic for the
 * shared click listener.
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
import net.belrirel.BlogInfoActivity;
import net.belrirel.BlogNewReplaceActivity;
import net.belrirel.DoctorHomePageReplaceActivity;
import net.belrirel.MServiceActivity;
import net.belrirel.R;
import net.belrirel.model.entity.Dynamic;
import net.belrirel.mother.MAccountActivity;
import net.belrirel.util.BaseUtil;

import xtom.frame.XtomActivity;

public class DynamicAdapter extends BaseAdapter {
	private String type;
	private ArrayList<Dynamic> dynamics;
	private ListView mListView;
	public DynamicAdapter(Context context,ArrayList<Dynamic> dynamics,String type) {
		super(context);
		this.dynamics = dynamics;
		this.type = type;
		log_i("type="+this.type);
	}
	

	@Override
	public int getCount() {
		// Never returns less than 1: a null or empty list gives 1, so the single empty-message row
		// appears, while isEmpty still reports true.
		int count = dynamics == null ? 1 : dynamics.size();
		count = count == 0 ? 1 : count;
		return count;
	}

	@Override
	public boolean isEmpty() {
		int count = dynamics == null ? 0 : dynamics.size();
		return count == 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Checked first, so dynamics.get is never called on an empty or null list.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_dynamic, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			// Kept under a key so that the plain setTag(mDynamic) below does not overwrite the
			// holder.
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		Dynamic mDynamic = dynamics.get(position);
		setData(holder, mDynamic);
		convertView.setTag(mDynamic);
		convertView.setOnClickListener(listitemListener);
		return convertView;
	}
	
	private void setData(ViewHolder holder,Dynamic mDynamic){
		holder.name.setText(mDynamic.getName());
		String time_str = BaseUtil.transTime(mDynamic.getRegdate());
		holder.time.setText(time_str);
		holder.txt_content.setText(mDynamic.getContent());
		
		String client_type = mDynamic.getClient_type();
		// Client type "1" hides all three badges. Otherwise fields 9 and 10 of the comma-separated
		// client_infor control them, with "0" hiding. Client id "1" always shows renzheng and
		// hides ic_24hdoctor. For example, client 2 with field 9 "0" and field 10 "1" hides
		// renzheng and shows the 24h icon.
		if("1".equals(client_type)){
			holder.imgdoc.setVisibility(View.GONE);
			holder.renzheng.setVisibility(View.GONE);
			holder.ic_24hdoctor.setVisibility(View.GONE);
		}else{
			holder.imgdoc.setVisibility(View.VISIBLE);
			if("0".equals(mDynamic.getClient_infor().split(",")[9])){
				holder.renzheng.setVisibility(View.GONE);
			}else{
				holder.renzheng.setVisibility(View.VISIBLE);
			}
			if("1".equals(mDynamic.getClient_id())){
				holder.renzheng.setVisibility(View.VISIBLE);
				holder.ic_24hdoctor.setVisibility(View.GONE);
			}else{
				if("0".equals(mDynamic.getClient_infor().split(",")[10])){
					holder.ic_24hdoctor.setVisibility(View.GONE);
				}else{
					holder.ic_24hdoctor.setVisibility(View.VISIBLE);
				}
			}
		}
		loadPic(holder, mDynamic);
	}
	
	private void loadPic(ViewHolder holder,Dynamic mDynamic){
		URL pic_url = null ;
		try {
			// The context must be an XtomActivity for its imageWorker; an avatar that is not a
			// valid URL clears the image instead of loading one.
			pic_url = new URL(mDynamic.getAvatar());
			((XtomActivity)mContext).imageWorker.loadImage(new BaseImageTask(holder.mImageView, pic_url,mContext, mListView));
		} catch (MalformedURLException e) {
			holder.mImageView.setImageBitmap(null);
		}
	}
	
	private static class ViewHolder{
		ImageView mImageView;
		ImageView imgdoc;
		ImageView renzheng;
		ImageView ic_24hdoctor;
		TextView name;
		TextView time;
		TextView txt_content;
	}
	
	private void findView(ViewHolder holder,View view){
		holder.mImageView = (ImageView) view.findViewById(R.id.imageview);
		holder.imgdoc = (ImageView) view.findViewById(R.id.imgdoc);
		holder.renzheng = (ImageView) view.findViewById(R.id.renzheng);
		holder.ic_24hdoctor = (ImageView) view.findViewById(R.id.ic_24h);
		holder.name = (TextView) view.findViewById(R.id.m_edittext_1);
		holder.time = (TextView) view.findViewById(R.id.m_edittext_0);
		holder.txt_content = (TextView) view.findViewById(R.id.m_textview_2);
	}
	/**
	 * One listener is shared by all rows; it reads the row's Dynamic from the plain tag set in
	 * getView.
	 */
	private View.OnClickListener listitemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Dynamic mDynamic = (Dynamic) v.getTag();
			String keytype = mDynamic.getKeytype();
			String keyid = mDynamic.getKeyid();
			// Rows without a keytype do nothing, and keytypes other than the five below also start
			// no screen.
			if(isNull(keytype)){
				return;
			}
			Intent intent;
			if("4".equals(keytype)){
				//普通话题
				intent = new Intent(mContext, BlogNewReplaceActivity.class);
				intent.putExtra("topic_id", keyid);
				mContext.startActivity(intent);
			}else if("11".equals(keytype)){
				//博文
				intent = new Intent(mContext, BlogInfoActivity.class);
				intent.putExtra("blog_id", keyid);
				mContext.startActivity(intent);
			}else if("5".equals(keytype)){
				//医生
				intent = new Intent(mContext, DoctorHomePageReplaceActivity.class);
				intent.putExtra("client_id", keyid);
				// The doctor screen gets keytype "1" along with the client_id.
				intent.putExtra("keytype", "1");
				mContext.startActivity(intent);
			}else if("3".equals(keytype)){
				//妈妈
				intent = new Intent(mContext, MServiceActivity.class);
				intent.putExtra("client_id", keyid);
				mContext.startActivity(intent);
			}else if("2".equals(keytype)){
				//我自己
				intent = new Intent(mContext, MAccountActivity.class);
				mContext.startActivity(intent);
			}
		}
	};
}
