/*
 * Shows a doctor's home page: a profile header, follow and blacklist actions, and short previews
 * of the doctor's services, topics and posts, with links to fuller screens. Loading runs as a
 * chain of server calls. The homepage reply fills the header through init, which asks for
 * services; the service reply asks for topics, and the topic reply asks for posts, so each list
 * waits for the one before it. Every reply arrives in callBackForGetDataSuccess, switched on task
 * id, and the fields keytype, client_id and doctor_id decide which id each request carries. The
 * static isNeedFresh flag decides whether onResume reloads the page.
 */
package net.belrirel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.BlogAdapter;
import net.belrirel.adapter.TopicAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.EDoctorSurgery;
import net.belrirel.expert.EExpertInfoActivity;
import net.belrirel.expert.EMotherPingJiaActivity;
import net.belrirel.expert.EMyTopicActivity;
import net.belrirel.expert.EPatientListActivity;
import net.belrirel.expert.EServiceActivity;
import net.belrirel.expert.EServiceForMotherActivity;
import net.belrirel.expert.ESidebarActivity;
import net.belrirel.expert.adapter.ServiceListAdapter;
import net.belrirel.expert.entity.EExpertInfo;
import net.belrirel.expert.entity.EExpertServiceInfo;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Blog;
import net.belrirel.model.entity.Topic;
import net.belrirel.mother.BothMainActivity;
import net.belrirel.mother.MChargeReplaceActivity;
import net.belrirel.mother.model.entity.MTrackGrant;
import net.belrirel.util.GetScoreUtil;
import net.belrirel.util.XListViewUtil;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.XtomActivityManager;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class DoctorHomePageReplaceActivity extends BaseActivity {
	private Button right;
	private ImageView avator;
	/**
	 * Tracks whether the memo is expanded. The memo row click and the checkbox listener both keep
	 * it in step with the checkbox.
	 */
	private boolean isCheck = false;
	private CheckBox checkbox;
	private TextView text_memo, text_memo_name,text_skills, text_skills_name, text_name, text_fans, text_pingjiacount,
			text_huanzhe, title, text_topic, text_blog, text_service,text_hospital,text_depart;
	private Button left, btn_guanzhu;
	/**
	 * Id taken from the launching intent. With keytype "1" it is used directly as the doctor id in
	 * every request. Otherwise getExras compares it with the user's mobile, and later requests use
	 * doctor_id instead.
	 */
	private String client_id;
	private String keytype, level,hospital,depart;// keytype为身份标示
	/**
	 * Set from friendflag in init and flipped by the follow and unfollow success callbacks.
	 */
	private int flag;// 二元变量,标示关注或不关注 0--添加关注 1---取消关注

	private ImageView img_renzheng, img_score;
	private LinearLayout layout, layout3, layout4, layout5, layout6, layout7,
			layout8, layout9, layout10, layout11;
	private RelativeLayout layout_memo;
	private ListView mListView1, mListView2, mListView3;
	private ArrayList<Topic> topicList;
	private ArrayList<EExpertServiceInfo> serviceList;
	/**
	 * Full topic count for the section header, even when only two rows are listed.
	 */
	private int size1;
	private ArrayList<Blog> blogList;
	private ServiceListAdapter adapter;
	private TopicAdapter adapter1;
	private BlogAdapter adapter2;
	/**
	 * friendtype also records the kind of the last friend request sent, so the SAVE_FRIEND reply
	 * can tell a follow from a blacklist.
	 */
	private String url, renzheng, friendflag, pingjia, score, friendtype, memo,
			skills, nickname;// friendtype为1表示关注，为2表示拉黑
	/**
	 * Fan count kept as a decimal string. It is parsed with Integer.parseInt whenever follow or
	 * unfollow changes it by one.
	 */
	private String fans;
	private ScrollView view;
	/**
	 * True when the page belongs to the signed-in user. It picks the menu items, blocks
	 * self-follow, and chooses between the own-topic and author-topic screens.
	 */
	private boolean isSelf;
	/**
	 * Filled only by init, and only when keytype is "2". Until the homepage reply arrives it is
	 * null, which is why the list requests are chained after that reply.
	 */
	private String doctor_id;
	/**
	 * Static, so every instance of this screen shares it and other code can set it. True means the
	 * next onResume reloads the homepage.
	 */
	public static boolean isNeedFresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_doctorhomepagereplace);
		super.onCreate(savedInstanceState);
		// Forces the first onResume to load the page.
		isNeedFresh = true;
	}

	@Override
	protected void onResume() {
		// Reloads only when flagged. The GET_HOMEPAGE success handler clears the flag, so
		// returning to the screen otherwise keeps the data already shown.
		if (isNeedFresh) {
			getInfo();
		}
		super.onResume();
	}

	/**
	 * Requests the homepage using keytype and keyid = client_id. The reply is parsed into an
	 * MResult of EExpertInfo, and init consumes its first object. Each successful reply restarts
	 * the whole service, topic and post chain.
	 */
	private void getInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("keytype", keytype);
		params.put("keyid", client_id);
		RequestInformation information = RequestInformation.GET_HOMEPAGE;
		this.getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("pingjia-->" + jsonObject);
				return new MResult<EExpertInfo>(jsonObject) {
					@Override
					public EExpertInfo parse(JSONObject jsonObject) throws DataParseException {
						return new EExpertInfo(jsonObject);
					}
				};
			}
		});
	}

	// 服务包状态
	private void getServiceInfo() {
		// Second link of the load chain, started from init. Its reply handler shows the service
		// preview and then calls getTopicInfo.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		// Picks the doctor id by keytype: "1" uses client_id, "2" uses doctor_id from the homepage
		// reply, and any other keytype sends no doctor_id at all. The same two-branch pattern
		// repeats in most requests below.
		if ("1".equals(keytype)) {
			params.put("doctor_id", client_id);
		}
		if ("2".equals(keytype)) {
			params.put("doctor_id", doctor_id);
		}
		params.put("index_id", "0");
		params.put("index_type", "1");
		RequestInformation information = RequestInformation.E_GET_SHOW_LIST;
		this.getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<EExpertServiceInfo>(jsonObject) {
					@Override
					public EExpertServiceInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new EExpertServiceInfo(jsonObject);
					}
				};
			}
		});
	}

	@Override
	protected boolean onKeyBack() {
		// clientType is fixed to "2", so only the second branch runs. BothMainActivity is started
		// only when XtomActivityManager finds no running instance of it, and this screen then
		// finishes. Returning true marks the key as handled.
		String clientType = "2";
				if ("1".equals(clientType)) {
					Activity ac = XtomActivityManager
							.getActivityByClass(ESidebarActivity.class);
					if (ac == null) {
						Intent it = new Intent(mContext, ESidebarActivity.class);
						startActivity(it);
					}
				} else {
					Activity ac = XtomActivityManager
							.getActivityByClass(BothMainActivity.class);
					if (ac == null) {
						Intent it = new Intent(mContext, BothMainActivity.class);
						startActivity(it);
					}
				}
				finish();
				return true;
			}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		// Only looks views up. Their text and visibility are set later by init and the list
		// callbacks.
		left = (Button) super.findViewById(R.id.button_title_left);
		right = (Button) super.findViewById(R.id.button_title_right);
		title = (TextView) super.findViewById(R.id.text_title);
		avator = (ImageView) super.findViewById(R.id.e_avator);
		text_name = (TextView) super.findViewById(R.id.e_name);
		img_renzheng = (ImageView) super.findViewById(R.id.renzheng);
		text_hospital=(TextView)super.findViewById(R.id.e_hospital);
		text_depart = (TextView) super.findViewById(R.id.e_deptandlevel);

		btn_guanzhu = (Button) super.findViewById(R.id.e_btn_guanzhu);
		layout3 = (LinearLayout) super.findViewById(R.id.e_layout3);
		text_fans = (TextView) super.findViewById(R.id.e_textview7);
		layout6 = (LinearLayout) super.findViewById(R.id.e_layout6);
		text_huanzhe = (TextView) super.findViewById(R.id.e_textview6);
		layout4 = (LinearLayout) super.findViewById(R.id.e_layout4);
		layout5 = (LinearLayout) super.findViewById(R.id.e_layout5);
		img_score = (ImageView) super.findViewById(R.id.e_score);
		text_pingjiacount = (TextView) super.findViewById(R.id.e_textview5);

		layout = (LinearLayout) super.findViewById(R.id.e_layout9);
		layout9 = (LinearLayout) super.findViewById(R.id.layout_menzhen);
		layout11 = (LinearLayout) super.findViewById(R.id.layout_genzong);
		layout10 = (LinearLayout) super.findViewById(R.id.e_layout10);
		text_service = (TextView) super.findViewById(R.id.textview);
		mListView1 = (ListView) super.findViewById(R.id.e_listview);

		text_skills_name = (TextView) super.findViewById(R.id.e_textview3);
		text_skills = (TextView) super.findViewById(R.id.e_textview1);

		text_memo_name = (TextView) super.findViewById(R.id.e_textview4);
		text_memo = (TextView) super.findViewById(R.id.e_textview2);
		layout_memo = (RelativeLayout) super.findViewById(R.id.e_layout18);
		checkbox = (CheckBox) super.findViewById(R.id.checkbox);

		text_topic = (TextView) super.findViewById(R.id.e_textview9);
		layout8 = (LinearLayout) super.findViewById(R.id.e_layout8);
		mListView2 = (ListView) super.findViewById(R.id.e_listview1);
		text_blog = (TextView) super.findViewById(R.id.e_textview10);
		layout7 = (LinearLayout) super.findViewById(R.id.e_layout7);
		mListView3 = (ListView) super.findViewById(R.id.e_listview2);
		view = (ScrollView) super.findViewById(R.id.view1);
	}

	@Override
	protected void getExras() {
		client_id = mIntent.getStringExtra("client_id");
		keytype = mIntent.getStringExtra("keytype");
		// For keytype "1", ownership is checked against the user's id; for anything else, against
		// the user's mobile. client_id is dereferenced here, so the launching intent must supply
		// it.
		if ("1".equals(keytype)) {
			isSelf = client_id.equals(SysCache.getUser().getId());
		} else {
			isSelf = client_id.equals(SysCache.getUser().getMobile());
		}
	}

	@Override
	protected void setListener() {
		this.left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoctorHomePageReplaceActivity.this.onKeyBack();
			}
		});

		// Turns the right title button into an icon-only "more" button that opens an item menu.
		right.setText(null);
		right.setBackgroundResource(R.drawable.bt_more);
		this.right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// The own page uses e_home_right (0 details, 1 main screen, 2 cancel). Other pages
				// use e_home_right1 (0 details, 1 blacklist, 2 report, 3 main screen, 4 cancel).
				// The case numbers must stay aligned with the order of those string arrays.
				if (isSelf) {
					builder.setItems(R.array.e_home_right,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										Intent intent1 = new Intent(
												DoctorHomePageReplaceActivity.this.mContext,
												EExpertInfoActivity.class);
										intent1.putExtra("client_id",
												DoctorHomePageReplaceActivity.this.client_id);
										intent1.putExtra("keytype",
												DoctorHomePageReplaceActivity.this.keytype);
										DoctorHomePageReplaceActivity.this
												.startActivity(intent1);
										break;
									case 1:
										// The main screen depends on client type: "1" opens
										// BothMainActivity, "2" opens ESidebarActivity, and any
										// other value opens nothing.
										if ("1".equals(DoctorHomePageReplaceActivity.this
												.getUser_2().getClienttype())) {
											Intent intent = new Intent(
													DoctorHomePageReplaceActivity.this.mContext,
													BothMainActivity.class);
											DoctorHomePageReplaceActivity.this
													.startActivity(intent);
										} else if ("2"
												.equals(DoctorHomePageReplaceActivity.this
														.getUser_2()
														.getClienttype())) {
											Intent intent = new Intent(
													DoctorHomePageReplaceActivity.this.mContext,
													ESidebarActivity.class);
											DoctorHomePageReplaceActivity.this
													.startActivity(intent);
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
					builder.create().show();
				} else {
					builder.setItems(R.array.e_home_right1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										Intent intent2 = new Intent(
												DoctorHomePageReplaceActivity.this.mContext,
												EExpertInfoActivity.class);
										intent2.putExtra("client_id",
												DoctorHomePageReplaceActivity.this.client_id);
										intent2.putExtra("keytype",
												DoctorHomePageReplaceActivity.this.keytype);
										DoctorHomePageReplaceActivity.this
												.startActivity(intent2);
										break;
									case 1:
										// A user whose id is "0" is sent to LoginReplaceActivity,
										// and the break skips the blacklist steps.
										if ("0".equals(DoctorHomePageReplaceActivity.this
												.getUser_2().getId())) {
											Intent it = new Intent(
													DoctorHomePageReplaceActivity.this.mContext,
													LoginReplaceActivity.class);
											DoctorHomePageReplaceActivity.this
													.startActivity(it);
											break;
										}
										// The follow button is disabled before the blacklist
										// confirmation opens. Cancelling that confirmation makes
										// it clickable again.
										DoctorHomePageReplaceActivity.this.btn_guanzhu
												.setClickable(false);
										DoctorHomePageReplaceActivity.this
												.show();
										dialog.cancel();
										break;
									case 2:
										if ("0".equals(DoctorHomePageReplaceActivity.this
												.getUser_2().getId())) {
											Intent it3 = new Intent(
													DoctorHomePageReplaceActivity.this.mContext,
													LoginReplaceActivity.class);
											DoctorHomePageReplaceActivity.this
													.startActivity(it3);
											break;
										}
										// The report target follows the id rule, except that any
										// keytype other than "1" falls back to doctor_id.
										Intent intent1 = new Intent(
												DoctorHomePageReplaceActivity.this.mContext,
												ReportActivity.class);
										if ("1".equals(DoctorHomePageReplaceActivity.this.keytype)) {
											intent1.putExtra("black_id",DoctorHomePageReplaceActivity.this.client_id);
										} else {
											intent1.putExtra("black_id",DoctorHomePageReplaceActivity.this.doctor_id);
										}
										DoctorHomePageReplaceActivity.this.startActivity(intent1);
										dialog.cancel();
										break;
									case 3:
										if ("1".equals(DoctorHomePageReplaceActivity.this
												.getUser_2().getClienttype())) {
											Intent intent = new Intent(
													DoctorHomePageReplaceActivity.this.mContext,
													BothMainActivity.class);
											// For a user id of "0", the BothMainActivity intent
											// also carries the extra flag = "1".
											if ("0"
													.equals(DoctorHomePageReplaceActivity.this
															.getUser_2().getId())) {
												intent.putExtra("flag", "1");
											}
											DoctorHomePageReplaceActivity.this
													.startActivity(intent);
										} else if ("2"
												.equals(DoctorHomePageReplaceActivity.this
														.getUser_2()
														.getClienttype())) {
											Intent intent = new Intent(
													DoctorHomePageReplaceActivity.this.mContext,
													ESidebarActivity.class);
											DoctorHomePageReplaceActivity.this
													.startActivity(intent);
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

		title.setText(nickname);
		// One shared handler serves all nine layouts and dispatches on the clicked view's id.
		setListener(layout3);
		setListener(layout4);
		setListener(layout5);
		setListener(layout6);
		setListener(layout7);
		setListener(layout8);
		setListener(layout9);
		setListener(layout10);
		setListener(layout11);
		// Flipping the checkbox here fires its change listener below, which applies the matching
		// line limit.
		layout_memo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCheck) {
					checkbox.setChecked(false);
					isCheck = false;
				} else {
					checkbox.setChecked(true);
					isCheck = true;
				}
			}
		});

		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked expands the memo to at most 100 lines; unchecked collapses it to 5. The
				// background stays the same either way.
				if (isChecked) {
					text_memo.setBackgroundResource(R.drawable.bg_ring_top);
					text_memo.setMaxLines(100);
					isCheck = true;
				} else {
					text_memo.setBackgroundResource(R.drawable.bg_ring_top);
					text_memo.setMaxLines(5);
					isCheck = false;
				}
			}
		});

		// The avatar opens the same details screen as menu item 0.
		avator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EExpertInfoActivity.class);
				intent.putExtra("client_id", client_id);
				intent.putExtra("keytype", keytype);
				startActivity(intent);
			}
		});

		btn_guanzhu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "doctor_home_guanzhu");
				// On the own page, only a notice dialog appears and no request is sent.
				if (isSelf) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					LayoutInflater inflater = LayoutInflater.from(mContext);
					View view = inflater.inflate(R.layout.e_dialog_item, null);
					builder.setView(view);
					TextView tv = (TextView) view.findViewById(R.id.e_textview);
					tv.setText("自己不能关注自己 !");
					builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.create().show();
					return;
				} else {
					// With flag 0, a SAVE_FRIEND request with friendtype "1" is sent; the button,
					// flag and fan count change only in its success callback. With flag 1, a
					// REMOVE_FRIEND request is sent instead.
					switch (flag) {
					case 0:// 0标示添加关注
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
						getDataFromServer(new XtomNetTask(information
								.getTaskID(), information.getUrlPath(), params) {
							@Override
							public Object parse(JSONObject jsonObject)
									throws DataParseException {
								return new BaseResult(jsonObject);
							}
						});
						break;

					case 1:
						friendtype = "1";
						// On unfollow, the fan count drops before the request is sent, so "12"
						// shows as "11" at once. The REMOVE_FRIEND success callback then only
						// swaps the button and flag.
						fans = String.valueOf(Integer.parseInt(fans) - 1);
						text_fans.setText(fans);
						HashMap<String, String> params1 = new HashMap<String, String>();
						params1.put("token", getUser_2().getToken());
						if ("1".equals(keytype)) {
							params1.put("friendid", client_id);
						}
						if ("2".equals(keytype)) {
							params1.put("friendid", doctor_id);
						}
						params1.put("friendtype", "1");
						RequestInformation information1 = RequestInformation.REMOVE_FRIEND;
						getDataFromServer(new XtomNetTask(information1
								.getTaskID(), information1.getUrlPath(),
								params1) {
							@Override
							public Object parse(JSONObject jsonObject)
									throws DataParseException {
								return new BaseResult(jsonObject);
							}
						});
						break;
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results count. Request code 1 marks the page for reload on the following
		// onResume.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1:
			isNeedFresh = true;
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 保存在线标志
	protected void saveOnline(String flag) {
		// Sends the given online flag together with nickname, which init sets. The SAVE_ONLINEFLAG
		// branch of callBackForGetDataSuccess toasts the server message on failure.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("onlineflag", flag);
		params.put("nickname", nickname);
		RequestInformation information = RequestInformation.SAVE_ONLINEFLAG;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	private void show() {
		// Builds the blacklist confirmation, naming the doctor by nickname in its question.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.dialog_black, null);
		TextView textView1 = (TextView) view.findViewById(R.id.e_textview1);
		TextView textView2 = (TextView) view.findViewById(R.id.e_textview2);
		textView1.setText("确认将 “" + nickname + "”加入黑名单吗?");
		textView2.setText(R.string.blackinfo);
		builder.setView(view);
		// Cancelling through the negative button, the back key or a touch outside re-enables the
		// follow button disabled by menu item 1. The positive button dismisses without cancelling,
		// so it does not run this listener.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				btn_guanzhu.setClickable(true);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setPositiveButton("拉黑", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming sends SAVE_FRIEND with friendtype "2". On success, the callback
				// reloads the whole page through getInfo.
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
					public Object parse(JSONObject jsonObject)
							throws DataParseException {
						return new BaseResult(jsonObject);
					}
				});
			}
		});
		builder.create();
		builder.show();
	}

	private void setListener(LinearLayout layout) {
		// Each case records an analytics event and then opens a screen with the doctor id. A
		// layout whose id is not listed does nothing.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.e_layout3:// 粉丝列表
					MobclickAgent.onEvent(mContext, "doctor_home_fans");
					Intent it = new Intent(mContext, ContactsActivity.class);
					// The fan list always gets keytype "2", with keyid holding the doctor id,
					// whatever this page's own keytype is.
					it.putExtra("keytype", "2");
					if ("1".equals(keytype)) {
						it.putExtra("keyid", client_id);
					}
					if ("2".equals(keytype)) {
						it.putExtra("keyid", doctor_id);
					}
					startActivity(it);
					break;
				case R.id.e_layout4: // 服务记录
					MobclickAgent.onEvent(mContext, "doctor_home_records");
					Intent intent1 = new Intent(mContext,EServiceForMotherActivity.class);
					if ("1".equals(keytype)) {
						intent1.putExtra("doctor_id",client_id);
					}
					if ("2".equals(keytype)) {
						intent1.putExtra("doctor_id",doctor_id);
					}
					startActivity(intent1);
					break;
				case R.id.e_layout5: // 病人评价
					MobclickAgent.onEvent(mContext, "doctor_home_pingjia");
					Intent i = new Intent(mContext,EMotherPingJiaActivity.class);
					if ("1".equals(keytype)) {
						i.putExtra("client_id", client_id);
					}
					if ("2".equals(keytype)) {
						i.putExtra("client_id", doctor_id);
					}
					startActivity(i);
					break;
				case R.id.e_layout6:// 我的病人
					MobclickAgent.onEvent(mContext, "doctor_home_patients");
					Intent patient = new Intent(mContext,EPatientListActivity.class);
					if ("1".equals(keytype)) {
						patient.putExtra("doctor_id", client_id);
					}
					if ("2".equals(keytype)) {
						patient.putExtra("doctor_id", doctor_id);
					}
					startActivity(patient);
					break;
				case R.id.e_layout7:// 帖子
					MobclickAgent.onEvent(mContext, "doctor_home_blog");
					Intent blog = new Intent(mContext,BlogByAuthorActivity.class);
					if ("1".equals(keytype)) {
						blog.putExtra("client_id", client_id);
					}
					if ("2".equals(keytype)) {
						blog.putExtra("client_id", doctor_id);
					}
					startActivity(blog);
					break;
				case R.id.e_layout8: // 专题
					MobclickAgent.onEvent(mContext, "doctor_home_topic");
					// The own page opens EMyTopicActivity and other pages open
					// TopicByAuthorActivity; both receive the doctor id as client_id.
					if (isSelf) {
						Intent it1 = new Intent(mContext, EMyTopicActivity.class);
						if ("1".equals(keytype)) {
							it1.putExtra("client_id", client_id);
						}
						if ("2".equals(keytype)) {
							it1.putExtra("client_id", doctor_id);
						}
						startActivity(it1);
					} else {
						Intent it2 = new Intent(mContext,TopicByAuthorActivity.class);
						if ("1".equals(keytype)) {
							it2.putExtra("client_id", client_id);
						}
						if ("2".equals(keytype)) {
							it2.putExtra("client_id", doctor_id);
						}
						startActivity(it2);
					}
					break;
				case R.id.e_layout10: // 服务
					MobclickAgent.onEvent(mContext, "doctor_home_service");
					Intent service = new Intent(mContext, EServiceActivity.class);
					// Unlike the other screens, the service screen also receives the session
					// token.
					service.putExtra("token", getUser_2().getToken());
					if ("1".equals(keytype)) {
						service.putExtra("client_id", client_id);
					}
					if ("2".equals(keytype)) {
						service.putExtra("client_id", doctor_id);
					}
					startActivity(service);
					break;
				case R.id.layout_menzhen:// 门诊
					MobclickAgent.onEvent(mContext, "doctor_home_menzhen");
					Intent it1 = new Intent(mContext, EDoctorSurgery.class);
					if ("1".equals(keytype)) {
						it1.putExtra("doctor_id", client_id);
					}
					if ("2".equals(keytype)) {
						it1.putExtra("doctor_id", doctor_id);
					}
					startActivity(it1);
					break;
				// 产检跟踪单
				case R.id.layout_genzong:
					MobclickAgent.onEvent(mContext, "doctor_home_genzong");
					// This screen is not opened directly. check() asks the server first, and the
					// M_GET_TRACK_GRANT success callback opens the detail screen.
					check();
					break;
				default:
					break;
				}
			}
		});
	}

	private void check() {
		// Asks M_GET_TRACK_GRANT about the doctor id. callBeforeDataBack shows a progress dialog
		// until the reply comes.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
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
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<MTrackGrant>(jsonObject) {
					@Override
					public MTrackGrant parse(JSONObject jsonObject)
							throws DataParseException {
						return new MTrackGrant(jsonObject);
					}
				};
			}
		});
	}

	private void init(EExpertInfo info) {
		if ("2".equals(keytype)) {// 为了得到医生id
			doctor_id = info.getId();
		}
		// Copies reply values into fields that later handlers read: nickname in show and
		// saveOnline, fans in the follow updates.
		url = info.getAvatar();
		renzheng = info.getDoctorflag();
		nickname = info.getNickname();
		score = info.getDoctorscore();
		depart = info.getDoctordept();
		level = info.getDoctorlevel();
		hospital=info.getDoctorhospital();
		friendflag = info.getFriendflag();
		pingjia = info.getReplycount();
		fans = info.getFanscount();
		skills = info.getDoctorskills();
		memo = info.getDoctormemo();

		URL avatorurl;
		// A malformed avatar URL falls back to the add_avator drawable. Otherwise the image loads
		// asynchronously through the activity's imageWorker; the cast means mContext must be an
		// XtomActivity.
		try {
			avatorurl = new URL(url);
			/** 异步加载头像 */
			((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(
					avator, avatorurl, mContext));
		} catch (MalformedURLException e) {
			avator.setBackgroundResource(R.drawable.add_avator);
		}
		// The badge is hidden only when renzheng is exactly "0"; null or any other value shows it.
		// INVISIBLE keeps its space in the layout.
		if ("0".equals(renzheng)) {
			img_renzheng.setVisibility(View.INVISIBLE);
		} else {
			img_renzheng.setVisibility(View.VISIBLE);
		}
		GetScoreUtil score1 = new GetScoreUtil();
		// The result is used directly as a drawable id, and 0 hides the star image.
		int i = score1.caculateScore(score);
		if (i == 0) {
			img_score.setBackgroundResource(R.drawable.star4);
			img_score.setVisibility(View.INVISIBLE);
		} else {
			img_score.setVisibility(View.VISIBLE);
			img_score.setBackgroundResource(i);
		}
		title.setText(nickname);
		text_name.setText(nickname);
		text_depart.setText(depart + " " + level);
		text_hospital.setText(hospital);
		// On the own page the follow button is left untouched. Otherwise flag changes only for
		// friendflag "0" or "1", and any other value keeps the previous flag.
		if(!isSelf){
			if ("0".equals(friendflag)) {// 服务器返回0表示可以添加关注
				btn_guanzhu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_add_guanzhu));
				flag = 0;
			}
			if ("1".equals(friendflag)) {
				btn_guanzhu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_cancel_guanzhu));
				flag = 1;
			}
		}
		text_fans.setText(fans);
		// A null patient count shows as "0".
		text_huanzhe.setText(info.getPatientcount() == null?"0":info.getPatientcount());
		// Review count: null shows "( 0 )", "1234567" is capped to "( 999999 )", and "12" shows "(
		// 12 )".
		if (pingjia == null) {
			text_pingjiacount.setText("( 0 )");
		} else if (Integer.parseInt(pingjia) > 999999) {
			text_pingjiacount.setText("( 999999 )");
		} else {
			text_pingjiacount.setText("( " + pingjia + " )");
		}
		// This section is visible only when the signed-in user's client type is "1".
		if (!"1".equals(getUser_2().getClienttype())) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
		}
		// Skills show for any non-null value, even an empty string, while the memo below also
		// requires a non-empty value.
		if (skills != null) {
			text_skills_name.setVisibility(View.VISIBLE);
			text_skills.setVisibility(View.VISIBLE);
			text_skills.setText(skills);
		} else {
			text_skills_name.setVisibility(View.GONE);
			text_skills.setVisibility(View.GONE);
		}
		if (memo != null && !"".equals(memo)) {
			text_memo.setText(memo);
			// A memo of fewer than 5 lines hides the expand row. A longer one starts collapsed at
			// 5 lines with the toggle showing.
			int count = text_memo.getLineCount();
			if (count < 5) {
				text_memo.setBackgroundColor(mContext.getResources().getColor(
						R.color.white));
				checkbox.setVisibility(View.GONE);
				layout_memo.setVisibility(View.GONE);
			} else {
				text_memo.setBackgroundColor(mContext.getResources().getColor(
						R.color.white));
				text_memo.setMaxLines(5);
				checkbox.setVisibility(View.VISIBLE);
				layout_memo.setVisibility(View.VISIBLE);
			}
		} else {
			text_memo_name.setVisibility(View.GONE);
			text_memo.setVisibility(View.GONE);
			text_memo.setBackgroundColor(mContext.getResources().getColor(
					R.color.white));
			checkbox.setVisibility(View.GONE);
			layout_memo.setVisibility(View.GONE);
		}
		// Starts the list chain. doctor_id has been set by this point, so the list requests can
		// use it.
		getServiceInfo();
	}

	private void getTopicInfo() {
		// Third link of the chain, with keyid set to the doctor id. Its reply handler calls
		// getBlogList.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "2");
		if ("1".equals(keytype)) {
			params.put("keyid", client_id);
		}
		if ("2".equals(keytype)) {
			params.put("keyid", doctor_id);
		}
		params.put("listtype", "2");
		params.put("current_page", "0");
		RequestInformation information = RequestInformation.GET_TOPIC_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<Topic>(jsonObject) {
					@Override
					public Topic parse(JSONObject jsonObject) throws DataParseException {
						return new Topic(jsonObject);
					}
				};
			}
		});
	}

	private void getBlogList() {
		// Last link of the chain. Its reply handler scrolls the page back to the top.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "1");
		if ("1".equals(keytype)) {
			params.put("keyid", client_id);
		}
		if ("2".equals(keytype)) {
			params.put("keyid", doctor_id);
		}
		params.put("current_page", "0");
		params.put("ordertype", "3");
		RequestInformation information = RequestInformation.GET_BLOG_LIST;
		this.getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<Blog>(jsonObject) {
					@Override
					public Blog parse(JSONObject jsonObject) throws DataParseException {
						return new Blog(jsonObject);
					}
				};
			}
		});
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		// The listed tasks show a blocking progress dialog, and GET_HOMEPAGE adds loading text.
		// The list requests and SAVE_ONLINEFLAG are not listed and run without one. Each case here
		// needs a matching cancel in callAfterDataBack.
		switch (TaskID) {
		case TaskConstant.SAVE_FRIEND:
			XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.M_GET_TRACK_GRANT:
			XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.REMOVE_FRIEND:
			XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.GET_HOMEPAGE:
			XtomProcessDialog.show(mContext, R.string.loading);
			break;
		case TaskConstant.M_SAVE_SERVICE:
			XtomProcessDialog.show(mContext, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		// Mirrors callBeforeDataBack, closing the progress dialog for exactly the same tasks.
		switch (TaskID) {
		case TaskConstant.SAVE_FRIEND:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.M_GET_TRACK_GRANT:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.REMOVE_FRIEND:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.GET_HOMEPAGE:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.M_SAVE_SERVICE:
			XtomProcessDialog.cancel();
			break;
		default:
			break;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		BaseResult base;
		switch (taskID) {
		case TaskConstant.GET_HOMEPAGE:// 主页信息
			MResult<EExpertInfo> baseResult = (MResult<EExpertInfo>) result;
			// init reads only the first object, so the reply must hold at least one.
			init(baseResult.getObjects().get(0));
			// Cleared after init, so later onResume calls keep the page until something sets the
			// flag again.
			isNeedFresh = false;
			break;
		case TaskConstant.SAVE_FRIEND:// 添加关注或拉黑
			base = (BaseResult) result;
			switch (base.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				// friendtype holds the kind of the latest request. For "1", the button becomes
				// unfollow, flag becomes 1, and fans goes up by one ("11" becomes "12"). For "2",
				// the whole page and its lists are reloaded.
				if ("1".equals(friendtype)) {// 为1时表示添加关注
					btn_guanzhu.setBackgroundResource(R.drawable.bt_cancel_guanzhu);
					flag = 1;
					fans = String.valueOf(Integer.parseInt(fans) + 1);
					text_fans.setText(fans);
				}
				if ("2".equals(friendtype)) {// 为2时表示拉黑
					getInfo();
				}
				break;
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext,base.getMsg());
				break;
			default:
				break;
			}
			break;
		case TaskConstant.REMOVE_FRIEND:// 取消关注
			base = (BaseResult) result;
			switch (base.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				// Only the button and flag change here, because the fan count was already lowered
				// at click time.
				btn_guanzhu.setBackgroundResource(R.drawable.bt_add_guanzhu);
				flag = 0;
				break;
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext,base.getMsg());
				break;
			default:
				break;
			}
			break;
		case TaskConstant.GET_TOPIC_LIST:// 专题列表
			MResult<Topic> res1 = (MResult<Topic>) result;
			topicList = res1.getObjects();
			// A null or empty result hides the header, the list and the more row.
			if (topicList == null || topicList.size() == 0) {
				text_topic.setVisibility(View.GONE);
				mListView2.setVisibility(View.GONE);
				layout8.setVisibility(View.GONE);
			} else {
				text_topic.setVisibility(View.VISIBLE);
				mListView2.setVisibility(View.VISIBLE);
				layout8.setVisibility(View.VISIBLE);
				size1 = topicList.size();
				text_topic.setText("专题 (" + size1 + ")");
				ArrayList<Topic> topic = new ArrayList<Topic>();
				// More than two topics shows only the first two. For example, 7 topics gives the
				// header "专题 (7)" with two rows, and two or fewer are listed in full.
				if (topicList != null && size1 > 2) {
					topic.add(0, topicList.get(0));
					topic.add(1, topicList.get(1));
					adapter1 = new TopicAdapter(mContext, topic, mListView2,"DoctorHomePageActivity");
					mListView2.setAdapter(adapter1);
				} else {
					adapter1 = new TopicAdapter(mContext, topicList, mListView2,"DoctorHomePageActivity");
					mListView2.setAdapter(adapter1);
				}
			}
			// Runs whether or not the section is shown, and the chain then moves on to posts.
			new XListViewUtil().setListViewHeightBasedOnChilderen(mListView2);
			getBlogList();
			break;
		case TaskConstant.GET_BLOG_LIST:// 帖子列表
			MResult<Blog> res2 = (MResult<Blog>) result;
			blogList = res2.getObjects();
			if (blogList == null || blogList.size() == 0) {
				text_blog.setVisibility(View.GONE);
				mListView3.setVisibility(View.GONE);
				layout7.setVisibility(View.GONE);
			} else {
				text_blog.setVisibility(View.VISIBLE);
				mListView3.setVisibility(View.VISIBLE);
				layout7.setVisibility(View.VISIBLE);
				text_blog.setText("帖子 (" + blogList.size() + ")");
				ArrayList<Blog> blog = new ArrayList<Blog>();
				// The same two-row preview as topics: 5 posts give "帖子 (5)" with the first two
				// rows.
				if (blogList != null && blogList.size() > 2) {
					blog.add(0, blogList.get(0));
					blog.add(1, blogList.get(1));
					adapter2 = new BlogAdapter(mContext, blog, mListView3,"DoctorHomePageActivity");
					mListView3.setAdapter(adapter2);
				} else if (blogList != null && blogList.size() <= 2) {
					adapter2 = new BlogAdapter(mContext, blogList, mListView3,"DoctorHomePageActivity");
					mListView3.setAdapter(adapter2);
				}
			}
			// Scrolls the page to the top once the final list of the chain has arrived.
			view.scrollTo(0, 0);
			new XListViewUtil().setListViewHeightBasedOnChilderen2(mListView3);
			break;
		case TaskConstant.E_GET_SHOW_LIST:// 服务列表
			MResult<EExpertServiceInfo> baseResult1 = (MResult<EExpertServiceInfo>) result;
			serviceList = baseResult1.getObjects();
			if (serviceList == null || serviceList.size() == 0) {
				text_service.setVisibility(View.GONE);
				mListView1.setVisibility(View.GONE);
				layout10.setVisibility(View.GONE);
			} else {
				text_service.setVisibility(View.VISIBLE);
				mListView1.setVisibility(View.VISIBLE);
				// Three or fewer services are all listed, with the more row INVISIBLE so its space
				// is kept. More than three shows the first three plus the more row; for example, 5
				// services give 3 rows.
				if (serviceList.size() <= 3) {
					layout10.setVisibility(View.INVISIBLE);
					adapter = new ServiceListAdapter(mContext, serviceList,
							isSelf);
					mListView1.setAdapter(adapter);
				} else {
					layout10.setVisibility(View.VISIBLE);
					ArrayList<EExpertServiceInfo> serviceList1 = new ArrayList<EExpertServiceInfo>();
					serviceList1.add(serviceList.get(0));
					serviceList1.add(serviceList.get(1));
					serviceList1.add(serviceList.get(2));
					adapter = new ServiceListAdapter(mContext, serviceList1,
							isSelf);
					mListView1.setAdapter(adapter);
				}
			}
			new XListViewUtil().setListViewHeightBasedOnChilderen(mListView1);
			// Next link of the chain.
			getTopicInfo();
			break;
		case TaskConstant.M_SAVE_SERVICE:// 购买服务
			base = (BaseResult) result;
			switch (base.getStatus()) {
			// On success, a dialog offers the user's own MServiceActivity, passing the user's id
			// as client_id.
			case ServiceConstant.STATUS_SUCCESS:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				View view = LayoutInflater.from(mContext).inflate(R.layout.e_dialog_item, null);
				TextView textview = (TextView) view.findViewById(R.id.e_textview);
				textview.setText("  恭喜，购买服务成功!\n您要到自己的服务列表去吗?");
				builder.setView(view);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent(mContext,MServiceActivity.class);
						it.putExtra("client_id", getUser_2().getId());
						startActivity(it);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.create().show();
				break;

			case ServiceConstant.STATUS_FAILED:
				// Error code 106 shows the recharge prompt leading to MChargeReplaceActivity. Code
				// 108 shows the already-bought prompt leading to MServiceActivity. Any other
				// failure toasts the server message.
				if (base.getError_code() == 106) {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							mContext);
					LayoutInflater inflater1 = LayoutInflater.from(mContext);
					View view1 = inflater1.inflate(R.layout.e_dialog_item, null);
					TextView textview1 = (TextView) view1
							.findViewById(R.id.e_textview);
					textview1.setText("您账户的余额不足，是否前去充值?");
					builder1.setView(view1);
					builder1.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											mContext,
											MChargeReplaceActivity.class);
									mContext.startActivity(intent);
								}
							});
					builder1.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder1.create().show();
				} else if (base.getError_code() == 108) {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							mContext);
					LayoutInflater inflater1 = LayoutInflater.from(mContext);
					View view1 = inflater1.inflate(R.layout.e_dialog_item, null);
					TextView textview1 = (TextView) view1
							.findViewById(R.id.e_textview);
					textview1.setText("该服务已经购买过，是否为您跳转到医生服务列表?");
					builder1.setView(view1);
					builder1.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											mContext,
											MServiceActivity.class);
									intent.putExtra("client_id", getUser_2()
											.getId());
									startActivity(intent);
								}
							});
					builder1.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder1.create().show();
				} else {
					XtomToastUtil.showShortToast(mContext,base.getMsg());
				}
				break;
			default:
				break;
			}
			break;

		case TaskConstant.M_GET_TRACK_GRANT:
			base = (BaseResult) result;
			switch (base.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				Intent it = new Intent(mContext, BaoDaoServiceDetailActivity.class);
				// Unlike most requests, any keytype other than "1" uses doctor_id here.
				if ("1".equals(keytype)) {
					it.putExtra("doctor_id", client_id);
				} else {
					it.putExtra("doctor_id", doctor_id);
				}
				startActivity(it);
				break;

			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext,base.getMsg());
				break;
			default:
				break;
			}
			break;

		case TaskConstant.SAVE_ONLINEFLAG:
			base=(BaseResult)result;
			switch (base.getStatus()) {
			// Success needs no visible change; only failure is reported.
			case ServiceConstant.STATUS_SUCCESS:
				break;
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, base.getMsg());
				break;
			}
			break;
		}
		// The base handler still runs after the local handling.
		super.callBackForGetDataSuccess(taskID, result);
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}
}
