/*
 * Displays a doctor's profile and certificate images, and sets the title bar from the current
 * user's doctor flag. onCreate sets the layout, hides the content and requests the profile through
 * getInfo. The GET_INFOR reply reaches callBackForServerSuccess, which passes the first parsed
 * EExpertInfo to managedata and then reveals the content. Failure and no-network replies for that
 * task show the matching error views instead. setListener chooses between a certified layout with
 * a back button and an awaiting-review layout with a re-login button.
 */
package net.belrirel.expert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.BaseImageTask;
import net.belrirel.LoginReplaceActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.entity.EExpertInfo;
import net.belrirel.expert.entity.EPicShow;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.adapter.MBaoDaoImageAdapter;
import net.belrirel.mother.view.MGallery;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

public class EShowDiplomaActivity extends BaseActivity {

	/**
	 * Profile owner's id, read from the launching intent's "client_id" extra and sent as keyid in
	 * getInfo.
	 */
	private String client_id;
	private String token;
	private Button left, right;// 头部按钮
	private TextView title;
	private ImageView avatar;// 用户头像
	private TextView nickname, hospital, deptandlevel;
	private ImageView renzheng, renzheng_24h;
	/**
	 * Certificates shown in the gallery, rebuilt on each managedata call, so earlier entries are
	 * discarded.
	 */
	private ArrayList<EPicShow> mImages;
	private MGallery gallery;
	private MBaoDaoImageAdapter adapter;
	private TextView text_infor1;
	private TextView text_infor2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that its views are in place before the base
		// class's creation steps run.
		setContentView(R.layout.e_activity_diploma);
		super.onCreate(savedInstanceState);
		// Content stays hidden until callBackForServerSuccess has filled it, so a half-empty
		// profile is not shown.
		hideContentView();

		getInfo();

	}

	private void getInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// keytype "1" with keyid asks for the profile of client_id as a GET_INFOR task; the reply
		// is parsed into an MResult of EExpertInfo objects.
		params.put("keytype", "1");
		params.put("keyid", client_id);
		RequestInformation information = RequestInformation.GET_INFOR;
		XtomNetTask netTask = new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<EExpertInfo>(jsonObject) {
					@Override
					public EExpertInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new EExpertInfo(jsonObject);
					}
				};
			}
		};
		getDataFromServer(netTask);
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
		avatar = (ImageView) findViewById(R.id.avatar);
		nickname = (TextView) findViewById(R.id.name);
		renzheng = (ImageView) findViewById(R.id.renzheng);
		renzheng_24h = (ImageView) findViewById(R.id.renzheng_24h);
		hospital = (TextView) findViewById(R.id.hospital);
		deptandlevel = (TextView) findViewById(R.id.deptandlevel);
		gallery = (MGallery) findViewById(R.id.gallery);
		text_infor1 = (TextView) findViewById(R.id.button);
		text_infor2=(TextView) findViewById(R.id.e_textview);
	}

	@Override
	protected void getExras() {
		client_id = mIntent.getStringExtra("client_id");
	}

	@Override
	protected void setListener() {
		// Doctor flag "1" gives the certified view: back button only, info texts hidden and the
		// certificate title. A flag other than "1" or "2" leaves buttons, title and texts as the
		// layout defines them.
		if ("1".equals(SysCache.getUser().getDoctorflag())) {
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.INVISIBLE);
			text_infor1.setVisibility(View.INVISIBLE);
			text_infor2.setVisibility(View.INVISIBLE);
			title.setText(R.string.e_set_diploma);
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
		} else if ("2".equals(SysCache.getUser().getDoctorflag())) {
			// Flag "2" hides the back button, titles the screen as awaiting review and offers a
			// re-login button that opens LoginReplaceActivity without finishing this screen.
			left.setVisibility(View.INVISIBLE);
			title.setText("等待审核");
			right.setVisibility(View.VISIBLE);
			right.setText("重新登录");
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(EShowDiplomaActivity.this.mContext,
							LoginReplaceActivity.class);
					startActivity(it);
				}
			});
			text_infor1.setVisibility(View.VISIBLE);
			text_infor2.setVisibility(View.VISIBLE);
		}
	}

	private void managedata(EExpertInfo info) {

		URL url;
		// An avatar address that cannot be parsed as a URL falls back to the launcher icon as
		// background instead of loading an image.
		try {
			url = new URL(info.getAvatar());
			imageWorker.loadImage(new BaseImageTask(avatar, url,
					EShowDiplomaActivity.this.mContext));
		} catch (MalformedURLException e) {
			avatar.setBackgroundResource(R.drawable.ic_launcher);
		}

		nickname.setText(info.getNickname());
		// Badges appear only when the flag is exactly "1"; any other value, null included, removes
		// them with GONE.
		if ("1".equals(info.getDoctorflag())) {
			renzheng.setVisibility(View.VISIBLE);
		} else {
			renzheng.setVisibility(View.GONE);
		}
		if ("1".equals(info.getGroupflag())) {
			renzheng_24h.setVisibility(View.VISIBLE);
		} else {
			renzheng_24h.setVisibility(View.GONE);
		}
		hospital.setText(info.getDoctorhospital());
		deptandlevel
				.setText(info.getDoctordept() + " " + info.getDoctorlevel());

		ArrayList<EPicShow> images = info.getDiplomas();
		// Only keytype "2" entries are kept, and one with orderby "1" is moved to the front. For
		// [A(keytype 2, orderby 3), B(keytype 1), C(keytype 2, orderby 1)] the list becomes [C,
		// A]; with several orderby "1" entries the last one seen ends up first. A null list gives
		// an empty gallery.
		mImages = new ArrayList<EPicShow>();
		if (images != null) {
			for (int i = 0; i < images.size(); i++) {
				if ("2".equals(images.get(i).getKeytype())) {
					// 排序为1的证书放在首位
					if ("1".equals(images.get(i).getOrderby())) {
						mImages.add(0, images.get(i));
					} else
						mImages.add(images.get(i));
				}
			}
		}
		// A new adapter is bound on every call, so a repeated reply replaces the gallery contents
		// rather than appending to them.
		adapter = new MBaoDaoImageAdapter(mContext, mImages, gallery, false);
		gallery.setAdapter(adapter);
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int TaskID) {

	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			@SuppressWarnings("unchecked")
			MResult<EExpertInfo> baseResult = (MResult<EExpertInfo>) result;
			// Only the first object of the reply is used; the reply is expected to hold at least
			// one profile.
			managedata(baseResult.getObjects().get(0));
			showContentView();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			showGetDataFailedView();
			break;

		default:
			break;
		}
	}

	@Override
	protected void noNetWork(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			showNoNetWorkView();
			break;

		default:
			break;
		}
		// The base handling runs for every task id, after the no-network view has been shown for
		// GET_INFOR.
		super.noNetWork(taskID);
	}

}
