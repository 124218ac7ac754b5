/*
 * Shows the "title" string from its arguments centred in a plain TextView. It must be created with
 * an arguments Bundle, because getArguments() returns null otherwise and onCreateView would then
 * throw.
 */
package net.belrirel.mother;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 首页ViewPager的分页，显示参数"title"
 */
public class TableFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.CENTER);
		tv.setText(getArguments().getString("title"));
		return tv;
	}
}
