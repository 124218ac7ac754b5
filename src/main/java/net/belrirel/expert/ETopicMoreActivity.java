/*
 * Shows the list of topic group types fetched from the server in a pull-to-refresh list.
 * getTopicGroup runs on create and on each refresh, sending the cached user's token. A
 * GET_GROUPTYPE success replaces the shared groups list and creates or refreshes the adapter.
 * Server failure, data failure and no-network all route through failed(). After the data comes
 * back, the progress bar is swapped for the list. Load-more is turned off.
 */
package net.belrirel.expert;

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
import net.belrirel.expert.adapter.ETopicSearchAdapter;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.GroupType;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class ETopicMoreActivity extends BaseActivity {

    private TextView title;
    private Button left, right;
    private ListView listView;
    private RefreshLoadmoreLayout layout;
    private ProgressBar progressBar;
    private ETopicSearchAdapter adapter;
    /**
     * This same list instance is handed to the adapter, so it is refilled in place rather than
     * replaced.
     */
    private ArrayList<GroupType> groups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.e_activity_topicmore);
        super.onCreate(savedInstanceState);
        getTopicGroup();
    }

    private void getTopicGroup() {
        HashMap<String, String> paramsMap = new HashMap<>();
        // Requires a cached user; the token comes from SysCache at call time.
        paramsMap.put("token", SysCache.getUser().getToken());
        RequestInformation information = RequestInformation.GET_GROUPTYPE;
        getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), paramsMap) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                // Each element of the result is built into a GroupType.
                return new MResult<GroupType>(jsonObject) {
                    @Override
                    public GroupType parse(JSONObject jsonObject) throws DataParseException {
                        return new GroupType(jsonObject);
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
        title = (TextView) findViewById(R.id.text_title);
        left = (Button) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        listView = (ListView) findViewById(R.id.listview);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

    }

    @Override
    protected void setListener() {
        title.setText(R.string.e_topic_more);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        right.setVisibility(View.INVISIBLE);
        // Only pull-to-refresh reloads data. The load-more callback is empty, and load-more is
        // disabled below.
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {
                getTopicGroup();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {

            }
        });
        layout.setLoadmoreable(false);
    }

    @Override
    protected void callBackForServerSuccess(int taskID, BaseResult result) {
        switch (taskID) {
            case TaskConstant.GET_GROUPTYPE:
                layout.refreshSuccess();
                MResult<GroupType> base1 = (MResult<GroupType>) result;
                // Clearing and refilling keeps the instance the adapter holds, so
                // notifyDataSetChanged shows the new contents.
                groups.clear();
                groups.addAll(base1.getObjects());
                if (adapter == null) {
                    adapter = new ETopicSearchAdapter(mContext, groups, listView);
                    adapter.setEmptyString("专题类型为空");
                    listView.setAdapter(adapter);
                } else {
                    adapter.setEmptyString("专题类型为空");
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Ends the refresh animation. A failure-text adapter is built only when no data has loaded
     * yet; an existing adapter keeps its current rows and empty text.
     */
    private void failed() {
        layout.refreshSuccess();
        if (adapter == null) {
            adapter = new ETopicSearchAdapter(mContext, groups, listView);
            adapter.setEmptyString("获取数据失败啦");
            listView.setAdapter(adapter);
        }
    }


    @Override
    protected void callBackForServerFailed(int taskID, BaseResult result) {
        switch (taskID) {
            case TaskConstant.GET_GROUPTYPE:
                failed();
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(int type, int taskID) {
        switch (taskID) {
            case TaskConstant.GET_GROUPTYPE:
                failed();
                break;
        }
    }


    @Override
    protected void noNetWork(int taskID) {
        switch (taskID) {
            case TaskConstant.GET_GROUPTYPE:
                failed();
                break;
        }
        // Local failure handling runs before the base class's no-network handling.
        super.noNetWork(taskID);
    }

    @Override
    protected void callBeforeDataBack(int taskID) {

    }

    @Override
    protected void callAfterDataBack(int taskID) {
        // When this task's data comes back, the loading bar is hidden and the list layout is
        // revealed.
        switch (taskID) {
            case TaskConstant.GET_GROUPTYPE:
                progressBar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
