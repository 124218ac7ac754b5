/*
 * Shows topic members in a ViewPager whose pages come from getParams_2, with a two-button
 * RadioGroup above it and a half-width indicator image under the checked button. Checking a radio
 * button slides the indicator and moves the pager. Swiping the pager checks the matching button,
 * and that check runs the same handler. mCurrentCheckedRadioLeft keeps the indicator's last
 * position between checks, so each slide starts where the previous one ended. The topic ID read in
 * getExras feeds every page's parameters, and page start and end are reported to analytics on
 * resume and pause.
 */
package net.belrirel.mother;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.adapter.MMotherPagerAdapter;

/**
 * 专题成员列表<br>
 * 这个界面通过一个RadioGroup实现关注和好友的切换
 */
public class MMemberListActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private Button btn_left;
	private View btn_right;
	private TextView tv_title;
	private RadioGroup group;
	private RadioButton button0;
	private RadioButton button1;
	private ViewPager pager;
	private ImageView imageview;
	private int window_width;
	/** 当前RadioButton 的左边距 */
	private float mCurrentCheckedRadioLeft = 0;
	private MMotherPagerAdapter adapter;
	private String topicid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_fragment_mother);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int TaskID) {

	}

	@Override
	protected void getExras() {
		// Topic ID from the launching intent; it is null if the extra is missing, and it is passed
		// into every page's parameters.
		topicid = mIntent.getStringExtra("topicid");
	}

	/**
	 * 生成ViewPager各页的参数，第一页固定，其余根据用户身份添加
	 * @return
	 */
	private ArrayList<MMotherPagerAdapter.Params> getParams_2() {
		ArrayList<MMotherPagerAdapter.Params> arrayList = new ArrayList<MMotherPagerAdapter.Params>();

		// The first page is always present. Each keyword the section name contains adds one more
		// page with identical parameters, so a name containing two keywords gives three pages.
		arrayList.add(new MMotherPagerAdapter.Params(true, "1", topicid, null));
		// 根据身份来自动判断
		if (SysCache.getUser().getSectionname().contains("备孕")) {
			arrayList.add(new MMotherPagerAdapter.Params(false, "24", topicid, "1"));
		}
		if (SysCache.getUser().getSectionname().contains("怀孕")) {
			arrayList.add(new MMotherPagerAdapter.Params(false, "24", topicid, "1")); }

		if (SysCache.getUser().getSectionname().contains("有宝宝")) {
			arrayList.add(new MMotherPagerAdapter.Params(false, "24", topicid, "1")); }

		return arrayList;

	}

	@Override
	protected void findView() {
		btn_left = (Button) findViewById(R.id.button_title_left);
		btn_right = findViewById(R.id.button_title_right);
		tv_title = (TextView) findViewById(R.id.text_title);
		group = (RadioGroup) findViewById(R.id.radiogroup);
		button0 = (RadioButton) findViewById(R.id.radiobutton_0);
		button1 = (RadioButton) findViewById(R.id.radiobutton_1);
		imageview = (ImageView) findViewById(R.id.imageview);
		pager = (ViewPager) findViewById(R.id.viewpager11);

		pager.setPageMargin(2);
		setTargetView(pager);
		// A limit of 100 keeps every page alive once it has been created, so switching back does
		// not rebuild it.
		pager.setOffscreenPageLimit(100);
		// 获取屏幕宽度
		window_width = getWindowManager().getDefaultDisplay().getWidth();
		mCurrentCheckedRadioLeft = 0;

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageview
				.getLayoutParams();
		layoutParams.leftMargin = 0;
		// The indicator is half the screen wide, one slot per radio button; on a 720-pixel screen
		// the first slot spans 0 to 360.
		layoutParams.width = window_width / 2;
		imageview.setLayoutParams(layoutParams);
	}

	@SuppressWarnings("unused")
	private void setTargetView(ViewPager pager2) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void setListener() {
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MMemberListActivity.this.finish();
			}
		});
		tv_title.setText("专题成员");
		btn_right.setVisibility(View.GONE);
		group.setOnCheckedChangeListener(this);

		// ViewPager的监听器 当ViewPager中的页面改变时调用
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// 页面滑动时调用
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// 哪个页面被选中
			@Override
			public void onPageSelected(int pos) {
				// Only pages 0 and 1 map to radio buttons; any later page leaves the current check
				// as it is.
				switch (pos) {
				case 0: {
					button0.setChecked(true);
					break;
				}
				case 1: {
					button1.setChecked(true);
					break;
				}

				default:
					break;
				}
			}

			// 页面滑动时的状态改变
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		adapter = new MMotherPagerAdapter(this, getParams_2());
		pager.setAdapter(adapter);
	}

	/**
	 * 获取当前checkRadio的左边
	 * 
	 * @return
	 */
	private float getCurrentCheckedRadioLeft() {
		// The empty branch falls through to the final return, so button0 gives 0, button1 gives
		// half the width, and no checked button gives 0.
		if (button0.isChecked())
			;
		else if (button1.isChecked()) {
			return window_width / 2;

		} else {
			return 0;

		}

		return 0;
	}

	/**
	 * 根据checkRadio的id来切换页面
	 */
	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {
		// 实例化TranslateAnimation，几个参数的意思分别对应属性，起始位置X轴，结束位置X轴，起始位置Y轴，结束位置Y轴
		AnimationSet anim = new AnimationSet(true);

		// The slide and the page change happen first, and the new left is stored after the switch,
		// so the next check starts from it.
		switch (checkedId) {
		case R.id.radiobutton_0: {
			// 友盟统计
			MobclickAgent.onEvent(mContext, "mother_guanzhu");
			// Slides from the stored previous left to the new one. Because the layout margin is
			// never changed, fillAfter is what keeps the indicator at the end position. On a
			// 720-pixel screen, returning to the first button animates from 360 to 0.
			TranslateAnimation trans = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(),
					0.0f, 0f);
			anim.addAnimation(trans);
			anim.setFillBefore(false);
			anim.setFillAfter(true);
			anim.setDuration(50);
			imageview.startAnimation(anim);
			pager.setCurrentItem(0);
			break;
		}
		case R.id.radiobutton_1: {
			// 友盟统计
			MobclickAgent.onEvent(mContext, "mother_friends");
			// Moving to the second button animates from the stored left to half the width, for
			// example from 0 to 360.
			TranslateAnimation trans = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(),
					0.0f, 0f);
			anim.addAnimation(trans);
			anim.setFillBefore(false);
			anim.setFillAfter(true);
			anim.setDuration(50);
			imageview.startAnimation(anim);

			pager.setCurrentItem(1);
			break;
		}

		default:
			break;
		}
		// 记录当前选中项的左边距
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is paired: it starts on resume and ends on pause, under the same page
		// name.
		MobclickAgent.onPageStart("MMotherFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MMotherFragment");
	}
}
