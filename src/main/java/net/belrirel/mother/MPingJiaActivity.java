/*
 * Android screen for rating a consultation as good, medium or bad (codes "2", "3", "4") with an
 * optional comment of up to 70 characters, or for showing an existing rating read-only. With
 * showtype "1" the form is editable, and submitting posts to one of two endpoints chosen by
 * chatservice_type; a bad rating must first be confirmed in a dialog. With showtype "2" the stored
 * rating is fetched, and the callback fills reply and replycontent before managedata locks the
 * widgets. A successful submit passes the rating back to the caller in a way that depends on the
 * "name" extra.
 */
package net.belrirel.mother;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.PingJiaTiXiActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.ReplyInfo;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 发表评价页面
 */
public class MPingJiaActivity extends BaseActivity {

	/**
	 * 返回按钮
	 */
	private Button left;
	/**
	 * title
	 */
	private TextView title;
	/**
	 * 提交按钮
	 */
	private Button right;
	/**
	 * 发表评价布局
	 */
	private RelativeLayout layout;
	/**
	 * 显示已有评价
	 */
	private TextView text_pingjia;
	/**
	 * 评价体系说明入口
	 */
	private ImageView mImage;
	/**
	 * 评价选项
	 */
	private RadioGroup group;
	/**
	 * 好评
	 */
	private RadioButton button0;
	/**
	 * 中评
	 */
	private RadioButton button1;
	/**
	 * 差评
	 */
	private RadioButton button2;
	/**
	 * 输入评价内容
	 */
	private EditText editText;
	/**
	 * 已输入的字数
	 */
	private TextView text;
	/**
	 * 接收传过来的ID
	 */
	private String packdetail_id;
	/**
	 * 咨询类型（2：文字有问必答）
	 */
	private String chatservice_type;
	/**
	 * Null until a radio button is checked, either through the listener or the initial sync in
	 * setListener; it is sent as the "replytype" parameter and returned to the caller.
	 */
	private String replytype;// 评价类型(2好评,3中评,4差评)
	/**
	 * Comment length with spaces removed, shown in the counter; the onTextChanged parameter of the
	 * same name shadows this field, so only afterTextChanged writes it.
	 */
	private int count;// 已输入字数
	/**
	 * Read from the "position" extra (default 0) and returned only when the caller is
	 * UseServiceJiLuActivity.
	 */
	private int position;// 返回给上一页的位置
	/**
	 * 显示类型（1发表评价，2查看评价）
	 */
	private String showtype;
	/**
	 * 返回评价（2好评,3中评,4差评）
	 */
	private String reply;
	/**
	 * 返回评价内容
	 */
	private String replycontent;

	/**
	 * 用来判断那个页面跳过来
	 */
	private String name;

