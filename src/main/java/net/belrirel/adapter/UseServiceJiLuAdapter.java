/*
 * Lists records of used service sessions, phone or text-image consultations, with a date, a
 * sequence label, a fee, a rating label and a button. getView recycles rows via a holder under
 * R.id.TAG, stores the UseServiceInfo on the row under R.id.button and calls manageData for the
 * texts and the rating behaviour. For client type "2" it then sets a row click that opens the chat
 * or telephone record, chosen by the item's packtype. Labels and fee visibility in manageData
 * follow the client type of SysCache's current user, while listeners and button visibility follow
 * the clienttype field.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.ChatSiliaoRecordActivity;
import net.belrirel.R;
import net.belrirel.TelephoneRecordActivity;
import net.belrirel.UseServiceJiLuActivity;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.UseServiceInfo;
import net.belrirel.mother.MPingJiaActivity;

import xtom.frame.util.XtomToastUtil;

public class UseServiceJiLuAdapter extends BaseAdapter {

	private ArrayList<UseServiceInfo> serviceList;
	/**
	 * Adapter-wide pack type that picks the label set in manageData: "1" for phone, "2" or "3" for
	 * text-image; other values leave date and labels unset.
	 */
	private String packtype;
	/**
	 * Compared with "2" to choose row click targets, the rating tap and button visibility;
	 * separate from the user type read from SysCache.
	 */
	private String clienttype;
	private String nickname;
	/**
	 * Only matters for an unrated record when clienttype is not "2": it decides whether the rating
	 * label opens MPingJiaActivity or has its listener cleared.
	 */
	private boolean isSelf;

	public UseServiceJiLuAdapter(Context mContext,
			ArrayList<UseServiceInfo> serviceList, String packtype,
			String clienttype, String nickname, boolean isSelf) {
		super(mContext);
		this.serviceList = serviceList;
		this.packtype = packtype;
		this.clienttype = clienttype;
		this.nickname = nickname;
		this.isSelf = isSelf;
		log_i("isSelf=" + isSelf);
	}

	@Override
	public int getCount() {
		// Null or empty gives 1 so the empty view has a row.
		int count = serviceList == null ? 1 : serviceList.size();
		return count == 0 ? 1 : count;
	}

	@Override
	public boolean isEmpty() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_useservicejilu, null);
			holder = new ViewHolder();

			// The views are looked up only when a row is first inflated; recycled rows reuse the
			// holder.
			holder.textView1 = (TextView) convertView
					.findViewById(R.id.e_textview1);
			holder.textView2 = (TextView) convertView
					.findViewById(R.id.e_textview2);
			holder.textView3 = (TextView) convertView
					.findViewById(R.id.e_textview3);
			holder.textView4 = (TextView) convertView
					.findViewById(R.id.e_textview4);
			holder.button = (ImageButton) convertView
					.findViewById(R.id.imageview);

			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}

		UseServiceInfo info = serviceList.get(position);
		// Both row click listeners read the record back from this keyed tag.
		convertView.setTag(R.id.button, info);

		this.manageData(info, holder, position);

		// Item packtype "2" opens the chat record with the record id and the adapter's nickname.
		if ("2".equals(clienttype) && "2".equals(info.getPacktype())) { // 医生端，图文咨询
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UseServiceInfo infor = (UseServiceInfo) v
							.getTag(R.id.button);
					Intent intent = new Intent(mContext,
							ChatSiliaoRecordActivity.class);

					intent.putExtra("packdetail_id", infor.getId());
					intent.putExtra("nickname", nickname);
					mContext.startActivity(intent);

				}
			});
		}
		// Item packtype "1" opens the telephone record with duration and image url as path; rows
		// matching neither condition get no listener from this call.
		if ("2".equals(clienttype) && "1".equals(info.getPacktype())) { // 医生端，电话咨询
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UseServiceInfo infor = (UseServiceInfo) v
							.getTag(R.id.button);
					Intent intent = new Intent(mContext,
							TelephoneRecordActivity.class);

					intent.putExtra("packdetail_id", infor.getId());
					intent.putExtra("duration", infor.getDuration());
					intent.putExtra("path", infor.getImgurl());

					mContext.startActivity(intent);

				}
			});
		}

		return convertView;
	}

	private void manageData(UseServiceInfo info, ViewHolder holder,
			final int position) {

		// 电话咨询处理
		if ("1".equals(packtype)) {
			// A SysCache user of type "2" sees the fee with a currency prefix; other users have
			// the fee hidden with INVISIBLE.
			if ("2".equals(SysCache.getUser().getClienttype())) {
				holder.textView2.setText("第" + info.getSequence() + "次电话咨询");
				holder.textView3.setText("——￥" + info.getSinglefee());
				holder.textView3.setVisibility(View.VISIBLE);
			} else {
				holder.textView2.setText("第" + info.getSequence() + "次电话咨询");
				holder.textView3.setVisibility(View.INVISIBLE);
			}

			// Drops the last three characters of regdate, so "10:05:59" becomes "10:05"; regdate
			// needs at least three characters.
			holder.textView1.setText(info.getRegdate().subSequence(0,
					info.getRegdate().length() - 3));
		}

		// 图文消息处理
		if ("2".equals(packtype) || "3".equals(packtype)) {
			// Same layout as the phone case, but with the text-image label, for pack types "2" and
			// "3".
			if ("2".equals(SysCache.getUser().getClienttype())) {
				holder.textView2.setText("第" + info.getSequence() + "次图文咨询");
				holder.textView3.setText("——￥" + info.getSinglefee());
				holder.textView3.setVisibility(View.VISIBLE);
			} else {
				holder.textView2.setText("第" + info.getSequence() + "次图文咨询");
				holder.textView3.setVisibility(View.INVISIBLE);
			}

			holder.textView1.setText(info.getRegdate().subSequence(0,
					info.getRegdate().length() - 3));
		}

		// 评价标签处理
		if ("1".equals(info.getReplytype())) {
			// Reply type "1" marks an unrated record: its label depends on the SysCache user type,
			// and it gets a clickable background and centred text.
			if ("2".equals(SysCache.getUser().getClienttype())) {
				holder.textView4.setText("待评价");
			} else {
				holder.textView4.setText("去评价");
			}
			
			holder.textView4
					.setBackgroundResource(R.drawable.e_withdraw_change_clickable);
			holder.textView4.setGravity(Gravity.CENTER);
		}
		if ("2".equals(info.getReplytype())) {
			// Reply types "2", "3" and "4" show a rating label with the background removed and
			// right alignment, which also undoes the unrated look on a recycled row.
			holder.textView4.setText("好评");
			holder.textView4.setBackgroundDrawable(null);
			holder.textView4.setGravity(Gravity.RIGHT);
		}
		if ("3".equals(info.getReplytype())) {
			holder.textView4.setText("中评");
			holder.textView4.setBackgroundDrawable(null);
			holder.textView4.setGravity(Gravity.RIGHT);
		}
		if ("4".equals(info.getReplytype())) {
			holder.textView4.setText("差评");
			holder.textView4.setBackgroundDrawable(null);
			holder.textView4.setGravity(Gravity.RIGHT);
		}
		
		// The rating listener is chosen in a second pass over the same reply type; unrated records
		// keep their info under R.id.imageview.
		if ("1".equals(info.getReplytype())) {
			holder.textView4.setTag(R.id.imageview, info);
			if ("2".equals(clienttype)) { // 医生端
				
				// Client type "2" only gets a toast saying the service has not been rated yet.
				holder.textView4.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						XtomToastUtil.showLongToast(mContext, "本次服务尚未被评价");
						
					}
				});
				
			}else {
				if (isSelf) {
					holder.textView4.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Starts for a result with showtype "1", the row position and request
							// code R.id.e_textview4; the cast means mContext must be a
							// UseServiceJiLuActivity.
							UseServiceInfo info = (UseServiceInfo) v.getTag(R.id.imageview);
							Intent intent = new Intent(mContext, MPingJiaActivity.class);
							intent.putExtra("packdetail_id", info.getId());
							intent.putExtra("showtype", "1");
							intent.putExtra("position", position);
							intent.putExtra("name", "UseServiceJiLuActivity");
							((UseServiceJiLuActivity) mContext).startActivityForResult(intent,
									R.id.e_textview4);
						}
					});
				}else {
					// Cleared so a recycled label cannot open a rating for someone else's record.
					holder.textView4.setOnClickListener(null);
				}
				
			}
			
		}else {
			// Any rated record keeps its info on the label under R.id.button and opens the rating
			// view with showtype "2" through a plain startActivity.
			holder.textView4.setTag(R.id.button, info);
			holder.textView4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UseServiceInfo info = (UseServiceInfo) v
							.getTag(R.id.button);
					Intent intent = new Intent(mContext,
							MPingJiaActivity.class);
					intent.putExtra("packdetail_id", info.getId());
					intent.putExtra("showtype", "2");
					mContext.startActivity(intent);
				}
			});
		}

		if ("2".equals(clienttype)) {
			// The button is hidden for client type "2" but keeps its layout space.
			holder.button.setVisibility(View.INVISIBLE);
		} else {
			holder.button.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Caches the four text views and the button of listitem_useservicejilu for recycled rows.
	 */
	private static class ViewHolder {
		TextView textView1;
		TextView textView2;
		TextView textView3;
		TextView textView4;
		ImageButton button;

	}
}
