/*
 * Shows a doctor's patients as a two-page ViewPager with a two-button RadioGroup on top and a
 * sliding indicator image under the buttons. onCreate reads the host activity and the doctor_id
 * argument. findView sizes the indicator to half the screen width. setListener builds one adapter
 * entry per page from doctor_id. Page swipes check the matching radio button, and checking a
 * button slides the indicator and moves the pager, so the two stay in step either way.
 * mCurrentCheckedRadioLeft holds where the indicator last stopped.
 */
package net.belrirel.expert.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.R;
import net.belrirel.expert.MainActivity;
import net.belrirel.expert.adapter.EPatientViewPagerAdapter;
import net.belrirel.expert.adapter.EPatientViewPagerAdapter.Params;
import net.belrirel.model.BaseResult;

import xtom.frame.net.XtomNetTask;

public class EPatientFragment extends EBaseFragment implements OnCheckedChangeListener{
	private MainActivity ac;
	private EPatientViewPagerAdapter adapter;
	private ViewPager pager;
	private Button btn_left,btn_right;
	private TextView tv_title;
	private RadioGroup group;
	private RadioButton button0,button1;
	private String doctor_id;
	private ImageView mImageView;
	private float mCurrentCheckedRadioLeft;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_patient);
		ac = (MainActivity) getActivity();
		doctor_id = getArguments().getString("doctor_id");
		super.onCreate(savedInstanceState);
	}
	/**
	 * Builds two entries with the same doctor_id and differing only in the second value, one for
	 * each of the two pages and radio buttons.
	 */
	private ArrayList<Params> getParams(){
		ArrayList<Params> params = new ArrayList<Params>();
		params.add(new Params(doctor_id,"2"));
		params.add(new Params(doctor_id,"3"));
		return params;
	}
	/**
	 * The fragment sends no request of its own, so the server callbacks the base class requires do
	 * nothing here.
	 */
	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask, BaseResult result) {
		
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask, BaseResult result) {
		
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		
	}

	@Override
	protected void findView() {
		btn_left = (Button) rootView.findViewById(R.id.button_title_left);
		btn_right = (Button) rootView.findViewById(R.id.button_title_right);
		tv_title = (TextView) rootView.findViewById(R.id.text_title);
		group = (RadioGroup) rootView.findViewById(R.id.radiogroup);
		button0 = (RadioButton) rootView.findViewById(R.id.radiobutton_0);
		button1 = (RadioButton) rootView.findViewById(R.id.radiobutton_1);
		mImageView = (ImageView)rootView.findViewById(R.id.imageview);
		// Screen width in pixels; on a 1080 px wide screen the indicator below becomes 540 px
		// wide, exactly one tab.
		int window_width = ac.getWindowManager().getDefaultDisplay().getWidth();;
		// the indicator covers half of the screen width, one tab each
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();  
        layoutParams.leftMargin = 0;  
        layoutParams.width = window_width/2;  
        mImageView.setLayoutParams(layoutParams);  
		pager = (ViewPager) rootView.findViewById(R.id.viewpager);
		// With only two pages, any limit of 1 or more keeps both pages alive, so switching tabs
		// never rebuilds a page.
		pager.setOffscreenPageLimit(100);
		pager.setCurrentItem(0);
	}

	@Override
	protected void setListener() {
		btn_left.setVisibility(View.GONE);
		btn_right.setVisibility(View.GONE);
		tv_title.setText("患者");
		button0.setText("服务中");
		button0.setTextColor(ac.getResources().getColor(R.color.meihong));
		// The first button is checked before the group listener is attached at the next step, so
		// no animation runs during setup and mCurrentCheckedRadioLeft stays 0, matching the
		// indicator's leftMargin of 0.
		button0.setChecked(true);
		button1.setText("服务结束");
		button1.setTextColor(ac.getResources().getColor(R.color.qianhui));
		group.setOnCheckedChangeListener(this);
		// Keeps the radio buttons in step with swipes; checking a button then runs
		// onCheckedChanged, whose setCurrentItem asks for the page already shown, so the two
		// listeners do not loop.
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					button0.setChecked(true);
				} else if (position == 1) {
					button1.setChecked(true);
				} 
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

		// The adapter is attached only after the page listener is set.
		adapter = new EPatientViewPagerAdapter(ac, getParams());
		pager.setAdapter(adapter);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
    	// Checking a button runs this after the group has changed the checked state, so
    	// getCurrentCheckedRadioLeft already sees the new button. The indicator slides from the
    	// stored x to the new button's left edge. For example, if button1.getLeft() is 540,
    	// checking button1 moves it from 0 to 540 in 50 ms, and checking button0 moves it back to
    	// 0.
    	AnimationSet anim = new AnimationSet(true);
    	TranslateAnimation trans;
    	if(checkedId==R.id.radiobutton_0){
    		trans =new TranslateAnimation(  
       		      mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);
       		 anim.addAnimation(trans);
       		 anim.setFillBefore(false);  
       	     // The translation does not change the view's layout position, so fillAfter is what
       	     // keeps the indicator drawn at the end point instead of jumping back to leftMargin 0.
       	     anim.setFillAfter(true);  
       	     anim.setDuration(50);  
             mImageView.startAnimation(anim);  
             pager.setCurrentItem(0);
    	}else if(checkedId == R.id.radiobutton_1){
    		trans =new TranslateAnimation(  
          		      mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);
          		 anim.addAnimation(trans);
          		 anim.setFillBefore(false);  
          	     anim.setFillAfter(true);  
          	     anim.setDuration(50);  
                mImageView.startAnimation(anim);  
                pager.setCurrentItem(1);
    	}
		// Store the end point so the next animation starts from where this one stopped.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft(); 
	}
	   /**
	    * Returns 0 when button0 is checked and button1's left edge, in pixels within its parent,
	    * when only button1 is checked. It also returns 0 if neither button is checked.
	    */
	   private float getCurrentCheckedRadioLeft() {  
	        if (button0.isChecked()) {  
	            return 0;  
	        } else if (!button0.isChecked() && button1.isChecked()) {  
	            return button1.getLeft(); 
	        }
	        return 0;
	    } 
}
