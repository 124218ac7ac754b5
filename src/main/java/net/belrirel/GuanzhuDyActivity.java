/*
 * Shows two swipeable pages, the user's follows and the user's own posts, switched either by a
 * two-button radio group or by swiping. The radio group and the pager drive each other: checking a
 * radio moves the pager, and selecting a page checks the matching radio. An indicator image half
 * the screen wide slides under the checked radio through a short TranslateAnimation.
 * mCurrentCheckedRadioLeft remembers where the last animation ended, so the next one starts there.
 */
package net.belrirel;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.belrirel.adapter.DynamicViewPagerAdapter;
import net.belrirel.model.BaseResult;

import xtom.frame.net.XtomNetTask;

public class GuanzhuDyActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

	private RadioGroup group;
	private RadioButton button1;
	private RadioButton button2;
	private Button btn_left;
	private Button btn_right;
	private ViewPager pager;
	private DynamicViewPagerAdapter adapter;//ViewPager适配器
	
	/**
	 * Indicator's x offset in pixels after the last animation: 0 for the first tab, half the
	 * screen width for the second.
	 */
	private float mCurrentCheckedRadioLeft = 0.0f;
	private int window_width;
	private ImageView imageview;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.m_activity_guanzhu);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected boolean onKeyBack()
	{
		return true;
	}

	@Override
	protected boolean onKeyMenu()
	{
		return false;
	}
	
	@Override
	protected void findView()
	{
		btn_left = (Button)findViewById(R.id.button_title_left);
		btn_right = (Button)findViewById(R.id.button_title_right);
		//获取button_radio组件
		group = (RadioGroup)findViewById(R.id.radiogroup1);
		//获取radio按钮
		button1 = (RadioButton)findViewById(R.id.radiobutton_01);
		button2 = (RadioButton)findViewById(R.id.radiobutton_02);
		button1.setTextColor(getResources().getColor(R.color.meihong));//默认进入时显示的颜色
		
		imageview = (ImageView)findViewById(R.id.m_imageview_1);
		
		pager = (ViewPager)findViewById(R.id.viewpager2);
		// 缓存两侧的页面
		pager.setOffscreenPageLimit(100);
		// 页面之间的间距（像素）
		pager.setPageMargin(2);
		
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen width in pixels sets both the indicator width and the second tab's offset; on a
        // 1080-pixel screen the bar is 540 wide and moves between 0 and 540.
        window_width = dm.widthPixels;
        mCurrentCheckedRadioLeft = 0;
        //指示条宽度为屏幕宽度的一半
			RelativeLayout.LayoutParams layoutParams  = (RelativeLayout.LayoutParams) imageview.getLayoutParams();
			layoutParams.width = window_width / 2;
			layoutParams.leftMargin = 0;
			imageview.setLayoutParams(layoutParams);
	}
	
	@Override
	protected void setListener()
	{
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_right.setVisibility(View.INVISIBLE);
		group.setOnCheckedChangeListener(this);
		button1.setChecked(true);
		//为ViewPager导入适配器
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int pos) {
				switch (pos) {
				case 0:
					button1.setChecked(true);
					break;
				case 1:
					button2.setChecked(true);
					break;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			
		});
		// Page 0 is built with "2" and page 1 with "1", so radiobutton_01 maps to page 0 and
		// radiobutton_02 to page 1, as onPageSelected and onCheckedChanged expect.
		adapter = new DynamicViewPagerAdapter(GuanzhuDyActivity.this, getParams_2());
		pager.setAdapter(adapter);
	}
	
	/**
	 *我的关注和我的动态
	 */
	private ArrayList<DynamicViewPagerAdapter.Params> getParams_2() {
		ArrayList<DynamicViewPagerAdapter.Params> list = new ArrayList<DynamicViewPagerAdapter.Params>();
		//我的关注
		list.add(new DynamicViewPagerAdapter.Params("2"));
		//我的动态
		list.add(new DynamicViewPagerAdapter.Params("1"));
		return list;
	}
	private float getCurrentCheckedRadioLeft()
    {
        // Called after the group has already checked the new button, so it gives the destination
        // offset; if neither button is checked it falls back to 0.
        if (button1.isChecked())// 第一个被选中
        {
            return 0.0f;
        } else if (!button1.isChecked() && button2.isChecked())// 第二个被选中
        {
            // Integer division, so an odd width rounds down: 1081 gives 540.
            return window_width/ 2;
        }
        return 0.0f;
    }
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		TranslateAnimation animation;
		AnimationSet animationSet = new AnimationSet(true);
		
		// 切换选中项的文字颜色并移动指示条
		if (checkedId == R.id.radiobutton_01) {
			button1.setTextColor(getResources().getColor(R.color.meihong));
			button2.setTextColor(getResources().getColor(R.color.qianhui));
			// Animates from the stored offset to the new one; fillAfter keeps the bar drawn at the
			// end position, because a view animation does not move the view's layout.
			animation = new TranslateAnimation(this.mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0, 0);
			animationSet.addAnimation(animation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(50);
			imageview.startAnimation(animationSet);// 开始指示条的动画切换
			pager.setCurrentItem(0);
		} else if (checkedId == R.id.radiobutton_02) {
			button1.setTextColor(getResources().getColor(R.color.qianhui));
			button2.setTextColor(getResources().getColor(R.color.meihong));
			animation = new TranslateAnimation(this.mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0, 0);
			animationSet.addAnimation(animation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(50);
			imageview.startAnimation(animationSet);
			pager.setCurrentItem(1);
		}
		// Updated only after the animation is built, so the field still held the old offset as the
		// start point; tapping tab two from tab one animates 0 to 540 and then stores 540.
		this.mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
	}
	
	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		
	}


	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		
	}
	
	@Override
	protected void callAfterDataBack(int TaskID) {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
