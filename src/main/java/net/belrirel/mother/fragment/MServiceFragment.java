/*
 * Shows a mother's doctor services in a pull-to-refresh list that pages by the last item's id,
 * with a dropdown under the title for changing the filter. Every list fetch goes through
 * getServiceList, which builds the request from the filter fields and hands a network task to the
 * base fragment. The callbacks below then act on the task id. The task description, "刷新" (refresh)
 * or "加载" (load more), decides whether results replace serviceList or extend it. The adapter
 * shares serviceList, and its pos field picks the item that status and save results act on.
 */
package net.belrirel.mother.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.ChatSiliaoActivity;
import net.belrirel.R;
import net.belrirel.adapter.MotherAllServiceListAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.MotherServiceDetailInfo;
import net.belrirel.mother.model.entity.MotherBuyServiceInfo;
import net.belrirel.util.XListViewUtil;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MServiceFragment extends MBaseFragment {

	private Activity activity;
	private Dialog mDialog;
	private CheckBox title;
	private RefreshLoadmoreLayout rllayout;
	private ListView listView;
	public MotherAllServiceListAdapter adapter;
	/**
	 * The adapter is built over this same list instance, so the list is changed in place with
	 * clear and addAll and never reassigned, which keeps the adapter showing current data.
	 */
	public ArrayList<MotherServiceDetailInfo> serviceList = new ArrayList<MotherServiceDetailInfo>();
	/**
	 * Set to 0 when the dropdown is first built and raised on each later title tap; a finished
	 * list fetch closes the dropdown only when it is nonzero, so the fetch started while building
	 * the dialog does not close it at once.
	 */
	private int flag;
	private ProgressBar progressBar;

	private ArrayList<HashMap<String, String>> nameMaps;

	// 条件变量
	private String keytype = "2";
	private String keyid = "1";
	/**
	 * Paging cursor sent as index_id: "0" starts from the first page, otherwise it holds the id of
	 * the last loaded item.
	 */
	private String index_id = "0";
	/**
	 * The first radio button flips this between "1" and "2" each time it is checked.
	 */
	private String index_type = "1";
	private String dept = "儿科";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		setContentView(R.layout.m_fragment_service);
		super.onCreate(savedInstanceState);
		// The first fetch uses the default filters as a refresh, so its result replaces the list.
		getServiceList(keytype, keyid, index_id, index_type, "刷新");
	}

	@Override
	protected void findView() {
		title = (CheckBox) rootView.findViewById(R.id.text_title);
		rllayout = (RefreshLoadmoreLayout) rootView
				.findViewById(R.id.refreshLoadmoreLayout);
		listView = (ListView) rllayout.findViewById(R.id.listview);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() {
		title.setText("我的医生服务");
		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();

			}
		});

		rllayout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// A refresh resets the cursor so the first page is fetched again.
				index_id = "0";
				getServiceList(keytype, keyid, index_id, index_type, "刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Load more sends the last loaded item's id as the cursor, so the server continues
				// from there.
				index_id = serviceList.get(serviceList.size() - 1).getId();
				getServiceList(keytype, keyid, index_id, index_type, "加载");
			}
		});
	}

	// 下拉框：首次创建并显示，之后切换显示状态
	private void showDialog() {

		// The first tap builds, shows and wires the dialog; later taps only toggle whether it is
		// showing.
		if (mDialog==null){
			
			flag=0;
			
			mDialog = new Dialog(activity, R.style.dialog);

			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(true);
			Window dialogWindow = mDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			Bitmap mBitmap = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.title)).getBitmap();

			// 定义弹窗位置
			lp.alpha = 1.0f;
			// Offsets the top-gravity window by the title drawable's height less 10 pixels; for
			// example, a height of 88 gives y = 78, placing the dropdown just below the title bar.
			lp.y = mBitmap.getHeight() - 10;

			dialogWindow.setAttributes(lp);
			mDialog.setContentView(R.layout.e_dialog_conent);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Unchecks the title toggle on any cancel, including a tap outside, so its
					// checked state matches the dialog.
					title.setChecked(false);
				}
			});
			mDialog.show();
			setDialog();
		}else {
			
			flag++;
			
			if (mDialog.isShowing()) {
				mDialog.cancel();
			} else {
				mDialog.show();
			}
		}

	}

	// 选择科室的弹窗
	private void selectDept() {

		// Items 0 to 4 set the department on the adapter and open its dialog; any other index
		// keeps the current department and only closes the picker.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.m_select_dept);
		builder.setItems(R.array.m_select_dept,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							dept = "儿科";
							adapter.doctordept = dept;
							adapter.newDialog();
							break;
						case 1:
							dept = "产科";
							adapter.doctordept = dept;
							adapter.newDialog();
							break;
						case 2:
							dept = "妇科";
							adapter.doctordept = dept;
							adapter.newDialog();
							break;
						case 3:
							dept = "保健科";
							adapter.doctordept = dept;
							adapter.newDialog();
							break;
						case 4:
							dept = "不孕不育科";
							adapter.doctordept = dept;
							adapter.newDialog();
							break;
						default:
							adapter.doctordept = dept;
							dialog.cancel();
							break;
						}
					}
				});

		builder.show();

	}

	/**
	 * Wires the radio filters, starts a default refresh and fills the name list from serviceList.
	 * It runs once, when the dialog is first created.
	 */
	private void setDialog() {
		final RadioGroup group = (RadioGroup) mDialog
				.findViewById(R.id.radiogroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int id) {

				switch (id) {
				case R.id.radiobutton_0:
					keytype = "2";
					keyid = "1";
					index_id = "0";
					// Checking the first button again flips the sort between "1" and "2" before
					// refetching; any other value is left as it is.
					if (index_type.equals("1")) {
						index_type = "2";
					} else if (index_type.equals("2")) {
						index_type = "1";
					}
					getServiceList(keytype, keyid, index_id, index_type, "刷新");

					break;

				case R.id.radiobutton_1:
					keytype = "4";
					keyid = "1";
					index_id = "0";
					index_type = "1";

					getServiceList(keytype, keyid, index_id, index_type, "刷新");

					break;

				default:
					break;
				}
			}
		});

		ListView listView = (ListView) mDialog.findViewById(R.id.e_listview1);

		index_id = "0";
		index_type = "1";
		// The name list below is built from whatever serviceList holds when this line runs.
		getServiceList("2", "1", index_id, index_type,"刷新");

		nameMaps = new ArrayList<HashMap<String, String>>();

		if (serviceList != null) {
			for (MotherServiceDetailInfo mBaseDetailInfo : serviceList) {
				// The third comma-separated field of client_infor is taken as the name; "12,a,Li"
				// gives "Li".
				String name = mBaseDetailInfo.getClient_infor().split(",")[2];
				HashMap<String, String> map = new HashMap<String, String>();

				map.put("name", name);

				// HashMap equality compares contents, so a name that repeats across services
				// appears only once.
				if (!nameMaps.contains(map)) {
					nameMaps.add(map);
				}
			}
		}

		SimpleAdapter mAdapter = new SimpleAdapter(activity, nameMaps,
				R.layout.e_dialog_item1, new String[] { "name" },
				new int[] { R.id.e_textview });

		listView.setAdapter(mAdapter);

		new XListViewUtil().setListViewHeightBasedOnChilderen(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long rowId) {
				group.clearCheck();
				mDialog.cancel();
				group.clearCheck();
				keytype = "2";
				// Picking a name filters by that name instead of the default keyid "1".
				keyid = nameMaps.get(pos).get("name");
				index_id = "0";
				index_type = "1";

				getServiceList(keytype, keyid, index_id, index_type, "刷新");

			}
		});
	}

	/**
	 * stag becomes the task description, which the callbacks use to tell a refresh from a load
	 * more. The token and mother id come from the cached user.
	 */
	private void getServiceList(String keytype, String keyid,
			String index_id, String index_type, String stag) {

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("token", SysCache.getUser().getToken());
		params.put("mother_id", SysCache.getUser().getId());
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		params.put("index_id", index_id);
		params.put("index_type", index_type);

		RequestInformation requestInformation = RequestInformation.M_GET_SERVICE_LIST;

		getDataFromServer(new XtomNetTask(requestInformation.getTaskID(),
				requestInformation.getUrlPath(), params, stag) {

			@Override
			public Object parse(JSONObject json) throws DataParseException {

				// Each item in the response is turned into a MotherServiceDetailInfo by the nested
				// parse.
				return new MResult<MotherServiceDetailInfo>(json) {

					@Override
					public MotherServiceDetailInfo parse(JSONObject json)
							throws DataParseException {
						return new MotherServiceDetailInfo(json);
					}
				};
			}
		});
	}

	/**
	 * client_infor needs at least nine comma-separated fields: field 0 is the client id, field 2
	 * the nickname and field 8 the mobile. With fewer fields, no chat is started.
	 */
	private void startSiLiao(String packdetail_id,String client_infor,String avatar) {

		Intent it = new Intent(activity, ChatSiliaoActivity.class);

		String[] infors = client_infor.split(",");
		if (infors == null || infors.length < 9) {
			return;
		}
		it.putExtra("client_id", infors[0]);
		it.putExtra("avatar", avatar);
		it.putExtra("nickname", infors[2]);
		it.putExtra("mobile", infors[8]);
		it.putExtra("packdetail_id", packdetail_id);
		startActivity(it);
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		// Only the status and save tasks get the blocking progress dialog; list fetches use the
		// inline progress bar instead.
		switch (netTask.getId()) {

		case TaskConstant.GET_SERVICE_STATUS:
		case TaskConstant.M_SAVE_SERVICE_DETAIL:

			XtomProcessDialog.show(activity, null);
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.GET_SERVICE_STATUS:
		case TaskConstant.M_SAVE_SERVICE_DETAIL:

			XtomProcessDialog.cancel();
			break;
		case TaskConstant.M_GET_SERVICE_LIST:
			// The first list response of any kind, success or failure, swaps the progress bar for
			// the list.
			progressBar.setVisibility(View.GONE);
			rllayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,
			BaseResult baseResult) {
		switch (netTask.getId()) {
		case TaskConstant.GET_SERVICE_STATUS:

			// The first client_infor field of the item at adapter.pos decides the step: "1" opens
			// the department picker, any other value goes straight to the adapter's dialog.
			String id = serviceList.get(adapter.pos).getClient_infor()
					.split(",")[0];

			if ("1".equals(id)) {
				selectDept();
			} else {
				adapter.newDialog();
			}
			break;

		case TaskConstant.M_GET_SERVICE_LIST:

			MResult<MotherServiceDetailInfo> mServiceResult = (MResult) baseResult;
			ArrayList<MotherServiceDetailInfo> moreServiceList = mServiceResult
					.getObjects();

			if ("刷新".equals(netTask.getDescription())) {
				rllayout.refreshSuccess();
				serviceList.clear();

				serviceList.addAll(moreServiceList);

				// A full page allows load more; with a page size of 10, ten items enable it and
				// seven disable it.
				if (moreServiceList.size() >= SysCache.getSysInfo()
						.getSys_pagesize()) {
					rllayout.setLoadmoreable(true);
				} else {
					rllayout.setLoadmoreable(false);
				}
			}

			if ("加载".equals(netTask.getDescription())) {
				rllayout.loadmoreSuccess();
				// An empty load-more page turns off further loading and shows an end-of-list
				// toast.
				if (moreServiceList.size() > 0) {
					serviceList.addAll(moreServiceList);
				} else {
					rllayout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(activity, "已经到最后啦");
				}
			}

			// The adapter is created on the first result over the shared list; after that it is
			// only notified of changes.
			if (adapter == null) {
				adapter = new MotherAllServiceListAdapter(this, serviceList,
						true, "0");
				adapter.setEmptyString("抱歉 没有\n没有符合条件的服务");
				listView.setAdapter(adapter);
			} else {
				adapter.setEmptyString("抱歉 没有\n没有符合条件的服务");
				adapter.notifyDataSetChanged();
			}

			// Closes the dropdown after a filter change once flag shows the title has been tapped
			// again.
			if (mDialog != null && flag != 0) {
				mDialog.cancel();
			}

			break;

		case TaskConstant.M_SAVE_SERVICE_DETAIL:

			MResult<MotherBuyServiceInfo> BuyResult = (MResult) baseResult;

			// Uses the packdetail_id of the first returned object; the chat opens only when the
			// selected item's packtype is not "1".
			String packdetail_id = BuyResult.getObjects().get(0)
					.getPackdetail_id();
			String client_infor = serviceList.get(adapter.pos)
					.getClient_infor();
			String avatar = serviceList.get(adapter.pos).getAvatar();
			if(!"1".equals(serviceList.get(adapter.pos).getPacktype())){
				startSiLiao(packdetail_id, client_infor,avatar);
			}
			

			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask,
			BaseResult baseResult) {
		switch (netTask.getId()) {
		case TaskConstant.GET_SERVICE_STATUS:

			// Error code 204 gets a fixed doctor-offline message; any other error shows the
			// server's message.
			if (baseResult.getError_code() == 204) {
				XtomToastUtil.showShortToast(activity,
						"医生目前不在线，请稍后再拨打电话");
			} else {
				XtomToastUtil.showShortToast(activity, baseResult.getMsg());
			}
			break;
		case TaskConstant.M_GET_SERVICE_LIST:
			// Only a failed refresh falls back to the failure empty text; a failed load more just
			// ends the loading state.
			if ("刷新".equals(netTask.getDescription())) {
				rllayout.refreshFailed();
				failed();
			}
			if ("加载".equals(netTask.getDescription())) {
				rllayout.loadmoreFailed();
			}
			break;

		case TaskConstant.M_SAVE_SERVICE_DETAIL:

			XtomToastUtil.showShortToast(activity, baseResult.getMsg());

			break;

		default:
			break;
		}
	}

	@Override
	protected void noNetWork(XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.M_GET_SERVICE_LIST:
			if ("刷新".equals(netTask.getDescription())) {
				rllayout.refreshFailed();
				failed();
			}
			if ("加载".equals(netTask.getDescription())) {
				rllayout.loadmoreFailed();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int tag, XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.M_GET_SERVICE_LIST:

			if ("刷新".equals(netTask.getDescription())) {
				rllayout.refreshFailed();
				failed();
			}
			// This runs for every failed list task, whatever its description.
			rllayout.refreshFailed();

			if ("加载".equals(netTask.getDescription())) {
				rllayout.loadmoreFailed();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sets the failure empty text only when no adapter exists yet; an existing adapter keeps its
	 * current text and items.
	 */
	private void failed() {
		if (adapter == null) {
			adapter = new MotherAllServiceListAdapter(this, serviceList, true,
					"0");
			adapter.setEmptyString("获取数据失败啦");
			listView.setAdapter(adapter);
		}
	}
}
