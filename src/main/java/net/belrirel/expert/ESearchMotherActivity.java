/*
 * Searches users by nickname and shows them in a paged pull-to-refresh list, using the mother
 * adapter when clienttype is "1" and the doctor adapter otherwise. The search button, a pull and a
 * load-more all go through getList, whose task is tagged "刷新" or "加载". The callbacks read that tag
 * to either replace or append to the shared users list. current_page tracks the page for
 * load-more, and isShowProgress makes only button searches show a progress dialog.
 */
package net.belrirel.expert;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.mother.adapter.MDoctorAdapter;
import net.belrirel.mother.adapter.MMotherReplaceAdapter;
import net.belrirel.mother.model.entity.MMotherInfo;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class ESearchMotherActivity extends BaseActivity {
	private EditText editText;
	private ImageView image_clear;
	private Button btn_cancel;
	private RefreshLoadmoreLayout layout;
	private ListView listView;
	/**
	 * Handed to whichever adapter gets built. Refresh results replace its contents and load-more
	 * results are appended.
	 */
	private ArrayList<User> users = new ArrayList<User>();
	private MMotherReplaceAdapter adapter_mother;
	private MDoctorAdapter adapter_doctor;
	private int current_page = 0;
	private String token, clienttype, nickname;
	/**
	 * Set only by the search button and cleared when that request's data comes back, so pulls and
	 * load-mores run without the dialog.
	 */
	private boolean isShowProgress = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
		// The keyboard is shown on entry so typing can start at once.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		editText = (EditText) findViewById(R.id.e_edittext1);
		image_clear = (ImageView) findViewById(R.id.e_imageview0);
		btn_cancel = (Button) findViewById(R.id.e_button1);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
		token = mIntent.getStringExtra("token");
		clienttype = mIntent.getStringExtra("clienttype");
	}

	@Override
	protected void setListener() {
		image_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setText(null);
			}
		});
		// This button runs the search. The nickname must be non-empty and hold only ASCII letters,
		// digits and characters from u4e00 to u9fa5: "abc123" passes, while "ab c" and "a_b" do
		// not.
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nickname = editText.getText().toString();
				if (isNull(nickname)) {
					XtomToastUtil.showShortToast(mContext, "请输入昵称");
				} else if (!nickname.matches("^[A-Za-z0-9\u4e00-\u9fa5]+$")) {
					XtomToastUtil.showShortToast(mContext, "昵称中只能包含字母数字和汉字");
				} else {
					isShowProgress = true;
					// A new search always restarts from page 0.
					current_page = 0;
					getList("7", nickname, current_page, "刷新");
				}
			}
		});
		// The hint follows clienttype, matching the adapter chosen in the success callback.
		if (("1").equals(clienttype)) {
			editText.setHint("请输入妈咪昵称");
		} else {
			editText.setHint("请输入医生昵称");
		}
		editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The keyboard is hidden, and returning false still lets the key reach the EditText.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									mContext.getCurrentFocus()
											.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// A pull re-reads the field and restarts from page 0 without the progress dialog.
				nickname = editText.getText().toString();
				current_page = 0;
				getList("7", nickname, current_page, "刷新");

			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				nickname = editText.getText().toString();
				// The page number is advanced before the request and is rolled back if the
				// request fails, so a retry asks for the same page again.
				current_page += 1;
				getList("7", nickname, current_page, "加载");
			}
		});

	}

	/**
	 * keytype "7" is sent as given, and the keyid sent is the field's current text. description
	 * becomes the task's description, which is what later tells a refresh from a load-more.
	 */
	protected void getList(String keytype, String keyid, int current_page,
			String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("keytype", keytype);
		params.put("keyid", editText.getText().toString());
		params.put("clienttype", clienttype);
		params.put("current_page", String.valueOf(current_page));
		RequestInformation information = RequestInformation.GET_CLIENT_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params, description) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				// Each object in the response is built as an MMotherInfo.
				return new MResult<MMotherInfo>(jsonObject) {

					@Override
					public MMotherInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new MMotherInfo(jsonObject);
					}
				};
			}
		});
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_CLIENT_LIST:
			if (isShowProgress) {
				XtomProcessDialog.show(mContext, R.string.loading);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_CLIENT_LIST:
			if (isShowProgress) {
				XtomProcessDialog.cancel();
				isShowProgress = false;
			}
			// The list layout is made visible once this task's data comes back.
			layout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask task, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_CLIENT_LIST:
			// The local users holds just this page; this.users is the list the adapters show.
			MResult<User> base = (MResult<User>) result;
			ArrayList<User> users = base.getObjects();
			if ("刷新".equals(task.getDescription())) {
				layout.refreshSuccess();
				this.users.clear();
				this.users.addAll(users);
				// Load-more stays on only when a refresh returns at least a full page. With a page
				// size of 10, 10 results enable it and 7 disable it.
				if (users.size() >= SysCache.getSysInfo().getSys_pagesize()) {
					layout.setLoadmoreable(true);
				} else {
					layout.setLoadmoreable(false);
				}
			}
			if ("加载".equals(task.getDescription())) {
				layout.loadmoreSuccess();
				// An empty page ends paging and tells the user the end is reached.
				if (users.size() > 0) {
					this.users.addAll(users);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(this, "已经到最后啦");
				}
			}
			if (("1").equals(clienttype)) {
				sucessMother();
			} else {
				sucessDoctor();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The adapter is created and bound on the first successful reply. Later replies only update
	 * its empty-state text and notify it, since it was given the same users list.
	 */
	private void sucessDoctor() {
		if (adapter_doctor == null) {
			adapter_doctor = new MDoctorAdapter(mContext, users, listView, null);
			adapter_doctor.setEmptyString(getEmptyString());
			listView.setAdapter(adapter_doctor);
		} else {
			adapter_doctor.setEmptyString(getEmptyString());
			adapter_doctor.notifyDataSetChanged();
		}
	}

	private void sucessMother() {
		if (adapter_mother == null) {
			adapter_mother = new MMotherReplaceAdapter(this, users, listView, null);
			adapter_mother.setEmptyString(getEmptyString());
			listView.setAdapter(adapter_mother);
		} else {
			adapter_mother.setEmptyString(getEmptyString());
			adapter_mother.notifyDataSetChanged();
		}
	}

	private String getEmptyString() {
		return ("1".equals(clienttype)) ? "抱歉 没有\n符合条件的妈咪" : "抱歉 没有\n符合条件的医生";
	}

	/**
	 * Runs after a failed refresh. It builds an adapter with a failure message only when none
	 * exists yet, so after an earlier success the list keeps its old rows and empty text.
	 */
	private void failed() {
		if (("1").equals(clienttype)) {
			if (adapter_mother == null) {
				adapter_mother = new MMotherReplaceAdapter(this, users,
						listView, null);
				adapter_mother.setEmptyString("获取数据失败啦");
				listView.setAdapter(adapter_mother);
			}
		} else {
			if (adapter_doctor == null) {
				adapter_doctor = new MDoctorAdapter(mContext, users,
						listView, null);
				adapter_doctor.setEmptyString("获取数据失败啦");
				listView.setAdapter(adapter_doctor);
			}
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}

	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask task, BaseResult result) {
		switch (task.getId()) {
		case TaskConstant.GET_CLIENT_LIST:
			// A failed refresh stops the spinner and shows the failure state.
			if ("刷新".equals(task.getDescription())) {
				layout.refreshFailed();
				failed();
			}
			if ("加载".equals(task.getDescription())) {
				current_page -= 1;
				layout.loadmoreFailed();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Treats no network like a failed request, then passes the task to the base class's own
	 * handling.
	 */
	@Override
	protected void noNetWork(XtomNetTask task) {
		switch (task.getId()) {
		case TaskConstant.GET_CLIENT_LIST:
			if ("刷新".equals(task.getDescription())) {
				layout.refreshFailed();
				failed();
			}
			if ("加载".equals(task.getDescription())) {
				current_page -= 1;
				layout.loadmoreFailed();
			}
			break;

		default:
			break;
		}
		super.noNetWork(task);
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
	}

	/**
	 * Applies the same refresh and load-more recovery as the server-failure callback.
	 */
	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask task) {
		switch (task.getId()) {
		case TaskConstant.GET_CLIENT_LIST:
			if ("刷新".equals(task.getDescription())) {
				layout.refreshFailed();
				failed();
			}
			if ("加载".equals(task.getDescription())) {
				current_page -= 1;
				layout.loadmoreFailed();
			}
			break;

		default:
			break;
		}
	}
}
