/*
 * Shows a paged list of notices fetched with keytype "2", and lets the user clear them all after a
 * confirmation. getNoticeList sends a paging cursor together with a description, "刷新" for a
 * refresh or "加载" for a load-more. The success callback reads that description back to decide
 * whether to replace or extend noticeList. The list adapter is created on the first list reply or
 * failure and reused afterwards, except that a successful clear installs a new one.
 */
package net.belrirel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.ReplyAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.model.entity.NoticeInfo;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 回复列表
 *
 */
public class ReplyActivity extends BaseActivity {
    private Button left;
    private Button right;
    private TextView title;

    private RefreshLoadmoreLayout layout;
    private ProgressBar progressBar;
    private ListView mListView;
    private ReplyAdapter adapter;
    /**
     * Backing list shared with ReplyAdapter. A refresh replaces its contents, a load-more appends
     * to it, and a clear empties it; the id of its last element is the load-more cursor.
     */
    private ArrayList<NoticeInfo> noticeList = new ArrayList<NoticeInfo>();
    /**
     * Paging cursor: "0" asks for the first page, and any other value is the id of the last loaded
     * notice.
     */
    private String index_id = "0";
    /**
     * Sent unchanged with every list request.
     */
    private String index_type = "1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the superclass setup runs, and the first page is requested once
        // that setup has returned.
        this.setContentView(R.layout.activity_notice);
        super.onCreate(savedInstanceState);
        getNoticeList("刷新");
    }

    /**
     * description travels with the task and comes back through netTask.getDescription(), which is
     * how the success callback tells a refresh from a load-more. keytype "2" is fixed for this
     * screen.
     */
    private void getNoticeList(final String description) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getUser_2().getToken());
        params.put("keytype", "2");
        params.put("index_id", index_id);
        params.put("index_type", index_type);
        RequestInformation information = RequestInformation.GET_NOTICE_LIST;
        getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, description) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                log_w("reply-->" + jsonObject);
                return new MResult<NoticeInfo>(jsonObject) {
                    @Override
                    public NoticeInfo parse(JSONObject jsonObject) throws DataParseException {
                        return new NoticeInfo(jsonObject);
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
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mListView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void setListener() {
        title.setText("回复");
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setText("清空");
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first. Only the positive button sends the clear request,
                // with keytype "2", the same keytype the list uses.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                View view = LayoutInflater.from(mContext).inflate(R.layout.e_dialog_item, null);
                TextView t = (TextView)view.findViewById(R.id.e_textview);
                t.setText("确定要清空所有信息吗?");


                builder.setView(view);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearnotice("2");
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });

                builder.create().show();

            }
        });

        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                // A pull-to-refresh restarts from the first page.
                index_id = "0";
                getNoticeList("刷新");
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
                // A load-more sends the id of the last loaded notice as index_id. It can be
                // triggered only after a refresh has enabled load-more by returning at least
                // sys_pagesize items.
                index_id = noticeList.get(noticeList.size() - 1).getId();
                getNoticeList("加载");
            }
        });
    }

    /**
     * Sends CLEAR_NOTICE for the given keytype; the CLEAR_NOTICE branch of the success callback
     * handles the reply.
     */
    protected void clearnotice(String keytype) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getUser_2().getToken());
        params.put("keytype", keytype);
        RequestInformation information = RequestInformation.CLEAR_NOTICE;
        getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new BaseResult(jsonObject);
            }
        });

    }



    @Override
    protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
        switch (taskID) {
            case TaskConstant.GET_NOTICE_LIST:
                MResult<NoticeInfo> base = (MResult<NoticeInfo>) result;
                ArrayList<NoticeInfo> infors = base.getObjects();
                log_w("reply-->result" + infors.toString());
                // On a refresh, the list is replaced, and load-more is enabled only for a full
                // page. With a page size of 20, a refresh returning 20 items enables it, while one
                // returning 7 disables it.
                if ("刷新".equals(netTask.getDescription())) {
                    layout.refreshSuccess();
                    noticeList.clear();
                    noticeList.addAll(infors);
                    if (noticeList.size() >= SysCache.getSysInfo().getSys_pagesize()) {
                        layout.setLoadmoreable(true);
                    } else {
                        layout.setLoadmoreable(false);
                    }
                }
                // On a load-more, any new items are appended. An empty page disables load-more and
                // shows the end-of-list toast.
                if ("加载".equals(netTask.getDescription())) {
                    layout.loadmoreSuccess();
                    if (infors.size() > 0) {
                        noticeList.addAll(infors);
                    } else {
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }
                // The adapter is built once over noticeList; after that it is only told that the
                // data changed, and its empty text is set again.
                if (adapter == null) {
                    adapter = new ReplyAdapter(mContext, noticeList, getUser_2().getToken());
                    adapter.setEmptyString("抱歉  目前\n您没有任何回复");
                    mListView.setAdapter(adapter);
                } else {
                    adapter.setEmptyString("抱歉  目前\n您没有任何回复");
                    adapter.notifyDataSetChanged();
                }
                break;
            // Tasks 57 and 58 reload the list on success; 58 (a deleted reply) from the first page.
            case TaskConstant.SAVE_LOOKFLAG:
                switch (result.getStatus()) {
                    case ServiceConstant.STATUS_FAILED:
                        XtomToastUtil.showShortToast(mContext, result.getMsg());
                        break;
                    case ServiceConstant.STATUS_SUCCESS:

                        getNoticeList("刷新");

                        break;
                    default:
                        break;

                }
                break;
            case TaskConstant.REMOVE_NOTICE:
                switch (result.getStatus()) {
                    case ServiceConstant.STATUS_FAILED:
                        XtomToastUtil.showShortToast(mContext, result.getMsg());
                        break;
                    case ServiceConstant.STATUS_SUCCESS:
                        index_id = "0";
                        getNoticeList("刷新");

                        break;
                    default:
                        break;

                }
                break;
            case TaskConstant.CLEAR_NOTICE:
                switch (result.getStatus()) {
                    case ServiceConstant.STATUS_FAILED:
                        XtomToastUtil.showShortToast(mContext, result.getMsg());
                        break;
                    case ServiceConstant.STATUS_SUCCESS:
                        XtomToastUtil.showShortToast(mContext, result.getMsg());
                        // After clearing, the list gets a new adapter over the emptied noticeList,
                        // which a later list reply fills.
                        noticeList.clear();
                        layout.setLoadmoreable(false);
                        adapter = new ReplyAdapter(mContext, noticeList, getUser_2().getToken());
                        mListView.setAdapter(adapter);
                        break;
                    default:
                        break;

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
    protected void callBackForServerFailed(int taskID, BaseResult result) {

    }

    @Override
    protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
        switch (netTask.getId()) {
            case TaskConstant.GET_NOTICE_LIST:
                layout.refreshFailed();
                failed();
                break;
        }

    }

    @Override
    protected void noNetWork(int taskID) {
        switch (taskID) {
            case TaskConstant.GET_NOTICE_LIST:
                layout.refreshFailed();
                failed();
                break;
        }
    }

    /**
     * Creates an adapter only when none exists, so a list already on screen keeps its data and
     * empty text after a later failure.
     */
    private void failed() {
        if (adapter == null) {
            adapter = new ReplyAdapter(mContext, noticeList, getUser_2().getToken());
            adapter.setEmptyString("获取数据失败啦");
            mListView.setAdapter(adapter);
        }
    }

    @Override
    protected void callBeforeDataBack(int TaskID) {
        switch (TaskID) {

            case TaskConstant.CLEAR_NOTICE:

                XtomProcessDialog.show(mContext, "正在删除信息");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(int TaskID) {
        switch (TaskID) {
            case TaskConstant.GET_NOTICE_LIST:
                // Runs after every list request, whether it succeeded or not, and swaps the
                // initial progress bar for the list.
                progressBar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                break;
            case TaskConstant.CLEAR_NOTICE:
                XtomProcessDialog.cancel();
                break;
        }

    }


}
