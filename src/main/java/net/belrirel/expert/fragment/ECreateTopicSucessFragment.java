/*
 * Reuses the topic creation layout to show a success state: the create button is hidden, and the
 * image and both texts are replaced. No network request is made, so every server callback is
 * empty. Pulling down queues a call to the host MainActivity's setMessCount on the layout and ends
 * the refresh at once.
 */
package net.belrirel.expert.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.belrirel.R;
import net.belrirel.expert.MainActivity;
import net.belrirel.model.BaseResult;
import net.belrirel.view.RefreshLoadmoreLayout;

import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 专家成功创建专题的界面
 */
public class ECreateTopicSucessFragment extends EBaseFragment{
	private TextView tv1;
	private TextView tv2;
	private TextView tv_title;
	private Button btn_create_topic;
	private ImageView iv_create_topic;
	private MainActivity activity;
	RefreshLoadmoreLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The host must be MainActivity; any other activity makes this cast throw
		// ClassCastException.
		activity = (MainActivity) getActivity();
		setContentView(R.layout.e_fragment_createtopic);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void findView() {
		layout = (RefreshLoadmoreLayout) rootView.findViewById(R.id.refreshLoadmoreLayout);
		btn_create_topic = (Button) rootView
				.findViewById(R.id.btn_create_topic);
		iv_create_topic = (ImageView) rootView
				.findViewById(R.id.iv_create_topic);
		tv1 = (TextView) rootView.findViewById(R.id.tv1);
		tv2 = (TextView) rootView.findViewById(R.id.tv2);
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);

	}

	@Override
	protected void setListener() {
		// INVISIBLE keeps the button's space in the layout, so the other views stay where the
		// creation screen places them.
		btn_create_topic.setVisibility(View.INVISIBLE);
		iv_create_topic.setImageResource(R.drawable.iv_create_topic_yes);
		tv1.setText("你的专题已经创建成功，进入审核");
		tv1.setTextSize(20);
		tv2.setText("请关注通知消息");
		tv2.setTextSize(20);
		tv_title.setText("专题");
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				refresh();
				// refreshSuccess runs right away, before the posted setMessCount call has
				// executed.
				layout.refreshSuccess();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				
			}
		});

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
	
	public void refresh(){
		// post queues the call to run later on the UI thread, instead of calling setMessCount
		// directly.
		layout.post(new Runnable() {
			public void run() {
				activity.setMessCount(); //调用数字方法
			}
		});
	}

}
