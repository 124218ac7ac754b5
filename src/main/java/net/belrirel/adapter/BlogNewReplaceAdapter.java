/*
 * Shows a topic screen as a list: row 0 is the topic header (image, member counts, member grid,
 * and a join or post button), and each later row shows the blog at index position minus one. With
 * no topic, the list is a single empty view. getView builds rows through get, which inflates a
 * layout and stores a holder in the view's R.id.TAG tag, and then through setData, which fills the
 * holder and wires its click handlers. Likes go out on dingWorker and replies on netWorker. Each
 * is answered by an onTaskExacuteListener, created on click, that updates only that row. counts
 * runs parallel to blogs, and a value of 1 marks a blog as liked here.
 */
package net.belrirel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BlogInfoActivity;
import net.belrirel.BlogNewReplaceActivity;
import net.belrirel.DoctorHomePage_24hActivity;
import net.belrirel.NetTaskExecuteListener;
import net.belrirel.R;
import net.belrirel.SendBlogActivity;
import net.belrirel.ShowLargePicActivity;
import net.belrirel.TopicMemberActivity;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Blog;
import net.belrirel.model.entity.SendReplyInfo;
import net.belrirel.model.entity.TopicInfo;
import net.belrirel.model.entity.User;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.mother.model.entity.MImage;
import net.belrirel.util.BaseUtil;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.net.XtomNetTask;
import xtom.frame.net.XtomNetWorker;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

public class BlogNewReplaceAdapter extends BaseAdapter {
	/**
	 * holder1 and holder3 point to the holder most recently created in get or bound in setData,
	 * and setdata works on holder1.
	 */
	public ViewHolder1 holder1;
	public ViewHolder3 holder3;
	private ArrayList<Blog> blogs;
	public ArrayList<User> mothers, doctors;
	Context context;
	private TopicInfo infor;
	/**
	 * flag is 1 while the header shows the post button and 0 while it shows the join or pending
	 * button. Header binding and the join click both set it.
	 */
	public int flag = 0;
	public int flag1 = 0;
	public BlogGridViewAdapter adapter;
	private String checkflag;
	/**
	 * Each worker keeps one listener at a time, and that listener is replaced on every reply-area
	 * click for netWorker or like click for dingWorker.
	 */
	XtomNetWorker netWorker;
	XtomNetWorker dingWorker;
	private InputMethodManager mInputMethodManager;
	/**
	 * Holds the tally computed by the most recent reply success. replyCounts keeps the tally per
	 * blog id.
	 */
	private int count_reply = 0;
	private HashMap<String, Integer> replyCounts = new HashMap<String, Integer>();
	/**
	 * counts has one entry per blog, in the same order as blogs. An entry of 1 means the blog was
	 * liked through this adapter, and a SAVE_GOOD success writes that value.
	 */
	private ArrayList<Integer> counts;

	/**
	 * infor may be null, which turns the list into one empty row, so checkflag is read only when
	 * infor is present. The lists are kept by reference, so later changes the caller makes to them
	 * show on the next rebind.
	 */
	public BlogNewReplaceAdapter(Context context, ArrayList<Integer> counts,
			ArrayList<Blog> blogs, TopicInfo infor, String topic_avatar,
			ArrayList<User> mothers, ArrayList<User> doctors, String name,
			XtomListView listView) {
		super(context);
		this.blogs = blogs;
		this.infor = infor;
		this.mothers = mothers;
		this.doctors = doctors;
		this.counts = counts;
		this.context = context;
		if (infor != null) {
			checkflag = infor.getCheckflag();
		}
		log_i(" checkflag = " + checkflag);
		mInputMethodManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		netWorker = new XtomNetWorker(mContext);
		dingWorker = new XtomNetWorker(mContext);
	}

	/**
	 * Replaces only the blog list. counts is left as it is, so the caller must keep it aligned
	 * with the new blogs.
	 */
	public void setBlogs(ArrayList<Blog> blogs) {
		this.blogs = blogs;
	}

	@Override
	public int getCount() {
		// The extra row is the header. For example, ten blogs give 11 rows, and a topic with a
		// null blog list gives the header alone.
		int count = 0;
		if (infor == null) {
			count = 1;
		} else if (blogs == null) {
			count = 1;
		} else {
			count = blogs.size() + 1;
		}
		return count;
	}

