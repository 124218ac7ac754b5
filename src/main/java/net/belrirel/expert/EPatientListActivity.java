/*
 * Presents a doctor's patients as two swipeable pages, one tab per page, with a half-width
 * indicator image that slides under the checked tab. findView sizes the indicator and finds the
 * pager. setListener labels the tabs, checks the first one and builds the pager adapter from
 * doctor_id with the values "2" and "3". Selecting a page checks the matching radio button, and
 * checking a button animates the indicator and moves the pager, so either control keeps the other
 * in step. No server task is issued here, so the network callbacks are empty.
 */
package net.belrirel.expert;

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

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.expert.adapter.EPatientViewPagerAdapter;
import net.belrirel.model.BaseResult;

import xtom.frame.net.XtomNetTask;

public class EPatientListActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	private TextView title;
	private Button right, left;
	private ViewPager pager;

	private RadioGroup group;
	private RadioButton button0, button1;
	private ImageView mImageView;
	/**
	 * Starts at 0f, which matches the first tab being checked and the indicator's left margin of
	 * 0. It becomes the starting offset of the next indicator animation.
	 */
	private float mCurrentCheckedRadioLeft;// 当前被选中的RadioButton距group最左边的距离

	private String doctor_id;

	private EPatientViewPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_patient);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds one adapter parameter per page, in tab order: page 0 gets the value "2" and page 1
	 * gets "3", both for the same doctor_id.
	 */
	private ArrayList<EPatientViewPagerAdapter.Params> getParams_2() {
		ArrayList<EPatientViewPagerAdapter.Params> data = new ArrayList<EPatientViewPagerAdapter.Params>();
		data.add(new EPatientViewPagerAdapter.Params(doctor_id, "2"));
		data.add(new EPatientViewPagerAdapter.Params(doctor_id, "3"));
		return data;
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void getExras() {
		// getParams_2 passes this value into both pages' parameters; it is null if the intent
		// carried no such extra.
		doctor_id = mIntent.getStringExtra("doctor_id");
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
	}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult result) {
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);

		group = (RadioGroup) findViewById(R.id.radiogroup);
		button0 = (RadioButton) findViewById(R.id.radiobutton_0);
		button1 = (RadioButton) findViewById(R.id.radiobutton_1);
		mImageView = (ImageView) findViewById(R.id.imageview);

		// The indicator is half the screen wide because there are two tabs. On a 1080-pixel-wide
		// display it becomes 540 pixels, and its left margin is reset to 0 so it starts under the
		// first tab.
		int window_width = getWindowManager().getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView
				.getLayoutParams();
		layoutParams.leftMargin = 0;
		layoutParams.width = window_width / 2;
		mImageView.setLayoutParams(layoutParams);

		pager = (ViewPager) findViewById(R.id.viewpager);
		// With only two pages, a limit of 100 keeps both pages alive while the other one is shown.
		pager.setOffscreenPageLimit(100);
		pager.setCurrentItem(0);

	}

	@Override
	protected void setListener() {

		title.setText(R.string.e_huanzhe);

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EPatientListActivity.this.finish();
			}
		});
		right.setVisibility(View.INVISIBLE);
		button0.setText("服务中");
		button0.setTextColor(mContext.getResources().getColor(R.color.meihong));
		button0.setChecked(true);
		button1.setText("服务结束");
		button1.setTextColor(mContext.getResources().getColor(R.color.qianhui));
		// The listener is attached after button0 is checked, so that initial check does not run
		// onCheckedChanged or its animation.
		group.setOnCheckedChangeListener(this);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Swiping to a page checks its radio button, which fires onCheckedChanged and
				// moves the indicator; positions other than 0 and 1 are ignored.
				if (position == 0)
					button0.setChecked(true);
				else if (position == 1)
					button1.setChecked(true);
			}
		});

		adapter = new EPatientViewPagerAdapter(mContext, getParams_2());
		pager.setAdapter(adapter);
	}

	// 当RadioButton的选中项发生变化时,对应的作动画
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both branches build the same animation, from the stored offset to the newly checked
		// button's offset, and differ only in the page they show. fillAfter keeps the indicator
		// drawn at the end offset, since a TranslateAnimation does not move the view's layout. For
		// example, if button1's left is 540, checking it animates 0 to 540 over 50 ms and stores
		// 540; checking button0 afterwards animates 540 back to 0.
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation;
		if (checkedId == R.id.radiobutton_0) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(),
					0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(50);

			mImageView.startAnimation(animationSet);

			pager.setCurrentItem(0);
		} else if (checkedId == R.id.radiobutton_1) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(),
					0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(50);

			mImageView.startAnimation(animationSet);

			pager.setCurrentItem(1);
		}

		// This is stored after the animation starts, so the next change begins from where the
		// indicator now rests.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();

	}

	/**
	 * 获取当前被选中的RadioButton距group最左边的距离
	 */
	private float getCurrentCheckedRadioLeft() {
		// Offsets come from getLeft, which is relative to the button's parent. button0 is treated
		// as sitting at 0, and when neither button is checked the result is also 0.
		if (button0.isChecked())
			return 0f;
		else {
			if (button1.isChecked())
				return button1.getLeft();
		}
		return 0f;
	}

}
