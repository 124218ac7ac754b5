/*
 * Shows a paged list of topics for one group, loaded from the topic-list service with the group
 * and key type passed in the intent. Each request is tagged "刷新" (refresh) or "加载" (load more),
 * and the success, failure and no-network callbacks read that tag to decide whether to replace or
 * extend the shared topics list and which animation of the refresh layout to end. loadedPage
 * records the last page appended and gives the next load-more its page number. The title bar's
 * right button becomes a search, date filter or hospital filter entry depending on the intent
 * extras, and tapping a row opens MMotherHomePageActivity for that topic's id.
 */
package net.belrirel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.TopicAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Topic;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * @packet net.belrirel
 * @description 按分组显示专题列表
 */
public class SearchTopicByGroupActivity extends BaseActivity {

    private FrameLayout title_layout;
    private Button left, right;
    private TextView title;
    /**
     * Filled from the intent in getExras; grouptype_id and group_name go out with every topic
     * request and are forwarded to the search and filter screens.
     */
    private String grouptype_id;
    private String titlename;
    private String group_name;
    private RefreshLoadmoreLayout layout;
    private XtomListView listView;
    private ProgressBar progressBar;
    /**
     * keytype is sent as the request key type, while isShow only decides what the title bar's
     * right button does.
     */
    private String keytype;
    private String isShow;
    private TopicAdapter adapter;
    /**
     * The same list object is handed to TopicAdapter, and every update changes it in place with
     * clear and addAll before notifying the adapter.
     */
    private ArrayList<Topic> topics = new ArrayList<Topic>();
    /**
     * Index of the last page appended: 0 after a refresh, raised by one for each load-more that
     * returns rows.
     */
    private int loadedPage = 0;

    @Override
    protected boolean onKeyBack() {
        // The back key closes the screen and reports the key as handled.
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        // The menu key is left unhandled.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_searchtopicbygroup);
        super.onCreate(savedInstanceState);
        // The first load asks for page 0 with the refresh tag, so its result replaces the list;
        // keytype and group_name must already hold the intent values by this point.
        getTopicList(keytype, group_name, 0, "刷新");
    }

