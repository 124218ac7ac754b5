/*
 * Shows a paged list of a doctor's clinic hours with an editable remark footer. The doctor comes
 * from the "doctor_id" extra or, when that is missing, from the cached current user, and the add
 * button is visible only when that doctor is the current user. onCreate issues the remark request
 * and the first page request; each list request is tagged REFRESH or LOADMORE, and the success and
 * failure callbacks read that tag back to replace or append rows and to adjust current_page. The
 * remark may arrive before or after the footer exists, so it is kept in remark_str and applied
 * when both are ready.
 */
package net.belrirel.expert;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.adapter.SurgeryAdapter;
import net.belrirel.expert.entity.RemarkInfo;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.SurgeryInfo;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * @ClassName: EDoctorSurgery
 * @Description: 医生门诊时间
 */
public class EDoctorSurgery extends BaseActivity {
    private SurgeryAdapter adapter;
    /**
     * Backing list shared with the adapter; refresh clears and refills it in place and load-more
     * appends, so the adapter keeps the same list object.
     */
    private ArrayList<SurgeryInfo> surgeryList = new ArrayList<SurgeryInfo>();
    /**
     * Zero-based page index sent with each list request; it is moved forward before a load-more
     * and moved back if that request fails, so a retry asks for the same page.
     */
    private int current_page = 0;
    /**
     * These tags are stored as the task description and compared in the callbacks.
     */
    private static final String REFRESH = "refresh";
    private static final String LOADMORE = "loadmore";
    private String doctor_id;
    /**
     * True when the shown doctor is the current user; decides whether the add button is visible.
     */
    private boolean isSelf;
    /**
     * 返回
     */
    private Button left;

    private Button right;
    /**
     * 标题
     */
    private TextView title;

