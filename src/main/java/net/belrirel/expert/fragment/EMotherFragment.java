/*
 * Shows four swipeable pages of mothers under a four-tab radio bar, with an image under the bar
 * that slides to the checked tab. Swiping the ViewPager checks the matching radio button, and
 * checking a button moves the indicator and sets the pager page, so the two stay in step whichever
 * side moves first. mCurrentCheckedRadioLeft holds the indicator's last offset, so each slide
 * starts where the previous one ended. While the fragment is shown, the pager is handed to the
 * host ESidebarActivity as its target view; it is replaced with null when the fragment is hidden
 * or destroyed.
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

import net.belrirel.BaseSetFragment;
import net.belrirel.R;
import net.belrirel.adapter.MotherPagerAdapter;
import net.belrirel.expert.ESearchMotherActivity;
import net.belrirel.expert.ESidebarActivity;
import net.belrirel.model.BaseResult;

import xtom.frame.net.XtomNetTask;

/**
 * 专家妈妈展示Fragment
 * @类名 EMotherFragment
 */
public class EMotherFragment extends BaseSetFragment implements RadioGroup.OnCheckedChangeListener{

	/***Button 搜索点击*/
	private Button rightButton;
    /**
     * Holds one page per entry from getParams, in the same order as the four radio buttons.
     */
    private ViewPager pager;
    /***RadioGroup项合集*/
    private RadioGroup group;
    /***关注*/
    private RadioButton button0;
    /***好友*/
    private RadioButton button1;
    /***粉丝*/
    private RadioButton button2;
    /***距离*/
    private RadioButton button3;
    /***选中项下方的指示图片*/
    private ImageView imageview;
    /***屏幕宽度*/
    private int window_width;
    /***指示图片当前的左间距*/
    private float mCurrentCheckedRadioLeft = 0.0F;
    /**
     * Host activity, cached in onCreate. The code casts it to ESidebarActivity, so this fragment
     * only works inside that activity.
     */
    private Activity activity;
    private MotherPagerAdapter adapter;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		setContentView(R.layout.e_fragment_mother);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 获取MotherPagerAdapter所需要的参数
	 */
	private ArrayList<MotherPagerAdapter.Params> getParams(){
		// getUser() must return a user here, since its id is read without a null check. Entries
		// map to pages by index: the first three carry the user id, and the fourth has the boolean
		// set and null for the id and last value.
		String keyid = getUser().getId();
		ArrayList<MotherPagerAdapter.Params> _params = new ArrayList<MotherPagerAdapter.Params>();
		_params.add(new MotherPagerAdapter.Params(false,"1",keyid,"1"));
		_params.add(new MotherPagerAdapter.Params(false,"3",keyid,"1"));
		_params.add(new MotherPagerAdapter.Params(false,"2",keyid,"1"));
		_params.add(new MotherPagerAdapter.Params(true,"1",null,null));
		return _params;
	}

