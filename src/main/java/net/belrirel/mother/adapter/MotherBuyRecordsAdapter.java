/*
 * Fills a list of purchased service records, one row per MotherServiceDetailInfo, or a single
 * empty-state row when the list is null or empty. getView inflates or reuses a row and stores the
 * record on the row's info text view. setData reads the record back, splits the comma-joined
 * client_infor string into the nickname and a badge flag, formats the purchase text and time,
 * starts the avatar load and wires three click handlers. The kind, avator, nickname, starttime and
 * client_infor fields are scratch state that each row overwrites as it is drawn.
 */
package net.belrirel.mother.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.expert.EMotherServiceInfoActivity;
import net.belrirel.R;
import net.belrirel.UseServiceJiLuActivity;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.MotherServiceDetailInfo;
import net.belrirel.mother.MDoctorHomePageActivity;

import xtom.frame.XtomActivity;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 用户购买专家的服务记录条目
 * 
 */
public class MotherBuyRecordsAdapter extends BaseAdapter {

	/**
	 * Records shown; a null list counts the same as an empty one.
	 */
	private ArrayList<MotherServiceDetailInfo> serviceList;// 服务记录列表
	/**
	 * When false, the divider and the operation button are hidden on every row.
	 */
	private boolean isSelf;// 是否是用户本人
	/**
	 * Set only for packtype "1", "2" or "3"; any other packtype leaves the label set by an earlier
	 * row.
	 */
	private String kind; // 用户购买的服务
	private String client_infor;// 专家信息
	private String avator; // 专家的头像地址
	private String nickname; // 专家.客户的昵称
	private String starttime; // 开始服务时间
	
	
	public MotherBuyRecordsAdapter(Context mContext,
			ArrayList<MotherServiceDetailInfo> serviceList, boolean isSelf) {
		super(mContext);
		this.serviceList = serviceList;
		this.isSelf = isSelf;
	}
	@Override
	public int getCount() {
		// Reports one row even with no data so the empty view can be shown: an empty list gives 1,
		// and three records give 3.
		int count = serviceList == null ? 0 : serviceList.size();
		count = count == 0 ? 1 : count;
		return count;
	}
	
