/*
 * Shows a paged list of the topics owned by one user, fetched from the server with the
 * GET_TOPIC_LIST request. getExras compares the incoming client_id with the logged-in user's id to
 * choose listtype and the title, and getTopics sends those values with current_page. A refresh
 * resets current_page to 0 and replaces the list, while a load-more advances it and appends. The
 * task's description string, "刷新" or "加载更多", is how the success, failure and no-network callbacks
 * tell the two apart. The static isNeedFresh flag lets other screens ask for a reload that
 * onResume carries out.
 */
package net.belrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.TopicAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Topic;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 某用户的专题列表
 *
 */
public class TopicByAuthorActivity extends BaseActivity {

    /**
     * Static so other classes can set it without a reference to this activity; onResume reloads
     * page 0 while it is true, and a successful list response sets it back to false.
     */
    public static boolean isNeedFresh= false;
    private boolean isMe;	//判断是否为自己的专题
    /**
     * Sent unchanged as the "listtype" request parameter.
     */
    private String listtype;	//自己的专题时为1，他人的专题时为2

    private Button left, right;
    private TextView title;

    private RefreshLoadmoreLayout layout;
    private ProgressBar progressBar;
    private ListView mListView;
    private TopicAdapter mAdapter;

    /**
     * Zero-based page index sent with every request: refresh sets it to 0, load-more adds one, and
     * a failed load-more subtracts one again.
     */
    private int current_page = 0;
    /**
     * The adapter is built on this same list object, so clear/addAll followed by
     * notifyDataSetChanged is enough to update the ListView.
     */
    private ArrayList<Topic> topics = new ArrayList<Topic>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The first request is sent only after super.onCreate returns, and it reads client_id and
        // listtype, which getExras sets.
        setContentView(R.layout.activity_topicbyauthor);
        super.onCreate(savedInstanceState);
        getTopics("1", null, null, "刷新");
    }


    /**
     * Only description affects the request; it travels with the task and selects refresh or
     * load-more handling in the callbacks. The parser wraps the reply in an MResult whose items
     * are each turned into a Topic.
     */
    private void getTopics(final String index_type, final String index_name, final String index_value,
                           final String description) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getUser_2().getToken());
        // keytype is fixed at "2" here, with the author's client_id as keyid.
        params.put("keytype", "2");
        params.put("keyid", client_id);
        params.put("listtype", listtype);
        params.put("current_page", String.valueOf(current_page));
        RequestInformation information = RequestInformation.GET_TOPIC_LIST;
        getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, description) {

            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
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
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void onResume() {
        // Reloads from page 0 when another screen has raised the flag; the flag stays true until a
        // list response succeeds.
        if(isNeedFresh){
            current_page = 0;
            getTopics("1", null, null, "刷新");
        }
        super.onResume();
    }

    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.text_title);
        left =(Button) findViewById(R.id.button_title_left);
        right =(Button) findViewById(R.id.button_title_right);

        layout = (RefreshLoadmoreLayout)findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mListView = (ListView)findViewById(R.id.listview);
    }

    private String client_id;
    @Override
    protected void getExras() {
        client_id = mIntent.getStringExtra("client_id");
        // isMe holds when the viewed client id equals the logged-in user's id; that gives listtype
        // "1" and the title "我的专题", otherwise "2" and "TA的专题".
        isMe = client_id.equals(getUser_2().getId());
        listtype = isMe? "1":"2";
    }

    @Override
    protected void setListener() {
        if (isMe) {
            title.setText("我的专题");
        } else {
            title.setText("TA的专题");
        }
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving one's own list flags a home page for reloading: clienttype "1" flags the
                // mother home page, any other value the doctor home page.
                if (isMe) {
                    if ("1".equals(getUser_2().getClienttype())){
                        MMotherHomePageActivity.isNeedFresh=true;
                    }else{
                        MDoctorHomePageActivity.isNeedFresh=true;
                    }
                }
                finish();
            }
        });
        right.setVisibility(View.GONE);


        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                current_page = 0;
                getTopics("1", null, null, "刷新");
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
                // The page number is advanced before the request and rolled back if the request
                // fails, so a later load-more asks for that page again.
                current_page++;
                getTopics("1", null, null, "加载更多");
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 1 reloads page 0; super.onActivityResult is called only
        // for RESULT_OK results.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    current_page = 0;
                    getTopics("1", null, null, "刷新");
                    break;

                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void callBeforeDataBack(int taskID) {
        switch (taskID) {
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(int taskID) {
        switch (taskID) {
            case TaskConstant.GET_TOPIC_LIST :
                // Runs after every GET_TOPIC_LIST reply, success or failure, so the spinner is
                // hidden and the list shown either way.
                progressBar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
        switch (taskID) {
            case TaskConstant.GET_TOPIC_LIST :
                MResult<Topic> mResult = (MResult<Topic>) result;
                ArrayList<Topic> infors = mResult.getObjects();

                // 刷新
                if("刷新".equals(netTask.getDescription())) {
                    // Refresh replaces the list. Load-more is enabled only when the first page is
                    // full: with a system page size of 10, ten topics enable it and seven disable
                    // it.
                    layout.refreshSuccess();
                    topics.clear();
                    topics.addAll(infors);
                    if(topics.size() >= SysCache.getSysInfo().getSys_pagesize()) {
                        layout.setLoadmoreable(true);
                    } else {
                        layout.setLoadmoreable(false);
                    }
                }

                // 加载更多
                if("加载更多".equals(netTask.getDescription())) {
                    // Load-more appends a non-empty page without re-checking its size; an empty
                    // page turns load-more off and shows a toast.
                    layout.loadmoreSuccess();
                    if(infors.size() > 0) topics.addAll(infors);
                    else {
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后拉");
                    }
                }
                // The adapter is created on the first successful response and reused afterwards
                // with the same backing list.
                if(mAdapter == null) {
                    //	listview 添加数据
                    mAdapter = new TopicAdapter(mContext, topics, mListView,
                            "TopicByAuthorActivity");
                    mAdapter.setEmptyString("抱歉 \n您没有创建专题");
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.setEmptyString("抱歉 \n您没有创建专题");
                    mAdapter.notifyDataSetChanged();
                }
                isNeedFresh=false;
                break;
            default:
                break;
        }
    }

    /**
     * Left empty; this screen handles its list responses in the overload that also receives the
     * net task.
     */
    @Override
    protected void callBackForServerSuccess(int taskID, BaseResult result) {

    }

    /**
     * Left empty; list failures are handled in the overload that receives the net task, whose
     * description is needed.
     */
    @Override
    protected void callBackForServerFailed(int taskID, BaseResult result) {

    }

    @Override
    protected void callBackForServerFailed(int taskID, XtomNetTask netTask, BaseResult result) {
        switch (taskID) {
            case TaskConstant.GET_TOPIC_LIST :
                // Both failure paths end the refresh or the load-more that failed.
                if ("加载更多".equals(netTask.getDescription())) {
                    // For example, a failed request for page 2 puts current_page back to 1.
                    current_page--;
                    layout.loadmoreFailed();
                } else
                    layout.refreshFailed();
                failed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void noNetWork(XtomNetTask task) {
        // Handles a missing network the same way as a server failure: page rollback, ending the
        // pull state, then failed().
        switch (task.getId()) {
            case TaskConstant.GET_TOPIC_LIST :
                if ("加载更多".equals(task.getDescription())) {
                    current_page--;
                    layout.loadmoreFailed();
                } else
                    layout.refreshFailed();
                failed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
        // Connection failures are routed through noNetWork so they also roll back the page and end
        // the pull state.
        super.callBackForGetDataFailed(type, netTask);
        noNetWork(netTask);
    }

    /**
     * Creates the adapter only if no list has been shown yet, so its empty text reports the
     * failure; an existing list keeps its earlier content.
     */
    private void failed() {
        if(mAdapter == null) {
            //	listview 添加数据
            mAdapter = new TopicAdapter(mContext, topics, mListView,
                    "TopicByAuthorActivity");
            mAdapter.setEmptyString("获取数据失败啦");
            mListView.setAdapter(mAdapter);
        }
    }

}
