/*
 * Drives the slide-out side menu of ESidebarActivity: a header with the user's avatar, nickname
 * and message badge, a topic badge, a radio group of sections and a settings button. After
 * construction, init must be called to look up the views, attach this object as their click
 * listener and load the user info. Each click records an analytics event through MobclickAgent and
 * asks the activity to switch to the matching fragment, while the radio states are kept in step by
 * hand.
 */
package net.belrirel.expert;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URL;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.expert.fragment.ECenterFragment;
import net.belrirel.expert.fragment.EDoctorFragment;
import net.belrirel.expert.fragment.EErweimaFragment;
import net.belrirel.expert.fragment.EFirstpageFragment;
import net.belrirel.expert.fragment.EMotherFragment;
import net.belrirel.expert.fragment.ESetFragment;
import net.belrirel.expert.fragment.ETopicFragment;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;

import xtom.frame.util.XtomWindowSize;

/**
 * 侧边栏类
 */
public class ESidebar implements View.OnClickListener {
	private ESidebarActivity mActivity;
	private View rootView;// 侧边栏view
	private View firstpageView;
	private ImageView avatarView;
	private TextView nameView;
	private TextView messcountView;
	private TextView topicCountView;
	private RadioGroup mRadioGroup;
	private RadioButton topicButton;
	private RadioButton motherButton;
	private RadioButton doctorButton;
	private RadioButton centerButton;
	private RadioButton erweimaButton;
	private Button setButton;

	public ESidebar(ESidebarActivity activity) {
		mActivity = activity;
		rootView = mActivity.findViewById(R.id.sidebar);

		int w = XtomWindowSize.getWidth(mActivity);
		// The division runs first in integers: a 1080-pixel window gives 1080 / 6 * 5 = 900, while
		// 1000 gives 166 * 5 = 830, slightly under five sixths.
		rootView.setMinimumWidth(w / 6 * 5);
	}

	/**
	 * 初始化侧边栏
	 */
	public void init() {
		findView();
		setListener();
		// The order matters, because setListener and initInfo use the views that findView looks
		// up.
		initInfo();
	}

	private void initInfo() {
		User user = SysCache.getUser();
		try {
			// A malformed avatar URL raises MalformedURLException, a subclass of IOException, so
			// the image load is skipped but the nickname below is still set.
			URL url = new URL(user.getAvatar());
			mActivity.imageWorker.loadImage(new BaseImageTask(avatarView, url,
					mActivity, "1"));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		nameView.setText(user.getNickname());

	}

	public void setMessCount(int count) {
		// The null check drops calls made before init has looked up the view, rather than failing.
		if (messcountView != null) {
			// Zero hides the badge, 1 to 99 show the number, and 100 or more show "99+". A
			// negative count such as -3 falls into the number branch and shows "-3".
			if (count == 0) {
				messcountView.setVisibility(View.INVISIBLE);
			} else {
				messcountView.setVisibility(View.VISIBLE);
				if (count < 100) {
					messcountView.setText(count + "");
				} else {
					messcountView.setText("99+");
				}
			}

		}
	}

	public void setTopicCount(int count) {
		// The topic badge follows the same rules as setMessCount.
		if (topicCountView != null) {
			if (count == 0) {
				topicCountView.setVisibility(View.INVISIBLE);
			} else {
				topicCountView.setVisibility(View.VISIBLE);
				if (count < 100) {
					topicCountView.setText(count + "");
				} else {
					topicCountView.setText("99+");
				}
			}

		}
	}

	private void findView() {
		firstpageView = rootView.findViewById(R.id.firstpage);
		avatarView = (ImageView) firstpageView.findViewById(R.id.avatar);
		nameView = (TextView) firstpageView.findViewById(R.id.name);
		messcountView = (TextView) firstpageView.findViewById(R.id.messcount);
		topicCountView = (TextView) rootView.findViewById(R.id.topiccount);
		mRadioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
		topicButton = (RadioButton) mRadioGroup.findViewById(R.id.topic);
		motherButton = (RadioButton) mRadioGroup.findViewById(R.id.mother);
		doctorButton = (RadioButton) mRadioGroup.findViewById(R.id.doctor);
		centerButton = (RadioButton) mRadioGroup.findViewById(R.id.center);
		erweimaButton = (RadioButton) mRadioGroup.findViewById(R.id.erweima);
		setButton = (Button) rootView.findViewById(R.id.set);
	}

	private void setListener() {
		firstpageView.setOnClickListener(this);
		topicButton.setOnClickListener(this);
		motherButton.setOnClickListener(this);
		doctorButton.setOnClickListener(this);
		centerButton.setOnClickListener(this);
		erweimaButton.setOnClickListener(this);
		setButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mother:
				// Every target except the topic unchecks topicButton explicitly, so it does not
				// stay checked alongside another section.
				topicButton.setChecked(false);
				MobclickAgent.onEvent(mActivity, "mother");
				mActivity.toogleFragment(EMotherFragment.class);
				break;
			case R.id.firstpage:
				// The header and settings clear both the group's check and topicButton, leaving no
				// section checked; the topic entry clears only the group.
				mRadioGroup.clearCheck();
				topicButton.setChecked(false);
				MobclickAgent.onEvent(mActivity, "message");
				mActivity.toogleFragment(EFirstpageFragment.class);
				break;
			case R.id.topic:
				mRadioGroup.clearCheck();

				MobclickAgent.onEvent(mActivity, "topic");
				mActivity.toogleFragment(ETopicFragment.class);
				break;
			case R.id.doctor:
				topicButton.setChecked(false);
				MobclickAgent.onEvent(mActivity, "doctor");
				mActivity.toogleFragment(EDoctorFragment.class);
				break;
			case R.id.center:
				topicButton.setChecked(false);
				MobclickAgent.onEvent(mActivity, "center");
				mActivity.toogleFragment(ECenterFragment.class);
				break;
			case R.id.erweima:
				topicButton.setChecked(false);
				MobclickAgent.onEvent(mActivity, "erweima");
				mActivity.toogleFragment(EErweimaFragment.class);
				break;
			case R.id.set:
				mRadioGroup.clearCheck();
				topicButton.setChecked(false);
				MobclickAgent.onEvent(mActivity, "set");
				mActivity.toogleFragment(ESetFragment.class);
				break;
			default:
				break;
		}
	}
}
