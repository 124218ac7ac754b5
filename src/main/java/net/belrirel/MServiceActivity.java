/*
 * Shows the signed-in mother's purchased services as a paged list with pull-to-refresh, load-more
 * and a drop-down under the title that changes which services are listed. Every list request goes
 * through getServiceInfor, which tags the task REFRESH or LOADMORE; callBackForServerSuccess reads
 * that tag to replace or extend serviceList, which the adapter shares and redraws. The fields
 * keytype, keyid, index_id and index_type hold the current query: the dialog handlers and the
 * refresh listeners overwrite them and then send them again. Other callbacks handle a status check
 * that leads to the department picker, and a saved service detail whose id is handed back to the
 * adapter.
 */
package net.belrirel;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.MotherAllServiceListAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.MotherServiceDetailInfo;
import net.belrirel.mother.MDoctorActivity;
import net.belrirel.mother.model.entity.MotherBuyServiceInfo;
import net.belrirel.util.XListViewUtil;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MServiceActivity extends BaseActivity {

	private RadioGroup group;
	private Dialog mDialog;
	/**
	 * Current query. keytype, index_id and index_type start at the values onCreate sends, so a
	 * pull-to-refresh before any dialog choice repeats the first request apart from keyid.
	 */
	private String keytype="2";
	private String keyid;
	/**
	 * Paging cursor: "0" asks for the first page; load-more puts the id of the last loaded service
	 * here.
	 */
	private String index_id="0";
	private String index_type="1";
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private Button left,right;
	/**
	 * Sent as the net task's description and compared in callBackForServerSuccess to decide
	 * between replacing and appending rows.
	 */
	private final static String REFRESH = "refresh";
	private final static String LOADMORE = "loadmore";
	private CheckBox mtitle;
	private ListView mListView;
	private MotherAllServiceListAdapter adapter;
	/**
	 * Distinct client names shown in the title dialog; a click position in that dialog's list
	 * indexes straight into it.
	 */
	private ArrayList<HashMap<String, String>> nameList ;
	/**
	 * Last department chosen in selectDept, copied into the adapter's doctordept field.
	 */
	private String dept="儿科";
	private String client_id;
	/**
	 * True when the intent's client_id equals the signed-in user's id; it gates opening service
	 * details and is passed to the adapter.
	 */
	private boolean isSelf;
	/**
	 * The adapter holds this same instance, so it is cleared and refilled in place rather than
	 * reassigned, and notifyDataSetChanged is enough to redraw.
	 */
	private ArrayList<MotherServiceDetailInfo> serviceList = new ArrayList<MotherServiceDetailInfo>();
	private int flag; //弹窗创建后点击标题的次数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_buyrecords);
		super.onCreate(savedInstanceState);
		// First page with the default filter: keytype "2", keyid "1", cursor "0", index_type "1".
		getServiceInfor("2", "1", "0", "1", REFRESH);
		Tag = MServiceActivity.class.getSimpleName();
	}
	
	/**
	 * Reports a look flag for the current keyid with keytype "1"; the reply is parsed only as a
	 * plain BaseResult.
	 */
	private void saveflag(){
		
		HashMap<String, String> params= new HashMap<String, String>();
		params.put("token", getUser_2().getId());
		params.put("keytype", "1");
		params.put("keyid", keyid);
		
		RequestInformation information = RequestInformation.SAVE_LOOKFLAG;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
		
	}
	
	/**
	 * 获取服务列表
	 * index_id:下拉刷新时为0,加载更多时为当前列表末尾的ID
	 * description:区分下拉刷新和加载更多
	 */
	private void getServiceInfor(String keytype,String keyid,String index_id,String index_type , String description){
	
		HashMap<String, String> params= new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("mother_id", getUser_2().getId());
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		params.put("index_id", index_id);
		params.put("index_type", index_type);
		
		RequestInformation information = RequestInformation.M_GET_SERVICE_LIST;
		// The description rides along with the task so the success callback knows whether this was
		// a refresh or a load-more; each list item is parsed into a MotherServiceDetailInfo.
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params,description) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<MotherServiceDetailInfo>(jsonObject){

					@Override
					public MotherServiceDetailInfo parse(
							JSONObject jsonObject) throws DataParseException {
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
		mtitle = (CheckBox) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.e_listview);
	}

	@Override
	protected void getExras() {
		client_id = mIntent.getStringExtra("client_id");
		isSelf = client_id.equals(getUser_2().getId());
		
		// keyid falls back to "1" when the intent carries none.
		keyid = mIntent.getStringExtra("keyid")==null?"1":(mIntent.getStringExtra("keyid"));
	}

	@Override
	protected void setListener() {
	
		mtitle.setText(R.string.myservice);
		mtitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		
		left.setText(R.string.back);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		right.setText("查找");
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getApplicationContext(),MDoctorActivity.class);
				startActivity(it);
			}
		});
		
		/*
		 * 点击服务条目,进入服务详情界面
		 * 判断是否为本人方法
		 */
		if(serviceList.size()>0){
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(isSelf){
						Intent intent = new Intent(mContext, net.belrirel.expert.EMotherServiceInfoActivity.class);
						intent.putExtra("packshow_id", serviceList.get(position).getId());
						// client_infor is comma-separated: the first field is sent as client_id,
						// while setDialog takes the third field as a display name.
						intent.putExtra("client_id", serviceList.get(position).getClient_infor().split(",")[0]);//去掉很多信息
						intent.putExtra("mother_id",SysCache.getUser().getId());
						mContext.startActivity(intent);
					}
				}
			});
		}
		
		/*
		 * 分页下拉刷新的一些操作
		 */
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// A refresh always restarts from the first page by resetting the cursor.
				index_id = "0";
				getServiceInfor(keytype, keyid, index_id, index_type , REFRESH);
				
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Load-more uses the last row's id as the cursor, e.g. a last row with id "57"
				// sends index_id "57" with the unchanged filter; this reads from serviceList, so
				// it needs at least one row.
				index_id = serviceList.get(serviceList.size()-1).getId();//加载末尾ID
				getServiceInfor(keytype, keyid, index_id, index_type , LOADMORE);
			}
		});
		
		// Sends the look flag whenever a keyid is set.
		if(keyid!=null){
			saveflag();
		}
	}
   
	private void selectDept(){
		AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
		ab.setTitle(R.string.m_select_dept);
		
		// Items come from the m_select_dept array; positions 0 to 4 map to the five departments
		// below.
		ab.setItems(R.array.m_select_dept, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing a department stores it and opens the adapter's dialog; the adapter sends
				// it with the use. Any index beyond the five known ones closes the picker.
				switch (which) {
				case 0:
					dept = "儿科";
					adapter.newDialog();
					break;
				case 1:
					dept = "产科";
					adapter.newDialog();
					break;
				case 2:
					dept = "妇科";
					adapter.newDialog();
					break;
				case 3:
					dept = "保健科";
					adapter.newDialog();
					break;
				case 4:
					dept = "不孕不育科";
					adapter.newDialog();
					break;

				default:
					adapter.doctordept = dept;
					dialog.cancel();
					break;
				}
				adapter.doctordept = dept;
			}
		});
		
		ab.show();
		
	}
	
	private void showDialog() {

		// The dialog is built once, on the first tap; flag restarts at zero then.
		if (mDialog == null) {
			flag = 0;
			mDialog = new Dialog(mContext, R.style.dialog);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(true);
			Window dialogWindow = mDialog.getWindow();
			final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			Bitmap mBitmap = ((BitmapDrawable) (getResources()
					.getDrawable(R.drawable.title))).getBitmap();
			lp.alpha = 1f;
			// Places the dialog just below the title bar: with a 96 px title image, y is 86,
			// overlapping the bar by 10 px.
			lp.y = mBitmap.getHeight() - 10;
			dialogWindow.setAttributes(lp);

			mDialog.setContentView(R.layout.m_dialog_conent);
			// Keeps the title CheckBox unchecked whenever the dialog closes by cancel, whether by
			// back, an outside touch or code.
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mtitle.setChecked(false);

				}
			});
			mDialog.show();
			// Runs after setContentView, so the radio group and name list can be found inside the
			// dialog.
			setDialog();
		} else {
			// Counts later taps on the title; a nonzero flag lets a successful list load close the
			// dialog.
			flag++;
			if (mDialog.isShowing()) {
				mDialog.cancel();
			} else {
				mDialog.show();
			}
		}
	}
	
	private void setDialog() {

		group = (RadioGroup) mDialog.findViewById(R.id.radiogroup);

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any radio change closes the dialog first, including the -1 sent by clearCheck.
				mDialog.cancel();
				switch (checkedId) {
				case R.id.radiobutton_0:
					keytype = "2";
					keyid = "1";
					index_id = "0";
					// Each pick of the first button flips the sort between "1" and "2", e.g. from
					// the default "1" the first pick requests "2" and the next goes back to "1".
					if(index_type.equals("1")){
						index_type = "2";//切换index_type
					}else if(index_type.equals("2")){
						index_type = "1";//切换index_type
					}
					getServiceInfor(keytype, keyid, index_id, index_type , REFRESH);
					break;
				case R.id.radiobutton_1:
					// The second button lists keytype "4" and always uses index_type "1".
					keytype = "4";
					keyid = "1";
					index_id = "0";
					index_type = "1";
					getServiceInfor(keytype, keyid, index_id, index_type , REFRESH);
					break;
				default:
					break;
				}
			}
		});

		//根据孕妇来显示
		ListView listView = (ListView) mDialog.findViewById(R.id.e_listview1);

		// Setting up the dialog resets the query to the defaults and reloads the first page.
		keytype = "2";
		keyid = "1";
		index_id = "0";
		index_type = "1";
		getServiceInfor(keytype, keyid, index_id, index_type , REFRESH);

		// Names come from the third comma field of each client_infor in whatever serviceList holds
		// at this point; maps with equal "name" entries are equal, so contains() drops duplicates.
		nameList = new ArrayList<HashMap<String, String>>();
		if(serviceList!=null){
			for(MotherServiceDetailInfo info : serviceList){
				String name = (info.getClient_infor().split(","))[2];
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", name);
				if(!nameList.contains(map)){
					nameList.add(map);
				}
			}
		}

		SimpleAdapter mAdapter = new SimpleAdapter(mContext, nameList,
				R.layout.e_dialog_item1,
				new String[] { "name" },
				new int[] { R.id.e_textview });

		listView.setAdapter(mAdapter);
		XListViewUtil util = new XListViewUtil();
		// Sizes the list to the height of its rows so it shows them all inside the dialog.
		util.setListViewHeightBasedOnChilderen(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mDialog.cancel();
				// clearCheck calls the radio listener with -1, which only closes the dialog and
				// falls to the default branch, so no second request is sent.
				group.clearCheck();//要清楚按钮的选中状态
				keytype = "2";
				// Filters by the chosen client name, sent as keyid with keytype "2".
				keyid = nameList.get(position).get("name");
				index_id = "0";
				index_type = "1";

				getServiceInfor(keytype, keyid, index_id, index_type , REFRESH);
			}
		});


	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult result) {
		switch (taskID) {
		case TaskConstant.M_GET_SERVICE_LIST:
			MResult<MotherServiceDetailInfo> baseResult = (MResult<MotherServiceDetailInfo>) result;
			ArrayList<MotherServiceDetailInfo> infors = baseResult.getObjects();
			/*
			 * 下拉刷新规则
			 */
			if(REFRESH.equals(netTask.getDescription())){
				layout.refreshSuccess();
				serviceList.clear();
				serviceList.addAll(infors);
				
				// With a page size of 10, a refresh returning 10 rows enables load-more and one
				// returning 7 disables it.
				if(serviceList.size()>=SysCache.getSysInfo().getSys_pagesize()){
					layout.setLoadmoreable(true);
				}else{
					layout.setLoadmoreable(false);
				}
			}
			/*
			 * 上拉加载规则
			 */
			if(LOADMORE.equals(netTask.getDescription())){
				layout.loadmoreSuccess();
				// An empty load-more page means the end: load-more turns off and a toast says so.
				if(infors.size()>0){
					serviceList.addAll(infors);
				}else{
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// The adapter is created on the first list response, in mode "1"; later responses only
			// redraw it.
			if(adapter==null){
				 adapter = new MotherAllServiceListAdapter(mContext, serviceList, isSelf, "1");
				 adapter.setEmptyString("抱歉  目前\n您还没有购买服务");
				 mListView.setAdapter(adapter);
			}else{
				adapter.setEmptyString("抱歉  目前\n您还没有购买服务");
				adapter.notifyDataSetChanged();
			}
			break;
		}
		super.callBackForServerSuccess(taskID, netTask, result);
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.M_SAVE_SERVICE_DETAIL:
			// Shows a blocking progress dialog while a service detail is saved; callAfterDataBack
			// closes it.
			XtomProcessDialog.show(mContext, null);
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.M_GET_SERVICE_LIST:
			// After a list request returns, the spinner is hidden and the list layout shown.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		case TaskConstant.M_SAVE_SERVICE_DETAIL:
			XtomProcessDialog.cancel();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		switch (taskID) {
		case TaskConstant.GET_SERVICE_STATUS:
			BaseResult base = (BaseResult) result;
			
			switch (base.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				// Error code 204 gets a fixed "doctor offline" toast; other failures show the
				// server's message.
				if(base.getError_code()==204)
					XtomToastUtil.showShortToast(mContext, "医生目前不在线，请稍后再拨打电话");
				else
					XtomToastUtil.showShortToast(mContext, base.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				// A successful status check opens the department picker.
				selectDept();
				break;
			}
			
			break;
		case TaskConstant.M_GET_SERVICE_LIST:
			MResult<MotherServiceDetailInfo> baseResult = (MResult<MotherServiceDetailInfo>) result;
			switch (baseResult.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				if(mDialog!=null){
					// Closes the dialog only if the title has been tapped again since the dialog
					// was built.
					if(flag!=0){
						mDialog.cancel();
					}
				}
				break;
			}
			break;
		case TaskConstant.M_SAVE_SERVICE_DETAIL:
			MResult<MotherBuyServiceInfo> baseInfor = (MResult<MotherBuyServiceInfo>) result;
			switch (baseInfor.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, baseInfor.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				// Stores the first returned packdetail_id on the adapter and, unless the adapter's
				// servicekind is "1", passes it to startSiLiao with that servicekind.
				adapter.packdetail_id = baseInfor.getObjects().get(0).getPackdetail_id();
				if(!"1".equals(adapter.servicekind))
			    adapter.startSiLiao(baseInfor.getObjects().get(0).getPackdetail_id(),adapter.servicekind);
				break;
			}
			break;
		}
		super.callBackForGetDataSuccess(taskID, result);
	}

	

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
	}

	/**
	* 加载失败时显示提示
	*/
	
	private void failed(){
		// Only when no adapter exists yet; an existing adapter keeps its current empty text and
		// rows.
		if(adapter==null){
			adapter = new MotherAllServiceListAdapter(mContext, serviceList, isSelf, "1");
			adapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(adapter);
		}
	}

	/**
	* 这里对加载失败和服务器异常做了统一处理
	*/
		
	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.M_GET_SERVICE_LIST:
			// Both a failed response and a missing network stop the refresh animation and show the
			// failure text.
			layout.refreshFailed();
			failed();
			break;
		}
	}

	@Override
	protected void noNetWork(int taskID) {
		switch (taskID) {
		case TaskConstant.M_GET_SERVICE_LIST:
			layout.refreshFailed();
			failed();
			break;
		}	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page and session timing; onPause ends both with the same page name.
		MobclickAgent.onPageStart("MServiceActivity");
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MServiceActivity");
		MobclickAgent.onPause(this);
	}
}
