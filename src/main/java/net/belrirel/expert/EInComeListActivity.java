/*
 * Shows a paged list of income records from the service list request, with pull-to-refresh,
 * load-more and a filter dialog opened from the title. The current query lives in the keytype,
 * keyid, index_id, index_type, index_name and index_value fields; each action resets them and
 * calls getInfo, which tags the request REFRESH or LOADMORE. The success callback reads that tag
 * to replace or extend serviceList, then binds or notifies the adapter. flag decides whether a
 * successful load closes the dialog.
 */
package net.belrirel.expert;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.adapter.EIncomeListAdapter;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.MotherServiceDetailInfo;
import net.belrirel.util.XListViewUtil;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class EInComeListActivity extends BaseActivity {
	// 按钮
	private Button left;
	private Button right;
	private CheckBox title;
	//list
	private ListView mListView;
	//列表数据
	private ArrayList<MotherServiceDetailInfo> serviceList = new ArrayList<MotherServiceDetailInfo>();
	/**
	 * Carried as the task description through getInfo and read back in the callbacks to tell a
	 * full reload from an appended page.
	 */
	private static final String REFRESH = "refresh";
	private static final String LOADMORE = "loadmore";
	private EIncomeListAdapter adapter;
	private RefreshLoadmoreLayout layout;
	//访问数据：progressBar
	private ProgressBar progressBar ;
	//Dialog
	private Dialog mDialog;
	/**
	 * Distinct client names shown in the dialog list; a clicked position indexes this list to get
	 * the new keyid.
	 */
	private ArrayList<HashMap<String, String>> nameMaps;
	
	//访问数据属性
	private String keytype = "2";
	private String keyid = "1";
	private String index_id;
	private String index_type = "1";
	private String index_name;
	private String index_value;
	
	/**
	 * Set to 1 while the dialog's own first load is pending and to 0 once the user picks a filter;
	 * only when it is not 1 does a successful load cancel the dialog.
	 */
	private int flag = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//注册布局
		setContentView(R.layout.e_activity_income);
		super.onCreate(savedInstanceState);
		// First load uses the default query: keytype 2, keyid 1, index_id 0 to start from the top,
		// index_type 1, and no name or value filter.
		getInfo("2", "1", "0", "1", null, null, REFRESH);
	}
	
	/**
	 * Builds the parameters from the user token and the query values; description rides on the
	 * XtomNetTask and returns in the callbacks, and each item of the response is parsed into a
	 * MotherServiceDetailInfo inside an MResult.
	 */
	private void getInfo(String keytype,String keyid,String index_id,String index_type,String index_name,String index_value,String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token",getUser_2().getToken());
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		params.put("index_id", index_id);
		params.put("index_type", index_type);
		// The name and value filters are optional and are sent only when isNull reports them
		// present.
		if (!isNull(index_name)) {
			params.put("index_name", index_name);
		}
		if (!isNull(index_value)) {
			params.put("index_value", index_value);
		}
		
		RequestInformation information = RequestInformation.E_GET_SERVICE_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(),information.getUrlPath(),params,description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<MotherServiceDetailInfo>(jsonObject) {
					@Override
					public MotherServiceDetailInfo parse(JSONObject jsonObject) throws DataParseException {
						return new MotherServiceDetailInfo(jsonObject);
					}
				};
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
		//找id
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (CheckBox) findViewById(R.id.text_title);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		//标题
		left.setText("账户");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		right.setVisibility(View.INVISIBLE);
		
		title.setText(R.string.e_account_shouru);
		title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Pull-to-refresh drops any filter chosen in the dialog and reloads the default
				// query.
				index_id = "0";
				keytype = "2";
				keyid = "1";
				index_type = "1";
				index_name = null;
				index_value = null;
				getInfo(keytype, keyid, index_id, "1", null, null, REFRESH);
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Cursor paging: the id of the last loaded record is sent as index_id with the
				// rest of the query unchanged, so serviceList must hold at least one record here.
				index_id = serviceList.get(serviceList.size()-1).getId();
				getInfo(keytype, keyid, index_id, index_type, index_name, index_value, LOADMORE);
			}
		});
	}

	private void showDialog() {
		// The dialog is built once and reused; later calls only toggle whether it shows.
		if (mDialog == null) {
			// Marks the dialog's own initial fetch so that its success does not close the dialog
			// just opened.
			flag = 1;
			
			mDialog = new Dialog(mContext, R.style.dialog);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(true);
			Window dialogWindow = mDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			//别忘了设置gravity，否则dio会在中间
			dialogWindow.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL);
			//取出标题尺寸
			Bitmap mBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.title)).getBitmap();
			//设置dialog的透明度
			lp.alpha = 1f;
			//设置dialog的y值
			lp.y = mBitmap.getHeight()-10;
			//把属性添加到windows里面
			dialogWindow.setAttributes(lp);
			mDialog.setContentView(R.layout.e_dialog_conent);
			
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					title.setChecked(false);
				}
			});
			setDialog();
		}
		// Tapping the title while the dialog is open cancels it, which fires the cancel listener
		// and unchecks the title.
		if (mDialog.isShowing()) {
			mDialog.cancel();
		} else {
			mDialog.show();
		}
	}

	/**
	 * Wires the radio group and the client-name list inside the dialog; it runs once, when
	 * showDialog first builds the dialog.
	 */
	private void setDialog() {
		RadioGroup group = (RadioGroup) mDialog.findViewById(R.id.radiogroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radiobutton_0:
					index_id = "0";
					keytype = "2";
					keyid = "1";
					// Each pick of this option flips index_type between "1" and "2", so picking it
					// again alternates the value sent.
					if (index_type.equals("1")) {
						index_type = "2";
					} else if (index_type.equals("2")) {
						index_type = "1";
					}
					flag = 0;
					index_name = null;
					index_value = null;
					getInfo(keytype, keyid, index_id, index_type, index_name, index_value, REFRESH);
					break;
				case R.id.radiobutton_1:
					index_id = "0";
					// The second option switches keytype to "4" and resets the other query values.
					keytype = "4";
					keyid = "1";
					index_type = "1";
					index_name = null;
					index_value = null;
					flag = 0;
					getInfo(keytype, keyid, index_id, index_type, index_name, index_value, REFRESH);
					break;
				default:
					break;
				}
			}
		});
		
		ListView listView = (ListView) mDialog.findViewById(R.id.e_listview1);
		keytype = "2";
		keyid = "1";
		index_id = "0";
		index_type = "1";
		index_name= null;
		index_value = null;
		// Reloads the default query when the dialog is built; flag is still 1, so this success
		// leaves the dialog open.
		getInfo(keytype, keyid, index_id, index_type, index_name, index_value, REFRESH);
		
		// Names come from the third comma-separated field of each record's client info; HashMap
		// equality drops repeats, so two records for the same name give one row.
		nameMaps = new ArrayList<HashMap<String,String>>();
		if (serviceList != null) {
			for (MotherServiceDetailInfo info : serviceList) {
				String name = info.getClient_infor().split(",")[2];
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", name);
				if (!nameMaps.contains(map)) {
					nameMaps.add(map);
				}
			}
		}
		
		SimpleAdapter mAdapter = new SimpleAdapter(mContext, 
				nameMaps, R.layout.e_dialog_item1, 
				new String[]{"name"}, 
				new int[]{R.id.e_textview});
		listView.setAdapter(mAdapter);
		// Sizes the list's height from its children.
		new XListViewUtil().setListViewHeightBasedOnChilderen(listView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//解决group
				group.clearCheck();
				flag = 0;
				keytype = "2";
				// The clicked client name becomes keyid under keytype 2, with paging restarted
				// from index 0.
				keyid = nameMaps.get(position).get("name");
				index_id = "0";
				index_type = "1";
				index_name = null;
				index_value = null;
				getInfo(keytype, keyid, index_id, index_type, index_name, index_value, REFRESH);
			}
		});
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.E_GET_SERVICE_LIST:
			// Once a service-list task returns, the spinner is hidden and the list layout shown.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,BaseResult baseResult) {
		MResult<MotherServiceDetailInfo> result = null;
		ArrayList<MotherServiceDetailInfo> infors = null;
		switch (taskID) {
		case TaskConstant.E_GET_SERVICE_LIST:
			result = (MResult<MotherServiceDetailInfo>) baseResult;
			infors = result.getObjects();
			// A refresh replaces the list, and load-more is enabled only when the result reaches
			// the system page size: with a page size of 10, ten records allow more pages and seven
			// do not.
			if (REFRESH.equals(netTask.getDescription())) {
				
				layout.refreshSuccess();
				serviceList.clear();
				serviceList.addAll(infors);
				if (serviceList.size() >= SysCache.getSysInfo().getSys_pagesize()) {
					layout.setLoadmoreable(true);
				} else {
					layout.setLoadmoreable(false);
				}
				
			}
			if (LOADMORE.equals(netTask.getDescription())) {
				
				layout.loadmoreSuccess();
				// An empty page ends paging and shows a toast instead of appending.
				if (infors.size() > 0) {
					serviceList.addAll(infors);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦!");
				}
				adapter.notifyDataSetChanged();
			}
			
			// The adapter is created on the first response over the same serviceList; later
			// responses only notify it.
			if (adapter == null) {
				adapter = new EIncomeListAdapter(mContext, serviceList, mListView,getUser_2().getToken());
				adapter.setEmptyString("抱歉 \n目前没有收入记录");
				mListView.setAdapter(adapter);
			//直接刷新
			} else {
				adapter.setEmptyString("抱歉 \n目前没有收入记录");
				adapter.notifyDataSetChanged();
			}
			// Closes the dialog after a user-chosen filter loads; this is skipped while flag is 1.
			if (flag != 1) {
				if (mDialog != null) {
					mDialog.cancel();
				}
			}
			break;
		default:
			break;
		}
		super.callBackForServerSuccess(taskID, netTask, baseResult);
	}
	
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult baseResult) {
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult baseResult) {
	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		// On failure the description decides which of the layout's refresh or load-more spinners
		// is stopped.
		switch (netTask.getId()) {
		case TaskConstant.E_GET_SERVICE_LIST:
			if (LOADMORE.equals(netTask.getDescription())) {
				layout.loadmoreFailed();
			} else {
				layout.refreshFailed();
			}
			failed();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void noNetWork(XtomNetTask task) {
		switch (task.getId()) {
		case TaskConstant.E_GET_SERVICE_LIST:
			if (LOADMORE.equals(task.getDescription())) {
				layout.loadmoreFailed();
			} else {
				layout.refreshFailed();
			}
			failed();
		default:
			break;
		}
	}
	
	/**
	 * Installs an adapter showing the failure text only when no adapter exists yet, so a list
	 * already on screen keeps its data.
	 */
	private void failed() {
		if (adapter == null) {
			adapter = new EIncomeListAdapter(mContext, serviceList, mListView,getUser_2().getToken());
			adapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(adapter);
		}
	}
}
