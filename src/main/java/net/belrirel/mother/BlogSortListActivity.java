/*
 * Shows a paged list of blog posts for a topic or for the current user, selected by the title,
 * topic_id and flag intent extras, with pull-to-refresh and load-more. getBlogs builds the request
 * parameters from flag and posts a GET_BLOG_LIST task, tagging it with the description "刷新" for a
 * refresh or "加载" for a load-more. The success callback reads that tag to decide whether to
 * replace or append to blogs, and whether more pages may follow. Server failures, data-fetch
 * failures and the no-network case all go through the three-argument failure callback, which rolls
 * back the page counter after a failed load-more.
 */
package net.belrirel.mother;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.Blog;
import net.belrirel.mother.adapter.BlogSortListAdapter;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 帖子分类列表
 * 
 * 
 */
public class BlogSortListActivity extends BaseActivity {

	private Button btn_left, btn_right;
	private TextView tv_title;
	private String title,topic_id,flag;
	private RefreshLoadmoreLayout layout;
	private XtomListView lv;
	private BlogSortListAdapter adapter;
	private ProgressBar progressBar;
	private ArrayList<Blog> blogs = new ArrayList<Blog>();
	// The page counter. A refresh resets it to 0, and each load-more requests the next page,
	// e.g. 1, 2, 3 after a refresh. A failed load-more steps it back, so that page is asked again.
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bloglist);
		super.onCreate(savedInstanceState);
		// The first load requests page "0" with the refresh tag, so its result replaces the list
		// just as a pull-to-refresh would.
		getBlogs("0","刷新");
	}

	@Override
	protected void findView() {
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		lv = (XtomListView) findViewById(R.id.listview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);	
		btn_left = (Button) findViewById(R.id.button_title_left);
		btn_right = (Button) findViewById(R.id.button_title_right);
		tv_title = (TextView) findViewById(R.id.text_title);
	}

	@Override
	protected void getExras() {
		title = mIntent.getStringExtra("title");
		topic_id = mIntent.getStringExtra("topic_id");
		flag = mIntent.getStringExtra("flag");
	}

	@Override
	protected void setListener() {
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
		     count = 0;
		     getBlogs("0", "刷新");
			}
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// The counter is incremented before the request is sent; the failure callback
				// decrements it again if the request fails.
				++count;
				getBlogs(count+"", "加载");
			}
		});
		btn_left.setText("返回");
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		 
		tv_title.setText(title);
		btn_right.setVisibility(View.GONE);
	}

	/**
	 * 分页获取帖子列表
	 * 
	 * @param current_page
	 * @param description
	 */
	private void getBlogs(String current_page,String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		// getUser_2() must return a user here; with null, getToken() throws a
		// NullPointerException.
		params.put("token", this.getUser_2().getToken());
		// 根据flag决定查询类型和查询对象
		if ("0".equals(flag)) {
			params.put("keytype", "6");
			params.put("keyid", topic_id);
		} else if ("1".equals(flag)) {
			params.put("keytype", "7");
			params.put("keyid", topic_id);
		} else if ("2".equals(flag)) {
            params.put("keytype", "1");
            params.put("keyid", getUser_2().getId());
        } else if ("3".equals(flag)) {
            params.put("keytype", "8");
            params.put("keyid", getUser_2().getId());
        } else if ("4".equals(flag)) {
            params.put("keytype", "2");
            params.put("keyid", getUser_2().getId());
        }
		params.put("current_page", current_page);
		// Sort order is fixed at "3" for every query.
		params.put("ordertype", "3");
		int TaskID = RequestInformation.GET_BLOG_LIST.getTaskID();
		String urlPath = RequestInformation.GET_BLOG_LIST.getUrlPath();
		// The description given here is read back later through netTask.getDescription(), which is
		// how the callbacks tell a refresh from a load-more.
		getDataFromServer(new XtomNetTask(TaskID, urlPath, params,description) {
			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				// The response is parsed into an MResult whose element parse turns each item's
				// JSON into a Blog.
				return new MResult<Blog>(obj) {
					@Override
					public Blog parse(JSONObject json)
							throws DataParseException {
						return new Blog(json);
					}
				};
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult baseResult) {
		// 根据TaskID判断不同的业务
		switch (taskID) {
		case TaskConstant.GET_BLOG_LIST:
			MResult<Blog> base = (MResult<Blog>) baseResult;
			ArrayList<Blog> blog = base.getObjects();
			// A refresh replaces the list and enables load-more only when the page is full. For
			// example, with a page size of 20, a 20-item result enables it and a 19-item result
			// disables it.
			if ("刷新".equals(netTask.getDescription())) {
				layout.refreshSuccess();
				blogs.clear();
				blogs.addAll(blog);
	          if (blog.size() >= SysCache.getSysInfo().getSys_pagesize()) {
	              layout.setLoadmoreable(true);
	          } else {
	              layout.setLoadmoreable(false);
	          }
			}
			if ("加载".equals(netTask.getDescription())) {
				layout.loadmoreSuccess();
                // A load-more appends any non-empty page, even a short one, so another load-more
                // stays possible until an empty page comes back and switches it off.
                if (blog.size()>0) {
                    blogs.addAll(blog);
                }else {
                    layout.setLoadmoreable(false);
                }
			}
			// The adapter is created once over the blogs list; later results only call
			// notifyDataSetChanged so the list redraws.
			if (adapter == null) {
				adapter = new BlogSortListAdapter(mContext, blogs);
				if ("0".equals(flag)){
					adapter.setEmptyString("暂无帖子");
				}else{
					adapter.setEmptyString("暂无帖子");
				}
				lv.setAdapter(adapter);
			} else {
				if ("0".equals(flag)){
					adapter.setEmptyString("暂无帖子");
				}else{
					adapter.setEmptyString("暂无帖子");
				}
				adapter.notifyDataSetChanged();
			}  
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult baseResult) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask netTask, BaseResult result) {
		if (taskID == TaskConstant.GET_BLOG_LIST) {
			// After a failed load-more, count is stepped back so the next load-more requests the
			// same page again; any other task description ends the refresh as failed.
			if ("加载".equals(netTask.getDescription())) {
				count--;
				layout.loadmoreFailed();
			} else
				layout.refreshFailed();
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		super.callBackForGetDataFailed(type, netTask);
		// Fetch failures reuse the server-failure path with a null result, so refresh and
		// load-more state are rolled back in the same way.
		callBackForServerFailed(netTask.getId(), netTask, null);
	}

	@Override
	protected void noNetWork(XtomNetTask task) {
		super.noNetWork(task);
		// The no-network case is routed to the same failure handling, so a pending load-more does
		// not leave count one page ahead.
		callBackForServerFailed(task.getId(), task, null);
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		// 根据TaskID判断不同的业务
		switch (TaskID) {
		case TaskConstant.GET_BLOG_LIST:
			// Once a GET_BLOG_LIST response returns, the progress bar is hidden and the list
			// layout is shown.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		}
	}
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult baseResult) {

	}

}
