/*
 * Shows a tabbed screen where a radio group of four tabs and a view pager stay in step, with an
 * underline image slid beneath the checked tab. findView sizes the underline to a quarter of the
 * screen width. setListener then wires both directions of the sync and fills the pager from
 * getParams, so it relies on findView having run first. Checking a tab animates the underline from
 * the stored left offset to the new one and moves the pager. A page swipe checks the matching tab,
 * which comes back through the same handler. The host activity gets the pager as its target view
 * while the fragment is shown, and null when it is hidden or destroyed.
 */
package net.belrirel.mother.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.belrirel.BaseSetFragment;
import net.belrirel.R;
import net.belrirel.expert.ESearchMotherActivity;
import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.BothMainActivity;
import net.belrirel.mother.adapter.MMotherPagerAdapter;

import xtom.frame.net.XtomNetTask;

public class MMotherFragment extends BaseSetFragment implements RadioGroup.OnCheckedChangeListener {
	private float mCurrentCheckedRadioLeft = 0;//当前被选中的RadioButton距离左侧的距离  
	private RadioGroup group;
	private RadioButton button0;
	private RadioButton button1;
	private RadioButton button2;
	private RadioButton button3;
	private ImageButton rightButton;
	private ViewPager pager;
	private MMotherPagerAdapter adapter ;
	/**
	 * Screen width in pixels, read once in findView. Each tab and the underline take a quarter of
	 * it.
	 */
	private int window_width;
	private ImageView imageview;
	private Activity activity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Kept so later callbacks can cast it to BothMainActivity; the casts assume that activity
		// is always the host.
		activity = getActivity();
		setContentView(R.layout.m_fragment_mother);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 获取参数配置
	 */
	private ArrayList<MMotherPagerAdapter.Params> getParams() {
		// The list always holds the "1" entry first and the friends and fans entries last. The
		// middle holds zero to three "24" entries, chosen by which phrases the user's section name
		// contains, so it has three to five pages.
		ArrayList<MMotherPagerAdapter.Params> para_list = new ArrayList<MMotherPagerAdapter.Params>();
		/**关注*/
		para_list.add(new MMotherPagerAdapter.Params(true, "1", null, null));
		// The checks are independent, so a section name holding more than one phrase adds more
		// than one page. The order of the ifs fixes the order of the pages.
		if(SysCache.getUser().getSectionname().contains("备孕")){
			para_list.add(new MMotherPagerAdapter.Params(false, "24", "3", "1"));
		}
		if(SysCache.getUser().getSectionname().contains("怀孕")){
			para_list.add(new MMotherPagerAdapter.Params(false, "24", "2", "1"));
		}
		if(SysCache.getUser().getSectionname().contains("有宝宝")){
			para_list.add(new MMotherPagerAdapter.Params(false, "24", "1", "1"));
		}
		/**好友*/
		para_list.add(new MMotherPagerAdapter.Params(false, "27", SysCache.getUser().getId(), "1"));
		/**粉丝*/
		para_list.add(new MMotherPagerAdapter.Params(false, "28", SysCache.getUser().getId(), "1"));
		return para_list;
	}
   
