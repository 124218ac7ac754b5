/*
 * Shows the details of one service package fetched from the server and lets its owner delete it.
 * The launching intent supplies token, packshow_id and client_id, and getInfo then requests the
 * detail. The base class's callbacks route each reply by task ID. callBeforeDataBack and
 * callAfterDataBack show and hide a progress dialog. A successful detail reply goes through
 * managedata into init, which fills the read-only rows, while a successful delete shows the server
 * message, flags the home page for refresh and closes with RESULT_OK; a failure of either request
 * only toasts the server message.
 */
package net.belrirel.expert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.DoctorHomePageReplaceActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.controller.EServiceResult;
import net.belrirel.expert.entity.EExpertServiceInfo;
import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class EServiceDetailActivity extends BaseActivity {
	private Button left;
	private Button right;
	private TextView title;

	private LinearLayout layout_kind;
	private ImageView image_kind;
	private TextView value_kind;

	private LinearLayout layout_times;
	private ImageView image_times;
	private TextView value_times;

	private LinearLayout layout_price;
	private ImageView image_price;
	private TextView value_price;

	private LinearLayout layout_validdays;
	private ImageView image_validdays;
	private TextView value_validdays;

	private LinearLayout layout_description;
	private ImageView image_description;
	private TextView value_description;

	private ImageView mImageView;

	public int index;
	/**
	 * Package type code from the server; init maps "1", "2" and "3" to display names.
	 */
	private String kind;

	private String times;
	private String price;
	private String validdays;
	private String description;
	private String name;

	private String token;
	private String packshow_id;
	private String client_id;

	/**
	 * True when the package belongs to the logged-in user; setListener reads it to show or hide
	 * the delete button, so getExras must set it first.
	 */
	private boolean isSelf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_addservice);
		super.onCreate(savedInstanceState);
		// getInfo sends token and packshow_id, which only getExras assigns, so the extras must
		// already be read when this request goes out.
		getInfo();
	}

	private void getInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("packshow_id", packshow_id);
		RequestInformation information = RequestInformation.E_GET_SHOW_DETAIL;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information
				.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				// Both the detail and removal replies are parsed as EServiceResult, which lets
				// callBackForServerSuccess cast the detail result.
				return new EServiceResult(jsonObject);
			}

		});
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

		layout_kind = (LinearLayout) findViewById(R.id.e_layout1);
		image_kind = (ImageView) findViewById(R.id.e_imageview1);
		value_kind = (TextView) findViewById(R.id.e_textview2);

		layout_times = (LinearLayout) findViewById(R.id.e_layout2);
		image_times = (ImageView) findViewById(R.id.e_imageview2);
		value_times = (TextView) findViewById(R.id.e_textview4);

		layout_price = (LinearLayout) findViewById(R.id.e_layout3);
		image_price = (ImageView) findViewById(R.id.e_imageview3);
		value_price = (TextView) findViewById(R.id.e_textview6);

		layout_validdays = (LinearLayout) findViewById(R.id.e_layout4);
		image_validdays = (ImageView) findViewById(R.id.e_imageview4);
		value_validdays = (TextView) findViewById(R.id.e_textview8);

		layout_description = (LinearLayout) findViewById(R.id.layout_description);
		image_description = (ImageView) findViewById(R.id.e_imageview5);
		value_description = (TextView) findViewById(R.id.e_textview21);

		mImageView = (ImageView) findViewById(R.id.e_imageview);

	}

	@Override
	protected void getExras() {
		token = mIntent.getStringExtra("token");
		packshow_id = mIntent.getStringExtra("packshow_id");
		client_id = mIntent.getStringExtra("client_id");
		// client_id must be present in the intent: if the extra is missing it stays null and
		// equals throws. Comparing it with the cached user's ID decides whether the viewer owns
		// this package.
		isSelf = client_id.equals(SysCache.getUser().getId());
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mImageView.setVisibility(View.VISIBLE);
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, EServiceInfo.class);
				startActivity(i);
			}
		});
		// Only the owner sees the delete button; INVISIBLE rather than GONE keeps the button's
		// space in the title bar.
		if (isSelf) {
			right.setVisibility(View.VISIBLE);
		} else {
			right.setVisibility(View.INVISIBLE);
		}
		right.setText(R.string.e_service_delete);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping delete first asks for confirmation in a custom dialog; only the positive
				// button calls delete, and the negative one just cancels the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.e_dialog_item, null);
				builder.setView(view);

				TextView text = (TextView) view.findViewById(R.id.e_textview);
				text.setText("确定删除这项服务吗?");

				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete();
					}

				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}

				});
				builder.create().show();

			}

		});
		// Every row is made unclickable and its indicator image hidden, so all fields are
		// display-only on this screen.
		layout_kind.setClickable(false);
		layout_times.setClickable(false);
		layout_price.setClickable(false);
		layout_validdays.setClickable(false);
		layout_description.setClickable(false);
		image_kind.setVisibility(View.GONE);
		image_times.setVisibility(View.GONE);
		image_price.setVisibility(View.GONE);
		image_validdays.setVisibility(View.GONE);
		image_description.setVisibility(View.GONE);

	}

	/**
	 * Sends the removal request for the same packshow_id; the outcome arrives in
	 * callBackForServerSuccess or callBackForServerFailed under E_REMOVE_SHOW_SERVICE.
	 */
	protected void delete() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("packshow_id", packshow_id);
		RequestInformation information = RequestInformation.E_REMOVE_SHOW_SERVICE;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information
				.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new EServiceResult(jsonObject);
			}
		});
	}

	/**
	 * Copies the server fields as returned, without validation, before init renders them.
	 */
	private void managedata(EExpertServiceInfo info) {
		kind = info.getPacktype();
		times = info.getTotalcount();
		price = info.getNeedfee();
		validdays = info.getValiddays();
		description = info.getDescription();

		init();

	}

	private void init() {
		// Each known type code sets the display name and the validity row's background. For any
		// other code, name keeps its previous value, which is null on first load, so the title and
		// kind row are set from that.
		if ("1".equals(kind)) {
			name = "电话服务";
			layout_validdays.setBackgroundResource(R.drawable.bg_ring_middle_clickable);
		}
		if ("2".equals(kind)) {
			name = "图文咨询";
			layout_validdays.setBackgroundResource(R.drawable.bg_ring_middle_clickable);
		}
		if ("3".equals(kind)) {
			name = "报到服务";
			layout_validdays.setBackgroundResource(R.drawable.bg_ring_middle_clickable);
		}
		title.setText(name);
		value_kind.setText(name);

		// Units are appended as plain text: times "5", price "30" and validdays "90" show as "5次",
		// "￥30" and "90天". A null field would show as "null" followed by the unit.
		value_times.setText(times + "次");
		value_price.setText("￥" + price);
		value_validdays.setText(validdays + "天");
		value_description.setText(description == null ? "暂无数据"
				: description);
	}

	// task 204: remove service, task 206: get service detail
	@Override
	protected void callBeforeDataBack(int TaskID) {
		// Only these two task IDs get a progress dialog; any other ID is ignored here and in the
		// other callbacks.
		switch (TaskID) {
			case TaskConstant.E_REMOVE_SHOW_SERVICE:
				XtomProcessDialog.show(mContext, "正在删除信息");
				break;
			case TaskConstant.E_GET_SHOW_DETAIL:
				XtomProcessDialog.show(mContext, "正在获取信息");
				break;
		}

	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
			case TaskConstant.E_REMOVE_SHOW_SERVICE:
				XtomProcessDialog.cancel();
				break;
			case TaskConstant.E_GET_SHOW_DETAIL:
				XtomProcessDialog.cancel();
				break;
		}

	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
			case TaskConstant.E_REMOVE_SHOW_SERVICE:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				// Raises a static refresh flag on DoctorHomePageReplaceActivity, then returns
				// RESULT_OK with mIntent so the caller can react to the removal.
				DoctorHomePageReplaceActivity.isNeedFresh = true;
				setResult(RESULT_OK, mIntent);
				finish();
				break;
			case TaskConstant.E_GET_SHOW_DETAIL:
				// The detail reply must hold at least one object: only the first is shown, and an
				// empty list makes get(0) throw.
				EServiceResult baseResult = (EServiceResult) result;
				EExpertServiceInfo info = baseResult
						.getObjects().get(0);
				managedata(info);
				break;
		}

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
			case TaskConstant.E_REMOVE_SHOW_SERVICE:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			case TaskConstant.E_GET_SHOW_DETAIL:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
		}

	}

}
