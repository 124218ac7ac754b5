/*
 * Binds a mother's purchased service packages to list rows. Each row shows the doctor's details,
 * taken from the comma-separated client_infor string, along with the fee and use count, plus an
 * action button whose icon and click behaviour depend on packtype and how many uses remain. A row
 * click opens the package detail screen and an avatar click opens the doctor's home page. An
 * enabled action button either requests the service status (packtype "1") or submits a usage
 * record (packtypes "2" and "3"). The type string decides whether requests go through the owning
 * fragment ("0") or the activity context, and image loading casts the context according to the
 * same value. Click handlers write the shared fields infor, pos and packshow_id, which
 * makeTelephone, startSiLiao and the phone dialogs read afterwards, so a row must be clicked
 * before those run.
 */
package net.belrirel.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.BaseActivity;
import net.belrirel.BaseFragment;
import net.belrirel.BaseImageTask;
import net.belrirel.ChatSiliaoActivity;
import net.belrirel.expert.EMotherServiceInfoActivity;
import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.model.BaseResult;
import net.belrirel.model.MResult;
import net.belrirel.model.SysCache;
import net.belrirel.model.entity.MotherServiceDetailInfo;
import net.belrirel.mother.MDoctorHomePageActivity;
import net.belrirel.mother.fragment.MBaseFragment;
import net.belrirel.mother.model.entity.MotherBuyServiceInfo;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.XtomFragmentActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class MotherAllServiceListAdapter extends BaseAdapter {
	/**
	 * When true, the divider and the action button are shown on every row; otherwise both are
	 * hidden.
	 */
	private boolean						isSelf			= false;
	private ArrayList<MotherServiceDetailInfo>	serviceList		= null;
	/**
	 * "0" routes network calls through the fragment given to the constructor and loads images
	 * through an XtomFragmentActivity context. Other values route calls through the context cast
	 * to BaseActivity, and images load only for "1".
	 */
	private String	type;
	private BaseActivity			ac				= null;
	private String					avator;
	private String					starttime;
	private MotherServiceDetailInfo	infor;
	/**
	 * Scratch label shared by all rows; setData writes it before it is displayed, and setListener
	 * overwrites it afterwards.
	 */
	private String					kind;
	private String					client_infor;
	private String					nickname;
	/**
	 * Filled in only when an M_SAVE_SERVICE_DETAIL response is parsed, so it stays null until the
	 * first usage record comes back.
	 */
	public String					packdetail_id;
	/**
	 * Id of the last clicked package; makeTelephone sends it as packpay_id.
	 */
	private String					packshow_id;
	private String	dept;
	private String	level;
	public String	servicekind;
	public int pos;
	private MBaseFragment fragment = null;
	/**
	 * Number typed in showDialog1; makeTelephone uses it instead of the user's link mobile once it
	 * is non-null, even if it is empty.
	 */
	private String mother_phone;
	public String doctor_phone;
	public String doctordept;
	
	public MotherAllServiceListAdapter(Context mContext, ArrayList<MotherServiceDetailInfo> serviceList, boolean isSelf, String type) {
		super(mContext);
		this.serviceList = serviceList;
		this.isSelf = isSelf;
		this.type = type;
	}
	
	public MotherAllServiceListAdapter(BaseFragment mFragment, ArrayList<MotherServiceDetailInfo> serviceList, boolean isSelf, String type) {
		super(mFragment);
		this.serviceList = serviceList;
		this.isSelf = isSelf;
		this.type = type;
	}
	
	@Override
	public int getCount() {
		// A null or empty list still reports one row, so the ListView asks for position 0 and
		// getView returns the empty view for it.
		int acount = (serviceList == null ? 1 : serviceList.size());
		return acount == 0 ? 1 : acount;
	}
	
	@Override
	public boolean isEmpty() {
		// Unlike getCount, this reports the true emptiness, and getView relies on it to choose
		// between the empty view and a data row.
		int acount = (serviceList == null ? 0 : serviceList.size());
		return acount == 0;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		} else {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.mother_servicelist_layout,null);
				holder = new ViewHolder();
				findView(holder, convertView);
				// The holder is stored under R.id.TAG so that recycled views can reuse their
				// looked-up children without calling findViewById again.
				convertView.setTag(R.id.TAG, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.TAG);
			}
			MotherServiceDetailInfo info = serviceList.get(position);
			holder.text_infor.setTag(R.id.authorrule,info);
			setData(holder, info, position);
			// The info is read back from the view's tag at click time, so a recycled view opens
			// the package it currently shows rather than the one it was built for.
			convertView.setTag(R.id.action_settings,info);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MotherServiceDetailInfo infor = (MotherServiceDetailInfo)v.getTag(R.id.action_settings);
					Intent it = new Intent(mContext,EMotherServiceInfoActivity.class);
					it.putExtra("packshow_id", infor.getId());
					// Field 0 of client_infor is passed on as the client id.
					it.putExtra("client_id", infor.getClient_infor().split(",")[0]);
					it.putExtra("mother_id", SysCache.getUser().getId());
					mContext.startActivity(it);
				}
			});
			return convertView;
		}
		
	}
	
	private void findView(ViewHolder holder, View convertView) {
		holder.mAvatar = (ImageView) convertView.findViewById(R.id.m_avatar);
		holder.text_nickname = (TextView) convertView.findViewById(R.id.m_nickname);
		holder.renzheng = (ImageView)convertView.findViewById(R.id.renzheng);
		holder.ic_24hdoctor = (ImageView)convertView.findViewById(R.id.ic_24hdoctor);
		holder.text_deptandlevel = (TextView)convertView.findViewById(R.id.m_deptandlevel);
		holder.text_infor = (TextView) convertView.findViewById(R.id.m_serviceinfo);
		holder.text_starttime = (TextView) convertView.findViewById(R.id.m_starttime);
		holder.middleline = (ImageView) convertView.findViewById(R.id.middleline);
		holder.mOpertation = (ImageView) convertView.findViewById(R.id.imageview);
	}
	
	private void setData(ViewHolder holder, final MotherServiceDetailInfo info, final int position) {
		// Only packtypes "1" to "3" set a label; any other value leaves whatever an earlier row or
		// setListener put there.
		if ("1".equals(info.getPacktype())) {
			kind = "电话咨询";
		}
		if ("2".equals(info.getPacktype())) {
			kind = "图文咨询";
		}
		if ("3".equals(info.getPacktype())) {
			kind = "报到服务";
		}
		avator = info.getAvatar();
		starttime = info.getStartdate();
		client_infor = info.getClient_infor();
		// Fields used here and in setListener: 0 id, 2 nickname, 3 dept, 4 level, 8 mobile, 9 and
		// 10 icon flags. The string needs at least eleven comma-separated fields or the index
		// throws.
		String[] infor1 = client_infor.split(",");
		nickname = infor1[2];
		dept = infor1[3];
		level = infor1[4];
		if("1".equals(infor1[9])){
			holder.renzheng.setVisibility(View.VISIBLE);
		}else{
			holder.renzheng.setVisibility(View.GONE);
		}
		if("1".equals(infor1[10])){
			holder.ic_24hdoctor.setVisibility(View.VISIBLE);
		}else{
			holder.ic_24hdoctor.setVisibility(View.GONE);
		}
		// When field 0 is "1", only the full nickname is shown. Otherwise dept and level are shown
		// and long nicknames are shortened.
		if("1".equals(infor1[0])){
			holder.text_deptandlevel.setVisibility(View.GONE);
			holder.text_nickname.setText(nickname);
		}else{
			holder.text_deptandlevel.setVisibility(View.VISIBLE);
			holder.text_deptandlevel.setText(dept + " "+level);
			// A nickname of five or more characters keeps its first three, so "abcdef" shows as
			// "abc.."; a four-character nickname is shown in full.
			if (nickname.length() > 4) {
				holder.text_nickname.setText(nickname.substring(0, 3) + "..");
			} else {
				holder.text_nickname.setText(nickname);
			}
		}	
		// The last three characters of the fee are dropped, so "120.00" is shown as "120"; a fee
		// shorter than three characters throws. kind keeps its previous value when packtype is
		// neither "1", "2" nor "3".
		holder.text_infor.setText(kind + " " + info.getNeedfee().substring(0, info.getNeedfee().length()-3) + "元"+ info.getTotalcount()+"次");
		holder.text_starttime.setText("购买时间:"+starttime);
		holder.mOpertation.setTag(R.id.authorrule,info);
		holder.mOpertation.setTag(R.id.authortype,holder);
		// Visibility is set in both branches because recycled rows keep the state left by their
		// previous item.
		if (isSelf) {
			holder.middleline.setVisibility(View.VISIBLE);
			holder.mOpertation.setVisibility(View.VISIBLE);
		} else {
			holder.middleline.setVisibility(View.GONE);
			holder.mOpertation.setVisibility(View.GONE);
		}

		// Both calls read state set above: loadPic uses the avator field, and setListener reads
		// the info and holder tags placed on mOpertation.
		loadPic(holder, info);
		setListener(holder, info, position);
	}

	/**
	 * 加载图片
	 * 
	 * @param holder
	 * @param info
	 */
	private void loadPic(ViewHolder holder, MotherServiceDetailInfo info) {
		try {
			// A malformed or null avator falls to the catch block. A type other than "0" or "1"
			// loads no image at all.
			URL url = new URL(avator);
			if("0".equals(type)){
				((XtomFragmentActivity) mContext).imageWorker.loadImage(new BaseImageTask(holder.mAvatar, url, mContext));
			}
			if("1".equals(type)){
				((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(holder.mAvatar, url, mContext));
			}
		} catch (MalformedURLException e) {
			// Fallback drawable for an avatar URL that cannot be parsed.
			holder.mAvatar.setBackgroundResource(R.drawable.img_wu);
		}
	}

	/**
	 * 设置监听
	 * 
	 * @param holder
	 * @param position
	 */
	private void setListener(ViewHolder holder, MotherServiceDetailInfo info1, final int position) {
		// The holder is read back from the tag set in setData, so it is the same holder passed in.
		final ViewHolder holder1  = (ViewHolder) holder.mOpertation.getTag(R.id.authortype);
		holder1.mAvatar.setTag(R.id.imageview,info1);
		holder1.mAvatar.setOnClickListener(new View.OnClickListener() {// 点击头像
					@Override
					public void onClick(View v) {
						pos = position;
						infor = (MotherServiceDetailInfo) v.getTag(R.id.imageview);
						if(infor == null){
							XtomToastUtil.showShortToast(mContext, "info is null");
						}else{
							Intent intent = new Intent(mContext, MDoctorHomePageActivity.class);
							intent.putExtra("client_id", infor.getClient_infor().split(",")[0]);
							intent.putExtra("keytype", "1");
							mContext.startActivity(intent);
						}
					}
				});
		holder.mOpertation.setTag(R.id.button,info1);
		// The package for the button logic comes from the authorrule tag that setData set from the
		// same info.
		final MotherServiceDetailInfo infor1 = (MotherServiceDetailInfo) holder.mOpertation.getTag(R.id.authorrule); //服务列表
		// These kind assignments run after text_infor has been set, so they show only on a later
		// row whose packtype matches none of the three.
		if("1".equals(infor1.getPacktype())){
			kind = "电话服务";
			// The button is enabled only while uses remain: currentcount 2 of totalcount 3 enables
			// it, 3 of 3 grays it. Non-numeric counts make parseInt throw.
			if(Integer.parseInt(infor1.getCurrentcount())<Integer.parseInt(infor1.getTotalcount())){
				holder1.mOpertation.setImageResource(R.drawable.bt_telephone);
				holder1.mOpertation.setClickable(true);
				holder1.mOpertation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pos = position;
						infor = (MotherServiceDetailInfo) v.getTag(R.id.button);
						packshow_id = infor.getId();
						// Phone packages check the doctor's service status first instead of
						// recording a use straight away.
						getDoctorOnline(infor);
					}
				});
			}else{
				holder1.mOpertation.setImageResource(R.drawable.bt_telephone_gray);
				holder1.mOpertation.setClickable(false);
			}
		}
		if("2".equals(infor1.getPacktype())){
			kind = "咨询服务";
			if(Integer.parseInt(infor1.getCurrentcount())<Integer.parseInt(infor1.getTotalcount())){
				holder1.mOpertation.setImageResource(R.drawable.bt_zixun);
				holder1.mOpertation.setClickable(true);	
				holder1.mOpertation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pos = position;
						infor = (MotherServiceDetailInfo) v.getTag(R.id.button);
						packshow_id = infor.getId();
						makeTelephone("2",null);
					}
				});
			}else{
				holder1.mOpertation.setImageResource(R.drawable.bt_zixun_gray);
				holder1.mOpertation.setClickable(false);
			}
		}
		if("3".equals(infor1.getPacktype())){
			kind = "报到服务";
			if(Integer.parseInt(infor1.getCurrentcount())<Integer.parseInt(infor1.getTotalcount())){
				// Packtype "3" also needs statustype "2"; with any other status the gray icon is
				// shown even when uses remain.
				if("2".equals(infor1.getStatustype())){
					holder1.mOpertation.setImageResource(R.drawable.bt_zixun);
					holder1.mOpertation.setClickable(true);
					holder1.mOpertation.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pos = position;
							infor = (MotherServiceDetailInfo) v.getTag(R.id.button);
							packshow_id = infor.getId();
							makeTelephone("3",null);
						}
					});
				}else{
					holder1.mOpertation.setImageResource(R.drawable.bt_zixun_gray);
					holder1.mOpertation.setClickable(false);
				}
			}else{
				holder1.mOpertation.setImageResource(R.drawable.bt_zixun_gray);
				holder1.mOpertation.setClickable(false);
			}
		}
	}
	/**
	 * 判断服务状态
	 */
	private void getDoctorOnline(MotherServiceDetailInfo infor){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("token", SysCache.getUser().getToken());
		// The doctor id sent is field 0 of client_infor; the response is wrapped in a BaseResult.
		params.put("doctor_id", infor.getClient_infor().split(",")[0]);
		if("0".equals(type)){
			// The fragment passed to the constructor must be an MBaseFragment; with the Context
			// constructor this branch relies on whatever mFragment BaseAdapter holds.
			fragment = (MBaseFragment)mFragment;
			RequestInformation information = RequestInformation.GET_SERVICE_STATUS;
			fragment.getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
				@Override
				public Object parse(JSONObject result) throws DataParseException {
					return new BaseResult(result);
				}
			});
		}else{
			ac = (BaseActivity)mContext;
			RequestInformation information = RequestInformation.GET_SERVICE_STATUS;
			ac.getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
				@Override
				public Object parse(JSONObject result) throws DataParseException {
					return new BaseResult(result);
				}
			});
		}
	}
	public void startSiLiao(String packdetail_id,String type){
		Intent it = new Intent(mContext,ChatSiliaoActivity.class);
		// Reads the infor field set by the last click, so it requires a prior click; the chat gets
		// id, nickname and mobile from fields 0, 2 and 8.
		String[] aa = infor.getClient_infor().split(",");
		it.putExtra("client_id",aa[0]);
		it.putExtra("avatar",infor.getAvatar());
		it.putExtra("nickname",aa[2]);
		it.putExtra("mobile", aa[8]);
		it.putExtra("packdetail_id", packdetail_id);
		mContext.startActivity(it);
	}
	/**
	 * 输入电话咨询电话号码
	 */
	public void showDialog1(){
		AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
		LayoutInflater inflater2 = LayoutInflater.from(mContext);
		final View textEntryView2 = inflater2.inflate(R.layout.m_dialog_inputphone, null);
		builder2.setView(textEntryView2);
		final EditText editText = (EditText) textEntryView2.findViewById(R.id.edittext);
		editText.clearFocus();
		ImageView button = (ImageView) textEntryView2.findViewById(R.id.button);
		editText.setHint("");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder2.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// An empty entry is stored as "" rather than null, so makeTelephone then sends the
				// empty string instead of the link mobile.
				mother_phone = editText.getText().toString();
				dialog.dismiss();
				// The confirm step chains straight into the second dialog, which places the call.
				newDialog();
			}
		});
		builder2.create();
		builder2.show();
	}
	/**
	 * 显示医生联系电话并拨打
	 */
	public void newDialog(){
		AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View textEntryView = inflater.inflate(R.layout.e_dialog_item, null);
		builder3.setView(textEntryView);
		TextView textView = (TextView)textEntryView.findViewById(R.id.e_textview);
		textView.setText(SysCache.getSysInfo().getDoctor_phone());
		textView.setTextColor(mContext.getResources().getColor(R.color.white));
		textView.setGravity(Gravity.CENTER_HORIZONTAL);				
		builder3.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder3.setPositiveButton(R.string.makephone, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				// The usage record is submitted before dialling. ACTION_CALL dials without a
				// further prompt and needs the CALL_PHONE permission.
				makeTelephone("1",doctordept);
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+SysCache.getSysInfo().getDoctor_phone()));
				mContext.startActivity(intent);
			}
		});
		builder3.create();
		builder3.show();
	}
	/**
	 * 提交服务使用记录
	 */
	public void makeTelephone(String type,String dept){
		// The parameter type shadows the field; this.type below still selects the fragment or
		// activity route.
		servicekind = type;
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("packpay_id", packshow_id);
		// Phone usage ("1") sends a contact number and doctordept; other kinds send the literal
		// placeholder as tempmobile and no dept.
		if("1".equals(type)){
			if(this.mother_phone == null){
				params.put("tempmobile", SysCache.getUser().getLinkmobile());
			}else{
				params.put("tempmobile", mother_phone);
			}
		}else{
			params.put("tempmobile", "无");
		}
		if("1".equals(type)){
			params.put("doctordept", dept);
		}
		if("0".equals(this.type)){
			fragment  = (MBaseFragment)mFragment;
			RequestInformation information = RequestInformation.M_SAVE_SERVICE_DETAIL;
			fragment.getDataFromServer(new XtomNetTask(information.getTaskID(),information.getUrlPath(),params){
				@Override
				public Object parse(JSONObject result) throws DataParseException {
					return new MResult<MotherBuyServiceInfo>(result){
						@Override
						public MotherBuyServiceInfo parse(JSONObject result) throws DataParseException {
							// The packdetail_id field is set as a side effect of parsing, so it
							// can be read only after the request has completed.
							packdetail_id  = new MotherBuyServiceInfo(result).getPackdetail_id();
							return new MotherBuyServiceInfo(result);
						}
					};
				}
			});
		}else{
			ac = (BaseActivity)mContext;
			RequestInformation information = RequestInformation.M_SAVE_SERVICE_DETAIL;
				ac.getDataFromServer(new XtomNetTask(information.getTaskID(),information.getUrlPath(),params){
				@Override
				public Object parse(JSONObject result) throws DataParseException {
					return new MResult<MotherBuyServiceInfo>(result){
						@Override
						public MotherBuyServiceInfo parse(JSONObject result) throws DataParseException {
							packdetail_id  = new MotherBuyServiceInfo(result).getPackdetail_id();
							return new MotherBuyServiceInfo(result);
						}
					};
				}
			});
		}
		
		
		
	}
	/**
	 * One per inflated row, kept in the row's R.id.TAG tag.
	 */
	private static class ViewHolder {
		ImageView mAvatar;
		TextView	text_nickname; // 昵称
		TextView	text_infor; // 说明
		TextView	text_starttime;
		TextView text_deptandlevel;
		ImageView	mOpertation; // 看诊按钮
		ImageView middleline;
		ImageView renzheng;
		ImageView ic_24hdoctor;
	}
	
}
