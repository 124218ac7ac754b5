/*
 * Builds the rows of a sectioned doctor list in up to three groups: signed services, followed
 * doctors and recommended doctors, in that order, followed by one closing "find more doctors" row.
 * getCount and getItemViewType share one layout rule. Each non-empty group gets a title row and
 * then one row per item. If all three groups are empty, an empty view stands in for them. getView
 * maps each row position back to an index in the matching list, fills a cached view holder and
 * attaches a click listener. Images load through BaseImageTask jobs queued on the list view.
 */
package net.belrirel.mother.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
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

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.adapter.BaseAdapter;
import net.belrirel.model.entity.MotherServiceDetailInfo;
import net.belrirel.model.entity.User;
import net.belrirel.mother.MConsultActivity;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MSearchDoctorActivity;
import net.belrirel.mother.MVIPActivity;
import net.belrirel.mother.fragment.MDoctorListFragment;

import xtom.frame.XtomFragment;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

/**
 * Lists are read through null-safe size helpers, so a null list counts as an empty group. getItem
 * and getItemId return placeholders, so click handlers read each row's bound object from the view
 * tag under R.id.button.
 */
public class MDoctorListAdapter extends BaseAdapter {
	/**
	 * Kept as the concrete fragment type because click handling calls getServieInfo and getUser on
	 * it.
	 */
	private MDoctorListFragment fragment;
	/**
	 * Used as the owner of the image-loading tasks queued in loadPic and loadPic_sign.
	 */
	private XtomListView lv;
	private ArrayList<MotherServiceDetailInfo> list_sign;
	private ArrayList<User> list_notice;
	private ArrayList<User> list_recomment;

	public MDoctorListAdapter(XtomFragment fragment,
			ArrayList<MotherServiceDetailInfo> list_sign,
			ArrayList<User> list_notice, ArrayList<User> list_recommend,
			XtomListView lv) {
		super(fragment);
		// The cast means the constructor throws ClassCastException unless it is given an
		// MDoctorListFragment.
		this.fragment = (MDoctorListFragment) fragment;
		this.lv = lv;
		this.list_sign = list_sign;
		this.list_notice = list_notice;// 关注
		this.list_recomment = list_recommend; // 推荐
	}

	/**
	 * The setters store the given reference as is. getCount and getView read the lists directly on
	 * every call, so a replaced list is what the next layout pass uses.
	 */
	public void setList_sign(ArrayList<MotherServiceDetailInfo> list_sign) {
		this.list_sign = list_sign;
	}

	public void setList_notice(ArrayList<User> list_notice) {
		this.list_notice = list_notice;
	}

	public void setList_recomment(ArrayList<User> list_recomment) {
		this.list_recomment = list_recomment;
	}

	/**
	 * Sums each non-empty group's size plus one title row, then adds one footer row. When every
	 * group is empty the result is 2: the empty view and the footer. Example: sign=2, notice=3,
	 * recommend=1 gives 3 + 4 + 2 + 1 = 10.
	 */
	@Override
	public int getCount() {
		// 每个非空分组带一行标题，最后一行为“查找更多医生”；全部为空时为空视图加最后一行
		return getSignSize() == 0 ? (getNoticeSize() == 0 ? (getRecommentSize() == 0 ? 2
				: getRecommentSize() + 1 + 1)
				: (getRecommentSize() == 0 ? getNoticeSize() + 1 + 1
						: getNoticeSize() + 1 + getRecommentSize() + 1 + 1))
				: getNoticeSize() == 0 ? (getRecommentSize() == 0 ? getSignSize()
						+ 1 + 1
						: getSignSize()
								+ 1
								+ getRecommentSize() + 1 + 1)
						: (getRecommentSize() == 0 ? getSignSize() + 1 + getNoticeSize()
								+ 1 + 1
								: getSignSize() + 1 + getNoticeSize() + 1
										+ getRecommentSize() + 1 + 1);
	}

