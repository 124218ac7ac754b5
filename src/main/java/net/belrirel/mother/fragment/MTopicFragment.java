/*
 * Shows a three-page topic screen in which a radio group and a ViewPager stay in step, with an
 * indicator bar under the tabs sliding to the checked tab. Tapping the title's right button starts
 * a two-step server check. First comes the membership request, and only if membership is "1" the
 * topic grant request follows. A success status opens the topic creation screen, while a
 * non-member is sent to the membership screen with their membership data. Responses come back
 * through the base class callbacks, keyed by task id, and the pager is registered as the host
 * activity's target view only while the fragment is visible.
 */
package net.belrirel.mother.fragment;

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
import java.util.HashMap;

import net.belrirel.BaseSetFragment;
import net.belrirel.CreatTopicActivity;
import net.belrirel.R;
import net.belrirel.adapter.TopicViewPagerAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.mother.BothMainActivity;
import net.belrirel.mother.MVIPActivity;
import net.belrirel.mother.model.entity.MVIP;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class MTopicFragment extends BaseSetFragment implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Cached in onCreate and cast to BothMainActivity in several places, so the host must be that
	 * activity.
	 */
	private Activity activity;
	private Button rightButton;
	private RadioGroup group;
	private RadioButton button1;
	private RadioButton button2;
	private RadioButton button3;
	private ViewPager pager;
	private ImageView imageview;

	// 屏幕宽度
	private int window_width;
	/**
	 * Offset the bar was last moved to (0, one third or two thirds of window_width); it is the
	 * start point of the next slide animation.
	 */
	private float mCurrentCheckedRadioLeft;

	// 分页的adapter
	private TopicViewPagerAdapter adapter;

	/**
	 * Filled from the membership response and read right after to decide whether topic creation
	 * may go on.
	 */
	MVIP vip = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		setContentView(R.layout.m_fragment_topic);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		rightButton = (Button) rootView.findViewById(R.id.button_title_right);
		group = (RadioGroup) rootView.findViewById(R.id.radiogroup);
		button1 = (RadioButton) rootView.findViewById(R.id.radiobutton_1);
		button2 = (RadioButton) rootView.findViewById(R.id.radiobutton_2);
		button3 = (RadioButton) rootView.findViewById(R.id.radiobutton_3);
		pager = (ViewPager) rootView.findViewById(R.id.viewpager);
		pager.setOffscreenPageLimit(100); // 所有分页都不会被销毁
		pager.setPageMargin(2);

		((BothMainActivity)activity).setTargetView(pager);

		imageview = (ImageView) rootView.findViewById(R.id.imageview);

		// 初始化imageView
		window_width = activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		mCurrentCheckedRadioLeft = 0;
		// leftMargin stays 0 from here on; the bar is moved only by fill-after translate
		// animations, never by changing its margin.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageview
				.getLayoutParams();
		layoutParams.leftMargin = 0;
		// The bar is one tab wide, e.g. a 1080-pixel screen gives 360; integer division drops any
		// remainder.
		layoutParams.width = window_width / 3;
		imageview.setLayoutParams(layoutParams);
	}


	@Override
	public void onDestroy() {
		((BothMainActivity)activity).setTargetView(null);
		// Clearing the target first means the activity no longer points at this fragment's pager
		// once it is gone.
		super.onDestroy();
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hidden clears the activity's target view, and being shown again sets the pager back, so
		// only the visible fragment's pager is registered.
		if (hidden) {
			((BothMainActivity)activity).setTargetView(null);
		} else {
			((BothMainActivity)activity).setTargetView(pager);
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	protected void setListener() {
		// 标题栏
		setTitle("专题");
		rightButton.setText("创建");
		// Only the membership request starts here; the grant request is sent later from the
		// membership callback.
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVip();
			}
		});
		group.setOnCheckedChangeListener(this);
		// The listener is set first, so checking button1 runs onCheckedChanged once; since both
		// offsets are 0 the bar does not move.
		button1.setChecked(true);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				// A swipe checks the matching button, which calls onCheckedChanged to slide the
				// bar; re-checking an already checked button fires nothing, so the two listeners
				// do not loop.
				switch (pos) {
				case 0:
					button1.setChecked(true);
					break;
				case 1:
					button2.setChecked(true);
					break;
				case 2:
					button3.setChecked(true);
					break;

				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// 对viewpager分页的数据进行设置
		adapter = new TopicViewPagerAdapter(this, getParams());
		// Three pages from getParams, matching the three radio buttons by index.
		pager.setAdapter(adapter);
	}

	@SuppressWarnings("unchecked")
	private void getVip() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The response is parsed into an MResult of MVIP and handled under GET_VIP in
		// callBackForServerSuccess.
		params.put("token", getUser().getToken());
		RequestInformation request = RequestInformation.GET_VIP;

		getDataFromServer(new XtomNetTask(request.getTaskID(), request.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("vip--jsonObject>"+jsonObject);

				// The anonymous MResult supplies how each item in the response becomes an MVIP.
				return new MResult<MVIP>(jsonObject) {
					@Override
					public MVIP parse(JSONObject jsonObject) throws DataParseException {
						return new MVIP(jsonObject);
					}
				};
			}

		});
	}
	/**
	 * Second step of topic creation, sent only for members; its plain BaseResult status decides
	 * what happens next.
	 */
	private void getTopicgrant() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		RequestInformation request = RequestInformation.M_GET_TOPIC_GRANT;

		getDataFromServer(new XtomNetTask(request.getTaskID(), request.getUrlPath(),params) {
			@Override
			public Object parse(JSONObject jsonObject)throws DataParseException {//请求成功后返回执行的动作
				return new BaseResult(jsonObject);
			}
		});
	}

	/**
	 * 创建viewpager中的分页的对象
	 */
	private ArrayList<TopicViewPagerAdapter.Params> getParams() {
		// One entry per page in tab order 0 to 2; only the first page gets the three string values
		// and only the third gets true.
		ArrayList<TopicViewPagerAdapter.Params> temp = new ArrayList<TopicViewPagerAdapter.Params>();
		temp.add(new TopicViewPagerAdapter.Params(false, "6", "1", "1", 0));
		temp.add(new TopicViewPagerAdapter.Params(false, null, null, null, 1));
		temp.add(new TopicViewPagerAdapter.Params(true, null, null, null, 2));
		return temp;
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		// The progress dialog is shown only for the grant request; the membership request runs
		// without one.
		switch(netTask.getId()){
		case TaskConstant.M_GET_TOPIC_GRANT: // 创建专题权限
			// 控制dialog
			XtomProcessDialog.show(activity, null);

			break;
		}
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		// Closes the dialog opened in callBeforeDataBack for the same task.
		switch(netTask.getId()){

		case TaskConstant.M_GET_TOPIC_GRANT: // 创建专题权限
			XtomProcessDialog.cancel();
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask, BaseResult result) {
		switch(netTask.getId()){
		case TaskConstant.GET_VIP: // 会员信息
			// The cast holds because getVip's parse returns an MResult<MVIP>.
			MResult<MVIP> base = (MResult<MVIP>) result;
			log_w("vip--->"+result.getStatus());
			log_w("vip-getObject-->"+base.getObjects());
			if(base.getObjects()!=null){
				// Only the first object of the returned list is used.
				vip=base.getObjects().get(0);
			}
			// Membership "1" goes on to the grant check; any other value shows a toast and opens
			// the membership screen with the current membership, start and end.
			if("1".equals(vip.getMembership())){
				MobclickAgent.onEvent(activity,"topic_create") ;//友盟统计
				getTopicgrant();
			}else{
				XtomToastUtil.showLongToast(activity, "只有会员才可以创建专题哦");
				Intent it = new Intent(getActivity(),MVIPActivity.class);
				it.putExtra("membership", vip.getMembership());
				it.putExtra("member_start", vip.getMember_start());
				it.putExtra("member_end", vip.getMember_end());
				activity.startActivity(it);
			}

			break;
		case TaskConstant.M_GET_TOPIC_GRANT: // 创建专题权限
			// Success opens the creation screen and failure shows the server message; any other
			// status does nothing.
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				Intent it = new Intent(activity, CreatTopicActivity.class);
				activity.startActivity(it);
				break;
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(activity,result.getMsg());
				break;

			}

			break;
		}
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask,
			BaseResult result) {
		// Only the grant request reports failure to the user; a failed membership request shows
		// nothing here.
		switch(netTask.getId()){
		case TaskConstant.M_GET_TOPIC_GRANT: // 创建专题权限
			XtomToastUtil.showShortToast(activity,result.getMsg());
			break;
		}
	}

	/**
	 * 获取当前选中按钮对应的横条距离左边的距离
	 * 
	 * @return
	 */
	private float getCurrentCheckedRadioLeft() {
		// Offset is the checked tab's index times a third of window_width, e.g. 0, 360 or 720 on a
		// 1080-pixel screen; with none checked it is 0.
		if (button1.isChecked()) {
			return 0;
		} else if (button2.isChecked()) {
			return window_width / 3;
		} else if (button3.isChecked()) {
			return (window_width / 3) * 2;
		}

		return 0;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 动画
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation;


		switch(checkedId){
		case R.id.radiobutton_1:
			MobclickAgent.onEvent(activity,"topic_distance") ;//友盟统计

			// Slides the bar from the old to the new offset in 50 ms; fill-after keeps it there
			// because its layout margin stays 0.
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f,
					0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(50);
			imageview.startAnimation(animationSet);// 开始上面蓝色横条图片的动画切换
			pager.setCurrentItem(0);
			break;
		case R.id.radiobutton_2:
			MobclickAgent.onEvent(activity,"topic_all") ;//友盟统计

			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f,
					0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(50);
			imageview.startAnimation(animationSet);// 开始上面蓝色横条图片的动画切换
			pager.setCurrentItem(1);
			break;
		case R.id.radiobutton_3:
			MobclickAgent.onEvent(activity,"topic_hot") ;//友盟统计

			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f,
					0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(50);
			imageview.startAnimation(animationSet);// 开始上面蓝色横条图片的动画切换
			pager.setCurrentItem(2);
			break;

		}

		// This must come after the switch, since the animations above need the old value as their
		// start.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();// 更新当前蓝色横条距离左边的距离

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end for analytics are paired across onResume and onPause under the same
		// name.
		MobclickAgent.onPageStart("MTopicFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MTopicFragment");
	}
}
