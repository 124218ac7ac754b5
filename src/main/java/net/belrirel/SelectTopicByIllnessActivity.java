/*
 * Lets the user drill down through levels of disease categories and then acts on the chosen final
 * item. On start it loads one level: from the doctor-side disease request when flag is "2", and
 * from the general disease-category request otherwise. The results fill diseases through a single
 * lazily created adapter. Tapping a non-final item opens another instance of this activity for
 * that item's id and waits for its result. Tapping a final item opens a topic search or a doctor
 * list, or returns the item to the caller, depending on flag. Name and id results from deeper
 * levels are copied back up, so the first caller receives the final item. A letter index strip can
 * scroll the list to the section for a touched letter.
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

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.GroupTypeDiseaseAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.mother.model.entity.GroupType_Disease;
import net.belrirel.mother.MDoctorByHospital;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 选择话题按疾病选择页面
 * 
 */
public class SelectTopicByIllnessActivity extends BaseActivity {

	private RefreshLoadmoreLayout refreshLoadmoreLayout;// 下拉刷新控件
	private ListView listView;// 数据列表
	private Button left, right;
	private TextView title;
	private ProgressBar progressBar;// 进度条
	private TextView content;// 显示点击字母的字符
	private LinearLayout layout;// 放置字母

	/**
	 * Pixel height of each letter row in the index strip. It is also the divisor that converts a
	 * touch's y coordinate into a letter index.
	 */
	private int height;
	/**
	 * Letters shown in the index strip, one TextView per entry.
	 */
	private String[] str;
	private GroupTypeDiseaseAdapter adapter_disease;

	private ArrayList<GroupType_Disease> groups_disease = new ArrayList<GroupType_Disease>();
	private ArrayList<GroupType_Disease> diseases = new ArrayList<GroupType_Disease>();
	private ArrayList<String> strs;

	private int num = 0;
	private int pos = 1;

