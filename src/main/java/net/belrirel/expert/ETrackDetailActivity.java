/*
 * Shows one tracking request sent to a doctor, with the requesting mother's profile, message and
 * images, and lets the doctor accept or reject it. onCreate requests the detail for track_id; the
 * reply is stored in infors and rendered by managedata, whose status value chooses between the
 * accept/reject row (layout2) and a single status label (layout1). Accepting or rejecting calls
 * checkTrack and switches to the label at once; a failed, undelivered or offline decision switches
 * back to the buttons. A confirmed decision sets isCheck, which the back button turns into a
 * refresh request for EApplyTrackListActivity.
 */
package net.belrirel.expert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.entity.EPicShow;
import net.belrirel.expert.entity.ETrackListInfo;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.mother.adapter.MBaoDaoImageAdapter;
import net.belrirel.mother.view.MGallery;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

public class ETrackDetailActivity extends BaseActivity {
	private Button left, right;
	private TextView title;

	/**
	 * Both ids come from the launching intent; track_id selects the request, and client_id is sent
	 * along with the decision in checkTrack.
	 */
	private String track_id;
	private String client_id;

	private LinearLayout layout_mother;// 准妈妈头部详情
	private ImageView avatar;
	private TextView nickname, district, ageandsection;
	private Button guanzhu;// 关注

	private EditText editText;// 线上问诊内容详情

	/**
	 * Last loaded request; it stays null until the detail reply arrives, which the header click
	 * checks for.
	 */
	private ETrackListInfo infors;
	private ArrayList<EPicShow> images;
	private MGallery mGallery;
	private MBaoDaoImageAdapter adapter;

	private LinearLayout layout1;
	private Button button1;
	private LinearLayout layout2;
	private Button button2, button3;

	private TextView textView;

