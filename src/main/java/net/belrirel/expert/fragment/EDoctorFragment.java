/*
 * Shows four doctor lists in a ViewPager beneath a four-button RadioGroup with a sliding indicator
 * image a quarter of the screen wide. Checking a button slides the indicator from its last left
 * offset to the new one and moves the pager to the matching page; swiping a page checks the
 * matching button, which runs the same handler. The pager is handed to ESidebarActivity as its
 * target view while the fragment is visible and cleared when hidden or destroyed. A title button
 * opens MoreDoctorActivity, and it and each tab change send a MobclickAgent event.
 */
package net.belrirel.expert.fragment;

import android.app.Activity;
import android.content.Intent;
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

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.belrirel.MoreDoctorActivity;
import net.belrirel.R;
import net.belrirel.adapter.DoctorPagerAdapter;
import net.belrirel.expert.ESidebarActivity;
import net.belrirel.model.BaseResult;

import xtom.frame.net.XtomNetTask;

public class EDoctorFragment extends EBaseFragment implements RadioGroup.OnCheckedChangeListener{
	
	/**
	 * Cast to ESidebarActivity wherever the pager is registered, so this fragment needs that
	 * activity as its host.
	 */
	private Activity activity;
	/**
	 * Screen width in pixels, read in findView; the indicator's width and every offset are
	 * quarters of it.
	 */
	private int window_width;
	//当前的位移
	private float mCurrentCheckedRadioLeft = 0;
	
	private RadioGroup group;
	private RadioButton button0;
	private RadioButton button1;
	private RadioButton button2;
	private RadioButton button3;
	//动画图片
	private ImageView imageview;
	private ViewPager pager;
	