	/**
	 * The limit is checked against the raw text, spaces included, while the counter excludes
	 * spaces; for "a b" the length is 3 but the counter shows 2/70.
	 */
	private static final int MAX_COUNT = 70; // 最大可输入的字数

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_REPLY_DETAIL:
			MResult<ReplyInfo> base = (MResult<ReplyInfo>) result;
			// Only the first ReplyInfo is used; its type and content are stored in fields so
			// managedata can read them.
			ReplyInfo mInfo = base.getObjects().get(0);
			reply = mInfo.getReplytype();
			replycontent = mInfo.getReplycontent();
			managedata();
			break;
		case TaskConstant.M_SAVE_SERVICE_REPLY:// 评价
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				XtomProcessDialog.show(mContext, result.getMsg());
				log_i("name=" + name);
				// Coming back to ChatSiliaoActivity, the caller receives "name" set to "已评价" together
				// with the chosen replytype.
				if (name.equals("ChatSiliaoActivity")) {
					mIntent.putExtra("name", "已评价");
					mIntent.putExtra("replytype", replytype);
					setResult(RESULT_OK, mIntent);
					finish();
				} else if (name.equals("UseServiceJiLuActivity")) {
					log_i("replytype1=" + replytype);
					mIntent.putExtra("position", position);
					mIntent.putExtra("replytype", replytype);
					setResult(RESULT_OK, mIntent);
				} else {
					finish();
				}
				finish();
				break;
			// On failure only a toast is shown and the screen stays open, so the user can submit
			// again.
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			}
			break;
		// Result of save1, the question-rating endpoint used when chatservice_type is "2".
		case TaskConstant.M_SAVE_PROBLEM_REPLY:// 评价
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				XtomProcessDialog.show(mContext, result.getMsg());
				log_i("name=" + name);
				if (name.equals("ChatSiliaoActivity")) {
					mIntent.putExtra("name", "已评价");
					mIntent.putExtra("replytype", replytype);
					setResult(RESULT_OK, mIntent);
					finish();
				} else if (name.equals("UseServiceJiLuActivity")) {
					log_i("replytype1=" + replytype);
					mIntent.putExtra("position", position);
					mIntent.putExtra("replytype", replytype);
					setResult(RESULT_OK, mIntent);
				} else {
					finish();
				}
				finish();
				break;
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		default:
			break;
		}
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
		right = (Button) findViewById(R.id.button_title_right);
		left = (Button) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		layout = (RelativeLayout) findViewById(R.id.relativelayout);
		text_pingjia = (TextView) findViewById(R.id.m_textview_2);
		group = (RadioGroup) findViewById(R.id.radiogroup);
		button0 = (RadioButton) findViewById(R.id.m_button_0);
		button1 = (RadioButton) findViewById(R.id.m_button_1);
		button2 = (RadioButton) findViewById(R.id.m_button_2);
		editText = (EditText) findViewById(R.id.edittext);
		text = (TextView) findViewById(R.id.textview);
		mImage = (ImageView) findViewById(R.id.m_imageview_2);
	}

	@Override
	protected void getExras() {
		// This ID is sent as packdetail_id by save and getReplyInfo, but as question_id by save1.
		packdetail_id = mIntent.getStringExtra("packdetail_id");
		showtype = mIntent.getStringExtra("showtype");
		// The success callbacks call equals on name, so callers are expected to supply this extra.
		name = mIntent.getStringExtra("name");
		position = mIntent.getIntExtra("position", 0);
		/**
		 * chatservice_type 咨询类型
		 */
		chatservice_type = mIntent.getStringExtra("chatservice_type");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("评价");
		// Each check stores the matching code and restyles all three buttons: the checked one gets
		// its _s drawable and white text, the other two their _n drawable and black text.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.m_button_0:
					replytype = "2";
					button0.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.m_pingjia_left_s));
					button0.setTextColor(getResources().getColor(R.color.white));
					button1.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.m_pingjia_middle_n));
					button1.setTextColor(getResources().getColor(R.color.black));
					button2.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.m_pingjia_right_n));
					button2.setTextColor(getResources().getColor(R.color.black));
					break;
				case R.id.m_button_1:
					replytype = "3";
					button1.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.m_pingjia_middle_s));
					button1.setTextColor(getResources().getColor(R.color.white));
					button0.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.m_pingjia_left_n));
					button0.setTextColor(getResources().getColor(R.color.black));
					button2.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.m_pingjia_right_n));
					button2.setTextColor(getResources().getColor(R.color.black));
					break;
				case R.id.m_button_2:
					replytype = "4";
					button2.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.m_pingjia_right_s));
					button2.setTextColor(getResources().getColor(R.color.white));
					button0.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.m_pingjia_left_n));
					button0.setTextColor(getResources().getColor(R.color.black));
					button1.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.m_pingjia_middle_n));
					button1.setTextColor(getResources().getColor(R.color.black));
					break;
				}
			}
		});
		if ("1".equals(showtype)) {
			layout.setVisibility(View.VISIBLE);
			text_pingjia.setVisibility(View.GONE);
			right.setText(R.string.commit);
			right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A bad rating ("4") goes through the confirmation dialog; other ratings are
					// submitted at once, routed the same way as the dialog's confirm button.
					if ("4".equals(replytype)) {
						showDialog();
					} else {
						/**
						 * 文字有问必答走提问评价接口
						 */
						if ("2".equals(chatservice_type)) {
							save1();
						} else {
							save();
						}
					}
				}
			});
			// A state checked in the layout does not fire the listener, so replytype and the
			// button styles are synced by hand here; if no button is checked, replytype stays
			// null.
			if (button0.isChecked()) {
				replytype = "2";
				button0.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.m_pingjia_left_s));
				button0.setTextColor(getResources().getColor(R.color.white));
			} else {
				button0.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.m_pingjia_left_n));
				button0.setTextColor(getResources().getColor(R.color.black));
			}
			if (button1.isChecked()) {
				replytype = "3";
				button1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.m_pingjia_middle_s));
				button1.setTextColor(getResources().getColor(R.color.white));
			} else {
				button1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.m_pingjia_middle_n));
				button1.setTextColor(getResources().getColor(R.color.black));
			}
			if (button2.isChecked()) {
				replytype = "4";
				button2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.m_pingjia_right_s));
				button2.setTextColor(getResources().getColor(R.color.white));
			} else {
				button2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.m_pingjia_right_n));
				button2.setTextColor(getResources().getColor(R.color.black));
			}
		}
		// Here managedata runs before any server data arrives, so reply is still null and no
		// button is highlighted; it runs again from the GET_REPLY_DETAIL callback.
		if ("2".equals(showtype)) {
			layout.setVisibility(View.GONE);
			text_pingjia.setVisibility(View.VISIBLE);
			managedata();// 数据分析
		}
		editText.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;// 当前editText所有输入的数据
			private int selectionStart;// 表示选择的起始位置
			private int selectionEnd;// 表示选择的结束位置

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter value excludes spaces.
				String editable = s.toString().replaceAll(" ", "");
				count = editable.length();
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				// temp is the full text captured in onTextChanged. Past the limit, the range from
				// one before the selection start to the selection end is deleted, and setText runs
				// this watcher again with the shortened text.
				if (temp.length() > MAX_COUNT) {
					XtomToastUtil.showShortToast(mContext, "最多能输入" + MAX_COUNT
							+ "个字呢");
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editText.setText(s);
					editText.setSelection(tempSelection);
				}
				text.setText(count + "/" + MAX_COUNT);
			}
		});
		mImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, PingJiaTiXiActivity.class));
			}
		});
	}

	/**
	 * 数据分析
	 */
	private void managedata() {
		// Puts the screen into read-only mode: hides submit, highlights the stored rating's
		// button, disables all three, shows the stored comment and hides the counter.
		right.setVisibility(View.INVISIBLE);
		// The same codes map to labels here: "2" is 好评, "3" is 中评 and "4" is 差评; any other value
		// leaves the label and buttons unchanged.
		if ("2".equals(reply)) {
			text_pingjia.setText("好评");
			button0.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.m_pingjia_left_s));
			button0.setTextColor(getResources().getColor(R.color.white));
		}
		if ("3".equals(reply)) {
			text_pingjia.setText("中评");
			button1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.m_pingjia_middle_s));
			button1.setTextColor(getResources().getColor(R.color.white));
		}
		if ("4".equals(reply)) {
			text_pingjia.setText("差评");
			button2.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.m_pingjia_right_s));
			button2.setTextColor(getResources().getColor(R.color.white));
		}
		button0.setClickable(false);
		button1.setClickable(false);
		button2.setClickable(false);
		// The stored comment can be "无" when the rating was submitted without text.
		editText.setText(replycontent);
		editText.setFocusable(false);
		text.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示对话框
	 */
	private void showDialog() {
		// Confirmation for a bad rating; confirm submits through the same chatservice_type routing
		// as the submit button, and cancel only closes the dialog, leaving the form as it was.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.e_dialog_item, null);
		TextView textView = (TextView) view.findViewById(R.id.e_textview);
		textView.setText("确定要提交差评吗?");
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ("2".equals(chatservice_type)) {
					save1();
				} else {
					save();
				}
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * 提交服务评价
	 */
	protected void save() {
		// Empty comments, as judged by isNull, are sent as "无" so replycontent is never blank.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("packdetail_id", packdetail_id);
		params.put("replytype", replytype);
		if (isNull(editText.getText().toString())) {
			params.put("replycontent", "无");
		} else {
			params.put("replycontent", editText.getText().toString());
		}
		RequestInformation info = RequestInformation.M_SAVE_SERVICE_REPLY;
		// The response is parsed into a plain BaseResult, whose status and message drive
		// callBackForServerSuccess.
		XtomNetTask task = new XtomNetTask(info.getTaskID(), info.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				BaseResult base = new BaseResult(obj);
				return base;
			}
		};
		getDataFromServer(task);
	}

	/**
	 * 提交问专家评价
	 */
	protected void save1() {
		// Same body as save, but the ID goes under question_id and the request targets
		// M_SAVE_PROBLEM_REPLY.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("question_id", packdetail_id);
		params.put("replytype", replytype);
		if (isNull(editText.getText().toString())) {
			params.put("replycontent", "无");
		} else {
			params.put("replycontent", editText.getText().toString());
		}
		RequestInformation info = RequestInformation.M_SAVE_PROBLEM_REPLY;
		XtomNetTask task = new XtomNetTask(info.getTaskID(), info.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				// Logs the raw response before parsing.
				log_w("jsonObject--" + obj);
				BaseResult base = new BaseResult(obj);
				return base;
			}
		};
		getDataFromServer(task);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case R.id.button:
				mIntent.putExtra("name", "已评价");
				mIntent.putExtra("replytype", replytype);
				setResult(RESULT_OK, mIntent);
				finish();
				break;
			case R.id.e_textview4:
				mIntent.putExtra("replytype", replytype);
				mIntent.putExtra("position", position);
				// The result code passed back is the view ID e_textview4, not RESULT_OK, so the
				// caller has to match on that value.
				setResult(R.id.e_textview4, mIntent);
				finish();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.M_SAVE_SERVICE_REPLY:
			XtomProcessDialog.show(mContext, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.M_SAVE_SERVICE_REPLY:
			XtomProcessDialog.cancel();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so its views exist for the base class setup.
		setContentView(R.layout.m_activity_pingjia);
		super.onCreate(savedInstanceState);
		// showtype is assigned only in getExras, so this check relies on the base class having
		// called it during super.onCreate.
		if ("2".equals(showtype)) {
			getReplyInfo();// 获取回复信息
		}
	}

	/**
	 * 获取回复信息
	 */
	private void getReplyInfo() {
		// Fetches the stored rating; for chatservice_type "2" the request also carries keytype
		// "1".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("packdetail_id", packdetail_id);
		/**
		 * 文字有问必答需带keytype
		 */
		if ("2".equals(chatservice_type)) {
			params.put("keytype", "1");
		}
		RequestInformation info = RequestInformation.GET_REPLY_DETAIL;
		XtomNetTask task = new XtomNetTask(info.getTaskID(), info.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				// Each JSON object in the response becomes a ReplyInfo, and the callback reads
				// only the first one.
				MResult<ReplyInfo> mMResult = new MResult<ReplyInfo>(obj) {

					@Override
					public ReplyInfo parse(JSONObject usingObj)
							throws DataParseException {
						return new ReplyInfo(usingObj);
					}
				};
				return mMResult;
			}
		};
		getDataFromServer(task);
	}

}
