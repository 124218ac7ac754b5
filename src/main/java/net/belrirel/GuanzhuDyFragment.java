/*
 * Hosts a two-tab dynamic feed: a RadioGroup of two buttons, a two-page ViewPager and an underline
 * ImageView that slides between halves of the screen. findView sizes the underline to half the
 * screen width, and setListener wires both directions of sync, so a button check moves the pager
 * and a page swipe checks the matching button. onCheckedChanged then recolours the buttons,
 * animates the underline and records its new resting offset in mCurrentCheckedRadioLeft. The
 * network callbacks are left empty.
 */
package net.belrirel;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.belrirel.adapter.DynamicViewPagerAdapter;
import net.belrirel.adapter.DynamicViewPagerAdapter.Params;
import net.belrirel.model.BaseResult;

import xtom.frame.net.XtomNetTask;

public class GuanzhuDyFragment extends BaseSetFragment implements
	RadioGroup.OnCheckedChangeListener{
	private Activity activity;
	/**
	 * 左右两个按钮
	 */
	private RadioGroup group;
	private RadioButton button1,button2;
 	/**
 	 * 左右翻页
 	 */
	private ViewPager pager;
	private DynamicViewPagerAdapter adapter;
	private ImageView imageview;
	/**
	 * X offset, in pixels, where the underline ended after the last switch. The next
	 * TranslateAnimation starts from here.
	 */
	private float mCurrentCheckedRadioLeft=0f;
	/**
	 * Screen width in pixels, read in findView. Both the underline width and the second tab's
	 * offset are half of it.
	 */
	private int window_width;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity=getActivity();
		setContentView(R.layout.m_activity_guanzhu);
		super.onCreate(savedInstanceState);
	}
	protected boolean onKeyBack() {
		return true;
	}
	protected boolean onKeyMenu() {
		return false;
	}
	@Override
	protected void findView() {
		group = (RadioGroup) rootView.findViewById(R.id.radiogroup1);
		button1 = (RadioButton) rootView.findViewById(R.id.radiobutton_01);
		button2 = (RadioButton) rootView.findViewById(R.id.radiobutton_02);
		button1.setTextColor(getResources().getColor(
			R.color.meihong));
		imageview=(ImageView) rootView.findViewById(R.id.m_imageview_1);
		pager = (ViewPager) rootView.findViewById(R.id.viewpager2);
		// The adapter supplies only two pages, so a limit of 100 keeps both pages alive and never
		// rebuilds them on swipe.
		pager.setOffscreenPageLimit(100);
		pager.setPageMargin(2);
		/**
		 * 获取屏幕宽度，用于计算下划线宽度
		 */
		DisplayMetrics dm = getResources().getDisplayMetrics();  
		window_width = dm.widthPixels;
		// 设置每次切换动画结束相对左侧的边界值
		mCurrentCheckedRadioLeft = 0f;
		// 设置指示标签宽度
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageview
				.getLayoutParams();
		// For example, on a 1080 px wide screen the underline is 540 px wide and covers exactly
		// one tab.
		layoutParams.width = window_width / 2;
		layoutParams.leftMargin = 0;
		imageview.setLayoutParams(layoutParams);
	}
	@Override
	protected void setListener() {
	    group.setOnCheckedChangeListener(this);
	    // This runs after the check listener is registered, so if the state changes it goes
	    // through onCheckedChanged like a user tap.
	    button1.setChecked(true);
	    pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int pos) {
				// Checking a button here fires onCheckedChanged, which calls setCurrentItem on the
				// page already showing. Positions other than 0 and 1 cannot occur with the
				// two-entry adapter list.
				switch (pos) {
				case 0:
					button1.setChecked(true);
					break;
				case 1:
					button2.setChecked(true);
					break;
				default:
					break;
				}
			}
		});
	    adapter=new DynamicViewPagerAdapter(getActivity(), getParams());
	    pager.setAdapter(adapter);
	}
	private ArrayList<Params> getParams() {
		// The list order fixes the page order: page 0 is built from Params("2") and page 1 from
		// Params("1"), matching button1 and button2.
		ArrayList<Params> list=new ArrayList<DynamicViewPagerAdapter.Params>();
		list.add(new Params("2"));
		list.add(new Params("1"));
		return list;
	}
	/**
	 * Returns the underline's target X for the checked button: 0 for button1 and half the screen
	 * for button2. With neither checked it falls back to 0. Integer division drops the remainder,
	 * so a 1081 px screen gives 540.
	 */
	private float getCurrentCheckedRadioLeft() {
		if (button1.isChecked()) {// 第一个按钮被选中 
			return 0f;
		} else if (!button1.isChecked() && button2.isChecked()) {// 第二个按钮被选中 
			return window_width / 2 ;
		} else {
			return 0f;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		 AnimationSet animationSet = new AnimationSet(true);
		 if (checkedId==R.id.radiobutton_01) {
			button1.setTextColor(getResources().getColor(
			  R.color.meihong));
			button2.setTextColor(getResources().getColor(
			  R.color.qianhui));
			// The translation runs from the previous resting offset to the new one, for example
			// from 540 to 0 when returning to the first tab. The view's layout never moves, so
			// only the fill-after keeps the bar at its end position.
			TranslateAnimation translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			// 设置动画结束时的属性
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(50);
			imageview.startAnimation(animationSet);
			pager.setCurrentItem(0);
		} else if (checkedId==R.id.radiobutton_02) {
			button1.setTextColor(getResources().getColor(
			  R.color.qianhui));
			button2.setTextColor(getResources().getColor(
			  R.color.meihong));
			TranslateAnimation translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			// 设置动画结束时的属性
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(50);
			imageview.startAnimation(animationSet);
			pager.setCurrentItem(1);
		}
		// Saved after the animation starts, so the next switch begins where this one ended.
		// Without it every slide would start from 0.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
	}
	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,
			BaseResult result) {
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
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
