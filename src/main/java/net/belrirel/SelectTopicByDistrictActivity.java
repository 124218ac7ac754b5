/*
 * Shows a list of districts fetched from the server, grouped under letter header rows, with a
 * touchable letter strip beside it for jumping through the list. onCreate starts the request, and
 * callBackForServerSuccess hands the parsed items to managedata. managedata builds citys and
 * indexLetters, sizes and fills the letter strip, and then the adapter is bound or refreshed.
 * Tapping a non-header row whose isfinal is "0" either returns that district to the caller when
 * flag is "3" or opens the hospital selection screen, whose result is passed straight back through
 * onActivityResult. The failure and no-network callbacks share failed(), which binds an empty
 * adapter with an error message only if none exists yet.
 */
package net.belrirel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.GroupTypeCityAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.GroupType_City;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SelectTopicByDistrictActivity extends BaseActivity{
	/**
	 * Pixel height of one letter in the index strip, set in managedata as the strip's height
	 * divided by the letter count; it sets each letter's layout height and maps a touch y to a
	 * letter.
	 */
	private int height;
	/**
	 * Index of the last letter added to charIndexes while managedata walks groups.
	 */
	private int num = 0;
	/**
	 * Index in citys of the last row inserted by managedata; it starts at 1 because the first
	 * header and the first item fill slots 0 and 1.
	 */
	private int pos = 1;
	private String[] indexLetters;// 定义首字母信息(排除重复)
	private LinearLayout layout;// 放置首字母索引view的布局
	private TextView content;// “放大镜”中间显示的文本
	private String group_name;
	private String grouptype_id,flag;
	private Button left, right;
	private TextView title;
	private ListView listView;
	private RefreshLoadmoreLayout refreshLoadmoreLayout;
	private ProgressBar progressBar;
	
	private GroupTypeCityAdapter adapter_citys;
	/**
	 * Raw items from the last successful response, in server order.
	 */
	private ArrayList<GroupType_City> groups;
	/**
	 * Rows the adapter shows: letter header rows interleaved with the server's items. managedata
	 * clears and refills this list in place, so the list object handed to the adapter stays the
	 * one being filled.
	 */
	private ArrayList<GroupType_City> citys = new ArrayList<GroupType_City>();
	private ArrayList<String> charIndexes;// 首字母集
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_selecttopicbydistrict);
		super.onCreate(savedInstanceState);
		getCityList();
	}
	
	/**
	 * Sends the district request with no parameters; each JSON object becomes a GroupType_City
	 * inside an MResult, and the outcome comes back through the callbacks below that react to
	 * TaskConstant.GET_GROUPTYPE_CITY.
	 */
	private void getCityList(){
		HashMap<String, String> params = new HashMap<String, String>();
		RequestInformation requestInformation = RequestInformation.GET_GROUPTYPE_CITY;
		getDataFromServer(new XtomNetTask(requestInformation.getTaskID(), requestInformation.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<GroupType_City>(jsonObject) {

					@Override
					public GroupType_City parse(JSONObject jsoBase) throws DataParseException {
						return new GroupType_City(jsoBase);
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
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		refreshLoadmoreLayout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (ListView) findViewById(R.id.listview);
		content=(TextView) findViewById(R.id.contentview);
		layout=(LinearLayout) findViewById(R.id.layout);
	}

	@Override
	protected void getExras() {
		// grouptype_id and grouptype_name may be absent; they are only forwarded to the next
		// screen when both are present.
		grouptype_id = mIntent.getStringExtra("grouptype_id");
		group_name = mIntent.getStringExtra("grouptype_name");
		flag = mIntent.getStringExtra("flag");
		log_i("flag="+flag);
	}

	@Override
	protected void setListener() {
		title.setText("选择地区");
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right button is unused here, and the magnifier text stays hidden until a letter is
		// touched.
		right.setVisibility(View.INVISIBLE);
		content.setVisibility(View.INVISIBLE);
		refreshLoadmoreLayout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getCityList();
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			}
		});
		// Only pull-to-refresh is used, and a refresh reruns the same request.
		refreshLoadmoreLayout.setLoadmoreable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes citys directly, so header rows are clickable positions too.
				if (citys.size() != 0) {
					GroupType_City city = citys.get(position);
					// Header rows built by managedata pass the same letter as every constructor
					// argument, so a row whose id equals its name is skipped as a header.
					if (!city.getId().equals(city.getName())) {
						// Only rows with isfinal "0" react; any other value does nothing.
						if ("0".equals(city.getIsfinal())) {
							// flag "3" makes the district itself the answer; other flags go on to
							// pick a hospital in that district.
							if("3".equals(flag)){
								setResultAndFinish(city);
							}else{
								Intent it = new Intent(mContext, SelectTopicByHospitalActivity.class);
								if (group_name != null && grouptype_id != null) {
									it.putExtra("grouptype_name", group_name);
									it.putExtra("grouptype_id", grouptype_id);
								}
								it.putExtra("flag", flag);
								it.putExtra("district_id", citys.get(position).getId());
								// With request code 1, the chosen hospital comes back through
								// onActivityResult.
								startActivityForResult(it, 1);
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Puts the chosen district's name and id, with type "1", into the intent this activity was
	 * started with and returns it to the caller as RESULT_OK.
	 */
	private void setResultAndFinish(GroupType_City city){
		mIntent.putExtra("name", city.getName());
		  mIntent.putExtra("id", city.getId());
		  mIntent.putExtra("type", "1");
		  setResult(RESULT_OK, mIntent);
		  finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the hospital screen is passed on: its name and id are copied into
		// this screen's intent with type "1" and the screen closes, so the pick travels back up in
		// one step. A cancelled child leaves this screen open.
		if(resultCode == RESULT_OK){
			mIntent.putExtra("name", data.getStringExtra("name"));
			mIntent.putExtra("id", data.getStringExtra("id"));
			mIntent.putExtra("type", "1");
			setResult(RESULT_OK, mIntent);
			finish();
			super.onActivityResult(requestCode, resultCode, data);
		}
		}
	

	/**
	 * 建立首字母索引view
	 */
	private void getIndexView() {
		// Every letter gets the same height, so letter i spans y from i*height to (i+1)*height
		// inside the strip.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, height);
		for (int i = 0; i < indexLetters.length; i++) {
			final TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(indexLetters[i]);
			tv.setPadding(10, 0, 10, 0);// 前后各加10个像素
			layout.addView(tv);
			// The touch listener goes on the whole strip, not on each TextView, so a drag across
			// letters keeps reporting to one handler.
			layout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float y = event.getY();// y轴点击点的位置
					// For example, with a 520-pixel strip and 26 letters, height is 20, and a
					// touch at y=65 gives index 3; a drag above or below the strip gives an index
					// outside the range and no scroll.
					int index = (int) (y / height);// 第几个字母
					// 当index大于-1并且小于字母个数时
					if (index > -1 && index < indexLetters.length) {
						String key;
						int pos;
						if(index == 0)
						{
							key="A";
						}
						else
						{
							key=indexLetters[index-1];
						}
						// adapter_citys.selector maps a letter to its position in citys; only
						// letters present in it move the list.
						if (adapter_citys.selector.containsKey(key)) {
							
							if (index == 0) {
								pos = 0;
							} else {
								pos = adapter_citys.selector.get(key);
							}
							// When the list has header views, the target position is shifted by
							// the header count.
							if (listView.getHeaderViewsCount() > 0) {
								listView.setSelectionFromTop(pos
										+ listView.getHeaderViewsCount(), 1);
							} else {
								if (pos == 0) {
									listView.setSelectionFromTop(pos, 0);
								} else {
									listView.setSelectionFromTop(pos + 1, 0);
								}

							}
							// The magnifier shows the touched letter while the finger is down.
							content.setVisibility(View.VISIBLE);
							content.setText(indexLetters[index]);
						}
					}
					// The strip turns grey on press and transparent again on release, when the
					// magnifier is also hidden; returning true keeps the rest of the gesture
					// coming to this listener.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						layout.setBackgroundColor(Color.parseColor("#606060"));
						
						break;
					case MotionEvent.ACTION_UP:
						layout.setBackgroundColor(Color.parseColor("#00ffffff"));
						content.setVisibility(View.INVISIBLE);
						
						break;
					}
					return true;
				}
			});
		}

	}
	
	/**
	 * Builds citys with one header row before each run of equal charindex values. Groups must
	 * arrive sorted by charindex, or a letter gets repeated headers. For example, charindexes
	 * a,a,b give citys [a-header, a1, a2, b-header, b1] and charIndexes [a, b]. An empty groups
	 * list leaves citys empty.
	 */
	private void managedata(){
		charIndexes = new ArrayList<String>();
		// The early return also keeps the height division below from dividing by zero.
		if (groups.isEmpty()) {
			citys.clear();
			indexLetters = new String[0];
			return;
		}
		charIndexes.add(groups.get(0).getCharindex());
		citys.clear();
		citys.add(0, new GroupType_City(charIndexes.get(0), charIndexes.get(0), charIndexes.get(0)));
		citys.add(1, groups.get(0));
		for(int i = 1 ; i<groups.size() ; i++){
		  // A new charindex starts a new group: its header goes in at pos+1 and the item right
		  // after it.
		  if(!groups.get(i).getCharindex().equals(charIndexes.get(num))){
			  num = num+1;
			  charIndexes.add(num ,groups.get(i).getCharindex()); 
			  pos = pos+1;
			  citys.add(pos,new GroupType_City(charIndexes.get(num),charIndexes.get(num),charIndexes.get(num)));
			  pos = pos +1;
			  citys.add(pos,groups.get(i));
		  }else{
			  pos = pos+1;
			  citys.add(pos,groups.get(i));
		  }
		}
		indexLetters = new String[charIndexes.size()];
		for (int i = 0; i < charIndexes.size(); i++) {
			// Letters are upper-cased for the strip, while charIndexes keeps the server's case for
			// the header rows.
			indexLetters[i] = charIndexes.get(i).toUpperCase();
		}
		// This is integer division in whole pixels; for example, a 500-pixel strip with 26 letters
		// gives 19.
		height = layout.getHeight() / indexLetters.length;// 获取每个字母索引的高度
		getIndexView();
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_CITY:
			refreshLoadmoreLayout.refreshSuccess();
			@SuppressWarnings("unchecked")
			MResult<GroupType_City> base_city = (MResult<GroupType_City>)result;
			groups = base_city.getObjects();
			managedata();
			// The adapter is built once over citys and indexLetters; later responses refill citys
			// in place and only notify.
			if(adapter_citys == null){
				adapter_citys = new GroupTypeCityAdapter(mContext, citys,indexLetters);
				adapter_citys.setEmptyString("没有地区数据");
				listView.setAdapter(adapter_citys);
			}else{
				adapter_citys.setEmptyString("没有地区数据");
				adapter_citys.notifyDataSetChanged();
			}
			layout.setVisibility(View.VISIBLE);
			// After a success, pull-to-refresh is turned off.
			refreshLoadmoreLayout.setRefreshable(false);
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_CITY:
			failed();
			break;
		}
	}
	
	/**
	 * Stops the refresh spinner and binds an empty list with a failure message only if no adapter
	 * exists yet; a list shown after an earlier success is left as it is.
	 */
	private void failed(){
		refreshLoadmoreLayout.refreshFailed();
		if(adapter_citys == null){
			adapter_citys = new GroupTypeCityAdapter(mContext, citys,indexLetters);
			adapter_citys.setEmptyString("获取数据失败啦");
			listView.setAdapter(adapter_citys);
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_CITY:
			failed();
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_GROUPTYPE_CITY:
			// Runs after the request ends, whatever the outcome, swapping the progress bar for the
			// list.
			progressBar.setVisibility(View.GONE);
			refreshLoadmoreLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void noNetWork(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_CITY:
			failed();
			break;
		}
		// The base handler still runs after the local failure handling.
		super.noNetWork(taskID);
	}
}
