/*
 * Feeds a list view showing one forum post and its replies. In mode 0 the first row is the post
 * header (author, topic, image and body), the second row holds a collect button, and later rows
 * show replies or an empty placeholder; in mode 1 every row is a reply. getItemViewType maps each
 * position to one of five row types, and the private getView(int) inflates the matching layout and
 * stores a view holder under the R.id.TAG tag. setData casts that holder back and fills it from
 * the shared post, reply list, topic and flag fields. Clicks either open other screens through
 * Intents or call back into the owning BlogInfoActivity to delete or collect.
 */
package net.belrirel.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.BlogInfoActivity;
import net.belrirel.DoctorHomePage_24hActivity;
import net.belrirel.R;
import net.belrirel.SendCommentActivity;
import net.belrirel.ShowLargePicActivity;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Blog;
import net.belrirel.model.entity.Reply;
import net.belrirel.model.entity.ReplyFloorListInfor;
import net.belrirel.model.entity.TopicInfo;
import net.belrirel.mother.MBlogListActivity;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.util.BaseUtil;

/**
 * Row types are 0 for the post header, 1 for the collect row, 2 for a reply, 3 when no post is
 * loaded, and 4 for the placeholder when mode 0 has no replies.
 */
public class BlogInfoAdapter extends BaseAdapter {
	private Blog mInfo; // 论坛帖子
	/**
	 * getCount reads this list without a null check once a post is set, so it must be non-null
	 * from then on.
	 */
	private ArrayList<Reply> mReplies; // 回复
	private BlogInfoActivity mActivity;
	/**
	 * Layout mode: 0 puts the post in the first two rows and replies from position 2, 1 lists only
	 * replies, and any other value makes every position type 0.
	 */
	private int flag;

	/**
	 * When this equals "0", setData0 hides the topic box in the header.
	 */
	private String flag0;

	private TopicInfo topic;

	public Reply reply;

	public BlogInfoAdapter(Context context, Blog mInfo, TopicInfo topic,
			ArrayList<Reply> mReplies, int flag, String flag0) {
		super(context);
		this.mInfo = mInfo;
		this.mReplies = mReplies;
		this.flag = flag;
		this.flag0 = flag0;
		this.topic = topic;
		// The base-class context must be a BlogInfoActivity or this cast throws
		// ClassCastException; the adapter relies on it for image loading, deleting, collecting and
		// starting screens.
		mActivity = (BlogInfoActivity) mContext;
	}

	public String getFlag0() {
		return flag0;
	}

	public void setFlag0(String flag0) {
		this.flag0 = flag0;
	}

	public TopicInfo getTopic() {
		return topic;
	}

	public void setTopic(TopicInfo topic) {
		this.topic = topic;
	}

	/**
	 * Only swaps the field; rows show the new post once the list rebinds them, for example after
	 * notifyDataSetChanged.
	 */
	public void setInfo(Blog info) {
		mInfo = info;
	}