	/**
	 * Set once the server confirms a decision, so that leaving through the back button asks the
	 * list screen to refresh.
	 */
	private boolean isCheck = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_baodaodetail);
		super.onCreate(savedInstanceState);
		getInfo();
	}

	// 获取医生追踪详情
	private void getInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The token is read from getUser_2 when the request is built; the reply is parsed into an
		// MResult of ETrackListInfo objects.
		params.put("token", getUser_2().getToken());
		params.put("track_id", track_id);
		RequestInformation information = RequestInformation.E_GET_DR_TRACK_DETAIL;

		XtomNetTask netTask = new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new MResult<ETrackListInfo>(jsonObject) {
					@Override
					public ETrackListInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new ETrackListInfo(jsonObject);
					}
				};
			}
		};
		getDataFromServer(netTask);
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		layout_mother = (LinearLayout) findViewById(R.id.linearlayout);
		avatar = (ImageView) findViewById(R.id.imageview);
		nickname = (TextView) findViewById(R.id.e_textview1);
		district = (TextView) findViewById(R.id.e_textview2);
		ageandsection = (TextView) findViewById(R.id.e_textview3);
		guanzhu = (Button) findViewById(R.id.button);
		editText = (EditText) findViewById(R.id.e_edittext1);
		mGallery = (MGallery) findViewById(R.id.gallery);
		layout1 = (LinearLayout) findViewById(R.id.e_layout1);
		button1 = (Button) findViewById(R.id.e_button1);
		layout2 = (LinearLayout) findViewById(R.id.e_layout2);
		button2 = (Button) findViewById(R.id.e_button2);
		button3 = (Button) findViewById(R.id.e_button3);
		textView = (TextView) findViewById(R.id.e_textview);
	}

	@Override
	protected void getExras() {
		track_id = mIntent.getStringExtra("track_id");
		client_id = mIntent.getStringExtra("client_id");
	}

	@Override
	protected void setListener() {

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The refresh flag is raised only after a confirmed decision; viewing without
				// deciding leaves the list as it is.
				if (isCheck) {
					EApplyTrackListActivity.isNeedFresh = true;
				}
				finish();
			}
		});

		right.setVisibility(View.INVISIBLE);

		layout_mother.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (infors == null)
					return;
				Intent intent = new Intent(mContext,
						MMotherHomePageActivity.class);
				// The mother's id is taken from the loaded request, not from the intent extra, and
				// keytype "1" is passed on to her home page screen.
				intent.putExtra("client_id", infors.getClient_id());
				intent.putExtra("keytype", "1");
				startActivity(intent);
			}
		});

		// 编辑框 不可编辑
		editText.setKeyListener(null);
		// button1 only displays the request's state, so it does not react to taps.
		button1.setClickable(false);

		// 接受追踪请求
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The layout switches before the server answers; callBackForServerFailed restores
				// the accept/reject row if the decision fails.
				checkTrack("1");
				layout2.setVisibility(View.INVISIBLE);
				layout1.setVisibility(View.VISIBLE);
				button1.setText("已接受");
				button1.setBackgroundResource(R.drawable.bt_service_over);
			}
		});

		// 拒绝追踪请求
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkTrack("2");
				layout2.setVisibility(View.INVISIBLE);
				layout1.setVisibility(View.VISIBLE);
				button1.setText("不可用");
			}
		});

	}

	// 审核追踪请求
	protected void checkTrack(String option) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("track_id", track_id);
		params.put("client_id", client_id);
		params.put("status", option);
		RequestInformation information = RequestInformation.E_DEAL_WITH_TRACK;

		XtomNetTask netTask = new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new BaseResult(jsonObject);
			}
		};
		getDataFromServer(netTask);
	}

	private void managedata(ETrackListInfo infor) {
		title.setText(infor.getNickname());
		String avatarurl = infor.getAvatar();
		URL url;
		try {
			// An avatar address that cannot be parsed keeps the placeholder avatar as background;
			// otherwise the image is loaded through the hosting activity's imageWorker.
			url = new URL(avatarurl);
			((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(avatar, url,
					this.mContext));
		} catch (MalformedURLException e) {
			avatar.setBackgroundResource(R.drawable.add_avator);
		}
		nickname.setText(infor.getNickname());
		ageandsection
				.setText(infor.getAge() + "岁" + " " + infor.getSectionname());

		// District is set only when the name contains a comma, with all commas removed, e.g.
		// "A,B,C" becomes "ABC"; a name without a comma leaves the layout's text.
		if (infor.getDistrict_name().contains(",")) {
			String district_name = infor.getDistrict_name().replace(",", "");
			district.setText(district_name);
		}

		guanzhu.setVisibility(View.INVISIBLE);

		// A null message shows a no-data placeholder; an empty string is shown as it is.
		if (infor.getContent() == null) {
			editText.setText("暂无数据");
		} else
			editText.setText(infor.getContent());

		textView.setText(infor.getIntro());

		// Status "0" is pending, so the accept/reject row and the intro text are shown. "1"
		// (accepted) and "2" (rejected) show only the status label; any other value changes none
		// of these views.
		if ("0".equals(infor.getStatus())) {
			layout1.setVisibility(View.GONE);
			button1.setText("未处理");
			button1.setBackgroundResource(R.drawable.bt_service_over);
			button1.setTextColor(getResources().getColor(R.color.white));
			layout2.setVisibility(View.VISIBLE);
			button2.setText("接受");
			button2.setTextColor(getResources().getColor(R.color.white));
			button3.setText("拒绝");
			button3.setTextColor(getResources().getColor(R.color.white));
			textView.setVisibility(View.VISIBLE);
		}

		if ("1".equals(infor.getStatus())) {
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			button1.setText("已接受");
			button1.setTextColor(getResources().getColor(R.color.white));
			button1.setBackgroundResource(R.drawable.bt_service_over);
			textView.setVisibility(View.INVISIBLE);
		}
		if ("2".equals(infor.getStatus())) {
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			button1.setText("不可用");
			button1.setTextColor(getResources().getColor(R.color.white));
			button1.setBackgroundResource(R.drawable.bt_service_over);
			textView.setVisibility(View.INVISIBLE);
		}

		// The gallery gets a fresh adapter over the request's images each time a detail reply is
		// rendered.
		images = infor.getImages();
		adapter = new MBaoDaoImageAdapter(mContext, images, mGallery, false);
		mGallery.setAdapter(adapter);
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		// A progress dialog is shown before the detail load, and callAfterDataBack cancels it when
		// the detail or decision task returns.
		switch (TaskID) {
		case TaskConstant.E_CHECK_SIGN:
			XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.E_GET_DR_TRACK_DETAIL:
			XtomProcessDialog.show(mContext, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.E_GET_DR_TRACK_DETAIL:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.E_DEAL_WITH_TRACK:
			XtomProcessDialog.cancel();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.E_GET_DR_TRACK_DETAIL: {
			@SuppressWarnings("unchecked")
			MResult<ETrackListInfo> base = (MResult<ETrackListInfo>) result;
			// Only the first parsed record is used, and it is kept in infors for the header click.
			infors = base.getObjects().get(0);
			managedata(infors);
		}
			break;
		case TaskConstant.E_DEAL_WITH_TRACK: {
			// A decision counts as done only when the reply status equals STATUS_SUCCESS; any
			// other status leaves isCheck unchanged and keeps the switched layout.
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				isCheck = true;
				break;

			default:
				break;
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.E_DEAL_WITH_TRACK:
			// Undoes the switch made by the accept/reject handlers so the doctor can decide again.
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int failedType, int taskID) {
		super.callBackForGetDataFailed(failedType, taskID);
		// Delivery failures are routed into the same handler with a null result, which uses only
		// the task id; for the detail task it changes nothing.
		callBackForServerFailed(taskID, null);
	}

	@Override
	protected void noNetWork(int taskID) {
		super.noNetWork(taskID);
		// A decision made while offline is undone the same way, after the base class's no-network
		// handling.
		callBackForServerFailed(taskID, null);
	}
}
