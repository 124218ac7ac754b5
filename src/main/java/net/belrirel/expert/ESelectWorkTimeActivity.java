/*
 * Shows a grid of 35 time-slot checkboxes for an expert's service or clinic schedule, loads the
 * current schedule from the server, and lets the logged-in expert edit and save it when viewing
 * their own. The "flag" extra chooses the table: "0" uses the service endpoints and fields, and
 * any other value uses the surgery ones. The load's success callback stores the first WorkTimeInfo
 * and runs init. Init builds the checkbox list and isCheck from the comma-separated slot string
 * and fills five intro text views. Checkbox listeners keep isCheck in sync and re-enable the save
 * button; on click, dealdata encodes isCheck back into a 35-code string, which the matching save
 * task posts.
 */
package net.belrirel.expert;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.entity.WorkTimeInfo;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 专家方选择工作时间界面
 */
public class ESelectWorkTimeActivity extends BaseActivity {
	/**
	 * Id of the expert whose schedule is shown, read from the "client_id" extra; sent as doctor_id
	 * on both loads and compared with the user's id to set isSelf.
	 */
	private String client_id;
	/**
	 * Encoded slot string built by dealdata and posted by the save methods; stays empty until the
	 * first save click.
	 */
	private String data = "";
	private Button left;
	private TextView title;
	private Button right;
	private Button button;
	private CheckBox checkbox0;
	private CheckBox checkbox1;
	private CheckBox checkbox2;
	private CheckBox checkbox3;
	private CheckBox checkbox4;
	private CheckBox checkbox5;
	private CheckBox checkbox6;
	private CheckBox checkbox7;
	private CheckBox checkbox8;
	private CheckBox checkbox9;
	private CheckBox checkbox10;
	private CheckBox checkbox11;
	private CheckBox checkbox12;
	private CheckBox checkbox13;
	private CheckBox checkbox14;
	private CheckBox checkbox15;
	private CheckBox checkbox16;
	private CheckBox checkbox17;
	private CheckBox checkbox18;
	private CheckBox checkbox19;
	private CheckBox checkbox20;
	private CheckBox checkbox21;
	private CheckBox checkbox22;
	private CheckBox checkbox23;
	private CheckBox checkbox24;
	private CheckBox checkbox25;
	private CheckBox checkbox26;
	private CheckBox checkbox27;
	private CheckBox checkbox28;
	private CheckBox checkbox29;
	private CheckBox checkbox30;
	private CheckBox checkbox31;
	private CheckBox checkbox32;
	private CheckBox checkbox33;
	private CheckBox checkbox34;
	/**
	 * The 35 checkboxes in slot order, so index i is checkbox i and matches isCheck and the i-th
	 * code in the slot string; null until init builds it.
	 */
	private ArrayList<CheckBox> checkBoxs;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	/**
	 * Raw slot string from the loaded WorkTimeInfo, taken from the service or the surgery field
	 * according to flag_s.
	 */
	private String doctorserv;
	/**
	 * First object of the last successful load; init reads the slot string and the intro from it.
	 */
	private WorkTimeInfo infor;
	/**
	 * Checked state per slot, 35 entries; null until init runs, which is how the save button and
	 * the checkbox listeners tell that no schedule has loaded yet.
	 */
	private ArrayList<Boolean> isCheck;
	/**
	 * True when the logged-in user's id equals client_id; only then can slots be toggled and
	 * saved.
	 */
	private boolean isSelf;
	/**
	 * Mode switch read from the "flag" extra: "0" means service time, and any other value,
	 * including this empty default or null, means clinic (surgery) time.
	 */
	private String flag_s = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before calling the base class, so the view hierarchy already exists
		// during its onCreate; the load chosen by flag_s then starts, and the grid stays unfilled
		// until that load's success callback runs init.
		setContentView(R.layout.e_activity_selectworktime);
		super.onCreate(savedInstanceState);
		if ("0".equals(flag_s)) {
			getDoctorServiceTime();
		} else {
			getDoctorSurgeryTime();
		}
	}

	// 获取专家当前点击服务时间段
	@SuppressWarnings("serial")
	private void getDoctorServiceTime() {
		// Requests the service-time table for client_id, authenticated by the user's token; the
		// parser wraps the reply in an MResult whose item parser builds a WorkTimeInfo from a JSON
		// object, and callBackForServerSuccess reads the first of these.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());// 登录用户的token
		params.put("doctor_id", client_id);// 专家ID
		RequestInformation form = RequestInformation.GET_SERVICE_TABLE;
		this.getDataFromServer(
				new XtomNetTask(form.getTaskID(), form.getUrlPath(), params) {

					@Override
					public Object parse(JSONObject jsonObject)
							throws DataParseException {
						log_w("service-get-jsonObject>" + jsonObject);
						return new MResult<WorkTimeInfo>(jsonObject) {
							@Override
							public WorkTimeInfo parse(JSONObject jsonObject)
									throws DataParseException {
								return new WorkTimeInfo(jsonObject);
							}
						};
					}
				});

	}

	// 获取专家当前点击门诊时间段
	@SuppressWarnings("serial")
	private void getDoctorSurgeryTime() {
		// Same request shape as the service-time load but against the surgery-table endpoint; its
		// result takes the GET_SURGERY_TABLE branches of the callbacks.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());// 登录用户的token
		params.put("doctor_id", client_id);// 专家ID
		log_w("save-get-work-jsonObject" + client_id);
		RequestInformation form = RequestInformation.GET_SURGERY_TABLE;
		this.getDataFromServer(
				new XtomNetTask(form.getTaskID(), form.getUrlPath(), params) {

					@Override
					public Object parse(JSONObject jsonObject)
							throws DataParseException {
						log_w("save-get-work-jsonObject" + jsonObject);
						return new MResult<WorkTimeInfo>(jsonObject) {
							@Override
							public WorkTimeInfo parse(JSONObject jsonObject)
									throws DataParseException {
								return new WorkTimeInfo(jsonObject);
							}
						};
					}
				});

	}

	/**
	 * Called only from the load success callback, after infor is set; it rebuilds checkBoxs and
	 * isCheck, so a second load resets all state from the server copy.
	 */
	private void init() {
		// The order here must match slot order: position i is the i-th comma-separated code in
		// doctorserv and the i-th code dealdata writes.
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
		// Every slot starts unchecked, and only codes ending in 1 turn slots on below, so a slot
		// string shorter than 35 codes leaves the remaining boxes off.
		for (int i = 0; i < 35; i++) {
			isCheck.add(false);
		}
		if ("0".equals(flag_s)) {
			doctorserv = infor.getDoctorserv();
		} else {
			doctorserv = infor.getSurgeryserv();
		}
		// 每个时间段的最后一位为 1 表示已选中
		String slots[] = doctorserv.split(",");
		// The last character of each code is its flag. For example, code "2021" at index 7 ends in
		// 1, so checkbox7 and isCheck entry 7 become true, while "2020" leaves them false. Index i
		// must stay below 35 to fit both lists.
		for (int i = 0; i < slots.length; i++) {
			String flag;
			if (i == (slots.length - 1)) {
				flag = slots[i].substring(slots[i].length() - 1);
			} else {
				flag = slots[i].substring(slots[i].length() - 1);
			}
			if ("1".equals(flag)) {
				isCheck.set(i, true);
				// setChecked fires any listener already registered by setListener, which styles
				// the save button as active; the isSelf branch below resets the button afterwards.
				checkBoxs.get(i).setChecked(true);
			}

		}
		// Other experts' schedules are read-only: the boxes ignore clicks, and setListener has
		// already hidden the save button.
		if (!isSelf) {
			for (int i = 0; i < checkBoxs.size(); i++) {
				checkBoxs.get(i).setClickable(false);
			}
		} else {
			for (int i = 0; i < checkBoxs.size(); i++) {
				checkBoxs.get(i).setClickable(true);
			}
			// For the owner, the button is shown inactive and unclickable right after loading, so
			// it only becomes active once a checkbox changes.
			button.setBackgroundResource(R.drawable.bt_service_over);
			button.setClickable(false);
		}
		// The intro is split on commas and needs at least five pieces. Each piece is trimmed of
		// outer characters: the first loses two leading and one trailing, the middle three lose
		// one at each end, and the fifth loses one leading and two trailing. For a middle piece of
		// length 6, subSequence(1, 5) keeps the four inner characters.
		String[] arr = infor.getIntro().split(",");
		textView1.setText(arr[0].subSequence(2, arr[0].length() - 1));
		// The pieces go out of index order here: textView2 shows piece 2 and textView3 shows piece
		// 1.
		textView2.setText(arr[2].subSequence(1, arr[2].length() - 1));
		textView3.setText(arr[1].subSequence(1, arr[1].length() - 1));
		textView4.setText(arr[3].subSequence(1, arr[3].length() - 1));
		textView5.setText(arr[4].subSequence(1, arr[4].length() - 2));
	}

	@Override
	protected boolean onKeyBack() {
		// The back key closes the screen and reports the key as handled; unlike the title-bar back
		// button, it does not set the home page's refresh flag.
		this.finish();
		return true;
	}

	@Override
	protected void getExras() {
		// client_id is read before isSelf is computed, because isSelf compares it with the
		// logged-in user's id; a missing extra gives null, so equals returns false and the view is
		// read-only.
		client_id = mIntent.getStringExtra("client_id");
		isSelf = getUser_2().getId().equals(client_id);
		flag_s = mIntent.getStringExtra("flag");

	}

	@Override
	protected void findView() {
		// 标题栏
		left = (Button) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		right = (Button) findViewById(R.id.button_title_right);
		// 时间段选择框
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
		// Save button; setListener, init and the checkbox listeners control whether it is visible,
		// how it looks and whether it is clickable.
		button = (Button) findViewById(R.id.button);
		textView1 = (TextView) findViewById(R.id.e_textview1);
		textView2 = (TextView) findViewById(R.id.e_textview2);
		textView3 = (TextView) findViewById(R.id.e_textview3);
		textView4 = (TextView) findViewById(R.id.e_textview4);
		textView5 = (TextView) findViewById(R.id.e_textview5);
	}

	@Override
	protected void setListener() {
		// Title-bar back sets the static refresh flag on the doctor home page activity, then
		// closes this screen.
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MDoctorHomePageActivity.isNeedFresh = true;
				finish();
			}
		});
		if ("0".equals(flag_s)) {
			title.setText("选择服务时间");
		} else {
			title.setText("门诊时间");
		}

		// The right title button is hidden; the save button appears only for the owner.
		right.setVisibility(View.INVISIBLE);
		if (isSelf) {
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before any load has finished, isCheck is null and a click does nothing;
				// otherwise the checked state is encoded into data and posted to the save endpoint
				// chosen by flag_s.
				if (isCheck == null) {
					return;
				}
				dealdata();
				if ("0".equals(flag_s)) {
					saveWorkTime();
				} else {
					saveMZTime();
				}
			}
		});

		// Each box is bound to its slot index; these indices must match the order used in init and
		// dealdata.
		setListener(checkbox0, 0);
		setListener(checkbox1, 1);
		setListener(checkbox2, 2);
		setListener(checkbox3, 3);
		setListener(checkbox4, 4);
		setListener(checkbox5, 5);
		setListener(checkbox6, 6);
		setListener(checkbox7, 7);
		setListener(checkbox8, 8);
		setListener(checkbox9, 9);
		setListener(checkbox10, 10);
		setListener(checkbox11, 11);
		setListener(checkbox12, 12);
		setListener(checkbox13, 13);
		setListener(checkbox14, 14);
		setListener(checkbox15, 15);
		setListener(checkbox16, 16);
		setListener(checkbox17, 17);
		setListener(checkbox18, 18);
		setListener(checkbox19, 19);
		setListener(checkbox20, 20);
		setListener(checkbox21, 21);
		setListener(checkbox22, 22);
		setListener(checkbox23, 23);
		setListener(checkbox24, 24);
		setListener(checkbox25, 25);
		setListener(checkbox26, 26);
		setListener(checkbox27, 27);
		setListener(checkbox28, 28);
		setListener(checkbox29, 29);
		setListener(checkbox30, 30);
		setListener(checkbox31, 31);
		setListener(checkbox32, 32);
		setListener(checkbox33, 33);
		setListener(checkbox34, 34);
	}

	// 专家保存服务时间
	@SuppressWarnings("serial")
	private void saveWorkTime() {
		// Posts the encoded service-time string as doctorserv with only the token, so no doctor_id
		// is sent, unlike the loads. dealdata must run first because this reads the data field.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());// 登录用户的token
		params.put("doctorserv", data);// 专家服务时间
		log_w("save--work-data" + data);
		RequestInformation form = RequestInformation.E_SAVE_SERVICE_TABLE;
		this.getDataFromServer(
				new XtomNetTask(form.getTaskID(), form.getUrlPath(), params) {

					@Override
					public Object parse(JSONObject jsonObject)
							throws DataParseException {
						log_w("service-save-jsonObject" + jsonObject);

						return new BaseResult(jsonObject);
					}
				});
	}

	// 专家保存门诊时间
	@SuppressWarnings("serial")
	private void saveMZTime() {
		// Same as the service save, but the string goes out as surgeryserv to the surgery save
		// endpoint.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());// 登录用户的token
		params.put("surgeryserv", data);// 专家门诊时间
		log_w("save-->data" + data);
		RequestInformation form = RequestInformation.E_SAVE_SURGERY_TABLE;
		this.getDataFromServer(
				new XtomNetTask(form.getTaskID(), form.getUrlPath(), params) {

					@Override
					public Object parse(JSONObject jsonObject)
							throws DataParseException {
						log_w("save-->" + jsonObject);
						return new BaseResult(jsonObject);
					}
				});
	}

	/**
	 * Any change, from the user or from setChecked in init, restyles the save button as active and
	 * makes it clickable. It then records the new state at position in isCheck; before init has
	 * built isCheck, the state is not stored.
	 */
	private void setListener(CheckBox checkbox, final int position) {
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				button.setBackgroundResource(R.drawable.bt_login);
				button.setClickable(true);
				if (isCheck != null) {
					if (isChecked) {
						isCheck.set(position, true);
					} else {
						isCheck.set(position, false);
					}
				}
			}
		});
	}

	/**
	 * Encodes isCheck as 35 four-character codes. The first digit is i / 5 + 1, the second is 0,
	 * the third is i % 5, and the fourth is 1 if checked, else 0. The codes are comma-separated
	 * with no comma after the last, so init can split the string again. Example: i = 13 gives m =
	 * 2 and n = 3, so "3031," when checked or "3030," when not.
	 */
	private void dealdata() {
		StringBuilder builder = new StringBuilder();
		if (isCheck != null) {
			for (int i = 0; i < isCheck.size(); i++) {
				// With 35 entries, m runs 0 to 6 and n runs 0 to 4; an index of 35 or more would
				// match no case and append nothing.
				int m = i / 5;
				int n = i % 5;
				switch (m) {
				case 0:
					switch (n) {
					case 0:
						if (isCheck.get(i)) {
							builder.append("1001,");
						} else {
							builder.append("1000,");
						}
						break;
					case 1:
						if (isCheck.get(i)) {
							builder.append("1011,");
						} else {
							builder.append("1010,");
						}
						break;
					case 2:
						if (isCheck.get(i)) {
							builder.append("1021,");
						} else {
							builder.append("1020,");
						}
						break;
					case 3:
						if (isCheck.get(i)) {
							builder.append("1031,");
						} else {
							builder.append("1030,");
						}
						break;
					case 4:
						if (isCheck.get(i)) {
							builder.append("1041,");
						} else {
							builder.append("1040,");
						}
						break;
					}
					break;
				case 1:
					switch (n) {
					case 0:
						if (isCheck.get(i)) {
							builder.append("2001,");
						} else {
							builder.append("2000,");
						}
						break;
					case 1:
						if (isCheck.get(i)) {
							builder.append("2011,");
						} else {
							builder.append("2010,");
						}
						break;
					case 2:
						if (isCheck.get(i)) {
							builder.append("2021,");
						} else {
							builder.append("2020,");
						}
						break;
					case 3:
						if (isCheck.get(i)) {
							builder.append("2031,");
						} else {
							builder.append("2030,");
						}
						break;
					case 4:
						if (isCheck.get(i)) {
							builder.append("2041,");
						} else {
							builder.append("2040,");
						}
						break;
					}
					break;
				case 2:
					switch (n) {
					case 0:
						if (isCheck.get(i)) {
							builder.append("3001,");
						} else {
							builder.append("3000,");
						}
						break;
					case 1:
						if (isCheck.get(i)) {
							builder.append("3011,");
						} else {
							builder.append("3010,");
						}
						break;
					case 2:
						if (isCheck.get(i)) {
							builder.append("3021,");
						} else {
							builder.append("3020,");
						}
						break;
					case 3:
						if (isCheck.get(i)) {
							builder.append("3031,");
						} else {
							builder.append("3030,");
						}
						break;
					case 4:
						if (isCheck.get(i)) {
							builder.append("3041,");
						} else {
							builder.append("3040,");
						}
						break;
					}
					break;
				case 3:
					switch (n) {
					case 0:
						if (isCheck.get(i)) {
							builder.append("4001,");
						} else {
							builder.append("4000,");
						}
						break;
					case 1:
						if (isCheck.get(i)) {
							builder.append("4011,");
						} else {
							builder.append("4010,");
						}
						break;
					case 2:
						if (isCheck.get(i)) {
							builder.append("4021,");
						} else {
							builder.append("4020,");
						}
						break;
					case 3:
						if (isCheck.get(i)) {
							builder.append("4031,");
						} else {
							builder.append("4030,");
						}
						break;
					case 4:
						if (isCheck.get(i)) {
							builder.append("4041,");
						} else {
							builder.append("4040,");
						}
						break;
					}
					break;
				case 4:
					switch (n) {
					case 0:
						if (isCheck.get(i)) {
							builder.append("5001,");
						} else {
							builder.append("5000,");
						}
						break;
					case 1:
						if (isCheck.get(i)) {
							builder.append("5011,");
						} else {
							builder.append("5010,");
						}
						break;
					case 2:
						if (isCheck.get(i)) {
							builder.append("5021,");
						} else {
							builder.append("5020,");
						}
						break;
					case 3:
						if (isCheck.get(i)) {
							builder.append("5031,");
						} else {
							builder.append("5030,");
						}
						break;
					case 4:
						if (isCheck.get(i)) {
							builder.append("5041,");
						} else {
							builder.append("5040,");
						}
						break;
					}
					break;
				case 5:
					switch (n) {
					case 0:
						if (isCheck.get(i)) {
							builder.append("6001,");
						} else {
							builder.append("6000,");
						}
						break;
					case 1:
						if (isCheck.get(i)) {
							builder.append("6011,");
						} else {
							builder.append("6010,");
						}
						break;
					case 2:
						if (isCheck.get(i)) {
							builder.append("6021,");
						} else {
							builder.append("6020,");
						}
						break;
					case 3:
						if (isCheck.get(i)) {
							builder.append("6031,");
						} else {
							builder.append("6030,");
						}
						break;
					case 4:
						if (isCheck.get(i)) {
							builder.append("6041,");
						} else {
							builder.append("6040,");
						}
						break;
					}
					break;
				case 6:
					switch (n) {
					case 0:
						if (isCheck.get(i)) {
							builder.append("7001,");
						} else {
							builder.append("7000,");
						}
						break;
					case 1:
						if (isCheck.get(i)) {
							builder.append("7011,");
						} else {
							builder.append("7010,");
						}
						break;
					case 2:
						if (isCheck.get(i)) {
							builder.append("7021,");
						} else {
							builder.append("7020,");
						}
						break;
					case 3:
						if (isCheck.get(i)) {
							builder.append("7031,");
						} else {
							builder.append("7030,");
						}
						break;
					case 4:
						if (isCheck.get(i)) {
							// Only slot 34 (m = 6, n = 4) is written without a trailing comma, so
							// the string does not end with a separator.
							builder.append("7041");
						} else {
							builder.append("7040");
						}
						break;
					}
					break;
				}

			}
			data = builder.toString();
		} else {
			// Without loaded state the builder is still empty, so data becomes an empty string.
			data = builder.toString();
		}
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		// Shows a progress dialog before each of the four tasks: no message for the two loads, a
		// saving message for the two saves.
		switch (TaskID) {
		case TaskConstant.GET_SERVICE_TABLE:
			XtomProcessDialog.show(mContext, null);
			break;

		case TaskConstant.E_SAVE_SERVICE_TABLE:
			XtomProcessDialog.show(mContext, "正在保存");
			break;
		case TaskConstant.E_SAVE_SURGERY_TABLE:
			XtomProcessDialog.show(mContext, "正在保存");
			break;
		case TaskConstant.GET_SURGERY_TABLE:
			XtomProcessDialog.show(mContext, null);
			break;

		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		// Dismisses the progress dialog opened in callBeforeDataBack, for each of the four tasks.
		switch (TaskID) {
		case TaskConstant.GET_SERVICE_TABLE:
			XtomProcessDialog.cancel();
			break;

		case TaskConstant.E_SAVE_SERVICE_TABLE:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.E_SAVE_SURGERY_TABLE:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.GET_SURGERY_TABLE:
			XtomProcessDialog.cancel();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		// A load result is cast back to the MResult that the task's parser built, and only its
		// first WorkTimeInfo is used; an empty object list would make get(0) throw before init
		// runs.
		switch (taskID) {
		case TaskConstant.GET_SERVICE_TABLE:
			MResult<WorkTimeInfo> mzinfor = (MResult<WorkTimeInfo>) result;
			infor = mzinfor.getObjects().get(0);
			log_w("service-get-infor-" + infor);
			init();
			break;
		// A save outcome shows the server message for both the failed and the success status,
		// shows nothing for other statuses, and does not reload the grid.
		case TaskConstant.E_SAVE_SERVICE_TABLE:
			switch (result.getStatus()) {

			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			}
			break;
		case TaskConstant.E_SAVE_SURGERY_TABLE:
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			}
			break;
		case TaskConstant.GET_SURGERY_TABLE:
			MResult<WorkTimeInfo> timeinfor = (MResult<WorkTimeInfo>) result;
			infor = timeinfor.getObjects().get(0);
			log_w("save-get-work-infor" + infor);
			init();
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskId, BaseResult result) {
		// Server-reported failures of any of the four tasks show the server's message; if no load
		// has ever succeeded, init has not run, isCheck stays null and save clicks are ignored.
		switch (taskId) {
		case TaskConstant.GET_SERVICE_TABLE:
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			break;
		case TaskConstant.E_SAVE_SERVICE_TABLE:
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			break;
		case TaskConstant.E_SAVE_SURGERY_TABLE:
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			break;
		case TaskConstant.GET_SURGERY_TABLE:
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			break;

		}
	}

}