	/**
	 * Rows are not looked up through getItem or getItemId. Each row carries its blog in view tags
	 * instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Type 0 is the header at position 0 and type 1 is a blog row. Type 2 is the empty view, used
	 * for every position whenever infor is null, which fits the three types reported by
	 * getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 1;
		if (infor == null) {
			type = 2;
		} else {
			if (position == 0) {
				type = 0; // 专题简介
			} else {
				type = 1; // 正文
			}
		}
		return type;
	}

	@SuppressWarnings("null")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A type-2 row is built fresh by getEmptyView each time. For the other types, the list
		// hands back a convertView of the same type only, so the holder in its tag matches the
		// type.
		int type = getItemViewType(position);
		View v = null;
		if (type == 2) {
			v = getEmptyView(parent);
		} else {
			if (convertView == null) {
				convertView = get(type);
			}
			v = convertView;
			setData(type, v, infor, blogs, position);
		}
		return v;
	}

	private void setData(int type, View v, TopicInfo infor,
			ArrayList<Blog> blogs, final int position) {
		switch (type) {
		case 0:
			// Storing the bound header holder in the field lets setdata later update the header
			// that is actually on screen.
			this.holder1 = (ViewHolder1) v.getTag(R.id.TAG);
			setViewHolderData1(holder1, infor);
			break;
		case 1:
			holder3 = (ViewHolder3) v.getTag(R.id.TAG);
			setViewHolderData3(holder3, blogs, position);
			blog1 = blogs.get(position - 1);
			// The row carries its current blog, so after the row is recycled a click opens the
			// blog it now shows.
			v.setTag(R.id.button, blogs.get(position - 1));
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Blog blog = (Blog) v.getTag(R.id.button);
					Intent it = new Intent(mContext, BlogInfoActivity.class);
					it.putExtra("blog_id", blog.getId());
					// position is the list position, which is the blog index plus one. Request
					// code 1 lets the hosting Activity match the returned result.
					it.putExtra("position", position);
					((Activity) mContext).startActivityForResult(it, 1);
				}
			});
			break;
		}
	}

	private void setViewHolderData1(ViewHolder1 holder, TopicInfo infor) {
		log_w("哈哈--》" + infor.toString());
		// Only the first image is shown, loaded from its big URL. On a malformed URL the error is
		// printed and the image view is left unchanged.
		if (infor.getImglist() != null && infor.getImglist().size() > 0) {
			try {
				URL url = new URL(infor.getImglist().get(0).getImgurlbig());
				((XtomActivity) mContext).imageWorker
						.loadImage(new XtomImageTask(holder.imageView, url,
								mContext));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		// A null count shows "0". The blog count goes through String.valueOf before display.
		holder.text_mother
				.setText(infor.getMothercount() == null ? "0" : infor
						.getMothercount());
		holder.text_doctor.setText(infor.getDoctorcount() == null ? "0" : infor
				.getDoctorcount());
		holder.kind.setText(infor.getSystypename());
		holder.text_blognum.setText(infor.getBlogcount() == null ? "0"
				: String.valueOf(infor.getBlogcount()));
		// Location falls back from the circle to the district name and then to a placeholder text.
		// The literal string "null" counts as missing at each step.
		if (isNull(infor.getCircle()) || "null".equals(infor.getCircle())) {
			if (isNull(infor.getDistrict_name())
					|| "null".equals(infor.getDistrict_name())) {
				holder.location.setText("数据缺失");
			} else {
				holder.location.setText(infor.getDistrict_name());
			}
		} else {
			holder.location.setText(infor.getCircle());
		}
		setGridViewData(holder);
		// For example, an 8-character title shows its first six characters followed by "...".
		// Titles of six characters or fewer are shown whole.
		if (infor.getTitle().length() > 6) {
			holder.title.setText(infor.getTitle().subSequence(0, 6) + "...");
		} else {
			holder.title.setText(infor.getTitle());
		}
		// The mother strip is removed when mothers is null, while the doctor strip below only
		// turns INVISIBLE, so the doctor strip keeps its space.
		if (mothers == null) {
			holder.layout_mother.setVisibility(View.GONE);
		} else {
			holder.layout_mother.setTag(R.id.mother, infor);
			holder.layout_mother.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TopicInfo infor = (TopicInfo) v.getTag(R.id.mother);
					MobclickAgent.onEvent(mContext, "topic_mother");
					Intent it = new Intent(mContext, TopicMemberActivity.class);
					// The member screen receives keytype "5" for mothers. The doctor handler below
					// sends "6".
					it.putExtra("keytype", "5");
					it.putExtra("keyid", infor.getId());
					it.putExtra("client_id", infor.getClient_id());
					mContext.startActivity(it);
				}
			});
		}

		if (doctors == null) {
			holder.layout_doctor.setVisibility(View.INVISIBLE);
		} else {
			holder.layout_doctor.setTag(R.id.imageview, infor);
			holder.layout_doctor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TopicInfo infor = (TopicInfo) v.getTag(R.id.imageview);
					MobclickAgent.onEvent(mContext, "topic_doctor");
					Intent it = new Intent(mContext, TopicMemberActivity.class);
					it.putExtra("keytype", "6");
					it.putExtra("keyid", infor.getId());
					it.putExtra("client_id", infor.getClient_id());
					mContext.startActivity(it);
				}
			});
		}

		// The three checks run in order, and a later match overrides an earlier one: jointype "1"
		// gives pending, checktype "2" gives the post button, and jointype "3" or "4" gives an
		// active join button. For example, jointype "3" with checktype "2" ends on the join button
		// with flag 0. If none matches, visibility stays as the layout or the previous binding
		// left it.
		if ("1".equals(infor.getJointype())) {
			holder.layout.setVisibility(View.VISIBLE);
			holder.layout_sendblog.setVisibility(View.GONE);
			holder.layout.setBackgroundResource(R.drawable.bt_service_over);
			holder.layout_text.setText("审核中");
			holder.layout.setClickable(false);
			flag = 0;
		}
		if ("2".equals(infor.getChecktype())) {
			holder.layout.setVisibility(View.GONE);
			holder.layout_sendblog.setVisibility(View.VISIBLE);
			flag = 1;
		}
		if ("3".equals(infor.getJointype()) || "4".equals(infor.getJointype())) {
			holder.layout.setVisibility(View.VISIBLE);
			holder.layout_sendblog.setVisibility(View.GONE);
			holder.layout.setBackgroundResource(R.drawable.bt_login);
			holder.layout_text.setText("加入专题");
			holder.layout.setClickable(true);
			flag = 0;
		}
		// The topic and the holder ride on the button as tags, so the handler acts on the header
		// it belongs to. The holder uses the untagged slot.
		holder.layout.setTag(R.id.avatar, infor);
		holder.layout.setTag(holder);
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final TopicInfo infor = (TopicInfo) v.getTag(R.id.avatar);
				final ViewHolder1 holder = (ViewHolder1) v.getTag();
				MobclickAgent.onEvent(mContext, "topic_join");
				HashMap<String, String> params = new HashMap<String, String>();
				// Assumes SysCache holds a logged-in user with a token.
				params.put("token", SysCache.getUser().getToken());
				params.put("topic_id", infor.getId());
				RequestInformation information = RequestInformation.JOIN_TOPIC;
				((XtomActivity) mContext).getDataFromServer(new XtomNetTask(
						information.getTaskID(), information.getUrlPath(),
						params) {

					@Override
					public Object parse(JSONObject response)
							throws DataParseException {
						return result = new BaseResult(response);
					}

				});
				// result is the field assigned inside parse above, which runs later: here it still
				// holds the previous reply. The reply to this tap reaches BlogNewReplaceActivity,
				// whose setdata(0) shows the post button once a join needs no approval.
				if (result != null) {
					// Status "0" toasts the server message. Checkflag "0" with status "1" switches
					// to the post button, and checkflag "1" shows pending whatever the status is.
					if ("0".equals("" + result.getStatus())) {
						XtomToastUtil.showShortToast(mContext, result.getMsg());
					}
					if ("0".equals(infor.getCheckflag())
							&& "1".equals("" + result.getStatus())) {
						flag = 1;
						holder.layout.setVisibility(View.GONE);
						holder.layout_sendblog.setVisibility(View.VISIBLE);
					} else if ("1".equals(infor.getCheckflag())) {
						flag = 0;
						holder.layout.setVisibility(View.VISIBLE);
						holder.layout_sendblog.setVisibility(View.GONE);
						holder.layout_text.setText("审核中");
						holder.layout
								.setBackgroundResource(R.drawable.bt_service_over);
						holder.layout.setClickable(false);
					}
				}
			}
		});
		holder.layout_sendblog.setTag(R.id.button_title_left, infor);
		holder.layout_sendblog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "topic_sendblog");
				TopicInfo topic = (TopicInfo) v
						.getTag(R.id.button_title_left);
				Intent intent = new Intent(mContext, SendBlogActivity.class);
				// Request code 3 tells the host which result is coming back. mContext must be a
				// BlogNewReplaceActivity for this cast.
				intent.putExtra("topic_id", topic.getId());
				((BlogNewReplaceActivity) mContext).startActivityForResult(
						intent, 3);
			}
		});
	}

	/**
	 * Adjusts the header count shown for the current user's side after joining (state 0, which
	 * also puts the post button in place of the join button) or leaving (state 1). Client type
	 * "1" changes the mother count and "2" the doctor count, so "12" becomes "13" or "11". It
	 * uses holder1, the header holder most recently created or bound.
	 */
	public void setdata(int state) {
		switch (state) {
		case 0:
			holder1.layout.setVisibility(View.GONE);
			holder1.layout_sendblog.setVisibility(View.VISIBLE);
			// The new value is computed from infor every time, not from the text on screen. So
			// calling setdata(0) twice still shows 13 for a count of 12, not 14.
			if ("1".equals(SysCache.getUser().getClienttype())) {
				holder1.text_mother.setText(String.valueOf(Integer
						.valueOf(infor.getMothercount()) + 1));
			}
			if ("2".equals(SysCache.getUser().getClienttype())) {
				holder1.text_doctor.setText(String.valueOf(Integer
						.valueOf(infor.getDoctorcount()) + 1));
			}
			break;
		// Leaving changes only the count. The join and post buttons stay as they were.
		case 1:
			if ("1".equals(SysCache.getUser().getClienttype())) {
				holder1.text_mother.setText(String.valueOf(Integer
						.valueOf(infor.getMothercount()) - 1));
			}
			if ("2".equals(SysCache.getUser().getClienttype())) {
				holder1.text_doctor.setText(String.valueOf(Integer
						.valueOf(infor.getDoctorcount()) - 1));
			}
			break;
		}
	}

