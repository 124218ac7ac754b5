/*
 * Shows the details of one purchased service pack for a mother, and of the doctor behind it, using
 * two chained requests. onCreate asks for the pack detail by the packpay_id taken from the intent.
 * On success, callBackForServerSuccess stores the reply in infor, and managedate fills the views
 * and then asks for the doctor record whose id is the first field of the client info string. That
 * second reply is stored in user and sets the service status text. The click handlers read infor
 * and user, so they act only once the matching reply has arrived, and every failure path goes
 * through failed.
 */
package net.belrirel.expert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.UseServiceJiLuActivity;
import net.belrirel.constant.RequestInformation;
import net.belrirel.constant.ServiceConstant;
import net.belrirel.constant.TaskConstant;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.MotherServiceDetailInfo;
import net.belrirel.model.entity.User;
import net.belrirel.mother.MDoctorHomePageActivity;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class EMotherServiceInfoActivity extends BaseActivity {
	private Button left;
	private Button right;
	private TextView title;
	private LinearLayout layout;
	private LinearLayout layout1;
	private XtomRefreshLoadmoreLayout layout_refresh;
	private ProgressBar progressBar;
	private ImageView img_avatar;
	private TextView text_nickname;
	private ImageView renzheng;
	private ImageView ic_24hdoctor;
	private TextView text_deptandlevel;
	private Button btn_guanzhu;
	private TextView text_hospital;
	private TextView text_packtype;
	private ImageView img_packtype;
	private TextView text_count;
	private ImageView img_count;
	private TextView text_price;
	private ImageView img_price;
	private TextView text_validdays;
	private ImageView img_validdays;
	private TextView value_servicestatus;
	private TextView text_infor1;
	private TextView text_infor2;
	private TextView text_infor3;
	private LinearLayout layout_jianjie;
	private TextView value_jianjie;
	private ImageView mImageView;
	/**
	 * Key of the pack whose detail is requested; it is filled from the "packshow_id" extra, not
	 * from an extra of its own name.
	 */
	private String packpay_id;
	private String mother_id;
	private ImageView info;
	/**
	 * Pack detail from the first request; it stays null until a reply with at least one object
	 * arrives.
	 */
	private MotherServiceDetailInfo infor;
	/**
	 * Doctor record from the second request, which only managedate starts, so it is never set
	 * before infor.
	 */
	private User user;
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.e_activity_motherserviceinfo);
		super.onCreate(arg0);
		// Relies on packpay_id having been read by getExras before this point; the request carries
		// it with the current user's token.
		getServiceInfo();
	
	}
	private void getServiceInfo(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("packpay_id", packpay_id);
		RequestInformation request = RequestInformation.GET_SERVICE_DETAIL;
		// The reply is parsed into an MResult of MotherServiceDetailInfo, which
		// callBackForServerSuccess later casts back under the same task id.
		getDataFromServer(new XtomNetTask(request.getTaskID(),
				request.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jb) throws DataParseException {
				return new MResult<MotherServiceDetailInfo>(jb) {

					@Override
					public MotherServiceDetailInfo parse(JSONObject jb)
							throws DataParseException {
						return new MotherServiceDetailInfo(jb);
					}
				};

			}
		});
	}
	@Override
	protected boolean onKeyBack() {
		this.finish();
		return false;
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
		layout_refresh=(XtomRefreshLoadmoreLayout)findViewById(R.id.refreshLoadmoreLayout);
		progressBar=(ProgressBar)findViewById(R.id.progressbar);
		layout=(LinearLayout)findViewById(R.id.e_doctor_info);
		img_avatar=(ImageView)findViewById(R.id.e_avator);
		text_nickname=(TextView)findViewById(R.id.e_name);
		renzheng=(ImageView)findViewById(R.id.renzheng);
		ic_24hdoctor=(ImageView)findViewById(R.id.ic_24h);
		text_deptandlevel=(TextView)findViewById(R.id.e_deptandlevel);
		
		btn_guanzhu=(Button)findViewById(R.id.e_btn_guanzhu);
		
		text_hospital=(TextView)findViewById(R.id.e_hospital);
		
		text_packtype=(TextView)findViewById(R.id.e_textview2);
		img_packtype=(ImageView)findViewById(R.id.e_imageview1);
		text_count=(TextView)findViewById(R.id.e_textview4);
		img_count=(ImageView)findViewById(R.id.e_imageview2);
		text_price=(TextView)findViewById(R.id.e_textview6);
		img_price=(ImageView)findViewById(R.id.e_imageview3);
		text_validdays=(TextView)findViewById(R.id.e_textview8);
		img_validdays=(ImageView)findViewById(R.id.e_imageview4);
		layout1=(LinearLayout)findViewById(R.id.e_layout11);
		value_servicestatus=(TextView)findViewById(R.id.e_textview22);
		layout_jianjie=(LinearLayout)findViewById(R.id.e_layout9);
		value_jianjie=(TextView)findViewById(R.id.e_textview21);
		text_infor1=(TextView)findViewById(R.id.e_textview9);
		text_infor2=(TextView)findViewById(R.id.e_textview10);
		text_infor3=(TextView)findViewById(R.id.e_textview11);
		mImageView=(ImageView)findViewById(R.id.e_imageview0);
		info=(ImageView)findViewById(R.id.e_imageview);
		
		
		
	}

	@Override
	protected void getExras() {
		// The key read here is "packshow_id", so a caller that sends only a "packpay_id" extra
		// leaves this field null.
		packpay_id = mIntent.getStringExtra("packshow_id");
		mother_id=mIntent.getStringExtra("mother_id");
		
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EMotherServiceInfoActivity.this.finish();
				
			}
		});
		right.setText("使用记录");
		// infor is set only after the detail request succeeds, so a tap before then does nothing.
		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (infor == null) {
					return;
				}
				Intent intent = new Intent(mContext, UseServiceJiLuActivity.class);
				intent.putExtra("mother_id", mother_id);
				// The doctor id passed on is the signed-in user's own id, not one taken from the
				// reply.
				intent.putExtra("doctor_id", getUser_2().getId());
				intent.putExtra("packpay_id", packpay_id);
				intent.putExtra("packtype", infor.getPacktype());
				startActivity(intent);
			}
		});
		
		info.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the info screen without any extras, so it does not depend on either reply.
				Intent intent=new Intent(mContext, EServiceInfo.class);
				startActivity(intent);
				
			}
		});
		// Both this handler and the one on layout1 read infor and, for layout1, user; each is null
		// until its own request returns, and a tap before then does nothing.
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (infor == null) {
					return;
				}
				Intent intent = new Intent(mContext,
						MDoctorHomePageActivity.class);
				// The first comma-separated field of the client info is used as the doctor id
				// here, in layout1's handler and for the second request.
				intent.putExtra("client_id", infor.getClient_infor().split(",")[0]);
				intent.putExtra("keytype", "1");
				startActivity(intent);
			}
		});
		layout1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (infor == null || user == null) {
					return;
				}
				Intent intent = new Intent(mContext,
						ESelectWorkTimeActivity.class);
				intent.putExtra("client_id", infor.getClient_infor().split(",")[0]);
				intent.putExtra("doctorserv", user.getDoctorserv());
				startActivity(intent);
				
			}
		});
	}
	/**
	 * Fills the screen from one detail record. A packtype of "1" shows layout1 and the description
	 * block, while "2" shows the description but hides layout1; any other value leaves the title,
	 * layout1 and the description block as the layout defines them. The client info string is
	 * split on commas and read by index: 2 is the name, 3 and 4 are joined by a space, 6 is the
	 * hospital, and 9 and 10 are flags where "0" hides renzheng or ic_24hdoctor. A string with
	 * fewer than eleven fields throws ArrayIndexOutOfBoundsException.
	 */
	private void managedate(MotherServiceDetailInfo infor){
		String packtype = infor.getPacktype();
		if ("1".equals(packtype)) {
			title.setText("电话咨询");
			text_packtype.setText("电话咨询");
			layout1.setVisibility(View.VISIBLE);
			layout_jianjie.setVisibility(View.VISIBLE);
			value_jianjie.setText(infor.getDescription());
		}
		if ("2".equals(packtype)) {
			title.setText("图文咨询");
			text_packtype.setText("图文咨询");
			layout1.setVisibility(View.GONE);
			layout_jianjie.setVisibility(View.VISIBLE);
			value_jianjie.setText(infor.getDescription());
		}
		loadPic(infor);
		text_nickname.setText(infor.getClient_infor().split(",")[2]);
		if ("0".equals(infor.getClient_infor().split(",")[9])) {
			renzheng.setVisibility(View.GONE);
		}else{
			renzheng.setVisibility(View.VISIBLE);
		}
		if ("0".equals(infor.getClient_infor().split(",")[10])) {
			ic_24hdoctor.setVisibility(View.GONE);
		}else{
			ic_24hdoctor.setVisibility(View.VISIBLE);
		}
		text_deptandlevel.setText(infor.getClient_infor().split(",")[3]+" "+
		infor.getClient_infor().split(",")[4]);
		// The follow button is made invisible but still keeps its space, unlike the icons below,
		// which are set to GONE.
		btn_guanzhu.setVisibility(View.INVISIBLE);
		
		text_hospital.setText(infor.getClient_infor().split(",")[6]);
		

		img_packtype.setVisibility(View.GONE);
		text_count.setText(infor.getTotalcount() + "次");
		img_count.setVisibility(View.GONE);
		text_price.setText("￥" + infor.getNeedfee());
		img_price.setVisibility(View.GONE);
		text_validdays.setText(infor.getValiddays() + "天");
		img_validdays.setVisibility(View.GONE);
		// Remaining uses are totalcount minus currentcount, so 10 and 3 give "7"; both must be
		// integer strings or parseInt throws NumberFormatException.
		String remaining = String.valueOf(Integer.parseInt(infor.getTotalcount())
				- Integer.parseInt(infor.getCurrentcount()));
		text_infor1.setText("已经使用了" + infor.getCurrentcount() + "次,剩余" + remaining
				+ "次");
		text_infor2.setText("有效期至:" + infor.getEnddate());
		text_infor3.setText("付款时间:" + infor.getRegdate());
		mImageView.setVisibility(View.GONE);
		// The second request starts only here, so user can never arrive before infor.
		getDoctorInfo(infor.getClient_infor().split(",")[0]);
	}
	/**
	 * Asks for the profile with keytype "1" and keyid set to the doctor id; the reply is an
	 * MResult of User, handled under GET_INFOR.
	 */
	private void getDoctorInfo(String id){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "1");
		params.put("keyid", id);
		RequestInformation request = RequestInformation.GET_INFOR;
		getDataFromServer(new XtomNetTask(request.getTaskID(),
				request.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jb) throws DataParseException {
				return new MResult<User>(jb) {

					@Override
					public User parse(JSONObject jb) throws DataParseException {
						return new User(jb);
					}
				};
			}
		});
	}
	/**
	 * A malformed avatar address falls back to the launcher icon as the background; otherwise the
	 * image goes through the imageWorker of mContext, which must therefore be an XtomActivity.
	 */
	private void loadPic(MotherServiceDetailInfo infor) {

		try {
			URL url = new URL(infor.getAvatar());

			((XtomActivity) mContext).imageWorker.loadImage(new XtomImageTask(
					img_avatar, url, mContext));
		} catch (MalformedURLException e) {
			img_avatar.setBackgroundResource(R.drawable.ic_launcher);

		}

	}
	@Override
	protected void callBeforeDataBack(int TaskID) {
		// Nothing is done before any request starts; the GET_SERVICE_DETAIL case is empty.
		switch (TaskID) {
		case TaskConstant.GET_SERVICE_DETAIL:
			break;
		}
		
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		// Only the detail request reveals the content and hides the progress bar; the doctor
		// request changes neither.
		switch (TaskID) {
		case TaskConstant.GET_SERVICE_DETAIL:
			layout_refresh.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;

		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			MResult<User> mResult=(MResult<User>)result;
			// Only STATUS_SUCCESS stores user and sets the status text: an onlineflag of "0" gives
			// the first text, and any other value, null included, gives the second.
			switch (mResult.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				user=mResult.getObjects().get(0);
				if ("0".equals(user.getOnlineflag())) {
					value_servicestatus.setText("不可用");
				}else{
					value_servicestatus.setText("可用");
					
				}
				break;

			default:
				break;
			}
			break;
		case TaskConstant.GET_SERVICE_DETAIL:
			MResult<MotherServiceDetailInfo> base=(MResult<MotherServiceDetailInfo>)result;
			// Unlike GET_INFOR, the status is not checked here; an empty or null object list
			// leaves infor null, the screen unfilled and the doctor request unsent.
			if (base.getObjects() != null && base.getObjects().size() > 0) {
				infor=base.getObjects().get(0);
				managedate(infor);
			}
			
			break;

		}
		
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// Both tasks end in failed, whichever request broke.
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			failed();
			break;
		case TaskConstant.GET_SERVICE_DETAIL:
			failed();
			break;

		}
		
	}
	@Override
    protected void noNetWork(XtomNetTask task) {
        switch (task.getId()) {
        case TaskConstant.GET_INFOR:
            failed();
            break;
        case TaskConstant.GET_SERVICE_DETAIL:
			failed();
			break;

        }
        // failed runs first, and only then does the base handling for the missing network.
        super.noNetWork(task);
    }

    /**
     * Undoes what callAfterDataBack shows: the content hides, the progress bar returns and the
     * right button stops taking taps. Nothing here retries the request.
     */
    private void failed() {
    	layout_refresh.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		right.setClickable(false);
		XtomToastUtil.showShortToast(mContext, "网络连接出现问题，请重新检查网络");

    }
}
