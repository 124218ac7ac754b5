/*
 * Lets the user write a comment or a reply of up to 150 characters and posts it to the server as a
 * SAVE_REPLY request. Extras from the launching intent decide the title, the reply prefix and
 * which id is sent as reply_id. A progress dialog is shown while the request runs. On success the
 * activity puts the server's current_page and the sent content on the launching intent, returns it
 * with RESULT_OK and finishes. The soft keyboard is raised shortly after each resume.
 */
package net.belrirel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.SendReplyInfo;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class SendReplyActivity extends BaseActivity {

	/**
	 * Upper bound on input length. The same value feeds the LengthFilter and the counter text, so
	 * the counter cannot read past 150.
	 */
	private static final int COUNT = 150;
	private EditText mEditText;
	private ImageView mImageView;
	private TextView mTextView;
	private Button left, right;
	private TextView mtitle;
	/**
	 * All of these except content are filled by getExras from the launching intent. content holds
	 * the text last sent, including any reply prefix, and is handed back to the caller.
	 */
	private String blog_id, parentid, reply_id, keytype, name, content;
	/**
	 * Set from the first object of the SAVE_REPLY result and handed back to the caller together
	 * with content.
	 */
	private String current_page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sendreply);
		super.onCreate(savedInstanceState);
	}

	private void send() {
		// Empty input only produces a toast and no request is made.
		content = mEditText.getText().toString();
		if (isNull(content)) {
			XtomToastUtil.showShortToast(mContext, "请输入内容");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getUser_2().getToken());
			params.put("blog_id", blog_id);
			// With a name extra the text gets a prefix: input "ok" becomes the reply prefix, the
			// name, a full-width colon, then "ok". The prefixed text is what the caller later gets
			// back as content.
			if (!isNull(name)) {
				content = "回复 " + name + "：" + content;
			}
			params.put("content", content);
			params.put("parentid", parentid);
			params.put("keytype", keytype);
			// For keytype "1" blog_id is also sent as reply_id. For any other value the reply_id
			// extra is sent.
			if ("1".equals(keytype)) {
				params.put("reply_id", blog_id);
			} else {
				params.put("reply_id", reply_id);
			}
			RequestInformation information = RequestInformation.SAVE_REPLY;
			getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					// The response is wrapped as an MResult whose items are each built as
					// SendReplyInfo, which callBackForServerSuccess later reads.
					return new MResult<SendReplyInfo>(jsonObject) {

						@Override
						public SendReplyInfo parse(JSONObject jsonObject) throws DataParseException {
							return new SendReplyInfo(jsonObject);
						}
					};
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen raises the keyboard again after 1000
		// ms.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mInputMethodManager.showSoftInput(mEditText, 0);
			}
		}, 1000);
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		mtitle = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		mEditText = (EditText) findViewById(R.id.edittext);
		mImageView = (ImageView) findViewById(R.id.imageview);
		mTextView = (TextView) findViewById(R.id.textview);
		// The initial counter matches COUNT, and onTextChanged keeps it current afterwards.
		mTextView.setText("0/150");
	}

	@Override
	protected void getExras() {
		blog_id = mIntent.getStringExtra("blog_id");/* 笔记/问答ID */
		parentid = mIntent.getStringExtra("parentid");/* 留言ID */
		keytype = mIntent.getStringExtra("keytype");/* 发表的类型 笔记or问答评论or回复 */
		name = mIntent.getStringExtra("name");
		reply_id = mIntent.getStringExtra("reply_id");/* 回复的谁的ID */
	}

	@Override
	protected void setListener() {
		// The title depends on keytype: "1" gives the comment title, and any other value,
		// including null, gives the reply title.
		if ("1".equals(keytype)) {
			mtitle.setText("评论");
		} else {
			mtitle.setText("回复评论");
		}
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText("发送");
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});

		// The filter cuts input beyond COUNT characters, so the watcher below reports a length of
		// at most 150.
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(COUNT) });
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The image is shown only while the field is empty. For example, deleting the last
				// character makes it visible again.
				if (s.toString().length() > 0) {
					mImageView.setVisibility(View.GONE);
				} else {
					mImageView.setVisibility(View.VISIBLE);
				}
				mTextView.setText(s.toString().length() + "/" + COUNT);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both handled request codes return the stored current_page and content to this screen's
		// caller and close it. Other request codes are ignored, a non-OK result is ignored
		// entirely, and super only runs for RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case R.id.m_button_3:
				mIntent.putExtra("current_page", current_page);
				mIntent.putExtra("content", content);
				setResult(RESULT_OK, mIntent);
				finish();
				break;
			case 1:
				mIntent.putExtra("current_page", current_page);
				mIntent.putExtra("content", content);
				setResult(RESULT_OK, mIntent);
				finish();
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.SAVE_REPLY:
			// Takes the first object of the result list, so the response is expected to hold at
			// least one item. The launching intent is reused as the result data.
			MResult<SendReplyInfo> mResult = (MResult<SendReplyInfo>) result;
			current_page = mResult.getObjects().get(0).getCurrent_page();
			mIntent.putExtra("current_page", current_page);
			mIntent.putExtra("content", content);
			setResult(RESULT_OK, mIntent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.SAVE_REPLY:
			// The progress dialog opened here is closed in callAfterDataBack for the same task id.
			XtomProcessDialog.show(mContext, null);
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.SAVE_REPLY:
			XtomProcessDialog.cancel();
			break;

		default:
			break;
		}
	}
}