	private void setViewHolderData3(final ViewHolder3 holder,
			ArrayList<Blog> blogs, final int position) {
		// Blog rows start at list position 1, so position 1 maps to blogs index 0.
		Blog blog = blogs.get(position - 1);
		try {
			URL url = new URL(blog.getAvatar());
			((XtomActivity) mContext).imageWorker.loadImage(new XtomImageTask(
					holder.avatar, url, mContext));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if ("1".equals(blog.getIstop())) {
			holder.iv_top.setVisibility(View.VISIBLE);
		} else {
			holder.iv_top.setVisibility(View.GONE);
		}

		if ("1".equals(blog.getIselite())) {
			holder.iv_elite.setVisibility(View.VISIBLE);
		} else {
			holder.iv_elite.setVisibility(View.GONE);
		}
		// client_infor is a comma-separated list. Field 0 is the client id and field 1 is the
		// client type. Type "2" reads fields up to index 10, so it needs at least 11 fields, and
		// type "1" needs at least 5.
		final String str1 = blog.getClient_infor();
		String[] arr = str1.split(",");
		holder.avatar.setTag(R.id.button, blog);
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Blog infor = (Blog) v.getTag(R.id.button);
				// The id and type are split again from the blog tagged on the avatar, so a click
				// follows the row's current blog.
				String id = infor.getClient_infor().split(",")[0];
				String clienttype = infor.getClient_infor().split(",")[1];
				// The id is tested before the type, so client id "1" always opens the 24-hour
				// doctor page whatever its type.
				if ("1".equals(id)) {
					Intent it = new Intent(mContext,
							DoctorHomePage_24hActivity.class);
					it.putExtra("client_id", id);
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				} else if ("1".equals(clienttype)) {
					Intent it = new Intent(mContext,
							MMotherHomePageActivity.class);
					it.putExtra("client_id", id);
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				} else {
					Intent it = new Intent(mContext,
							MDoctorHomePageActivity.class);
					it.putExtra("client_id", id);
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				}
			}
		});
		holder.nickname.setText(arr[2]);
		String time = BaseUtil.transTime(blog.getUpdatetime());
		holder.time.setText(time);
		// For type "2", the badge row shows e_plus, shows the two further icons when fields 9 and
		// 10 are "1", and sets the text from fields 3 and 4. Type "1" hides all three icons and
		// shows field 4 alone.
		if ("2".equals(arr[1])) {
			holder.e_plus.setVisibility(View.VISIBLE);
			if ("1".equals(arr[9])) {
				holder.e_renzheng.setVisibility(View.VISIBLE);
			} else {
				holder.e_renzheng.setVisibility(View.GONE);
			}
			if ("1".equals(arr[10])) {
				holder.e_ic_24hdoctor.setVisibility(View.VISIBLE);
			} else {
				holder.e_ic_24hdoctor.setVisibility(View.GONE);
			}
			holder.deptandlevel.setText(arr[3] + " " + arr[4]);
		}
		if ("1".equals(arr[1])) {
			holder.e_plus.setVisibility(View.GONE);
			holder.e_renzheng.setVisibility(View.GONE);
			holder.e_ic_24hdoctor.setVisibility(View.GONE);
			holder.deptandlevel.setText(arr[4]);
		}
		// An empty headline is replaced by a placeholder meaning no title.
		holder.blog_title
				.setText(isNull(blog.getHeadline()) ? "暂无标题" : blog
						.getHeadline());
		holder.blog_content.setText(blog.getContent());
		// An empty image URL hides the image. A malformed URL shows the bg_bloglist1 drawable
		// instead.
		if (isNull(blog.getImgurl())) {
			holder.blog_image.setVisibility(View.GONE);
		} else {
			holder.blog_image.setVisibility(View.VISIBLE);
			try {
				URL imageurl;
				imageurl = new URL(blog.getImgurl());
				((XtomActivity) mContext).imageWorker
						.loadImage(new XtomImageTask(holder.blog_image,
								imageurl, mContext));
			} catch (MalformedURLException e) {
				holder.blog_image.setImageResource(R.drawable.bg_bloglist1);
			}
		}

		holder.blog_title.setTag(R.id.title, blog);
		// The title and the content open the blog with plain startActivity, while a click on the
		// whole row starts it for result with code 1.
		holder.blog_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Blog blog = (Blog) v.getTag(R.id.title);
				Intent it = new Intent(mContext, BlogInfoActivity.class);
				it.putExtra("blog_id", blog.getId());
				mContext.startActivity(it);
			}
		});
		holder.blog_content.setTag(R.id.action_settings, blog);
		holder.blog_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Blog blog = (Blog) v.getTag(R.id.action_settings);
				Intent it = new Intent(mContext, BlogInfoActivity.class);
				it.putExtra("blog_id", blog.getId());
				mContext.startActivity(it);
			}
		});
		holder.blog_image.setTag(R.id.authorrule, blog);
		holder.blog_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Blog blog = (Blog) v.getTag(R.id.authorrule);
				Intent it = new Intent(mContext, ShowLargePicActivity.class);
				ArrayList<String> imagelist = new ArrayList<String>();
				// The large-picture screen gets a one-element list holding the big image URL, and
				// its position extra is the string "0".
				imagelist.add(0, blog.getImgurlbig());
				it.putExtra("imagelist", imagelist);
				it.putExtra("position", "0");
				mContext.startActivity(it);
			}
		});
		holder.layout_ding.setTag(R.id.layout_ding, blog);
		flag1 = 0;
		holder.layout_ding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Blog blog = (Blog) v.getTag(R.id.layout_ding);
				// The icon switches and animates before the server answers. The failure case in
				// the listener also leaves it selected.
				holder.iv_ding.setBackgroundResource(R.drawable.bt_blog_ding_s);
				Animation anim = AnimationUtils.loadAnimation(mContext,
						R.anim.image_scale);
				holder.iv_ding.startAnimation(anim);
				ding(blog.getId());
				// Likes run on dingWorker, so a like click replaces only the like listener and
				// leaves the reply listener on netWorker in place. The listener looks up its
				// views inside the clicked view, so it updates only this row.
				dingWorker.setOnTaskExecuteListener(new onTaskExacuteListener(v,
						blog, position));
			}
		});

		holder.layout_replay.setTag(R.id.layout_replay, blog);
		holder.layout_replay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Blog blog = (Blog) v.getTag(R.id.layout_replay);
				if (blog != null) {
					// Hides the row's action bar and shows the reply editor. The listener is built
					// on framelayout, so it finds the editor and reply count views there.
					holder.layout1.setVisibility(View.GONE);
					holder.layout_editreply.setVisibility(View.VISIBLE);
					netWorker.setOnTaskExecuteListener(new onTaskExacuteListener(
							holder.framelayout, blog, position));
					holder.editText.requestFocus();
					mInputMethodManager.showSoftInput(holder.editText, InputMethodManager.SHOW_FORCED);
				}
			}
		});
		// An empty like count is read as 0.
		int zan_num = Integer
				.parseInt(isNull(blog.getGoodcount()) ? "0" : blog
						.getGoodcount());
		// counts must have an entry at position - 1 for every blog row, or get throws
		// IndexOutOfBoundsException.
		log_w("ding-->" + String.valueOf(counts.get(position - 1)));
		// For example, a goodcount of "5" on a blog liked here shows 6 with the selected icon.
		// Otherwise the raw goodcount string is shown.
		if (counts.get(position - 1) == 1) {
			holder.blog_praise_num
					.setText(String.valueOf(zan_num + 1));
			holder.iv_ding.setBackgroundResource(R.drawable.bt_blog_ding_s);
		} else {

			holder.blog_praise_num.setText(blog.getGoodcount());
			holder.iv_ding.setBackgroundResource(R.drawable.ic_blog_zan_n);
		}
		int reply_num = Integer.parseInt(isNull(blog.getReplycount()) ? "0"
				: blog.getReplycount());
		// A positive reply count is shown as the number, and zero or empty shows a label meaning
		// reply.
		if (reply_num > 0) {
			holder.blog_reply_count.setText(blog.getReplycount());
		} else {
			holder.blog_reply_count.setText("回复");
		}
		holder.button_reply.setTag(R.id.button, blog);
		holder.button_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Blog blog = (Blog) v.getTag(R.id.button);
				String content = holder.editText.getText().toString();
				// Removing spaces makes input of only spaces count as empty, while the text sent
				// keeps its spaces.
				String value = content.replace(" ", "");
				if (isNull(value)) {
					XtomToastUtil.showShortToast(mContext, "抱歉,输入的内容不得为空");
				} else {
					if (isNull(content)) {
						XtomToastUtil.showShortToast(mContext, "抱歉,输入的内容不得为空");
					} else {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", SysCache.getUser().getToken());
						params.put("content", content);
						params.put("blog_id", blog.getId());
						// parentid takes the blog author's client id, and reply_id repeats the
						// blog id.
						params.put("parentid", blog.getClient_id());
						params.put("keytype", "1");
						params.put("reply_id", blog.getId());
						RequestInformation information = RequestInformation.SAVE_REPLY;
						XtomNetTask task = new XtomNetTask(
								information.getTaskID(),
								information.getUrlPath(), params) {

							@Override
							public Object parse(JSONObject response)
									throws DataParseException {
								log_w("reply-->" + response);
								return result_reply = new MResult<SendReplyInfo>(
										response) {

									@Override
									public SendReplyInfo parse(
											JSONObject jsonObject)
											throws DataParseException {
										return new SendReplyInfo(jsonObject);
									}
								};
							}
						};
						// The answer goes to the listener that the last reply-area click set on
						// netWorker.
						netWorker.executeTask(task);

					}
				}
			}
		});
	}

	/**
	 * Each parse callback writes one of these fields: result for joins, result_ding for likes, and
	 * result_reply for replies. So each field holds only the latest parsed answer of its kind.
	 * blog1 is the blog bound most recently.
	 */
	BaseResult result, result_ding;
	MResult<SendReplyInfo> result_reply;
	Blog blog1;

	/**
	 * Sends a like for one blog. The outcome arrives through whichever listener is currently set
	 * on dingWorker.
	 */
	public void ding(String blog_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("blog_id", blog_id);
		RequestInformation information = RequestInformation.SAVE_GOOD;
		XtomNetTask task = new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject response) throws DataParseException {
				result_ding = new BaseResult(response);
				return result_ding;
			}
		};
		dingWorker.executeTask(task);
	}

	/** 给专题列表中的GridView引用的适配器中填充数据。 */
	private void setGridViewData(ViewHolder1 holder) {
		// A new grid adapter is built on every header bind and replaces the public adapter field.
		adapter = new BlogGridViewAdapter(mContext, mothers, doctors,
				holder.gridview);
		holder.gridview.setAdapter(adapter); // 为GridView引用适配器
	}

	/**
	 * Inflates with no parent, and keeps the new holder both in the view's R.id.TAG tag and in
	 * holder1 or holder3. Any type other than 0 or 1 returns null, and getView never passes type 2
	 * here.
	 */
	private View get(int type) {
		View v = null;
		switch (type) {
		case 0:
			v = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_bloglist1, null);
			holder1 = new ViewHolder1();
			findView1(holder1, v);
			v.setTag(R.id.TAG, holder1);
			break;
		case 1:
			v = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_dynamic_blog, null);
			holder3 = new ViewHolder3();
			findView3(holder3, v);
			v.setTag(R.id.TAG, holder3);
			break;
		}
		return v;
	}

	private void findView1(ViewHolder1 holder, View v) {
		holder.imageView = (ImageView) v.findViewById(R.id.imageview);
		holder.layout_mother = (LinearLayout) v.findViewById(R.id.e_layout1);
		holder.text_mother = (TextView) v.findViewById(R.id.e_textview1);
		holder.layout_doctor = (LinearLayout) v.findViewById(R.id.e_layout2);
		holder.text_doctor = (TextView) v.findViewById(R.id.e_textview2);
		holder.text_blognum = (TextView) v.findViewById(R.id.e_textview7);
		holder.gridview = (GridView) v.findViewById(R.id.gridview);
		holder.title = (TextView) v.findViewById(R.id.e_textview3);
		holder.kind = (TextView) v.findViewById(R.id.e_textview4);
		holder.location = (TextView) v.findViewById(R.id.e_textview6);
		holder.layout = (LinearLayout) v.findViewById(R.id.m_button_0);
		holder.layout_text = (TextView) v.findViewById(R.id.e_textview10);
		holder.layout_sendblog = (LinearLayout) v.findViewById(R.id.m_button_1);
	}

	/**
	 * onTaskExacuteListener looks up m_textview_5, iv_ding, m_textview_6, edittext, layout1 and
	 * layout by the same ids, so renaming them in the layout means changing both places.
	 */
	private void findView3(ViewHolder3 holder, View v) {
		holder.avatar = (ImageView) v.findViewById(R.id.imageview);
		holder.nickname = (TextView) v.findViewById(R.id.m_textview_0);
		holder.e_plus = (ImageView) v.findViewById(R.id.m_imageview_0);
		holder.e_renzheng = (ImageView) v.findViewById(R.id.m_imageview_1);
		holder.e_ic_24hdoctor = (ImageView) v.findViewById(R.id.m_imageview_2);
		holder.time = (TextView) v.findViewById(R.id.m_textview_1);
		holder.deptandlevel = (TextView) v.findViewById(R.id.m_textview_2);
		holder.blog_title = (TextView) v.findViewById(R.id.m_textview_3);
		holder.blog_image = (ImageView) v.findViewById(R.id.m_imageview_3);
		holder.blog_content = (TextView) v.findViewById(R.id.m_textview_4);
		holder.blog_praise_num = (TextView) v.findViewById(R.id.m_textview_5);
		holder.blog_reply_count = (TextView) v.findViewById(R.id.m_textview_6);
		holder.iv_ding = (ImageView) v.findViewById(R.id.iv_ding);

		holder.layout_ding = (LinearLayout) v.findViewById(R.id.layout_ding);
		holder.layout_replay = (LinearLayout) v
				.findViewById(R.id.layout_replay);

		holder.layout_editreply = (LinearLayout) v.findViewById(R.id.layout);
		holder.editText = (EditText) v.findViewById(R.id.edittext);
		holder.button_reply = (Button) v.findViewById(R.id.button);
		holder.layout1 = (LinearLayout) v.findViewById(R.id.layout1);
		holder.framelayout = (FrameLayout) v.findViewById(R.id.framelayout);
		holder.iv_elite = (ImageView) v.findViewById(R.id.iv_elite);
		holder.iv_top = (ImageView) v.findViewById(R.id.iv_top);
	}

	private static class ViewHolder1 {
		ImageView imageView;
		LinearLayout layout_mother, layout_doctor, layout, layout_sendblog;
		TextView title, kind, location, text_mother, text_doctor, text_blognum,
				layout_text;
		GridView gridview;
	}

	/**
	 * layout_editreply and layout1 are public so the reply editor can be toggled from outside this
	 * adapter.
	 */
	public static class ViewHolder3 {
		ImageView avatar, e_plus, e_renzheng, e_ic_24hdoctor, blog_image,
				iv_ding, iv_elite, iv_top;
		TextView nickname, time, deptandlevel, blog_title, blog_content,
				blog_praise_num, blog_reply_count;
		LinearLayout layout_ding, layout_replay;
		public LinearLayout layout_editreply;
		public LinearLayout layout1;
		EditText editText;
		Button button_reply;
		FrameLayout framelayout;
	}

	private class onTaskExacuteListener extends NetTaskExecuteListener {
		private Blog blog;
		private int position;
		private TextView tv_ding, tv_reply;
		private EditText editText;
		private ImageView iv_ding;
		private LinearLayout layout_reply, layout_edit;

		/**
		 * findViewById searches v and its descendants, and ids not found leave null. The view
		 * passed must therefore contain the views its case uses: the like case needs the like
		 * count and icon, and the reply case needs the reply count, edit box and both layouts.
		 */
		private onTaskExacuteListener(View v, Blog blog, int position) {
			this.tv_ding = (TextView) v.findViewById(R.id.m_textview_5);
			this.iv_ding = (ImageView) v.findViewById(R.id.iv_ding);
			this.tv_reply = (TextView) v.findViewById(R.id.m_textview_6);
			this.editText = (EditText) v.findViewById(R.id.edittext);
			this.layout_reply = (LinearLayout) v.findViewById(R.id.layout1);
			this.layout_edit = (LinearLayout) v.findViewById(R.id.layout);
			this.blog = blog;
			this.position = position;
		}

		/**
		 * Nothing is done before the request, after it, or on server or execution failure, so
		 * those cases change nothing on screen.
		 */
		@Override
		public void onPreExecute(XtomNetWorker netWorker, XtomNetTask task) {
		}

		@Override
		public void onServerSuccess(XtomNetWorker netWorker, XtomNetTask task,
				Object result) {
			switch (task.getId()) {
			// Reply success. replyCounts keeps the replies sent per blog, so the shown total is
			// the blog's reply count plus the replies sent to that blog through this adapter.
			// For example, "4" with two earlier replies to it shows 7. The edit box is then
			// closed, cleared and the keyboard hidden.
			case TaskConstant.SAVE_REPLY:
				MResult mresult = (MResult) result;
				Integer sent = replyCounts.get(blog.getId());
				count_reply = (sent == null ? 0 : sent) + 1;
				replyCounts.put(blog.getId(), count_reply);
				tv_reply.setText(String.valueOf(Integer.parseInt(isNull(blog
						.getReplycount()) ? "0" : blog.getReplycount()) + count_reply));
				layout_edit.setVisibility(View.GONE);
				layout_reply.setVisibility(View.VISIBLE);
				editText.setText("");
				mInputMethodManager.hideSoftInputFromWindow(
						editText.getWindowToken(), 0);
				break;
			case TaskConstant.SAVE_GOOD:
				BaseResult base_good = (BaseResult) result;
				log_w("ding-->re" + result.toString());
				switch (base_good.getStatus()) {
				// Both failure branches toast the server's message, and the icon stays selected.
				case ServiceConstant.STATUS_FAILED:
					if (base_good.getError_code() == 605) {
						XtomToastUtil.showShortToast(mContext,
								base_good.getMsg());
					} else {
						XtomToastUtil.showShortToast(mContext,
								base_good.getMsg());
					}
					iv_ding.setBackgroundResource(R.drawable.bt_blog_ding_s);
					break;
				case ServiceConstant.STATUS_SUCCESS:
					XtomToastUtil.showShortToast(mContext, "点赞成功!");
					// Marking the entry as 1 makes the next bind show goodcount plus one. The text
					// here comes from the blog's goodcount, so "5" shows 6 even after repeated
					// successes.
					counts.remove(position - 1);
					counts.add(position - 1, 1);
					tv_ding.setText(String.valueOf(Integer.parseInt(isNull(blog
							.getGoodcount()) ? "0" : blog.getGoodcount()) + 1));
					iv_ding.setBackgroundResource(R.drawable.bt_blog_ding_s);
					break;
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onServerFailed(XtomNetWorker netWorker, XtomNetTask task,
				Object result) {
		}

		@Override
		public void onPostExecute(XtomNetWorker netWorker, XtomNetTask task) {
		}

		@Override
		public void onExecuteFailed(XtomNetWorker netWorker, XtomNetTask task,
				int requestType) {
		}
	}

}