	@Override
	public int getItemViewType(int position) {
		// The footer check runs first, so the last position is type 7 whatever the group sizes
		// are.
		if (position == getCount() - 1) {
			return 7;
		} else {
			if (getSignSize() == 0) {
				if (getNoticeSize() == 0) {
					// 两个都为0
					if (getRecommentSize() == 0) {
						// The only case where type 6 appears. With count 2, position 0 is the
						// empty view and position 1 is the footer.
						return 6;
					} else {
						if (position == 0) {
							return 4;
						} else {
							return 5;
						}
					}
				} else {
					// 关注不为0
					if (getRecommentSize() == 0) {
						if (position == 0) {
							return 2;
						} else {
							return 3;
						}
					} else {
						if (position == 0) {
							return 2;
						} else if (position < getNoticeSize() + 1) {
							return 3;
						} else if (position == getNoticeSize() + 1) {
							return 4;
						} else {
							return 5;
						}
					}
				}

			} else {
				// 签约不为0
				if (getNoticeSize() == 0) {
					// 关注为0
					if (getRecommentSize() == 0) {
						if (position == 0) {
							return 0;
						} else {
							return 1;
						}
					} else {
						// 关注为0
						if (position == 0) {
							return 0;
						} else if (position < getSignSize() + 1) {
							return 1;
						} else if (position == getSignSize() + 1) {
							return 4;
						} else {
							return 5;
						}
					}
				} else {
					// 关注不为0
					if (getRecommentSize() == 0) {
						if (position == 0) {
							return 0;
						} else if (position < getSignSize() + 1) {
							return 1;
						} else if (position == getSignSize() + 1) {
							return 2;
						} else {
							return 3;
						}
					} else {
						if (position == 0) {
							return 0;
						} else if (position < getSignSize() + 1) {
							return 1;
						} else if (position == getSignSize() + 1) {
							return 2;
						} else if (position < getSignSize() + 1 + getNoticeSize()
								+ 1) {
							return 3;
						} else if (position == getSignSize() + 1 + getNoticeSize()
								+ 1) {
							return 4;
						} else {
							return 5;
						}
					}
				}
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must match the eight distinct values getItemViewType can return (0–7), so ListView
		// recycles each layout only into rows of the same type.
		return 8;
	}

	private int getSignSize() {
		return list_sign == null ? 0 : list_sign.size();
	}

	private int getNoticeSize() {
		return list_notice == null ? 0 : list_notice.size();
	}

	private int getRecommentSize() {
		return list_recomment == null ? 0 : list_recomment.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The view type decides which layout convertView holds. ListView only passes back a
		// recycled view of the same type, which makes the holder casts in each case consistent.
		int id = getItemViewType(position);
		final User mNoticeUser;
		final User mRecommendUser;
		final ViewHolder_sign holder_sign;
		final ViewHolder holder_recommend;
		final ViewHolder holder_notice;
		switch (id) {
		case 0:
			ViewHolderTitle holder_title1;
			if (convertView == null) {
				// Title, doctor-row and footer holders are stored under the R.id.TAG key. Sign
				// rows use the plain tag instead.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.m_listitem_topictitle, null);
				holder_title1 = new ViewHolderTitle();
				holder_title1.textview = (TextView) convertView
						.findViewById(R.id.textview);
				// The count text is set only when the view is first inflated. A recycled title
				// view keeps the text it was given then.
				holder_title1.textview.setText("签约（" + getSignSize() + "）");
				convertView.setTag(R.id.TAG, holder_title1);
			} else {
				holder_title1 = (ViewHolderTitle) convertView
						.getTag(R.id.TAG);
			}
			break;
		case 1:
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.doctor_sign_show, parent, false);
				holder_sign = new ViewHolder_sign();
				findView_sign(holder_sign, convertView);
				convertView.setTag(holder_sign);
			} else {
				holder_sign = (ViewHolder_sign) convertView.getTag();
			}
			// Sign rows start at position 1 because position 0 is always the sign title.
			final MotherServiceDetailInfo info = list_sign.get(position - 1);
			setData_sign(holder_sign,info, position);
			// Storing the bound item on the view lets the listener read the current object from
			// the view, not a value captured when the listener was made.
			convertView.setTag(R.id.button, info);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MotherServiceDetailInfo infor_click = (MotherServiceDetailInfo) v.getTag(R.id.button);
					// The first signed row (position 1) is handled apart from the others. If its
					// status is "0", the end-date field holds a remaining free-consultation count,
					// parsed as an integer. If the count is above zero, or the status is anything
					// other than "0", the consult screen opens. A count of zero or less shows a
					// toast and opens the VIP screen with the user's membership details.
					if (position == 1) {
						if ("0".equals(infor_click.getStatus())) {
							if (Integer.parseInt(infor_click.getEnddate()) > 0) {
								// 还有剩余的免费咨询次数，跳转到咨询界面
								Intent it = new Intent(fragment.getActivity(), MConsultActivity.class);
								fragment.getActivity().startActivity(it);
							} else {
								// 免费咨询的次数已经用完，跳到续费会员
								XtomToastUtil.showLongToast(fragment.getActivity(), "你的免费咨询次数已经用完，开通会员才可以继续咨询医生");
								Intent it = new Intent(fragment.getActivity(), MVIPActivity.class);
			    				// 将会员信息传过去
			    				it.putExtra("membership", fragment.getUser().getMembership());  
			    				it.putExtra("member_start", fragment.getUser().getMember_start());  
			    				it.putExtra("member_end", fragment.getUser().getMember_end());  
			    				fragment.getActivity().startActivity(it);
							}
						} else {
							// 状态不为0时，直接跳转到咨询界面
							Intent it = new Intent(fragment.getActivity(), MConsultActivity.class);
							fragment.getActivity().startActivity(it);
						}
					}else {
						// Every other signed row hands its id, comma-joined client info and avatar
						// back to the fragment.
						fragment.getServieInfo(infor_click.getId(),infor_click.getClient_infor(),infor_click.getAvatar());
					}
				}
			});
			break;
		case 2:
			ViewHolderTitle holder_title2;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.m_listitem_topictitle, null);
				holder_title2 = new ViewHolderTitle();
				holder_title2.textview = (TextView) convertView
						.findViewById(R.id.textview);
				holder_title2.textview.setText("关注（" + getNoticeSize() + "）");
				convertView.setTag(R.id.TAG, holder_title2);
			} else {
				holder_title2 = (ViewHolderTitle) convertView
						.getTag(R.id.TAG);
			}
			break;
		case 3:

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.m_listitem_doctor, null);
				holder_notice = new ViewHolder();
				findView(holder_notice, convertView);
				convertView.setTag(R.id.TAG, holder_notice);
			} else {
				holder_notice = (ViewHolder) convertView
						.getTag(R.id.TAG);
			}
			// The followed title sits at signSize+1 when signs exist, so the first followed row is
			// at signSize+2. Example: sign=2 puts position 4 at index 4-2-2=0. With no signs the
			// title is row 0 and the index is position-1.
			if(getSignSize() == 0) {
				mNoticeUser = list_notice.get(position - 1);
			}else {
				mNoticeUser = list_notice.get(position - 2 - getSignSize());
			}
			setData(holder_notice, mNoticeUser, position);

			convertView.setTag(R.id.button, mNoticeUser);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					User user = (User) v.getTag(R.id.button);
					Intent it = new Intent(mContext, MDoctorHomePageActivity.class);
					it.putExtra("client_id", user.getId());
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				}
			});
			break;
		case 4:
			ViewHolderTitle holder_title3;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.m_listitem_topictitle, null);
				holder_title3 = new ViewHolderTitle();
				holder_title3.textview = (TextView) convertView
						.findViewById(R.id.textview);
				holder_title3.textview.setText("推荐（"
						+ getRecommentSize() + "）");
				convertView.setTag(R.id.TAG, holder_title3);
			} else {
				holder_title3 = (ViewHolderTitle) convertView
						.getTag(R.id.TAG);
			}
			break;
		case 5:

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.m_listitem_doctor, null);
				holder_recommend = new ViewHolder();
				findView(holder_recommend, convertView);
				convertView.setTag(R.id.TAG, holder_recommend);
			} else {
				holder_recommend = (ViewHolder) convertView
						.getTag(R.id.TAG);
			}
			// The subtraction removes every earlier row: one title per non-empty earlier group,
			// their items, and this group's own title. Example: sign=2, notice=3 puts the first
			// recommended row at position 8, so the index is 8-3-2-3=0.
			if(getSignSize() == 0) {
				if(getNoticeSize() == 0) {
					mRecommendUser = list_recomment.get(position - 1);
				}else {
					mRecommendUser = list_recomment.get(position - 2
							- getNoticeSize());
				}
			} else {
				if(getNoticeSize() == 0) {
					mRecommendUser = list_recomment.get(position - 2
							- getSignSize());
				}else {
					mRecommendUser = list_recomment.get(position - 3
							- getSignSize() - getNoticeSize());
				}
			}
			setData(holder_recommend, mRecommendUser, position);

			convertView.setTag(R.id.button, mRecommendUser);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					User user = (User) v.getTag(R.id.button);
					Intent it = new Intent(mContext, MDoctorHomePageActivity.class);
					it.putExtra("client_id", user.getId());
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				}
			});
			break;
		case 6:
			// Type 6 occurs only when all groups are empty. The empty view is rebuilt here on each
			// call, not reused from convertView.
			convertView = getEmptyView(parent);
			break;
		case 7:
			ViewHolderTitle holder_title4;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.m_listitem_topicmore, null);
				holder_title4 = new ViewHolderTitle();
				holder_title4.textview = (TextView) convertView
						.findViewById(R.id.textview);
				holder_title4.textview.setText("查找更多医生");
				convertView.setTag(R.id.TAG, holder_title4);
			} else {
				holder_title4 = (ViewHolderTitle) convertView
						.getTag(R.id.TAG);
			}
			// A listener is attached on every bind, whether the view is new or recycled, so reuse
			// always leaves it opening the doctor search screen.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, MSearchDoctorActivity.class);
					mContext.startActivity(it);
				}
			});
			break;
		default:
			;
		}
		return convertView;
	}

	/**
	 * Fills a followed or recommended doctor row. An istopic value of "1" shows the verification
	 * badge. The account whose id is "1" gets fixed hospital and skills text from string
	 * resources, with the department line and the 24-hour badge hidden. Otherwise an isservice
	 * value of "1" shows the 24-hour badge, and department and level are joined with "|".
	 */
	private void setData(ViewHolder holder, User mUser, int position) {
		holder.name.setText(mUser.getNickname());
		// 这里需要判断有无认证,and 是否是24小时医生
		if ("1".equals(mUser.getIstopic())) {
			holder.attestation.setVisibility(View.VISIBLE);
		} else {
			holder.attestation.setVisibility(View.GONE);
		}
		if("1".equals(mUser.getId())){
			holder.deptandlevel.setVisibility(View.GONE);
			holder.img_24hdoctor.setVisibility(View.GONE);
			holder.hospital.setText(mContext.getString(R.string.m_doctor_infor));
			holder.skills.setText("擅长 :" + mContext.getString(R.string.m_doctor_skills));
		}else if ("1".equals(mUser.getIsservice())) { // 24小时在线医生
			holder.img_24hdoctor.setVisibility(View.VISIBLE);
			holder.hospital.setText(mUser.getDoctorhospital());
			holder.skills.setText("擅长 :" + mUser.getDoctorskills());
			holder.deptandlevel.setVisibility(View.VISIBLE);
			holder.deptandlevel.setText(mUser.getDoctordept() + "|"
					+ mUser.getDoctorlevel());
			
			
		} else {
			holder.img_24hdoctor.setVisibility(View.GONE);
			holder.hospital.setText(mUser.getDoctorhospital());
			holder.skills.setText("擅长 :" + mUser.getDoctorskills());
			holder.deptandlevel.setVisibility(View.VISIBLE);
			holder.deptandlevel.setText(mUser.getDoctordept() + "|"
					+ mUser.getDoctorlevel());
		}

		// The distance text is filled but stays hidden, so the row keeps a value without showing
		// it.
		holder.distance.setVisibility(View.GONE);
		holder.distance.setText(mUser.getDistance() + "km");
		loadPic(holder, mUser, position);
	}
	
	
	/**
	 * client_infor is split on commas. Field 2 is the name and fields 3 and 4 fill the department
	 * text joined by "|". The last field being "0" marks the doctor offline; any other value marks
	 * them online.
	 */
	private void setData_sign(final  ViewHolder_sign holder, MotherServiceDetailInfo info,int position) {
		// The item is tagged on the icon first because loadPic_sign reads its avatar back from
		// this tag.
		holder.iv_icon.setTag(R.id.button, info);
		loadPic_sign(holder, position);
		String[] strings = info.getClient_infor().split(",");
		if ("0".equals(strings[strings.length-1])) {
			holder.iv_status.setBackgroundResource(R.drawable.iv_select_n);
			holder.tv_status.setText("[离线]");
		}else{
			holder.iv_status.setBackgroundResource(R.drawable.iv_select_p);
			holder.tv_status.setText("[在线]");
		}
		holder.tv_name.setText(strings[2]);
		holder.tv_keshi.setText(strings[3]+"|"+strings[4]);
		
		// Only the first signed row with status "0" shows a remaining count. Every other case
		// treats the end-date field as a yyyy-MM-dd date.
		if ("0".equals(info.getStatus())&&position == 1) {
			// 此时结束日期字段存的是剩余的免费咨询次数
			holder.tv_sign.setText("剩余"+info.getEnddate()+"次");
		}else{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			float nowMills = System.currentTimeMillis();
			Date date = null;
			try {
				// If the date is missing or parsing fails, date stays null and no end date is shown.
				if (info.getEnddate() != null) {
					date = format.parse(info.getEnddate());
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Returning here leaves the status and name already set and just blanks the date text.
			if (date == null) {
				holder.tv_sign.setText("");
				return;
			}
			float endmills = date.getTime();
			// An end date before the current time shows the expired text. Position 1 is worded as
			// a membership and other rows as a contract.
			if(nowMills>endmills){
				if (position==1) {
					holder.tv_sign.setText("会员已过期");
				}else {
					holder.tv_sign.setText("合约已过期");
				}
			}else {
				// 只取日期部分（前10位）
				String dateString = "";
				if (info.getEnddate()!=null&&info.getEnddate().length()>0) {
					// Keeps only the first ten characters, the yyyy-MM-dd part of the stored
					// value.
					dateString = info.getEnddate().substring(0, 10);
				}
				if(position==1){
					holder.tv_sign.setText(dateString+" 会员到期");
				}else {
					holder.tv_sign.setText(dateString+" 合约到期");
				}
			}
		}
	}

	private void loadPic(ViewHolder holder, User mUser, int position) {
		URL url;
		try {
			// A malformed avatar URL skips loading and clears the image, so a recycled row does
			// not keep showing the previous doctor's photo.
			url = new URL(mUser.getAvatar());
			BaseImageTask task = new BaseImageTask(holder.mImageView, url,
					mContext, lv, "0");
			// The task is keyed by row position, so the list view can tie the download to the row
			// it belongs to.
			lv.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.mImageView.setImageBitmap(null);
		}
	}
	
	
	/**
	 * On a malformed URL the image is cleared and the launcher icon is set as the background.
	 */
	private void loadPic_sign(ViewHolder_sign holder, int position) {
		// Relies on setData_sign having tagged the icon with the current item before this call.
		MotherServiceDetailInfo info = (MotherServiceDetailInfo) holder.iv_icon.getTag(R.id.button);
		URL url;
		try {
			url = new URL(info.getAvatar());
			BaseImageTask task = new BaseImageTask(holder.iv_icon, url,
					mContext, lv, "0");
			lv.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.iv_icon.setImageBitmap(null);
			holder.iv_icon.setBackgroundResource(R.drawable.ic_launcher);
		}
	}

	/**
	 * Looks up each child view once per inflated doctor row. The holder is then reused for rows of
	 * types 3 and 5.
	 */
	private void findView(ViewHolder holder, View view) {
		holder.mImageView = (ImageView) view.findViewById(R.id.imageview);
		holder.name = (TextView) view.findViewById(R.id.m_textview_1);
		holder.attestation = (ImageView) view.findViewById(R.id.m_imageview_0);
		holder.img_24hdoctor = (ImageView) view.findViewById(R.id.m_imageview_1);
		holder.deptandlevel = (TextView) view.findViewById(R.id.m_textview_4);
		holder.hospital = (TextView) view.findViewById(R.id.m_textview_2);
		holder.distance = (TextView) view.findViewById(R.id.m_textview_5);
		holder.skills = (TextView) view.findViewById(R.id.m_textview_3);
	}
	
	private void findView_sign(ViewHolder_sign holder, View view) {
		holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
		holder.iv_status = (ImageView) view.findViewById(R.id.iv_status);
		holder.tv_keshi = (TextView) view.findViewById(R.id.tv_keshi);
		holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
		holder.tv_sign = (TextView) view.findViewById(R.id.tv_sign);
		holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
	}
	
	/**
	 * Holds the child views of one followed or recommended doctor row so rebinding skips
	 * findViewById.
	 */
	private static class ViewHolder {
		ImageView mImageView;
		TextView name;
		ImageView attestation;
		ImageView img_24hdoctor;
		TextView deptandlevel;
		TextView hospital;
		TextView distance;
		TextView skills;
	}
	
	/**
	 * Holds the child views of one signed-service row. It is stored with the view's plain tag, not
	 * under R.id.TAG.
	 */
	private class ViewHolder_sign {
		ImageView iv_icon;
		ImageView iv_status;
		TextView tv_keshi;
		TextView tv_name;
		TextView tv_sign;
		TextView tv_status;
	}

	/**
	 * Shared by the three group titles and the footer row, each of which only needs its single
	 * text view.
	 */
	private static class ViewHolderTitle {
		TextView textview;
	}
}
