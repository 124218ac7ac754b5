/*
 * Shows one expert's evaluations, fetched for the client_id passed in the intent, under four tabs:
 * all, good, plain and bad. Opening the screen sends a count request. Its success fills the four
 * tab counts and then queues the first page of the All list. Each tab keeps its own list and
 * fetched flag, so a REFRESH for a tab already fetched sends no new request. Every list request
 * carries its keytype and a REFRESH or LOADMORE description, and the response handler reads both
 * back to pick which list to replace or extend. Pull-to-refresh clears the flags and runs the
 * whole chain again.
 */
package net.belrirel.expert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.PingJiaTiXiActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.adapter.EServicePingJiaAdapter;
import net.belrirel.expert.entity.EServiceReplyCountInfo;
import net.belrirel.expert.entity.ServiceJiLuInfo;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class EMotherPingJiaActivity extends BaseActivity {

    /**
     * 刷新和加载更多的常量
     */
    private static final String REFRESH = "refresh";
    /**
     * Both values travel as the network task's description; callBackForServerSuccess and
     * listFailed read them back to choose between replacing a list and appending to it.
     */
    private static final String LOADMORE = "loadmore";

    /**
     * Created once, on the first list response or on the first failure, around serviceList and
     * info; later responses hand each tab's list to it through its setters.
     */
    private EServicePingJiaAdapter adapter;
    /**
     * Tab strip holding the four labels and counts; onScroll hides it while list rows 0 or 1 are
     * first and shows it again from row 2 on.
     */
    private View header;
    private RefreshLoadmoreLayout layout;
    private Button left;
    private Button right;
    private ProgressBar progressBar;
    private ListView mListView;
    /**
     * In the tab strip, textview1, 3, 5 and 7 hold the labels set in setListener, and textview2,
     * 4, 6 and 8 hold the counts filled from the count response.
     */
    private TextView title, textview1, textview2, textview3, textview4,
            textview5, textview6, textview7, textview8;

    /**
     * Read in getExras and sent as doctor_id with the count request and with every list request.
     */
    private String client_id;
    /**
     * Set from the count response and null until that succeeds; it is passed to the adapter when
     * the adapter is built and again on each refresh.
     */
    private EServiceReplyCountInfo info;
    private LinearLayout layout1, layout2, layout3, layout4;

    /**
     * 服务记录列表
     */
    // 全部评价
    private ArrayList<ServiceJiLuInfo> serviceList = new ArrayList<ServiceJiLuInfo>();
    // 好评
    private ArrayList<ServiceJiLuInfo> serviceGoodList = new ArrayList<ServiceJiLuInfo>();
    // 中评
    private ArrayList<ServiceJiLuInfo> servicePlainList = new ArrayList<ServiceJiLuInfo>();
    // 差评
    private ArrayList<ServiceJiLuInfo> serviceBadList = new ArrayList<ServiceJiLuInfo>();

    // 是否拿过数据
    private boolean b_allList_geted = false;
    private boolean b_goodList_geted = false;
    private boolean b_plainList_geted = false;
    private boolean b_badList_geted = false;

    private String index_id;
    private String index_type = "1";

    // 当前选中的keytype 值 (1全部，2好评，3中评，4差评)
    public String keytype = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.e_activity_mmpingjia);
        super.onCreate(savedInstanceState);
        // Only the count request is queued here; the first list page is requested from its success
        // branch, so the list always waits for the counts.
        getInfo();
    }

    /**
     * Asks for this doctor's four evaluation counts; the reply is handled in the
     * GET_SERVICEREPLY_COUNT branches of the success, failure and no-network callbacks.
     */
    private void getInfo() {

        HashMap<String, String> params = new HashMap<String, String>();
        // token
        params.put("token", getUser_2().getToken());
        // doctor_id
        params.put("doctor_id", client_id);
        // 初始化网络请求
        RequestInformation information = RequestInformation.GET_SERVICEREPLY_COUNT;
        getDataFromServer(new XtomNetTask(information.getTaskID(),
                information.getUrlPath(), params) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                // MResult wraps the whole response and parse turns each object into an
                // EServiceReplyCountInfo; the success branch reads only the first one.
                return new MResult<EServiceReplyCountInfo>(jsonObject) {
                    @Override
                    public EServiceReplyCountInfo parse(JSONObject jsonObject)
                            throws DataParseException {
                        return new EServiceReplyCountInfo(jsonObject);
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

        // The four tab layouts and their text views are looked up inside header, so they belong to
        // the strip that onScroll shows and hides.
        header = findViewById(R.id.e_layout);

        layout1 = (LinearLayout) header.findViewById(R.id.e_layout1);
        textview1 = (TextView) header.findViewById(R.id.pingjia);
        textview2 = (TextView) header.findViewById(R.id.e_textview5);

        layout2 = (LinearLayout) header.findViewById(R.id.e_layout2);
        textview3 = (TextView) header.findViewById(R.id.guanzhu);
        textview4 = (TextView) header.findViewById(R.id.e_textview6);

        layout3 = (LinearLayout) header.findViewById(R.id.e_layout3);
        textview5 = (TextView) header.findViewById(R.id.fensi);
        textview6 = (TextView) header.findViewById(R.id.e_textview7);

        layout4 = (LinearLayout) header.findViewById(R.id.e_layout4);
        textview7 = (TextView) header.findViewById(R.id.fuwujilu);
        textview8 = (TextView) header.findViewById(R.id.e_textview8);

        // callAfterDataBack and failed are what hide progressBar and make this layout visible.
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        mListView = (ListView) findViewById(R.id.listview);

    }

    @Override
    protected void getExras() {
        // If the intent has no such extra this is null, and null is then put into the doctor_id
        // parameter of each request.
        client_id = mIntent.getStringExtra("client_id");
    }

    @Override
    protected void setListener() {

        // 左上角按钮
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        title.setText("妈咪评价");
        right.setText("评价说明");

        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Starts PingJiaTiXiActivity with no extras and expects no result back.
                Intent intent = new Intent(mContext, PingJiaTiXiActivity.class);
                startActivity(intent);

            }
        });

        // 赋初值
        textview8.setTextColor(getResources().getColor(R.color.meihong));

        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                /**
                 * 下拉刷新
                 */

                index_id = "0";
                // All four flags are cleared so that the REFRESH sent after the count response is
                // not skipped, and every other tab fetches anew on its next selection.
                b_allList_geted = false;
                b_goodList_geted = false;
                b_plainList_geted = false;
                b_badList_geted = false;
                count1 = count2 = count3 = count4 = 0;
                // Only the counts and the All list are reloaded here; the chain continues in the
                // count success branch, which also sets keytype back to 1.
                getInfo();
            }

            // Page counters live on this listener, one per tab; a pull-to-refresh starts them again.
            int count1 = 0, count2 = 0, count3 = 0, count4 = 0;

            // Each tab keeps its own page number: the first load more on the good tab raises
            // count2 from 0 to 1 and asks for current_page 1, the next asks for 2, while a tab
            // click always asks for page 0.
            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
                /**
                 * 上拉加载更多
                 */
                ArrayList<ServiceJiLuInfo> uselist = serviceList;
                // The keytype field set by the last tab click (or by the count response) decides
                // which counter grows and which list's last item is read below.
                if ("1".equals(keytype)) {
                    count1++;
                    uselist = serviceList;
                    getReplyList(null, null, keytype, LOADMORE,
                            String.valueOf(count1));
                } else if ("2".equals(keytype)) {
                    uselist = serviceGoodList;
                    count2++;
                    getReplyList(null, null, keytype, LOADMORE,
                            String.valueOf(count2));

                } else if ("3".equals(keytype)) {
                    uselist = servicePlainList;
                    count3++;
                    getReplyList(null, null, keytype, LOADMORE,
                            String.valueOf(count3));
                } else if ("4".equals(keytype)) {
                    uselist = serviceBadList;
                    count4++;
                    getReplyList(null, null, keytype, LOADMORE,
                            String.valueOf(count4));
                }
                // Runs after the request above is queued, so the next page is fetched before
                // index_id moves to the last loaded item. If the selected list is empty,
                // index_id is left as it is. A keytype outside 1..4 leaves uselist as serviceList and
                // sends no request.
                if (!uselist.isEmpty())
                    index_id = uselist.get(uselist.size() - 1).getId();
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // With firstVisibleItem at 0 or 1 the strip is hidden; from 2 on it is shown and
                // repainted for the selected tab, so the highlight matches keytype even if keytype
                // changed while it was hidden.
                if (firstVisibleItem >= 2) {
                    if (header.getVisibility() == View.GONE) {
                        header.setVisibility(View.VISIBLE);
                        setBackGround(keytype);
                    }
                } else {
                    if (header.getVisibility() == View.VISIBLE)
                        header.setVisibility(View.GONE);
                }
            }
        });

        textview1.setText("全部");
        textview3.setText("好评");
        textview5.setText("中评");
        textview7.setText("差评");

        // keytype starts at 1, so this paints the All tab as selected and the other three plain.
        setBackGround(keytype);

        // All four tabs share one listener body, which tells them apart by view id.
        setListener(layout1);
        setListener(layout2);
        setListener(layout3);
        setListener(layout4);

    }

    /**
     * Highlights the tab for keytype 1 to 4 with the pingjia background and meihong text, and
     * paints the other three white with qianhui text. Integer.parseInt throws
     * NumberFormatException on a non-numeric value, and a number outside 1 to 4 changes nothing.
     */
    private void setBackGround(String keytype) {
        switch (Integer.parseInt(keytype)) {
            case 1:
                // 将全部变为选中状态
                layout1.setBackgroundColor(getResources().getColor(
                        R.color.pingjia)); // 设置背景
                textview1.setTextColor(getResources()
                        .getColor(R.color.meihong));
                textview2.setTextColor(getResources()
                        .getColor(R.color.meihong));

                layout2.setBackgroundColor(getResources().getColor(
                        R.color.white)); // 设置背景
                textview3.setTextColor(getResources().getColor(R.color.qianhui));
                textview4.setTextColor(getResources().getColor(R.color.qianhui));

                layout3.setBackgroundColor(getResources().getColor(
                        R.color.white)); // 设置背景
                textview5.setTextColor(getResources().getColor(R.color.qianhui));
                textview6.setTextColor(getResources().getColor(R.color.qianhui));

                layout4.setBackgroundColor(getResources().getColor(
                        R.color.white)); // 设置背景
                textview7.setTextColor(getResources().getColor(R.color.qianhui));
                textview8.setTextColor(getResources().getColor(R.color.qianhui));

                break;
            case 2:
                // 将好评变为选中状态
                layout1.setBackgroundColor(getResources().getColor(
                        R.color.white)); // 设置背景
                textview1.setTextColor(getResources()
                        .getColor(R.color.qianhui));
                textview2.setTextColor(getResources()
                        .getColor(R.color.qianhui));

                layout2.setBackgroundColor(getResources().getColor(
                        R.color.pingjia)); // 设置背景
                textview3.setTextColor(getResources()
                        .getColor(R.color.meihong));
                textview4.setTextColor(getResources()
                        .getColor(R.color.meihong));

                layout3.setBackgroundColor(getResources().getColor(
                        R.color.white)); // 设置背景
                textview5.setTextColor(getResources().getColor(R.color.qianhui));
                textview6.setTextColor(getResources().getColor(R.color.qianhui));

                layout4.setBackgroundColor(getResources().getColor(
                        R.color.white)); // 设置背景
                textview7.setTextColor(getResources().getColor(R.color.qianhui));
                textview8.setTextColor(getResources().getColor(R.color.qianhui));

                break;
            case 3:
                // 将中评变为选中状态
                layout1.setBackgroundColor(getResources().getColor(
                        R.color.white)); // 设置背景
                textview1.setTextColor(getResources()
                        .getColor(R.color.qianhui));
                textview2.setTextColor(getResources()
                        .getColor(R.color.qianhui));

                layout2.setBackgroundColor(getResources().getColor(
                        R.color.white)); // 设置背景
                textview3.setTextColor(getResources().getColor(R.color.qianhui));
                textview4.setTextColor(getResources().getColor(R.color.qianhui));

                layout3.setBackgroundColor(getResources().getColor(
                        R.color.pingjia)); // 设置背景
                textview5.setTextColor(getResources().getColor(R.color.meihong));
                textview6.setTextColor(getResources().getColor(R.color.meihong));

                layout4.setBackgroundColor(getResources().getColor(
                        R.color.white)); // 设置背景
                textview7.setTextColor(getResources().getColor(R.color.qianhui));
                textview8.setTextColor(getResources().getColor(R.color.qianhui));

                break;
            case 4:
                // 将差评变为选中状态
                layout1.setBackgroundColor(getResources().getColor(
                        R.color.white)); // 设置背景
                textview1.setTextColor(getResources()
                        .getColor(R.color.qianhui));
                textview2.setTextColor(getResources()
                        .getColor(R.color.qianhui));

                layout2.setBackgroundColor(getResources().getColor(
                        R.color.white)); // 设置背景
                textview3.setTextColor(getResources().getColor(R.color.qianhui));
                textview4.setTextColor(getResources().getColor(R.color.qianhui));

                layout3.setBackgroundColor(getResources().getColor(
                        R.color.white)); // 设置背景
                textview5.setTextColor(getResources().getColor(R.color.qianhui));
                textview6.setTextColor(getResources().getColor(R.color.qianhui));

                layout4.setBackgroundColor(getResources().getColor(
                        R.color.pingjia)); // 设置背景
                textview7.setTextColor(getResources().getColor(R.color.meihong));
                textview8.setTextColor(getResources().getColor(R.color.meihong));

                break;

            default:
                break;
        }
    }

    /**
     * Tab click: sets keytype, repaints the strip and asks for page 0 of that tab's list.
     */
    private void setListener(LinearLayout layout) {
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean get = false;
                switch (v.getId()) {

                    case R.id.e_layout1:
                        // 将全部变为选中状态
                        keytype = "1";
                        index_id = "0";
                        setBackGround(keytype);
                        // 发起网络请求，获取评价服务记录
                        // 全部评价的分页列表

                        get = getReplyList(null, null, keytype, REFRESH, "0");
                        break;
                    case R.id.e_layout2:
                        // 将好评变为选中状态
                        keytype = "2";
                        index_id = "0";
                        setBackGround(keytype);
                        // 发起网络请求，获取评价服务记录
                        // 好评的分页列表
                        get = getReplyList(null, null, keytype, REFRESH, "0");

                        break;

                    case R.id.e_layout3:
                        // 将中评变为选中状态
                        keytype = "3";
                        index_id = "0";
                        setBackGround(keytype);
                        // 发起网络请求，获取评价服务记录
                        // 中评的分页列表
                        get = getReplyList(null, null, keytype, REFRESH, "0");
                        break;

                    case R.id.e_layout4:
                        // 将差评变为选中状态
                        keytype = "4";
                        index_id = "0";
                        setBackGround(keytype);
                        // 发起网络请求，获取评价服务记录
                        // 差评的分页列表
                        get = getReplyList(null, null, keytype, REFRESH, "0");
                        break;

                    default:
                        break;
                }
                // get stays false when getReplyList skipped the request because the tab was
                // already fetched, and for an unknown view id; in both cases the adapter is only
                // notified and nothing is sent.
                if (!get) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Queues one page of a list. It returns false and sends nothing only for a REFRESH of a tab
     * whose flag is already set; every LOADMORE and every first REFRESH is sent and returns true.
     * The keytype parameter, not the field, picks the flag and goes into the request.
     */
    public boolean getReplyList(String index_name, String index_value,
                                String keytype, String description, String current_page){
        // The flag is set before the response arrives. A failed request clears it again, so the
        // tab is asked again on its next selection or when onStartRefresh clears the flags.
        if (REFRESH.equals(description)) {
            // A keytype outside 1 to 4 has no flag, so its REFRESH is always sent.
            if ("1".equals(keytype)) {
                if (b_allList_geted) return false;
                b_allList_geted = true;
            } else if ("2".equals(keytype)) {
                if (b_goodList_geted) return false;
                b_goodList_geted = true;
            } else if ("3".equals(keytype)) {
                if (b_plainList_geted) return false;
                b_plainList_geted = true;
            } else if ("4".equals(keytype)) {
                if (b_badList_geted) return false;
                b_badList_geted = true;
            }
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // token
        params.put("token", getUser_2().getToken());
        // doctor_id
        params.put("doctor_id", client_id);
        // keytype
        params.put("keytype", keytype);
        // current_page
        params.put("current_page", current_page);
        // 初始化网络请求
        RequestInformation information = RequestInformation.GET_REPLY_LIST1;
        // description is stored on the task, and keytype in its params, so the success and failure
        // handlers can tell a refresh from a load more and find the tab the reply belongs to.
        getDataFromServer(new XtomNetTask(information.getTaskID(),
                information.getUrlPath(), params, description) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<ServiceJiLuInfo>(jsonObject) {
                    @Override
                    public ServiceJiLuInfo parse(JSONObject jsonObject)
                            throws DataParseException {
                        return new ServiceJiLuInfo(jsonObject);
                    }
                };
            }
        });
        return true;
    }

    @Override
    protected void callBeforeDataBack(int TaskID) {
        switch (TaskID) {
            case 0:

                break;

            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(int TaskID) {
        switch (TaskID) {
            // Only list replies hide the first-load progress bar and show the list layout here;
            // the count reply does neither.
            case TaskConstant.GET_REPLY_LIST1:
                progressBar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
                                            BaseResult result) {
        switch (taskID) {
            case TaskConstant.GET_SERVICEREPLY_COUNT:

                MResult<EServiceReplyCountInfo> base_get_doctor = (MResult<EServiceReplyCountInfo>) result;
                switch (base_get_doctor.getStatus()) {
                    case ServiceConstant.STATUS_SUCCESS:
                        // Only the first parsed object is used, and its four counts go into the
                        // strip beside their labels.
                        info = base_get_doctor.getObjects().get(0);
                        textview2.setText(info.getTotalcount());
                        textview4.setText(info.getGoodcount());
                        textview6.setText(info.getPlaincount());
                        textview8.setText(info.getBadcount());
                        // Switches back to the All tab before asking for its first page, so after
                        // a pull-to-refresh, load more and the screen redraw follow tab 1.
                        index_id = "0";
                        keytype = "1";
                        // 默认给我加上全部的分页列表
                        getReplyList(null, null, keytype, REFRESH, "0");
                        break;
                    case ServiceConstant.STATUS_FAILED:
                        // A failed status ends the pull-to-refresh and falls back through failed;
                        // no list request is made.
                        layout.refreshFailed();
                        failed();
                        break;
                }
                break;
            case TaskConstant.GET_REPLY_LIST1:
                // 服务记录列表
                MResult<ServiceJiLuInfo> result_get_data = (MResult<ServiceJiLuInfo>) result;
                ArrayList<ServiceJiLuInfo> infors = result_get_data.getObjects();
                // The tab comes from the request, not from the current keytype, so a reply that
                // arrives after the user switched tabs still lands in its own list.
                String type = netTask.getParams().get("keytype");
                if (REFRESH.equals(netTask.getDescription())) {
                    /**
                     * step1:关闭下拉刷新从新进入到加载更多的状态
                     */
                    layout.refreshSuccess();
                    /**
                     * step2:刷新列表
                     */
                    ArrayList<ServiceJiLuInfo> uselist = serviceList;
                    if ("1".equals(type)) {
                        uselist = serviceList;
                    } else if ("2".equals(type)) {
                        uselist = serviceGoodList;
                    } else if ("3".equals(type)) {
                        uselist = servicePlainList;
                    } else if ("4".equals(type)) {
                        uselist = serviceBadList;
                    }

                    // A refresh replaces the tab's list as a whole; a type outside 1 to 4 falls
                    // back to serviceList.
                    uselist.clear();
                    uselist.addAll(infors);
                    // On the very first reply the adapter does not exist yet; it is built further
                    // down around serviceList instead of through these setters.
                    if (adapter != null) {
                        adapter.SetInfo(info);
                        if ("1".equals(type)) {
                            adapter.SetAllList(serviceList);
                        } else if ("2".equals(type)) {
                            adapter.SetGoodList(serviceGoodList);
                        } else if ("3".equals(type)) {
                            adapter.SetPlainList(servicePlainList);
                        } else if ("4".equals(type)) {
                            adapter.SetBadList(serviceBadList);
                        }
                    }
                    /**
                     * step3:判断是否还需要显示加载更多
                     */
                    if (uselist.size() >= SysCache.getSysInfo().getSys_pagesize()) {
                        // Load more stays on only when the page came back full: with a page size
                        // of 10, ten items turn it on and seven turn it off.
                        layout.setLoadmoreable(true);
                    } else {
                        layout.setLoadmoreable(false);
                    }
                }
                // A task carries one description, so at most one of the REFRESH and LOADMORE
                // branches runs for a reply.
                if (LOADMORE.equals(netTask.getDescription())) {
                    /**
                     * step1:关闭加载更多
                     */
                    layout.loadmoreSuccess();
                    /**
                     * step2:刷新列表
                     */
                    if (infors.size() > 0) {
                        // A non-empty page is appended to the list of the tab named in the
                        // request, and that list is handed to the adapter again.
                        if ("1".equals(type)) {
                            serviceList.addAll(infors);
                            adapter.SetAllList(serviceList);
                        } else if ("2".equals(type)) {
                            serviceGoodList.addAll(infors);
                            adapter.SetGoodList(serviceGoodList);
                        } else if ("3".equals(type)) {
                            servicePlainList.addAll(infors);
                            adapter.SetPlainList(servicePlainList);
                        } else if ("4".equals(type)) {
                            serviceBadList.addAll(infors);
                            adapter.SetBadList(serviceBadList);
                        }
                    } else {
                        // 没有新数据通知不可用
                        layout.setLoadmoreable(false);
                        // An empty page turns load more off; only a later refresh that returns a
                        // full page turns it back on.
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }
                // The adapter is built on the first list reply around serviceList and info. After
                // that, only a reply for the selected tab notifies it, so a late reply for another
                // tab updates that tab's list without redrawing the screen.
                if (adapter == null) {
                    adapter = new EServicePingJiaAdapter(mContext, serviceList,
                            info);
                    adapter.setEmptyString("抱歉 \n获取数据失败啦");
                    mListView.setAdapter(adapter);
                } else {
                    if (keytype.equals(type)) {
                        adapter.setEmptyString("抱歉 \n获取数据失败啦");
                        adapter.notifyDataSetChanged();
                    }
                }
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
        // The list task (236) ends its refreshing or loading state on failure.
        switch (netTask.getId()) {
            // The older list task and the count task both end the pull-to-refresh and fall back
            // through failed, with no per-tab handling.
            case TaskConstant.GET_REPLY_LIST:
                layout.refreshFailed();
                failed();
                break;
            case TaskConstant.GET_REPLY_LIST1:
                listFailed(netTask);
                break;
            case TaskConstant.GET_SERVICEREPLY_COUNT:
                layout.refreshFailed();
                failed();
                break;
            default:
                break;
        }
    }

    /**
     * Failure path for the paged list: a load more failure only ends the loading state and keeps
     * what is already listed. A refresh failure ends the refresh and clears the flag of the tab
     * read from the task's keytype.
     */
    private void listFailed(XtomNetTask task) {
        String type = task.getParams().get("keytype");
        if (LOADMORE.equals(task.getDescription())) {
            layout.loadmoreFailed();
        } else {
            layout.refreshFailed();
            if ("1".equals(type)) b_allList_geted = false;
            else if ("2".equals(type)) b_goodList_geted = false;
            else if ("3".equals(type)) b_plainList_geted = false;
            else if ("4".equals(type)) b_badList_geted = false;
        }
        failed();
    }

    /**
     * Shared fallback after any failure. While the progress bar is still showing, it swaps it for
     * the list layout and turns load more off. If no adapter exists yet, it builds one on
     * serviceList with the same empty string the success path uses.
     */
    private void failed() {
        if (progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            layout.setLoadmoreable(false);
        }
        if (adapter == null) {
            adapter = new EServicePingJiaAdapter(mContext, serviceList, info);
            adapter.setEmptyString("抱歉 \n获取数据失败啦");
            mListView.setAdapter(adapter);
        }
    }

    /**
     * A missing network is handled task by task exactly as callBackForGetDataFailed handles a
     * failed request.
     */
    @Override
    protected void noNetWork(XtomNetTask task) {
        switch (task.getId()) {
            case TaskConstant.GET_REPLY_LIST:
                layout.refreshFailed();
                failed();
                break;
            case TaskConstant.GET_REPLY_LIST1:
                listFailed(task);
                break;
            case TaskConstant.GET_SERVICEREPLY_COUNT:
                layout.refreshFailed();
                failed();
                break;
        }
    }

}
