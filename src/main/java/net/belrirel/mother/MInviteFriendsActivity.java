/*
 * Lets the user write an invitation and either send it by SMS or share it through the share panel.
 * The recipient number can be typed in or picked from contacts. The contact pick comes back in
 * onActivityResult, and getPhoneContacts uses its contact ID to read the phone numbers, keep the
 * mobile-looking ones and fill the phone field, either directly or through a choice dialog. The
 * message and phone fields are the state read by both the SMS button and showShare. The title
 * bar's right button opens sharing and the left one closes the screen.
 */
package net.belrirel.mother;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.belrirel.BaseActivity;
import net.belrirel.R;
import net.belrirel.model.BaseResult;
import net.belrirel.model.SysCache;
import net.belrirel.onekeyshare.OnekeyShare;

/**
 * 邀请好友
 */
public class MInviteFriendsActivity extends BaseActivity {
	private TextView title;
	private Button left, right;
	/**
	 * Message text; used as the SMS body, and in showShare as both the share text and the site
	 * text.
	 */
	private EditText editText;
	/**
	 * Recipient number, typed by hand or filled from the contact pick; read by the SMS intent and
	 * used as the share address.
	 */
	private EditText telephone;
	private Button tongxunlu;
	private Button invite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_invitefriends);
		super.onCreate(savedInstanceState);
		Tag = MInviteFriendsActivity.class.getSimpleName();
	}

	@Override
	protected boolean onKeyBack() {
		// The back key closes the screen, and returning true marks the key as handled.
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int TaskID) {

	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		right = (Button) findViewById(R.id.button_title_right);
		left = (Button) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		editText = (EditText) findViewById(R.id.edittext);
		telephone = (EditText) findViewById(R.id.textview);
		tongxunlu = (Button) findViewById(R.id.button);
		invite = (Button) findViewById(R.id.m_button_0);
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MInviteFriendsActivity.this.finish();
			}
		});
		title.setText("邀请好友");
		right.setText(R.string.share);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the share panel in silent mode with no preset platform, so setPlatform is
				// skipped and the panel decides.
				showShare(true, null);
			}
		});

		tongxunlu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setData(ContactsContract.Contacts.CONTENT_URI);
				// The button's view ID doubles as the request code, which onActivityResult checks
				// to recognise the result of this pick.
				startActivityForResult(intent, R.id.button);
			}
		});

		invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The smsto URI carries the typed number as it stands; the messaging app gets the
				// message text through the sms_body extra.
				Uri smsToUri = Uri.fromParts("smsto", telephone.getText()
						.toString(), null);
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
						smsToUri);
				intent.putExtra("sms_body", editText.getText().toString());
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 判断是否是想要返回的resquestCode并且返回数据不为空
		if (requestCode == R.id.button && resultCode == Activity.RESULT_OK
				&& data != null) {
			// 得到uri，这个uri中包含了联系人的信息，包括姓名，联系人的ID等，具体的可以去看文档。
			Uri result = data.getData();

			// The picked contact's URI ends in its contact ID, which becomes the filter of the
			// phone query.
			contactId = result.getLastPathSegment();
			getPhoneContacts(contactId);
		}
	}

	private String contactId; // 联系人ID
	/**
	 * Last number taken from contacts; always mirrors what was written into the phone field.
	 */
	private String smsnumber;
	private AlertDialog.Builder ab;// 短信对话框对象

	/**
	 * 读取手机联系人
	 * 
	 * @param contactId
	 */
	private void getPhoneContacts(String contactId) {
		// 存放电话号码
		ArrayList<String> phoneNumbers = new ArrayList<String>();
		ContentResolver resolver = getContentResolver();
		// 读取刚才联系人的电话
		Cursor phoneCursor = resolver
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ "=" + contactId,
						null,
						null);
		// Each phone row of the contact is checked; only raw numbers beginning with "1" or "+861"
		// are kept, and the check is made before any characters are stripped.
		while (phoneCursor.moveToNext()) {
			String strPhoneNumber = phoneCursor
					.getString(phoneCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			// 过滤手机电话
			if (strPhoneNumber.startsWith("1")) {
				// The class matches every character other than plus and digits, so replaceAll
				// strips spaces, dashes and brackets: "1 23-45" becomes "12345".
				String statewithnumber = "[^+0123456789]";
				Pattern p = Pattern.compile(statewithnumber);
				Matcher m = p.matcher(strPhoneNumber);

				strPhoneNumber = m.replaceAll("");

				phoneNumbers.add(strPhoneNumber);
			} else if (strPhoneNumber.startsWith("+861")) {
				String statewithnumber = "[^+0123456789]";
				Pattern p = Pattern.compile(statewithnumber);
				Matcher m = p.matcher(strPhoneNumber);

				strPhoneNumber = m.replaceAll("");

				phoneNumbers.add(strPhoneNumber);
			}
		}

		// With no usable number the field is left unchanged; one number fills it directly; several
		// open a single-choice dialog.
		int len = phoneNumbers.size();
		if (len == 0) {
		} else if (len == 1) {
			smsnumber = phoneNumbers.get(0);
			telephone.setText(smsnumber);
		} else {
			final String[] phones = phoneNumbers.toArray(new String[len]);
			ab = new AlertDialog.Builder(this);
			ab.setTitle("请选择");
			ab.setSingleChoiceItems(phones, 0,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int index) {
							// Tapping an entry overwrites the field at once, before the confirm
							// button is pressed.
							smsnumber = phones[index];
							telephone.setText(smsnumber);
						}

					});
			ab.setPositiveButton(" 确 定 ",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
			ab.create().show();
			// show() does not wait for the dialog, so the first number, which is also the
			// preselected item, fills the field until the user taps another.
			smsnumber = phones[0];
			telephone.setText(smsnumber);
		}
	}

	/**
	 * 分享给好友
	 * 
	 * @param silent
	 * @param platformToShare
	 */
	private void showShare(boolean silent, String platformToShare) {
		OnekeyShare oks = new OnekeyShare();

		oks.setAddress(telephone.getText().toString());
		oks.setTitle(mContext.getString(R.string.app_name));
		oks.setTitleUrl("http://www.site.example");
		String string = editText.getText().toString();
		// Messages over 110 characters are cut to their first 110 before the source suffix is
		// added; a 150-character message keeps characters 0 to 109.
		if (string.length() > 110) {
			oks.setText(string.substring(0, 110) + "来自于:" + "http://www.site.example");
		} else {

			oks.setText(string + "来自于:" + "http://www.site.example");
		}
		oks.setUrl("http://www.site.example");
		oks.setComment(mContext.getString(R.string.share));
		oks.setSite(editText.getText().toString());
		oks.setSiteUrl("http://www.site.example");
		oks.setVenueName(mContext.getString(R.string.app_name));
		oks.setVenueDescription(SysCache.getSysInfo().getMsg_invite());
		// 设置地理位置
		if (getUser_2().getLat() != null && !"".equals(getUser_2().getLat())) {

			// The stored latitude and longitude strings are parsed as floats; a null or empty
			// value falls back to the fixed constant instead.
			oks.setLatitude(Float.valueOf(getUser_2().getLat()));
		} else {
			oks.setLatitude(23.122620f);
		}
		if (getUser_2().getLng() != null && !"".equals(getUser_2().getLng())) {

			oks.setLongitude(Float.valueOf(getUser_2().getLng()));
		} else {
			oks.setLongitude(113.372340f);
		}
		oks.setSilent(silent);
		if (platformToShare != null) {
			oks.setPlatform(platformToShare);
		}
		oks.show(mContext);
	}
}