	@Override
	protected void findView() {
		rightButton = (Button)rootView.findViewById(R.id.button_title_right);
		group = (RadioGroup)rootView.findViewById(R.id.radiogroup);
		button0 = (RadioButton)rootView.findViewById(R.id.radiobutton_0);
		button1 = (RadioButton)rootView.findViewById(R.id.radiobutton_1);
		button2 = (RadioButton)rootView.findViewById(R.id.radiobutton_2);
		button3 = (RadioButton)rootView.findViewById(R.id.radiobutton_3);
		imageview = (ImageView)rootView.findViewById(R.id.imageview);
		pager = (ViewPager) rootView.findViewById(R.id.viewpager);
        pager.setPageMargin(2);
        ((ESidebarActivity)activity).setTargetView(pager);
        // A limit of 100 is far above the four pages, so every page stays alive once created and
        // is not rebuilt when the user switches tabs.
        pager.setOffscreenPageLimit(100);
        /***获取屏幕的宽度*/
        window_width = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The indicator starts under the first tab, at offset 0 and one quarter of the screen wide
        // to match the four tabs; on a 1080-pixel screen that is 270 pixels.
        mCurrentCheckedRadioLeft = 0.0F;
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) imageview.getLayoutParams();
	    rl.leftMargin = 0;
	    rl.width = window_width / 4;
	    imageview.setLayoutParams(rl);
	}
	
	/**
	 * Hands null to the host in place of the pager before the fragment goes away.
	 */
	@Override
	public void onDestroy() {
		((ESidebarActivity)activity).setTargetView(null);
		super.onDestroy();
	}
	
	/**
	 * The host gets null while this fragment is hidden and the pager again when it is shown, so
	 * the target view follows whichever fragment is visible.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(hidden){
			((ESidebarActivity)activity).setTargetView(null);
		}else{
			((ESidebarActivity)activity).setTargetView(pager);
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	protected void setListener() {
		setTitle("妈咪");
		rightButton.setText("搜索");
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "mother_search");
				Intent it  = new Intent(activity,ESearchMotherActivity.class);
				it.putExtra("token", getUser().getToken());
				it.putExtra("clienttype", "1");
				activity.startActivity(it);
			}
		});
		group.setOnCheckedChangeListener(this);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageSelected(int pos) {
				// Checking the button fires onCheckedChanged, which slides the indicator and calls
				// setCurrentItem with the page already shown. Positions outside 0 to 3 are
				// ignored.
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
				}
			}
		});
        // The adapter gets this fragment and the four page parameters; the pager opens on page 0,
        // which matches the indicator starting at offset 0.
        adapter = new MotherPagerAdapter(this,getParams());
        pager.setAdapter(adapter);
	}

	
	/***获得当前动画左间距*/
	private float getCurrentCheckedRadioLeft(){
		// Returns the checked tab's index times a quarter of the screen width. With a 1080 width,
		// button2 gives 270 * 2 = 540. The quarter uses integer division, so a 1082 width still
		// gives 270. If no button is checked, the result is 0.
		if(button0.isChecked()){
			return 0.0F;
		}else if(button1.isChecked()){
			return window_width / 4;
		}else if(button2.isChecked()){
			return (window_width / 4) * 2;
		}else if(button3.isChecked()){
			return (window_width / 4) *3;
		}
		return 0.0F;
	}

	/**
	 * Request callbacks are empty; this fragment's own code sends no request.
	 */
	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,BaseResult result) {}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask,BaseResult result) {}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		AnimationSet animationSet = new AnimationSet(true);
		if (checkedId == R.id.radiobutton_0) {
			MobclickAgent.onEvent(activity, "mother_guanzhu");
			// Slides from the last stored offset to the checked tab's offset.
			// getCurrentCheckedRadioLeft already sees the new button here, so moving from tab 0 to
			// tab 2 on a 1080 screen goes from 0 to 540.
			TranslateAnimation translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0.0F,0.0F);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			// Fill-after keeps the image at the end offset, because its layout leftMargin stays 0
			// and only the animation moves it.
			animationSet.setFillAfter(true);
			animationSet.setDuration(50L);
			imageview.startAnimation(animationSet);
			pager.setCurrentItem(0);
		}
		else if (checkedId == R.id.radiobutton_1) {
			MobclickAgent.onEvent(activity, "mother_friends");
			TranslateAnimation translateanimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0.0F, 0.0F);
			animationSet.addAnimation(translateanimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(50L);
			imageview.startAnimation(animationSet);
			pager.setCurrentItem(1);
		} else if (checkedId == R.id.radiobutton_2) {
			MobclickAgent.onEvent(activity, "mother_fans");
			TranslateAnimation translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0.0F, 0.0F);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(50L);
			imageview.startAnimation(animationSet);
			pager.setCurrentItem(2);
		} else if (checkedId == R.id.radiobutton_3) {
			MobclickAgent.onEvent(activity, "mother_distance");
			TranslateAnimation translateanimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0.0F, 0.0F);
			animationSet.addAnimation(translateanimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(50L);
			imageview.startAnimation(animationSet);
			pager.setCurrentItem(3);
		}
		// Stored after the animation starts so the next change begins from here. For an unknown id
		// the offset is still updated, with no animation.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
	}
	
}
