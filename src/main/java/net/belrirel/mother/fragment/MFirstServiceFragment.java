/*
 * Drives the mother's service home screen: it shows an unread-message dot, a free-consultation
 * label and entry points to messages, consultation and the service list. onCreate requests the
 * user's info and, for membership "0", the remaining free-consult count. Each onResume re-reads
 * the message badge from the local database, listens for chat refreshes, requests the dynamic
 * count at most every three minutes, and requests VIP status. Replies arrive in
 * callBackForServerSuccess keyed by task id. A VIP reply either shows the member label or chains a
 * count request, and the count reply fills number, which gates the consult button.
 */
package net.belrirel.mother.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseSetFragment;
import net.belrirel.MServiceActivity;
import net.belrirel.R;
import net.belrirel.chat.ChatFresh;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.db.FirPagDBClient;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.DynamicCount;
import net.belrirel.model.entity.FirPagCount;
import net.belrirel.model.entity.User;
import net.belrirel.mother.MConsultActivity;
import net.belrirel.mother.MMessageActivity;
import net.belrirel.mother.MVIPActivity;
import net.belrirel.mother.model.entity.MGetFreeZiXunNum;
import net.belrirel.mother.model.entity.MVIP;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

public class MFirstServiceFragment extends BaseSetFragment implements View.OnClickListener, ChatFresh.ChatFreshListener {
    private Activity activity;
    private ImageView iv_onlineservice;
    private LinearLayout layout_bottom;
    private Button btn_msg;
    private ImageView all_message_count;
    private TextView tv_show;
    private FirPagDBClient mClient;
    private ArrayList<FirPagCount> counts;
    /**
     * Holds the latest VIP reply. It stays null until GET_VIP succeeds, and it supplies the
     * membership dates passed to the VIP page.
     */
    MVIP vip = null;

    /**
     * Replaced only by the GET_ZIXUN_NUM reply, so onClick treats -1 as "not known yet".
     */
    int number = -1; //为-1时说明 没有查