	/**
	 * Returns one row when no post is loaded. Mode 0 gives the two post rows plus the replies, or
	 * three rows when there are none, the third being the placeholder. Any other mode gives one
	 * row per reply. Example: mode 0 with 5 replies gives 7 rows, with reply i at position i + 2.
	 */
	@Override
	public int getCount() {
		return mInfo == null ? 1 : (flag == 0 ? (mReplies.size() == 0 ? 3
				: mReplies.size() + 2) : mReplies.size());
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Must agree with getCount. In mode 0, positions 0 and 1 use their own number as the type, and
	 * later positions are 2, or 4 when the reply list is null or empty. Example: mode 0 with no
	 * replies gives types 0, 1 and 4 for its three rows.
	 */
	@Override
	public int getItemViewType(int position) {
		int result = 2;
		if (mInfo == null) {
			result = 3;
		} else if (flag == 0) {
			if (position > 1) {
				if (mReplies == null || mReplies.size() == 0) {
					result = 4;
				} else {
					result = 2;
				}
			} else {
				result = position;
			}
		} else if (flag == 1) {
			result = 2;
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * Declares types 0 to 4 so the list only hands back recycled views of the same type to
	 * getView.
	 */
	@Override
	public int getViewTypeCount() {
		return 5;
	}

	/**
	 * Type 3 always comes from the base class's getEmptyView, and type 4 always inflates a fresh
	 * placeholder. Other types reuse convertView when one is given and otherwise build a new row,
	 * then bind it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView = convertView;
		int type = getItemViewType(position);

		if (type == 3) {

			mView = getEmptyView(parent);

		} else {
			if (type == 4) {
				mView = LayoutInflater.from(mActivity).inflate(
						R.layout.listitem_empty_reply, null);
			}
			if (mView == null) {
				mView = getView(position);
			}
			// For a placeholder row, setData has no matching case, so nothing is bound.
			setData(mView.getTag(R.id.TAG), position);
		}
		return mView;
	}

	/**
	 * Dispatches on the same row type used when inflating, so each holder cast matches what
	 * getView(int) stored; types 3 and 4 get no binding.
	 */
	private void setData(Object localHolder, int position) {
		switch (getItemViewType(position)) {
		case 0:
			if (flag == 0) {
				setData0((ViewHolder0) localHolder, position);
			} else {
				setData2((ViewHolder2) localHolder, position);
			}
			break;
		case 1:
			if (flag == 0) {
				setData1((ViewHolder1) localHolder, position);
			} else {
				setData2((ViewHolder2) localHolder, position);
			}
			break;
		case 2:
			setData2((ViewHolder2) localHolder, position);
			break;
		}
	}

	/**
	 * Binds the post header: avatar, author line, topic box, time, delete control, title, large
	 * image with progress bar, and body. mInfo is non-null here because getItemViewType returns 3
	 * otherwise.
	 */
	private void setData0(ViewHolder0 holder, int position) {
		// 作者信息框1
		try {
			URL url = new URL(mInfo.getAvatar());
			mActivity.imageWorker
					.loadImage(new BaseImageTask(holder.authorImg, url,
							mActivity));
		} catch (MalformedURLException e) {
			// An unparsable avatar URL clears the image so the row shows no picture.
			holder.authorImg.setImageBitmap(null);
		}

		if ("0".equals(flag0)) {
			holder.ll_topic.setVisibility(View.GONE);
		}

		manageClientInfor(holder, mInfo.getClient_infor());

		// 话题信息
		if (topic != null) {
			String topic_name = topic.getTitle();
			// Topic names longer than six characters are cut to six plus "...", so an
			// eight-character name shows its first six followed by the ellipsis.
			if (topic_name.length() > 6) {
				holder.tv_topicname
						.setText(topic_name.subSequence(0, 6) + "...");
			} else {
				holder.tv_topicname.setText(topic_name);
			}
		}

		holder.ll_topic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (topic == null) {
					return;
				}
				// The topic's client info must have at least seven comma-separated fields, since
				// index 6 is read.
				String[] parts = topic.getClient_infor().split(",");

				Intent intent = new Intent(mContext, MBlogListActivity.class);
				intent.putExtra("topic_id", mInfo.getTopic_id());
				intent.putExtra("isDoc", parts[1]);
				intent.putExtra("hospital", parts[6]);
				mContext.startActivity(intent);
			}
		});

		// 作者信息框2
		holder.time
				.setText(BaseUtil.transTime(mInfo.getRegdate()));
		// The delete control shows only when the post's author matches the logged-in user in
		// SysCache; INVISIBLE rather than GONE keeps the row layout unchanged.
		if (mInfo.getClient_id().equals(SysCache.getUser().getId())) {
			holder.delete.setVisibility(View.VISIBLE);
		} else {
			holder.delete.setVisibility(View.INVISIBLE);
		}
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Deletion runs only after the user confirms in this dialog; the positive button
				// passes the post and topic ids to the activity's remove method.
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.e_dialog_item, null);
				mBuilder.setView(view);
				((TextView) view.findViewById(R.id.e_textview))
						.setText("确定要删除当前帖子吗?");
				mBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mActivity.remove("2", mInfo.getId(),
										mInfo.getTopic_id(), "删帖");
							}
						});

				mBuilder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				mBuilder.create().show();

			}
		});

		// 博客标题
		if (isNull(mInfo.getHeadline())) {
			// With no headline, the title falls back to the first ten characters of the body, so a
			// 25-character body shows characters 0 to 9.
			String title = mInfo.getContent();
			if (title.length() > 10) {
				holder.title.setText(title.subSequence(0, 10));
			} else {
				holder.title.setText(title);
			}
		} else {
			holder.title.setText(mInfo.getHeadline());
		}

		// 博客图片

		try {
			URL url = new URL(mInfo.getImgurlbig());
			mActivity.imageWorker.loadImage(new BaseImageTask(holder.mImageView, url, mActivity) {
				
				@Override
				public void onProgressUpdate(float progress) {
					// Progress is treated as a fraction and scaled to the 0 to 100 bar, so 0.42
					// becomes 42.
					holder.mProgressBar.setVisibility(View.VISIBLE);
					holder.mProgressBar.setMax(100);
					holder.mProgressBar.setProgress(
							(int) (progress * 100));
				}
				
				@Override
				public void success() {
					// Hides the bar once loading succeeds, then lets the base task finish its own
					// handling.
					holder.mProgressBar.setVisibility(View.GONE);
					super.success();
				}
				@Override
				public void setBitmap(Bitmap bitmap) {
					
					super.setBitmap(bitmap);
				}
			});
		} catch (MalformedURLException e) {
			
			// An unparsable image URL hides the image view.
			holder.mImageView.setVisibility(View.GONE);
		}

		holder.mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The large-picture screen takes a list and a start index; here it gets a
				// single-entry list starting at 0.
				ArrayList<String> urllist = new ArrayList<String>();
				urllist.add(mInfo.getImgurlbig());
				Intent it = new Intent(mContext, ShowLargePicActivity.class);
				it.putStringArrayListExtra("imagelist", urllist);
				it.putExtra("position", 0);
				mContext.startActivity(it);
			}
		});

		// 博客内容
		holder.content.setText(mInfo.getContent());
	}

	/**
	 * Splits the comma-separated author info and fills the author row, with field 1 selecting kind
	 * "1" or "2"; any other value sets only the name. Kind "1" needs at least six fields and kind
	 * "2" at least eleven, or indexing throws ArrayIndexOutOfBoundsException. When isNull reports
	 * the info empty, the row is left as it was.
	 */
	private void manageClientInfor(ViewHolder0 holder, final String info) {
		if (!isNull(info)) {
			final String[] parts = info.split(",");
			holder.authorName.setText(parts[2]);
			if ("1".equals(parts[1])) {
				holder.plus.setVisibility(View.GONE);
				holder.renzheng.setVisibility(View.GONE);
				holder.ic_24hdoctor.setVisibility(View.GONE);
				holder.client_infor.setText(parts[4] + " " + parts[5]);
				holder.mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								MMotherHomePageActivity.class);
						// Field 0 is passed as the client id of the home page to open.
						it.putExtra("client_id", parts[0]);
						it.putExtra("keytype", "1");
						mContext.startActivity(it);
					}
				});
			}

			if ("2".equals(parts[1])) {
				// Kind "2" shows the plus. Fields 9 and 10 then toggle the two badges: "0" hides
				// each one, and any other value shows it.
				holder.plus.setVisibility(View.VISIBLE);
				// 认证
				if ("0".equals(parts[9])) {
					holder.renzheng.setVisibility(View.GONE);
				} else {
					holder.renzheng.setVisibility(View.VISIBLE);
				}
				// 24小时医生标记
				if ("0".equals(parts[10])) {
					holder.ic_24hdoctor.setVisibility(View.GONE);
				} else {
					holder.ic_24hdoctor.setVisibility(View.VISIBLE);
				}
				holder.client_infor.setText(parts[3] + " " + parts[6]);
				holder.mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The home page chosen depends on whether field 0 equals "1"; both screens
						// receive the same extras.
						if ("1".equals(parts[0])) {
							Intent it = new Intent(mContext,
									DoctorHomePage_24hActivity.class);
							it.putExtra("client_id", parts[0]);
							it.putExtra("keytype", "1");
							mContext.startActivity(it);
						} else {
							Intent it = new Intent(mContext,
									MDoctorHomePageActivity.class);
							it.putExtra("client_id", parts[0]);
							it.putExtra("keytype", "1");
							mContext.startActivity(it);
						}
					}
				});
			}
		}
	}

	/**
	 * The middle row shows no post data and only wires its collect text to the activity's shoucang
	 * method.
	 */
	private void setData1(ViewHolder1 holder, int position) {
		holder.text_cang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.shoucang();
			}
		});
	}

	/**
	 * Binds one reply row. In mode 0 the reply index is the position minus the two post rows, so
	 * position 2 gives reply 0; other modes use the position itself.
	 */
	private void setData2(ViewHolder2 holder, int position) {

		Reply mReply;
		// 详情页前两行为帖子本身，回复从第三行开始
		if (flag == 0) {
			mReply = mReplies.get(position - 2);
		} else {
			mReply = mReplies.get(position);
		}
		// 作者头像
		try {
			URL url = new URL(mReply.getAvatar());
			mActivity.imageWorker.loadImage(new BaseImageTask(holder.authorImg, url, mActivity,"0"));
		} catch (MalformedURLException e) {
			holder.authorImg.setImageBitmap(null);
		}

		// The row carries its reply under R.id.TAG so the listener can read it back from the
		// clicked view.
		holder.mView.setTag(R.id.TAG, mReply);
		holder.mView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Reply mReply = (Reply) v.getTag(R.id.TAG);
			}
		});
		// 作者昵称
		holder.name.setText(mReply.getNickname());

		// Client type "1" hides all three badges and "2" shows only the plus; other values leave
		// badge visibility untouched.
		if ("1".equals(mReply.getClienttype())) {
			holder.plus.setVisibility(View.GONE);
			holder.renzheng.setVisibility(View.GONE);
			holder.ic_24hdoctor.setVisibility(View.GONE);

		}
		// 类型加号
		if ("2".equals(mReply.getClienttype())) {
			holder.plus.setVisibility(View.VISIBLE);
			holder.renzheng.setVisibility(View.GONE);
			holder.ic_24hdoctor.setVisibility(View.GONE);

		}
		// 楼主标志
		if (mReply.getClient_id().equals(mInfo.getClient_id())) {
			// The owner marker shows when the reply's author is the post's author.
			holder.louzhu.setVisibility(View.VISIBLE);
		} else {
			holder.louzhu.setVisibility(View.GONE);
		}
		// Replies with no client info are logged as system data and their info text is not set.
		// Otherwise fields 4 and 5 of the comma list are shown, so at least six fields are needed.
		if (mReply.getClient_infor() == null) {
			log_i("系统发布数据");
		} else {
			String[] arr = mReply.getClient_infor().split(",");
			holder.infor.setText(arr[4] + " " + arr[5]);
		}

		// 楼层号
		holder.lounum.setText(mReply.getFloor_new() + "楼");
		// 回帖内容
		if ("0".equals(mReply.getForbidflag())) {
			// Forbid flag "0" shows the text and the reply button. Any other value shows the
			// removal notice and makes the button invisible while keeping its space.
			holder.reply_content.setText(mReply.getContent());
			holder.huifu.setVisibility(View.VISIBLE);
		} else {
			holder.reply_content.setText("*此条信息已被管理员删除!");
			holder.huifu.setVisibility(View.INVISIBLE);
		}

		// 楼中楼数据
		ArrayList<ReplyFloorListInfor> infors = mReply.getReply_floor_list();
		// Up to two nested replies are shown inline in reply_1 and reply_2; the "more" link is set
		// only when exactly two are present.
		if (infors == null || infors.size() == 0) {
			holder.reply_1.setVisibility(View.GONE);
			holder.reply_2.setVisibility(View.GONE);
			holder.reply_more.setVisibility(View.GONE);
		} else if (infors.size() == 1) {
			holder.reply_1.setVisibility(View.VISIBLE);
			holder.reply_2.setVisibility(View.GONE);
			holder.reply_more.setVisibility(View.GONE);
			dealContent(holder, infors, mReply);
		} else if (infors.size() == 2) {
			holder.reply_1.setVisibility(View.VISIBLE);
			holder.reply_2.setVisibility(View.VISIBLE);
			holder.reply_more.setVisibility(View.GONE);
			dealContent(holder, infors, mReply);
			dealContent1(holder, infors, mReply);
			// reply_num must parse as an integer or parseInt throws NumberFormatException. The
			// link shows only for three or more replies and counts those not shown inline, so "5"
			// gives 3.
			int count = Integer.parseInt(mReply.getReply_num());
			if (count < 3) {
				holder.reply_more.setVisibility(View.GONE);
			} else {
				holder.reply_more.setVisibility(View.VISIBLE);
			}
			holder.reply_more.setText("查看更多" + (count - 2) + "回复");
			// Tagged under R.id.button so the listener opens the comment screen for this row's
			// reply with flag "0" and no name.
			holder.reply_more.setTag(R.id.button, mReply);
			holder.reply_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Reply mReply = (Reply) v.getTag(R.id.button);
					Intent it = new Intent(mContext, SendCommentActivity.class);
					it.putExtra("blog_id", mInfo.getId());
					it.putExtra("parent_id", mReply.getClient_id());
					it.putExtra("reply_id", mReply.getId());
					it.putExtra("id", mInfo.getClient_id());
					it.putExtra("flag", "0");
					mActivity.startActivity(it);
				}
			});
		}
		// The reply button opens the comment screen for this reply through goHuifu, with no name.
		holder.huifu.setTag(mReply);
		holder.huifu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Reply mReply = (Reply) v.getTag();
				goHuifu(mReply, null);
			}
		});
	}

	/**
	 * Builds the first nested reply as "nickname [楼主]  : content  time", adding the marker when
	 * that entry's author wrote the outer reply. The nickname is clickable but not underlined, the
	 * marker is white on pink, the colon and content are dark grey and the time is light grey.
	 * Everything after the marker opens the comment screen with the nested author's name. Example:
	 * "Ann", marker, "hi" and a two-character time give length 16, with background 3 to 7, white 3
	 * to 6, dark grey 6 to 12, time 13 to 16 and the link 7 to 16.
	 */
	private void dealContent(ViewHolder2 holder,
			ArrayList<ReplyFloorListInfor> infors, final Reply mReply) {
		final String nickname = infors.get(0).getNickname();
		String louzhu = "";
		if (infors.get(0).getClient_id().equals(mReply.getClient_id())) {
			louzhu = "楼主";
		}
		String content = infors.get(0).getContent();
		String time = BaseUtil.transTime(infors.get(0).getRegdate());
		final SpannableString str = new SpannableString(nickname + " " + louzhu
				+ "  : " + content + "  " + time);
		str.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {

			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		}, 0, nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Without the marker these two spans are skipped and later offsets shift by its length;
		// "Ann" with "hi" gives dark grey 4 to 10 and the link from 5.
		if (!isNull(louzhu)) {
			str.setSpan(
					new BackgroundColorSpan(Color.parseColor("#f55794")),
					nickname.length(),
					(nickname.length() + louzhu.length() + 1) + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(
					new ForegroundColorSpan(Color.WHITE),
					nickname.length(),
					(nickname.length() + louzhu.length()) + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		str.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")),
				(nickname.length() + louzhu.length()) + 1,
				(nickname.length() + louzhu.length() + content.length() + 3)
						+ 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The time span starts one character before the time, taking in the space ahead of it.
		str.setSpan(new ForegroundColorSpan(Color.parseColor("#898989")),
				str.length() - time.length() - 1, str.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		str.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				Intent it = new Intent(mContext, SendCommentActivity.class);
				it.putExtra("blog_id", mInfo.getId());
				it.putExtra("parent_id", mReply.getClient_id());
				it.putExtra("reply_id", mReply.getId());
				it.putExtra("name", infors.get(0).getNickname());
				it.putExtra("id", mInfo.getClient_id());
				it.putExtra("flag", "1");
				mActivity.startActivity(it);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		}, (nickname.length() + louzhu.length() + 2), str.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		holder.reply_1.setText(str);
		// LinkMovementMethod makes the ClickableSpans respond to taps inside the TextView.
		holder.reply_1.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Uses the same text layout and span offsets as dealContent, applied to the second nested
	 * reply and written into reply_2.
	 */
	private void dealContent1(ViewHolder2 holder,
			ArrayList<ReplyFloorListInfor> infors, final Reply mReply) {
		final String nickname = infors.get(1).getNickname();
		String louzhu = "";
		if (infors.get(1).getClient_id().equals(mReply.getClient_id())) {
			louzhu = "楼主";
		}
		String content = infors.get(1).getContent();
		String time = BaseUtil.transTime(infors.get(1).getRegdate());
		final SpannableString str = new SpannableString(nickname + " " + louzhu
				+ "  : " + content + "  " + time);
		str.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {

			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		}, 0, nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (!isNull(louzhu)) {
			str.setSpan(
					new BackgroundColorSpan(Color.parseColor("#f55794")),
					nickname.length(),
					(nickname.length() + louzhu.length() + 1) + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(
					new ForegroundColorSpan(Color.WHITE),
					nickname.length(),
					(nickname.length() + louzhu.length()) + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		str.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")),
				(nickname.length() + louzhu.length()) + 1,
				(nickname.length() + louzhu.length() + content.length() + 3)
						+ 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		str.setSpan(new ForegroundColorSpan(Color.parseColor("#898989")),
				str.length() - time.length() - 1, str.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		str.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				Intent it = new Intent(mContext, SendCommentActivity.class);
				it.putExtra("blog_id", mInfo.getId());
				it.putExtra("parent_id", mReply.getClient_id());
				it.putExtra("reply_id", mReply.getId());
				it.putExtra("name", infors.get(1).getNickname());
				it.putExtra("id", mInfo.getClient_id());
				it.putExtra("flag", "1");
				mActivity.startActivity(it);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		}, (nickname.length() + louzhu.length() + 2), str.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		holder.reply_2.setText(str);
		holder.reply_2.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Opens the comment screen as a reply to the given reply with flag "1"; name is the author
	 * being answered and may be null.
	 */
	private void goHuifu(Reply mReply, String name) {
		// 跳转到回帖界面
		Intent it = new Intent(mActivity, SendCommentActivity.class);
		it.putExtra("blog_id", mInfo.getId());
		it.putExtra("parent_id", mReply.getClient_id());
		it.putExtra("reply_id", mReply.getId());
		it.putExtra("name", name);
		it.putExtra("id", mInfo.getClient_id());
		it.putExtra("flag", "1");
		mActivity.startActivity(it);
	}

	/**
	 * Inflates the layout for a row type and attaches its holder under R.id.TAG for later binding;
	 * types 3 and 4 return null, since getView builds those rows itself.
	 */
	private View getView(int position) {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View mView = null;
		switch (getItemViewType(position)) {
		case 0:

			if (flag == 0) {
				mView = mInflater.inflate(R.layout.listitem_bloginfo_top, null);
			} else {
				mView = mInflater.inflate(R.layout.listitem_bloginfo_bottom,
						null);
			}
			mView.setTag(R.id.TAG, findView0(mView));
			break;
		case 1:
			if (flag == 0) {
				mView = mInflater.inflate(R.layout.listitem_bloginfo_middle,
						null);
			} else {
				mView = mInflater.inflate(R.layout.listitem_bloginfo_bottom,
						null);
			}
			mView.setTag(R.id.TAG, findView1(mView));
			break;
		case 2:
			mView = mInflater.inflate(R.layout.listitem_bloginfo_bottom, null);
			mView.setTag(R.id.TAG, findView2(mView));
			break;
		}
		return mView;
	}

	/**
	 * Looks up every header subview once, so rebinding a recycled row needs no further
	 * findViewById calls.
	 */
	private ViewHolder0 findView0(View fatherView) {
		ViewHolder0 mHolder = new ViewHolder0();
		mHolder.mView = fatherView.findViewById(R.id.m_temp_0);
		mHolder.authorImg = (ImageView) fatherView.findViewById(R.id.imageview);
		mHolder.authorName = (TextView) fatherView
				.findViewById(R.id.m_textview_1);
		mHolder.plus = (ImageView) fatherView.findViewById(R.id.m_textview_0);
		mHolder.renzheng = (ImageView) fatherView.findViewById(R.id.renzheng);
		mHolder.ic_24hdoctor = (ImageView) fatherView
				.findViewById(R.id.ic_24hdoctor);
		mHolder.client_infor = (TextView) fatherView
				.findViewById(R.id.m_textview_2);
		mHolder.time = (TextView) fatherView.findViewById(R.id.m_textview_5);
		mHolder.delete = (TextView) fatherView.findViewById(R.id.m_textview_4);
		mHolder.title = (TextView) fatherView.findViewById(R.id.m_textview_6);
		mHolder.mImageView = (ImageView) fatherView.findViewById(R.id.m_imageview_0);
		mHolder.content = (TextView) fatherView.findViewById(R.id.m_textview_3);
		mHolder.mProgressBar = (ProgressBar) fatherView.findViewById(R.id.progressbar);
		mHolder.tv_topicname = (TextView) fatherView
				.findViewById(R.id.tv_topicname);
		mHolder.ll_topic = (RelativeLayout) fatherView
				.findViewById(R.id.ll_topic);
		mHolder.iv_next = (ImageView) fatherView.findViewById(R.id.iv_next);
		return mHolder;
	}

	private ViewHolder1 findView1(View fatherView) {
		ViewHolder1 holder = new ViewHolder1();
		holder.text_cang = (TextView) fatherView
				.findViewById(R.id.e_textview3);
		return holder;
	}

	/**
	 * Reply rows reuse some ids from the header layout in other roles; here m_textview_0 is the
	 * nickname and m_imageview_0 is the plus badge.
	 */
	private ViewHolder2 findView2(View fatherView) {
		ViewHolder2 mHolder = new ViewHolder2();
		mHolder.authorImg = (ImageView) fatherView.findViewById(R.id.imageview);
		mHolder.mView = fatherView.findViewById(R.id.m_temp_0);
		mHolder.name = (TextView) fatherView.findViewById(R.id.m_textview_0);
		mHolder.plus = (ImageView) fatherView.findViewById(R.id.m_imageview_0);
		mHolder.renzheng = (ImageView) fatherView.findViewById(R.id.renzheng);
		mHolder.ic_24hdoctor = (ImageView) fatherView
				.findViewById(R.id.ic_24hdoctor);
		mHolder.louzhu = (TextView) fatherView.findViewById(R.id.m_textview_2);
		mHolder.infor = (TextView) fatherView.findViewById(R.id.m_textview_3);
		mHolder.lounum = (TextView) fatherView.findViewById(R.id.m_textview_4);
		mHolder.reply_content = (TextView) fatherView
				.findViewById(R.id.m_textview_5);
		mHolder.reply_1 = (TextView) fatherView.findViewById(R.id.m_textview_6);
		mHolder.reply_2 = (TextView) fatherView.findViewById(R.id.m_textview_7);
		mHolder.reply_more = (TextView) fatherView
				.findViewById(R.id.m_textview_8);
		mHolder.huifu = (Button) fatherView.findViewById(R.id.button);
		return mHolder;
	}

	/**
	 * Holds the header row's subviews; mView is the author area whose click opens the author's
	 * home page.
	 */
	private static class ViewHolder0 {
		View mView;
		TextView authorName;
		ImageView authorImg;
		ImageView plus;
		ImageView ic_24hdoctor;
		ImageView renzheng;
		TextView time;
		TextView delete;
		TextView title;
		ImageView mImageView;
		TextView content;
		TextView client_infor;
		TextView tv_topicname;
		ImageView iv_next;
		RelativeLayout ll_topic;
		ProgressBar mProgressBar;
	}

	/**
	 * Holds the collect control of the middle row.
	 */
	private static class ViewHolder1 {
		TextView text_cang;
	}

	/**
	 * Holds one reply row's subviews, including the two inline nested replies and the "more" link.
	 */
	private static class ViewHolder2 {
		View mView;
		ImageView authorImg;
		TextView louzhu;
		TextView infor;
		TextView lounum;
		ImageView plus;
		ImageView ic_24hdoctor;
		ImageView renzheng;
		TextView name;
		TextView reply_content;
		Button huifu;
		TextView reply_1;
		TextView reply_2;
		TextView reply_more;
	}
}
