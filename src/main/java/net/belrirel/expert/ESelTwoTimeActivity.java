/*
 * Lets the user choose a start and an end value on two wheels and returns them with the same extra
 * keys they came in under. The start wheel shows 0 to 47 and the end wheel 1 to 48, so an end
 * wheel index is always the end value minus one. Each wheel's scroll-finished listener pushes the
 * other wheel when start would no longer be below end. okfinish rereads both wheels, so the fields
 * only need to be current at that point.
 */
package net.belrirel.expert;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.model.BaseResult;
import net.belrirel.view.wheel.widget.OnWheelScrollListener;
import net.belrirel.view.wheel.widget.WheelView;
import net.belrirel.view.wheel.widget.adapters.NumericWheelAdapter;

/**
 * 选择两个时间点
 * 
 */
public class ESelTwoTimeActivity extends BaseActivity {

	private Button left;
	private Button right;
	private TextView title;
	private WheelView startwheel;
	private WheelView endwheel;

	/**
	 * Held as values, not wheel indexes: endtime is the end wheel index plus one.
	 */
	private int starttime;
	private int endtime;

	// ************************************************* Activity生命周期开始
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_seltwotime);
		super.onCreate(savedInstanceState);

		show();
	}

	/**
	 * 显示
	 */
	private void show() {
		// 时间定义
		NumericWheelAdapter startAdapter = new NumericWheelAdapter(this, 0, 47);
		// With start 0..47 and end 1..48, each start has at least one larger end value, and index
		// i of the end wheel shows i + 1.
		NumericWheelAdapter endAdapter = new NumericWheelAdapter(this, 1, 48);
		startwheel.setViewAdapter(startAdapter);
		endwheel.setViewAdapter(endAdapter);
		startwheel.setCurrentItem(starttime);
		// The end value is turned into an index by subtracting one.
		endwheel.setCurrentItem(endtime - 1);
		OnWheelScrollListener scrollListener_start = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				starttime = startwheel.getCurrentItem();
				endtime = endwheel.getCurrentItem() + 1;
				// Keeps end above start. Start 30 with end wheel at index 29 (value 30) gives 30
				// >= 30, so the end index becomes 30 and the end value 31.
				if (starttime >= endtime) {
					endwheel.setCurrentItem(starttime);
				}
			}
		};
		OnWheelScrollListener scrollListener_end = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				starttime = startwheel.getCurrentItem();
				endtime = endwheel.getCurrentItem() + 1;
				// Moves start just below end instead. End value 10 with start 12 sets the start
				// index to 9.
				if (starttime >= endtime) {
					startwheel.setCurrentItem(endtime - 1);
				}
			}
		};
		startwheel.addScrollingListener(scrollListener_start);
		endwheel.addScrollingListener(scrollListener_end);
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {

		return false;
	}

	// 完成findView
	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);

		startwheel = (WheelView) findViewById(R.id.starttime);
		endwheel = (WheelView) findViewById(R.id.endtime);
	}

	// 完成getExras
	@Override
	protected void getExras() {
		starttime = mIntent.getIntExtra("start_time", 0);
		endtime = mIntent.getIntExtra("end_time", 0);
		// Negative inputs are pulled to the first value each wheel can show: 0 for start, 1 for
		// end.
		if (starttime < 0) {
			starttime = 0;
		}
		if (endtime < 0) {
			endtime = 1;
		}
	}

	// 完成setListener
	@Override
	protected void setListener() {
		title.setText("请选择");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText(R.string.ok);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				okfinish();
			}
		});
	}

	/**
	 * 关闭
	 */
	protected void okfinish() {
		starttime = startwheel.getCurrentItem();
		// The index is converted back to a value so the caller receives values in the same form it
		// passed in.
		endtime = endwheel.getCurrentItem() + 1;
		mIntent.putExtra("start_time", starttime);
		mIntent.putExtra("end_time", endtime);
		setResult(Activity.RESULT_OK, mIntent);
		finish();
	}

	// ************************************************* 网络连接相关

	@Override
	protected void callBeforeDataBack(int TaskID) {
	}

	@Override
	protected void callAfterDataBack(int TaskID) {

	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

}
