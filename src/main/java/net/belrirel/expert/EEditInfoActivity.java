/*
 * Edits one text value chosen by the requestCode extra and hands it back to the caller in the
 * "backdata" extra. For R.id.e_layout1 the field takes phone input and the text is returned at
 * once. For R.id.e_layout2 the text is first saved as the doctor's remark through an E_SAVE_REMARK
 * task and returned only when the server reports success. Any other code returns the text at once
 * from a plain text field.
 */
package net.belrirel.expert;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 编辑单项信息
 */
public class EEditInfoActivity extends BaseActivity {

	/*控件*/
	private Button left;
	private Button right;
	private TextView title;
	private EditText mEditText;

	/*数据*/
	private String contentname,inputText,value;
	/**
	 * Defaults to 0 when the caller passes no requestCode, which lands in the plain default
	 * branch.
	 */
	private int requestCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_setinfoinput);
		super.onCreate(savedInstanceState);
	}
	
    @Override
	protected boolean onKeyBack(){
		finish();
		return true;
    }
    
	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	
	@Override
	protected void findView() {
		left=(Button)findViewById(R.id.button_title_left);
		right=(Button)findViewById(R.id.button_title_right);
		title=(TextView)findViewById(R.id.text_title);
		mEditText=(EditText)findViewById(R.id.edittext);
	}

	@Override
	protected void getExras() {
		contentname=mIntent.getStringExtra("ename");
		requestCode=mIntent.getIntExtra("requestCode", 0);
		value=mIntent.getStringExtra("value");
	}

	@Override
	protected void setListener() {
		// setListener reads contentname, requestCode and value, so it relies on getExras having
		// filled them first.
		title.setText(contentname);
		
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
				inputText=mEditText.getText().toString();
				switch (requestCode) {
				case R.id.e_layout1:
					// The result reuses mIntent, the intent getExras read from, so the caller gets
					// its own extras back along with backdata.
					mIntent.putExtra("backdata", inputText);
					setResult(RESULT_OK, mIntent);
					finish();
					break;
				case R.id.e_layout2://医生备注
					// This branch does not finish; the screen stays open until the three-argument
					// callBackForServerSuccess returns the text.
					saveSurgeryremark();
					break;
				default:
					mIntent.putExtra("backdata", inputText);
					setResult(RESULT_OK, mIntent);
					finish();
					break;
				}
			}
		});
		
		switch (requestCode) {
		case R.id.e_layout1:
			mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			if(!isNull(value)){
				mEditText.setText(value);
				// The cursor goes after the prefilled text, for example to index 5 for a
				// five-character value.
				mEditText.setSelection(value.length());
			}
			break;
		case R.id.e_layout2://医生备注
			if(!isNull(value)){
				mEditText.setText(value);
				mEditText.setSelection(value.length());
			}
			break;
	
		default:
			break;
		}
		
	}
	
	
	//保存医生备注接口
	private void saveSurgeryremark() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", this.getUser_2().getToken());
		
		if(isNull(inputText)){
			// An empty remark is replaced by "无" before sending, and that replaced text is also
			// what the caller receives on success.
			inputText="无";
		}
		params.put("doctor_remark", inputText);

		RequestInformation information = RequestInformation.E_SAVE_REMARK;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}
	
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.E_SAVE_REMARK:
			XtomProcessDialog.cancel();
			// On failure the dialog is closed and the server's message is shown, and the screen
			// stays open so the remark can be sent again.
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			break;
			
		default:
			break;	
		}

	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.E_SAVE_REMARK:
			XtomProcessDialog.show(mContext, null);
			break;
			
		default:
			break;	
		}
	}
	
	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.E_SAVE_REMARK:
			XtomProcessDialog.cancel();
			break;
			
		default:
			break;	
		}
	}
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult result) {
		switch (taskID) {
		case TaskConstant.E_SAVE_REMARK:
			
			// inputText still holds the text captured at the tap, including any "无" substitution.
			mIntent.putExtra("backdata", inputText);
			setResult(RESULT_OK, mIntent);
			finish();

			break;
			

		default:
			break;	
		}
		
		super.callBackForServerSuccess(taskID, netTask, result);
	}
}
