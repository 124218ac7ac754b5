/*
 * Lists the mother's signed doctor services and opens a chat with the doctor of a tapped entry.
 * onCreate requests the service list at once, and each successful reply is shown through an
 * adapter created on the first reply. Tapping a row stores its item in info1 and asks the server
 * to save a service detail for that item's id. On a success status, the returned packdetail_id and
 * info1's client data fill the Intent that starts ChatActivity. The right title button opens
 * MDoctorActivity.
 */
package net.belrirel.mother;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.chathx.ChatActivity;
import net.belrirel.chathx.db.HuanXinChatDBClient;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.MotherServiceDetailInfo;
import net.belrirel.mother.adapter.MSignDoctorListAdapter;
import net.belrirel.mother.model.entity.MotherBuyServiceInfo;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

public class MSignDoctorListActivity extends BaseActivity {

	private TextView tv_title;
	private Button btn_left, btn_right;
	/**
	 * The adapter is built over this same list, so appending here and then calling
	 * notifyDataSetChanged updates the rows.
	 */
	private ArrayList<MotherServiceDetailInfo> infos = new ArrayList<MotherServiceDetailInfo>();
	private MSignDoctorListAdapter adapter;
	private RefreshLoadmoreLayout layout;
	private XtomListView lv;
	private ProgressBar progress;
	private HuanXinChatDBClient mClient;
	private String packdetail_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.doctor_sign);
		super.onCreate(savedInstanceState);
		mClient = HuanXinChatDBClient.get(mContext);
		getServiceInfor();

	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		tv_title.setText("我的签约医生");
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_right.setText("查找");
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getApplicationContext(),
						MDoctorActivity.class);
				startActivity(it);
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's tag under R.id.button holds the item. It is kept in info1 because
				// startSiLiao reads it later, when the save reply arrives.
				info1 = (MotherServiceDetailInfo) view.getTag(R.id.button);
				getServieInfo(info1.getId());
			}
		});

	}
	
	/**
	 * Set only by a row tap; startSiLiao dereferences it, so a save reply can be handled only
	 * after a tap.
	 */
	MotherServiceDetailInfo info1;
	private void getServieInfo(String packpay_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Sends the cached user's token and link mobile, with the tapped item's id as packpay_id.
		params.put("token", SysCache.getUser().getToken());
		params.put("packpay_id", packpay_id);
		params.put("tempmobile", SysCache.getUser().getLinkmobile());
		RequestInformation info = RequestInformation.M_SAVE_SERVICE_DETAIL;
		XtomNetTask task = new XtomNetTask(info.getTaskID(), info.getUrlPath(),
				params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("hhh-->保存服务" + jsonObject);
				return new MResult<MotherBuyServiceInfo>(jsonObject) {

					@Override
					public MotherBuyServiceInfo parse(JSONObject jsonObject)
							throws DataParseException {
						// packdetail_id is written here during parsing and again from the first
						// object in callBackForServerSuccess.
						packdetail_id = new MotherBuyServiceInfo(jsonObject).getPackdetail_id();
						return new MotherBuyServiceInfo(jsonObject);
					}
				};
			}
		};
		getDataFromServer(task);
	}

	@Override
	protected void findView() {
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		lv = (XtomListView) findViewById(R.id.listview);
		progress = (ProgressBar) findViewById(R.id.progressbar);
		tv_title = (TextView) findViewById(R.id.text_title);
		btn_left = (Button) findViewById(R.id.button_title_left);
		btn_right = (Button) findViewById(R.id.button_title_right);
	}

	private void getServiceInfor() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("mother_id", getUser_2().getId());
		RequestInformation info = RequestInformation.M_GET_SERVICE_LIST;
		XtomNetTask task = new XtomNetTask(info.getTaskID(), info.getUrlPath(),
				params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("service-->" + jsonObject);
				return new MResult<MotherServiceDetailInfo>(jsonObject) {

					@Override
					public MotherServiceDetailInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new MotherServiceDetailInfo(jsonObject);
					}
				};
			}
		};
		getDataFromServer(task);
	}

	public void startSiLiao(String packdetail_id) {
		// client_infor is comma-separated: part 0 becomes client_id and part 2 the nickname. It
		// needs at least three parts or an ArrayIndexOutOfBoundsException is thrown; for example,
		// "a,b,c" sends client_id a and tonickname c.
		String[] aa = info1.getClient_infor().split(",");
		Intent it1 = new Intent(mContext, ChatActivity.class);
		it1.putExtra("client_id", aa[0]);
		it1.putExtra("chatservice_type", "1");
		it1.putExtra("packdetail_id", packdetail_id);
		it1.putExtra("tonickname", aa[2]);
		it1.putExtra("toAvatar", info1.getAvatar());
		it1.putExtra("flag", "1");
		startActivity(it1);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.M_GET_SERVICE_LIST:
			MResult<MotherServiceDetailInfo> base = (MResult<MotherServiceDetailInfo>) result;
			ArrayList<MotherServiceDetailInfo> arrs = base.getObjects();
			// Rows are appended to those already held; the list is never cleared here.
			if (arrs.size() > 0) {
				infos.addAll(arrs);
			}
			if (adapter == null) {
				adapter = new MSignDoctorListAdapter(mContext, infos, lv);
				lv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			break;
		case TaskConstant.M_SAVE_SERVICE_DETAIL:
			MResult<MotherBuyServiceInfo> base1 = (MResult<MotherBuyServiceInfo>) result;
			// Statuses other than failed and success are ignored. On success, get(0) needs at
			// least one object in the reply, or it throws.
			switch (base1.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, base1.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				packdetail_id = base1.getObjects().get(0).getPackdetail_id();
				startSiLiao(packdetail_id);
				break;
			}
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		// Only the list task swaps the progress bar for the refresh layout.
		switch (TaskID) {
		case TaskConstant.M_GET_SERVICE_LIST:
			progress.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
}
