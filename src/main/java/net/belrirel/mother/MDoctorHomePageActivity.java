/*
 * Shows a doctor's home page and lets the viewer act on it: follow or unfollow, blacklist, report,
 * open related lists, and, for the doctor's own page, replace the cover picture. onResume fires
 * three requests (profile, clinic schedule, topics) while isNeedFresh is set, and every reply
 * comes back through callBackForServerSuccess, which switches on the task id to fill views or
 * chain a further request, such as the topic list leading to the blog list. keytype decides which
 * identifier stands for the doctor: with "1" the incoming client_id is used directly, otherwise
 * the doctor_id taken from the profile reply is used, so those actions depend on the profile
 * having loaded. The cover change runs camera or album, then a system crop into a temp file, then
 * an upload, then a CHANGE_IMAGE call with the returned big-image URL.
 */
package net.belrirel.mother;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaoDaoServiceDetailActivity;
import net.belrirel.BaseActivity;
import net.belrirel.BaseImageTask;
import net.belrirel.ContactsActivity;
import net.belrirel.LoginReplaceActivity;
import net.belrirel.R;
import net.belrirel.ReportActivity;
import net.belrirel.constant.MConstant;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.EExpertInfoActivity;
import net.belrirel.expert.EMotherPingJiaActivity;
import net.belrirel.expert.EPatientListActivity;
import net.belrirel.expert.EServiceForMotherActivity;
import net.belrirel.expert.entity.EExpertInfo;
import net.belrirel.expert.entity.WorkTimeInfo;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Blog;
import net.belrirel.model.entity.Topic;
import net.belrirel.mother.adapter.MAppraiseAdapter;
import net.belrirel.mother.adapter.MSignMomGridViewAdapter;
import net.belrirel.mother.adapter.MTopicBlogAdapter;
import net.belrirel.mother.model.entity.ImageInfo;
import net.belrirel.mother.model.entity.MAppraiseInfo;
import net.belrirel.mother.model.entity.MSignMomInfo;
import net.belrirel.mother.model.entity.MTrackGrant;
import net.belrirel.util.GetScoreUtil;
import net.belrirel.util.XListViewUtil;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

