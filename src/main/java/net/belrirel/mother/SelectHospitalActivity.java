/*
 * Lets the user pick a hospital by walking down a server-provided tree, with one
 * SelectHospitalActivity per level. Each level is fetched with the chosen entry's keyid, keytype
 * "1" and the logged-in user's token. The flag extra is passed on to every level and decides what
 * a final entry does. With "0" the entry's name, id and type "1" go back with RESULT_OK, and each
 * parent copies that result into its own mIntent and finishes. With "1" MDoctorByHospital opens
 * for that hospital and the chain stays open. The list loads once in onCreate, refresh can retry
 * until a load succeeds, and load-more is off.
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
import net.belrirel.model.SysCache;
import net.belrirel.mother.adapter.HospitalTypeInfpAdapter;
import net.belrirel.mother.model.entity.HospitalInfo;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

/**
 * 选择医院
 * 
 */
public class SelectHospitalActivity extends BaseActivity {
    /**
     * Created on the first success or failure, whichever comes first, then reused with
     * notifyDataSetChanged.
     */
    private HospitalTypeInfpAdapter adapter;

    private Button left;

    private Button right;

    private TextView title;

    private ListView listView;

    private String titlename;

    /**
     * Parent id, sent as keyid; it is "0" when isNull reports the keyid extra missing.
     */
    private String keyid;

    private String grouptype_name;

    private ProgressBar progressBar;

    private String flag;// 0 返回所选医院,1 查看该医院的医生

    private RefreshLoadmoreLayout refreshLoadmoreLayout;

    /**
     * Backing list shared with the adapter; results are appended to it and it is never cleared.
     */
    private ArrayList<HospitalInfo> hospitals = new ArrayList<HospitalInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_selecttopicbyemotion);
        super.onCreate(savedInstanceState);
        getHospitalList();
    }

    /**
     * 获取医院列表
     */
    private void getHospitalList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("keyid", keyid);
        params.put("keytype", "1");
        // 当前登录用户的token
        params.put("token", SysCache.getUser() == null ? null : SysCache.getUser().getToken());

        final RequestInformation information = RequestInformation.GET_CASCADE_HOSPITAL;
        getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

            @Override
            public Object parse(JSONObject t) throws DataParseException {
                // Logs the request URL and the raw JSON each time a reply is parsed.
                log_w("地区列表-url-》" + information.getUrlPath());
                log_w("地区列表--》" + t);
                return new MResult<HospitalInfo>(t) {
                    @Override
                    public HospitalInfo parse(JSONObject t) throws DataParseException {
                        return new HospitalInfo(t);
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
        keyid = isNull(mIntent.getStringExtra("keyid")) ? "0" : mIntent.getStringExtra("keyid");
        flag = mIntent.getStringExtra("flag");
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
        // The right title button has no action here; INVISIBLE hides it but keeps its space.
        right.setVisibility(View.INVISIBLE);

        refreshLoadmoreLayout.setOnStartListener(new OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                getHospitalList();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            }
        });
        // Load-more is switched off, so only refresh calls getHospitalList again.
        refreshLoadmoreLayout.setLoadmoreable(false);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes hospitals directly, which relies on the adapter showing that
                // list in the same order.
                HospitalInfo type = hospitals.get(position);
                // 非最终级时进入下一级列表
                if ("0".equals(type.getIsfinal())) {
                    Intent it = new Intent(mContext, SelectHospitalActivity.class);
                    it.putExtra("keyid", type.getId());
                    it.putExtra("titlename", type.getName());
                    // flag is passed on so that a final entry acts the same way at any depth.
                    it.putExtra("flag", flag);
                    it.putExtra("grouptype_name", type.getName());// 分类中文名
                    startActivityForResult(it, 1);
                } else {
                    // With flag "0" the entry is returned and this level finishes; with "1" the
                    // doctor list opens and this level stays; with any other flag, null included,
                    // the tap does nothing.
                    if ("0".equals(flag)) {
                        setResultAndFinish(type);
                    } else if ("1".equals(flag)) {
                        // Only the hospital name is passed to MDoctorByHospital (also as its
                        // title), not its id, with keytype "8" and isback "0".
                        Intent it = new Intent(mContext, MDoctorByHospital.class);
                        it.putExtra("hospital_name", type.getName());
                        it.putExtra("title", type.getName());
                        it.putExtra("keytype", "8");
                        it.putExtra("isback", "0");
                        // Started without a request code, so this picker stays open and gets no
                        // result back.
                        mContext.startActivity(it);
                    }
                }
            }
        });

    }

    private void setResultAndFinish(HospitalInfo type) {
        // Unlike the region picker, the name is just the entry's own name, with no title prefix.
        mIntent.putExtra("name", type.getName());
        mIntent.putExtra("id", type.getId());
        mIntent.putExtra("type", "1");
        setResult(RESULT_OK, mIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child can only end with RESULT_OK through the flag "0" path, so with flag "1" a nested
        // level that is closed leaves this one open. An OK result is copied into mIntent and this
        // level finishes as well.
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
        case TaskConstant.GET_CASCADE_HOSPITAL:
            refreshLoadmoreLayout.refreshSuccess();
            MResult<HospitalInfo> base_hospiatl = (MResult<HospitalInfo>) result;
            log_w("地区列表-result-》" + result);
            // Results are appended to hospitals; setRefreshable(false) below stops further
            // refreshes once one load has succeeded.
            hospitals.addAll(base_hospiatl.getObjects());
            if (adapter == null) {
                adapter = new HospitalTypeInfpAdapter(mContext, hospitals);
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
        case TaskConstant.GET_CASCADE_HOSPITAL:
            failed();
            break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(int type, int taskID) {
        switch (taskID) {
        case TaskConstant.GET_CASCADE_HOSPITAL:
            failed();
            break;
        }
    }

    @Override
    protected void noNetWork(int taskID) {
        switch (taskID) {
        case TaskConstant.GET_CASCADE_HOSPITAL:
            failed();
            break;
        }
        super.noNetWork(taskID);
    }

    /**
     * Shared by the server-failure, data-failure and no-network paths. It ends the refresh
     * animation and, only when nothing has been shown yet, shows an empty list with a failure
     * text; earlier data stays on screen.
     */
    private void failed() {
        refreshLoadmoreLayout.refreshFailed();
        if (adapter == null) {
            adapter = new HospitalTypeInfpAdapter(mContext, hospitals);
            adapter.setEmptyString("获取数据失败啦");
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void callBeforeDataBack(int TaskID) {
    }

    /**
     * Swaps the progress bar for the list once the GET_CASCADE_HOSPITAL request has come back.
     */
    @Override
    protected void callAfterDataBack(int TaskID) {
        switch (TaskID) {
        case TaskConstant.GET_CASCADE_HOSPITAL:
            progressBar.setVisibility(View.GONE);
            refreshLoadmoreLayout.setVisibility(View.VISIBLE);
            break;

        }
    }

}
