/*
 * Collects the second step of an expert's profile: hospital, department, title, contact number,
 * skills and résumé. Each row opens a picker or input screen for a result, using the row's view id
 * as the request code. onActivityResult stores the returned value in a field and shows it in the
 * row. The bottom button checks the fields and forwards them, with the first-step extras, to
 * RegisterReplaceSetPwdActivity. commit instead posts them as an E_SAVE network task, whose
 * callbacks show a progress dialog and the server's message.
 */
package net.belrirel.expert;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.mother.SelectHospitalActivity;
import net.belrirel.mother.model.entity.MImageParcelable;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class ESetInfoSecondStepActivity extends BaseActivity {

	private TextView title, mTextView, selectdepart, selectlevel,
			select_hospital, inputConnectionMethod;
	private TextView inputmemo;
	private LinearLayout layout_depart, layout_connection;// 联系方式
	public LinearLayout layout_skills;
	private LinearLayout layout_level, layout_memo,e_layout_hospital;
	private Button left, right, button;

	/**
	 * Form state shared by all methods: null until filled by getExras, onActivityResult or
	 * commit's defaults, and read by both the button handler and commit.
	 */
	private String token, e_username, e_email, e_sex,doctorhospitalid,
			e_hospital, e_depart, e_level, e_age, e_linkmobile, e_skills,
			e_memo, e_name,city_id;
	/**
	 * doctortime and doctorday are assigned only in commit, where they default to "无" before being
	 * sent.
	 */
	private String doctortime, doctorday, district_name;
	/**
	 * Avatar images from the first step; this screen never reads them and only forwards them in
	 * the next screen's intent.
	 */
	private ArrayList<MImageParcelable> mImageList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so every id looked up in findView refers to
		// this layout.
		setContentView(R.layout.e_activity_setinfosecondstep);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		// Back closes the screen and returns true to mark the key as handled.
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);

		// The row ids e_layout2 to e_layout6 and e_layout9 also serve as request codes in goNext
		// and onActivityResult.
		e_layout_hospital = (LinearLayout) findViewById(R.id.e_layout9);
		select_hospital = (TextView) findViewById(R.id.e_textview11);
		layout_depart = (LinearLayout) findViewById(R.id.e_layout2);
		selectdepart = (TextView) findViewById(R.id.e_textview2);

		layout_level = (LinearLayout) findViewById(R.id.e_layout3);
		selectlevel = (TextView) findViewById(R.id.e_textview3);

		layout_connection = (LinearLayout) findViewById(R.id.e_layout4);
		inputConnectionMethod = (TextView) findViewById(R.id.e_textview4);

		layout_skills = (LinearLayout) findViewById(R.id.e_layout5);
		mTextView = (TextView) findViewById(R.id.e_textview5);

		layout_memo = (LinearLayout) findViewById(R.id.e_layout6);
		inputmemo = (TextView) findViewById(R.id.e_textview6);

		button = (Button) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
		// Any extra the first step did not send is read as null here and later caught by the
		// emptiness checks.
		token = mIntent.getStringExtra("token");
		e_name = mIntent.getStringExtra("nickname");
		e_sex = mIntent.getStringExtra("doctorsex");
		e_age = mIntent.getStringExtra("age");
		district_name = mIntent.getStringExtra("district_name");
		city_id = mIntent.getStringExtra("city_id");
		e_username = mIntent.getStringExtra("mobile");
		mImageList = mIntent.getParcelableArrayListExtra("doctor_avatar");
	}

	@Override
	protected void setListener() {
		title.setText(R.string.e_setexpertinfo);
		right.setText(R.string.commit);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// An invisible view receives no taps, so while right stays invisible its commit listener
		// cannot fire.
		right.setVisibility(View.INVISIBLE);
		right.setText(R.string.commit);
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The checks run in order and stop at the first empty field, so each tap shows at
				// most one toast.
				if (isNull(e_hospital)) {
					XtomToastUtil.showShortToast(mContext, "请选择您所在的医院");
				} else if (isNull(e_hospital)) {
					XtomToastUtil.showShortToast(mContext, "请选择您所在的医院");
				} else if (isNull(e_depart)) {
					XtomToastUtil.showShortToast(mContext, "请选择您所在的科室");
				} else if (isNull(e_level)) {
					XtomToastUtil.showShortToast(mContext, "请选择您的职称");
				} else if (isNull(e_linkmobile)) {
					XtomToastUtil.showShortToast(mContext, "请填写您的联系方式");
				} else if (isNull(e_skills)) {
					XtomToastUtil.showShortToast(mContext, "请填写您的擅长");
				} else if (isNull(e_memo)) {
					XtomToastUtil.showShortToast(mContext, "请填写您的简历");
				}else {

					// The extra key strings here are what the next screen receives; clienttype is
					// fixed at "2" for this path.
					Intent it = new Intent(mContext,
							RegisterReplaceSetPwdActivity.class);
					it.putExtra("clienttype", "2");
					it.putExtra("token", token);
					it.putExtra("mobile", e_username);
					it.putExtra("doctor_avatar", mImageList);
					it.putExtra("nickname", e_name);
					it.putExtra("doctorsex", e_sex);
					it.putExtra("age", e_age);
					it.putExtra("district_name", district_name);
					it.putExtra("doctorhospital", e_hospital);
					it.putExtra("doctordept", e_depart);
					it.putExtra("city_id",city_id);
					it.putExtra("doctorhospitalid", doctorhospitalid);
					it.putExtra("doctorlevel", e_level);
					
					it.putExtra("linkmobile", e_linkmobile);
					it.putExtra("doctorskills", e_skills);
					it.putExtra("doctormemo", e_memo);
					startActivity(it);
				}
			}
		});
		// The contact row starts as the login mobile from getExras, so getExras must have run
		// before this; the contact check passes unless the user clears it.
		setdata(e_username, inputConnectionMethod);
		e_linkmobile = e_username;
		// All six rows share one listener shape, which dispatches on the clicked view's id.
		setListener(e_layout_hospital);
		setListener(layout_depart);
		setListener(layout_level);
		setListener(layout_connection);
		setListener(layout_skills);
		setListener(layout_memo);
	}

	/**
	 * The optional fields get "无" before validation, so they never block submission and keep that
	 * value even if a later check fails.
	 */
	protected void commit() {
		if (isNull(e_email)) {
			e_email = "无";
		}
		if (isNull(doctortime)) {
			doctortime = "无";
		}
		if (isNull(doctorday)) {
			doctorday = "无";
		}

		// Unlike the button handler, this path also requires district_name, which comes only from
		// the first step's extras.
		if (isNull(e_hospital)) {
			XtomToastUtil.showShortToast(mContext, "请选择您所在的医院");
		} else if (isNull(district_name)) {
			XtomToastUtil.showShortToast(mContext, "请选择您所在的地区");
		} else if (isNull(e_depart)) {
			XtomToastUtil.showShortToast(mContext, "请选择您所在的科室");
		} else if (isNull(e_level)) {
			XtomToastUtil.showShortToast(mContext, "请选择您的职称");
		} else if (isNull(e_linkmobile)) {
			XtomToastUtil.showShortToast(mContext, "请填写您的手机号码");
		} else if (isNull(e_skills)) {
			XtomToastUtil.showShortToast(mContext, "请选择您的擅长");
		} else if (isNull(e_memo)) {
			XtomToastUtil.showShortToast(mContext, "请填写您的履历");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("nickname", e_name);
			params.put("age", e_age);
			params.put("email", e_email);
			params.put("doctortime", doctortime);
			params.put("doctorday", doctorday);
			params.put("doctorsex", e_sex);
			params.put("mobile", e_username);
			params.put("doctorhospital", e_hospital);
			params.put("district_name", district_name);
			params.put("doctordept", e_depart);
			params.put("doctorlevel", e_level);
			params.put("linkmobile", e_linkmobile);
			params.put("doctorskills", e_skills);
			params.put("doctormemo", e_memo);
			RequestInformation information = RequestInformation.E_SAVE;
			// The task id from RequestInformation.E_SAVE is the key that routes the progress and
			// result callbacks below; parse wraps the whole JSON reply in a BaseResult.
			getDataFromServer(new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params) {

				@Override
				public Object parse(JSONObject jsonObject)
						throws DataParseException {
					return new BaseResult(jsonObject);
				}
			});

		}
	}

	private void setListener(LinearLayout layout) {
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any view id not listed falls through and does nothing.
				switch (v.getId()) {
				case R.id.e_layout2:
					goNext("科室", R.id.e_layout2);
					break;
				case R.id.e_layout3:
					goNext("职称", R.id.e_layout3);
					break;
				case R.id.e_layout4:
					goNext("联系方式", R.id.e_layout4);
					break;
				case R.id.e_layout5:
					goNext("擅长", R.id.e_layout5);
					break;
				case R.id.e_layout6:
					goNext("医生履历", R.id.e_layout6);
					break;
				case R.id.e_layout9:
					goNext("医院", R.id.e_layout9);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * requestCode is both the switch key and the code passed to startActivityForResult, so
	 * onActivityResult can tell which row the result belongs to.
	 */
	protected void goNext(String name, int requestCode) {
		switch (requestCode) {

		case R.id.e_layout2: {
			Intent it = new Intent(mContext, ESelectDepartActivity.class);
			it.putExtra("token", token);
			startActivityForResult(it, R.id.e_layout2);
		}
			break;
		case R.id.e_layout3: {
			Intent it = new Intent(mContext, ESelectDiplomaActivity.class);
			it.putExtra("token", token);
			it.putExtra("name", name);
			startActivityForResult(it, R.id.e_layout3);
		}
			break;
		// The contact screen is the only input screen that also receives the login mobile.
		case R.id.e_layout4: {
			Intent it = new Intent(mContext, ESetInputInfoActivity.class);
			it.putExtra("ename", name);
			it.putExtra("token", token);
			it.putExtra("requestCode", requestCode);
			it.putExtra("mobile", e_username);
			startActivityForResult(it, R.id.e_layout4);
		}
			break;
		case R.id.e_layout5: {
			Intent it = new Intent(mContext, ESetInputInfoActivity.class);
			it.putExtra("ename", name);
			it.putExtra("token", token);
			it.putExtra("requestCode", requestCode);
			// The skills and résumé rows open the same input screen as the contact row; ename and
			// requestCode tell it which field it is editing.
			startActivityForResult(it, requestCode);
		}
			break;
		case R.id.e_layout6: {
			Intent it = new Intent(mContext, ESetInputInfoActivity.class);
			it.putExtra("ename", name);
			it.putExtra("token", token);
			it.putExtra("requestCode", requestCode);
			startActivityForResult(it, requestCode);
		}
			break;
		case R.id.e_layout9: {
			// The hospital picker gets fixed title, flag and group extras and is started through
			// mContext rather than this activity directly.
			Intent intent = new Intent(mContext, SelectHospitalActivity.class);
			intent.putExtra("titlename", "医院");
			intent.putExtra("flag", "0");
			intent.putExtra("grouptype_name", "医院");
			mContext.startActivityForResult(intent, R.id.e_layout9);
		}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so earlier values and their labels stay as they
		// were; super is called only for RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case R.id.e_layout9:
				// The hospital name and id are both kept; the button path forwards the id as
				// doctorhospitalid.
				e_hospital = data.getStringExtra("name");
				doctorhospitalid = data.getStringExtra("id");
				setdata(e_hospital, select_hospital);
				break;
			case R.id.e_layout2:
				e_depart = data.getStringExtra("depart");
				setdata(e_depart, selectdepart);
				break;
			case R.id.e_layout3:
				e_level = data.getStringExtra("level");
				setdata(e_level, selectlevel);
				break;
			case R.id.e_layout4:
				// Contact, skills and résumé all come back under the same "backdata" key; only the
				// request code tells them apart.
				e_linkmobile = data.getStringExtra("backdata");
				inputConnectionMethod.setText(e_linkmobile);
				inputConnectionMethod.setGravity(Gravity.RIGHT);
				break;
			case R.id.e_layout5:
				e_skills = data.getStringExtra("backdata");
				mTextView.setText(e_skills);
				break;
			case R.id.e_layout6:
				e_memo = data.getStringExtra("backdata");
				inputmemo.setText(e_memo);
				// The résumé text is left-aligned, while rows set through setdata are
				// right-aligned.
				inputmemo.setGravity(Gravity.LEFT);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Puts the value in the row's label and right-aligns it; the label shows whatever string is
	 * passed, including null.
	 */
	private void setdata(String data, TextView textView) {
		textView.setText(data);
		textView.setGravity(Gravity.RIGHT);
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// Opens a progress dialog for three task ids; of these, commit starts only E_SAVE.
		switch (taskID) {
		case TaskConstant.UPLOAD_FILE: {
			XtomProcessDialog.show(mContext, R.string.e_uploadingfile);
		}
			break;
		case TaskConstant.SAVE_SELF_SYSTYPE: {
			XtomProcessDialog.show(mContext, R.string.e_saveinfor);
		}
			break;
		case TaskConstant.E_SAVE: {
			XtomProcessDialog.show(mContext, R.string.e_saveinfor);
		}
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		// Closes the dialog for the same three ids that opened it, so each dialog shown before a
		// task is cancelled after it returns.
		switch (taskID) {
		case TaskConstant.UPLOAD_FILE: {
			XtomProcessDialog.cancel();
		}
			break;
		case TaskConstant.SAVE_SELF_SYSTYPE: {
			XtomProcessDialog.cancel();
		}
			break;
		case TaskConstant.E_SAVE: {
			XtomProcessDialog.cancel();
		}
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		// On a successful save only the server message is shown, and the screen stays open.
		switch (taskID) {
		case TaskConstant.E_SAVE: {
			XtomToastUtil.showShortToast(mContext, result.getMsg());
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// A failed save or SAVE_SELF_SYSTYPE task shows the server's message; other task ids are
		// ignored.
		switch (taskID) {
		case TaskConstant.SAVE_SELF_SYSTYPE: {
			XtomToastUtil.showShortToast(mContext, result.getMsg());
		}
			break;
		case TaskConstant.E_SAVE: {
			XtomToastUtil.showShortToast(mContext, result.getMsg());
		}
			break;

		default:
			break;
		}
	}

}