    private RefreshLoadmoreLayout layout;
    private ListView mListView;
    private ProgressBar progressBar;
    /**
     * The footer is inflated at most once; null means it has not been added yet.
     */
    private View footview;
    /**
     * Latest remark text, whether it came from the server or from the edit screen.
     */
    private String remark_str;
    private LinearLayout remarklay;
    private TextView remarktxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_drsurgery);
        super.onCreate(savedInstanceState);
        // Both requests send doctor_id, which getExras must already have set by this point.
        getSurgeryremark();
        getSurgeryInfo(REFRESH);
    }

    private void getSurgeryInfo(String description) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The list is requested for doctor_id from the intent.
        params.put("token", getUser_2().getToken());
        params.put("doctor_id", doctor_id);
        params.put("current_page", String.valueOf(current_page));
        RequestInformation information = RequestInformation.E_GET_DR_SURGERY;

        getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params,
                description) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<SurgeryInfo>(jsonObject) {
                    @Override
                    public SurgeryInfo parse(JSONObject jsonObject) throws DataParseException {
                        return new SurgeryInfo(jsonObject);
                    }
                };
            }
        });
    }

    /**
     * Fetches the remark for the same doctor, sent as client_id instead of doctor_id.
     */
    private void getSurgeryremark() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getUser_2().getToken());
        params.put("client_id", doctor_id);
        RequestInformation information = RequestInformation.E_GET_REMARK;

        getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<RemarkInfo>(jsonObject) {
                    @Override
                    public RemarkInfo parse(JSONObject jsonObject) throws DataParseException {
                        return new RemarkInfo(jsonObject);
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
        left = (Button) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mListView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void getExras() {
        // Without the extra the cached user's id is used, so a screen opened without it shows the
        // user's own schedule.
        doctor_id = mIntent.getStringExtra("doctor_id") == null ? SysCache.getUser().getId() : mIntent.getStringExtra("doctor_id");
        isSelf = doctor_id.equals(SysCache.getUser().getId()) ? true : false;
    }

    @Override
    protected void setListener() {
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (isSelf) {
            right.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the title bar when viewing
            // another doctor.
            right.setVisibility(View.INVISIBLE);
        }
        right.setText(R.string.add_surgery);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, EAddDoctorSurgery.class);
                // Request code 1: a successful add triggers a new first-page load in
                // onActivityResult.
                mContext.startActivityForResult(it, 1);
            }
        });
        title.setText(R.string.m_menzhen);
        // Pull to refresh restarts at page 0; load-more asks for the next page.
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                current_page = 0;
                getSurgeryInfo(REFRESH);
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
                current_page++;
                getSurgeryInfo(LOADMORE);
            }
        });
    }

    /**
     * Inflates the remark footer once and attaches it to the list. The text is set from remark_str
     * here because the remark request may have finished before any rows arrived. Tapping the
     * footer opens the edit screen with request code 2 and passes the current remark only when it
     * is non-empty.
     */
    protected void addfootview() {
        if (footview == null) {
            footview = LayoutInflater.from(mContext).inflate(R.layout.e_surgery_remark, null);
            remarklay = (LinearLayout) footview.findViewById(R.id.remarklay);
            remarktxt = (TextView) footview.findViewById(R.id.remark);
            remarktxt.setText(remark_str);
            remarklay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, EEditInfoActivity.class);
                    intent.putExtra("ename", "备注");
                    intent.putExtra("requestCode", R.id.e_layout2);
                    if (!isNull(remark_str)) {
                        intent.putExtra("value", remark_str);
                    }
                    startActivityForResult(intent, 2);
                }
            });
            mListView.addFooterView(footview);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    current_page = 0;
                    getSurgeryInfo(REFRESH);
                    break;
                case 2:
                    remark_str = data.getStringExtra("backdata");
                    // remarktxt is already set here, because the edit screen can only be opened
                    // from the footer, which was inflated first.
                    remarktxt.setText(remark_str);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void callBeforeDataBack(int TaskID) {
        switch (TaskID) {
        }
    }

    /**
     * Hides the loading spinner and shows the list once a list response has come back; remark
     * responses leave both views alone.
     */
    @Override
    protected void callAfterDataBack(int TaskID) {
        switch (TaskID) {
            case TaskConstant.E_GET_DR_SURGERY:
                progressBar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
        switch (taskID) {
            case TaskConstant.E_GET_DR_SURGERY:
                MResult<SurgeryInfo> base = (MResult<SurgeryInfo>) result;
                ArrayList<SurgeryInfo> infors = base.getObjects();
                // A refresh replaces all rows. Load-more stays enabled only if this page was full:
                // with a page size of 10, 10 rows keep it on and 7 rows turn it off.
                if (REFRESH.equals(netTask.getDescription())) {
                    layout.refreshSuccess();
                    surgeryList.clear();
                    surgeryList.addAll(infors);
                    // The footer is added only once there are rows, so an empty list shows just
                    // the adapter's empty text.
                    if (surgeryList.size() > 0) {
                        addfootview();
                    }
                    if (surgeryList.size() >= SysCache.getSysInfo().getSys_pagesize()) {
                        layout.setLoadmoreable(true);
                    } else {
                        layout.setLoadmoreable(false);
                    }
                }
                // An empty load-more page turns further loading off and tells the user the end has
                // been reached.
                if (LOADMORE.equals(netTask.getDescription())) {
                    layout.loadmoreSuccess();
                    if (infors.size() > 0) {
                        surgeryList.addAll(infors);
                        adapter.notifyDataSetChanged();
                    } else {
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }
                // The adapter is created on the first list result and reused afterwards; failed()
                // may create it first when a refresh fails.
                if (adapter == null) {
                    adapter = new SurgeryAdapter(mContext, surgeryList);
                    adapter.setEmptyString("抱歉  目前\n没有添加门诊时间");
                    mListView.setAdapter(adapter);
                } else {
                    adapter.setEmptyString("抱歉  目前\n没有添加门诊时间");
                    adapter.notifyDataSetChanged();
                }
                break;
            case TaskConstant.E_GET_REMARK:
                MResult<RemarkInfo> baseResult = (MResult<RemarkInfo>) result;
                // Reads only the first item of the response as the remark.
                RemarkInfo info = baseResult.getObjects().get(0);
                remark_str = info.getDoctor_remark();
                // The footer may not exist yet; addfootview applies the stored remark_str when it
                // inflates it.
                if (remarktxt != null) {
                    remarktxt.setText(remark_str);
                }
                break;
        }
        super.callBackForServerSuccess(taskID, netTask, result);
    }

    /**
     * Left empty: this screen handles its results in the overload that also receives the net task.
     */
    @Override
    protected void callBackForServerSuccess(int taskID, BaseResult result) {

    }

    /**
     * Both tasks cancel any progress dialog and show the server's message.
     */
    @Override
    protected void callBackForServerFailed(int taskID, BaseResult result) {
        switch (taskID) {
            case TaskConstant.E_GET_DR_SURGERY:
                XtomProcessDialog.cancel();
                XtomToastUtil.showShortToast(mContext, result.getMsg());
                break;
            case TaskConstant.E_GET_REMARK:
                XtomProcessDialog.cancel();
                XtomToastUtil.showShortToast(mContext, result.getMsg());
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
        switch (netTask.getId()) {
            case TaskConstant.E_GET_DR_SURGERY:
                // These failure branches match the 216 id and the REFRESH and LOADMORE strings
                // used for this screen's requests.
                if (REFRESH.equals(netTask.getDescription())) {
                    // A failed refresh keeps the old rows and makes sure an adapter exists so the
                    // empty text can show.
                    layout.refreshFailed();
                    failed();
                }
                if (LOADMORE.equals(netTask.getDescription())) {
                    // Undoes the increment made before the load-more, so the next attempt retries
                    // the same page.
                    current_page--;
                    layout.loadmoreFailed();
                }
                break;
        }
        super.callBackForGetDataFailed(type, netTask);
    }

    @Override
    protected void noNetWork(XtomNetTask task) {
        // Having no network is handled exactly like a failed list request.
        switch (task.getId()) {
            case TaskConstant.E_GET_DR_SURGERY:
                if (REFRESH.equals(task.getDescription())) {
                    layout.refreshFailed();
                    failed();
                }
                if (LOADMORE.equals(task.getDescription())) {
                    current_page--;
                    layout.loadmoreFailed();
                }
                break;
        }
        super.noNetWork(task);
    }

    /**
     * Installs an adapter over the current list when none exists yet, so a first load that fails
     * still shows an empty message; its wording differs slightly from the one set on success.
     */
    private void failed() {
        if (adapter == null) {
            adapter = new SurgeryAdapter(mContext, surgeryList);
            adapter.setEmptyString("抱歉  目前\n您没有添加门诊时间");
            mListView.setAdapter(adapter);
        }
    }
}
