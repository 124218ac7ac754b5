/*
 * Shows a paged list of users from the client-list service, filtered by the keytype and keyid the
 * launching intent supplies and titled by its title extra. Every request goes through
 * getMotherList, and each task carries a description tag, 刷新 for a refresh or 加载 for a load-more.
 * The server callbacks read that tag to decide whether to replace or extend the one users list and
 * how to reset the RefreshLoadmoreLayout. The page counter count is shared between the layout
 * listener and the success callback. The adapter is built the first time any answer, success or
 * failure, reaches the list, and is reused after that.
 */
package net.belrirel.mother;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import net.belrirel.mother.adapter.MMotherReplaceAdapter;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MMotherListActivity extends BaseActivity {
	
	private Button left,right;
	private TextView title;
	
	private RefreshLoadmoreLayout layout;
	private ListView listView;
	private ProgressBar progressBar;
	
	/**
	 * The one list given to the adapter; the callbacks only clear it and append to it, never
	 * reassign it, and then notify the adapter.
	 */
	private ArrayList<User> users = new ArrayList<User>();
	private MMotherReplaceAdapter adapter;
	
	
	/**
	 * Filled from the intent in getExras; keytype and keyid go into every request, and titlename
	 * is both the screen title and the tail of the empty-list message.
	 */
	private String titlename;
	private String keytype ;
	private String keyid;
	// Index of the last page that was loaded into the list.
	private int count = 0;
	
	
	
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.m_activity_motherlist);
		
		super.onCreate(arg0);
		
		// getMotherList reads keytype and keyid, so getExras must have filled them by this point.
		getMotherList(0,"刷新");
		
	}
	/**
	 * Builds the request for one page: the user token, keytype, keyid and the page number as a
	 * string. description travels with the task and comes back in the callbacks, which react only
	 * to the exact tags 刷新 and 加载; a task with any other tag would leave the list untouched. Each
	 * item of the response is parsed into a User inside an MResult.
	 */
	private void getMotherList(int current_page,String description){

		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("token", getUser_2().getToken());
		params.put("keytype", keytype);
		params.put("keyid",keyid);
		params.put("current_page",String.valueOf(current_page));

		RequestInformation information = RequestInformation.GET_CLIENT_LIST;

		getDataFromServer(new XtomNetTask(information.getTaskID(),information.getUrlPath(), params,description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<User>(jsonObject) {
					public User parse(JSONObject jsonRoot) throws DataParseException {
						return new User(jsonRoot);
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
	protected void getExras() {
		keytype = mIntent.getStringExtra("keytype");
		keyid = mIntent.getStringExtra("keyid");
		titlename = mIntent.getStringExtra("title");
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listView = (ListView) findViewById(R.id.listview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		
	}

	@Override
	protected void setListener() {
		
		title.setText(titlename);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right title button is hidden but still takes up its space.
		right.setVisibility(View.INVISIBLE);
		
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			// The page counter lives in the activity. It goes up only when a load-more page
			// arrives, so a failed page is requested again on the next try.
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				count = 0;
				getMotherList(count,"刷新");
			}
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				getMotherList(count + 1,"加载");
			}
		});
		
	}

	@Override
	protected void callBackForServerSuccess(int taskID,XtomNetTask task, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_CLIENT_LIST: {
			MResult<User> base = (MResult<User>) result;
			ArrayList<User> users = base.getObjects();
			
			// Refresh: the new page replaces the whole list. Load-more stays on only for a full
			// page; with a page size of 10, a page of 10 users keeps it on and a page of 7 turns
			// it off.
			if("刷新".equals(task.getDescription())){

				layout.refreshSuccess();
				this.users.clear();
				this.users.addAll(users);

				if(users.size()>=SysCache.getSysInfo().getSys_pagesize()){
					layout.setLoadmoreable(true);// 设置可加载
				}else{
					layout.setLoadmoreable(false);// 设置不可加载
				}
			}
			// Load-more: a non-empty page is appended and count moves to the page just requested;
			// an empty page ends paging with a toast and leaves count as it was.
			if("加载".equals(task.getDescription())){
				
				layout.loadmoreSuccess();
				if(users.size()>0){
				count++;
				this.users.addAll(users);
				}else{
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(MMotherListActivity.this, "已经到最后啦");
				}
			}
			
			// The first response creates the adapter over this.users; later ones only reset the
			// empty-list text and redraw.
			if(adapter == null){
				adapter = new MMotherReplaceAdapter(this, this.users,listView,null);
				adapter.setEmptyString(getEmptyString());
				listView.setAdapter(adapter);
			}else{
				adapter.setEmptyString(getEmptyString());
				adapter.notifyDataSetChanged();
			}
			
		}
			break;

		default:
			break;
		}
	}
	@Override
	protected void callBackForServerFailed(int taskID,XtomNetTask task, BaseResult result) {
		// A failed refresh also makes sure an adapter exists, so the list can show the failure
		// text; a failed load-more only closes the loading footer.
		switch (task.getId()) {
		case TaskConstant.GET_CLIENT_LIST: {
			if("刷新".equals(task.getDescription())){

				layout.refreshFailed();
				failed();
			}
			if("加载".equals(task.getDescription())){
				layout.loadmoreFailed();
			}
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Installs an adapter with the failure text only when none exists yet; once a list has been
	 * shown, a later failed refresh keeps the current rows and their empty text.
	 */
	private void failed(){
		if(adapter == null){
			adapter = new MMotherReplaceAdapter(MMotherListActivity.this, this.users,listView,null);
			adapter.setEmptyString("获取数据失败啦");
			listView.setAdapter(adapter);
		}
	}
	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask task) {
		switch (task.getId()) {
		case TaskConstant.GET_CLIENT_LIST: {
			if("刷新".equals(task.getDescription())){

				layout.refreshFailed();
				failed();
			}
			if("加载".equals(task.getDescription())){
				layout.loadmoreFailed();
			}
		}
			break;

		default:
			break;
		}
	}
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}
	@Override
	protected void callBeforeDataBack(int TaskID) {

	}
	
	@Override
	protected void callAfterDataBack(int TaskID) {
		// Hides the progress bar and reveals the list layout once a client-list response is back.
		switch (TaskID) {
		case TaskConstant.GET_CLIENT_LIST: {
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}
			break;

		default:
			break;
		}
	}
	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}
	@Override
	protected void noNetWork(XtomNetTask task){
		// Resets the layout like the other failure paths, then hands the task to the base class.
		switch (task.getId()) {
		case TaskConstant.GET_CLIENT_LIST: {
			if("刷新".equals(task.getDescription())){

				layout.refreshFailed();
				failed();
			}
			if("加载".equals(task.getDescription())){
				layout.loadmoreFailed();
			}
		}
			break;

		default:
			break;
		}
		super.noNetWork(task);
	}
	
	/**
	 * Text for an empty list; a title X gives 抱歉 没有 on one line and X on the next.
	 */
	private String getEmptyString(){
		return "抱歉 没有\n"+titlename;
	}
	
}
