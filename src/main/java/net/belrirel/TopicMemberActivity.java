package net.belrirel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.adapter.TopicMemberAdapter;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.MMotherHomePageActivity;
import net.belrirel.util.XtomProcessDialog;
import net.belrirel.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class TopicMemberActivity extends BaseActivity
{
	private Button left;
	private Button right;
	private TextView title;
	private XtomListView mListView;
	private TopicMemberAdapter mAdapter;
	private String keytype;
	private String keyid;
	private int current_page = 0;
	private ArrayList<User> members = new ArrayList<User>();
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private String client_id;
	private boolean isLogedUser;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_topicmember);
		super.onCreate(savedInstanceState);
		getMember("刷新");
	}

	private void getMember(String resubmit_description)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		params.put("current_page", String.valueOf(current_page));
		RequestInformation requestInformation = RequestInformation.GET_CLIENT_LIST;
		XtomNetTask task = new XtomNetTask(requestInformation.getTaskID(),
				requestInformation.getUrlPath(), params, resubmit_description)
		{
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException
			{
				return new MResult<User>(jsonObject)
				{
					@Override
					public User parse(JSONObject jsonObject) throws DataParseException
					{
						return new User(jsonObject);
					}
				};
			}
		};
		getDataFromServer(task);
	}

	@Override
	protected boolean onKeyBack()
	{
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu()
	{
		return false;
	}

	@Override
	protected void findView()
	{
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras()
	{
		keytype = mIntent.getStringExtra("keytype");
		keyid = mIntent.getStringExtra("keyid");
		client_id = mIntent.getStringExtra("client_id");
		isLogedUser = client_id.equals(getUser_2().getId());
	}

	@Override
	protected void setListener()
	{
		if ("5".equals(keytype))
			title.setText("妈咪成员");
		if ("6".equals(keytype))
			title.setText("医生成员");
		left.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// 是否显示删除按钮，只有发起人才有权限
		if(isLogedUser){
			if("1".equals(getUser_2().getId())&&"医生成员".equals(title.getText().toString()))
			{
				right.setVisibility(View.INVISIBLE);
			}else if("2".equals(getUser_2().getId())&&"妈咪成员".equals(title.getText().toString()))
			{
				right.setVisibility(View.INVISIBLE);
			}
		}else{
			right.setVisibility(View.GONE);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				User mUser = (User) v.getTag();
				Intent it ;
				if("1".equals(mUser.getClienttype()))
				{
					it = new Intent(mContext,MMotherHomePageActivity.class);
				}else{
					it = new Intent(mContext,MDoctorHomePageActivity.class);
				}
				it.putExtra("client_id", mUser.getId());
				it.putExtra("keytype", "1");
				mContext.startActivity(it);
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener()
		{
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v)
			{
				current_page = 0;
				getMember("刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v)
			{
				current_page++;
				getMember("加载");
			}
		});
	}

	@Override
	protected void callBeforeDataBack(int taskID)
	{
		switch (taskID)
		{
		case TaskConstant.QUIT_TOPIC:
			XtomProcessDialog.show(mContext, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int taskID)
	{
		switch (taskID)
		{
		case TaskConstant.QUIT_TOPIC:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.GET_CLIENT_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result)
	{
		log_i("-------------callBackForServerSuccess------------");
		switch (taskID)
		{
		case TaskConstant.QUIT_TOPIC:
			members.remove(mAdapter.user);
			mAdapter.notifyDataSetChanged();
			break;
		case TaskConstant.GET_CLIENT_LIST:
			MResult<User> mResult = (MResult<User>) result;
			ArrayList<User> infors = mResult.getObjects();
			if ("刷新".equals(netTask.getDescription()))
			{
				layout.refreshSuccess();
				members.clear();
				members.addAll(infors);
				if (members.size() >= SysCache.getSysInfo().getSys_pagesize())
				{
					layout.setLoadmoreable(true);
				} else
				{
					layout.setLoadmoreable(false);
				}
			}
			if ("加载".equals(netTask.getDescription()))
			{
				layout.loadmoreSuccess();
				if (infors.size() > 0)
				{
					members.addAll(infors);
					mAdapter.notifyDataSetChanged();
				} else
				{
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后拉");
				}
			}
			if (mAdapter == null)
			{
				mAdapter = new TopicMemberAdapter(mContext, members, mListView,isLogedUser,keyid,client_id);
				if("医生成员".equals(title.getText().toString()))
					mAdapter.setEmptyString("抱歉 目前\n没有医生成员");
				if("妈咪成员".equals(title.getText().toString()))
					mAdapter.setEmptyString("抱歉 目前\n没有妈咪成员");
				mListView.setAdapter(mAdapter);
			} else
			{
				if("医生成员".equals(title.getText().toString()))
					mAdapter.setEmptyString("抱歉 目前\n没有医生成员");
				if("妈咪成员".equals(title.getText().toString()))
					mAdapter.setEmptyString("抱歉 目前\n没有妈咪成员");
				mAdapter.notifyDataSetChanged();
			}
			
			if(members ==null){
				right.setVisibility(View.INVISIBLE);
			}else{
				// 是否显示删除按钮，只有发起人才有权限
				if(isLogedUser){
					if("1".equals(getUser_2().getId())&&"医生成员".equals(title.getText().toString()))
					{
						right.setVisibility(View.INVISIBLE);
					}
					if("2".equals(getUser_2().getId())&&"妈咪成员".equals(title.getText().toString()))
					{
						right.setVisibility(View.INVISIBLE);
					}
					right.setText(R.string.edit);
					right.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (editing)
							{
								right.setText(R.string.remove);
								mAdapter.hideRemoveButton();
							} else
							{
								right.setText(R.string.ok);
								mAdapter.showRemoveButton();
							}
							editing = !editing;
						}

						private boolean editing = false;
					});
					
				}else{
					right.setVisibility(View.GONE);
				}
				
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result)
	{
		
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result)
	{

	}

	private void failed()
	{
		if (mAdapter == null)
		{
			mAdapter = new TopicMemberAdapter(mContext, members, mListView,isLogedUser,keyid,client_id);
			mAdapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask)
	{
		switch (netTask.getId())
		{
		case TaskConstant.GET_CLIENT_LIST:
			if ("加载".equals(netTask.getDescription()))
			{
				current_page--;
				layout.loadmoreFailed();
			} else
				layout.refreshFailed();
			failed();
			break;
		default:
			break;
		}

	}

	@Override
	protected void noNetWork(XtomNetTask task)
	{
		switch (task.getId())
		{
		case TaskConstant.GET_CLIENT_LIST:
			if ("加载".equals(task.getDescription()))
			{
				current_page--;
				layout.loadmoreFailed();
			} else
				layout.refreshFailed();
			failed();
			break;
		default:
			break;
		}

	}
}
