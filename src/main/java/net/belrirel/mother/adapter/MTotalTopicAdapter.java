/*
 * Shows one row per MTopicSortInfo, with its name and count, its titles joined into one line, and
 * an icon chosen by the numeric id. Row taps depend only on position: positions 0 and 1 open
 * MSearchTopicActivity with different titles, while 2 and every later position open
 * MSearchTopicActivity2. Row views are recycled through a holder kept under the R.id.TAG key.
 */
package net.belrirel.mother.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.constant.MConstant;
import net.belrirel.mother.MSearchTopicActivity;
import net.belrirel.mother.MSearchTopicActivity2;
import net.belrirel.mother.model.entity.MTopicSortInfo;

import xtom.frame.util.XtomImageUtil;
import xtom.frame.view.XtomListView;

public class MTotalTopicAdapter extends BaseAdapter {
	private ArrayList<MTopicSortInfo> sorts;
	private XtomListView lv;
	public MTotalTopicAdapter(Context mContext,ArrayList<MTopicSortInfo> sorts,XtomListView lv) {
		super(mContext);
		this.sorts=sorts;
		this.lv=lv;
	}

	@Override
	public int getCount() {
		// sorts has to be non-null; unlike the other adapters there is no empty-row fallback here.
		return sorts.size();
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
		ViewHolder holder=null;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.listitem_totaltopic, null);
			holder=new ViewHolder();
			holder.view=convertView.findViewById(R.id.view);
			holder.iv_icon=(ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_pname=(TextView) convertView.findViewById(R.id.tv_pname);
			// The divider's visibility is set only when a row view is first inflated, based on the
			// position it was inflated for.
			if(position==2){
				holder.view.setVisibility(View.VISIBLE);
			}else{
				holder.view.setVisibility(View.GONE);
			}
			convertView.setTag(R.id.TAG, holder);
		}else{
			holder=(ViewHolder) convertView.getTag(R.id.TAG);
		}
		MTopicSortInfo info=sorts.get(position);
		setData(holder,info);
		// The listener is replaced on every bind because a recycled view may previously have
		// served another position.
		if(position==0){
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it=new Intent(mContext,MSearchTopicActivity.class);
					it.putExtra("title", "儿科专家");
					mContext.startActivity(it);
				}
			});
		}else if(position==1){
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it=new Intent(mContext,MSearchTopicActivity.class);
					it.putExtra("title", "妇产科专家");
					mContext.startActivity(it);
				}
			});
		}else if(position==2){
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it=new Intent(mContext,MSearchTopicActivity2.class);
					it.putExtra("title", "生活杂谈");
					mContext.startActivity(it);
				}
			});
		}else{
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it=new Intent(mContext,MSearchTopicActivity2.class);
					it.putExtra("title", "同城");
					mContext.startActivity(it);
				}
			});
		}
		return convertView;
	}

	private void setData(ViewHolder holder,MTopicSortInfo info){
		// A sort named "X" with nums 12 is shown as "X(12)".
		holder.tv_name.setText(info.getName()+"("+info.getNums()+")");
		String name="";
		// Each title is followed by a space, so ["a", "b"] becomes "a b ", with a trailing space.
		for(int i=0;i<info.getTitle().size();i++){
			name+=info.getTitle().get(i)+" ";
		}
		holder.tv_pname.setText(name);
		Bitmap bitmap;
		// A null id maps to 0, which matches no case and leaves the icon unchanged; a non-numeric
		// id makes parseInt throw. Ids 1 to 4 each pick a drawable, which is shown with its
		// corners rounded by MConstant.ROUNDPX2.
		switch(info.getId()==null?0:Integer.parseInt(info.getId())){
		case 1:
			bitmap=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.iv_childexpert);
			holder.iv_icon.setImageBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, MConstant.ROUNDPX2));
			break;
		case 2:
			bitmap=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.iv_fuke);
			holder.iv_icon.setImageBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, MConstant.ROUNDPX2));
			break;
		case 3:
			bitmap=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.iv_shenghuo);
			holder.iv_icon.setImageBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, MConstant.ROUNDPX2));
			break;
		case 4:
			bitmap=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.iv_samecity);
			holder.iv_icon.setImageBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, MConstant.ROUNDPX2));
			break;
		}
	}
	private class ViewHolder{
		 View view;
		 ImageView iv_icon;
		 TextView tv_name;
		 TextView tv_pname;
	}
}
