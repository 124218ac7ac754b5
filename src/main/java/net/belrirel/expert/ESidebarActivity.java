/*
 * Runs the expert-side main screen: a sliding pane whose content frame shows one fragment at a
 * time, together with push-tag syncing and usage-time reporting. onCreate re-collects restored
 * fragments into mAdded, then calls init to build the sidebar, start ChatService and show the
 * first pages, and then registers a receiver for push broadcasts. Those broadcasts, or an existing
 * push binding, lead to savepushuid and settags. onResume stamps SysCache.startTime, and onStop
 * calls saveTime when the process is in the background; saveTime uploads the elapsed seconds and
 * resets startTime, so these methods share the SysCache timing fields. Navigation goes through
 * toogleFragment, which hides every tracked fragment except the chosen one and then closes the
 * pane.
 */
package net.belrirel.expert;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.belrirel.ActiveTimeListener;
import net.belrirel.R;
import net.belrirel.UpGrade;
import net.belrirel.baidupush.Utils;
import net.belrirel.chat.ChatService;
import net.belrirel.constant.RequestInformation;
import net.belrirel.expert.fragment.ECenterFragment;
import net.belrirel.expert.fragment.EDoctorFragment;
import net.belrirel.expert.fragment.EErweimaFragment;
import net.belrirel.expert.fragment.EFirstpageFragment;
import net.belrirel.expert.fragment.EMotherFragment;
import net.belrirel.expert.fragment.ESetFragment;
import net.belrirel.expert.fragment.ETopicFragment;
import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;

import org.json.JSONObject;

import xtom.frame.XtomActivityManager;
import xtom.frame.XtomFragmentActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomSlidingPaneLayout;

public class ESidebarActivity extends XtomFragmentActivity implements ActiveTimeListener {

    /**
     * Null until init runs, which is why setMessCount and setTopicCount check it before
     * forwarding.
     */
    private ESidebar mSidebar;

