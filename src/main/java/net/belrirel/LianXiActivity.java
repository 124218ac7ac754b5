/*
 * Hosts a three-page ViewPager under a three-button RadioGroup, with an image beneath the buttons
 * that slides to mark the selected tab. Checking a button recolors the three labels, animates the
 * indicator from its previous offset to the new one and switches the pager page. Swiping the pager
 * checks the matching button, which runs the same path. mCurrentCheckedRadioLeft carries the
 * indicator's last offset between these calls.
 */
package net.belrirel;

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

import java.util.ArrayList;

import net.belrirel.adapter.LianXiViewPagerAdapter;
import net.belrirel.model.BaseResult;

public class LianXiActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	private TextView title;
	private Button left, right;
	private ImageView imageview;
	private RadioGroup group;
	private RadioButton button1, button2, button3;
	/**
	 * The indicator's x offset, in pixels, for the previously checked button; 0 means the first
	 * tab.
	 */
	private float mCurrentCheckedRadioLeft = 0;
	private int window_width;
	private ViewPager pager;
	private LianXiViewPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_lianxi);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);

		group = (RadioGroup) findViewById(R.id.radiogroup1);
		button1 = (RadioButton) findViewById(R.id.radiobutton_01);
		button2 = (RadioButton) findViewById(R.id.radiobutton_02);
		button3 = (RadioButton) findViewById(R.id.radiobutton_03);

		button1.setTextColor(getResources().getColor(R.color.meihong));

		imageview = (ImageView) findViewById(R.id.m_imageview_1);

		pager = (ViewPager) findViewById(R.id.viewpager2);
		// The limit far exceeds the three pages, so all of them stay alive while swiping.
		pager.setOffscreenPageLimit(100);

		window_width = getWindowManager().getDefaultDisplay().getWidth();

		mCurrentCheckedRadioLeft = 0;

		RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imageview
				.getLayoutParams();
		// The indicator spans one third of the screen, one tab width: a 1080-pixel display gives
		// 360.
		imageParams.width = window_width / 3;
		imageParams.leftMargin = 0;
		imageview.setLayoutParams(imageParams);
	}

	@Override
	protected void setListener() {

		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.INVISIBLE);
		// Button 1 starts checked, and its label gets the highlight color in findView.
		title.setText("加入联系");

		group.setOnCheckedChangeListener(this);
		button1.setChecked(true);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Each page checks its button; onCheckedChanged then calls setCurrentItem for the
				// page already showing.
				switch (position) {
				case 0:
					button1.setChecked(true);
					break;
				case 1:
					button2.setChecked(true);
					break;
				case 2:
					button3.setChecked(true);
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		adapter = new LianXiViewPagerAdapter(mContext, getParams_2());
		pager.setAdapter(adapter);
	}

	private ArrayList<LianXiViewPagerAdapter.Params> getParams_2() {
		ArrayList<LianXiViewPagerAdapter.Params> lists = new ArrayList<LianXiViewPagerAdapter.Params>();
		// Pager pages follow list order, and the string values run "1", "3", "2" across positions
		// 0, 1 and 2.
		lists.add(new LianXiViewPagerAdapter.Params("1", 0));
		lists.add(new LianXiViewPagerAdapter.Params("3", 1));
		lists.add(new LianXiViewPagerAdapter.Params("2", 2));
		return lists;
	}

	/**
	 * Returns the indicator offset for whichever button is checked: 0, one third or two thirds of
	 * the width. Integer division applies first, so a 1000-pixel width gives 333 and 666.
	 */
	private float getCurrentCheckedRadioLeft() {
		float f = 0;
		if (!button1.isChecked()) {
			if (button2.isChecked()) {
				f = window_width / 3;
			} else if (button3.isChecked()) {
				f = window_width / 3 * 2;
			}
		}
		return f;
	}

	/**
	 * Each branch highlights one label, greys the other two, slides the indicator and selects the
	 * matching page.
	 */
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		AnimationSet animationSet = new AnimationSet(true);
		if (checkedId == R.id.radiobutton_01) {
			button1.setTextColor(getResources().getColor(R.color.meihong));
			button2.setTextColor(getResources().getColor(R.color.qianhui));
			button3.setTextColor(getResources().getColor(R.color.qianhui));
			TranslateAnimation translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0,
					0);

			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			// Fill-after keeps the indicator at the end position; the layout margin stays 0, so
			// each from-x is an offset from the first tab.
			animationSet.setFillAfter(true);
			// A 50 ms slide.
			animationSet.setDuration(50);
			imageview.startAnimation(animationSet);
			pager.setCurrentItem(0);
		} else if (checkedId == R.id.radiobutton_02) {
			button1.setTextColor(getResources().getColor(R.color.qianhui));
			button2.setTextColor(getResources().getColor(R.color.meihong));
			button3.setTextColor(getResources().getColor(R.color.qianhui));
			TranslateAnimation translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0,
					0);

			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(50);
			imageview.startAnimation(animationSet);
			pager.setCurrentItem(1);
		} else if (checkedId == R.id.radiobutton_03) {
			button1.setTextColor(getResources().getColor(R.color.qianhui));
			button2.setTextColor(getResources().getColor(R.color.qianhui));
			button3.setTextColor(getResources().getColor(R.color.meihong));
			TranslateAnimation translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0,
					0);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(50);
			imageview.startAnimation(animationSet);
			pager.setCurrentItem(2);
		}

		// Saved after the animation starts, so the next check slides from this position.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();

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

}
