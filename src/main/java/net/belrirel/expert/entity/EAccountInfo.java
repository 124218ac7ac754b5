/*
 * Parses a JSON object into the same account fields as AccountInfo: three fee values and four bank
 * details, all held as strings. A null object leaves every field null. A JSONException becomes
 * DataParseException.
 */
package net.belrirel.expert.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class EAccountInfo extends XtomObject {

	private String blockfee;

	private String withdrawfee;

	private String cashingfee;

	private String bankname;

	// 开户行
	private String openbank;
	
	private String bankcard;
	
	// 开户人
	private String bankauthor;

	/**
	 * The key set and the parsing are the same as AccountInfo's; the field order and the logging
	 * differ.
	 */
	public EAccountInfo(JSONObject jsonObject) throws DataParseException {
		super();
		if (jsonObject != null) {
			try {
				blockfee = get(jsonObject, "blockfee");
				withdrawfee = get(jsonObject, "withdrawfee");
				cashingfee = get(jsonObject, "cashingfee");
				bankname = get(jsonObject, "bankname");
				openbank = get(jsonObject, "openbank");
				bankcard = get(jsonObject, "bankcard");
				bankauthor = get(jsonObject, "bankauthor");
				// Logs the full toString output, which includes bankcard, bankauthor and the other
				// bank details.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "EAccountInfo [blockfee=" + blockfee + ",withdrawfee="
				+ withdrawfee + ",cashingfee=" + cashingfee + ",bankname="
				+ bankname + ",openbank=" + openbank + ",bankcard=" + bankcard
				+ ",bankauthor=" + bankauthor + "]";
	}

	public String getBlockfee() {
		return blockfee;
	}

	public String getWithdrawfee() {
		return withdrawfee;
	}

	public String getCashingfee() {
		return cashingfee;
	}

	public String getBankname() {
		return bankname;
	}

	public String getOpenbank() {
		return openbank;
	}

	public String getBankcard() {
		return bankcard;
	}

	public String getBankauthor() {
		return bankauthor;
	}

}