	/**
	 * Category id sent as keyid by the doctor-side request. It is "0" when the launching intent
	 * had no usable id.
	 */
	private String id;
	private String titlename;
	private String grouptype_id;
	private String grouptype_name;
	/**
	 * Chooses both the request and the action for a final item. "1" opens a topic search. "2" uses
	 * the doctor-side request and opens a doctor list. Any other value returns the chosen item.
	 */
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_selecttopicbyillness);
		super.onCreate(savedInstanceState);

		// flag must already hold the intent extra when this check runs, or the general request is
		// always chosen.
		if ("2".equals(flag)) {
			getIllnessListByDoc();
		} else {
			getIllnessList();
		}

	}

	/**
	 * 请求疾病分类列表，参数：用户token
	 */
	private void getIllnessList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		RequestInformation information = RequestInformation.GET_GROUPTYPE_DISEASE;
		getDataFromServer(
				new XtomNetTask(information.getTaskID(), information
						.getUrlPath(), params) {
					@Override
					public Object parse(JSONObject jsonObject)
							throws DataParseException {
						return new MResult<GroupType_Disease>(jsonObject) {

							@Override
							public GroupType_Disease parse(JSONObject jsonObject)
									throws DataParseException {
								return new GroupType_Disease(jsonObject);
							}
						};
					}
				});
	}

	/**
	 * 医生端请求疾病列表，参数：用户token，疾病keyid
	 */
	private void getIllnessListByDoc() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		// keyid is the id of the level being shown, or "0" at the top level.
		params.put("keyid", id);
		RequestInformation information = RequestInformation.E_GET_DR_DISEASE;
		getDataFromServer(
				new XtomNetTask(information.getTaskID(), information
						.getUrlPath(), params) {
					@Override
					public Object parse(JSONObject jsonObject)
							throws DataParseException {
						return new MResult<GroupType_Disease>(jsonObject) {

							@Override
							public GroupType_Disease parse(JSONObject jsonObject)
									throws DataParseException {
								return new GroupType_Disease(jsonObject);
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
		titlename = mIntent.getStringExtra("titlename");
		// Falls back to "0" when isNull rejects the extra, so the doctor-side request always
		// carries a keyid.
		id = isNull(mIntent.getStringExtra("id")) ? "0" : mIntent
				.getStringExtra("id");
		grouptype_name = mIntent.getStringExtra("grouptype_name");
		grouptype_id = mIntent.getStringExtra("grouptype_id");
		flag = mIntent.getStringExtra("flag");// 为了区分医生端提交服务 获取疾病列表

		log_i("grouptype_name=" + grouptype_name);
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		refreshLoadmoreLayout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listView = (ListView) findViewById(R.id.listview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		content = (TextView) findViewById(R.id.contentview);
		layout = (LinearLayout) findViewById(R.id.layout);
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
		right.setVisibility(View.INVISIBLE);
		content.setVisibility(View.INVISIBLE);
		refreshLoadmoreLayout
				.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

					@Override
					public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
						if ("2".equals(flag)) {
							getIllnessListByDoc();
						} else {
							getIllnessList();
						}
					}

					@Override
					public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
					}
				});
		// Each screen shows a single level, so load-more stays off. Refresh is also switched off
		// after the first successful load.
		refreshLoadmoreLayout.setLoadmoreable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored while the list is empty, so diseases.get is never reached
				// without data.
				if (diseases.size() > 0) {
					GroupType_Disease type = diseases.get(position);
					// Items whose id equals their name do nothing when tapped.
					if (type.getId().equals(type.getName())) {
						return;
					}
					// An isfinal of "0" marks an item with children. Its level opens in a new
					// instance with request code 1, and flag and grouptype_id are passed along so
					// the final-item action stays the same at every depth.
					if ("0".equals(type.getIsfinal())) {
						Intent it = new Intent(mContext,
								SelectTopicByIllnessActivity.class);
						it.putExtra("id", type.getId());
						it.putExtra("titlename", type.getName());
						it.putExtra("grouptype_name", type.getName());
						it.putExtra("grouptype_id", grouptype_id);
						it.putExtra("flag", flag);
						startActivityForResult(it, 1);
					} else {
						if ("1".equals(flag)) {// 健康话题
							Intent it = new Intent(mContext,
									SearchTopicByGroupActivity.class);
							it.putExtra("titlename", type.getName());
							it.putExtra("group_name", type.getName());
							it.putExtra("grouptype_id", grouptype_id);
							// keytype "9" and the group name are passed to the topic search
							// together with the category's grouptype_id.
							it.putExtra("keytype", "9");
							startActivity(it);
						} else if ("2".equals(flag)) {// 医生端申请服务
														// 根据疾病获取医生列表
							Intent it = new Intent(mContext,
									MDoctorByHospital.class);
							// The doctor list receives the disease name as dept_name together with
							// keytype "22".
							it.putExtra("dept_name", type.getName());
							it.putExtra("keytype", "22");
							startActivity(it);

						} else {
							setResultAndFinish(type);
						}
					}
				}

			}
		});
	}

	/**
	 * 字母索引初始化
	 */
	private void getIndexView() {
		// Every letter view gets the same fixed height, which the touch handler relies on to map a
		// y coordinate to a row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, height);
		for (int i = 0; i < str.length; i++) {
			TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(str[i]);
			tv.setPadding(10, 0, 10, 0);
			layout.addView(tv);
			layout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float y;
					int index;
					y = event.getY();
					// Example: with height 40 and a touch at y = 95, index is 2, so the key is
					// str[1], the list scrolls to that key's position, and the bubble shows
					// str[2].
					index = (int) (y / height);

					if (index > -1 && index < str.length) {// 防止越界，当超出字母表的长度，会出现越界

						String key = "";
						// Row 0 always looks up "B" and scrolls to the top. Every other row looks
						// up the letter one place before it in str.
						if (index == 0)
							key = "B";
						else
							key = str[index - 1];
						// A letter with no entry in the adapter's selector map leaves the list
						// where it is and does not show the bubble.
						if (adapter_disease.selector.containsKey(key)) {

							int pos = 0;
							if (index == 0)
								pos = 0;
							else
								pos = adapter_disease.selector.get(key);

							// When header views exist, the header count is added so the adapter
							// position lines up with the list row, and the row is placed 1 pixel
							// from the top.
							if (listView.getHeaderViewsCount() > 0) {
								// 适应 ListView 添加头部 由HeaderView引起的 position
								// 不对应问题
								listView.setSelectionFromTop(pos
										+ listView.getHeaderViewsCount(), 1);
							} else {
								// Without headers, position 0 goes straight to the top, and any
								// other position is shifted down by one.
								if (pos == 0)
									listView.setSelectionFromTop(pos, 0);
								else
									listView.setSelectionFromTop(pos + 1, 0);
							}

							content.setVisibility(View.VISIBLE);
							content.setText(str[index]);
						}
					}

					// The strip turns grey while pressed. On release it becomes transparent again
					// and the letter bubble is hidden.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						layout.setBackgroundColor(Color.parseColor("#606060"));
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						layout.setBackgroundColor(Color.parseColor("#00ffffff"));
						content.setVisibility(View.INVISIBLE);
						break;
					default:

						break;
					}

					// Returning true consumes the DOWN event, so the strip keeps receiving MOVE
					// and UP events for the rest of the gesture.
					return true;
				}
			});
		}
	}

	private void setResultAndFinish(GroupType_Disease type) {
		// The launching intent is reused as the result. Type "1" tells the caller the result is a
		// disease category rather than a department.
		mIntent.putExtra("name", type.getName());
		mIntent.putExtra("id", type.getId());
		mIntent.putExtra("type", "1");// type标志类型 0：科室，选择科室结果
										// 1：疾病分类，选择疾病分类结果
		setResult(RESULT_OK, mIntent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are forwarded. If the child level is closed with back, it returns no OK
		// result and this level stays open.
		if (resultCode == RESULT_OK) {
			// Copying the child's name and id lets a chain of nested instances close one after
			// another, each passing the final item up to the original caller.
			mIntent.putExtra("name", data.getStringExtra("name"));
			mIntent.putExtra("id", data.getStringExtra("id"));
			mIntent.putExtra("type", "1");// type标志类型 0：科室，选择科室结果 1：疾病分类，选择疾病分类结果
			setResult(RESULT_OK, mIntent);
			finish();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_DISEASE:
		case TaskConstant.E_GET_DR_DISEASE:
			refreshLoadmoreLayout.refreshSuccess();
			MResult<GroupType_Disease> base_disease = (MResult<GroupType_Disease>) result;
			// The list is replaced rather than appended, because each response holds the whole
			// level.
			diseases.clear();
			diseases.addAll(base_disease.getObjects());
			if (adapter_disease == null) {
				adapter_disease = new GroupTypeDiseaseAdapter(mContext,
						diseases);
				adapter_disease.setEmptyString("抱歉\n该分类为空");
				listView.setAdapter(adapter_disease);
			} else {
				adapter_disease.setEmptyString("抱歉\n该分类为空");
				adapter_disease.notifyDataSetChanged();
			}
			// After the first successful load, pulling down no longer re-requests the level.
			refreshLoadmoreLayout.setRefreshable(false);

			break;
		default:
			break;
		}

	}

	/**
	 * Always resets the refresh indicator. The failure message is installed only when no adapter
	 * exists yet; otherwise the data already shown stays in place.
	 */
	private void failed() {
		refreshLoadmoreLayout.refreshFailed();
		if (adapter_disease == null) {
			adapter_disease = new GroupTypeDiseaseAdapter(mContext, diseases);
			adapter_disease.setEmptyString("获取数据失败啦");
			listView.setAdapter(adapter_disease);
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_DISEASE:
		case TaskConstant.E_GET_DR_DISEASE:
			failed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_DISEASE:
		case TaskConstant.E_GET_DR_DISEASE:
			failed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void noNetWork(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_DISEASE:
		case TaskConstant.E_GET_DR_DISEASE:
			failed();
			break;

		default:
			break;
		}
		// BaseActivity's no-network handling runs after the list state has been updated.
		super.noNetWork(taskID);
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_GROUPTYPE_DISEASE:
		case TaskConstant.E_GET_DR_DISEASE:
			// Runs for both disease requests whatever the outcome, replacing the progress bar with
			// the list.
			progressBar.setVisibility(View.GONE);
			refreshLoadmoreLayout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking: onPageStart and onResume here are paired with onPageEnd and onPause
		// in onPause, under the same page name.
		MobclickAgent.onPageStart("SelectTopicByIllnessActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SelectTopicByIllnessActivity");
		MobclickAgent.onPause(this);
	}
}
