/*
 * Lets the user check an M code with the server and then claim it. The check button posts the
 * token and the entered code. The first record of the parsed reply sets mcode_id and decides
 * whether the result area shows the failure text or the success panel with its claim button. The
 * claim button posts the token and that stored mcode_id, and a successful reply closes the screen.
 * Both requests use one progress dialog, shown before a task runs and cancelled after it returns,
 * chosen by task ID.
 */
package net.belrirel.mother;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.mother.model.entity.MCodeInfor;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * M码的验证与领取
 */
public class MMcodeActivity extends BaseActivity {
	private TextView title;
	private EditText editText;
	private Button left,right;
	private Button btn_check;
	private FrameLayout frameLayout;//显示查询结果区域
	private TextView text_failed;//查询结果
	private LinearLayout layout_success;//成功创建领取布局
	private TextView text_success;//描述
	private Button btn_lingqu;//领取
	/**
	 * Id of the most recently checked code, set only by a successful check reply. It is null
	 * before any check. The claim request sends this id, not the current text, so editing the
	 * field after a check still claims the earlier code.
	 */
	private String mcode_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_mcode);
		super.onCreate(savedInstanceState);
		Tag = MMcodeActivity.class.getSimpleName();
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		
		editText = (EditText) findViewById(R.id.edittext);
		btn_check=(Button) findViewById(R.id.button);
		frameLayout=(FrameLayout) findViewById(R.id.framelayout);
		
		text_failed=(TextView) findViewById(R.id.e_textview1);
		
		layout_success=(LinearLayout) findViewById(R.id.layout);
		text_success=(TextView) findViewById(R.id.e_textview2);
		btn_lingqu=(Button) findViewById(R.id.e_button0);
	}

	@Override
	protected void setListener() {
		title.setText("M 码");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		editText.setHint("请输入M码");
		// The result area stays hidden until the first check reply arrives.
		frameLayout.setVisibility(View.INVISIBLE);
		btn_check.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				//去请求网络
				if(isNull(editText.getText().toString())){
					XtomToastUtil.showShortToast(mContext, "请输入M码");
				}else{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", SysCache.getUser().getToken());
					params.put("mcode", editText.getText().toString());
					RequestInformation M_CHECK_MCODE=RequestInformation.M_CHECK_MCODE;
					getDataFromServer(new XtomNetTask(M_CHECK_MCODE.getTaskID(),
							M_CHECK_MCODE.getUrlPath(), params) {
						@Override
						public Object parse(JSONObject json)
								throws DataParseException {
							// Wraps the reply so that each record is built as an MCodeInfor, which
							// the success callback reads back through getObjects.
							return new MResult<MCodeInfor>(json){
								@Override
								public MCodeInfor parse(JSONObject json)
										throws DataParseException {
									return new MCodeInfor(json);
								}
							};
						}
					});
				}
			}
		});
		btn_lingqu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", SysCache.getUser().getToken());
				params.put("mcode_id", mcode_id);
				RequestInformation M_SPEND_MCODE=RequestInformation.M_SPEND_MCODE;
				getDataFromServer(new XtomNetTask(M_SPEND_MCODE.getTaskID(),
						M_SPEND_MCODE.getUrlPath(), params) {
					@Override
					public Object parse(JSONObject json)
							throws DataParseException {
						return new BaseResult(json);
					}
				});				
			}
		});
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		// The progress text depends on the task, and callAfterDataBack cancels the dialog for the
		// same two task IDs.
		switch (TaskID) {
		case TaskConstant.M_CHECK_MCODE:
			XtomProcessDialog.show(mContext, "正在验证...");
			break;
			
		case TaskConstant.M_SPEND_MCODE:
			XtomProcessDialog.show(mContext, "正在领取");
			break;
		default:
			break;
		}		
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.M_CHECK_MCODE:
			XtomProcessDialog.cancel();
			break;
			
		case TaskConstant.M_SPEND_MCODE:
			XtomProcessDialog.cancel();
			break;
		default:
			break;
		}		
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.M_CHECK_MCODE:
			MResult<MCodeInfor> base=(MResult<MCodeInfor>) result;
			// Only the first record is used, so the check reply must carry at least one.
			MCodeInfor codeInfor=base.getObjects().get(0);
			mcode_id=codeInfor.getMcode_id();
			// A codestatus of "0" shows the intro as failure text and hides the success panel. Any
			// other value, null included, hides the failure text and shows the success panel and
			// claim button with the same intro.
			if("0".equals(codeInfor.getCodestatus())){
				
				frameLayout.setVisibility(LinearLayout.VISIBLE);
				text_failed.setVisibility(LinearLayout.VISIBLE);
				layout_success.setVisibility(LinearLayout.GONE);
				
				text_failed.setText(codeInfor.getIntro());
				
			}else{
				frameLayout.setVisibility(LinearLayout.VISIBLE);
				text_failed.setVisibility(LinearLayout.GONE);
				layout_success.setVisibility(LinearLayout.VISIBLE);
				text_success.setText(codeInfor.getIntro());
			}
			break;		
		case TaskConstant.M_SPEND_MCODE:
			// The claim outcome comes from the reply status. On failure the server message is
			// shown and the screen stays open. On success a toast shows and the screen closes. Any
			// other status does nothing.
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showShortToast(mContext, "领取成功!");
				finish();
				break;
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}
}
