/*
 * Shows a topic screen: a list of topics under an auto-scrolling image banner of ads, with a row
 * of indicator dots. On creation and on each pull-to-refresh, getAds and getTopicList send two
 * separate server requests. Their replies arrive in callBackForServerSuccess, which routes on the
 * task id to refill either the topic list or the banner images and dots. A Handler reposts a
 * runnable every 4 seconds to advance the banner, and onDestroy stops it. onPageSelected keeps the
 * highlighted dot in step with the visible page.
 */
package net.belrirel.mother.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseFragment;
import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Topic;
import net.belrirel.mother.MBlogListActivity;
import net.belrirel.mother.MTotalTopicActivity;
import net.belrirel.mother.adapter.MyPagerAdapter;
import net.belrirel.mother.adapter.MyTopicAdapter;
import net.belrirel.mother.model.entity.TopicAdsInfo;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MNewTopicFragment extends BaseFragment implements ViewPager.OnPageChangeListener{

    private MyTopicAdapter adapter_mine;
    private View headView;
    private ImageButton btn_total;
    private RefreshLoadmoreLayout layout;
    private XtomListView lv;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    /**
     * Backing list handed to MyTopicAdapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private ArrayList<Topic> topics = new ArrayList<Topic>();

    /**
     * Banner pages handed to MyPagerAdapter; one ImageView per ad, in the same order as the dots
     * array.
     */
    private ArrayList<ImageView> imgs = new ArrayList<ImageView>();
    private LinearLayout dot_layout;
    /**
     * Recreated on each ads reply with one slot per ad, then filled by initVPBottom.
     */
    private ImageView[] dots;

    private MyPagerAdapter adapter;
    /** viewpager图片的自动换页 */
    private Handler handler = new Handler();
    private TextView tv_title;
    int width;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 总是让viewpager每隔4秒加1
            if (adapter != null) {
                // Moves to the next page, or wraps to page 0 from the last one; with 3 pages the
                // sequence is 0, 1, 2, 0.
                if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    viewPager.setCurrentItem(0);
                }
            }
            // Reposts itself even when no adapter exists yet, so the loop runs from onCreate until
            // onDestroy removes it.
            handler.postDelayed(this, 4000); // 延迟执行下一次
        }

    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frg_topicnew);
        super.onCreate(savedInstanceState);
        getAds();
        getTopicList("\u5237\u65b0", "0");
        // The first banner advance happens 4 seconds after creation.
        handler.postDelayed(runnable, 4000);

    }

    @Override
    public void onDestroy() {
        // Removing the callback ends the self-reposting loop; without it the runnable would keep
        // touching the view pager after the fragment is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    protected void findView() {
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The banner height is 40% of the screen width, e.g. a 1080 px wide screen gives a 432 px
        // tall pager.
        int width = metric.widthPixels;
        headView = LayoutInflater.from(getActivity()).inflate(
                R.layout.topic_viewpager, null);
        viewPager = (ViewPager) headView.findViewById(R.id.viewpager);
        viewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,(int)((width*0.4))));
        dot_layout = (LinearLayout) headView.findViewById(R.id.viewpager_layout);
        btn_total = (ImageButton) rootView.findViewById(R.id.btn_total);
        tv_title = (TextView) rootView.findViewById(R.id.text_title);

        layout = (RefreshLoadmoreLayout) rootView.findViewById(R.id.refreshLoadmoreLayout);
        lv = (XtomListView) rootView.findViewById(R.id.listview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        // The banner scrolls with the list because it is added as a list header rather than placed
        // above the list.
        lv.addHeaderView(headView);
    }

    @Override
    protected void setListener() {
        viewPager.setOnPageChangeListener(this);
        tv_title.setText("\u4e13\u9898");
        btn_total.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), MTotalTopicActivity.class);
                getActivity().startActivity(it);
            }
        });
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                getAds();
                // A refresh always asks for page "0" and reloads the ads too.
                getTopicList("\u5237\u65b0", "0");
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            }
        });
        // Load-more is off, so only the refresh path ever requests topics.
        layout.setLoadmoreable(false);

    }

    @Override
    protected void callBackForServerSuccess(XtomNetTask netTask,
            BaseResult result) {
        switch (netTask.getId()) {
        case TaskConstant.GET_TOPIC_LIST:
            MResult<Topic> myResult = (MResult<Topic>) result;
            ArrayList<Topic> myTopics = myResult.getObjects();
            // Only requests tagged with the same description string getTopicList is called with
            // replace the list contents. A reply with another description keeps the old topics but
            // still notifies the adapter below.
            if ("\u5237\u65b0".equals(netTask.getDescription())) {
                layout.refreshSuccess();
                topics.clear();
                topics.addAll(myTopics);
            }

            // The adapter is created once on the first reply; later replies only notify it,
            // because it holds the same topics list.
            if (adapter_mine == null) {
                adapter_mine = new MyTopicAdapter(getActivity(), topics, lv);
                adapter_mine.setEmptyString("\u60a8\u6ca1\u6709\u4e13\u9898");
                lv.setAdapter(adapter_mine);
            } else {
                adapter_mine.setEmptyString("\u60a8\u6ca1\u6709\u4e13\u9898");
                adapter_mine.notifyDataSetChanged();
            }

            break;
        case TaskConstant.GET_TOPIC_ADS:
            MResult<TopicAdsInfo> base = (MResult<TopicAdsInfo>) result;
            ArrayList<TopicAdsInfo> ads = base.getObjects();
            // Old pages and dot views are cleared only when the reply has at least one ad, so each
            // refresh with ads rebuilds the banner from scratch instead of appending.
            if(ads.size()>0){
                imgs.clear();
                dot_layout.removeAllViewsInLayout();
            }
            // The array is sized before initVPBottom, which fills every slot and relies on this
            // length.
            dots = new ImageView[ads.size()];
            getImgs(ads);
            initVPBottom();
            if (adapter == null) {
                adapter = new MyPagerAdapter(imgs);
                viewPager.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            break;
        }

    }

    private void getImgs(ArrayList<TopicAdsInfo> ads) {
        
            for (int i = 0; i < ads.size(); i++) {
                ImageView iv = new ImageView(getActivity());
                loadPic(ads.get(i).getImgurl(), iv);
                // The ad object is stored on the view so the click listener can read back which ad
                // was tapped.
                iv.setTag(R.id.action_settings,ads.get(i));
                iv.setOnClickListener(new View.OnClickListener() {
                       @Override
                    public void onClick(View v) {
                        TopicAdsInfo info=(TopicAdsInfo) v.getTag(R.id.action_settings);
                        Intent intent=new Intent(getActivity(), MBlogListActivity.class);
                        intent.putExtra("topic_id", info.getId());
                        // Opens MBlogListActivity with the ad's id as "topic_id" and the fixed
                        // value "2" for "isDoc".
                        intent.putExtra("isDoc", "2");
                        getActivity().startActivity(intent);
                    }
                });
                imgs.add(iv);
            }

    }

    private void loadPic(String url, ImageView iv_icon) {
        try {
            // A string that is not a valid URL throws here, and the view falls back to the default
            // drawable instead of loading an image.
            URL avatorurl = new URL(url);
            imageWorker.loadImage(new BaseImageTask(iv_icon, avatorurl,
                    getActivity()));
        } catch (MalformedURLException e) {
            iv_icon.setBackgroundResource(R.drawable.add_avator);
        }
    }

    public void initVPBottom() {
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(getActivity());
            // Each dot is 15 by 15 px with 5 px on the left and right, so with 4 ads the row is 4
            // × 25 = 100 px wide.
            LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(new RelativeLayout.LayoutParams(15, 15));
            ip.setMargins(5, 0, 5, 0);
            dots[i].setLayoutParams(ip);

            // The first dot starts as selected to match the pager, which shows page 0 after a new
            // adapter is set.
            if (i == 0)
                dots[i].setBackgroundResource(R.drawable.page_now);// 选中状态
            else
                dots[i].setBackgroundResource(R.drawable.page);// 未选中状态

            dot_layout.addView(dots[i]);
        }
    }

    @Override
    protected void callBackForServerFailed(XtomNetTask netTask,
            BaseResult result) {

    }

    @Override
    protected void callBeforeDataBack(XtomNetTask netTask) {

    }

    @Override
    protected void callAfterDataBack(XtomNetTask netTask) {
        // Only the topic list reply hides the progress bar and shows the list, so an ads reply
        // alone leaves the loading state in place.
        switch (netTask.getId()) {
        case TaskConstant.GET_TOPIC_LIST:
            progressBar.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            break;

        }
    }

    /** 请求专题列表 */
    private void getTopicList(String description, String current_page) {
        // The description is passed into the task and read back in callBackForServerSuccess to
        // decide whether the reply replaces the list.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", SysCache.getUser().getToken());
        paramsMap.put("keytype", "7");
        paramsMap.put("keyid", SysCache.getUser().getId());
        paramsMap.put("current_page", current_page);
        paramsMap.put("listtype", "2");
        RequestInformation information = RequestInformation.GET_TOPIC_LIST;
        getDataFromServer(new XtomNetTask(information.getTaskID(),
                information.getUrlPath(), paramsMap, description) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                log_w("topic-->" + jsonObject);
                // Each element of the reply is turned into a Topic through this anonymous MResult.
                return new MResult<Topic>(jsonObject) {
                    @Override
                    public Topic parse(JSONObject jsonObject) throws DataParseException {
                        return new Topic(jsonObject);
                    }
                };
            }
        });
    }

    /** 请求所有广告 */
    private void getAds() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", SysCache.getUser().getToken());
        RequestInformation information = RequestInformation.GET_TOPIC_ADS;
        // This task is built without a description, because ads replies are handled only by their
        // task id.
        getDataFromServer(new XtomNetTask(information.getTaskID(),
                information.getUrlPath(), paramsMap) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                log_w("ads-->" + jsonObject);
                return new MResult<TopicAdsInfo>(jsonObject) {
                    @Override
                    public TopicAdsInfo parse(JSONObject jsonObject) throws DataParseException {
                        return new TopicAdsInfo(jsonObject);
                    }
                };
            }
        });

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {

        // Highlights only the dot at the selected index. This relies on the dots and the pages
        // being built from the same ads list, so index i names the same ad in both.
        for (int i = 0; i < dots.length; i++) {
            if (i == position)
                dots[i].setBackgroundResource(R.drawable.page_now);
            else
                dots[i].setBackgroundResource(R.drawable.page);
        }
    }

}
