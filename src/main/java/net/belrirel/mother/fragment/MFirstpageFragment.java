/*
 * Hosts a first-page screen that, on creation, shows a MTotalContentFragment in the content frame
 * and builds a four-page ViewPager of TableFragment instances, each given one title from mTitles.
 * toogleFragment changes which fragment is visible in the content frame by hiding every fragment
 * it has added and showing the requested one. getDynamicCount limits a server request for dynamic
 * counts to one per three minutes using the shared SysCache.dynamicTime. A successful reply is
 * routed through callBackForServerSuccess to chatFresh. getMessCount totals the counts stored in
 * the local database.
 */
package net.belrirel.mother.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.belrirel.BaseSetFragment;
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
import net.belrirel.mother.BothMainActivity;
import net.belrirel.mother.TableFragment;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomSharedPreferencesUtil;

public class MFirstpageFragment extends BaseSetFragment implements ChatFresh.ChatFreshListener,
		ViewPager.OnPageChangeListener {

	/* 其他 */
	private boolean bisExtend;
	private BothMainActivity activity;

	/* 消息通知 */
	private ViewPager all_pagerView;
	private FirPagDBClient mClient;
	/**
	 * Holds the last rows read by getMessCount and is kept between calls, so if mClient is null
	 * the previous result is summed again.
	 */
	private ArrayList<FirPagCount> counts;

	private List<Fragment> mTabs = new ArrayList<Fragment>();
	/**
	 * initDatas builds one TableFragment page per entry, so these four titles give the pager four
	 * pages.
	 */
	private String[] mTitles = new String[] { "First Fragment!",
			"Second Fragment!", "Third Fragment!", "Fourth Fragment!" };
	private FragmentPagerAdapter mAdapter;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private Button m_btn_total;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = (BothMainActivity) getActivity();
		super.setContentView(R.layout.m_fragment_firstpage);
		super.onCreate(savedInstanceState);
		mClient = FirPagDBClient.get(activity.getApplicationContext());
		// 先显示MTotalContentFragment
		toogleFragment(MTotalContentFragment.class, "MTotalContentFragment");
		// Resetting the shared timestamp to zero makes the next getDynamicCount call pass its
		// three-minute check and go to the server.
		SysCache.dynamicTime = 0L;
		initDatas();
	}

	/**
	 * 初始化上下页面的设置
	 */
	private void initHomeData() {
		bisExtend = false;

		all_pagerView = (ViewPager) rootView
				.findViewById(R.id.m_present_listview);
		all_pagerView.setAdapter(mAdapter);
		all_pagerView.setOnPageChangeListener(this);

	}

	private void getDynamicCount() {
		long nowtime = System.currentTimeMillis();
		// 1000 * 60 * 3 = 180000 ms; for example, a last request at 10000 ms lets a new one
		// through only once the clock reaches 190000 ms.
		if (nowtime - SysCache.dynamicTime >= 1000 * 60 * 3) {
			String request_time = XtomSharedPreferencesUtil.get(activity,
					"request_time");
			if (isNull(request_time)) {
				// When isNull reports no stored request time, a fixed default timestamp is sent in
				// its place.
				request_time = "0000-00-00 00:00:00";
			}
			// 请求参数
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			params.put("request_time", request_time);
			// 请求数据
			RequestInformation information = RequestInformation.GET_DYNAMIC_COUNT;
			getDataFromServer(new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params) {
				@Override
				public Object parse(JSONObject json) throws DataParseException {
					return new MResult<DynamicCount>(json) {
						@Override
						public DynamicCount parse(JSONObject gjson)
								throws DataParseException {
							return new DynamicCount(gjson);
						}
					};
				}
			});
			// The timestamp is stored right after getDataFromServer is called, without waiting for
			// the reply, so a request that later fails still blocks another for three minutes.
			SysCache.dynamicTime = nowtime;
		}
	}

	private void initDatas() {
		for (String title : mTitles) {
			TableFragment tableFragment = new TableFragment();
			Bundle args = new Bundle();
			args.putString("title", title);
			tableFragment.setArguments(args);
			mTabs.add(tableFragment);
		}
		// support-v4 r7 has no child manager: pager pages and the content frame share the
		// activity's manager.
		mAdapter = new FragmentPagerAdapter(getFragmentManager()) {

			@Override
			public int getCount() {
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}
		};
	}

	/**
	 * Holds only the fragments created by toogleFragment, and these are the ones it hides when
	 * switching.
	 */
	private List<Fragment> mAdded = new ArrayList<Fragment>();

	/** 切换Fragment */
	public void toogleFragment(Class<? extends Fragment> fragmentClass,
			String tag) {
		// The fragment is looked up by tag first, so repeated calls with one tag reuse one
		// instance. A new one is made by reflection, given its tag as the "tag" argument, added to
		// first_content_frame and recorded in mAdded. Every other fragment in mAdded is then
		// hidden and the target shown, all in one committed transaction.
		android.support.v4.app.FragmentManager fmanager = MFirstpageFragment.this.getFragmentManager();
		// 开启事务
		android.support.v4.app.FragmentTransaction ft = fmanager.beginTransaction();
		Fragment fragment = fmanager.findFragmentByTag(tag);
		if (fragment == null) {
			try {
				fragment = fragmentClass.newInstance();
				Bundle b = new Bundle();
				b.putString("tag",tag);
				fragment.setArguments(b);
				ft.add(R.id.first_content_frame, fragment, tag);
				mAdded.add(fragment);
			} catch (Exception e) {
			}
		}
		// 隐藏其他所有碎片
		List<Fragment> fms = mAdded;
		if (fms != null) {
			for (Fragment fm : fms) {
				if (fm.equals(fragment)) {

				} else {
					ft.hide(fm);
				}
			}
		}
		ft.show(fragment);
		// 提交事务
		ft.commit();
	}

	@Override
	protected void findView() {
		m_btn_total = (Button) rootView.findViewById(R.id.m_btn_total);
		initHomeData();
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void callBeforeDataBack(final XtomNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,
			BaseResult result) {
		// Only the dynamic-count task has a success action here, and any other task id is ignored.
		switch (netTask.getId()) {
		case TaskConstant.GET_DYNAMIC_COUNT:
			this.chatFresh();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		// Failures of the dynamic-count request stay silent, while every other task's failure goes
		// to the base class handling.
		if (taskID != TaskConstant.GET_DYNAMIC_COUNT) {
			super.callBackForGetDataFailed(type, taskID);
		}
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask, BaseResult result) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd under the same name in onPause, bracketing the page's visible
		// period for analytics.
		MobclickAgent.onPageStart("MFirstpageFragment");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 聊天刷新
	@Override
	public void chatFresh() {

	}

	public int getMessCount() {
		if (mClient != null) {
			counts = mClient.selectForMot();
		}
		// Sums the count string of each row. A count flagged by isNull is set to "0" on the entity
		// itself before parsing, so counts "2", null and "3" give 5.
		int count = 0;
		if (counts != null) {
			for (FirPagCount firPagCount : counts) {
				if (this.isNull(firPagCount.getCount())) {
					firPagCount.setCount("0");
				}
				count += Integer.parseInt(firPagCount.getCount());
			}
		}
		return count;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MFirstpageFragment");
	}

}