    private XtomSlidingPaneLayout slidingPaneLayout;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always falls outside the 2000 ms window and shows the toast.
     */
    private long time;
    private UpGrade upGrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.e_activity_sidebar);
        super.onCreate(savedInstanceState);
        // After recreation the FragmentManager restores fragments under their class-name tags, but
        // mAdded starts empty. Adding them back here lets toogleFragment hide them later, and the
        // tags match the ones toogleFragment uses.
        if (savedInstanceState != null) {
            for (Class<?> restoredClass : new Class<?>[] { EMotherFragment.class, EFirstpageFragment.class,
                    ETopicFragment.class, EDoctorFragment.class, ECenterFragment.class, EErweimaFragment.class,
                    ESetFragment.class }) {
                Fragment restored = getSupportFragmentManager().findFragmentByTag(restoredClass.getName());
                if (restored != null) {
                    mAdded.add(restored);
                }
            }
        }
        // Runs after the restore loop, so the toogleFragment calls in init find restored fragments
        // by tag instead of creating duplicates.
        init();
        upGrade = new UpGrade(this);
        // Matches the two actions that handleEvent distinguishes; onDestroy unregisters the
        // receiver.
        mFilter = new IntentFilter("net.belrirel.baidupush.userId");
        mFilter.addAction("net.belrirel.baidupush.msg");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        registerReceiver(mReceiver, mFilter);
        // If push is not yet bound, startWork starts binding and the ids arrive later through the
        // userId broadcast. Otherwise the stored ids are reported and the tags are synced right
        // away.
        if (!Utils.hasBind(getApplicationContext())) {
            PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
        } else {
            String userid = Utils.getuid(getApplicationContext());
            String channelid = Utils.getcid(getApplicationContext());
            savepushuid(userid, channelid);
            settags();
        }
    }

    /**
     * The userId action reports the ids and re-diffs the tags. The msg action currently triggers
     * nothing.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("net.belrirel.baidupush.userId".equals(action)) {
            String userid = intent.getStringExtra("userId");
            String channelid = intent.getStringExtra("channelid");
            savepushuid(userid, channelid);
            settags();
        } else if ("net.belrirel.baidupush.msg".equals(action)) {

        }
    }

    /**
     * 设置tags
     */
    private void settags() {
        // With no cached user the method returns before touching the saved "tags" value. It diffs
        // the comma-separated tags saved on the device against the user's current tag string. For
        // example, old "a,b" and now "b,c" gives delete [a] and set [c].
        User user = getUser_2();
        if (user == null) {
            return;
        }
        List<String> taglist_set = new ArrayList<String>();
        List<String> taglist_del = new ArrayList<String>();
        String oldtags = XtomSharedPreferencesUtil.get(mContext, "tags");
        String nowtag = user.gettag();

        String news;
        String olds;
        String[] taglist_old = null;
        String[] taglist_now = null;

        // An empty or null string leaves its array null and its count 0, so its loops are skipped.
        // An empty old string therefore sends every current tag to setTags.
        if (!isNull(oldtags)) {
            taglist_old = oldtags.split(",");
        }
        if (!isNull(nowtag)) {
            taglist_now = nowtag.split(",");
        }
        int old_num = 0;
        int now_num = 0;
        if (taglist_old != null) {
            old_num = taglist_old.length;
        }
        if (taglist_now != null) {
            now_num = taglist_now.length;
        }
        // Old tags missing from the current list are queued for deletion. The comparison is an
        // exact string match.
        for (int i = 0; i < old_num; i++) {
            olds = taglist_old[i];
            boolean isset = false;
            for (int j = 0; j < now_num; j++) {
                news = taglist_now[j];
                if (news.equals(olds)) {
                    isset = true;
                    break;
                }
            }
            if (!isset) {
                taglist_del.add(olds);
            }
        }
        // Current tags missing from the old list are queued to be set.
        for (int j = 0; j < now_num; j++) {
            news = taglist_now[j];
            boolean isset1 = false;
            for (int i = 0; i < old_num; i++) {
                olds = taglist_old[i];
                if (olds.equals(news)) {
                    isset1 = true;
                    break;
                }
            }
            if (!isset1) {
                taglist_set.add(news);
            }
        }
        // The new tag string is saved before the push calls and whatever their outcome, so the
        // next diff starts from it.
        XtomSharedPreferencesUtil.save(mContext, "tags", nowtag);
        if (taglist_del.size() > 0) {
            log_w("taglist_del size=" + taglist_del.size());
            PushManager.delTags(getApplicationContext(), taglist_del);
        }
        if (taglist_set.size() > 0) {
            log_w("taglist_set size=" + taglist_set.size());
            PushManager.setTags(getApplicationContext(), taglist_set);
        }
    }

    /**
     * Showing ETopicFragment and then EFirstpageFragment adds both to the frame. The second call
     * hides the first, so the first page is visible and the topic fragment waits hidden.
     */
    private void init() {
        slidingPaneLayout = (XtomSlidingPaneLayout) findViewById(R.id.drawer_layout);
        slidingPaneLayout.setSliderFadeColor(getResources().getColor(R.color.transparent));
        mSidebar = new ESidebar(this);
        mSidebar.init();
        Intent it = new Intent(mContext, ChatService.class);
        startService(it);
        toogleFragment(ETopicFragment.class);
        toogleFragment(EFirstpageFragment.class);
        ShareSDK.initSDK(mContext);
    }


    public void setMessCount(int count) {
        if (mSidebar != null) {
            mSidebar.setMessCount(count);
        }
    }

    public void setTopicCount(int count) {
        if (mSidebar != null) {
            mSidebar.setTopicCount(count);
        }
    }

    @Override
    protected void findView() {

    }

    /**
     * An open pane is just closed. Otherwise two presses within 2000 ms exit: a press at 10000
     * stores the time, and one at 11500 (1500 ms later) stops ShareSDK and finishes all
     * activities. It returns true in every case.
     */
    @Override
    protected boolean onKeyBack() {
        if (slidingPaneLayout.isOpen()) {
            closeSidebar();
        } else {
            if (System.currentTimeMillis() - time >= 2000) {
                XtomToastUtil.showShortToast(mContext, "再按一次返回键退出程序");
                time = System.currentTimeMillis();
            } else {
                ShareSDK.stopSDK(this);
                XtomActivityManager.finishAll();
            }
        }
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void callBeforeDataBack(XtomNetTask netTask) {

    }

    @Override
    protected void callAfterDataBack(XtomNetTask netTask) {

    }

    @Override
    protected void callBackForGetDataSuccess(XtomNetTask netTask, Object result) {

    }

    /**
     * Pairs with the registerReceiver call in onCreate.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }


    public void setTargetView(View v) {
        slidingPaneLayout.setTargetView(v);
    }

    /**
     * Every fragment this activity has added or restored. toogleFragment hides all entries except
     * the target, so a fragment shown outside this list would not be hidden.
     */
    private List<Fragment> mAdded = new ArrayList<Fragment>();

    /**
     * Fragments are looked up by class name. When none is found, one is created through
     * newInstance, so each fragment class needs a public no-argument constructor.
     */
    public void toogleFragment(Class<? extends Fragment> fragmentClass) {
        FragmentManager manager = getSupportFragmentManager();
        String tag = fragmentClass.getName();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = manager.findFragmentByTag(tag);
        Fragment fm;
        if (fragment == null) {// 如果没有就创建
            try {
                fragment = (Fragment) fragmentClass.newInstance();
                transaction.add(R.id.content_frame, fragment, tag);
                mAdded.add(fragment);
            } catch (Exception e) {
            }
        }
        // 遍历所有的fragmengt, 如果是需要显示的, 显示. 其他的, 隐藏
        List<Fragment> fragments = mAdded;
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                fm = fragments.get(i);
                if (!fm.equals(fragment)) {
                    transaction.hide(fm);
                }
            }
        }
        // The hides and the show go into one transaction and one commit, so the frame switches in
        // a single step.
        transaction.show(fragment);
        transaction.commit();
        closeSidebar();
    }

    /**
     * 打开侧滑栏
     */
    public void openSidebar() {
        slidingPaneLayout.openPane();
    }

    /**
     * 关闭侧滑栏
     */
    public void closeSidebar() {
        slidingPaneLayout.closePane();
    }

    /**
     * Closes the pane 200 ms later through the pane's own message queue.
     */
    public void closeSidebarDelayed() {
        slidingPaneLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                closeSidebar();
            }
        }, 200);

    }

    @Override
    protected void onStop() {
        // Reports only once per background stint. saveTime sets endTime to a nonzero value, and
        // onResume sets it back to 0 only when it starts a new interval.
        if (!isAppOnForeground() && SysCache.endTime == 0) {//进程处于后台
            saveTime();
        }
        super.onStop();
    }

    private User getUser_2() {
        return SysCache.getUser();
    }

    @Override
    public void saveTime() {
        // Without a user token nothing is sent and startTime is kept. With a token, start
        // 1,000,000 and end 1,065,500 send duration "65", because integer division drops the
        // fraction. Resetting startTime to 0 lets the next onResume start a new interval.
        if ((getUser_2() != null && getUser_2().getToken() != null)) {
            SysCache.endTime = System.currentTimeMillis();
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("token", getUser_2().getToken());
            String time = String.valueOf((SysCache.endTime - SysCache.startTime) / 1000);
            paramsMap.put("duration", time);
            paramsMap.put("store_name", "百度");
            paramsMap.put("mobile_type", getMobileType(Build.MANUFACTURER));
            final RequestInformation information = RequestInformation.SAVE_USE_TIME;
            getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), paramsMap) {

                @Override
                public Object parse(JSONObject jsonObject) throws DataParseException {
                    return new BaseResult(jsonObject);
                }
            });
            SysCache.startTime = 0;
        }
    }

    public void savepushuid(String user_id, String channel_id) {
        // Registers this device's push user id and channel id with the server under the user's
        // token. The call is skipped when no user or token is cached.
        if ((getUser_2() != null && getUser_2().getToken() != null)) {
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("token", getUser_2().getToken());
            paramsMap.put("deviceid", user_id);
            paramsMap.put("channel_id", channel_id);
            final RequestInformation information = RequestInformation.SAVE_PUSH_BIND;
            getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), paramsMap) {

                @Override
                public Object parse(JSONObject jsonObject) throws DataParseException {
                    return new BaseResult(jsonObject);
                }
            });
        }
    }

    /**
     * Checks are case-sensitive substring matches tried in order, and the first match wins. For
     * example, "Xiaomi" maps to 小米, but "xiaomi" falls through to 其他.
     */
    private String getMobileType(String MANUFACTURER) {
        println(MANUFACTURER);
        String str = "";
        if (MANUFACTURER.contains("samsung")) {
            str = "三星";
        } else if (MANUFACTURER.contains("Xiaomi")) {
            str = "小米";
        } else if (MANUFACTURER.contains("HUAWEI")) {
            str = "华为";
        } else if (MANUFACTURER.contains("ZTE")) {
            str = "中兴";
        } else if (MANUFACTURER.contains("Lenovo")) {
            str = "联想";
        } else if (MANUFACTURER.contains("Haier")) {
            str = "海尔";
        } else if (MANUFACTURER.contains("HTC")) {
            str = "HTC";
        } else {
            str = "其他";
        }
        return str;
    }

    @Override
    protected void onResume() {
        // A new interval starts only when startTime is 0, meaning the first resume or one after
        // saveTime ran. Resumes that do not follow a report keep the original start.
        if (SysCache.startTime == 0) {
            SysCache.startTime = System.currentTimeMillis();
            SysCache.endTime = 0;
        }
        super.onResume();
        MobclickAgent.onResume(this);
        upGrade.check();

        // The filter and receiver are rebuilt only if they are null. onCreate normally sets both
        // before this runs.
        if (mFilter == null) {
            mFilter = new IntentFilter("net.belrirel.baidupush.userId");
            mFilter.addAction("net.belrirel.baidupush.msg");
            log_e("mFilter ==null");
        }
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleEvent(intent);
                }
            };
        }
        log_e("mFilter =" + mFilter + ",mReceiver =" + mReceiver);
    }

    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * True only if a running process named after this package has IMPORTANCE_FOREGROUND. A null
     * process list yields false.
     */
    public boolean isAppOnForeground() {
        boolean isforeground = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return isforeground;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isforeground = true;
            }
        }
        return isforeground;
    }

    public void leftInRightOut() {
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public void rightInLeftOut() {
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Exits use the left-in, right-out pair. The start methods below use the opposite pair,
     * applied on the parent activity when this one is embedded.
     */
    @Override
    public void finish() {
        super.finish();
        leftInRightOut();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if (getParent() != null) {
            getParent().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {
            rightInLeftOut();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (getParent() != null) {
            getParent().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {
            rightInLeftOut();
        }
    }
}
