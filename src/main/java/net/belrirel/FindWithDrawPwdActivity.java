/*
 * Screen for recovering the withdrawal (payment) password. The phone path sends VERIFY_USER with
 * the user's mobile, and on success sets VerifyReplaceActivity.isFirt and requests a code with
 * GET_CODE. When the code request succeeds, it opens VerifyReplaceActivity with the user's
 * details. The email path goes straight to GetPassInputActivity. Tapping the service phone text
 * opens the dialer. Replies are handled in callBackForGetDataSuccess, while the server success and
 * failure callbacks are empty.
 */
package net.belrirel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.expert.VerifyReplaceActivity;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.User;
import net.belrirel.model.entity.VerifyInfo;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class FindWithDrawPwdActivity extends BaseActivity
{

    private Button left, right;
    private TextView title;
    private String title_text;
    /**
     * The view ids differ from the field names: email is bound to R.id.password and telephone to
     * R.id.name.
     */
    private Button email;					//邮箱找回
    private Button telephone;						//手机找回
    private TextView mTextView;						//客服电话
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	setContentView(R.layout.activity_getpass);
        super.onCreate(savedInstanceState);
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
        left = (Button) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        telephone = (Button)findViewById(R.id.name);
        email = (Button)findViewById(R.id.password);
        mTextView = (TextView)findViewById(R.id.textview);
        
    }

    @Override
    protected void getExras()
    {
        title_text = mIntent.getStringExtra("title");
    }

    @Override
    protected void setListener()
    {
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        title.setText(title_text);

        // The right header button is hidden but still takes up its space.
        right.setVisibility(View.INVISIBLE);

        telephone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				String mobile;
				
				if(getUser_2().getMobile().contains("#")){
					
					mobile = getUser_2().getMobile().replace("#", "@");
					
				}else{
				mobile = getUser_2().getMobile();
				}
				params.put("mobile", mobile);
				// This request sends ServiceConstant.APPFROM, while the later GET_CODE request
				// sends the literal "1".
				params.put("appfrom", ServiceConstant.APPFROM);	
				RequestInformation information = RequestInformation.VERIFY_USER;
				
				getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
					@Override
					public Object parse(JSONObject jsonObject) throws DataParseException {
						return new MResult<VerifyInfo>(jsonObject) {

							@Override
							public VerifyInfo parse(JSONObject jsonObject) throws DataParseException {
								return new VerifyInfo(jsonObject);
							}
						};
					}
				});
			}
		});
        
        email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, GetPassInputActivity.class);
				// The email path uses keytype "2" and the same type label that the phone path
				// later passes to VerifyReplaceActivity.
				it.putExtra("keytype", "2");
				it.putExtra("type", "找回提现(支付)密码");
				startActivity(it);
			}
		});
        
        
        // The cached service phone is read again for both the label and the dial URI. ACTION_DIAL
        // only fills in the dialer and does not place the call.
        mTextView.setText("客服电话：" + SysCache.getSysInfo().getService_phone());
        mTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();        
			    intent.setAction(Intent.ACTION_DIAL);        
			    intent.setData(Uri.parse("tel:" + SysCache.getSysInfo().getService_phone()));        
			    startActivity(intent);
			}
		});
        
    }

    @Override
    protected void callBeforeDataBack(int TaskID)
    {
        // Only VERIFY_USER gets a progress dialog; the code request runs without one.
        switch (TaskID) {

		case TaskConstant.VERIFY_USER: // 验证用户
		    XtomProcessDialog.show(mContext, R.string.verify_user);
		    break;
		}
    }

    @Override
    protected void callAfterDataBack(int TaskID)
    {
       
    	switch (TaskID) { 
    
		case TaskConstant.VERIFY_USER:
		    XtomProcessDialog.cancel();
		    break;
	
		}
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void callBackForGetDataSuccess(int TaskID, Object result)
    {

    	switch (TaskID) {
    	
    	//sendCode
    	case TaskConstant.GET_CODE: {
    		BaseResult baseResult = (BaseResult) result;
    		
			// Statuses other than failed and success are ignored, and nothing is opened.
			switch (baseResult.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
			    XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
			    break;

			case ServiceConstant.STATUS_SUCCESS:
			    
			    Intent intent1 = new Intent(mContext, VerifyReplaceActivity.class);
			    intent1.putExtra("title", "手机号验证");
			    intent1.putExtra("clienttype", getUser_2().getClienttype());
			    // keyid carries the link mobile, while the mobile extra carries the account
			    // mobile; keytype "1" marks the phone path.
			    intent1.putExtra("keyid", getUser_2().getLinkmobile());
			    intent1.putExtra("password", getUser_2().getPassword());
			    intent1.putExtra("type","找回提现(支付)密码");
			    intent1.putExtra("mobile", getUser_2().getMobile());
			    intent1.putExtra("keytype", "1");
			    startActivity(intent1);
			    break;
			}
				
    	}    		
    		break;	
        
    	case TaskConstant.VERIFY_USER: {
    		MResult<User> result3 = (MResult<User>) result;

    		switch (result3.getStatus()) {
    		case ServiceConstant.STATUS_FAILED:
    		    // Code 503, code 504 and every other code show the same toast with the server
    		    // message.
    		    switch (result3.getError_code()) {
    		    case 503:
    			XtomToastUtil.showShortToast(mContext,
    				result3.getMsg());
    			break;

    		    case 504:
    			XtomToastUtil.showShortToast(mContext,
    				result3.getMsg());
    			break;
    		    default:
    			XtomToastUtil.showShortToast(mContext,
    				result3.getMsg());
    			break;
    		    }
    		    break;

    		case ServiceConstant.STATUS_SUCCESS:
    		    //发送验证码

    			VerifyReplaceActivity.isFirt = true;
	    		// The flag on VerifyReplaceActivity is set before the code request, so it is already
	    		// set when that screen opens after task 1.
	    		HashMap<String, String> params = new HashMap<String, String>();
	    		params.put("keytype", "1");
	    		// The code request sends getMobile() as stored, without the '#' to '@'
	    		// substitution used for VERIFY_USER.
	    		params.put("keyid", getUser_2().getMobile());
	    		params.put("appfrom","1");
	    		RequestInformation information = RequestInformation.GET_CODE;
	    		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
	    			@Override
	    			public Object parse(JSONObject jsonObject) throws DataParseException {
	    				return new BaseResult(jsonObject);
	    			}
	    		});
    		    break;
    		}

    	}
    		break;
        }
    	
        // The base class is called for every task after the local handling, including tasks not
        // matched above.
        super.callBackForGetDataSuccess(TaskID, result);
    }

   

	@Override
	protected void callBackForServerSuccess(int TaskID, BaseResult result) {
		
	}

	@Override
	protected void callBackForServerFailed(int TaskID, BaseResult result) {
		
	}

   

}