public class MDoctorHomePageActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Static, so it is shared by every instance of this page; it is set in onCreate and cleared
	 * once the profile reply succeeds, so onResume reloads only until one profile load has
	 * completed.
	 */
	public static boolean isNeedFresh = false;

	/**
	 * Read from the launching intent; "1" means client_id already holds the doctor's id, any other
	 * value means the id-based requests must use doctor_id from the profile reply instead.
	 */
	private String keytype;

	/**
	 * Intent extra naming the page's subject; compared with the user's id or mobile in getExras to
	 * decide isSelf, and sent as keyid/doctor_id in most requests.
	 */
	private String client_id;

	/**
	 * Filled only by init(EExpertInfo) from the profile reply; stays null until GET_HOMEPAGE has
	 * succeeded.
	 */
	private String doctor_id;

	/**
	 * True when the page belongs to the logged-in user; it hides the follow, thanks and sign
	 * controls, allows the cover to be changed and makes the schedule boxes clickable.
	 */
	private boolean isSelf;

	/**
	 * Follow state behind btn_notice: 0 means not following (a tap sends SAVE_FRIEND), 1 means
	 * following (a tap sends REMOVE_FRIEND); set from friendflag and updated by the follow
	 * replies.
	 */
	private int flag = 0;

	private Button left, right;
	private String memo;
	private String pingjia;
	private ImageView iv_renzheng, iv_topic, iv_sign, iv_pingjia, iv_icon;
	ImageView iv_icon1;
	private TextView tv_doc_name, tv_fans, tv_patient, tv_distance,
			title, tv_sign, tv_introduce, tv_appa_num;
	private Button btn_notice, btn_tanks;

	private String nickname;

	private XtomListView lv_appraise, lv_topic;
	private LinearLayout layout_sign, layout_fans, layout_patient,
			layout_distance, layout_pingjia, layout_topic;

	private RelativeLayout rl_servicelog, rl_zhenhou;

	private MAppraiseAdapter adapter_app;
	private MTopicBlogAdapter adapter_topic;

	private String score;

	private ArrayList<MAppraiseInfo> app_list;
	private ArrayList<Topic> topics;
	private ArrayList<Blog> blogs;

	private String doctordeptid;
	private String topic_id;
	TextView tv_content, tv_topicname, tv_moms, tv_location;
	private WorkTimeInfo infor;
	/**
	 * Thirty-five schedule boxes, e_checkbox0 to e_checkbox34; init() relies on their numeric
	 * order matching the order of entries in the schedule string.
	 */
	private CheckBox checkbox0, checkbox1, checkbox2, checkbox3, checkbox4,
			checkbox5, checkbox6, checkbox7, checkbox8, checkbox9, checkbox10,
			checkbox11, checkbox12, checkbox13, checkbox14, checkbox15,
			checkbox16, checkbox17, checkbox18, checkbox19, checkbox20,
			checkbox21, checkbox22, checkbox23, checkbox24, checkbox25,
			checkbox26, checkbox27, checkbox28, checkbox29, checkbox30,
			checkbox31, checkbox32, checkbox33, checkbox34;
	private ArrayList<CheckBox> checkBoxs;
	/**
	 * One flag per schedule box, same index as checkBoxs, rebuilt by init() with 35 entries.
	 */
	private ArrayList<Boolean> isCheck;
	private String doctorserv;

	private GridView gridView;

	private MSignMomGridViewAdapter adapter_gridView;

	private ArrayList<MSignMomInfo> moms;

	private String imgUrlBig;

	private LinearLayout layout_signmom, layout_doc_fengmian;

	private RefreshLoadmoreLayout layout;

	private ImageView iv_doc_fengmian;

	/**
	 * Pixel height of the default cover drawable, used as both target width and height when the
	 * cropped cover is turned into a rounded bitmap.
	 */
	private int imagesize;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_doctorhomepage);
		super.onCreate(savedInstanceState);

		// Setting the flag here makes the first onResume after creation load all page data.
		isNeedFresh = true;

		// The default cover bitmap is read only for its height; the drawable itself is not kept.
		Bitmap mBitmap = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.iv_doc_bg)).getBitmap();

		imagesize = mBitmap.getHeight();

	}

	@Override
	protected void onResume() {

		// Three independent requests; their replies may arrive in any order, each handled by its
		// own task id in callBackForServerSuccess.
		if (isNeedFresh) {
			getInfo();
			getTopicInfo();
			getDoctorServiceTime();
		}

		super.onResume();
	}

	/**
	 * Requests the doctor's clinic schedule for client_id; the reply is a WorkTimeInfo list whose
	 * first item drives the checkbox grid in init().
	 */
	private void getDoctorServiceTime() {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("token", getUser_2().getToken());
		params.put("doctor_id", client_id);

		RequestInformation information = RequestInformation.GET_SURGERY_TABLE;

		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jo) throws DataParseException {

				log_w("dcotoronline-->" + jo);

				return new MResult<WorkTimeInfo>(jo) {

					@Override
					public WorkTimeInfo parse(JSONObject jo)
							throws DataParseException {

						return new WorkTimeInfo(jo);
					}
				};
			}

		});

	}

	/**
	 * Requests the profile for keytype and client_id; the first EExpertInfo in the reply goes to
	 * init(EExpertInfo), which also supplies doctor_id for later actions.
	 */
	private void getInfo() {

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("token", SysCache.getUser().getToken());
		params.put("keytype", keytype);
		params.put("keyid", client_id);

		RequestInformation information = RequestInformation.GET_HOMEPAGE;

		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jo) throws DataParseException {

				return new MResult<EExpertInfo>(jo) {

					@Override
					public EExpertInfo parse(JSONObject jo)
							throws DataParseException {

						return new EExpertInfo(jo);
					}
				};
			}
		});
	}

	/**
	 * Asks for the topic list tied to client_id (keytype "6", listtype "2", page 0); only the
	 * first topic is shown, and its reply triggers getBlogList.
	 */
	private void getTopicInfo() {

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("token", getUser_2().getToken());
		params.put("keytype", "6");
		params.put("keyid", client_id);
		params.put("listtype", "2");
		params.put("current_page", "0");
		log_w("blog-topic->client_id" + client_id);
		RequestInformation information = RequestInformation.GET_TOPIC_LIST;

		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jo) throws DataParseException {

				return new MResult<Topic>(jo) {

					@Override
					public Topic parse(JSONObject jo) throws DataParseException {

						return new Topic(jo);
					}
				};
			}
		});
	}

	/**
	 * Needs topic_id, which setData1 sets just before this is called from the topic-list reply;
	 * asks for page 0 of that topic's blogs with ordertype "2".
	 */
	private void getBlogList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "4");
		params.put("keyid", topic_id);
		params.put("current_page", "0");
		params.put("ordertype", "2");
		RequestInformation information = RequestInformation.GET_BLOG_LIST;

		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jo) throws DataParseException {

				return new MResult<Blog>(jo) {

					@Override
					public Blog parse(JSONObject jo) throws DataParseException {

						return new Blog(jo);
					}
				};
			}
		});

	}

	/**
	 * Asks whether the viewer may see tracking for this doctor; success opens the tracking detail
	 * page, failure shows the server message because callBackForServerFailed routes this task back
	 * to the success handler.
	 */
	private void check() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());

		// With a keytype other than "1" or "2" no doctor_id is sent at all.
		if ("1".equals(keytype)) {
			params.put("doctor_id", client_id);
		}

		if ("2".equals(keytype)) {
			params.put("doctor_id", doctor_id);
		}

		RequestInformation information = RequestInformation.M_GET_TRACK_GRANT;

		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jo) throws DataParseException {

				return new MResult<MTrackGrant>(jo) {

					@Override
					public MTrackGrant parse(JSONObject jo)
							throws DataParseException {

						return new MTrackGrant(jo);
					}
				};

			}

		});
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);

		title = (TextView) findViewById(R.id.text_title);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_doc_name = (TextView) findViewById(R.id.tv_doc_name);
		iv_renzheng = (ImageView) findViewById(R.id.iv_renzheng);
		iv_topic = (ImageView) findViewById(R.id.iv_topic);
		iv_sign = (ImageView) findViewById(R.id.iv_sign);

		tv_fans = (TextView) findViewById(R.id.tv_fans);

		tv_patient = (TextView) findViewById(R.id.tv_patients);

		tv_distance = (TextView) findViewById(R.id.tv_distance);
		layout_fans = (LinearLayout) findViewById(R.id.layout_fans);
		layout_patient = (LinearLayout) findViewById(R.id.layout_patient);
		layout_distance = (LinearLayout) findViewById(R.id.layout_distance);
		btn_tanks = (Button) findViewById(R.id.btn_tanks);
		btn_notice = (Button) findViewById(R.id.btn_notice);

		tv_introduce = (TextView) findViewById(R.id.tv_introduce);
		layout_sign = (LinearLayout) findViewById(R.id.layout_sign);
		tv_sign = (TextView) findViewById(R.id.btn_sign);
		iv_pingjia = (ImageView) findViewById(R.id.tv2);

		tv_appa_num = (TextView) findViewById(R.id.tv_appra_num);

		lv_appraise = (XtomListView) findViewById(R.id.lv_appraise);
		lv_topic = (XtomListView) findViewById(R.id.lv_topic);

		layout_topic = (LinearLayout) findViewById(R.id.layout_topic);
		iv_icon1 = (ImageView) findViewById(R.id.iv_icon1);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_topicname = (TextView) findViewById(R.id.tv_topicname);
		tv_moms = (TextView) findViewById(R.id.tv_moms);
		tv_location = (TextView) findViewById(R.id.tv_location);

		gridView = (GridView) findViewById(R.id.gridview);

		layout_pingjia = (LinearLayout) findViewById(R.id.layout_pingjia);
		rl_servicelog = (RelativeLayout) findViewById(R.id.rl_servicelog);

		rl_zhenhou = (RelativeLayout) findViewById(R.id.rl_zhenhou);

		layout_signmom = (LinearLayout) findViewById(R.id.layout_signmom);

		layout_doc_fengmian = (LinearLayout) findViewById(R.id.layout_doc_fengmian);
		iv_doc_fengmian = (ImageView) findViewById(R.id.iv_doc_fengmian);

		// Each box is bound by its numbered id so that index n in checkBoxs is e_checkbox n.
		checkbox0 = (CheckBox) findViewById(R.id.e_checkbox0);
		checkbox1 = (CheckBox) findViewById(R.id.e_checkbox1);
		checkbox2 = (CheckBox) findViewById(R.id.e_checkbox2);
		checkbox3 = (CheckBox) findViewById(R.id.e_checkbox3);
		checkbox4 = (CheckBox) findViewById(R.id.e_checkbox4);
		checkbox5 = (CheckBox) findViewById(R.id.e_checkbox5);
		checkbox6 = (CheckBox) findViewById(R.id.e_checkbox6);
		checkbox7 = (CheckBox) findViewById(R.id.e_checkbox7);
		checkbox8 = (CheckBox) findViewById(R.id.e_checkbox8);
		checkbox9 = (CheckBox) findViewById(R.id.e_checkbox9);

		checkbox10 = (CheckBox) findViewById(R.id.e_checkbox10);
		checkbox11 = (CheckBox) findViewById(R.id.e_checkbox11);
		checkbox12 = (CheckBox) findViewById(R.id.e_checkbox12);
		checkbox13 = (CheckBox) findViewById(R.id.e_checkbox13);
		checkbox14 = (CheckBox) findViewById(R.id.e_checkbox14);
		checkbox15 = (CheckBox) findViewById(R.id.e_checkbox15);
		checkbox16 = (CheckBox) findViewById(R.id.e_checkbox16);
		checkbox17 = (CheckBox) findViewById(R.id.e_checkbox17);
		checkbox18 = (CheckBox) findViewById(R.id.e_checkbox18);
		checkbox19 = (CheckBox) findViewById(R.id.e_checkbox19);

		checkbox20 = (CheckBox) findViewById(R.id.e_checkbox20);
		checkbox21 = (CheckBox) findViewById(R.id.e_checkbox21);
		checkbox22 = (CheckBox) findViewById(R.id.e_checkbox22);
		checkbox23 = (CheckBox) findViewById(R.id.e_checkbox23);
		checkbox24 = (CheckBox) findViewById(R.id.e_checkbox24);
		checkbox25 = (CheckBox) findViewById(R.id.e_checkbox25);
		checkbox26 = (CheckBox) findViewById(R.id.e_checkbox26);
		checkbox27 = (CheckBox) findViewById(R.id.e_checkbox27);
		checkbox28 = (CheckBox) findViewById(R.id.e_checkbox28);
		checkbox29 = (CheckBox) findViewById(R.id.e_checkbox29);

		checkbox30 = (CheckBox) findViewById(R.id.e_checkbox30);
		checkbox31 = (CheckBox) findViewById(R.id.e_checkbox31);
		checkbox32 = (CheckBox) findViewById(R.id.e_checkbox32);
		checkbox33 = (CheckBox) findViewById(R.id.e_checkbox33);
		checkbox34 = (CheckBox) findViewById(R.id.e_checkbox34);
	}

	@Override
	protected void setListener() {

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MDoctorHomePageActivity.this.finish();
			}
		});

		layout_sign.setOnClickListener(this);

		// The title's right button loses its text and becomes a "more" icon that opens a menu of
		// actions.
		right.setText(null);
		right.setBackgroundResource(R.drawable.bt_more);

		right.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				// Menu positions follow the order of items in the e_home_right and e_home_right1
				// arrays, so reordering those resources changes which action each index runs.
				if (isSelf) {
					builder.setItems(R.array.e_home_right,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									switch (which) {
									case 0:
										Intent intent1 = new Intent(mContext,
												EExpertInfoActivity.class);
										intent1.putExtra("client_id", client_id);
										intent1.putExtra("keytype", keytype);
										startActivity(intent1);
										break;
									case 1:
										// Only client type "1" moves on to the main screen; client
										// type "2" does nothing here.
										if ("1".equals(getUser_2()
												.getClienttype())) {
											Intent intent = new Intent(
													mContext,
													BothMainActivity.class);
											startActivity(intent);
										} else if ("2".equals(getUser_2()
												.getClienttype())) {

										}
										break;
									case 2:
										dialog.cancel();
										break;
									default:
										break;
									}
								}
							});
				} else {
					builder.setItems(R.array.e_home_right1,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									switch (which) {
									case 0:
										Intent intent2 = new Intent(mContext,
												EExpertInfoActivity.class);
										intent2.putExtra("client_id", client_id);
										intent2.putExtra("keytype", keytype);
										startActivity(intent2);
										break;
									case 1:
										// An id of "0" is treated as not logged in, so the user is
										// sent to log in instead of being shown the blacklist
										// dialog.
										if ("0".equals(getUser_2().getId())) {
											Intent it = new Intent(mContext,
													LoginReplaceActivity.class);
											startActivity(it);
										} else {
											btn_notice.setClickable(false);
											show();
											dialog.cancel();
										}
										break;
									case 2:
										if ("0".equals(getUser_2().getId())) {
											Intent it = new Intent(mContext,
													LoginReplaceActivity.class);
											startActivity(it);
										} else {
											Intent intent1 = new Intent(
													mContext,
													ReportActivity.class);

											// The reported id follows the usual keytype rule:
											// client_id for "1", otherwise doctor_id from the
											// profile.
											if ("1".equals(keytype)) {
												intent1.putExtra("black_id",
														client_id);
											} else {
												intent1.putExtra("black_id",
														doctor_id);
											}

											startActivity(intent1);

											dialog.cancel();
										}
										break;

									case 3:

										if ("1".equals(getUser_2()
												.getClienttype())) {
											Intent intent = new Intent(
													mContext,
													BothMainActivity.class);

											// A user whose id is "0" gets the extra flag "1" when
											// moving to the main screen.
											if ("0".equals(getUser_2().getId())) {
												intent.putExtra("flag", "1");
											}

											startActivity(intent);
										} else if ("2".equals(getUser_2()
												.getClienttype())) {

										}
										break;
									case 4:
										dialog.cancel();
										break;
									default:
										break;
									}

								}
							});
				}
				builder.create();
				builder.show();
			}
		});

		layout_doc_fengmian.setOnClickListener(this);
		btn_notice.setOnClickListener(this);
		btn_tanks.setOnClickListener(this);
		iv_icon.setOnClickListener(this);
		layout_pingjia.setOnClickListener(this);
		layout_topic.setOnClickListener(this);
		layout_fans.setOnClickListener(this);
		layout_patient.setOnClickListener(this);
		rl_servicelog.setOnClickListener(this);
		rl_zhenhou.setOnClickListener(this);
		tv_introduce.setOnClickListener(this);
	}

	@Override
	protected void getExras() {
		// Both extras are read here; client_id must be present, since isSelf is computed by
		// calling equals on it.
		client_id = mIntent.getStringExtra("client_id");
		keytype = mIntent.getStringExtra("keytype");

		// For keytype "1" the page is the user's own when client_id equals the user id; for any
		// other keytype it is compared with the user's mobile number instead.
		if ("1".equals(keytype)) {
			String id = SysCache.getUser().getId();
			isSelf = client_id.equals(id);
		} else {
			isSelf = client_id.equals(SysCache.getUser().getMobile());
		}
	}

	/**
	 * Builds a confirmation dialog naming the doctor; only the positive button sends SAVE_FRIEND
	 * with friendtype "2", the negative one just closes it.
	 */
	private void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext)
				.inflate(R.layout.dialog_black, null);

		TextView textView1 = (TextView) view.findViewById(R.id.e_textview1);

		TextView textView2 = (TextView) view.findViewById(R.id.e_textview2);

		textView1.setText("确认将 “" + nickname + "”" + "加入黑名单吗?");
		textView2.setText(R.string.blackinfo);

		builder.setView(view);

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.setPositiveButton("拉黑", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Setting friendtype to "2" tells the SAVE_FRIEND reply handler to reload the
				// profile rather than bump the fans count as a follow would.
				friendtype = "2";

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", getUser_2().getToken());

				if ("1".equals(keytype)) {
					params.put("friendid", client_id);
				}
				if ("2".equals(keytype)) {
					params.put("friendid", doctor_id);
				}

				params.put("friendtype", "2");
				RequestInformation information = RequestInformation.SAVE_FRIEND;

				getDataFromServer(new XtomNetTask(information.getTaskID(),
						information.getUrlPath(), params) {

					@Override
					public Object parse(JSONObject jo) throws DataParseException {

						return new BaseResult(jo);
					}
				});

			}
		});

		builder.create();
		builder.show();
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

		switch (taskID) {

		// Only the first profile in the reply is used; clearing isNeedFresh afterwards stops later
		// resumes from reloading.
		case TaskConstant.GET_HOMEPAGE:
			MResult<EExpertInfo> baseResult = (MResult<EExpertInfo>) result;
			init(baseResult.getObjects().get(0));
			isNeedFresh = false;
			break;
		case TaskConstant.SAVE_FRIEND:
			BaseResult friendResult = result;
			switch (friendResult.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				// friendtype "1" means this was a follow: the button switches to its unfollow
				// image and fans goes up by one, for example "12" becomes "13"; fans must hold an
				// integer string.
				if ("1".equals(friendtype)) {

					btn_notice
							.setBackgroundResource(R.drawable.iv_doc_canclenotice);
					flag = 1;
					fans = String.valueOf((Integer.parseInt(fans) + 1));
					tv_fans.setText(fans);
				}
				// friendtype "2" means a blacklist request succeeded, so the whole profile is
				// fetched again.
				if ("2".equals(friendtype)) {
					getInfo();
				}
				break;
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext,
						friendResult.getMsg());
				break;
			default:
				break;
			}
			break;

		case TaskConstant.REMOVE_FRIEND:
			BaseResult removeFriendResult = result;
			switch (removeFriendResult.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				// The fans count is not touched here because the unfollow tap already lowered it
				// before sending the request.
				btn_notice.setBackgroundResource(R.drawable.iv_doc_notice);
				flag = 0;
				break;
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext,
						removeFriendResult.getMsg());
				break;
			default:
				break;
			}
			break;

		case TaskConstant.GET_SURGERY_TABLE:
			MResult<WorkTimeInfo> timeResult = (MResult<WorkTimeInfo>) result;
			log_w("dcotoronline-->re" + timeResult.getObjects().get(0));
			// The first schedule item is kept in infor, which init() reads right after.
			infor = timeResult.getObjects().get(0);
			init();

			break;

		case TaskConstant.M_GET_TRACK_GRANT:
			BaseResult serviceResult = result;
			switch (serviceResult.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				Intent it = new Intent(mContext,
						BaoDaoServiceDetailActivity.class);
				if ("1".equals(keytype)) {
					it.putExtra("doctor_id", client_id);
				} else {
					it.putExtra("doctor_id", doctor_id);
				}
				startActivity(it);
				break;
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext,
						serviceResult.getMsg());
				break;
			default:
				break;
			}
			break;

		case TaskConstant.GET_TOPIC_LIST:
			MResult<Topic> topicResult = (MResult<Topic>) result;

			topics = topicResult.getObjects();

			// An empty or missing topic list hides the topic card, so layout_topic can only be
			// tapped when topics has at least one item.
			if (topics != null && topics.size() != 0) {
				layout_topic.setVisibility(View.VISIBLE);
				// setData1 has to run before getBlogList because it stores the topic_id that the
				// blog request sends.
				setData1(topics.get(0));
				getBlogList();
			} else {
				layout_topic.setVisibility(View.GONE);
			}
			break;

		case TaskConstant.GET_BLOG_LIST:
			MResult<Blog> blogResult = (MResult<Blog>) result;

			blogs = blogResult.getObjects();

			ArrayList<Blog> blogss = new ArrayList<Blog>();

			// At most three blogs are shown, for example a list of 5 yields the first 3 and a list
			// of 2 is kept whole; blogs must be non-null here.
			if (blogs.size() > 3) {
				for (int i = 0; i < 3; i++) {
					blogss.add(blogs.get(i));
				}
			} else {
				blogss.addAll(blogs);
			}

			if (blogss != null && blogss.size() != 0) {

				// The adapter is created on the first reply and reused afterwards with the new
				// list, so repeated loads do not replace it.
				if (adapter_topic == null) {
					adapter_topic = new MTopicBlogAdapter(mContext, lv_topic,
							blogss);
					lv_topic.setAdapter(adapter_topic);
				} else {
					adapter_topic.setBlogs(blogss);
					adapter_topic.notifyDataSetChanged();
				}

				// The height is recomputed after the data changes so the list covers exactly its
				// current rows.
				new XListViewUtil().setListViewHeightBasedOnChilderen(lv_topic);
			}

			break;

		case TaskConstant.UPLOAD_FILE:

			MResult<ImageInfo> imageResult = (MResult<ImageInfo>) result;

			switch (imageResult.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				// On a successful upload, the returned big-image URL is sent on to CHANGE_IMAGE to
				// become the cover; other statuses are ignored.
				ImageInfo info = imageResult.getObjects().get(0);
				if (info != null) {
					changeImg(info.getImgurlbig());
				}
				break;

			default:
				break;
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Last step of the cover change: sends the uploaded image URL as bgimg; its reply has no
	 * handling case in callBackForServerSuccess.
	 */
	private void changeImg(String imgurlbig) {

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("token", getUser_2().getToken());
		params.put("bgimg", imgurlbig);

		RequestInformation information = RequestInformation.CHANGE_IMAGE;

		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jo) throws DataParseException {

				log_w("changeImg-->" + jo);

				return new BaseResult(jo);
			}
		});

	}

	/**
	 * Rebuilds the schedule grid from infor each time a schedule reply arrives, so infor must
	 * already be set.
	 */
	private void init() {
		checkBoxs = new ArrayList<CheckBox>();
		checkBoxs.add(checkbox0);
		checkBoxs.add(checkbox1);
		checkBoxs.add(checkbox2);
		checkBoxs.add(checkbox3);
		checkBoxs.add(checkbox4);
		checkBoxs.add(checkbox5);
		checkBoxs.add(checkbox6);
		checkBoxs.add(checkbox7);
		checkBoxs.add(checkbox8);
		checkBoxs.add(checkbox9);
		checkBoxs.add(checkbox10);
		checkBoxs.add(checkbox11);
		checkBoxs.add(checkbox12);
		checkBoxs.add(checkbox13);
		checkBoxs.add(checkbox14);
		checkBoxs.add(checkbox15);
		checkBoxs.add(checkbox16);
		checkBoxs.add(checkbox17);
		checkBoxs.add(checkbox18);
		checkBoxs.add(checkbox19);
		checkBoxs.add(checkbox20);
		checkBoxs.add(checkbox21);
		checkBoxs.add(checkbox22);
		checkBoxs.add(checkbox23);
		checkBoxs.add(checkbox24);
		checkBoxs.add(checkbox25);
		checkBoxs.add(checkbox26);
		checkBoxs.add(checkbox27);
		checkBoxs.add(checkbox28);
		checkBoxs.add(checkbox29);
		checkBoxs.add(checkbox30);
		checkBoxs.add(checkbox31);
		checkBoxs.add(checkbox32);
		checkBoxs.add(checkbox33);
		checkBoxs.add(checkbox34);
		isCheck = new ArrayList<Boolean>();
		int i;
		// One flag per box, 35 in all, matching the 35 entries of checkBoxs.
		for (i = 0; i < 35; i++) {
			isCheck.add(false);
		}

		doctorserv = infor.getSurgeryserv();

		// Each comma-separated entry maps by position to a box; for example "x0,y1,z1" checks
		// boxes 1 and 2, so the string may have at most 35 entries, none of them empty.
		String[] arr = doctorserv.split(",");

		String flag;

		// the last character of each entry marks whether that slot is checked
		for (i = 0; i < arr.length; i++) {
			if (i == arr.length - 1) {
				flag = arr[i].substring(arr[i].length() - 1);
			} else {
				flag = arr[i].substring(arr[i].length() - 1);
			}

			if ("1".equals(flag)) {
				isCheck.set(i, true);
				checkBoxs.get(i).setChecked(true);
			}
		}

		// Only the page owner can toggle the schedule boxes; everyone else sees them read-only.
		if (!isSelf) {
			for (i = 0; i < checkBoxs.size(); i++) {
				checkBoxs.get(i).setClickable(false);
			}
		} else {
			for (i = 0; i < checkBoxs.size(); i++) {
				checkBoxs.get(i).setClickable(true);
			}
		}

		String introduce = infor.getIntro();

		String[] arr2 = introduce.split(",");
	}

	/**
	 * Fills the topic card from the first topic and stores its id for getBlogList; a URL that
	 * cannot be parsed falls back to the default avatar image.
	 */
	public void setData1(Topic info) {

		topic_id = info.getId();

		String url = info.getImgurl();

		tv_topicname.setText(info.getTitle());
		tv_content.setText(info.getContent());
		tv_moms.setText(info.getMothercount());
		tv_location.setText(info.getDistrict_name());

		try {

			URL imageUrl = new URL(url);

			((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(
					iv_icon1, imageUrl, mContext));

		} catch (MalformedURLException e) {
			iv_icon1.setBackgroundResource(R.drawable.add_avator);
		}

	}

	/**
	 * Copies the profile into fields and views: ids used by later requests, follow state, fans
	 * count, cover, badges, sign label, review section and the grid of signed mothers.
	 */
	private void init(EExpertInfo info) {

		doctordeptid = info.getDoctordeptid();

		doctor_id = info.getId();

		String url = info.getAvatar();
		String renzheng = info.getDoctorflag();
		String topic = info.getIstopic();
		String sign = info.getIsservice();

		nickname = info.getNickname();

		title.setText(nickname);

		// friendflag is kept in a field and later turned into flag; "0" means the viewer does not
		// follow this doctor.
		friendflag = info.getFriendflag();

		fans = info.getFanscount();
		skills = info.getDoctorskills();
		memo = info.getDoctormemo();

		pingjia = info.getReplycount();

		score = info.getDoctorscore();

		imgUrlBig = info.getBackgroundimg();

		// A missing or empty cover URL shows the default cover; an unparseable one shows the
		// launcher icon.
		if (imgUrlBig == null || imgUrlBig.length() == 0) {

			iv_doc_fengmian.setBackgroundResource(R.drawable.iv_doc_bg);
		} else {

			try {

				URL coverUrl = new URL(imgUrlBig);

				((XtomActivity) mContext).imageWorker
						.loadImage(new BaseImageTask(iv_doc_fengmian,
								coverUrl, mContext));

			} catch (MalformedURLException e) {
				iv_doc_fengmian.setBackgroundResource(R.drawable.ic_launcher);
			}

		}

		// An owner viewing their own page gets no follow, thanks or sign controls.
		if (isSelf) {
			btn_notice.setVisibility(View.GONE);
			btn_tanks.setVisibility(View.GONE);
			layout_sign.setVisibility(View.GONE);
		} else {
			btn_notice.setVisibility(View.VISIBLE);
			btn_tanks.setVisibility(View.VISIBLE);
			layout_sign.setVisibility(View.VISIBLE);
		}

		// isservice "0" disables signing with a "service not opened" label; otherwise isbuyservice
		// "1" shows "signed" and disables it; any other case offers signing and makes the row
		// clickable.
		if ("0".equals(info.getIsservice())) {
			tv_sign.setText("未开通服务");
			layout_sign.setClickable(false);
		} else if ("1".equals(info.getIsbuyservice())) {
			tv_sign.setText("已签约");
			layout_sign.setClickable(false);
		} else {
			tv_sign.setText("签约");
			layout_sign.setClickable(true);
		}

		try {

			URL avatorurl = new URL(url);

			((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(
					iv_icon, avatorurl, mContext, "1"));

		} catch (MalformedURLException e) {
			iv_icon.setBackgroundResource(R.drawable.add_avator);
		}

		tv_doc_name.setText(nickname);
		tv_fans.setText(fans);
		tv_patient.setText(info.getPatientcount() == null ? "0" : info
				.getPatientcount());
		String distance = info.getDistance();

		// A null distance shows "0.0Km"; a longer value is cut to its first three characters, for
		// example "3.14159" becomes "3.1Km".
		if (distance == null) {
			tv_distance.setText("0.0Km");
		} else {
			if (distance.length() > 3) {
				distance = distance.substring(0, 3);
			}

			tv_distance.setText(distance + "Km");
		}

		// Each badge is hidden only on an exact "0" and shown for any other value, null included.
		if ("0".equals(renzheng)) {
			iv_renzheng.setVisibility(View.GONE);
		} else {
			iv_renzheng.setVisibility(View.VISIBLE);
		}

		if ("0".equals(topic)) {
			iv_topic.setVisibility(View.GONE);
		} else {
			iv_topic.setVisibility(View.VISIBLE);
		}

		if ("0".equals(sign)) {
			iv_sign.setVisibility(View.GONE);
		} else {
			iv_sign.setVisibility(View.VISIBLE);
		}

		// The button image and flag are set together so the next tap on btn_notice sends the
		// matching follow or unfollow request.
		if ("0".equals(friendflag)) {
			btn_notice.setBackgroundResource(R.drawable.iv_doc_notice);
			flag = 0;
		} else {
			btn_notice.setBackgroundResource(R.drawable.iv_doc_canclenotice);
			flag = 1;
		}

		tv_introduce.setText("简介：" + "擅长" + skills + "。" + memo);

		// A review count of "0" hides the whole review section, including the stars and the review
		// list.
		if ("0".equals(pingjia)) {
			layout_pingjia.setVisibility(View.GONE);
		} else {

			layout_pingjia.setVisibility(View.VISIBLE);

			tv_appa_num.setText(pingjia + "人评");

			// caculateScore returns a drawable id for the star image, or 0, in which case the star
			// view is hidden but still keeps its layout space.
			int i = new GetScoreUtil().caculateScore(score);

			if (i == 0) {
				iv_pingjia.setBackgroundResource(R.drawable.star4);
				iv_pingjia.setVisibility(View.INVISIBLE);
			} else {
				iv_pingjia.setVisibility(View.VISIBLE);
				iv_pingjia.setBackgroundResource(i);
			}

			app_list = info.getApps();

			if (app_list != null && app_list.size() != 0) {

				adapter_app = new MAppraiseAdapter(mContext, app_list,
						lv_appraise);

				lv_appraise.setAdapter(adapter_app);

				new XListViewUtil().setListViewHeightBasedOnChilderen(lv_appraise);
			}
		}

		// The signed-mothers grid is shown only when the profile lists at least one.
		moms = info.getMoms();

		if (moms != null && moms.size() != 0) {
			layout_signmom.setVisibility(View.VISIBLE);

			adapter_gridView = new MSignMomGridViewAdapter(mContext, moms);
			gridView.setAdapter(adapter_gridView);
			new XListViewUtil().setGridViewHeightBasedOnChilderen(gridView);

		} else {
			layout_signmom.setVisibility(View.GONE);
		}

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// Only the tracking check is forwarded on failure, so its failure status reaches the toast
		// branch of callBackForServerSuccess; other failed tasks are dropped here.
		if (taskID == TaskConstant.M_GET_TRACK_GRANT)
			callBackForServerSuccess(taskID, result);
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		// The loading dialog covers only the profile request; the other requests load without it.
		switch (TaskID) {
		case TaskConstant.GET_HOMEPAGE:
			XtomProcessDialog.show(mContext, R.string.loading);
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_HOMEPAGE:
			XtomProcessDialog.cancel();
			break;

		default:
			break;
		}
	}

	/**
	 * Set from the profile and changed by the follow logic: fans holds the displayed count as a
	 * string, friendtype records which kind of SAVE_FRIEND was last sent.
	 */
	private String skills;
	private String friendtype;
	private String fans;
	private String friendflag;

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.layout_sign:
			it = new Intent(mContext, DoctorSignDetailActivity.class);
			it.putExtra("doctor_id", doctor_id);
			it.putExtra("doctorname", nickname);
			it.putExtra("doctordeptid", doctordeptid);
			// The request code is the view id, which onActivityResult matches to update the sign
			// label from the result's "sign" extra.
			mContext.startActivityForResult(it, R.id.layout_sign);
			break;
		case R.id.rl_servicelog:

			MobclickAgent.onEvent(mContext, "doctor_home_records");

			it = new Intent(mContext, EServiceForMotherActivity.class);

			if ("1".equals(keytype)) {
				it.putExtra("doctor_id", client_id);
			}
			if ("2".equals(keytype)) {
				it.putExtra("doctor_id", doctor_id);
			}

			startActivity(it);
			break;
		case R.id.rl_zhenhou:

			MobclickAgent.onEvent(mContext, "doctor_home_genzong");

			check();
			break;
		case R.id.layout_pingjia:

			MobclickAgent.onEvent(mContext, "doctor_home_pingjia");

			it = new Intent(mContext, EMotherPingJiaActivity.class);

			if ("1".equals(keytype)) {
				it.putExtra("client_id", client_id);
			}
			if ("2".equals(keytype)) {
				it.putExtra("client_id", doctor_id);
			}
			startActivity(it);
			break;
		case R.id.iv_icon:
			it = new Intent(mContext, EExpertInfoActivity.class);
			it.putExtra("client_id", client_id);
			it.putExtra("keytype", keytype);
			startActivity(it);
			break;
		case R.id.layout_doc_fengmian:
			// Only the owner may change the cover; the chosen source returns later with the camera
			// or album request code.
			if (isSelf) {
				AlertImageWay.show_m(mContext);
			}

			break;
		case R.id.layout_fans:
			MobclickAgent.onEvent(mContext, "doctor_home_fans");

			it = new Intent(mContext, ContactsActivity.class);
			it.putExtra("keytype", "2");
			if ("1".equals(keytype)) {
				it.putExtra("keyid", client_id);
			}
			if ("2".equals(keytype)) {
				it.putExtra("keyid", doctor_id);
			}
			startActivity(it);
			break;
		case R.id.layout_patient:

			MobclickAgent.onEvent(mContext, "doctor_home_patients");

			it = new Intent(mContext, EPatientListActivity.class);
			if ("1".equals(keytype)) {
				it.putExtra("doctor_id", client_id);
			}
			if ("2".equals(keytype)) {
				it.putExtra("doctor_id", doctor_id);
			}
			startActivity(it);
			break;
		case R.id.tv_introduce:
			it = new Intent(mContext, EExpertInfoActivity.class);
			it.putExtra("client_id", client_id);
			it.putExtra("keytype", keytype);
			startActivity(it);
			break;
		case R.id.btn_tanks:
			XtomToastUtil.showShortToast(mContext, "此功能暂未开发");
			break;
		case R.id.btn_notice:
			// flag selects the request: 0 sends a follow (SAVE_FRIEND), 1 sends an unfollow
			// (REMOVE_FRIEND); both use friendtype "1".
			switch (flag) {
			case 0:

				friendtype = "1";

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", getUser_2().getToken());

				if ("1".equals(keytype)) {
					params.put("friendid", client_id);
				}
				if ("2".equals(keytype)) {
					params.put("friendid", doctor_id);
				}

				params.put("friendtype", "1");
				RequestInformation information = RequestInformation.SAVE_FRIEND;

				getDataFromServer(new XtomNetTask(information.getTaskID(),
						information.getUrlPath(), params) {

					@Override
					public Object parse(JSONObject jo) throws DataParseException {
						return new BaseResult(jo);
					}
				});

				break;
			case 1:
				friendtype = "1";

				// The count drops before the server replies, for example "13" becomes "12"; a
				// failed unfollow does not restore it.
				fans = String.valueOf((Integer.parseInt(fans) - 1));

				tv_fans.setText(fans);

				HashMap<String, String> params2 = new HashMap<String, String>();
				params2.put("token", getUser_2().getToken());

				if ("1".equals(keytype)) {
					params2.put("friendid", client_id);
				}
				if ("2".equals(keytype)) {
					params2.put("friendid", doctor_id);
				}

				params2.put("friendtype", "1");
				RequestInformation information2 = RequestInformation.REMOVE_FRIEND;

				getDataFromServer(new XtomNetTask(information2.getTaskID(),
						information2.getUrlPath(), params2) {

					@Override
					public Object parse(JSONObject jo) throws DataParseException {

						return new BaseResult(jo);
					}
				});

				break;
			default:
				break;
			}

			break;
		case R.id.layout_topic:

			// client_infor is a comma-separated string that must have at least seven fields,
			// because fields 1 and 6 are passed on as isDoc and hospital.
			Topic topic = topics.get(0);
			String[] clientInfo = topic.getClient_infor().split(",");

			Intent intent3 = new Intent(mContext, MBlogListActivity.class);

			intent3.putExtra("topic_id", topic.getId());
			intent3.putExtra("isDoc", clientInfo[1]);
			intent3.putExtra("hospital", clientInfo[6]);
			mContext.startActivity(intent3);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK continues; a cancelled camera, album, crop or sign screen leaves the
		// page unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		// Cover flow: camera or album result starts a crop that reuses M_EIDTPIC_M as its request
		// code, and the crop result shows and uploads the image.
		switch (requestCode) {
		case R.id.M_CAMERA_M:
			// The camera photo is expected at the temp-dir file named by
			// AlertImageWay.imagenamebycamera; its size is passed as 0 so the crop falls back to
			// 640.
			camera(R.id.M_EIDTPIC_M);
			break;
		case R.id.M_ALBUM_M:
			album(R.id.M_EIDTPIC_M, data);
			break;
		case R.id.M_EIDTPIC_M:
			try {

				// temppath is the file the crop wrote to, set by getTempFile when the crop was
				// started.
				iv_doc_fengmian.setImageBitmap(XtomImageUtil
						.getRoundedCornerBitmap(temppath, MConstant.ROUNDPX, imagesize,
								imagesize));

				iv_doc_fengmian.setVisibility(View.VISIBLE);

				// The upload runs only when a temp path exists, after the preview has already been
				// updated.
				if (!isNull(temppath)) {
					upLoadImage();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case R.id.layout_sign:
			// Result of the sign screen started from layout_sign; its "sign" extra replaces the
			// label text.
			String sign = data.getStringExtra("sign");
			tv_sign.setText(sign);
			break;
		default:
			break;
		}
	}

	/**
	 * imagepath holds the camera photo path; temppath holds the crop output and is what gets
	 * previewed and uploaded.
	 */
	private String imagepath, temppath;

	/**
	 * 拍照
	 */
	private void camera(int requestCode) {
		// Points at the temp-dir file the camera is expected to have written, then crops it with
		// no known size.
		imagepath = XtomFileUtil.getTempFileDir(mContext)
				+ AlertImageWay.imagenamebycamera;
		editImage(imagepath, requestCode, 0, 0);
	}

	/**
	 * A null path, for example from an album entry with no data column value, stops the flow and
	 * no crop is started.
	 */
	private void editImage(String photoPath, int requestCode, int imgwidth,
			int imgheight) {
		if (photoPath == null) {
			return;
		}
		File file = new File(photoPath);
		startPhotoZoom(Uri.fromFile(file), requestCode, imgwidth, imgheight);
	}

	/**
	 * 从相册选择
	 */
	@SuppressLint("InlinedApi")
	private void album(int requestCode, Intent data) {

		// With no result intent nothing happens; otherwise the picked image's file path is read
		// from the media store.
		if (data != null) {

			Uri selectedImageUri = data.getData();

			// From Jelly Bean on, width and height are also queried so the crop can size its
			// output to the image; older versions pass 0 and get the 640 default.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

				String[] proj1 = { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.WIDTH,
						MediaStore.Images.Media.HEIGHT };

				Cursor cursor = getContentResolver().query(selectedImageUri,
						proj1, null, null, null);
				int column_index1 = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int column_index2 = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
				int column_index3 = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
				cursor.moveToFirst();
				String photo_path = cursor.getString(column_index1);
				int imgwidth = cursor.getInt(column_index2);
				int imgheight = cursor.getInt(column_index3);

				editImage(photo_path, requestCode, imgwidth, imgheight);
			} else {

				String[] proj1 = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImageUri,
						proj1, null, null, null);
				int column_index1 = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String photo_path = cursor.getString(column_index1);
				editImage(photo_path, requestCode, 0, 0);
			}
		}
	}

	/**
	 * 系统图片裁剪功能对应代码
	 **/

	private Uri getTempUri() {
		// Each call creates a new temp file and updates temppath, so the crop output and the later
		// upload point at the same file.
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Makes the temp directory if it is missing (one level only) and creates an empty .jpg file
	 * with a generated name for the crop to fill.
	 */
	private File getTempFile() {
		String path = XtomFileUtil.getTempFileDir(mContext);
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdir();
		}
		temppath = path + XtomBaseUtil.getFileName() + ".jpg";
		File file = new File(temppath);
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}

	/**
	 * Starts the system crop action on the image, writing a square JPEG to a fresh temp file and
	 * returning to onActivityResult with requestCode.
	 */
	private void startPhotoZoom(Uri uri, int requestCode, int imgwidth,
			int imgheight) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		if (imgwidth == 0 || imgheight == 0) {
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
		} else {
			int imgtemp;
			if (imgwidth > imgheight) {
				imgtemp = imgheight;
			} else {
				imgtemp = imgwidth;
			}
			if (imgtemp < 640) {
				intent.putExtra("outputX", imgtemp);
				intent.putExtra("outputY", imgtemp);
			} else {
				intent.putExtra("outputX", 640);
				intent.putExtra("outputY", 640);
			}
		}
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);

		// The cropped image comes back as the file at EXTRA_OUTPUT, not inside the result intent.
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Uploads the cropped file at temppath under the "temp_file" part with keytype "11" and keyid
	 * client_id; the UPLOAD_FILE reply then calls changeImg with the stored image's URL.
	 */
	private void upLoadImage() {

		log_w("upload-->进入上传图片");

		HashMap<String, String> pics = new HashMap<String, String>();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "11");
		pics.put("temp_file", temppath);
		params.put("orderby", "1");
		params.put("advance", "1");

		log_w("upload-->client_id" + client_id);

		params.put("keyid", client_id);

		log_w("upload-->temppath" + temppath);

		RequestInformation information = RequestInformation.UPLOAD_FILE;

		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params, pics) {

			@Override
			public Object parse(JSONObject jo) throws DataParseException {

				log_w("upload-->" + jo);

				return new MResult<ImageInfo>(jo) {

					@Override
					public ImageInfo parse(JSONObject jo)
							throws DataParseException {

						return new ImageInfo(jo);
					}
				};
			}
		});

	}

}