    private void getTopicList(String keytype, String group_name, int current_page, String msg) {
        HashMap<String, String> params = new HashMap<>();
        // The request needs the logged-in user's token; keyid and group_name both carry the group
        // name.
        params.put("token", getUser_2().getToken());
        params.put("keytype", keytype);
        params.put("keyid", group_name);
        params.put("listtype", "2");
        params.put("grouptype_id", grouptype_id);
        if ("8".equals(keytype)) {

        }
        params.put("group_name", group_name);
        // The page number travels as a string: refresh passes 0 and load-more passes loadedPage +
        // 1.
        params.put("current_page", String.valueOf(current_page));
        RequestInformation information = RequestInformation.GET_TOPIC_LIST;
        // msg becomes the task description, which every callback compares against the refresh and
        // load-more tags.
        getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, msg) {

            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                // Each item in the response array is turned into a Topic by this anonymous MResult
                // subclass.
                return new MResult<Topic>(jsonObject) {
                    @Override
                    public Topic parse(JSONObject jsonObject) throws DataParseException {
                        return new Topic(jsonObject);
                    }
                };
            }
        });

    }

    @Override
    protected void callBeforeDataBack(int TaskID) {

    }

    @Override
    protected void callAfterDataBack(int TaskID) {
        switch (TaskID) {
            case TaskConstant.GET_TOPIC_LIST:
                // Once the topic request returns, the spinner gives way to the list layout.
                progressBar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    protected void callBackForGetDataSuccess(int taskID, Object result) {
        switch (taskID) {
            case TaskConstant.GET_TOPIC_LIST:
                BaseResult baseResult = (BaseResult) result;
                switch (baseResult.getStatus()) {
                    // A failed status shows the server message as a short toast before the base
                    // handling; any other status goes straight to the base class.
                    case ServiceConstant.STATUS_FAILED:
                        XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
                        super.callBackForGetDataSuccess(taskID, result);
                        break;
                    default:
                        super.callBackForGetDataSuccess(taskID, result);
                        break;
                }
                break;
            default:
                super.callBackForGetDataSuccess(taskID, result);
                break;

        }

    }

    @Override
    protected void callBackForServerSuccess(int taskID, BaseResult result) {

    }

    @Override
    protected void callBackForServerSuccess(int taskID, XtomNetTask task, BaseResult result) {
        switch (taskID) {
            case TaskConstant.GET_TOPIC_LIST:
                MResult<Topic> cResult = (MResult<Topic>) result;
                ArrayList<Topic> infors = cResult.getObjects();
                // Refresh path: end the pull animation, drop the old rows and restart paging at
                // page 0.
                if ("刷新".equals(task.getDescription())) {
                    layout.refreshSuccess();
                    topics.clear();
                    loadedPage = 0;
                    topics.addAll(infors);
                    // A full page means more rows may exist. With a page size of 20, 20 results
                    // enable load-more and 15 disable it.
                    if (infors.size() >= SysCache.getSysInfo().getSys_pagesize()) {//判断是否到达末尾
                        layout.setLoadmoreable(true);
                    }
                    else {
                        layout.setLoadmoreable(false);
                    }
                }

                // Load-more path: a non-empty page is appended and counted, while an empty one
                // marks the end, so load-more is switched off and the user is told.
                if ("加载".equals(task.getDescription())) {
                    layout.loadmoreSuccess();
                    if (infors.size() > 0) {
                        topics.addAll(infors);
                        // For example, after a refresh loadedPage is 0; the next load-more asks
                        // for page 1 and, if rows come back, loadedPage becomes 1.
                        loadedPage++;
                    }
                    else {
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(this, "已经到最后啦");
                    }
                }
                // The adapter is built on the first response and reused afterwards. The empty-list
                // text is set in both branches because failed() may have built the adapter with
                // the failure text.
                if (adapter == null) {
                    adapter = new TopicAdapter(mContext, topics, listView, "SearchTopicActivity");
                    adapter.setEmptyString("抱歉 没有\n符合条件的专题");
                    listView.setAdapter(adapter);
                }
                else {
                    adapter.setEmptyString("抱歉 没有\n符合条件的专题");
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void findView() {
        title_layout = (FrameLayout) findViewById(R.id.title);
        left = (Button) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        listView = (XtomListView) findViewById(R.id.listview);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void getExras() {
        grouptype_id = mIntent.getStringExtra("grouptype_id");
        group_name = mIntent.getStringExtra("group_name");
        titlename = mIntent.getStringExtra("titlename");
        keytype = mIntent.getStringExtra("keytype");
        isShow = mIntent.getStringExtra("isShow");

    }

    @Override
    protected void setListener() {
        // Titles longer than 11 characters are cut to their first 9 plus "..", so a 12-character
        // name shows 9 characters and two dots.
        if (titlename.length() > 11) {
            title.setText(titlename.subSequence(0, 9) + "..");
        }
        else {
            title.setText(titlename);

        }

        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (isNull(isShow)) {//isShow为空时右边显示搜索按钮
            right.setBackgroundResource(R.drawable.bt_search_doctor);
            title_layout.setPadding(0, 0, 0, 0);
            right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Search opens SearchTopicActivity for this group with key type 8.
                    Intent it = new Intent(mContext, SearchTopicActivity.class);
                    it.putExtra("grouptype_id", grouptype_id);
                    it.putExtra("grouptype_name", group_name);
                    it.putExtra("keytype", "8");
                    startActivity(it);
                }
            });

        }
        else {
            //右边显示按时间筛选
            if (group_name.contains("预产期") || group_name.contains("宝宝生日")) {
                // Group names containing 预产期 or 宝宝生日 get a time filter button that opens
                // SelectTopicByTimeActivity with flag 1.
                right.setBackgroundResource(R.drawable.bt_title_right);
                right.setText("全部时间");
                right.setPadding(5, 0, 5, 0);
                title_layout.setPadding(0, 0, 15, 0);
                right.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(mContext, SelectTopicByTimeActivity.class);
                        it.putExtra("titlename", group_name);
                        it.putExtra("grouptype_name", group_name);
                        it.putExtra("grouptype_id", grouptype_id);
                        it.putExtra("flag", "1");
                        mContext.startActivity(it);
                    }
                });
            }
            //右边显示按地点筛选
            if ("4".equals(grouptype_id)) {
                // Group type 4 gets a hospital filter. This check runs after the date check, so if
                // both match, this text and listener replace the earlier ones. When neither
                // matches, the right button keeps its layout look and gets no listener here.
                right.setBackgroundResource(R.drawable.bt_title_right);
                right.setText("全部医院");
                right.setPadding(5, 0, 5, 0);
                title_layout.setPadding(0, 0, 15, 0);
                right.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(mContext, SelectTopicByDistrictActivity.class);
                        it.putExtra("grouptype_name", "同医院");
                        it.putExtra("grouptype_id", "4");
                        it.putExtra("flag", "1");
                        mContext.startActivity(it);
                    }
                });
            }
        }

        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            // count is the page index. It is shared by refresh and load-more and goes back to 0 on
            // every refresh. Before each load-more it is set to the page after the last one loaded,
            // so a retry after a failed load-more asks for the same page again.
            int count = 0;

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                // Refresh always restarts at page 0, however far load-more had got.
                count = 0;
                getTopicList(keytype, group_name, count, "刷新");
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
                count = loadedPage + 1;
                getTopicList(keytype, group_name, count, "加载");
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, MMotherHomePageActivity.class);
                // Row positions are one ahead of topic indexes, so position 1 opens topics.get(0);
                // the topic's id is sent as client_id.
                intent.putExtra("client_id", topics.get(position - 1).getId());
                intent.putExtra("keytype", "1");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void callBackForServerFailed(int taskID, BaseResult result) {

    }

    @Override
    protected void callBackForServerFailed(int taskID, XtomNetTask task, BaseResult result) {
        switch (taskID) {
            case TaskConstant.GET_TOPIC_LIST:
                // A failed refresh ends the pull animation and, if no adapter exists yet, shows
                // the failure text as the empty message. A failed load-more only ends the load
                // animation and keeps the rows already shown.
                if ("刷新".equals(task.getDescription())) {
                    layout.refreshFailed();
                    failed();
                }
                if ("加载".equals(task.getDescription())) {
                    layout.loadmoreFailed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void noNetWork(XtomNetTask task) {
        switch (task.getId()) {
            case TaskConstant.GET_TOPIC_LIST:
                // No network is handled the same way as a server failure before the base class
                // runs its own handling.
                if ("刷新".equals(task.getDescription())) {
                    layout.refreshFailed();
                    failed();
                }
                if ("加载".equals(task.getDescription())) {
                    layout.loadmoreFailed();
                }
                break;
            default:
                break;
        }
        super.noNetWork(task);
    }

    private void failed() {
        // Builds an adapter only when none exists, so after an earlier success the existing rows
        // and their empty text stay as they were.
        if (adapter == null) {
            adapter = new TopicAdapter(mContext, topics, listView, "SearchTopicActivity");
            adapter.setEmptyString("获取数据失败啦");
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void callBackForGetDataFailed(int type, XtomNetTask task) {
        switch (task.getId()) {
            case TaskConstant.GET_TOPIC_LIST:
                // Parse or transport failures follow the same refresh and load-more split as
                // server failures.
                if ("刷新".equals(task.getDescription())) {
                    layout.refreshFailed();
                    failed();
                }
                if ("加载".equals(task.getDescription())) {
                    layout.loadmoreFailed();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired with resume and pause for analytics page tracking under
        // this screen's name.
        MobclickAgent.onPageStart("SearchTopicByGroupActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchTopicByGroupActivity");
        MobclickAgent.onPause(this);
    }
}
