/*
 * Shows a mother's purchase records in a pull-to-refresh list, with a dropdown under the title to
 * sort or filter them. Every fetch goes through getServiceInfor, which sends the shared filter
 * fields (keytype, keyid, index_id, index_type) and tags the task with REFRESH or LOADMORE. Paging
 * therefore keeps the active filter. Replies arrive in callBackForServerSuccess, which uses the
 * tag to replace or extend serviceList and then updates one lazily built adapter. Failure paths
 * stop the layout's spinner and fall back to failed(). The dialog is built on the first title tap,
 * and flag counts later taps so that a successful reply closes it only after that first tap.
 */
package net.belrirel.mother;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.MotherServiceDetailInfo;
import net.belrirel.mother.adapter.MotherBuyRecordsAdapter;
import net.belrirel.util.XListViewUtil;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

public class MBuyRecordsActivity extends BaseActivity{
	//定义组件
	private CheckBox  mtitle;
	private Button right,left ;
	//列表
	private ListView mListView;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	//数据
	private ArrayList<MotherServiceDetailInfo> serviceList=new ArrayList<MotherServiceDetailInfo>();
	//内容适配器
	private  MotherBuyRecordsAdapter adapter;
	private  Dialog mDialog;
	//定义请求标识
	private static final String REFRESH="refresh";
	private static final String LOADMORE="loadmore";
	//定义加载到对话框和获取服务需要的参数
	private String keytype="2";
	private String keyid="1";
	private String index_id="0";
	private String index_type="1";
	/**
	 * This is 0 when the dialog is first built and goes up by one on each later title tap. A
	 * successful fetch closes the dialog only when it is non-zero.
	 */
	private int flag;//定义条件数量标识
	/**
	 * Holds one map per distinct name, keyed "name", which feeds the dialog's name list and its
	 * item clicks.
	 */
	private ArrayList<HashMap<String, String>> nameList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_buyrecords);
		super.onCreate(savedInstanceState);
		getServiceInfor(keytype, keyid, index_id, index_type, REFRESH);
	}
	//服务请求方法
    private void getServiceInfor(String keytype,String keyid ,String index_id,String index_type,String decription) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("mother_id", getUser_2().getId());
		params.put("keytype", keytype);
	    params.put("keyid",keyid);
		params.put("index_id",index_id);
		params.put("index_type", index_type);
		RequestInformation request = RequestInformation.M_GET_SERVICE_LIST;
		getDataFromServer(new XtomNetTask(request.getTaskID(), request.getUrlPath(),
				params,decription) {
			@Override
			public Object parse(JSONObject data) throws DataParseException {
				return new MResult<MotherServiceDetailInfo>(data) {
					@Override
					public MotherServiceDetailInfo parse(
							JSONObject data) throws DataParseException {
						return new MotherServiceDetailInfo(data);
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
		mtitle = (CheckBox)findViewById(R.id.text_title);
		left = (Button)findViewById(R.id.button_title_left);
		right = (Button)findViewById(R.id.button_title_right);
		layout=(RefreshLoadmoreLayout)findViewById(R.id.refreshLoadmoreLayout);
		progressBar=(ProgressBar)findViewById(R.id.progressbar);
		mListView=(ListView)findViewById(R.id.e_listview);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		mtitle.setText("购买记录");
		mtitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击弹出对话框
				showDialog();
			}
		});
		left.setText(R.string.back);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.GONE);
		layout.setOnStartListener(new OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Refresh restarts from the first page but keeps keyid and index_type, so the
				// chosen name filter and sort survive a pull.
				index_id="0";
				keytype="2";
			    getServiceInfor(keytype, keyid, index_id, index_type, REFRESH);

			}
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Pages by the id of the last loaded record, so the list must not be empty.
				// Load-more is enabled only after a refresh returns at least a full page.
				index_id=serviceList.get(serviceList.size()-1).getId();
				keytype="2";
				getServiceInfor(keytype, keyid, index_id, index_type, LOADMORE);

			}
		});
	}
  //定义对话框
  private void showDialog(){
	  // The first tap builds, shows and fills the dialog. Later taps toggle it: cancelling it when
	  // showing, which also unchecks the title through the cancel listener, or showing it again.
	  if(mDialog==null){
		  flag=0;
		  mDialog=new Dialog(mContext, R.style.dialog);
		  mDialog.setCancelable(true);
		  mDialog.setCanceledOnTouchOutside(true);
		  Window dialogWindow = mDialog.getWindow();	
          WindowManager.LayoutParams lp = dialogWindow.getAttributes();
          dialogWindow.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
          Drawable d=this.getResources().getDrawable(R.drawable.title);
          Bitmap mBitmap=((BitmapDrawable) d).getBitmap();
          lp.alpha = 1.0f;    //设置透明度为1.0，完全不透明
          // Places the dialog just below the title image, overlapping it by 10 px. For example, a
          // 96 px title bitmap gives y = 86.
          lp.y=mBitmap.getHeight()-10;
          dialogWindow.setAttributes(lp);
          mDialog.setContentView(R.layout.m_dialog_conent);
          //监听取消对话框对mtitle勾选的操作
          mDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mtitle.setChecked(false);
			}
		});
          mDialog.show();
          setDialog();
	  }else{
		  flag++;
		  if(mDialog.isShowing()){
			  mDialog.cancel();
		  }else{
			  mDialog.show();
		  }
	  }
  }

	//初始对话框内容
  private void setDialog() {
	  //第一个条件按钮，每次点击切换排序方式
      RadioGroup group=(RadioGroup)mDialog.findViewById(R.id.radiogroup);
      // Each click resets to the first page and swaps index_type between "1" and "2", so repeated
      // clicks flip the sort order.
      RadioButton button=(RadioButton)mDialog.findViewById(R.id.radiobutton_0);
      button.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			keytype="2";
			keyid="1";
			index_id="0";
			if(index_type.equals("1")){
				index_type="2";
			}else if(index_type.equals("2")) {
				index_type="1";
			}
			getServiceInfor(keytype, keyid, index_id, index_type, REFRESH);
		}
	});
      //按名称筛选的列表
      ListView listView=(ListView)mDialog.findViewById(R.id.e_listview1);
      // Opening the dialog resets every filter field to its default and refetches, which drops any
      // earlier name or sort choice.
      keytype="2";
      keyid="1";
      index_id="0";
      index_type="1";
      getServiceInfor(keytype, keyid, index_id, index_type, REFRESH);
      // The name list is built from serviceList as it holds when this line runs.
      nameList=new ArrayList<HashMap<String,String>>();
      if(serviceList!=null){
    	  for(MotherServiceDetailInfo info:serviceList){
    		  // Takes the third comma-separated field of client_infor as the name. Every entry
    		  // needs at least three fields, or the index throws.
    		  String name=info.getClient_infor().split(",")[2];
    		  HashMap<String, String> map=new HashMap<String, String>();
    		  map.put("name", name);
    		  // HashMap equality compares entries, so an existing map with the same name is found
    		  // and each name is listed once.
    		  if(!nameList.contains(map)){
    			  nameList.add(map);
    		  }
    	  }
      }
      SimpleAdapter mAdapter=new SimpleAdapter(mContext, nameList, R.layout.e_dialog_item1,new String[]{"name"}, new int[]{R.id.e_textview});	
	  listView.setAdapter(mAdapter);
	  //设置显示全部列表
	  XListViewUtil xListViewUtil=new XListViewUtil();
	  xListViewUtil.setListViewHeightBasedOnChilderen(listView);
	  listView.setOnItemClickListener(new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Picking a name clears the sort radio check, then filters by that name with the
			// default sort from the first page.
			group.clearCheck();
			keytype="2";
			keyid=nameList.get(position).get("name");
			index_id="0";
			index_type="1";
			getServiceInfor(keytype, keyid, index_id, index_type, REFRESH);
		}
	});
	}
  
	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.M_GET_SERVICE_LIST:
			// Runs after every service-list reply, whether it succeeds or fails, swapping the
			// progress bar for the list.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
       }
	}

	@Override
	protected void callBackForServerSuccess(int TaskType, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int TaskType, BaseResult result) {

	}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult result) {
		switch (taskID) {
		case TaskConstant.M_GET_SERVICE_LIST:
			MResult<MotherServiceDetailInfo> mSerResult=(MResult<MotherServiceDetailInfo>)result;
			 ArrayList<MotherServiceDetailInfo> infors = mSerResult.getObjects();
			// The tags match REFRESH and LOADMORE. A refresh replaces the list and enables
			// load-more only for a full page: with a page size of 10, 10 items enable it and 7
			// disable it.
			if("refresh".equals(netTask.getDescription())){
				layout.refreshSuccess();
				serviceList.clear();
				serviceList.addAll(infors);
				if(serviceList.size()>=SysCache.getSysInfo().getSys_pagesize()){
					layout.setLoadmoreable(true);
				}else{
					layout.setLoadmoreable(false);
				}
			}
			if("loadmore".equals(netTask.getDescription())){
				layout.loadmoreSuccess();
				// An empty page ends paging and shows an end-of-list toast, and the list stays as
				// it was.
				if(infors.size()>0){
					serviceList.addAll(infors);
				}else{
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦!");
				}
			}
			// The adapter is created once around serviceList, and after that it is only notified.
			if(adapter==null){
				adapter=new MotherBuyRecordsAdapter(mContext, serviceList,true);
				adapter.setEmptyString("抱歉 目前\n没有购买记录");
				mListView.setAdapter(adapter);
			}else{
				adapter.setEmptyString("抱歉 目前\n没有购买记录");
				adapter.notifyDataSetChanged();
			}
			// Status is checked after the list has been updated. A failed status only shows the
			// server message.
			switch (mSerResult.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, mSerResult.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				//点击条件
				if(mDialog!=null&&flag!=0){
				 mDialog.cancel();
				}
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
		super.callBackForServerSuccess(taskID, netTask, result);
	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.M_GET_SERVICE_LIST:
			// Any task not tagged LOADMORE is treated as a refresh.
			if(LOADMORE.equals(netTask.getDescription())){
				layout.loadmoreFailed();
			}else{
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
		case TaskConstant.M_GET_SERVICE_LIST:
			if(LOADMORE.equals(task.getDescription())){
				layout.loadmoreFailed();
			}else{
				layout.refreshFailed();
			}
			failed();
			break;
		default:
			break;
		}
	}

	/**
	 * Installs the adapter with a failure message only when none exists yet. Once data has been
	 * shown, a failed fetch keeps the current list and its empty message.
	 */
	private void failed() {
		if(adapter==null){
			adapter=new MotherBuyRecordsAdapter(mContext, serviceList,true);
			adapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(adapter);
		}
	}

}