	@Override
	protected void findView() {
		rightButton = (ImageButton) rootView
				.findViewById(R.id.button_title_right);
		group = (RadioGroup) rootView.findViewById(R.id.radiogroup);
		button0  = (RadioButton) rootView.findViewById(R.id.radiobutton_0);
		button1  = (RadioButton) rootView.findViewById(R.id.radiobutton_1);
		button2  = (RadioButton) rootView.findViewById(R.id.radiobutton_2);
		button3  = (RadioButton) rootView.findViewById(R.id.radiobutton_3);
		imageview = (ImageView) rootView.findViewById(R.id.imageview);
		pager = (ViewPager) rootView.findViewById(R.id.viewpager11);
		pager.setPageMargin(2);
		((BothMainActivity)activity).setTargetView(pager);
		// A limit this high keeps every page alive once created, so moving between tabs does not
		// rebuild them.
		pager.setOffscreenPageLimit(100);
		// Integer pixels from the default display, so every quarter computed from it below is
		// truncated.
		window_width = activity.getWindowManager().getDefaultDisplay().getWidth();
		mCurrentCheckedRadioLeft = 0;
		// The underline stays at margin 0 in layout. Moving it to another tab is done only by the
		// translate animation in onCheckedChanged, with fill-after.
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) imageview.getLayoutParams();
		para.leftMargin = 0;
		para.width = window_width/4;
		imageview.setLayoutParams(para);

	}
	
	@Override
	public void onDestroy() {
		((BothMainActivity)activity).setTargetView(null);
		super.onDestroy();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hidden and shown toggle whether the host activity targets this pager, matching what
		// findView set on first creation.
		if(hidden){
			((BothMainActivity)activity).setTargetView(null);
		}else{
			((BothMainActivity)activity).setTargetView(pager);
		}
		super.onHiddenChanged(hidden);
	}
	
	@Override
	protected void setListener() {
		setTitle("妈友");
		rightButton.setImageResource(R.drawable.bt_search_doctor);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "mother_search");
				Intent it = new Intent(activity, ESearchMotherActivity.class);
				it.putExtra("token", SysCache.getUser().getToken());
				it.putExtra("clienttype", "1");
				activity.startActivity(it);
			}
		});
		// Registered before the pager listener and adapter exist, but the handler only runs on
		// user or programmatic checks after this method returns.
		group.setOnCheckedChangeListener(this);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				// Only pages 0 to 3 have a tab. A fifth page from getParams falls to default and
				// leaves the previous tab checked.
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
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Pages are built once from the user data cached at this moment; later changes to the
		// section name do not rebuild them.
		adapter = new MMotherPagerAdapter(getActivity(), getParams());
		pager.setAdapter(adapter);
		
	   
	}
	
	//获取当前被选中的RadioButton距离左侧的距离  
	private float getCurrentCheckedRadioLeft(){  
		// Button 0, or no button checked, gives 0. For a width of 1082 the others give 270, 540
		// and 810, because the division by 4 truncates before multiplying.
		float  out = 0;
		if(button0.isChecked()){
			
		}else if(button1.isChecked()){
			out =window_width/4;
		}else if(button2.isChecked()){
			out =window_width/4*2;
		}else if(button3.isChecked()){
			out =window_width/4*3;
		}
		return  out;
	}  
	
	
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
		// Each branch logs its own analytics event, animates the underline from the previous tab's
		// offset to the newly checked one over 50 ms, and then shows the matching page. For
		// example, going from tab 1 to tab 3 on a 1080 screen moves it from 270 to 810.
		AnimationSet animationSet = new AnimationSet(true);  
        TranslateAnimation translateAnimation; 
		if(checkedId == R.id.radiobutton_0){
			MobclickAgent.onEvent(activity, "mother_guanzhu");
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);
			animationSet.addAnimation(translateAnimation);  
            //将横线图片平移到选中的tab处 
            animationSet.setFillBefore(false);  
            animationSet.setFillAfter(true); //True:图片停在动画结束位置    
            animationSet.setDuration(50);  
            imageview.startAnimation(animationSet);//开始横线图片的动画切换  
            
            // When the check came from onPageSelected the pager is already on this page, and the
            // button is already checked. So this call does not start another round of callbacks.
            pager.setCurrentItem(0);
		}else if(checkedId == R.id.radiobutton_1){
			MobclickAgent.onEvent(activity, "mother_friends");

			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);
			animationSet.addAnimation(translateAnimation);  
            //将横线图片平移到选中的tab处 
            animationSet.setFillBefore(false);  
            animationSet.setFillAfter(true); //True:图片停在动画结束位置    
            animationSet.setDuration(50);  
            imageview.startAnimation(animationSet);//开始横线图片的动画切换  
            
            pager.setCurrentItem(1);
		}else if(checkedId == R.id.radiobutton_2){
			MobclickAgent.onEvent(activity, "mother_fans");
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);
			animationSet.addAnimation(translateAnimation);  
            //将横线图片平移到选中的tab处 
            animationSet.setFillBefore(false);  
            animationSet.setFillAfter(true); //True:图片停在动画结束位置    
            animationSet.setDuration(50);  
            imageview.startAnimation(animationSet);//开始横线图片的动画切换  
            
            pager.setCurrentItem(2);
		}else if(checkedId == R.id.radiobutton_3){
			MobclickAgent.onEvent(activity, "mother_distance");
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);
			animationSet.addAnimation(translateAnimation);  
            //将横线图片平移到选中的tab处 
            animationSet.setFillBefore(false);  
            animationSet.setFillAfter(true); //True:图片停在动画结束位置    
            animationSet.setDuration(50);  
            imageview.startAnimation(animationSet);//开始横线图片的动画切换  
            
            // After the branches, the new offset is saved so the next animation starts where this
            // one left the underline; an id matching no tab still rewrites it.
            pager.setCurrentItem(3);
		}
		//将此时选中的tab距离左侧的距离保存  
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft(); 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so analytics times how long this screen is in front.
		MobclickAgent.onPageStart("MMotherFragment"); 
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MMotherFragment"); 
		
	}
}
