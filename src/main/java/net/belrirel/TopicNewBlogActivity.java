package net.belrirel;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.adapter.TopicNewBlogAdapter;
import net.belrirel.db.TopicNewBlogDBClient;
import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.TopicNewBlogInfo;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.RefreshLoadmoreLayout;

import xtom.frame.net.XtomNetTask;

public class TopicNewBlogActivity extends BaseActivity {

	private Button left;
	private TextView title;
	private Button right;
	private ListView mListView;
	private TopicNewBlogAdapter adapter;
	private ArrayList<TopicNewBlogInfo> newBlogs;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private TopicNewBlogDBClient mClient;
	private TopicNewBlogInfo selinfo;
	private ProgressBar progressBar;
	private RefreshLoadmoreLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_topicnewblog);
		super.onCreate(savedInstanceState);
		mClient = TopicNewBlogDBClient.get(this);
		getTopNewDatas();
		mFilter = new IntentFilter("net.belrirel.new.TopicNewBlog");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
	}

	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("net.belrirel.new.TopicNewBlog".equals(action)) {
			getTopNewDatas();
		}
	}

	private void getTopNewDatas() {
		new LoadDBTask().execute();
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
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText("清空");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (newBlogs != null && newBlogs.size() > 0) {
					cleandb();
					newBlogs.clear();
					adapter.notifyDataSetChanged();
				}
			}
		});
		title.setText("专题新帖");
		layout.setRefreshable(false);
		layout.setLoadmoreable(false);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mReceiver, mFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	private View.OnLongClickListener getLongListener() {
		return new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				selinfo = (TopicNewBlogInfo) v.getTag();
				showdialog();
				return true;
			}
		};
	}

	private void cleandb() {
		mClient.clear(SysCache.getUser().getId());
	}

	private void deloneitem() {
		mClient.delete(selinfo, SysCache.getUser().getId());
		newBlogs.remove(selinfo);
		adapter.notifyDataSetChanged();
	}

	private void showdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("删除此消息?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deloneitem();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int TaskID) {

	}

	private class LoadDBTask extends AsyncTask<Void, Void, Void> {
		boolean loading = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!loading) {
				loading = true;
				newBlogs = mClient.select(SysCache.getUser().getId());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			loading = false;
			XtomProcessDialog.cancel();
			if (adapter == null) {
				adapter = new TopicNewBlogAdapter(mContext, newBlogs,
						getLongListener());
				mListView.setAdapter(adapter);
			} else {
				adapter.setNewblogs(newBlogs);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result)
	{
		
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result)
	{
		
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result)
	{
		
	}
}