    /**
     * Assigned inside the GET_INFOR parser; callBackForServerSuccess has no case for that task, so
     * parsing is the only place it changes.
     */
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        setContentView(R.layout.m_fragment_firstservice);
        super.onCreate(savedInstanceState);
        // Uses the application context, so the database client is not tied to this activity.
        mClient = FirPagDBClient.get(activity.getApplicationContext());
        getInfor();
        // Non-members get their count requested at creation. A later VIP reply that is not "1"
        // requests it again.
        if ("0".equals(SysCache.getUser().getMembership())) {
            getNumber();
        }
    }

    private void getInfor() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", SysCache.getUser().getToken());
        map.put("keytype", "1");
        map.put("keyid", SysCache.getUser().getId());
        RequestInformation information = RequestInformation.GET_INFOR;
        getDataFromServer(new XtomNetTask(information.getTaskID(),
                information.getUrlPath(), map) {

            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<User>(jsonObject) {

                    @Override
                    public User parse(JSONObject jsonObject)
                            throws DataParseException {
                        return user = new User(jsonObject);
                    }
                };
            }
        });
    }

    private void getVip() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getUser().getToken());
        RequestInformation information = RequestInformation.GET_VIP;
        getDataFromServer(new XtomNetTask(information.getTaskID(),
                information.getUrlPath(), map) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                log_w("vip--jsonObject>" + jsonObject);
                return new MResult<MVIP>(jsonObject) {
                    @Override
                    public MVIP parse(JSONObject jsonObject)
                            throws DataParseException {
                        return new MVIP(jsonObject);
                    }
                };
            }
        });
    }


    private void getNumber() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getUser().getToken());
        map.put("clienttype", "1");
        RequestInformation information = RequestInformation.GET_ZIXUN_NUM;
        getDataFromServer(new XtomNetTask(information.getTaskID(),
                information.getUrlPath(), map) {

            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                log_w("zixun--jsonObject>" + jsonObject);

                return new MResult<MGetFreeZiXunNum>(jsonObject) {

                    @Override
                    public MGetFreeZiXunNum parse(JSONObject jsonObject)
                            throws DataParseException {
                        return new MGetFreeZiXunNum(jsonObject);
                    }
                };
            }
        });
    }

    @Override
    protected void findView() {
        iv_onlineservice = (ImageView) rootView.findViewById(R.id.iv_onlineservice);
        layout_bottom = (LinearLayout) rootView.findViewById(R.id.layout_bottom);
        btn_msg = (Button) rootView.findViewById(R.id.button_title_messages);
        all_message_count = (ImageView) rootView.findViewById(R.id.main_message_count);
        tv_show = (TextView) rootView.findViewById(R.id.tv_show);
        // Members see the free-consult label at once from the cached user, before any VIP reply
        // arrives.
        if ("1".equals(SysCache.getUser().getMembership())) {
            tv_show.setText("免费咨询");
        }
    }

    @Override
    protected void setListener() {
        iv_onlineservice.setOnClickListener(this);
        layout_bottom.setOnClickListener(this);
        btn_msg.setOnClickListener(this);
    }

    /***
     * 更新聊天消息数目
     *
     * @param count
     */
    public void setMessCount(int count) {
        if (all_message_count != null) {
            // A count of zero hides the dot but keeps its space. Any other value shows it, and no
            // number is displayed.
            if (count == 0) {
                all_message_count.setVisibility(View.INVISIBLE);
            } else {
                all_message_count.setVisibility(View.VISIBLE);
            }
        }
    }


    /***
     * 聊天来消息刷新监听
     */
    @Override
    public void chatFresh() {
        setMessCount(getMessCount());
    }

    public int getMessCount() {
        // The list is re-read from the database on each call. If there is no client, the
        // previously loaded list is summed again.
        if (mClient != null)
            counts = mClient.selectForMot();
        int count = 0;
        if (counts != null) {
            for (FirPagCount firPagCount : counts) {
                // Empty counts are written back as "0" before summing. Example: entries "2", empty
                // and "3" give 5.
                if (isNull(firPagCount.getCount())) {
                    firPagCount.setCount("0");
                }
                count = count + Integer.parseInt(firPagCount.getCount());
            }
            return count;
        } else {
            return count;
        }
    }

    @Override
    protected void callBackForServerSuccess(XtomNetTask netTask,
                                            BaseResult result) {

        MResult<?> mResult = null;
        switch (netTask.getId()) {
            // The reply body is not read here; a reply only triggers a badge refresh from the
            // local database.
            case TaskConstant.GET_DYNAMIC_COUNT:
                chatFresh();
                break;
            case TaskConstant.GET_VIP: // 查询VIP服务
                mResult = (MResult<?>) result;
                log_w("vip--->" + result.getStatus());
                log_w("vip-getObject-->" + mResult.getObjects());
                if (mResult.getObjects() != null) {
                    // Only the first returned object is used.
                    vip = (MVIP) mResult.getObjects().get(0);
                }

                // Membership "1" shows the free label; any other value starts the count request,
                // which ends in the GET_ZIXUN_NUM case.
                if ("1".equals(vip.getMembership())) {
                    tv_show.setText("免费咨询");
                } else {
                    getNumber(); // 去查询你的免费咨询次数。
                }
                break;

            //查询剩余免费咨询次数
            case TaskConstant.GET_ZIXUN_NUM:
                MGetFreeZiXunNum mFreeZiXunNum = null;
                mResult = (MResult<?>) result;
                if (mResult.getObjects() != null) {
                    mFreeZiXunNum = (MGetFreeZiXunNum) mResult.getObjects().get(0);
                }
                // Example: nums "3" gives number 3 and the label "剩余3次免费咨询".
                number = Integer.parseInt(mFreeZiXunNum.getNums());
                tv_show.setText("剩余" + number + "次免费咨询");
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(XtomNetTask netTask, BaseResult result) {

    }

    @Override
    protected void callBeforeDataBack(XtomNetTask netTask) {

    }

    @Override
    protected void callAfterDataBack(XtomNetTask netTask) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_messages:
                Intent intent1 = new Intent(activity, MMessageActivity.class);
                activity.startActivity(intent1);
                break;
            case R.id.iv_onlineservice:
                // Membership here comes from the cached user, not from the VIP reply.
                if ("1".equals(SysCache.getUser().getMembership())) {
                    Intent it = new Intent(activity, MConsultActivity.class);
                    activity.startActivity(it);
                } else {

                    // A positive count opens consultation. Zero with a known VIP record shows a
                    // toast and opens the VIP page. A count of -1, not yet loaded, does nothing.
                    if (number > 0) {
                        Intent it = new Intent(activity, MConsultActivity.class);
                        activity.startActivity(it);

                    } else if (number == 0 && vip != null) {
                        XtomToastUtil.showLongToast(activity, "你的免费咨询次数已经用完，开通会员才可以继续咨询医生");
                        Intent it = new Intent(getActivity(), MVIPActivity.class);
                        // vip is only set by the VIP reply; before it arrives a tap does nothing.
                        it.putExtra("membership", vip.getMembership());
                        it.putExtra("member_start", vip.getMember_start());
                        it.putExtra("member_end", vip.getMember_end());
                        activity.startActivity(it);
                    }
                }
                break;
            case R.id.layout_bottom:
                MobclickAgent.onEvent(activity, "mydoctorservice");
                Intent intent = new Intent(activity, MServiceActivity.class);
                intent.putExtra("client_id", SysCache.getUser().getId());
                intent.putExtra("titile", "我的医生服务");
                activity.startActivity(intent);
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MFirstServiceFragment");
    }

    @Override
    public void onResume() {
        // The badge is refreshed before the listener is registered, so it is correct immediately
        // rather than only after the next chat event.
        chatFresh();
        ChatFresh.addChatFreshListener(this);
        super.onResume();
        MobclickAgent.onPageStart("MFirstServiceFragment");
        getDynamicCount();
        // Requested on every resume, so for non-members the remaining count is also refreshed
        // through the chained request.
        getVip();

    }

    @Override
    public void onStop() {
        ChatFresh.removeChatFreshListener(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        ChatFresh.removeChatFreshListener(this);
        super.onDestroy();
    }

    private void getDynamicCount() //获取动态的条数
    {
        long nowtime = System.currentTimeMillis();
        // 180000 ms is three minutes since the last request, tracked in the shared
        // SysCache.dynamicTime. Example: a resume two minutes after the last request sends
        // nothing.
        long time = nowtime - SysCache.dynamicTime;
        if (time >= 180000)//距上次请求不少于三分钟
        {
            String request_time = XtomSharedPreferencesUtil.get(activity, "request_time");
            // With no stored time, a fixed placeholder timestamp is sent instead.
            if (isNull(request_time)) request_time = "0000-00-00 00:00:00";
            HashMap<String, String> expand_map = new HashMap<String, String>();
            expand_map.put("token", SysCache.getUser().getToken());
            expand_map.put("request_time", request_time);
            RequestInformation information = RequestInformation.GET_DYNAMIC_COUNT;

            getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), expand_map) {

                @Override
                public Object parse(JSONObject jsonObject) throws DataParseException {
                    return new MResult<DynamicCount>(
                            jsonObject) {

                        @Override
                        public DynamicCount parse(
                                JSONObject jsonObject)
                                throws DataParseException {
                            return new DynamicCount(jsonObject);
                        }
                    };

                }
            });
            // The timestamp is updated when the request is sent, not when a reply arrives, so a
            // failed request still blocks retries for three minutes.
            SysCache.dynamicTime = nowtime;
        }
    }
}