	private DoctorPagerAdapter adapter;
	private Button rightButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		setContentView(R.layout.e_fragment_doctor);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * One Params per page, in the same order as radiobutton_0 to radiobutton_3; the fourth is
	 * built with true and no id.
	 */
	private ArrayList<DoctorPagerAdapter.Params> getParams() {
		String keyid = getUser().getId();
		ArrayList<DoctorPagerAdapter.Params> list = new ArrayList<DoctorPagerAdapter.Params>();
		list.add(new DoctorPagerAdapter.Params(false,"1",keyid,"2"));
		list.add(new DoctorPagerAdapter.Params(false,"3",keyid,"2"));
		list.add(new DoctorPagerAdapter.Params(false,"2",keyid,"2"));
		list.add(new DoctorPagerAdapter.Params(true,"2",null,null));
		return list;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Clearing the target when hidden and restoring it when shown keeps the sidebar pointing
		// at this pager only while it is on screen.
		if (hidden) {
			((ESidebarActivity)activity).setTargetView(null);
		}else {
			((ESidebarActivity)activity).setTargetView(pager);
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	protected void findView() {
		rightButton = (Button) rootView.findViewById(R.id.button_title_right);
		group = (RadioGroup) rootView.findViewById(R.id.radiogroup);
		button0 = (RadioButton) rootView.findViewById(R.id.radiobutton_0);
		button1 = (RadioButton) rootView.findViewById(R.id.radiobutton_1);
		button2 = (RadioButton) rootView.findViewById(R.id.radiobutton_2);
		button3 = (RadioButton) rootView.findViewById(R.id.radiobutton_3);
		
		imageview = (ImageView) rootView.findViewById(R.id.imageview);
		pager = (ViewPager) rootView.findViewById(R.id.viewpager);
		pager.setPageMargin(2);
		((ESidebarActivity)activity).setTargetView(pager);
		// A limit of 100 is far above four pages, so each page stays alive once created and is not
		// rebuilt when switching tabs.
		pager.setOffscreenPageLimit(100);
		
		//获取标识线图片的长度
		window_width = activity.getWindowManager().getDefaultDisplay().getWidth();
		
		// Resetting both the stored offset and the leftMargin to 0 lines the indicator and the
		// first animation's start up with the first tab.
		mCurrentCheckedRadioLeft = 0;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageview.getLayoutParams();
		layoutParams.leftMargin = 0;
		layoutParams.width = window_width / 4;
		imageview.setLayoutParams(layoutParams);
	}
	
	@Override
	public void onDestroy() {
		((ESidebarActivity)activity).setTargetView(null);
		super.onDestroy();
	}

	@Override
	protected void setListener() {
		setTitle("医生");
		rightButton.setText("更多医生");
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "doctor_more");
				Intent it = new Intent(activity,MoreDoctorActivity.class);
				activity.startActivity(it);
			}
		});
		group.setOnCheckedChangeListener(this);
		// onPageSelected only calls setChecked; onCheckedChanged then animates and calls
		// setCurrentItem for the page already shown.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int pos) {
				switch (pos) {
				case 0:
					button0.setChecked(true);
					break;
				case 1:
					button1.setChecked(true);
					break;
				case 2:
					button2.setChecked(true);
					break;
				case 3:
					button3.setChecked(true);
					break;

				default:
					break;
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
		adapter = new DoctorPagerAdapter(this, getParams());
		pager.setAdapter(adapter);
	}
	/**
	 * 获取到当前应该移动的位置
	 * 
	 * @return 当前应该移动到的位置
	 */
	private float getCurrentCheckedRadioLeft() {

		// Reads the button the group has already checked, so inside onCheckedChanged it gives the
		// new position. Integer division happens first: for a width of 1082, button2 gives 1082 /
		// 4 = 270, times 2 = 540, not 541. Returns 0 when nothing is checked.
		float currentCheckedRadioLeft = 0;

		if (button0.isChecked()) {
			currentCheckedRadioLeft = 0;
		} else if (button1.isChecked()) {
			currentCheckedRadioLeft = window_width / 4;
		} else if (button2.isChecked()) {
			currentCheckedRadioLeft = window_width / 4 * 2;
		} else if (button3.isChecked()) {
			currentCheckedRadioLeft = window_width / 4 * 3;
		}
		
		return currentCheckedRadioLeft;

	}
	
	/**
	 * All four network callbacks are empty, so any XtomNetTask result reaching this fragment is
	 * ignored.
	 */
	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask, BaseResult result) {
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask, BaseResult result) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each branch builds the same 50 ms slide from the stored offset to the newly checked
		// offset, with fillAfter keeping the indicator at its end position; only the event name
		// and page index differ.
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = null;
		if (checkedId == R.id.radiobutton_0) {
			MobclickAgent.onEvent(activity, "doctor_guanzhu");
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			// 动画执行完后是否停留在执行完的状态
			animationSet.setFillAfter(true);
			// 执行时间 
			animationSet.setDuration(50);
			imageview.startAnimation(animationSet);
			//滚动到第一个 
			pager.setCurrentItem(0);
		} else if (checkedId == R.id.radiobutton_1) {
			MobclickAgent.onEvent(activity, "doctor_fans");
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			// 动画执行完后是否停留在执行完的状态
			animationSet.setFillAfter(true);
			// 执行时间 
			animationSet.setDuration(50);
			imageview.startAnimation(animationSet);
			//滚动到第二个 
			pager.setCurrentItem(1);
		} else if (checkedId == R.id.radiobutton_2) {
			MobclickAgent.onEvent(activity, "doctor_friends");
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			// 动画执行完后是否停留在执行完的状态
			animationSet.setFillAfter(true);
			// 执行时间 
			animationSet.setDuration(50);
			imageview.startAnimation(animationSet);
			//滚动到第三个 
			pager.setCurrentItem(2);
		} else if (checkedId == R.id.radiobutton_3) {
			MobclickAgent.onEvent(activity, "doctor_distance");
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			// 动画执行完后是否停留在执行完的状态
			animationSet.setFillAfter(true);
			// 执行时间 
			animationSet.setDuration(50);
			imageview.startAnimation(animationSet);
			//滚动到第四个 
			pager.setCurrentItem(3);
		}
		// Must come after the animation is built so the next change starts from this tab's offset;
		// an unknown checkedId builds no animation but still updates the offset.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
	}

}
