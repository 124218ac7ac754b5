/*
 * Binds a list of purchased-service records to rows built from m_fuwu_layout, one row per record.
 * getView reuses or builds a row and its ViewHolder, then tags the service text view with the
 * record. It calls setdata, which splits the record's comma-separated client string into shared
 * fields and fills in the text and badges. It then calls loadPic, which loads the avatar URL that
 * setdata just left in a field. Those fields are overwritten for every row, so setdata must run
 * before loadPic in the same getView call.
 */
package net.belrirel.adapter;

import android.app.Activity;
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
import net.belrirel.model.entity.MotherServiceDetailInfo;
import net.belrirel.util.GetScoreUtil;

import xtom.frame.XtomActivity;
import xtom.frame.XtomAdapter;

/**
 * 服务列表的适配器 */
public class MotherServiceListAdapter extends XtomAdapter {
	/**
	 * Row values live in fields rather than locals, so each one holds whatever the most recently
	 * bound row set.
	 */
	private String kind;
	private String avatar;
	private String starttime;
	private String client;
	//客户端相关信息
	private String nickname;
	private String dept;
	private String level;
	private String score;
	private ArrayList<MotherServiceDetailInfo> serviceList;
	public MotherServiceListAdapter(Activity mContext, ArrayList<MotherServiceDetailInfo> service) {
		super(mContext);
		this.serviceList=service;
	}
	@Override
	public int getCount() {
		return serviceList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list instead of letting get throw, but a non-empty list still
		// throws for an out-of-range position.
		if ((serviceList == null) || (serviceList.size() == 0)) {
            return null;
        } 
		return serviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row gets a new holder; recycled rows keep theirs under the
		// R.id.TAG key.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.m_fuwu_layout, null);
			holder = new ViewHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		MotherServiceDetailInfo infor = serviceList.get(position);
		// setdata reads the record back from this tag, so the tag must be set before it is called.
		holder.text_serviceinfo.setTag(R.id.authorrule, infor);
		setdata(holder, infor);
		loadPic(holder,infor);
		return convertView;
	}

	private static class ViewHolder {
		ImageView mAvatar;
		ImageView mScore;
		TextView text_name;
		ImageView renzheng;
		ImageView ic_24hdoctor;
		TextView text_deptandlevel;
		TextView text_serviceinfo;
		TextView text_starttime;
		
	}
	
	/**
	 * Reads the avatar field rather than infor, so it relies on setdata having just stored this
	 * row's URL. An unparsable URL falls back to a placeholder background, and mContext must be an
	 * XtomActivity for the cast to succeed.
	 */
	private void loadPic(ViewHolder holder, MotherServiceDetailInfo infor) {
		try {
			URL url = new URL(avatar);
			((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(holder.mAvatar, url, mContext));

		} catch (MalformedURLException e) {
			holder.mAvatar.setBackgroundResource(R.drawable.add_avator);
		}

	}

	private void setdata(ViewHolder holder, MotherServiceDetailInfo infor) {
		MotherServiceDetailInfo info = (MotherServiceDetailInfo) holder.text_serviceinfo.getTag(R.id.authorrule);
		if ("1".equals(info.getPacktype())) {
			kind= "电话咨询";
		}
		if ("2".equals(info.getPacktype())) {
			kind= "图文咨询";
		}
		if ("3".equals(info.getPacktype())) {
			kind= "报到服务";
		}
		avatar = info.getAvatar();
		starttime = info.getStartdate();
		client = info.getClient_infor();
		// At least eleven fields are needed because indexes up to 10 are read. String.split drops
		// trailing empty fields, so a string whose last fields are empty yields fewer elements and
		// an index error.
		String[] contents = client.split(",");
		/**
		 * contents[0] userkind,contents[1]   pregrank,
		   contents[2] nickname, contents[3]  depatment,
		   contents[4] doctorlevel, contents[5] docuserlevel
		   contents[6] doctorUserId, contents[07] hosptail,    	
	       contents[8] hosptailCode  contents[9] doctorAuth
	       contents[10] docstate联网状态
		 */
		nickname = contents[2];
		dept =contents[3];
		level =contents[4];
		score = contents[5];
		// 服务列表中医生认证
		if ("0".equals(contents[9])) {
			// Only the exact value "0" hides the certification badge; any other value, including
			// an empty field, shows it.
			holder.renzheng.setVisibility(View.GONE);
		} else {

			holder.renzheng.setVisibility(View.VISIBLE);
		}
		/*--给24小时客户端加v--
		 * 标志字段：docstate 0表示不显示，1表示显示*/

		if ("0".equals(contents[10])) {
			holder.ic_24hdoctor.setVisibility(View.GONE);
			} else {
				holder.ic_24hdoctor.setVisibility(View.VISIBLE);
			}
		// GetScoreUtil maps the raw score string to a drawable resource id, which is set as the
		// background.
		holder.mScore.setBackgroundResource(new GetScoreUtil().caculateScore(score));
		holder.text_name.setText(nickname);
		if("1".equals(contents[0])){//孕妈孕妈
			holder.text_deptandlevel.setVisibility(View.GONE);//科室分类去掉
		}else{
			holder.text_deptandlevel.setVisibility(View.VISIBLE);
			// Department and level are joined with one space, so "A" and "B" display as "A B".
			holder.text_deptandlevel.setText(dept+" "+level);
		}
		
		holder.text_serviceinfo.setText(kind);
		holder.text_starttime.setText("购买时间:" + starttime);
	}

	
	private void findView(View convertView, ViewHolder holder) {
		holder.mAvatar = (ImageView) convertView.findViewById(R.id.m_avatar);
		holder.mScore = (ImageView) convertView.findViewById(R.id.m_score);
		holder.text_name = (TextView) convertView.findViewById(R.id.m_nickname);
		holder.renzheng= (ImageView) convertView.findViewById(R.id.renzheng);
		holder.ic_24hdoctor= (ImageView) convertView.findViewById(R.id.ic_24hdoctor); 
		
		holder.text_deptandlevel = (TextView) convertView.findViewById(R.id.m_deptandlevel);
		holder.text_serviceinfo = (TextView) convertView.findViewById(R.id.m_serviceinfo);
		holder.text_starttime = (TextView) convertView.findViewById(R.id.m_starttime);
	}
}
