/*
 * Shows two fragment tabs, a doctor list and a hospital list, in one container and switches
 * between them by hiding every tracked fragment except the requested one. onCreate first rebuilds
 * the tracking list from fragments the FragmentManager restored after recreation, then shows the
 * doctor tab. The two title buttons switch tabs. The search button logs an analytics event and
 * opens the search screen with the user's token and client type "2", and the back button finishes
 * the activity.
 */
package net.belrirel.mother;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.belrirel.R;
import net.belrirel.expert.ESearchMotherActivity;
import net.belrirel.model.SysCache;

import xtom.frame.XtomFragmentActivity;
import xtom.frame.net.XtomNetTask;

/**   
 * 孕妈端
 */
public class MSearchDoctorActivity extends XtomFragmentActivity implements View.OnClickListener{
	private Button btn_back;
	private ImageButton btn_search;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so any view lookups made during the base setup
		// find inflated views.
		setContentView(R.layout.e_fragment_doctor);
		super.onCreate(savedInstanceState);
		// mAdded starts empty on each creation, but the fragment manager re-attaches earlier
		// fragments under their class-name tags; collecting them here lets toogleFragment hide
		// them instead of leaving both tabs visible on top of each other.
		if (savedInstanceState != null) {
			for (Class<?> restoredClass : new Class<?>[] { MDoctorFragment.class, MHospitalFragment.class }) {
				Fragment restored = getSupportFragmentManager().findFragmentByTag(restoredClass.getName());
				if (restored != null) {
					mAdded.add(restored);
				}
			}
		}
		toogleFragment(MDoctorFragment.class,null);
	}
	private Button button_title_left, button_title_right;
	@Override
	protected void findView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_search = (ImageButton) findViewById(R.id.btn_search);
		button_title_left = (Button) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
	}

	@Override
	protected void setListener() {
		btn_search.setImageResource(R.drawable.bt_search_doctor);
		button_title_left.setOnClickListener(this);
		button_title_right.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	/**
	 * Every fragment placed in the container, whether created here or restored; toogleFragment
	 * hides each entry that is not the target.
	 */
	private List<Fragment> mAdded = new java.util.ArrayList<Fragment>();
	/**
	 * The fragment is looked up by its class name. A new instance is created and added only when
	 * none exists, so data becomes its arguments only on that first call and is ignored when an
	 * existing fragment is reused.
	 */
	public void toogleFragment(Class<? extends Fragment> c, Bundle data) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		String tag = c.getName();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			try {
				fragment = c.newInstance();
				fragment.setArguments(data);
				fragmentTransaction.add(R.id.content_fragment1, fragment, tag);
				mAdded.add(fragment);
			} catch (Exception e) {
			}
		}
		// 隐藏其他已添加的 Fragment
		List<Fragment> fragments = mAdded;
		if (fragments != null) {
			for (Fragment fm : fragments) {
				// The target is the one fragment left unhidden, so only one tab is visible after
				// the commit.
				if (!fm.equals(fragment)) {
					fragmentTransaction.hide(fm);
				}
			}
		}
		fragmentTransaction.show(fragment);
		fragmentTransaction.commit();
	}
	@Override
	protected void callBackForGetDataSuccess(XtomNetTask netTask, Object result) {
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_title_left:
			toogleFragment(MDoctorFragment.class,null);
			break;
		case R.id.button_title_right:
			toogleFragment(MHospitalFragment.class,null);
			break;
		case R.id.btn_search:
			MobclickAgent.onEvent(getApplicationContext(), "doctor_more");
			Intent it = new Intent(getApplicationContext(), ESearchMotherActivity.class);
			// Passes the token of the cached user, so a user must already be set in SysCache
			// before this button is pressed.
			it.putExtra("token", SysCache.getUser().getToken());
			it.putExtra("clienttype", "2");
			startActivity(it);
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
