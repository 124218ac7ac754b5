/*
 * Lists mother consultation entries from the local database and lets the user delete one.
 * chatFresh reloads the entries into a list that the adapter shares and redraws it; it runs on
 * every resume, after each delete, and whenever ChatFresh notifies this listener. The listener is
 * registered in onResume and removed in onStop and in onDestroy, so notifications arrive only
 * between those points. alert shows a delete dialog for one entry, and choosing its first item
 * calls delete.
 */
package net.belrirel.expert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.chat.ChatFresh;
import net.belrirel.db.FirPagDBClient;
import net.belrirel.expert.adapter.EMotherConsultAdapter;
import net.belrirel.model.BaseResult;
import net.belrirel.model.entity.FirPagCount;

/**
 * 专家妈妈咨询
 * 
 */
public class EMotherConsultActivity extends BaseActivity implements
		ChatFresh.ChatFreshListener {

	private Button left;
	private Button right;
	private TextView title;
	private ListView mListView;

	private FirPagDBClient mClient;

	/**
	 * The entry the dialog last opened for; the dialog's click listener reads this field rather
	 * than a captured argument, so the reused builder acts on the newest entry.
	 */
	private FirPagCount deleteCount;
	/**
	 * This same list object is handed to the adapter, so it is cleared and refilled in place and
	 * never replaced.
	 */
	private ArrayList<FirPagCount> firPagCounts = new ArrayList<FirPagCount>();

	/**
	 * Built once on the first alert and reused; later calls only change the title.
	 */
	private AlertDialog.Builder ab;

	private EMotherConsultAdapter mAdapter;

	// ************************************************* Activity生命周期开始
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_motherconsult);
		super.onCreate(savedInstanceState);

		mClient = FirPagDBClient.get(this);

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

	@Override
	public void onResume() {
		// The list is refreshed before registering, so the screen is current even if no
		// notification comes.
		chatFresh();
		ChatFresh.addChatFreshListener(this);
		super.onResume();
	}

	@Override
	public void onStop() {
		ChatFresh.removeChatFreshListener(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		ChatFresh.removeChatFreshListener(this);
		super.onDestroy();
	}

	// 完成findView
	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mListView = (ListView) findViewById(R.id.listview);
	}

	// 完成getExras
	@Override
	protected void getExras() {
	}

	// 完成setListener
	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("妈咪咨询");
		right.setVisibility(View.INVISIBLE);
	}

	public void alert(FirPagCount firPagCount) {

		deleteCount = firPagCount;

		if (ab == null) {
			ab = new AlertDialog.Builder(mContext);
			ab.setTitle(firPagCount.getClientnickname());
			ab.setItems(R.array.m_delete,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 of the dialog's item array deletes; any other item just
							// closes the dialog.
							switch (which) {
							case 0:
								delete(deleteCount);
								break;
							default:
								break;
							}
						}
					});
			ab.show();
		} else {
			ab.setTitle(firPagCount.getClientnickname());
			ab.show();
		}
	}

	/**
	 * 删除
	 * 
	 * @param firPagCount
	 */
	private void delete(FirPagCount firPagCount) {
		// The list is reloaded right after the delete so the removed entry disappears.
		mClient.delete(firPagCount);
		chatFresh();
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

	@Override
	public void chatFresh() {
		// If selectForConsult returns null, the list stays empty rather than keeping stale rows.
		firPagCounts.clear();
		ArrayList<FirPagCount> firPagCounts_new = mClient.selectForConsult();
		if (firPagCounts_new != null) {
			firPagCounts.addAll(firPagCounts_new);
		}
		// The first call creates the adapter over firPagCounts; later calls only notify, which
		// works because the list object is mutated in place.
		if (mAdapter == null) {
			mAdapter = new EMotherConsultAdapter(mContext, mListView,
					firPagCounts, getUser_2());
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

}