	@Override
	public boolean isEmpty() {
		// Unlike getCount, this reports true emptiness, which getView uses to choose the empty
		// view.
		int count = serviceList == null ? 0 : serviceList.size();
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
		
		// With no records, the single row from getCount becomes the base adapter's empty view
		// instead of a record row.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.mother_buyrecords_layout, null);//解析布局文件
				holder = new ViewHolder();
				findView(holder, convertView);
				// The holder is kept under R.id.TAG so that a recycled row skips the findViewById
				// lookups.
				convertView.setTag(R.id.TAG, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.TAG);
			}
					MotherServiceDetailInfo info = serviceList.get(position);
					// setData reads the record back from this tag, so the tag must be set before
					// that call.
					holder.text_infor.setTag(R.id.authorrule, info);
					setData(holder, info,convertView);
		return convertView;
	}
	
	/**
	 * 对控件进行初始化
	 * @param holder
	 * @param convertView
	 */
	private void findView(ViewHolder holder,View convertView) {
		holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
		holder.mAvatar = (ImageView) convertView.findViewById(R.id.m_avatar);// 医生头像
		holder.text_nickname = (TextView) convertView.findViewById(R.id.m_nickname);// 医生昵称
		holder.renzheng = (ImageView) convertView.findViewById(R.id.rengzheng);//认证标识
		holder.text_infor = (TextView) convertView.findViewById(R.id.m_serviceinfo); // 购买服务的信息
		holder.text_starttime = (TextView) convertView.findViewById(R.id.m_starttime);// 开始时间
		holder.middleline = (ImageButton) convertView.findViewById(R.id.middleline);//分隔线
		holder.mOpertation = (TextView) convertView.findViewById(R.id.imageview);// "去查看"按钮
}

	
	
	
	/**
	 * 数据填充
	 */
	private void setData(ViewHolder holder, MotherServiceDetailInfo info, View convertView) {
		
		MotherServiceDetailInfo infor = (MotherServiceDetailInfo) holder.text_infor.getTag(R.id.authorrule);
		if ("1".equals(infor.getPacktype())) {
			kind = "电话咨询";
		}
		if("2".equals(infor.getPacktype())){
			kind = "图文咨询";
		}
		if("3".equals(infor.getPacktype())){
			kind = "报到服务";
		}
		avator = infor.getAvatar();
		starttime = infor.getStartdate();
		client_infor = infor.getClient_infor();
		// client_infor is split on commas: field 0 is passed on as client_id, field 2 is the
		// nickname and field 9 drives the badge, so the string needs at least ten fields.
		String[] de = client_infor.split(","); // 以逗号拼接的专家信息
		nickname =  de[2];
		// Only the exact value "0" hides the badge; any other value shows it.
		if("0".equals(de[9])){
			holder.renzheng.setVisibility(View.INVISIBLE);
		}else {
			holder.renzheng.setVisibility(View.VISIBLE);
		}
		
		// Names of five or more characters show only their first three; a four-character name is
		// shown whole.
		if (nickname.length()>4) {
			holder.text_nickname.setText(nickname.substring(0, 3));
		}else {
			holder.text_nickname.setText(nickname);
		}
		// Gives the kind label, a space, the fee followed by 元 and the count followed by 次.
		holder.text_infor.setText(kind + " "+infor.getNeedfee()+"元"+infor.getTotalcount()+"次");
		// Drops the last three characters of the start date, so a 19-character value keeps its
		// first 16.
		holder.text_starttime.setText("购买时间:" + starttime.substring(0, starttime.length() - 3));
		holder.mOpertation.setTag(R.id.authorrule, info);
		// The holder itself is stored so that setListener can read it back through the operation
		// button.
		holder.mOpertation.setTag(R.id.authortype, holder);
		if (isSelf) {
			holder.middleline.setVisibility(View.VISIBLE);
			holder.mOpertation.setVisibility(View.VISIBLE);
		} else {
			holder.middleline.setVisibility(View.INVISIBLE);
			holder.mOpertation.setVisibility(View.INVISIBLE);
		}
		loadPic(holder, info);
		
		setListener(holder, info,convertView);
	}

	private void loadPic(ViewHolder holder, MotherServiceDetailInfo info) {

		try {
			// An avatar string that is not a valid URL falls to the catch, which clears the image
			// and shows the default avatar background; the cast needs the context to be an
			// XtomActivity.
			URL url = new URL(avator); // 头像
			((XtomActivity) mContext).imageWorker.loadImage(new XtomImageTask(holder.mAvatar, url, mContext));
		} catch (MalformedURLException e) {
			holder.mAvatar.setImageDrawable(null);
			holder.mAvatar.setBackgroundResource(R.drawable.add_avator);
		}
	}
	
	/**
	 * 设置监听器
	 */
	private void setListener(ViewHolder holder, MotherServiceDetailInfo info,View convertView) {
		ViewHolder tagHolder = (ViewHolder) holder.mOpertation.getTag(R.id.authortype);
		// Each listener reads its record from the clicked view's tag rather than from a position,
		// so a recycled row opens the record it currently shows.
		holder.layout.setTag(info);
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MotherServiceDetailInfo infor = (MotherServiceDetailInfo) v.getTag();
				Intent intent = new Intent(mContext,EMotherServiceInfoActivity.class);
				intent.putExtra("packshow_id", infor.getId());
				// The expert id is field 0 of client_infor and is sent with the current user's id
				// from SysCache.
				intent.putExtra("client_id", infor.getClient_infor().split(",")[0]);
				intent.putExtra("mother_id", SysCache.getUser().getId());
				mContext.startActivity(intent);
			}
		});
		tagHolder.mAvatar.setTag(R.id.imageview, info); // 专家头像--查看专家信息
		tagHolder.mAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MotherServiceDetailInfo info = (MotherServiceDetailInfo) v
						.getTag(R.id.imageview);
				if (info == null) {
					XtomToastUtil.showShortToast(mContext, "info is null");
				} else {
					Intent intent = new Intent(mContext,MDoctorHomePageActivity.class);
					intent.putExtra("client_id", info.getClient_infor().split(",")[0]);
					intent.putExtra("keytype", "1");
					mContext.startActivity(intent);
				}

				
			}
		});

		// Opens the usage record screen with the pay id, the packtype and the nickname from field
		// 2 of client_infor.
		tagHolder.mOpertation.setTag(R.id.button, info); // 去查看按钮--使用服务记录
		tagHolder.mOpertation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				log_i("holder.mOperation");

				MotherServiceDetailInfo infor = (MotherServiceDetailInfo) v
						.getTag(R.id.button);

				Intent intent = new Intent(mContext,UseServiceJiLuActivity.class);
				intent.putExtra("mother_id", SysCache.getUser().getId());
				intent.putExtra("packpay_id", infor.getId());
				intent.putExtra("packtype", infor.getPacktype());
				intent.putExtra("nickname", infor.getClient_infor().split(",")[2]);
				mContext.startActivity(intent);

			}
		});
	}
	
	/**
	 * Holds the row's looked-up views; one instance is kept per inflated row.
	 */
	private static class ViewHolder {
		/**
		 * 专家头像、昵称、服务信息、开始时间、使用策略
		 */
		LinearLayout layout;
		ImageView mAvatar, renzheng; //头像、认证
		TextView text_nickname, text_infor, text_starttime,mOpertation;// 昵称、服务信息、开始时间、使用策略
		ImageButton middleline; // 中间分隔线
	}
}
