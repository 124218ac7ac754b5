/*
 * Shows one level of a region tree fetched from the server and lets the user drill down until a
 * final entry is picked. Each deeper level is a new SelectAreaActivity started for a result with
 * the chosen entry's id. Picking an entry whose isfinal is not "0" puts name, id and type "1" into
 * mIntent and returns RESULT_OK. Each parent level copies a child's OK result into its own mIntent
 * and finishes as well, so the whole chain closes and the first caller gets the final choice. The
 * list loads once in onCreate, refresh can retry until a load succeeds, and load-more is off.
 */
package net.belrirel.mother;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import net.belrirel.mother.adapter.AreaTypeInfpAdapter;
import net.belrirel.mother.model.entity.AreaTypeInfo;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

/**
 * 选择地区
 * 
 */
public class SelectAreaActivity extends BaseActivity {
    /**
     * Created on the first success or failure, whichever comes first, then reused with
     * notifyDataSetChanged.
     */
    private AreaTypeInfpAdapter adapter;

    private Button left;

    private Button right;

    private TextView title;

    private ListView listView;

    private String titlename;

    /**
     * Parent region id, sent as keyid; it is "0" when isNull reports the id extra missing.
     */
    private String id;

    private String grouptype_name;

    private ProgressBar progressBar;

    private RefreshLoadmoreLayout refreshLoadmoreLayout;

    /**
     * Backing list shared with the adapter; results are appended to it and it is never cleared.
     */
    private ArrayList<AreaTypeInfo> areaTypes = new ArrayList<AreaTypeInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_selecttopicbyemotion);
        super.onCreate(savedInstanceState);
        getAreaList();
    }

    /**
     * 获取地区分类
     */
    private void getAreaList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("keyid", id);

        final RequestInformation information = RequestInformation.GET_GROUPTYPE_AREA;
        getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

            @Override
            public Object parse(JSONObject t) throws DataParseException {
                return new MResult<AreaTypeInfo>(t) {

                    @Override
                    public AreaTypeInfo parse(JSONObject t) throws DataParseException {
                        return new AreaTypeInfo(t);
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
        // When isNull says the extra is missing, "0" is used instead, so keyid is never null in
        // the request.
        id = isNull(mIntent.getStringExtra("id")) ? "0" : mIntent.getStringExtra("id");
        grouptype_name = mIntent.getStringExtra("grouptype_name");
        // grouptype_name is only logged on this screen.
        log_i("grouptype_name=" + grouptype_name);
    }

    @Override
    protected void findView() {
        left = (Button) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        listView = (ListView) findViewById(R.id.listview);
        refreshLoadmoreLayout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void setListener() {
        title.setText(titlename);
        left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right title button has no action here; INVISIBLE hides it but keeps its space in the
        // title bar.
        right.setVisibility(View.INVISIBLE);

        refreshLoadmoreLayout.setOnStartListener(new OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                getAreaList();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            }
        });
        // Load-more is switched off, so the empty onStartLoadmore above is never needed; only
        // refresh calls getAreaList again.
        refreshLoadmoreLayout.setLoadmoreable(false);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes areaTypes directly, which relies on the adapter showing that
                // list in the same order.
                AreaTypeInfo type = areaTypes.get(position);
                // An isfinal of "0" opens a nested picker for the entry with request code 1 and
                // its name as title; any other value, null included, ends the choice at this
                // level.
                if ("0".equals(type.getIsfinal())) {
                    Intent it = new Intent(mContext, SelectAreaActivity.class);
                    it.putExtra("id", type.getId());
                    it.putExtra("titlename", type.getName());
                    it.putExtra("grouptype_name", type.getName());
                    startActivityForResult(it, 1);
                } else {
                    setResultAndFinish(type);

                }

            }
        });

    }

    private void setResultAndFinish(AreaTypeInfo type) {
        // The name is this level's title plus the entry, e.g. title "X" and entry "Y" give "X,Y".
        // Upper levels pass it on unchanged, so names from earlier levels are not added.
        mIntent.putExtra("name", titlename + "," + type.getName());
        mIntent.putExtra("id", type.getId());
        // type is always "1" for a result from this screen.
        mIntent.putExtra("type", "1");
        setResult(RESULT_OK, mIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is passed on: the child's name and id are copied into mIntent and this
        // level finishes too, so nested pickers close level by level. A cancelled child leaves
        // this level open, and super is then not called.
        if (resultCode == RESULT_OK) {
            mIntent.putExtra("name", data.getStringExtra("name"));
            mIntent.putExtra("id", data.getStringExtra("id"));
            mIntent.putExtra("type", "1");
            setResult(RESULT_OK, mIntent);
            finish();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void callBackForServerSuccess(int taskID, BaseResult result) {
        switch (taskID) {
        case TaskConstant.M_AREA:
            refreshLoadmoreLayout.refreshSuccess();
            MResult<AreaTypeInfo> areaResult = (MResult<AreaTypeInfo>) result;
            // Results are appended to areaTypes; setRefreshable(false) below stops further
            // refreshes once one load has succeeded.
            areaTypes.addAll(areaResult.getObjects());
            if (adapter == null) {
                adapter = new AreaTypeInfpAdapter(mContext, areaTypes);
                adapter.setEmptyString("没有分类数据");
                listView.setAdapter(adapter);
            } else {
                adapter.setEmptyString("没有分类数据");
                adapter.notifyDataSetChanged();
            }
            refreshLoadmoreLayout.setRefreshable(false);
            break;
        }
    }

    @Override
    protected void callBackForServerFailed(int taskID, BaseResult result) {
        switch (taskID) {
        case TaskConstant.M_AREA:
            failed();
            break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(int type, int taskID) {
        switch (taskID) {
        case TaskConstant.M_AREA:
            failed();
            break;
        }
    }

    @Override
    protected void noNetWork(int taskID) {
        switch (taskID) {
        case TaskConstant.M_AREA:
            failed();
            break;
        }
        super.noNetWork(taskID);
    }

    /**
     * Shared by the server-failure, data-failure and no-network paths. It ends the refresh
     * animation and, only when nothing has been shown yet, shows an empty list with a failure
     * text; data from an earlier success stays on screen.
     */
    private void failed() {
        refreshLoadmoreLayout.refreshFailed();
        if (adapter == null) {
            adapter = new AreaTypeInfpAdapter(mContext, areaTypes);
            adapter.setEmptyString("获取数据失败啦");
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void callBeforeDataBack(int TaskID) {
    }

    /**
     * Swaps the progress bar for the list once the M_AREA request has come back.
     */
    @Override
    protected void callAfterDataBack(int TaskID) {
        switch (TaskID) {
        case TaskConstant.M_AREA:
            progressBar.setVisibility(View.GONE);
            refreshLoadmoreLayout.setVisibility(View.VISIBLE);
            break;

        }
    }

}
